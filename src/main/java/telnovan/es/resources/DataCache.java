/*
 * Keeps a process-wide, in-memory table of cached row data, each entry a CacheElement holding a
 * two-dimensional array, its last write time and its lifespan in milliseconds. Callers fetch with
 * getCache, which creates an empty entry for an unknown key, then fill the entry's data and store
 * it with putCache. putCache stamps the time, records insertion order for capacity eviction and
 * starts a background cleaner thread if none is running. The cleaner wakes every
 * cleanIntervalSeconds, drops expired entries through cleanCache and exits once the table is
 * empty; the next put starts a new one. The static synchronized methods all lock the class, which
 * guards the shared state.
 */
package telnovan.es.resources;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import branorel.util.NFDebug;

public class DataCache implements Runnable {
    /**
     * Cache capacity.  -1 is infinite.
     *
     */
    private static int capacity = -1;


    /**
     * The number of seconds for the cache cleaner daemon to sleep between
     * attempting to clean expired elements.
     */
     private static int cleanIntervalSeconds = 30;


     /**
      * So there is only one thread created to clean the cache.
      *
      */
     private static boolean cleanerRunning = false;

    /**
     * Sets the initialization time of the cache.  Used for reporting.
     *
     */
    private static Date createdAt = new Date();

    /**
     * For Cache Elements.
     *
     */
    private static Hashtable cache = new Hashtable();


    /**
     * Keys in order of insertion, for removing the oldest entry.
     *
     */
    private static List keyOrder = new LinkedList();

    /**
     * ***************************** Reporting data ********************
     */
    public static int cacheHits = 0;
    /**
     * Counts every getCache call, including those with a null key, while cacheHits counts only
     * calls that found an existing entry, so attempts minus hits covers both misses and null keys.
     */
    public static int cacheAttempts = 0;
    /**
     * Incremented only by cleanCache; entries that getCache finds stale keep their key and are not
     * counted.
     */
    public static int cacheElementsExpired = 0;


    /**
     * Gets a cache entry.  If not found a new cache object is added.
     *
     * @see #getCache(String, String, String)
     * @param cacheData Hashtable of attribute:cached data associations
     * @return the CacheElement with the those cache attributes.
     */
    public static synchronized CacheElement getCache(Hashtable cacheData) {
        // Reads the three settings from fixed keys. A missing cacheKey gives null and so a null
        // result, while a missing lifespan or refresh falls back as in the three-argument form.
        return getCache((String) cacheData.get("cacheKey"),
                        (String) cacheData.get("cacheLifeSpan"),
                        (String) cacheData.get("cacheRefresh"));
    }


    /**
     * Gets a cache entry.  If not found a new cache object is added.
     *
     * @param cacheKey the cache Key
     * @param cacheLifeSpan the Cache Life Span
     * @param cacheRefresh the cache refresh parameter
     * @return the CacheElement associated with the attributes.
     */
    public static synchronized CacheElement getCache(String cacheKey,
            String cacheLifeSpan, String cacheRefresh) {
        // Counted before the null-key check, so even rejected requests raise the attempt count.
        cacheAttempts++;

        //If there is no key in which you can get the data then return null.
        if (cacheKey == null) {
            return null;
        }

        CacheElement ce = (CacheElement) cache.get(cacheKey);

        if (ce == null) {
            // get default lifespan of 15 seconds
            int lifeSpan = 15;

            // use the lifespan if it exist and its a valid number
            try {
                // Lifespan strings are seconds, so "20" becomes 20000 ms. A null or non-numeric
                // value makes parseInt throw, and the catch sets the 15000 ms default.
                lifeSpan = Integer.parseInt(cacheLifeSpan);
                lifeSpan *= 1000;
            } catch (Exception e) {
                //dont care, keep default lifespan, it'll work
                lifeSpan = 15000;
            }

            // create the cache object
            Date now = new Date();
            // The new entry has null data and is stored at once, so a later get for the same key
            // returns this entry rather than creating another.
            ce = new CacheElement(null, now.getTime(), lifeSpan);
            putCache(cacheKey, ce);

            // return empty request
            return (ce);
        } else {
            try {
                // For an existing entry the lifespan is replaced only when the string parses, so
                // "30" gives 30000; a null lifespan, as the read path of DataCacheResource passes,
                // leaves the stored value as it was.
                ce.lifeSpan =
                    (Long.parseLong(cacheLifeSpan) * 1000);
            } catch (Exception e) {
                //dont care, keep default lifespan, it'll work
            }
        }

        //We will access this element soonner or later.
        cacheHits++;

        // if this request is to not cache
        // set the cache data to null and avoid
        // having to call cache.remove(cacheKey)
        // and then returning a new cache entry
        if (cacheRefresh != null) {
            // Any non-null refresh value, even "false", discards the data; the entry itself and
            // its lifeSpan stay in the table.
            ce.data = null;
        } else {
            // if the lifespan has expired
            // null the cache data
            if (hasExpired(ce)) {
                // An expired entry is emptied but kept, so the caller can refill it; only
                // cleanCache and removeCache take it out of the table.
                ce.data = null;
            }
        }

        return (ce);
    }


