/*
 * Serves a file-system directory as an HTTP resource. GET answers with an HTML table of the
 * directory's entries, BROWSE answers with a list of resource item records, and delete removes
 * every child before the directory itself. Both handlers take the read lock and check that the
 * directory exists and that listing is allowed. Then, under the instance monitor, they reload the
 * entries from FileCache and rebuild the cached HTML when the cache is invalid, empty or in
 * another listing mode. The entries vector and the content buffer are shared per instance, so they
 * are filled only inside synchronized code.
 */
package telnovan.es.resources;

import telnovan.es.server.AgentContext;
import telnovan.es.util.HTTPException;
import telnovan.es.util.PropertiesLoader;
import telnovan.es.util.Reply;
import telnovan.es.util.ReplyUtil;
import telnovan.es.util.Request;
import telnovan.es.util.StringUtil;
import telnovan.es.util.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import branorel.markup.html.HTML;
import branorel.util.NFFile;
import branorel.util.NFResourceItem;
import branorel.util.NFSort;

public class DirectoryResource extends HttpResource {
  /**
   * Content type of BROWSE replies, while dirMimeType is the type that setMimeType gives the
   * resource itself.
   */
  private static String browseMimeType = "application/x-navibrowse";
  private static String dirMimeType = "application/x-navidir";

  /**
   * Child resources from the last loadEntries, in sorted name order; the vector is cleared and
   * refilled in place, never replaced.
   */
  private Vector entries = new Vector();
  /**
   * Compared with the requested mode in get and browse; a different mode forces a reload and
   * rebuild even when the cache is otherwise valid.
   */
  private int cachedListingMode = LISTING_MODE_DETAILS;
  /**
   * Null means the AllowDirectoryListing setting has not been read yet for this instance.
   */
  private Boolean listingAllowed = null;

  public DirectoryResource() {
    debugName = "DirectoryResource";
  }

  protected void setMimeType() {
    mimeType = dirMimeType;
  }

  public void setContext(AgentContext context, String url, File file) {
    super.setContext(context, url, file);

    // The null check is repeated inside the context monitor so concurrent setContext calls do not
    // both read the setting.
    if (listingAllowed == null) {
      synchronized(context) {
        if (listingAllowed == null) {
          // allow directory listing by default
          String allowed = context.getProperty("AllowDirectoryListing", "true");
          // A null lookup counts as allowed; otherwise only a value equal to "true", ignoring
          // case, allows listing.
          listingAllowed = (allowed == null) ? new Boolean(true) : Boolean.valueOf(allowed);
        }
      }
    }
  }

  public void get(Request request, Reply reply) throws HTTPException {
    // No finally block releases this lock, so each return path below and the exception handler
    // release it themselves.
    acquireReadLock();
    try {
      //
      // Make sure the directory exists before we try and create a listing
      //
      if(!fid.exists()) {
        releaseReadLock();
        debug("NOT FOUND: " + url);
        ReplyUtil.notFound(reply, request.getURL());
        return;
      }

      // Internal requests bypass the setting, so server-side callers can still list a denied
      // directory.
      if (!listingAllowed.booleanValue() && !request.isInternal()) {
        releaseReadLock();
        debug("NOT ALLOWED TO LIST: " + url);
        ReplyUtil.createReplyPage(reply, 403, "Directory Listing Denied");
        return;
      }

      // get listing mode from request
      int listingMode = getListingMode(request);
      // A listing_mode parameter overrides the mode taken from the request; the flag makes sure
      // only such an explicit mode is set back on the reply.
      boolean lmFromRequest = false;
      String lm = request.getParameter("listing_mode");
      if (lm != null) {
        listingMode = getListingMode(lm);
        lmFromRequest = true;
      }

      // LISTING_MODE_OBJECT: hand a copy of the entries back as the content object
      if (listingMode == LISTING_MODE_OBJECT) {
        // It builds no HTML. The shallow clone is taken under the monitor, so a later reload
        // by another request cannot change the vector handed to the reply.
        Vector entries = null;

        synchronized(this) {
          loadEntries(request);
          entries = (Vector) this.entries.clone();
        }

        reply.setState("ContentObject", entries);
        releaseReadLock();
        return;
      }

      //
      // use cached listing if available
      //
      long lastModified = -1;
      int length = -1;
      byte[] contentBuf = null;
      synchronized(this) {
        // A rebuild needs fresh entries as well, so loadEntries always runs before buildListing.
        if(!cacheIsValid(request) || getContentBuf() == null) {
          loadEntries(request);
          buildListing(request, listingMode);
        } else if (cachedListingMode != listingMode) {
          loadEntries(request);
          buildListing(request, listingMode);
        } else {
          debug("USING CACHED: " + url);
        }

        // Length, stamp and buffer are copied together inside the monitor, so the reply stays
        // consistent even if another request rebuilds right after.
        length = contentLength;
        lastModified = contentStamp;
        contentBuf = getContentBuf();
      }

      reply.setContentType("text/html");
      reply.setContentLength(length);
      reply.setLastModified(lastModified);
      reply.setStream(new ByteArrayInputStream(contentBuf));

      if (lmFromRequest) {
        setListingMode(reply, listingMode);
      }

      releaseReadLock();
    }
    catch(Exception e) {
      // Any failure, including one during loading or building, is answered as not found rather
      // than as a server error.
      releaseReadLock();
      debug("GET Failed: " + e);
      e.printStackTrace();

      //
      // treat any exception as file not found
      //
      ReplyUtil.notFound(reply, request.getURL());
    }
  }

