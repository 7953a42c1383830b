/*
 * Base class for HTTP resources: setContext trims the resource path, keeps its last segment as
 * name and derives ext from it, then calls setMimeType. perform checks the license and then
 * dispatches on the request method to overridable handlers. In the base class, GET, PUT and BROWSE
 * reply not-implemented, HEAD and POST reuse get, and DELETE goes through delete(Request,
 * StringBuffer). The remaining helpers serve subclasses: If-Modified-Since handling, a
 * listing-mode cookie, reading server files through FileCache with an optional key filter, pattern
 * matching and codebase protection.
 */
package telnovan.es.resources;

import telnovan.es.server.AgentContext;
import telnovan.es.util.HTTPException;
import telnovan.es.util.License;
import telnovan.es.util.Reply;
import telnovan.es.util.ReplyUtil;
import telnovan.es.util.Request;
import telnovan.es.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import branorel.util.NFExprMatch;
import branorel.util.NFFile;
import branorel.util.NFKeyFilter;
import branorel.util.NFResourceItem;

/** Base HTTP Resource: Subclassed by different resource types. */
public class HttpResource extends Resource {
  /**
   * These codes are indexes into listingModes, so the constants and the array must stay in the
   * same order; the default, DETAILS, is index 3.
   */
  protected static final int LISTING_MODE_LARGE_ICONS = 0;
  protected static final int LISTING_MODE_SMALL_ICONS = 1;
  protected static final int LISTING_MODE_LIST = 2;
  protected static final int LISTING_MODE_DETAILS = 3;
  protected static final int LISTING_MODE_OBJECT = 4;
  protected static final int LISTING_MODE_DEFAULT = LISTING_MODE_DETAILS;
  protected static final String[] listingModes = {
    "LargeIcons", "SmallIcons", "List", "Details", "Object",
  };

  //-- Constructor
  /** HttpResource() */
  public HttpResource() {
    debugName = "HttpResource";
    debugFlags = 64L;
  }

  //-- Resource Methods
  /** setContext(AgentContext) */
  public void setContext(AgentContext ctx, String resname, File f) {
    // One trailing separator is dropped, unless the name is only that separator, so the
    // last-segment search below finds the final name instead of an empty string.
    if (resname.length() > 1 && resname.endsWith(NFFile.httpFileSep))
      resname = resname.substring(0, resname.length()-1);
    // The superclass gets the full trimmed path; name is then cut down to its last segment.
    super.setContext(ctx, resname, f);
    this.name = resname;
    int index = name.lastIndexOf(NFFile.httpFileSep);
    if (index != -1) name = name.substring(index+1);
    // The extension is the lower-cased text after the last dot of the last segment, so
    // "Report.HTML" gives "html". A segment with no dot gets "dir" for a directory and "unknown"
    // otherwise.
    index = name.lastIndexOf('.');
    if (index != -1)
      ext = name.substring(index+1).toLowerCase();
    else if (f.isDirectory())
      ext = "dir";
    else
      ext = "unknown";
    // This runs last, so an override of setMimeType can use name and ext.
    setMimeType();
  }

  protected String getMimeType() {
    return mimeType;
  }

  /**
   * Base default; subclasses can override it to pick mimeType from ext.
   */
  protected void setMimeType() { mimeType = "text/plain"; }

  /** perform(): Performs the HTTP operation */
  public final void perform(Request request, Reply reply)
    throws HTTPException
  {
    // The license check comes before dispatch, so with an expired license every method gets an
    // internal-server-error reply and no handler runs.
    if (License.isExpired(request) == true) {
      ReplyUtil.internalServerError(reply, "License Error");
      return;
    }
    // Method names are compared case-sensitively, so "get" or "OPTIONS" falls through to the
    // not-implemented reply.
    String method = request.getMethod();
    if (method.equals("GET")) {
      get(request, reply);
    } else if (method.equals("HEAD")) {
      head(request, reply);
    } else if (method.equals("POST")) {
      post(request, reply);
    } else if (method.equals("PUT")) {
      put(request, reply);
    } else if (method.equals("DELETE")) {
      delete(request, reply);
    } else if (method.equals("BROWSE")) {
      browse(request, reply);
    } else {
      ReplyUtil.notImplemented(reply, method, request.getURL());
    }
  }

