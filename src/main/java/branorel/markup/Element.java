/*
 * Read-only view of a markup element: its name, attributes looked up by name or by the type codes
 * below, child elements, the parent link and whether it is a closing tag.
 */
package branorel.markup;

public interface Element {
   /**
    * Attribute type codes; DefaultElement stores attributes under these as Integer keys next to
    * their names.
    */
   public final static int COLUMNS_SPANNED_ATTRIBUTE=0;
   public final static int REFERENCE_ATTRIBUTE=1;
   public final static int STYLE_ATTRIBUTE=2;
   public final static int CLASS_ATTRIBUTE=3;
   public final static int ALIGNMENT_ATTRIBUTE=4;
   public final static int ID_ATTRIBUTE=5;
   public final static int ROWS_SPANNED_ATTRIBUTE=6;

   public String    getName();
   public Attribute getAttribute(int type);
   public Attribute getAttribute(String name);
   public Element getElement(String name);
   public Element getElement(int type);
   public boolean isValidAttribute(String name);
   public boolean isValidElement(int type);
   public void setParent(Element parent);
   public Element getParent();
   public boolean isClosingTag();
}