  /**
   * Runs the same existence, permission and cache steps as get, but the reply body comes from
   * writeItems instead of the HTML listing.
   */
  public void browse(Request request, Reply reply) throws HTTPException {
    acquireReadLock();
    try {
      //
      // Make sure the directory exists before we try and create a listing
      //
      if(!fid.exists()) {
        releaseReadLock();
        debug("NOT FOUND: " + url);
        ReplyUtil.notFound(reply, request.getURL());
        return;
      }

      if (!listingAllowed.booleanValue() && !request.isInternal()) {
        releaseReadLock();
        debug("NOT ALLOWED TO LIST: " + url);
        ReplyUtil.createReplyPage(reply, 403, "Directory Listing Denied");
        return;
      }

      // get listing mode from request
      int listingMode = getListingMode(request);
      boolean lmFromRequest = false;
      String lm = request.getParameter("listing_mode");
      if (lm != null) {
        listingMode = getListingMode(lm);
        lmFromRequest = true;
      }

      //
      // use cached listing if available
      //
      long lastModified = -1;
      int length = -1;
      byte[] contentBuf = null;
      synchronized(this) {
        if(!cacheIsValid(request) || getContentBuf() == null) {
          loadEntries(request);
          buildListing(request, listingMode);
        } else if (cachedListingMode != listingMode) {
          loadEntries(request);
          buildListing(request, listingMode);
        } else {
          debug("USING CACHED: " + url);
        }

        length = contentLength;
        lastModified = contentStamp;
        contentBuf = getContentBuf();
      }

      writeItems(request, reply);

      if (lmFromRequest) {
        setListingMode(reply, listingMode);
      }

      releaseReadLock();
    }
    catch(Exception e) {
      releaseReadLock();
      debug("BROWSE Failed: " + e);
      e.printStackTrace();

      //
      // treat any exception as directory not found
      //
      ReplyUtil.notFound(reply, request.getURL());
    }
  }

  //
  // reload the resources for the files in this directory
  //
  private synchronized void loadEntries(Request request) throws HTTPException {
    debug("LOADING DIR: " + url);

    // Names are sorted before lookup, so entries end up in the order NFSort gives.
    String[] fileList = fid.list();
    NFSort.qsort(fileList);

    entries.removeAllElements();

    // Each addToList returns the next insertion point, which is passed to the next child; for a
    // directory child, addToList inserts at index and returns index + 1.
    int index = 0;
    for(int i = 0; i < fileList.length; i++) {
      File referencedFile = new File(fid, fileList[i]);
      HttpResource fileResource = (HttpResource)FileCache.get(agentContext, referencedFile);
      // Names that FileCache cannot resolve to a resource are left out of the listing.
      if(fileResource != null) {
        index = fileResource.addToList(entries, index);
      }
    }

    // The listing is stamped with this directory's own modification time, which get and writeItems
    // send as Last-Modified.
    contentStamp = lastModified;
  }

  /**
   * Inserts this directory at insertPt and returns the next free position, e.g. insertPt 2 gives
   * 3.
   */
  protected int addToList(Vector list, int insertPt) {
    list.insertElementAt(this, insertPt);
    return ++insertPt;
  }

