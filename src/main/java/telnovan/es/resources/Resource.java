package telnovan.es.resources;

import EDU.oswego.cs.dl.util.concurrent.TransitionalWriterPreferenceReadWriteLock;

import telnovan.es.server.AgentContext;
import telnovan.es.util.Request;
import telnovan.es.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import branorel.util.NFCdf;
import branorel.util.NFDate;
import branorel.util.NFDebug;
import branorel.util.NFResourceItem;

/**
 * A Resource provides a facade for other executable agents to read system data.
 * Resources hide the system details required to create sources of data such as 
 * File-based, Network-based, or Database-based.  
 * <P>
 * In the case of FileResource, this class hides system-dependent file formats.
 */
public class Resource {

    protected String debugName   = "Resource";
    protected long   debugFlags  = 4L;

    protected AgentContext agentContext = null;
    protected String    url  = null;
    protected String    name = null;
    protected String    ext  = null;
    protected File      fid  = null;
    protected String    mimeType  = null; 
    protected long      lastModified  = -1;
    /**
     * Null when nothing is loaded, when the file is empty, or when it is larger than
     * MaxContentSize.
     */
    protected byte       contentBuf[] = null;    // BLACK-BOX byte access ONLY!
    /**
     * The lastModified value at the time contentBuf was loaded. -1 means nothing is loaded.
     */
    protected long       contentStamp = -1;
    protected int        contentLength = -1;

    // Cache reported node size (though size may be valid indefinitely, 
    // cacheIsValid() is called before every access to such file which can cause
    // severe contention at the instance level.  This lock shouldn't (be)
    // force(d) to be held on the large content lock.
    private Object sizeLock = new Object(); 
    /**
     * -1 until the first loadFileContents.
     */
    private int    cachedSize = -1;
    

    // Overall read/write lock.
    private TransitionalWriterPreferenceReadWriteLock rwLock = new TransitionalWriterPreferenceReadWriteLock();

    // Cache capacity is applied once, by the first resource given a context.
    private static boolean capacityPending = true;


    //
    // Constructor
    //
    public Resource() {}

    //
    // Set the AgentContext (the (public, package, local) properties table)
    //
    public void setContext(AgentContext agentContext, String url, File fid) {

        this.agentContext = agentContext;
        this.url = url;
        this.fid = fid;

        // Apply cache setting
        if (capacityPending) {
            // Runs only for the first resource given a context. A DataCacheSize that is not a
            // number leaves the capacity untouched, and the flag is still cleared, so it is not
            // tried again.
            try {
                DataCache.setCacheCapacity(Integer.parseInt(agentContext.getProperty("DataCacheSize", "-1")));
            } catch (NumberFormatException excp) {
            }
            capacityPending = false;
        }
    }


    //
    // Methods to give subclasses exclusive access to themselves
    //
    // Use of these methods is REQUIRED for access to the following protected members:
    //    lastModified;
    //    contentBuf[];
    //    contentStamp;
    //    contentLength;
    //
    // Always release with FINALLY clause.
    //
    public void acquireReadLock() {
        // Every acquire must be matched by exactly one release of the same lock.
        try { rwLock.readLock().acquire(); } catch (InterruptedException ie) {};
    }
    public void releaseReadLock() {
        rwLock.readLock().release();
    }

    public void acquireWriteLock() {
        try { rwLock.writeLock().acquire(); } catch (InterruptedException ie) {};
    }
    public void releaseWriteLock() {
        rwLock.writeLock().release();
    }
    public void transitionWriteLockToReadLock() {
        // Turns the held write lock into a read lock without letting another writer in between.
        rwLock.transitionWriterToReader();
    }


    ///////////////////////////////////////////////////////////////////////////////
    // Accessor methods: should ONLY be called by outside processes who are 
    //                   getting the properties of this resource.
    ///////////////////////////////////////////////////////////////////////////////
    /*
     * Get the file content buffer as a CLONE of the array (so that the array object
     * presents an immutable object.
     * The function is protected so that no class (outside of subclasses) will 
     * create orphaned copies of a large cached array.
     */
    protected byte[] getContentBuf() {
        byte cached[] = contentBuf;
        if (cached == null) return null;
        // Returns a copy so callers cannot alter the cached array.
        byte buf[] = new byte[cached.length];
        System.arraycopy(cached, 0, buf, 0, cached.length);
        return buf;
    }

