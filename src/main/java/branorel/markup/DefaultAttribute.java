/*
 * Minimal attribute that only holds the name given at construction.
 */
package branorel.markup;

public class DefaultAttribute implements Attribute {
   protected String name;

   public DefaultAttribute(String name) {
      this.name=name;
   }

   public String getName() { return name; }
}
