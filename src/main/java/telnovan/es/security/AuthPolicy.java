package telnovan.es.security;

import telnovan.es.util.ServerShutdown;

import branorel.util.NFDebug;

/**
 * Base AuthPolicy class uses no native calls and thus
 * works on all platforms.
 */

public class AuthPolicy
{
  /**
   * Return true if name/password are a valid user of domain.
   */
   
  public boolean isValidUser(String name, String password,
                             String domain) { return false; }
  
  /**
   * Return a list of Strings representing valid users of domain.
   */
   
  public String[] getUserListing(String domain) { return null; }
  
  /**
   * Perform simple test by trying to validate on command line args.
   */
   
  public static void main(String args[])
  {
    String cls = "AuthPolicy";
  
    // Exactly user, password and domain are required; any other count prints usage and exits with
    // -1.
    if (args.length != 3)
    {
      NFDebug.print("usage: "+cls+" <user> <pass> <domain>");
      ServerShutdown.shutdown();
      System.exit(-1);
    }
    
    try {
      // The base class has no native code, so this always prints false: isValidUser rejects every
      // user and getUserListing returns null.
      AuthPolicy ap = (AuthPolicy) (Class.forName("telnovan.es.security."+cls).newInstance());
      NFDebug.print(cls+": isValidUser = "+ap.isValidUser(args[0],args[1],args[2]));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