  public void get(Request request, Reply reply)
    throws HTTPException
  {
    // HEAD and POST call get, so they return whatever a subclass's get produces.
    ReplyUtil.notImplemented(reply, request.getMethod(), request.getURL());
  }

  public void head(Request request, Reply reply)
    throws HTTPException
  {
    get(request, reply);
    // get runs in full so the headers match a GET, then the reply's stream is set to null.
    reply.setStream((InputStream)null);
  }

  /**
   * POST is served exactly like GET unless a subclass overrides it.
   */
  public void post(Request request, Reply reply)
    throws HTTPException
  {
    get(request, reply);
  }

  public void put(Request request, Reply reply)
    throws HTTPException
  {
    ReplyUtil.notImplemented(reply, request.getMethod(), request.getURL());
  }

  /**
   * If checkAuthorization refuses, this appends a "Could not delete" line to status (when status
   * is not null) and returns false. The base checkAuthorization always accepts, so here the result
   * is true.
   */
  public boolean canDelete(Request request, StringBuffer status) {
    if (!checkAuthorization(request)) {
      debug("UNAUTHORIZED to DELETE: " + url);
      if (status != null) {
        status.append("Could not delete " + url + "\n");
      }
      return false;
    }
    return true;
  }

  /**
   * Deletes nothing and reports failure; subclasses override this and add their messages to
   * status.
   */
  public boolean delete(Request request, StringBuffer status) {
    return false;
  }
  
  public void delete(Request request, Reply reply)
    throws HTTPException {
    // status collects messages from delete(Request, StringBuffer), and on failure they become the
    // body of a 400 reply. With the base delete nothing is appended, so a DELETE gets a 400 with
    // an empty message. On success the reply is left untouched.
    StringBuffer status = new StringBuffer();
    if (!delete(request, status)) {
      ReplyUtil.createReplyPage(reply, 400, status.toString());
    }
  }

  public void browse(Request request, Reply reply)
    throws HTTPException
  {
    ReplyUtil.notImplemented(reply, request.getMethod(), request.getURL());
  }

  //-- Client Side Caching
  /** checkIfModifiedSince(Request): check if modified since. */
  protected void checkIfModifiedSince(Request request, Reply reply)
    throws HTTPException
  {
    // Uses this resource's own lastModified as the time to compare.
    checkIfModifiedSince(request, reply, lastModified);
  }
  protected void checkIfModifiedSince(Request request, Reply reply, long lastm)
    throws HTTPException
  {
    // ForceCacheReload=true turns off conditional replies, so the full response is always sent.
    String forceReload = getProp("ForceCacheReload", "false");
    if (forceReload.equalsIgnoreCase("true"))
      return;
    long ims = request.getIfModifiedSince();
    // A negative value is treated as no If-Modified-Since header, and the reply is left alone.
    if (ims < 0) return;
    Date imsDate = new Date(ims);
    /* compare at whole-second precision */
    long lm0 = (lastm / 1000) * 1000;
    // For example, a lastm of 1234567 ms becomes 1234000.
    Date lmDate = new Date(lm0);
    TimeZone tz = agentContext.tz;
    Date currentDate = new Date(System.currentTimeMillis());
    boolean imsDST = tz.inDaylightTime(imsDate);
    boolean currDST = tz.inDaylightTime(currentDate);
    // If the client date and the current time fall on opposite sides of a daylight-saving change
    // in the agent's time zone, the client date moves by one hour: back if the client date was in
    // DST, forward otherwise.
    if (imsDST != currDST) { // changed DST, adjust for time change
      if (imsDST)
        imsDate = new Date(ims - 60*60*1000);
      else
        imsDate = new Date(ims + 60*60*1000);
    }
    // Only a file strictly newer than the adjusted client date gets the full reply. With lm0
    // 1234000 and ims 1234000 the times are equal, so the reply is not-modified.
    if (lmDate.after(imsDate)) {
      return;
    }
    /* assume not modified */
    ReplyUtil.notModified(reply);
  }
  
  /** fileLoaded */
  protected void fileLoaded() {
    // Registers this resource in FileCache once its content has been loaded.
    FileCache.addCacheEntry(this);
  }

