/*
 * Serves, replaces and deletes a single file under per-resource locks. get holds the read lock
 * while it reloads contents when cacheIsValid fails, applies the If-Modified-Since check and
 * streams the cached bytes with the caching headers from addHeaders. put validates the request,
 * after which newContent writes the body to a temporary file and swaps it in, keeping the previous
 * file as a backup; put and delete are synchronized on the resource.
 */
package telnovan.es.resources;

import telnovan.es.util.HTTPException;
import telnovan.es.util.Reply;
import telnovan.es.util.ReplyUtil;
import telnovan.es.util.Request;
import telnovan.es.util.StringUtil;
import telnovan.es.util.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A <code>FileResource</code> contains information about any generic file.
 *
 * @see Request
 * @see ResourceFactory
 * @see Resource
 */
public class FileResource extends HttpResource
{
  public FileResource()
  {
    debugName = "FileResource";
  }

  protected void setMimeType()
  {
    mimeType = MimeTypeTable.getMimeType(agentContext, ext);
  }

  public void get(Request request, Reply reply) throws HTTPException
  {
    acquireReadLock();
    try
    {
      // A missing file and any exception both produce a not-found reply, and the read lock is
      // released on each path out.
      if( !fid.exists() )
      {
        releaseReadLock();
        debug("NOT FOUND: "+url);
        ReplyUtil.notFound(reply, request.getURL());
      } else {
        // Checking and reloading the cached contents happen together under the object monitor so
        // that two GETs do not reload at the same time.
        synchronized(this) {
          if( !cacheIsValid( request ) ) loadFileContents( request );
          else debug("USING CACHED: "+url);
        }
        checkIfModifiedSince(request, reply);
        // A non-200 status set by checkIfModifiedSince ends the request without sending the body.
        if (reply.getStatus() != 200)
        {
          releaseReadLock();
          debug("NOT MODIFIED: "+url);
          return;
        }

        sendContents(request, reply);
        releaseReadLock();
      }
    }
    catch( Exception e )
    {
      releaseReadLock();
      debug("GET Failed: "+e);
      ReplyUtil.notFound(reply, request.getURL());
    }
  }


  protected void addHeaders(Reply reply)
  {
    addHeaders(reply, mimeType, name);
  }
  
  protected void addHeaders(Reply reply, 
    String strMimeType,
    String strName)
  {
    reply.setContentType(strMimeType);
    reply.setLastModified(lastModified);
        reply.setHeaderValue("content-disposition", "inline; filename=" + strName);
    reply.setHeaderValue("Pragma", "cache");
    reply.setHeaderValue("Cache-Control", "public");
    // Expires is the current time plus 3600000 ms (one hour), written as epoch milliseconds.
    reply.setHeaderValue("Expires", String.valueOf(System.currentTimeMillis() + 3600000l)); 
  }

  private void sendContents(Request request, Reply reply)
    throws IOException, HTTPException
  {
    addHeaders(reply);
    ByteArrayInputStream stream = new ByteArrayInputStream(getContents());
    // The length comes from the inherited contentLength field, not from the array.
    reply.setContentLength(contentLength);
    reply.setStream(stream);
  }

  protected boolean parentDirectoryExists()
  {
    // Cuts the absolute path at its last separator, so /srv/site/docs/a.txt checks /srv/site/docs;
    // a path with no separator returns false.
    String fileName = fid.getAbsolutePath();
    int i = fileName.lastIndexOf(File.separator);
    if (i == -1) return false;
    fileName = fileName.substring(0, i);
    return new File(fileName).exists();
  }

  /**
   * PUT can be used to upload any file.
   *
   * @see Reply
   * @see Request
   */
  public synchronized void put(Request request, Reply reply)
    throws HTTPException
  {
    // Checks run in this order: missing parent gives 400, content range 400, conflicting content
    // type 415, no body 204 and save failure 500, while success replies 201. A resource with no
    // MIME type adopts the request's.
    try {
      if (!parentDirectoryExists()) {
        ReplyUtil.createReplyPage(reply, 400,
          StringUtil.formatForHtml("PUT failed because parent directory of "+
          StringUtil.formatForHtml(url)+" does not exist."));
        return;
      }

      if(request.hasContentRange()) {
          ReplyUtil.createReplyPage(reply, 400,
              "PUT method does not support content ranges");
          return;
      }

      if(request.hasContentType()) {
        String contentType = request.getContentType();
        if(this.mimeType == null) {
          this.mimeType = contentType;
        } else if(!contentType.equals(this.mimeType)) {
          ReplyUtil.createReplyPage(reply, 415, "Invalid Content Type: " + StringUtil.formatForHtml(contentType));
          return;
        }
      }

      InputStream requestStream = request.getInputStream();

      if (requestStream == null) {
        ReplyUtil.createReplyPage(reply, 204,
          "PUT method requires content");
        return;
      }

      if (!newContent(requestStream)) {
        ReplyUtil.createReplyPage(reply, 500,
          "PUT failed: content could not be saved");
        return;
      }

      ReplyUtil.createReplyPage(reply, 201,
        "Content Saved To "+URLUtil.encodeWithHTMLElements(this.url));
    } catch(Exception e) {
      ReplyUtil.internalServerError(reply, e);
    }
  }
        
  protected boolean newContent(InputStream requestStream)
  {
    // For a.txt the body is written first to a.txt# beside it; then any old a.txt~ is deleted,
    // a.txt is renamed to a.txt~ and a.txt# is renamed to a.txt. If that last rename fails, the
    // backup is renamed back and the IOException reaches the catch, which deletes the temporary
    // file and returns false.
    File tempFile = new File(fid.getParent(), name+"#");
    try {
      debug("SAVING FILE: "+url);
      FileOutputStream outputStream = new FileOutputStream(tempFile);
      byte[] data = new byte[4096];
      // Copies in chunks of up to 4096 bytes and stops when read returns 0 or -1.
      for (int i; (i = requestStream.read(data)) > 0; )
              outputStream.write(data, 0, i);
      outputStream.close();
      File backupFile = getBackupFile();
      if(backupFile.exists()) {
        backupFile.delete();
      }
      fid.renameTo(backupFile);
      if (!tempFile.renameTo(fid)) {
        backupFile.renameTo(fid);
        throw new IOException("Could not rename "+tempFile+" to "+fid);
      }
    } catch (Exception ex) {
      if (tempFile != null) tempFile.delete();
      return false;
    }
    return true;
  }

  public File getBackupFile()
  {
    return new File(fid.getParent(), name+"~");
  }

  public synchronized boolean delete(Request request, StringBuffer errorMsg)
  {
    try {
      if (!fid.exists()) {
        debug("NOT FOUND: "+url);
        if(errorMsg != null) {
          errorMsg.append(StringUtil.formatForHtml("Could not delete file "+url+"\n"));
        }
        return false;
      }
      // Returns false, appending a message to errorMsg when one is given, for a missing file, a
      // refused delete or an exception.
      boolean ok = fid.delete();
      if(!ok) {
        debug("UNSUCCESSFUL ATTEMPT TO DELETE: "+url);
        if(errorMsg != null) {
          errorMsg.append(StringUtil.formatForHtml("Could not delete file "+url+"\n"));
        }
      }
      return ok;
    } catch(Exception e) {
      if(errorMsg != null) {
        errorMsg.append(StringUtil.formatForHtml(
          "Could not delete file "+url+"\nInternal Error: "+e.getMessage()));
      }
    }
    return false;
  }

}
