// Stand-in of the chart engine: the engine's graph licence key. It keeps the key, grants nothing and enforces nothing.
package branorel.pro.common;

public class NFGraph {

  protected static String licenseKey = null;

  public static synchronized void setLicenseKey (String key) {
    licenseKey = key;
  }
}
