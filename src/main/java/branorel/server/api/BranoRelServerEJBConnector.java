/*
 * Forwards chart-reply, encoding and data and image cache calls to a remote BranoRel server bean
 * found through JNDI. Each public method first calls lookupRemote, which builds a new
 * InitialContext from the JVM system properties and looks the bean up by name. No reference is
 * kept, so every call repeats the lookup. A failed lookup is logged to standard error and yields
 * null, after which value-returning methods return null and void methods do nothing. Progress
 * messages go to standard output through log.
 */
package branorel.server.api;

import telnovan.es.util.ServerReply;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import branorel.server.ejb.BranoRelServerRemote;

/**
 * Looks up BranoRelServerEJB through a JNDI InitialContext built from the
 * system properties and forwards calls to it.
 * <p>
 * Properties: (e.g. -Dproperty=value):
 * <ul>
 * <li>-Djava.naming.factory.initial=<i>your_initial_context_factory</i></li>    
 * <li> -Djava.naming.provider.url=iiop://localhost:<i>your_port</i></li>
 * </ul>
 */
public class BranoRelServerEJBConnector {

   public static final String EJB_JNDI_NAME = "java:comp/env/ejb";
   /**
    * JNDI name given to lookup in lookupRemote; changing it changes which bound object every
    * method reaches.
    */
   public static final String NCS_JNDI_NAME = "BranoRelServerEJB";
   
   /**
    * See BranoRelServerRemote.java for parms
    */
   public ServerReply getServerReply(String requestType, Hashtable requestParms, String reqSourceHost ) throws IllegalArgumentException 
  {
      // Passes null for embedLicinfo, so callers without license data still take the four-argument
      // path and the remote side receives null.
      return getServerReply(requestType, requestParms, reqSourceHost, null);
   }
   
   public ServerReply getServerReply(String requestType, Hashtable requestParms, String reqSourceHost, Hashtable embedLicinfo) throws IllegalArgumentException 
   {
      log("BranoRelServerEJBConnector.getServerReply()");
      ServerReply result = null;

      BranoRelServerRemote ncsBean;

      // lookupRemote catches its own failures, so only the remote call can raise
      // NSToolKitException here; it is logged and result stays null instead of propagating.
      try {
            ncsBean = lookupRemote();
            if (ncsBean != null) {
               log("Invoking BranoRelServerEJB");
               result = ncsBean.getServerReply(requestType, requestParms, reqSourceHost, embedLicinfo);   
            } 
        } catch (NSToolKitException e) {
            logError("NSToolKitException: BranoRelServerEJB", e);
        }
      
      // result is null both when the lookup failed and when the remote call threw, so callers
      // cannot tell the two apart from the return value.
      log("Returning serverReply=" + result);
      return result;      
   }

   public String getEncoding() throws IllegalArgumentException 
   {
      log("BranoRelServerEJBConnector.getServerReply()");
      String result = null;

      BranoRelServerRemote ncsBean;

      try {
            // Same pattern as getServerReply: null on a failed lookup or on NSToolKitException
            // from the remote call.
            ncsBean = lookupRemote();
            if (ncsBean != null) {
               log("Invoking BranoRelServerEJB");
               result = ncsBean.getEncoding();  
            }
        } catch (NSToolKitException e) {
            logError("NSToolKitException: BranoRelServerEJB", e);
        }
      
      log("Returning encoding=" + result);
      return result;      
   }

   public void putDataCacheEntry(String key, String xmlString, String parserClassName, Integer seconds) 
   {
      log("BranoRelServerEJBConnector.putDataCacheEntry()");
      // There is no try block here, so an unchecked exception thrown by the remote call reaches
      // the caller, unlike in getServerReply and getEncoding.
      BranoRelServerRemote ncsBean = lookupRemote();
      if (ncsBean != null) {
         log("Invoking BranoRelServerEJB");
         ncsBean.putDataCacheEntry(key, xmlString, parserClassName, seconds);
      }      
   }
   
