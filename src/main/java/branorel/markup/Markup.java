/*
 * Describes a markup vocabulary: element lookup by the type codes below or by tag name, the
 * reverse mapping from element to type, and the encodings and dividers a generator needs when it
 * writes output.
 */
package branorel.markup;

public interface Markup {
   /**
    * Element type codes passed to getElement(int) and returned by getType; DefaultElementContainer
    * returns -1 for an element it does not hold.
    */
   public final static int TABLE_ELEMENT=0;
   public final static int TABLE_CELL_ELEMENT=1;
   public final static int TABLE_ROW_ELEMENT=2;
   public final static int TABLE_COLUMN_ELEMENT=3;
   public final static int TABLE_CELL_CONTENT_ELEMENT=4;
   public final static int STYLESHEET_ELEMENT=5;
   public final static int TABLE_CAPTION_ELEMENT=6;
   public final static int TABLE_BODY_ELEMENT=7;
   public final static int HYPERLINK_ELEMENT=8;
   public final static int TEXT_ELEMENT=9;
   public final static int TABLE_HEADER_ELEMENT=10;
   public final static int TABLE_FOOTER_ELEMENT=11;
   public final static int BODY_ELEMENT=12;
   public final static int BLOCK_CONTAINER_ELEMENT=13;
   
   public int getType(Element elem);

   public Element getElement(int type);
   public Element getElement(String tag);
   public boolean isValidElement(String name);
   public boolean isValidElement(int type);

   public String encodeAttributeContent(String value);
   public String encodeElementContent(String value);
   public boolean implementsElementStyleCascade();

   public String getURLValue(String value);
   public String getColumnDivider();
   public String getRowDivider();
   public String encodeContent(String value);
   public String ensureXHtmlContent(String value);

   /**
    * Output switches; DefaultMarkup only stores them, so their effect depends on the subclass that
    * reads them.
    */
   public void setEncodedReturn(boolean value);
   public void setXHTMLReturn(boolean value);
}
