/*
 * Serves the in-memory data cache over HTTP. The operation parameter of a GET request chooses
 * whether to store parsed XML, store XML run through a named parser, read an entry back as XML,
 * remove a key, empty the table or purge the image cache; any other value becomes a CachePlugIn
 * query handled by NDSResource. A store parses the text into an array through XMLPlugIn, then
 * fetches or creates the entry, sets its data and lifespan and writes it back. Changes answer 204,
 * and missing parameters answer an internal server error. Every path holds the read lock for the
 * whole request.
 */
package telnovan.es.resources;

import telnovan.es.plugin.CachePlugIn;
import telnovan.es.plugin.NDSPlugIn;
import telnovan.es.plugin.XMLPlugIn;
import telnovan.es.server.AgentContext;
import telnovan.es.util.CaseInsensitiveProperties;
import telnovan.es.util.HTTPException;
import telnovan.es.util.Reply;
import telnovan.es.util.ReplyUtil;
import telnovan.es.util.Request;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import branorel.server.util.Util;

/**
 *<H3>Overview</H3>
 *A resource to manipulate the data cache for the NFServerAgent. Usage is
 *through the get method.  The operation types are get, put, puttoparser,
 *remove, removeAll and purgeimage; any other operation is passed on as a
 *query to the cache plugin. Example usage:<BR>
 *<blockquote><code>
 *GET /getresource?operation=put&cachekey=foo&ncxml=xmlstring&lifespan=numberofsecondsasstring<BR>
 *GET /getresource?operation=puttoparser&cachekey=foo&parser=parserclassname&xml=xmlstring&lifespan=numberofsecondsasstring<BR>
 *GET /getresource?operation=get&cachekey=foo<BR>
 *GET /getresource?operation=remove&cachekey=foo<BR>
 *GET /getresource?operation=removeAll<BR>
 *GET /getresource?operation=report<BR>
 *</code></blockquote>
 *Cache keys are required for puts, gets and removes.  A missing parameter
 *results in an internal server error reply.
 *
 *@see HttpResource
 *@see Resource
 **/
public class DataCacheResource extends HttpResource {
    /**
     * The local NDS used to get the data to be displayed.
     *
     */
    protected static Properties cacheNDS = new CaseInsensitiveProperties();


    /**
     * The plugin for getting the local data to display.
     */
    protected static NDSPlugIn plugin = null;


    static {
        // The properties and the plugin are built once for the class and shared by every instance;
        // the query fallback in get passes both to NDSResource.createReply.
        cacheNDS.put("Class", CachePlugIn.class.getName());
        plugin = new CachePlugIn("default");
    }


    /**
     * Constructs a DataCacheResource object.
     */
    public DataCacheResource() {
        debugName = "DataCacheResource";
        // Uses the same flag value that DataCache uses for its debug output.
        debugFlags = 1048576L;
    }

    /**
     * Initializes resource with server context, resource name and file
     * reference.
     *
     * @param ctx
     *            AgentContext server context
     * @param name
     *            String resource name
     * @param file
     *            File file reference
     */
    public void setContext(AgentContext ctx, String name, File file) {
        super.setContext(ctx, name, file);
    }

    /**
     * Determines if this resource is a directory or not.
     *
     * @return boolean false, this resource is never a directory
     */
    public boolean isDirectory() {
        return (false);
    }

    /**
     * Does nothing; this resource has no file contents.
     *
     * @param request
     *            Request client request for network client entity
     * @exception IOException
     */
    protected void loadFileContents(Request request) throws IOException {
    }

    /**
     * Does nothing; this resource has no file contents.
     *
     * @exception IOException
     */
    protected synchronized void loadFileContents(boolean limitSize) throws IOException {
    }

    /**
     * Returns null; this resource has no file contents.
     *
     * @exception IOException
     */
    public byte[] getContents() throws IOException {
        // Nothing is ever read from a file; get builds every reply itself.
        return (null);
    }

    /**
     * determines from request if cache is valid
     *
     * @param request
     *            Request client request for network client entity
     *
     * @return boolean true if cache is valid, false otherwise
     */
    protected boolean cacheIsValid(Request request) {
        // Ignores the request and always answers false.
        return (cacheIsValid());
    }

    /**
     * The cache of this resource is never valid.
     *
     * @return boolean false
     */
    protected synchronized boolean cacheIsValid() {
        return (false);
    }

