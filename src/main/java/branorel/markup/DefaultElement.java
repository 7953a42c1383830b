/*
 * Represents one markup element: a name, a link to its parent, a closing-tag flag, and an
 * attribute table keyed both by attribute name and by the integer type codes in Element. Child
 * elements are registered through the inherited container, which also makes this element their
 * parent. Attributes added under a type code are also stored under their name, so a lookup by
 * either key finds them.
 */
package branorel.markup;

import java.util.Hashtable;
import java.util.Vector;

public class DefaultElement extends DefaultElementContainer implements Element {
   protected Hashtable attributes;
   protected String name=null;
   protected Element parent=null;
   /**
    * Set by the code that builds the element; isClosingTag reports it and nothing here derives it.
    */
   private boolean closingTag=false;

   public DefaultElement(String name) {
      super();
      attributes=new Hashtable();
      this.name=name;
   }

   public Element getParent() { return parent; }
   public void setParent(Element parent) { this.parent = parent; }

   public void addAttributes(Vector attribs) {
      if (attribs == null) return;

      for (int i=0;i<attribs.size();i++) {
         addAttribute((Attribute)attribs.elementAt(i));
      }
   }

   public void addAttribute(Attribute attr) {
      // Attributes without a name are skipped because Hashtable rejects null keys; a later
      // attribute with the same name replaces the earlier one.
      if ((attr == null) || (attr.getName() == null)) return;
      attributes.put(attr.getName(),attr);
   }

   public void addAttribute(int type, Attribute attr) {
      if (attr == null) return;
      // Integer and String keys never collide, so the type entry and the name entry coexist in the
      // same table.
      attributes.put(new Integer(type),attr);
      // The name entry is added only if the name is non-null, so such an attribute is reachable by
      // type alone.
      addAttribute(attr);
   }

   public String getName() {
      return name;
   }

   public Attribute getAttribute(int type) {
      return (Attribute)attributes.get(new Integer(type));
   }

   public Attribute getAttribute(String name) {
      if (name == null) return null;
      return (Attribute)attributes.get(name);
   }

   public boolean isValidAttribute(String name) {
      if (name == null) return false;
      return (getAttribute(name) != null);
   }

   public boolean isClosingTag() {
      return closingTag;
   }

   public void setClosingTag(boolean state) {
      this.closingTag=state;
   }
}