    public int size() { 
        int retVal;
        synchronized (sizeLock) {
            retVal = cachedSize;
        }
        return retVal;
    }

    // Map to the HTTP request version
    protected static Object getVar(Request httpRequest, String varName) {
        return httpRequest.getState(varName);
    }

    protected static void setVar(Request httpRequest, String varName, Object varValue) {
        httpRequest.setState(varName, varValue);
    }

    protected static String getVarString(Request httpRequest, String varName) {
        return (String) getVar(httpRequest, varName);
    }

    protected static void setVarString(Request httpRequest, String varName, String varValue) {
        setVar(httpRequest, varName, varValue);
    }

    protected static StringBuffer getVarStringBuffer(Request httpRequest, String varName) {
        return (StringBuffer) getVar(httpRequest, varName);
    }

    protected static void setVarStringBuffer(Request httpRequest, String varName, StringBuffer varValue) {
        setVar(httpRequest, varName, varValue);
    }

    protected static Hashtable getVarHashtable(Request httpRequest, String varName) {
        return (Hashtable) getVar(httpRequest, varName);
    }

    protected static void setVarHashtable(Request httpRequest, String varName, Hashtable varValue) {
        setVar(httpRequest, varName, varValue);
    }

    protected static boolean getVarBoolean(Request httpRequest, String varName) {
        // Throws NullPointerException when the variable is unset and ClassCastException when it
        // holds another type.
        return ((Boolean) getVar(httpRequest, varName)).booleanValue();
    }

    protected static void setVarBoolean(Request httpRequest, String varName, boolean varValue) {
        setVar(httpRequest, varName, new Boolean(varValue));
    }

    protected static Vector getVarVector(Request httpRequest, String varName) {
        return (Vector) getVar(httpRequest, varName);
    }

    protected static void setVarVector(Request httpRequest, String varName, Vector varValue) {
        setVar(httpRequest, varName, varValue);
    }

    protected static ChartState getVarChartState(Request httpRequest, String varName) {
        return (ChartState) (getVar(httpRequest, varName));
    }

    protected static void setVarChartState(Request httpRequest, String varName, ChartState varValue){

        // Just store the object
        setVar(httpRequest, varName, varValue);
    }

    protected static NFCdf getVarNFCdf(Request httpRequest, String varName) {
        return (NFCdf) getVar(httpRequest, varName);
    }

    protected static void setVarNFCdf(Request httpRequest, String varName, NFCdf nfcdf) {
        setVar(httpRequest, varName, nfcdf);
    }


    //
    // Debug ...
    //
    protected void debug(String msg) { debug(debugFlags, msg); }
    protected void debug(long debugMask, String msg) { 
        NFDebug.print(debugMask, debugName + ": " +  msg);
    }

    //
    // Simple Accessors
    //
    public String getURL             () { return url;          }
    public File   getFile            () { return fid;          }
    public long   getLastModified    () { return lastModified; }
    public String getLastModifiedStr () {
        long lastModified = getLastModified();
        // -1 means the timestamp was never read or was invalidated.
        if (lastModified != -1) {
            Date date = new Date(lastModified);
            return date.toString();
        } else {
            return "UNKNOWN";
        }
    }

    protected NFResourceItem getDefaultResourceItem() {
        NFResourceItem fileInfo = new NFResourceItem();
        fileInfo.put("mimeType",     "UNKNOWN");
        if (mimeType != null) {
            fileInfo.put("mimeType",     mimeType.toString());
        }
        fileInfo.put("url",          "UNKNOWN");
        if (url != null) {
            fileInfo.put("url",          url);
        }
        fileInfo.put("name",         "UNKNOWN");
        if (name != null) {
            fileInfo.put("name",         name);
        }
        fileInfo.put("attributes",  "UNKNOWN");
        // Attributes read as "RW", "R-", "-W" or "--".
        if (fid != null) {
            StringBuffer attrSB = new StringBuffer();
            if (fid.canRead()) attrSB.append("R");
            else               attrSB.append("-");
            if (fid.canWrite()) attrSB.append("W");
            else               attrSB.append("-");
            fileInfo.put("attributes", attrSB.toString());
        }
        fileInfo.put("lastModified", getLastModifiedStr());

        return fileInfo;
    }