  //
  // build the HTML listing table for the loaded entries
  //
  private synchronized void buildListing(Request request, int listingMode) {
    // The trailing separator lets entry links be formed as baseUrl + name.
    String baseUrl = url;
    if(!baseUrl.endsWith(NFFile.httpFileSep)) {
      baseUrl += NFFile.httpFileSep;
    }

    //
    // for directory style stuff
    //
    Properties props = new Properties();
    // Table styles come from the server file named by DirectoryStyle; if loading fails, props
    // stays empty and the descriptor's defaults apply.
    try {
      PropertiesLoader.load(props, new StringReader(loadServerFile(agentContext.getProperty("DirectoryStyle", "directory.props"), null).toString()));
    } catch (Exception e) {
    }

    //
    // base directory caption
    //
    String caption = "Directory Listing for " + StringUtil.formatForHtml(baseUrl);
    // The root has no parent link; for url "/docs/a", lastSlash is 5 and the link points to
    // "/docs/".
    if (!baseUrl.equals(NFFile.httpFileSep)) {
      int lastSlash = url.lastIndexOf(NFFile.httpFileSep);
      String upURL = url.substring(0, lastSlash + 1);
      caption += "<br>Up To <a href=\"" + URLUtil.encode(upURL, true) + "\">" + StringUtil.formatForHtml(upURL) + "</a>";
    }
    props.put("tableCaption", caption);

    //
    // date format to use for file last modified time
    //
    SimpleDateFormat format =
      new SimpleDateFormat(props.getProperty("LastModifiedDateFormat",
                                             "EEE, dd MMM yyyy HH:mm:ss zzz"),
                           Locale.US);
    // Dates are shown in GMT with US names, and LastModifiedDateFormat in the style file can
    // replace the default pattern.
    format.setTimeZone(TimeZone.getTimeZone("GMT"));

    // data array
    Object data[][] = new Object[(entries.size() == 0) ? 1 : entries.size()][3];
    // An empty directory still gets one row of blank cells, so the table is never built from zero
    // rows.
    if (entries.size() == 0) {
      data[0][0] = "";
      data[0][1] = "";
      data[0][2] = "";
    }

    for(int i = 0; i < entries.size(); i++) {
      Resource entry = (Resource)entries.elementAt(i);

      // Directory names get a trailing separator, so both the link and the shown text mark them as
      // folders.
      String entryName = ((entry instanceof DirectoryResource) ?
                          ("" + entry.name + NFFile.httpFileSep) : entry.name);

      // add row to data for this entry
      data[i][0] = "<a href=\"" + URLUtil.encode(baseUrl + entryName, true) + "\">" + StringUtil.formatForHtml(entryName) + "</a>";
      // Directories leave the size column blank; files are sized by displaySize.
      data[i][1] = ((entry instanceof DirectoryResource) ? "" : displaySize(entry.fid.length()));

      data[i][2] = format.format(new Date(entry.getLastModified()));
    }

    //
    // this holds table description
    //
    TextTableDescriptor ttd = new TextTableDescriptor();
    // The descriptor is loaded after tableCaption is put into props, so the caption is part of the
    // style.
    ttd.loadProperties(props);

    TextTableResource ttr = new TextTableResource();

    // resolve styles so we can layout separate parts
    ttd.setResolveStyles(true);

    // Stays null if this resource's url cannot be resolved against the request URL.
    URL baseURL = null;
    try {
      // resolve this directory against the request URL
      baseURL = new URL(request.getURL(), url);
    }
    catch(Exception e) {
    }

    // generate the table
    TextTableResource.TableGenerationRequest tgr = ttr.new TableGenerationRequest(baseURL, ttd, HTML.getDefault());
    StringBuffer buf = ttr.makeTable(data, tgr);

    //
    // create a centered table
    //
    buf.insert(0, "<center>");
    buf.append("</center>");

    // store as content
    contentBuf = StringUtil.getBytes(buf.toString());
    // These bytes and their length are the cache that get and browse reuse until cacheIsValid
    // fails or the mode changes.
    contentLength = contentBuf.length;
  }

  /**
   * Whole kilobytes plus one decimal digit computed from the remainder divided by 103, which keeps
   * that digit between 0 and 9; e.g. 1536 bytes gives n 1, fraction 512, d 4, so "1.4 KB".
   */
  public static String displaySize(long size) {
    long n = size / 1024;
    long fraction = size % 1024;
    long d = fraction / 103;
    // A non-empty file under 103 bytes shows "0.1 KB" instead of "0.0 KB"; an empty file still
    // shows "0.0 KB".
    if (n == 0 && d == 0 && size != 0) {
      d = 1;
    }
    return (n + "." + d + " KB");
  }