    /**
     * Removes the given cacheKey from the cache.
     *
     * @param cacheKey the cacheKey of the cache object to be purged.
     */
    public static synchronized void removeCache(String cacheKey) {
        if (cacheKey == null) {
            return;
        }

        // Removing the key from keyOrder as well means evictOldest will not choose it later.
        keyOrder.remove(cacheKey);
        cache.remove(cacheKey);
    }


    /**
     * Checks to see if the CacheElement has expired.
     *
     * @param ce the CacheElement to check to see if it has expired.
     * @return true if ce has expired, false if not.
     */
    public static boolean hasExpired(CacheElement ce) {
        // -1 in either field turns off expiry, so such an entry is never emptied by getCache or
        // removed by cleanCache.
        if (ce.lifeSpan == -1 || ce.lastModified == -1) {
            return false;
        }

        //Is expired if the current time - the entry's last modified is
        //Greater than the current life span.
        if ((new Date().getTime() - ce.lastModified) > ce.lifeSpan ) {
            // Example: an entry written at t=1000 with lifeSpan 15000 counts as expired from
            // t=16001 on; at exactly 15000 ms later it is still live, because the test is strictly
            // greater.
            return true;
        } else {
            return false;
        }
    }


    /**
     * Add an entry into the cache.
     *
     * @param cacheKey the cache key object link.
     * @param ce the CacheElement to be stored in the cache under the key.
     */
    public static synchronized void putCache(String cacheKey, CacheElement ce) {
        Date now = new Date();

        // Every put restarts the entry's lifetime, since expiry is measured from lastModified.
        ce.lastModified = now.getTime();
        cache.put(cacheKey, ce);
        // Removing and then re-adding moves an existing key to the end, so the order follows the
        // most recent put rather than the first insertion.
        keyOrder.remove(cacheKey);
        keyOrder.add(cacheKey);
        
        // If there's a capacity set and it is exceeded, remove the oldest key.
        if(capacity != -1 && cache.size() > capacity) {
            // Example with capacity 2: putting a, b and then c makes the size 3, so the key at the
            // front of keyOrder, a, is removed.
            evictOldest();
        }

        //Check to see if the daemon is started.
        if (cleanerRunning == false) {
            //Start it
            cleanerRunning = true;

            // Each cleaner runs on its own DataCache instance; cleanerRunning is checked and set
            // under the class lock here, which keeps a second thread from starting while one is
            // alive.
            Thread daemon = new Thread(new DataCache());
            
            daemon.setDaemon(true); // JVM should finish up processing and quit w/o waiting for this thread.
            daemon.start();
        }
    }


    /**
     * Reports the cache status.
     *
     * @return the report of the cache status as well as information that
     * can be used to determine if more or more efficent resources are needed.
     */
    public static synchronized Object[][] report() {
        // max starts at 0 and maxKey is empty, so if every entry has null or empty data the report
        // shows an empty key and a count of 0.
        int max = 0;
        String maxKey = "";

        //Itterate the cache and find the largest one.
        Enumeration keys = cache.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Object[][] ceData = ((CacheElement) cache.get(key)).data;

            if (ceData == null || ceData.length <= 0) {
                continue;
            }

            // Size is the number of rows times the length of the first row, so 10 rows of 4
            // columns give 40; rows of other lengths are not measured.
            int numElements = ceData.length * ceData[0].length;

            if (numElements > max) {
                maxKey = key;
                max = numElements;
            }
        }

        // Seven rows, each holding a label, a value and a description, in the fixed order below.
        Object[][] data = new Object[7][3];
        int row = 0;
        int col0 = 0;
        int col1 = 1;
        int col2 = 2;

