/*
 * Base for markup vocabularies: subclasses register their elements through the inherited container
 * and supply the element and attribute encodings and getURLValue. This class provides pass-through
 * content handling, an empty column divider and a newline row divider. It also stores two output
 * switches, which subclasses read through the protected getters.
 */
package branorel.markup;

public abstract class DefaultMarkup extends DefaultElementContainer implements Markup {
   private boolean xhtmlReturn=false;
   private boolean encodedReturn=false;

   abstract public String encodeElementContent(String value);
   abstract public String encodeAttributeContent(String value);
   abstract public boolean implementsElementStyleCascade();

   public String getColumnDivider() { return ""; }
   public String getRowDivider() { return "\n"; }

   public String encodeContent(String s) { return s; }

   public String ensureXHtmlContent(String s) {
      return s;
   }
   
   public void setXHTMLReturn(boolean value) { xhtmlReturn=value; }
   protected boolean getXHTMLReturn() { return xhtmlReturn; }

   public void setEncodedReturn(boolean value) { encodedReturn=value; }
   protected boolean getEncodedReturn() { return encodedReturn; }
}