  /**
   * Adds this resource and returns the hidden count unchanged; the base class never counts itself
   * as hidden.
   */
  protected int addToList(Vector flist, int ihiddenCount) {
    flist.addElement(this);
    return ihiddenCount;
  }

  //-- Listing Modes
  /** getListingMode(String): return one of listingModes[]. */
  protected int getListingMode(String modeStr) {
    // Returns the index of the case-insensitive match, so "details" gives 3; text that matches no
    // mode gives LISTING_MODE_DEFAULT.
    for (int i = 0; i < listingModes.length; i++)
      if (modeStr.equalsIgnoreCase(listingModes[i]))
        return i;
    return LISTING_MODE_DEFAULT;
  }

  /** getListingMode(Request): return cookie setting, default {DETAILS}. */
  protected int getListingMode(Request request) {
    try {
      // A missing cookie, or any exception while reading it, falls back to DETAILS.
      String v = request.getCookieValue("listingmode");
      if (v == null) return LISTING_MODE_DETAILS;
      return getListingMode(v);
    } catch (Exception ex) {
      this.debug("Error parsing cookie: " + ex.getMessage());
    }
    return LISTING_MODE_DETAILS;
  }

  /** setListingMode(int). */
  protected void setListingMode(Reply reply, int mode) {
    // Out-of-range codes are stored as DETAILS, so the array index below stays valid.
    if (mode < 0 || mode >= listingModes.length)
      mode = LISTING_MODE_DETAILS;
    reply.setCookieValue("listingmode", listingModes[mode]);
  }

  /** getListingModeIconPrefix(). */
  protected String getListingModeIconPrefix(Request request) {
    return getListingModeIconPrefix(getListingMode(request));
  }
  protected String getListingModeIconPrefix(int mode) {
    // Only LARGE_ICONS gives "32"; every other mode, including an unknown code, gives "16".
    switch (mode) {
    case LISTING_MODE_LARGE_ICONS:
      return "32";
    case LISTING_MODE_SMALL_ICONS:
      return "16";
    case LISTING_MODE_LIST:
      return "16";
    case LISTING_MODE_DETAILS:
      return "16";
    case LISTING_MODE_OBJECT:
      return "16";
    }
    return "16";
  }

  protected void addResourceItemEntry(StringBuffer result) {
    // Writes the item built by getResourceItemEntry, so an override of that method changes what
    // goes into result.
    getResourceItemEntry().writeItem(result);
  }

  /** getResourceItemEntry(): default entries for size, sizeSuffix. */
  protected NFResourceItem getResourceItemEntry() {
    // Starts from the default item and adds the byte length of fid; a 2048-byte file gives size
    // "2048" with the suffix "Bytes".
    NFResourceItem res = getDefaultResourceItem();
    res.put("size", String.valueOf(fid.length()));
    res.put("sizeSuffix", "Bytes");
    return res;
  }

  //-- Server html file
  /** loadServerFile(name, filter) -- text file in the html directory. */
  protected StringBuffer loadServerFile(String filename, Hashtable filter) {
    // Reads from the directory in the HtmlDir property ("html" by default), without refreshing the
    // cache.
    return loadServerFile(
        getProp("HtmlDir", "html"), filename, filter, false);
  }
  protected StringBuffer loadServerFile(
      String dir, String filename, Hashtable filter, boolean refreshCache)
  {
    // The instance form passes this resource's agentContext to the static loader.
    return loadServerFile(agentContext, dir, filename, filter, refreshCache);
  }
  protected static StringBuffer loadServerFile(
      AgentContext ctx, String dir, String filename, Hashtable filter,
      boolean refreshCache)
  {
    Resource res = null;
    String fname = null;
    // A null dir uses filename as given; otherwise the two are joined with "/", so "html" and
    // "index.html" give "html/index.html".
    if (dir != null)
      fname = dir + "/" + filename;
    else
      fname = filename;
    res = FileCache.getInternal(ctx, fname);
    // A missing cache entry or a missing file on disk gives null, which the callers turn into a
    // not-found reply.
    if (res == null || !res.fid.exists())
      return null;
    // Invalidates the cached entry before getContentString reads it.
    if (refreshCache)
      res.invalidateCache();
    try {
      String content = res.getContentString();
      if (content == null) return null;
      StringBuffer buf = null;
      // With a filter, the content passes through NFKeyFilter.filterReader using that table;
      // without one, the text is copied unchanged.
      if (filter != null)
        buf = NFKeyFilter.filterReader(new StringReader(content), filter);
      else
        buf = new StringBuffer(content);
      return buf;
    } catch (IOException ex) {
      return null;
    }
  }

