package telnovan.es.resources;

import telnovan.es.plugin.CSSCDLFormatter;
import telnovan.es.server.AgentContext;
import telnovan.es.util.CaseInsensitiveHashtable;
import telnovan.es.util.HTTPException;
import telnovan.es.util.Reply;
import telnovan.es.util.ReplyUtil;
import telnovan.es.util.Request;
import telnovan.es.util.StringUtil;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import branorel.css.engine.ErrorHandlerAdapter;
import branorel.css.engine.StyleSheetBundle;
import branorel.css.engine.SynchronizedCSSEngine;
import branorel.css.engine.value.cdl.ManagerFactory;
import branorel.util.NFUtil;

/**
 * 
 * Serves CSS files with the following header, or as CDL for style clients.
 * Content-Type: text/css
 *  
 */
public class StyleResource extends FileResource {

 /**
  * The BASE URL location for the file represented by this resource.
  */
  protected URL fileBase = null;

  /**
   * The cached bundle; its engine is created lazily by getStyleSheetBundle.
   */
  protected StyleSheetBundle styleSheet = new StyleSheetBundle();
  /**
   * A stamp of -1 means nothing has been parsed yet.
   */
  protected long stamp = -1; //time stamp of the cached style sheet

  public StyleResource () {
    debugName = "StyleResource";
  }

  /**
   * Synchronized so only one thread reparses at a time. Callers get a new bundle built from the
   * cache rather than the cached instance itself.
   */
  protected synchronized StyleSheetBundle loadStyleSheetBundle (Request request) throws Exception {
    StyleSheetBundle bundle = null;
    // Reparses whenever the file's lastModified differs from the cached stamp. A lastModified of 0
    // or less leaves stamp at or below 0, so the file is reparsed on every call. If parsing
    // throws, stamp is not updated and the next call tries again.
    if (stamp <= 0 || stamp != lastModified) {
      bundle = getStyleSheetBundle(request);
      bundle.setStyleSheet(
        bundle.getEngine().parseStyleSheet(getContentString()));
      stamp = lastModified;
    } else {
      bundle = styleSheet;
    }
    return new StyleSheetBundle(bundle);
  }

  public void setContext (AgentContext context, String url, File fid) {
    super.setContext (context, url, fid);
    // The directory URL ends with a separator so that relative references in the CSS resolve
    // against the file's own folder. If this fails, fileBase is null.
    try {
      //Compute the file's URL for purposes of base URL resolution.
      fileBase = NFUtil.getFileURL(
                 new File(fid.getParent()).getAbsolutePath() + File.separator);
    } catch (Exception e) { fileBase = null; }
  }

  protected static void errorReply (Reply reply, String msg) {
    // Style clients always receive status 200, with the error carried in a "CLOSE" message.
    ReplyUtil.createReplyMessage(reply, 200, "CLOSE "+msg);
  }

 /**
  * Return the requested document (file). If the document is present and
  * has been changed from the cached document, reparse,
  * cache and return it. If the document is present and has not changed return
  * the cached version. If the document is no longer found return an error message.
  * If a style client, prepare cdl using provided parameters.
  */
  public void get (Request request, Reply reply) throws HTTPException {
    // Every branch below releases this lock itself before returning; a new exit path must do the
    // same.
    acquireReadLock ();

    String errorMsg = null;
    if (! fid.exists()) {
      debug("NOT FOUND: " + url);
      releaseReadLock ();

      // Non-style clients get a plain 404, while style clients get a CLOSE message.
      if (!isStyleClient(request)) {
        ReplyUtil.notFound(reply,request.getURL());
      }
      else
        errorReply(reply, "File Not Found");

      return;
    }
    StyleSheetBundle bundle = null;
    try {
      bundle = loadStyleSheetBundle(request);
    } catch (Exception e) {
      bundle = null;
      errorMsg = e.getMessage();
    }

    if (bundle == null && isStyleClient (request)) {
      // style (CDL) client
      errorReply
        (reply, "CSS at " + StringUtil.formatForHtml (url) + " could not be loaded: " + errorMsg);
      releaseReadLock ();
      return;
    } else
    if (! isStyleClient (request)) {
      //non style client.
      reply.setContentType("text/css");
      reply.setLastModified(lastModified);
      if (bundle != null)
        reply.setState ("ContentObject", bundle);
      try {
        reply.setContent (getContentString ());
      } catch (Exception e) {
        // Failing to read the file content gives a 503 page.
        ReplyUtil.createReplyPage(reply, 503, StringUtil.formatForHtml ("CSS at " + url + " could not be loaded: " + e.getMessage ()));
      }
      releaseReadLock ();
    } else {
      try {
        Hashtable query = prepareQueryParameters(request);
        // The CDL depends on the query parameters as well as the file, so the file timestamp is
        // not used here.
        reply.setLastModified(System.currentTimeMillis ());
        String cdl =
          telnovan.es.plugin.CSSCDLFormatter.getCDL(bundle, query);
        reply.setState ("ContentObject", cdl);
        reply.setContent(cdl);
        releaseReadLock();
      } catch (Exception e) {
        releaseReadLock();
        errorReply(reply, e.getMessage());
      }
    }
  }


 /** 
  * Determines if a client belongs to CDL family
  * @param request HTTP formatted request
  */
  public static boolean isStyleClient (Request request) {
    String output = request.getParameter("output");
    return (output != null && output.equalsIgnoreCase("cdl"));
  }

 /**
  * Returns StyleSheetBundle object that contains (cached) CSS file URL and parsing engine
  * @param request request not currently used
  */
  public StyleSheetBundle getStyleSheetBundle (Request request) {
    if (styleSheet.getEngine() == null) {
      synchronized (styleSheet) {
        if (styleSheet.getEngine() == null) {
          styleSheet.setEngine(new SynchronizedCSSEngine(
            ManagerFactory.getDefaultCDLManagerFactory (), fileBase));
          styleSheet.getEngine().setErrorHandler(new ErrorHandlerAdapter() {
              public boolean onWarning (int line, int column, String errorText) {
                StyleResource.this.debug ("CSS Parse Warning on line " + line + ", column " + column + "; " + errorText);
                return false;
              }
              public boolean onError (int line, int column, String errorText) {
                StyleResource.this.debug ("CSS Parse Error on line " + line + ", column " + column + "; " + errorText);
                return false;
              }
              public boolean onFatalError (int line, int column, String errorText) {
                StyleResource.this.debug ("CSS Parse Fatal Error on line " + line + ", column " + column + "; " + errorText);
                return true;
              }
          });
        }
      }
    }
    return styleSheet;
  }

 /**
  * Formats a list of request parameters to be passed to {@link telnovan.es.plugin.CSSCDLFormatter#getCDL}
  * in {@link StyleResource}.<p>A parameter with a single value maps to that value, otherwise to the array of its values.
  * @param request HTTP formatted request
  */
  public static Hashtable prepareQueryParameters (Request request) {
    Hashtable query = new CaseInsensitiveHashtable();
    for (Enumeration e = request.getParameterNames(); e.hasMoreElements(); ) {
      String paramName = (String)e.nextElement();
      String[] paramVals = request.getParameterValues(paramName);
      // A single value maps to a String and repeated values to a String[]. For example,
      // a=1&b=2&b=3 gives a→"1" and b→{"2","3"}.
      query.put (paramName, (paramVals.length == 1? paramVals[0] : (Object)paramVals));
    }
    return query;
  }
}
