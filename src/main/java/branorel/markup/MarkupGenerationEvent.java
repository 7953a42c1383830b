/*
 * Carries one step of markup generation to listeners: the type field names the generation state,
 * and the meaning of the payload depends on that state. Each typed getter returns null unless the
 * payload has the matching runtime class, so a listener can call the one that fits the state
 * without casting. A listener can mark the event consumed; no method clears that flag again.
 */
package branorel.markup;

import java.util.EventObject;

public class MarkupGenerationEvent extends EventObject {
   // Markup generation states
   public final static int UNKNOWN=-1;
   public final static int START_ELEMENT=0;
   public final static int START_ATTRIBUTES=1;
   public final static int ATTRIBUTE=2;
   public final static int STOP_ATTRIBUTES=3;
   public final static int CONTENT=4;
   public final static int STOP_ELEMENT=5;

   protected Object data=null;
   protected boolean consumed=false;
   /**
    * Starts as UNKNOWN, but the constructor always overwrites it with the given type.
    */
   protected int type=UNKNOWN;

   public MarkupGenerationEvent(MarkupGenerator mg, int type, Object data) {
      // The generator becomes the event source that getSource returns.
      super(mg);
      setType(type);
      setData(data);
   }

   public void consume() { consumed=true; }
   public boolean isConsumed() { return consumed; }

   public int getType() { return type; }
   public void setType(int type) { this.type=type; }

   public String getContent() {
      if ((data == null) || (!(data instanceof String))) return null;
      return (String)data;
   }

   /**
    * A single attribute arrives as a String array and a set of attributes as an array of such
    * arrays, so each getter only matches its own shape.
    */
   public String[] getAttribute() {
      if ((data == null) || (!(data instanceof String[]))) return null;
      return (String[])data;
   }

   public String[][] getAttributes() {
      if ((data == null) || (!(data instanceof String[][]))) return null;
      return (String[][])data;
   }

   public Element getElement() {
      if ((data == null) || (!(data instanceof Element))) return null;
      return (Element)data;
   }

   public Object getData() { return data; }
   public void setData(Object data) { this.data=data; }
}
