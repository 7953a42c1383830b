package telnovan.es.security;

import telnovan.es.util.ServerShutdown;

import branorel.util.NFDebug;

/**
 * HP-UX version.
 */
 
public class AuthHPUX extends AuthPolicy
{
  static
  {
    // A load failure is only logged, so the class still initializes; calling either native method
    // afterwards throws UnsatisfiedLinkError.
    try {
      NFDebug.print(524288L, "AuthHPUX: Loading shared library");
      System.loadLibrary("AuthHPUX");
    }
    catch (Throwable t) {
      NFDebug.print("AuthHPUX: Unable to load shared library");
      t.printStackTrace();
    }
  }
  
  /**
   * Return true if name/password are a valid user of domain.
   */
  @Override
  public native boolean isValidUser(String name, String password,
                                    String domain);
  
  /**
   * Return a list of Strings representing valid users of domain.
   */
  @Override
  public native String[] getUserListing(String domain);
  
  /**
   * Perform simple test by trying to validate on command line args.
   */
  public static void main(String args[])
  {
    String cls = "AuthHPUX";
  
    // Exactly user, password and domain are required; any other count prints usage and exits with
    // -1.
    if (args.length != 3)
    {
      NFDebug.print("usage: "+cls+" <user> <pass> <domain>");
      ServerShutdown.shutdown();
      System.exit(-1);
    }
    
    try {
      // Loading by name runs the static block; an UnsatisfiedLinkError is an Error, so the
      // Exception handler below does not catch it.
      AuthPolicy ap = (AuthPolicy) (Class.forName("telnovan.es.security."+cls).newInstance());
      NFDebug.print(cls+": isValidUser = "+ap.isValidUser(args[0],args[1],args[2]));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