   public void putDataCacheEntry(String key, String xmlString, Integer seconds) 
   {
      log("BranoRelServerEJBConnector.putDataCacheEntry()");
      BranoRelServerRemote ncsBean = lookupRemote();
      if (ncsBean != null) {
         log("Invoking BranoRelServerEJB");
         ncsBean.putDataCacheEntry(key, xmlString, seconds);
      }      
   }
   
   public void putDataCacheEntry(String key, Object[][] data, Integer seconds) 
   {
      log("BranoRelServerEJBConnector.putDataCacheEntry()");
      BranoRelServerRemote ncsBean = lookupRemote();
      if (ncsBean != null) {
         log("Invoking BranoRelServerEJB");
         ncsBean.putDataCacheEntry(key, data, seconds);
      }
   }
   
   public void removeDataCacheEntry(String key) 
   {
      log("BranoRelServerEJBConnector.removeCache()");
      BranoRelServerRemote ncsBean = lookupRemote();
      if (ncsBean != null) {
         log("Invoking BranoRelServerEJB");
         ncsBean.removeDataCacheEntry(key);
      }
   }
      
   /**
    * refresh is passed to the bean unchanged.
    */
   public Object[][] getDataCacheEntry(String key, Boolean refresh) 
   {
      log("BranoRelServerEJBConnector.getDataCacheEntry()");
      BranoRelServerRemote ncsBean = lookupRemote();
      if (ncsBean != null) {
         log("Invoking BranoRelServerEJB");
         return ncsBean.getDataCacheEntry(key, refresh);         
      }
      // Reached only when lookupRemote returned null.
      return (Object[][])null;
   }
   
   /**
    * Because the context comes from System.getProperties(), java.naming.factory.initial and
    * java.naming.provider.url set with -D decide where the lookup goes. Returns null on
    * NamingException or any other exception, including a ClassCastException when the bound object
    * is not a BranoRelServerRemote.
    */
   private BranoRelServerRemote lookupRemote() {
      BranoRelServerRemote ncsRemote = null;
      try {
           log("Looking up InitialContext");
         // A new context on each call means system property changes made at runtime apply to the
         // next lookup.
         Context ic = new InitialContext(System.getProperties());
         log("Looking up BranoRelServerEJB");
         ncsRemote = (BranoRelServerRemote) ic.lookup(NCS_JNDI_NAME);
      } catch (NamingException ne) {
           logError("Naming Exception trying to look up BranoRelServerEJB",ne);
      } catch (Exception e) {
           logError("Exception:" + e.getMessage(),e);
      }

        return ncsRemote;
   }
   
   private static void log(String out) {
       System.out.println("BranoRelServerEJBConnector: " + out);
   }
   /**
    * Only e's message is printed, not its type or stack trace, so an exception with no message
    * logs "null".
    */
   private static void logError(String out, Exception e) {
       System.err.println("BranoRelServerEJBConnector: " + out + ": " + e.getMessage() );
   }

   /**
    * Removes all data caches. Use only as directed.
    */
   public void purgeDataCache() {
       // The purge methods write no progress log, so a failed lookup shows up only as
       // lookupRemote's error line.
       BranoRelServerRemote ncsBean = lookupRemote();
      if (ncsBean != null) {
          ncsBean.purgeDataCache();
      }
   }   
      
   /**
    * Removes the image caches of every project. Use only as directed.
    */
   public void purgeImageCache() {
       BranoRelServerRemote ncsBean = lookupRemote();
       if (ncsBean != null) {
           ncsBean.purgeImageCache();
       }
   }

   /**
    * Removes all image caches of the specified project from the server. Use only as directed.
    * @param projectName The project whose cached images are removed.
    */
   public void purgeImageCache(String projectName) {
      BranoRelServerRemote ncsBean = lookupRemote();
      if (ncsBean != null) {
          ncsBean.purgeImageCache(projectName);
      }
   }
   
}