    protected Hashtable getDefaultFilterValues() {
        Hashtable filterValues = new Hashtable();
        filterValues.put("$server_name", getProp("ServerName",      "@PRODNAME@")); 
        filterValues.put("$image_dir",   getProp("ImageDir",        "/classes/branorel/images")); 
        filterValues.put("$server_codebase",   getProp("ServerCodebase",        "/classes")); 
        NFDate date = new NFDate(agentContext.getCurrentTime());
        filterValues.put("$date",        date.format("%D %N %Y")); 
        filterValues.put("$time",        date.format("%h:%m:%s"));

        return filterValues;
    }

    // Map to server property set (PROPERTIES).
    public String getProp(String key, String defaultValue) { 
        String val = agentContext.getProperty(key);
        if (val == null) {
            val = defaultValue;
        }
        return val;
    }

    // Map to server property set (PROPERTIES).
    public String getProp(String key) { 
        // A missing property comes back as the string "ERROR", not null.
        return getProp(key, "ERROR");
    }

    /**
     * Returns TRUE if the file is a directory.
     */
    public boolean isDirectory() { 
        if (fid == null) return false;
        return fid.isDirectory();
    }

    /**
     * Convert (byte) contents into a String.
     */
    public String getContentString() throws IOException {
        return StringUtil.newString(getContents());
    }

    /**
     * Access content as byte array.  Be careful doing this.
     */
    public byte[] getContents()
        throws IOException
    {
        if (fid == null ||
            fid.exists() == false) {
            throw new IOException("getContents: file does not exist");
        }

        // Load the contents ONLY if they are not cached or no longer valid.
        // Large files are not kept in the cache.
        synchronized (this) {
            // Loading happens under the instance monitor, so concurrent callers do not load the
            // file twice.
            if (contentBuf == null ||
                !cacheIsValid()) {
                loadFileContents(true);
            }
        }

        // Load the body of the contents (fall through to default case for BIG things)

        // Non-null buffer means content is cached (@see loadFileContents)
        byte[] contentBuf = getContentBuf();
        if (contentBuf != null) {

            debug("Contents cached");

            return contentBuf;

        } else {

            // Empty files and files over MaxContentSize come here and are read from disk on every
            // call. For an empty file loadFile returns an empty array.
            debug("Contents not cached");

            FileInputStream input = new FileInputStream(fid);
            // Uses the length recorded at the last load. If the file is now shorter, loadFile
            // returns null and this throws; if it is longer, the extra bytes are dropped.
            byte[] dupBuf = loadFile(input, contentLength);
            input.close();
    
            // Check for null
            if (dupBuf == null) {
                throw new IOException("getContents: file does not exist");
            }

            return dupBuf;

        }
    }

    //
    // Trivially reset cache timestamps.
    //
    // This method MUST!!! be invoked by a method that holds the write lock.
    // If not, you don't have much luck unseting the wrong information.
    //
    protected synchronized void invalidateCache() {

        // With both set to -1 the next cacheIsValid returns false and reads the file time again.
        lastModified = -1;
        contentStamp = -1;
    }

    /**
     * Check for 'no cache' flags, check for cached content buffer and 
     * date for validity, loading the underlying content as needed.
     * This method MUST be executed in a exclusive write lock, otherwise some
     * attempt to reset the lastModified date of a resource may never be accurate.
     * <P>
     * Note: if overridden in a resource, be sure to call this method first to 
     *       ensure that content caching is updated correctly.
     */
    protected boolean cacheIsValid(Request httpRequest) { 
        return cacheIsValid();
    }