        data[row][col0] = "Cache Init";
        data[row][col1] = createdAt;
        data[row][col2] = "When the data cache was initialized";
        row++;
        data[row][col0] = "Cache Size";
        data[row][col1] = new Integer(cache.size());
        data[row][col2] = "Number of elements in the cache";
        row++;
        data[row][col0] = "Cache Attempts";
        data[row][col1] = new Integer(cacheAttempts);
        data[row][col2] = "Number of requests for a cache element";
        row++;
        data[row][col0] = "Cache Hits";
        data[row][col1] = new Integer(cacheHits);
        data[row][col2] = "Number of successful cache requests";
        row++;
        data[row][col0] = "Largest Element";
        data[row][col1] = maxKey;
        data[row][col2] = "Cache element with the most objects.";
        row++;
        data[row][col0] = "Largest Element Count";
        data[row][col1] = new Integer(max);
        data[row][col2] = "Most objects in one cache element.";
        row++;
        data[row][col0] = "Elements Expired";
        data[row][col1] = new Integer(cacheElementsExpired);
        data[row][col2] = "Number of expired cache elements.";
        row++;

        return data;
    }


    /**
     * Purges the cache data.
     *
     */
    public static synchronized void purgeCache() {
        // Only the table is cleared; keyOrder and the report counters keep their contents.
        cache.clear();
    }

    /**
     * Remove the oldest key in the cache.  This is used
     * to limit cache size.
     *
     */
    private static void evictOldest()
    {
        // Called only from putCache, which already holds the class lock, so this private method
        // takes no lock of its own.
        removeCache((String)keyOrder.get(0));
    }

    /**
     * Finds all CacheElements that have expired and removes them from the cache.
     *
     */
    public static synchronized void cleanCache() {
        //Itterate through the cache and remove expired elements.
        Enumeration keys = cache.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            CacheElement ce = (CacheElement) cache.get(key);

            //If the cache element has expired, remove the element and increment
            //the cacheElementsExpired counter.
            if (hasExpired(ce)) {
                // removeCache re-enters under the class lock this method already holds.
                removeCache(key);
                cacheElementsExpired++;
            }
        }
    }


    /**
     * Loops every set interval attempting to clean the cache.
     *
     * @see Thread
     * @see Runnable
     */
    public synchronized void run() {
        // The loop ends when cleanerRunning turns false, either after an empty pass or after an
        // exception.
        while (cleanerRunning) {
            //Wait for the set time and clean the cache.
            try {
                // wait on this private instance acts as a timed sleep that releases only the
                // instance lock; nothing else refers to the instance, so no notify cuts it short.
                // 30 seconds gives 30000 ms.
                wait(cleanIntervalSeconds * 1000);

                cleanCache();

                //Check to see if this cache is empty and
                //If so, dispose of this daemon for now.
                if (cache.size() < 1) {
                    // Clearing the flag lets the next putCache start a fresh cleaner.
                    cleanerRunning = false;

                    return;
                }
            } catch (Exception e) {
                //If it throws an exception, dispose of the thread instead.
                cleanerRunning = false;
            }
        }
    }


    protected static void debug(String str) {
        // Uses the same flag value that DataCacheResource sets as its debugFlags.
        NFDebug.print(1048576L, "DataCache: " + str);
    }

    public static synchronized void setCacheCapacity(int capacity)
    {
        // A capacity of 0 is ignored and the old value kept, while -1 restores unlimited size. A
        // new, smaller capacity evicts nothing until the next putCache, which removes at most one
        // key per call.
        if(capacity != 0)
        {
            DataCache.capacity = capacity;
        }
    }


    /**
     * Helper class that holds the CacheElement Data.
     *
     */
    public static class CacheElement {
        // Attributes
        public Object[][] data = null; // Multi-dimensional array of the cached data.
        public long lastModified = -1; // The last time the element was modified, -1 for never.
        public long lifeSpan = -1; // The lifeSpan or time to live in milliseconds, or -1 for forever


        /**
         * Constructor that require data members to be passed in at construction.
         *
         * @param data Multi-dimensional array of the cached data.
         * @param lastModified The last time the element was modified, -1 for never.
         * @param lifeSpan The lifeSpan or time to live in milliseconds, or -1 for forever.
         */
        public CacheElement(Object[][] data, long lastModified, long lifeSpan) {
            this.data = data;
            this.lastModified = lastModified;
            this.lifeSpan = lifeSpan;
        }
    }
}
