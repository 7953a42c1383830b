// Stand-in of the chart engine: where a chart comes from and how it signs in to fetch.
package branorel.util;

import java.applet.Applet;
import java.net.URL;

public class NFContext {

  protected static int userAgentType = 0;

  protected URL documentBase;
  protected Applet applet;
  protected String user;
  protected String password;

  public NFContext (URL documentBase, Applet applet) {
    this.documentBase = documentBase;
    this.applet = applet;
  }

  /** Sets the kind of program the charts run in (3: a server). */
  public static void setUserAgentType (int type) {
    userAgentType = type;
  }

  public void setDefaultAuthInfo (String user, String password) {
    this.user = user;
    this.password = password;
  }

  public URL getDocumentBase () {
    return documentBase;
  }
}
