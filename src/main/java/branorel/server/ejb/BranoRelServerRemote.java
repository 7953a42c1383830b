/*
 * Declares the calls a client can make on the server: answering a request with a ServerReply,
 * reporting the character encoding, and maintaining a keyed data cache and an image cache.
 */
package branorel.server.ejb;

import telnovan.es.util.ServerReply;

import java.util.Hashtable;

import branorel.server.api.NSToolKitException;

/**
 * Business interface of the BranoRelServerEJB session bean, looked up under the JNDI name
 * "BranoRelServerEJB" by BranoRelServerEJBConnector.
 */
public interface BranoRelServerRemote {

   /**
    * Answers a server request.
    * @param requestType the request URL (e.g. a chart file with its parameters)
    * @param requestParms request parameters
    * @param reqSourceHost the host the request comes from
    * @param embedLicinfo licence information of an embedding application, or null
    */
   ServerReply getServerReply(String requestType, Hashtable requestParms, String reqSourceHost, Hashtable embedLicinfo) throws NSToolKitException;

   /**
    * @return the server's default character encoding
    */
   String getEncoding() throws NSToolKitException;

   /**
    * Three ways to fill a data cache entry under a key: from an XML string, optionally with a
    * named parser class, or from a ready two-dimensional array, each with a seconds value.
    */
   void putDataCacheEntry(String key, String xmlString, String parserClassName, Integer seconds);

   void putDataCacheEntry(String key, String xmlString, Integer seconds);

   void putDataCacheEntry(String key, Object[][] data, Integer seconds);

   void removeDataCacheEntry(String key);

   /**
    * Returns the rows stored under key as a two-dimensional array; refresh is passed as a Boolean
    * object.
    */
   Object[][] getDataCacheEntry(String key, Boolean refresh);

   void purgeDataCache();

   /**
    * The overload without arguments covers the whole image cache, the one below a single project.
    */
   void purgeImageCache();

   void purgeImageCache(String projectName);
}