    /**
     * Replies that the if-modified-since check is not implemented.
     *
     * @param request
     *            Request client request
     * @param reply
     *            Reply client reply to populate
     * @exception HTTPException
     */
    protected void checkIfModifiedSince(Request request, Reply reply)
        throws HTTPException {
        // Passes the inherited lastModified, but the three-argument form replies not implemented
        // whatever that value is.
        checkIfModifiedSince(request, reply, lastModified);
    }

    protected void checkIfModifiedSince(Request request, Reply reply,
        long lastModified) throws HTTPException {

        ReplyUtil.notImplemented(reply, request.getMethod(), request.getURL());
    }

    /**
     * determine if this resource can be deleted
     *
     * @param request
     *            Request client request
     * @param msgBuffer
     *            StringBuffer intended for text messages to network client
     *
     * @return boolean false, this resource can never be deleted
     */
    public boolean canDelete(Request request, StringBuffer msgBuffer) {
        return (false);
    }

    /**
     * processes an HTTP "HEAD" request for the data cache resource
     *
     * @param request
     *            Request client request to process
     * @param reply
     *            Reply client reply to populate
     * @exception HTTPException
     */
    public void head(Request request, Reply reply)
        throws HTTPException {
        //Do nothing
    }

    /**
     * gets the resource mime type, i.e. "text/html", "image/gif"
     *
     * @return mime type
     */
    protected String getMimeType() {
        // Returns whatever setMimeType last stored; get uses it as the content type of a 200
        // reply.
        return (mimeType);
    }

    /**
     * sets the resource mime type, i.e. "text/html", "image/gif"
     * subclasses should over ride this to supply own type
     */
    protected void setMimeType() {
        // get sends cache entries as XML text with this type.
        mimeType = "text/xml";
    }

