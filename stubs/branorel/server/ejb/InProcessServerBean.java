// Stand-in for the EJB container's BranoRelServerEJB bean: hands each call to the server in this process.
package branorel.server.ejb;

import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.ServerReply;
import telnovan.es.util.StringUtil;

import java.util.Hashtable;

import branorel.server.api.DataCacheConnector;
import branorel.server.api.ImageCacheConnector;
import branorel.server.api.NSToolKitException;

/**
 * Answers BranoRelServerRemote calls with the in-process server, the way the toolkit does when the server
 * classes are local.
 */
public class InProcessServerBean implements BranoRelServerRemote {

   private final DataCacheConnector dataCache = new DataCacheConnector();
   private final ImageCacheConnector imageCache = new ImageCacheConnector();

   public ServerReply getServerReply(String requestType, Hashtable requestParms, String reqSourceHost, Hashtable embedLicinfo) throws NSToolKitException {
      try {
         // the toolkit passes its user agent and request headers in the last two places
         return ServerReplyUtil.getServerReply(requestType, requestParms, reqSourceHost, embedLicinfo);
      } catch (Exception e) {
         throw new NSToolKitException(e);
      }
   }

   public String getEncoding() throws NSToolKitException {
      return StringUtil.getEncoding();
   }

   public void putDataCacheEntry(String key, String xmlString, String parserClassName, Integer seconds) {
      dataCache.putLocalDataCacheEntry(key, xmlString, parserClassName, seconds.intValue());
   }

   public void putDataCacheEntry(String key, String xmlString, Integer seconds) {
      dataCache.putLocalDataCacheEntry(key, xmlString, seconds.intValue());
   }

   public void putDataCacheEntry(String key, Object[][] data, Integer seconds) {
      dataCache.putLocalDataCacheEntry(key, data, seconds.intValue());
   }

   public void removeDataCacheEntry(String key) {
      dataCache.removeLocalDataCacheEntry(key);
   }

   public Object[][] getDataCacheEntry(String key, Boolean refresh) {
      return dataCache.getLocalDataCacheEntry(key, refresh.booleanValue());
   }

   public void purgeDataCache() {
      dataCache.purgeDataCache();
   }

   public void purgeImageCache() {
      imageCache.purgeLocalImageCache();
   }

   public void purgeImageCache(String projectName) {
      imageCache.purgeLocalImageCache(projectName);
   }
}