  //
  // write the entries as resource items to the reply
  //
  private synchronized void writeItems(Request request, Reply reply) {
    // The record is an OK status, then the entry count, then each entry's item text, in the order
    // of the entries vector.
    StringBuffer strBuf = new StringBuffer();

    // write OK status
    NFResourceItem.writeStatus("OK", strBuf);

    // write count of files
    NFResourceItem.writeRecordCount(entries.size(), strBuf);

    // write entries
    for(int i = 0; i < entries.size(); i++) {
      HttpResource fileResource = (HttpResource)entries.elementAt(i);
      fileResource.addResourceItemEntry(strBuf);
    }

    //
    // set content type
    //
    reply.setContentType(browseMimeType);
    reply.setContent(strBuf.toString());

    //
    // set last modified date
    //
    reply.setLastModified(contentStamp);
  }

  /**
   * Checks this directory through the parent class first, then walks the whole subtree in
   * check-only mode, so nothing is deleted here.
   */
  public synchronized boolean canDelete(Request request, StringBuffer responseText) {
    if(!super.canDelete(request, responseText)) {
      return false;
    }

    return deleteChildren(request, true, responseText);
  }

  /**
   * With checkOnly set it stops at the first child that cannot be deleted; otherwise it goes on
   * through every child and reports false if any one fails.
   */
  private boolean deleteChildren(Request request, boolean checkOnly, StringBuffer responseText) {
    boolean success = true;

    String[] fileList = fid.list();

    // any children?
    if (fileList != null && fileList.length > 0) {
      NFSort.qsort(fileList);

      for (int i = 0; i < fileList.length; i++) {
        File referencedFile = new File(fid, fileList[i]);

        HttpResource fileResource = (HttpResource)FileCache.get(agentContext, referencedFile);

        // Each child's own canDelete runs, so for subdirectories the check recurses down the tree.
        if (fileResource.canDelete(request, responseText)) {
          // don't do anything if we're only checking for delete
          if (!checkOnly && !fileResource.delete(request, responseText)) {
            success = false;
          }
        } else {
          success = false;
          if (checkOnly) {
            break;
          }
        }
      }
    }

    return (checkOnly ? success : success || success);
  }

  public synchronized boolean delete(Request request, StringBuffer responseText) {
    try {
      // does this resource exist?
      if(!fid.exists()) {
        debug("NOT FOUND: " + url);
        if (responseText != null) {
          responseText.append(StringUtil.formatForHtml("Could not delete file " + url + "\n"));
        }
        return false;
      }

      // can this directory be deleted?
      StringBuffer reason = new StringBuffer();
      // The detailed reason is only logged; the caller gets a generic message.
      if(!canDelete(request, reason)) {
        debug("CAN'T DELETE " + url + " BECAUSE " + reason.toString());
        if (responseText != null) {
          responseText.append(StringUtil.formatForHtml("Could not delete directory " + url + "\n"));
        }
        return false;
      }

      //
      // recurse down and delete all children
      //
      StringBuffer childText = new StringBuffer();
      // Children go first because the directory can only be removed once it is empty; their
      // messages reach the caller only on failure.
      if (!deleteChildren(request, false, childText)) {
        if (responseText != null) {
          responseText.append(StringUtil.formatForHtml("Could not delete directory " + url + "\n") + childText.toString());
        }
        return false;
      }

      // finally delete directory
      boolean success = fid.delete();
      if (!success) {
        if (responseText != null) {
          responseText.append(StringUtil.formatForHtml("Could not delete directory " + url + "\n"));
        }
      }
      return success;

    } catch (Exception e) {
      // Any exception is turned into a false result with the message added for the caller.
      if (responseText != null) {
        responseText.append(StringUtil.formatForHtml("Could not delete directory " + url + "\nInternal Error: " + e.getMessage()));
      }
      return false;
    }
  }

  /**
   * Generate 'directory' NFResourceItem
   */
  protected NFResourceItem getResourceItemEntry() {
    // Directory size is the number of direct children, with a null listing counted as 0, and
    // "Items" as the unit.
    NFResourceItem defaultItem = getDefaultResourceItem();

    // add number of children
    String[] fileList = fid.list();
    defaultItem.put("size", String.valueOf((fileList == null) ? 0 : fileList.length));
    defaultItem.put("sizeSuffix", "Items");

    return defaultItem;
  }

}