    /**
     * Process an HTTP "GET" request for the data cache request
     *
     * @param request
     *            Request the client request
     * @param reply
     *            Reply the reply to fill
     * @exception HTTPException
     */
    public void get(Request request, Reply reply) throws HTTPException {
        // Lock rule: each early return below calls releaseReadLock itself, the two catch blocks
        // release before rethrowing, and the normal path releases once at the end, so any new
        // branch that returns must release exactly once.
        acquireReadLock();
        try {

        String operation = request.getParameter("operation");
        String xmlResult = "";

        if (operation == null) {
            // A missing operation becomes empty, which matches none of the named operations and
            // falls through to the query branch.
            operation = "";
        }

        //If someone is trying to put data into the cache.
        if (operation.equalsIgnoreCase("put")) {
            String cacheKey = request.getParameter("cachekey");

            //If the cache key is not set then the request is not of the correct type.
            if (cacheKey == null) {
                // These checks test only for null, so an empty cachekey or lifespan passes here,
                // and a lifespan that does not parse fails later inside putDataCacheEntry.
                ReplyUtil.internalServerError(reply,
                    "Invalid cacheKey.");

                releaseReadLock();
                return;
            }

            String ncXMLData = request.getParameter("ncxml");

            //If someone didn't pass in any data.
            if (ncXMLData == null) {
                ReplyUtil.internalServerError(reply,
                    "Invalid data.");

                releaseReadLock();
                return;
            }

            //Get the life span of the entry.
            String lifeSpan = request.getParameter("lifespan");

            //If someone didn't pass in a life span for the data.
            if (lifeSpan == null) {
                ReplyUtil.internalServerError(reply,
                    "Invalid lifespan.");

                releaseReadLock();
                return;
            }

            //Store the data in the cache
            try {
                // Parsing, lifespan and storage failures all arrive as RuntimeException and
                // produce the same "Unable to store data." reply.
                putDataCacheEntry(cacheKey, ncXMLData, lifeSpan);
            } catch (RuntimeException e) {
                ReplyUtil.internalServerError(reply,
                    "Unable to store data.");

                releaseReadLock();
                return;
            }

            //    Send an HTTP NO_CONTENT response.
            //
            StringBuffer msgBuffer = new StringBuffer();
            msgBuffer.append("");

            // 204 reports that the store worked and carries no body.
            reply.setStatus(204);
            reply.setContent(msgBuffer.toString());
        } //If someone is trying to put data into the cache.
        else if (operation.equalsIgnoreCase("puttoparser")) {
            String cacheKey = request.getParameter("cachekey");

            //If the cache key is not set then the request is not of the correct type.
            if (cacheKey == null) {
                ReplyUtil.internalServerError(reply,
                    "Invalid cacheKey.");

                releaseReadLock();
                return;
            }

            String xmlData = request.getParameter("xml");

            //If someone didn't pass in any data.
            if (xmlData == null) {
                ReplyUtil.internalServerError(reply,
                    "Invalid data.");

                releaseReadLock();
                return;
            }

            String parserClassName = request.getParameter("parser");

            //If someone didn't pass in a parser.
            if (parserClassName == null) {
                ReplyUtil.internalServerError(reply,
                    "Invalid parser.");

                releaseReadLock();
                return;
            }

            //Get the life span of the entry.
            String lifeSpan = request.getParameter("lifespan");

            //If someone didn't pass in a life span for the data.
            if (lifeSpan == null) {
                ReplyUtil.internalServerError(reply,
                    "Invalid lifespan.");

                releaseReadLock();
                return;
            }

            //Store the data in the cache
            try {
                // Same flow as put, except that the XML goes through the class named by parser
                // before it is cached.
                putDataCacheEntry(cacheKey, xmlData, parserClassName, lifeSpan);
            } catch (RuntimeException e) {
                ReplyUtil.internalServerError(reply,
                    "Unable to store data.");

                releaseReadLock();
                return;
            }

            //    Send an HTTP NO_CONTENT response.
            //
            StringBuffer msgBuffer = new StringBuffer();
            msgBuffer.append("");

            reply.setStatus(204);
            reply.setContent(msgBuffer.toString());
        } //Get a data cache entry.
        else if (operation.equalsIgnoreCase("get")) {
            String cacheKey = request.getParameter("cachekey");

            //If it didn't pass in a key.
            if (cacheKey == null) {
                ReplyUtil.internalServerError(reply,
                    "Invalid cacheKey.");
            } else {
                //See if the user wants a refresh.
                String refresh = request.getParameter("refresh");
                boolean boolRefresh = false;

                // Boolean.valueOf is true only for "true" in any letter case; a missing refresh,
                // or "yes" or "1", leaves the cached data in place.
                if (Boolean.valueOf(refresh).booleanValue()) {
                    boolRefresh = true;
                }

                //Return the data of the cache entry.
                xmlResult = getDataCacheEntry(cacheKey, boolRefresh);

                //Throw back a HTTP 204 no content message.
                if (xmlResult.length() == 0) {
                    // An empty result is answered with 204 rather than an empty 200 body.
                    reply.setStatus(204);
                    reply.setContent(xmlResult);
                } //Throw back the xml.
                else {
                    ReplyUtil.createReplyMessage(reply, 200,
                        xmlResult);
                    reply.setContentType(mimeType);
                }
            }
        } else if (operation.equalsIgnoreCase("remove")) {
            String cacheKey = request.getParameter("cachekey");

            //If it didn't pass in a key.
            if (cacheKey == null) {
                ReplyUtil.internalServerError(reply,
                    "Invalid cacheKey.");
            } else {
                // Removing a key that is not present still answers 204.
                removeDataCacheEntry(cacheKey);

                //    Send an HTTP NO_CONTENT response.
                //
                StringBuffer msgBuffer = new StringBuffer();
                msgBuffer.append("");

                reply.setStatus(204);
                reply.setContent(msgBuffer.toString());
            }
        } else if (operation.equalsIgnoreCase("removeAll")) {
            // Clears the whole data table; any cachekey parameter is ignored.
            DataCache.purgeCache();

            //    Send an HTTP NO_CONTENT response.
            //
            StringBuffer msgBuffer = new StringBuffer();
            msgBuffer.append("");

            reply.setStatus(204);
            reply.setContent(msgBuffer.toString());
        } else if(operation.equalsIgnoreCase("purgeimage")) {
            String projectName = request.getParameter("projectname");

            // Without projectname the no-argument purgeCache runs; otherwise the per-project
            // overload does.
            if(projectName == null)
                ImageCacheUtil.purgeCache();
            else
                ImageCacheUtil.purgeCache(projectName);

            //    Send an HTTP NO_CONTENT response.
            //
            StringBuffer msgBuffer = new StringBuffer();
            msgBuffer.append("");

            reply.setStatus(204);
            reply.setContent(msgBuffer.toString());
        } //The operation is not valid so we treat the parameters as users queries.
        else {
            // Any other operation, report included, is answered by NDSResource from the shared
            // cacheNDS properties and CachePlugIn, using parameters built from the request.
            NDSResource.createReply(request, reply, cacheNDS, null,
                NDSResource.prepareQueryParameters(request), plugin,
                this);
        }

        //prevent browser from caching dynamically created page
        reply.setLastModified(agentContext.getCurrentTime());
        } catch (RuntimeException e) {
            // The lock is released here and the exception rethrown, rather than in a finally
            // block, so the early returns above do not release twice.
            releaseReadLock();
            throw e;
        } catch (Error e) {
            releaseReadLock();
            throw e;
        }

        releaseReadLock();
    }