  protected void loadServerHtmlFile(Request request, Reply reply,
      String filename, Hashtable filter) {
    loadServerHtmlFile(request, reply,
        getProp("HtmlDir", "html"), filename, filter);
  }
  protected void loadServerHtmlFile(Request request, Reply reply, String dir,
      String filename, Hashtable filter) {
    // HTML files are read without a cache refresh, and the reply is dated with the current time,
    // not the file's time.
    StringBuffer buf = loadServerFile(dir, filename, filter, false);
    if (buf != null) {
      reply.setContentType("text/html");
      reply.setContentLength(buf.length());
      reply.setLastModified(agentContext.getCurrentTime());
      reply.setContent(buf.toString());
    } else {
      ReplyUtil.notFound(reply, request.getURL());
    }
  }
  protected void loadServerPlainFile(Request request, Reply reply,
      String filename, Hashtable filter) {
    // A null dir means filename is used as a path on its own.
    loadServerPlainFile(request, reply, null, filename, filter);
  }
  protected void loadServerPlainFile(Request request, Reply reply, String dir,
      String filename, Hashtable filter) {
    // Unlike HTML files, plain files always invalidate the cache before reading.
    StringBuffer buf =
      loadServerFile(dir, filename, filter, true/*refreshCache*/);
    if (buf != null) {
      reply.setContentType("text/plain");
      reply.setContentLength(buf.length());
      reply.setLastModified(agentContext.getCurrentTime());
      reply.setContent(buf.toString());
    } else {
      ReplyUtil.notFound(reply, request.getURL());
    }
  }

  protected void sendRawReply(int status, Request request, Reply reply,
      String msg) throws HTTPException
  {
    StringBuffer buf = new StringBuffer();
    // msg is written by NFResourceItem.writeStatus and sent as text/html with the given status.
    NFResourceItem.writeStatus(msg, buf);
    reply.setStatus(status);
    reply.setContentType("text/html");
    reply.setContentLength(buf.length());
    reply.setLastModified(agentContext.getCurrentTime());
    reply.setContent(buf.toString());
    return;
  }

  //-- Utility Functions
  /** doExprMatch(): lower-cases pattern and string before matching when the flag is set. */
  protected static boolean doExprMatch(Vector patterns, String s,
      boolean ignoreCase)
  {
    // Returns true at the first matching pattern; an empty list gives false.
    for (int i = 0; i < patterns.size(); i++) {
      String pat = (String)patterns.elementAt(i);
      String str = s;
      // Lower-casing is done on local copies for each pattern, so s itself is never changed.
      if (ignoreCase) {
        pat = pat.toLowerCase();
        str = str.toLowerCase();
      }
      // A pattern of only asterisks counts as a match without calling NFExprMatch.
      if (StringUtil.hasAllAsterisks(pat))
        return true;
      if (NFExprMatch.exprMatch(pat, str))
        return true;
    }
    return false;
  }

  //-- Authorize User
  /** checkAuthorization(Request): always authorized here. */
  protected boolean checkAuthorization(Request request) {
    // canDelete calls this method, so an override of it decides whether deletion is allowed.
    return true;
  }

  protected boolean protectCodebaseFromUnauthorizedAccess(Request request) {
    // Only PUT and DELETE are checked; any other method returns false at once.
    String method = request.getMethod();
    if (method.equals("PUT")) {
      // block all copies to codebase
    } else if (method.equals("DELETE")) {
      // block all deletes to codebase
    } else {
      return false;
    }
    // The request is blocked (true) if the URL path starts with the ServerCodebase property
    // (default "/classes") or with "/classes" itself. This means "/classes" stays protected even
    // when the property names another path.
    String display = request.getURL().getFile();
    String root = null;
    root = getProp("ServerCodebase", "/classes");
    if (display.startsWith(root)) return true;
    root = "/classes"; if (display.startsWith(root)) return true;
    return false;
  }
}
