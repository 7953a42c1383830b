package telnovan.es.util;

import java.io.InputStream;

/** Provides basic functionality for servlet software to render a
 * reply to an HTTP request and is independent of the actual source
 * of the request.
 * <p>
 * The reply contains status and response header information.  Another
 * key function is to serve as a container for the content or data
 * that results from processing the request.
 * <p>
 * In all cases, the reply passed to one of the components or mappers
 * contains all the information it needs to build the reply.
 * The state information stored in the reply should be regarded
 * as transient junk that should not be considered for post-analysis
 * of the transaction.
 */
public interface Reply
{
    /** Store a possibly transient piece of state in the reply,
     * probably so that it can be maniuplated by filters, predicate mappers, 
     * client mappers, etc.
     */
    public void setState(String key, Object value);

    /** Return any transeint state that was placed in the reply with the
     * setState method or just plain null if nothing was found for the key 
     * specified in the method.
     */
    public Object getState(String key);

    /** Sets the MIME type of the body of the reply. */
    public void setContentType(String mimeType);

    /** Sets the time that the reply was last modified. */
    public void setLastModified(long date);
    
    /** Sets the date associated with the reply. */
    public void setDate(long date);

    /** Sets the size of the reply body. */
    public void setContentLength(int length);

    /**
     * Supplies the reply body as a stream instead of text or bytes.
     */
    public void setStream(InputStream is);

    /** Sets the text content of a reply. */
    public void setContent(String content);

    /** Sets the binary content of a reply. */
    public void setContent(byte[] content);

    /** Sets the HTTP status code value to associate with the reply. */
    public void setStatus(int status);

    /** Returns the status value of the reply or -1 if one is not set. */
    public int getStatus();
    
    /** Sets a cookie to be sent with the reply. */
    public void setCookieValue(String key, String value);

    /** Determines whether the reply should be handled in
     * programmatic or human friendly format. */
    public boolean isProgrammatic();

    /** Set the state of the programmatic transport protocol switch. */ 
    public void setProgrammatic(boolean programmatic);

    /** Adds a custom header to the reply. */
    public void setHeaderValue(String key, String value);

}