    /**
     * Gets an data cache entry and returns it in an XML format.
     *
     * @param cacheKey the key to get data for.
     * @param resetCache true to discard the cached data of the entry.
     * @return the data in the cache entry.
     */
    protected String getDataCacheEntry(String cacheKey, boolean resetCache) {
        DataCache.CacheElement ce = null;

        //Get it and discard its cached data.
        if (resetCache) {
            // Any non-null refresh value empties the entry's data; "true" is simply a non-null
            // string.
            ce = DataCache.getCache(cacheKey, null, "true");
        } //Get the cached value.
        else {
            // A null lifespan keeps an existing entry's lifespan. For an unknown key this call
            // creates and stores an empty entry with the 15000 ms default, so reading a key also
            // adds it to the cache.
            ce = DataCache.getCache(cacheKey, null, null);
        }

        //If it doesn't exist
        if (ce == null) {
            // getCache returns null only for a null key, which get already rules out.
            return "";
        }

        return Util.convertToNCXML(ce.data);
    }


    /**
     * Removes the key from the cache
     *
     * @param cacheKey the cacheKey to remove.
     */
    protected void removeDataCacheEntry(String cacheKey) {
        DataCache.removeCache(cacheKey);
    }


    /**
     * Stores the string data in the cache under that key.
     *
     * @param cacheKey the key to store the data.
     * @param ncXMLData the ncXML data.
     * @param lifeSpan the time in seconds it lives in the cache as a String.
     */
    protected void putDataCacheEntry(String cacheKey, String ncXMLData,
        String lifeSpan) {
        // Order matters: the XML is parsed first, so bad XML leaves any existing entry untouched;
        // then the entry is fetched or created, its data and lifespan are set, and putCache
        // restarts its lifetime. Lifespan is in seconds, so "60" gives 60000 ms. If lifespan does
        // not parse, the exception comes after the entry in the table has already received the new
        // data, and putCache is skipped.
        try {
            // Each call builds a new XMLPlugIn named cache; the same Hashtable goes in as both
            // parameter arguments and carries the text under xmlString.
            XMLPlugIn xmlPlugIn = new XMLPlugIn("cache");
            Hashtable p = new Hashtable();
            p.put("xmlString",
                ncXMLData);

            //Get the NCMLData
            Object[][] data = xmlPlugIn.retrieveData(null, p, p);

            //Create it
            DataCache.CacheElement ce = DataCache.getCache(cacheKey,
                    lifeSpan, null);

            //Store the data
            ce.data = data;

            //Use the new life span.
            ce.lifeSpan = (long)(Integer.parseInt(lifeSpan) * 1000);

            //Put it back in the cache.
            DataCache.putCache(cacheKey, ce);
        } catch (Exception e) {
            // Every failure is logged and rethrown as a RuntimeException that carries only the
            // message, which get turns into an internal server error.
            debug(debugFlags, e.getMessage());
            throw new RuntimeException(e.getMessage());
        }
    }


    /**
     * Stores the xml data in the cache under the cachekey after passing it through the given parser.
     *
     * @param cacheKey the key to store the data.
     * @param xmlData the xml data.
     * @param parser the ParserClassName.
     * @param lifeSpan the time in seconds it lives in the cache as a String.
     */
    protected void putDataCacheEntry(String cacheKey, String xmlData,
        String parser, String lifeSpan) {
        try {
            XMLPlugIn xmlPlugIn = new XMLPlugIn("cache");
            Hashtable p = new Hashtable();
            p.put("xmlString",
                xmlData);
            // parserClassName is added alongside xmlString; otherwise the store runs exactly like
            // the three-argument form.
            p.put("parserClassName", parser);

            //Get the NCMLData
            Object[][] data = xmlPlugIn.retrieveData(null, p, p);

            //Create it
            DataCache.CacheElement ce = DataCache.getCache(cacheKey,
                    lifeSpan, null);

            //Store the data
            ce.data = data;

            //Use the new life span.
            ce.lifeSpan = (long)(Integer.parseInt(lifeSpan) * 1000);

            //Put it back in the cache.
            DataCache.putCache(cacheKey, ce);
        } catch (Exception e) {
            debug(debugFlags, e.getMessage());
            throw new RuntimeException(e.getMessage());
        }
    }
}