    /**
     * This method should NOT be used directly by subclasses except in an 
     * emergency.  It is called in cacheIsValid(Request httpRequest), which 
     * is assumed to update the 'lastModified' value.
     */
    protected synchronized boolean cacheIsValid() { 

        // If forced reloading on, it's NEVER valid (forcing reload)
        if (getProp("ForceCacheReload", "false").equalsIgnoreCase("true")) {
            // ForceCacheReload set to "true" makes every access reload the file.
            return false;
        }

        // Update the file's system timestamp
        if (fid.exists()) {

            // If it's never been read, pick up the file's time
            long systemLastModified = fid.lastModified();
            if (lastModified < 0 ||
                lastModified != systemLastModified) {
                // lastModified is updated here as a side effect, and loadFileContents then takes
                // it as the new contentStamp.
                lastModified = systemLastModified;
            }
        }

        // No file cached: NOT valid content buffer
        if (contentStamp == -1) {
            return false;
        }

        // File HAS changed since the content was cached
        if (contentStamp != lastModified) {
            return false;
        }

        return true;
    }

    /** 
     * Load the file contents.
     * Note: content buffer is NOT cloned.
     */
    protected void loadFileContents(Request httpRequest) throws IOException {
        loadFileContents(true);
    }

    //
    // Load the file contents.
    // To decouple caching behavior of the class from subclasses, this method is
    // NOT called automatically when a file is changed.  Procedure is:
    //   1) Subclass invokes the cacheIsValid (which sets lastModified) or
    //   2) It invokes this method manually to force the caching check.
    //
    // Note: content buffer is NOT cloned.
    //
    protected synchronized void loadFileContents(boolean limitSize) throws IOException {

        // Invalidate length
        contentLength = (int) fid.length();
        synchronized (sizeLock) {
            cachedSize = contentLength;
        }

        // Invalidate cache timestamp and content buffer
        contentStamp = lastModified;
        // Cleared before the early returns below. For an empty or oversized file contentStamp is
        // still set, so cacheIsValid can pass while contentBuf stays null.
        contentBuf = null;

        // Empty file
        if (contentLength == 0) {
            return;
        }

        // Pretend we didn't read it ...
        if (limitSize) {

            // The default limit is 64000 bytes. A MaxContentSize that is not a number throws
            // NumberFormatException to the caller.
            int maxContentSize = Integer.parseInt(getProp("MaxContentSize", "64000"));
            if (contentLength > maxContentSize) {
                return;
            }
        }

        // Load the file
        debug("LOADING FILE: "+url);

        FileInputStream input = new FileInputStream(fid);
        contentBuf = loadFile(input, contentLength);
        // Check for null
        if (contentBuf == null) {
            throw new IOException("ERROR READING FILE: "+url);
        }
        input.close();

        // Subclass hook, called only after a successful load into contentBuf.
        fileLoaded();
    }

    protected void fileLoaded(){
    
    
    
    }






    /**
     * Reads exactly contentLen bytes. A longer stream is cut at contentLen, and a shorter stream
     * or an IOException gives null. The stream is not closed here.
     */
    protected static byte[] loadFile(InputStream is, int contentLen) {

        // Hook-up a buffered input stream
        BufferedInputStream bis = new BufferedInputStream(is);

        // Load file
        byte fileBuf[] = new byte[4096];
        int numRead = -1;
        byte contentBuf[] = new byte[contentLen];
        int totalRead = 0;
        try {
            while ((numRead = bis.read(fileBuf)) != -1) {
            
                // Prevent OutOfBounds (just drop remaining bytes)
                if (totalRead + numRead > contentLen) {
                    numRead = (contentLen - totalRead);
                }

                // ASSERT: (totalRead + numRead <= contentLen)
                System.arraycopy(fileBuf, 0, contentBuf, totalRead, numRead);
                totalRead += numRead;

                // Finish (now) to prevent negative return
                if (totalRead == contentLen) {
                    // Stops once the buffer is full, so a stream longer than contentLen is not
                    // read further.
                    break;
                }
            }
        } catch (IOException excp) {
            return null;
        }
    
        // Check for null
        if (totalRead != contentLen) {
            return null;
        }

        return contentBuf;
    }
}
