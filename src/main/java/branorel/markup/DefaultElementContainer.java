/*
 * Holds child elements in one Hashtable under three kinds of key: the Integer type code, the
 * element name, and the element itself mapped back to its type code. addElement fills all three,
 * so getElement works by type or by name and getType reverses the mapping. When the container is
 * itself an Element, it also becomes the child's parent.
 */
package branorel.markup;

import java.util.Hashtable;

public class DefaultElementContainer {
   protected Hashtable elements;

   public DefaultElementContainer() {
      super();
      elements = new Hashtable();
   }

   public void addElement(int type, Element elem) {
      if (elem == null) return;
      elements.put(new Integer(type),elem);
      // The element's name must be non-null, since Hashtable throws NullPointerException on a null
      // key; a later element with the same type or name replaces the earlier lookup.
      elements.put(elem.getName(),elem);
      elements.put(elem,new Integer(type));
      if (this instanceof Element) {
         elem.setParent((Element)this);
      }
   }

   public int getType(Element elem) {
      Number i = (Number)elements.get(elem);
      // -1 marks an element never added to this container.
      if (i == null) return -1;
      else           return i.intValue();
   }

   public Element getElement(int type) {
      return (Element)elements.get(new Integer(type));
   }

   public Element getElement(String name) {
      if (name == null) return null;
      return (Element)elements.get(name);
   }

   public boolean isValidElement(String name) {
      if (name == null) return false;
      return (getElement(name) != null);
   }

   public boolean isValidElement(int elementType) {
      return (getElement(elementType) != null);
   }

}
