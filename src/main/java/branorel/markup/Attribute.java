/*
 * Contract for a named markup attribute; elements use the name as a lookup key.
 */
package branorel.markup;

public interface Attribute {
   public String getName();
}
