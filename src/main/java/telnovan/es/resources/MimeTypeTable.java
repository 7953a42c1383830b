/*
 * Maps file extensions to MIME types and back, using one static Hashtable filled the first time
 * either lookup runs. The table comes through FileCache from the file named by the MimeTypeFile
 * property (default etc/MimeType.conf). Unknown or null input falls back to "text/plain" or "txt".
 */
package telnovan.es.resources;

import telnovan.es.server.AgentContext;

import java.util.Enumeration;
import java.util.Hashtable;

import branorel.util.NFDebug;
import branorel.util.NFToken;

public class MimeTypeTable {

  public static String getMimeType(AgentContext ctx, String ext) {
    //-- load default table
    loadMimeTypes(ctx);

    //-- get type
    String type = null;
    if (ext != null) {
      type = (String) mimeTypes.get(ext);
    }

    //-- if null, then return default
    if (type == null) {
      type = "text/plain";
    }
    
    //return
    return type;
  }
  
      
  public static String getExtension(AgentContext ctx, String mimeType) {
    //-- load mime-types
    loadMimeTypes(ctx);

    //-- find extension associated with mimeType
    String ext = null;
    if (mimeType != null) {
      // Returns the first key whose type is a prefix of mimeType, so "text/html; charset=UTF-8"
      // matches an extension mapped to "text/html". Hashtable order is unspecified, so if several
      // extensions match, any one of them may come back.
      Enumeration enumeration = mimeTypes.keys();
      while (enumeration.hasMoreElements()) {
        String key = (String) enumeration.nextElement();
        if (mimeType.startsWith((String) mimeTypes.get(key))) {
          ext = key;
          break;
        }
      }
    }

    //-- if null, then return default
    if (ext == null) {
      ext = "txt";
    }
    
    //return
    return ext;
  }

  /* true while the table still has to be loaded */
  private static boolean needsLoading = true;
  private static Hashtable mimeTypes = new Hashtable();
  private static void loadMimeTypes(AgentContext ctx) {
    // needsLoading is cleared before reading, so a missing or unreadable file is tried only once;
    // later lookups use whatever the table holds.
    if (needsLoading == false) return;
    needsLoading = false;
    String mimeTypeFile =
      ctx.getProperty("MimeTypeFile", "etc/MimeType.conf");
    NFDebug.print("MimeTypeTable: Loading "+mimeTypeFile);
    try {
      Resource res = FileCache.getInternal(ctx, mimeTypeFile);
      if (res == null) {
        NFDebug.print("MimeTypeTable: "+mimeTypeFile+" not found");
        return;
      }
      String content = res.getContentString();
      if (content == null) return;
      NFToken.loadTable(mimeTypes, content);
    } catch (Exception ex) {
      NFDebug.print("MimeTypeTable: Unable to load "+mimeTypeFile);
    }
  }

  public static boolean isText(String mime) {
    // Only these three types count as text, compared case-insensitively; mime must not be null.
    return mime.equalsIgnoreCase("application/x-cdl")
           || mime.equalsIgnoreCase("text/html")
           || mime.equalsIgnoreCase("text/plain")
           ;
  }
}
