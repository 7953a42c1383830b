// Stand-in of the chart engine: the engine's licence. It keeps what it is given, grants nothing and enforces nothing.
package branorel.graphics;

import java.util.Vector;

public class NFLicense2 {

  protected static String host = null;
  protected static Vector key = new Vector ();

  /** Registers the host the charts are served from. */
  public static synchronized void register (String host) {
    NFLicense2.host = host;
  }

  /** Sets the engine's key codes. */
  public static synchronized void setKey (Vector keyCodes) {
    key = keyCodes == null ? new Vector () : (Vector) keyCodes.clone ();
  }
}
