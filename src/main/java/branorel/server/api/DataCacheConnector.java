/*
 * Inserts data into, reads it from, removes it from and purges the data cache. It works either in
 * this JVM through the static DataCache API or in the embedded server through a
 * BranoRelServerEJBConnector created fresh for each call. The local XML overloads parse the string
 * with a "cache" XMLPlugIn into an Object[][] and delegate to the Object[][] overload, so every
 * local insert ends in the same store step. The embedded overloads pass the raw XML string and
 * parser class name to the connector unchanged.
 */
package branorel.server.api;

import telnovan.es.plugin.XMLPlugIn;
import telnovan.es.resources.DataCache;

import java.util.Hashtable;

/** Helper class for inserting items into and removing items from the datacache,
 * either in the local process or through the embedded server.
 * <br>
 * For reference, see the {@link NSLocalToolKit} class.
 */
public class DataCacheConnector {
	/** Method for inserting data into the local datacache. The XML string
	 * is parsed by the cache XML plugin and the resulting data is placed
	 * inside of the datacache for the given number of seconds.
	 * <br>
	 * For reference, see the {@link NSLocalToolKit} class.
	 * @param key the key for the dataset for later retrieval
	 * @param xmlString an XML formatted string.
	 * @param seconds the number of seconds until the data should be expired.
	 */ 
	public void putLocalDataCacheEntry(String key, String xmlString, int seconds) {
		XMLPlugIn xplg = new XMLPlugIn("cache");
		Hashtable params = new Hashtable();
		params.put("xmlString",xmlString);
		
		// The same table is passed as both parameter arguments of retrieveData, with null as the
		// first argument.
		Object[][] data = xplg.retrieveData(null, params, params);
		
		putLocalDataCacheEntry(key, data, seconds);
	}

	/** @see #putLocalDataCacheEntry(String, String, int). However,
	 * this method is targeted for the embedded server.
	 * @throws Exception
	 */
	public void putEmbeddedDataCacheEntry(String key, String xmlString,
			int seconds) throws Exception {
		BranoRelServerEJBConnector con = new BranoRelServerEJBConnector();
		// The expiry is boxed because the connector method takes an Integer.
		con.putDataCacheEntry(key, xmlString, new Integer(seconds));
	}
	
	/** @see #putLocalDataCacheEntry(String, String, int). However,
	 * this method also passes the name of the parser to use for the data.
	 *
	 * @param key
	 * @param xmlString
	 * @param parserClassName
	 * @param seconds
	 */
	public void putLocalDataCacheEntry(String key, String xmlString, String parserClassName, int seconds) {
		XMLPlugIn xplg = new XMLPlugIn("cache");

		Hashtable params = new Hashtable();
		params.put("xmlString",xmlString);
		// This matches the two-argument form except that the parser class name travels to the
		// plugin as an extra parameter.
		params.put("parserClassName",parserClassName);
		Object[][] data = xplg.retrieveData(null, params, params);

		putLocalDataCacheEntry(key, data, seconds);
	}

	/** @see #putLocalDataCacheEntry(String, String, String, int). However,
	 * this method is targeted for the embedded server.
	 * @throws Exception
	 */
	public void putEmbeddedDataCacheEntry(String key, String xmlString, String parserClassName,	int seconds) throws Exception {
		BranoRelServerEJBConnector con = new BranoRelServerEJBConnector();
		con.putDataCacheEntry(key, xmlString, parserClassName, new Integer(seconds));
	}
	
	/** @see #putLocalDataCacheEntry(String, String, int). However,
	 * this method takes a formatted object array directly and places it
	 * into the datacache.
	 * <br><br>
	 * To retrieve the formatted object array take a look at
	 * the {@link #getLocalDataCacheEntry(String, boolean)} and
	 * {@link #getEmbeddedDataCacheEntry(String, boolean)} methods.
	 * @param key
	 * @param objectArray
	 * @param seconds
	 */
	public void putLocalDataCacheEntry(String key, Object[][] objectArray, int seconds) {
		// The lifetime goes in as text, so 60 seconds becomes "60". The element returned for the
		// key has its data overwritten and is then stored back under the same key.
		DataCache.CacheElement dfce = DataCache.getCache(key,String.valueOf(seconds),null);
		dfce.data = objectArray;
		DataCache.putCache(key, dfce);
	}

	/** @see #putLocalDataCacheEntry(String, Object[][], int). However,
	 * this method is targeted for the embedded server.
	 * @throws Exception
	 */
	public void putEmbeddedDataCacheEntry(String key, Object[][] objectArray, int seconds) throws Exception {
		BranoRelServerEJBConnector con = new BranoRelServerEJBConnector();
		con.putDataCacheEntry(key, objectArray, new Integer(seconds));
	}

	/** Removes the entry stored under the specified key from the local datacache.
	 * @param key the datacache entry to be removed.
	 */
	public void removeLocalDataCacheEntry(String key) {
		DataCache.removeCache(key);
	}

	/** Method to purge the entire local datacache.
	 */
	public void purgeDataCache() {
		DataCache.purgeCache();
	}

	/** Same method as {@link #purgeDataCache()}. However, this time it is used to clear
	 * the datacache of the embedded server.
	 */
	public void purgeEmbeddedDataCache() {
		BranoRelServerEJBConnector con = new BranoRelServerEJBConnector();
		con.purgeDataCache();
	}
	
	/** Removes the entry stored under the specified key from the datacache
	 * of the embedded server.
	 * @param key the datacache entry to be removed.
	 */
	public void removeEmbeddedDataCacheEntry(String key) {
		BranoRelServerEJBConnector con = new BranoRelServerEJBConnector();
		con.removeDataCacheEntry(key);
	}

	/**
	 * Method to return the actual formatted object array from the local datacache
	 * @param key
	 * @param update
	 * @return the cached data
	 */
	public Object[][] getLocalDataCacheEntry(String key, boolean update) {
		Object[][] newData = null;
		DataCache.CacheElement dfce = null;

		if(update){
			// An update of true passes the string "true" as the third argument; false passes null
			// rather than "false".
			dfce = DataCache.getCache(key,null,String.valueOf(update));
		} else {
			dfce = DataCache.getCache(key,null,null);
		}

		newData = dfce.data;
		return newData;
	}

	public Object[][] getEmbeddedDataCacheEntry(String key, boolean update) {
		// Unlike the embedded put methods, this one declares no checked exception; update is boxed
		// as a Boolean for the connector.
		BranoRelServerEJBConnector con = new BranoRelServerEJBConnector();
		return con.getDataCacheEntry(key, new Boolean(update));
	}
	
}
