package telnovan.es.util;

import java.util.Hashtable;

/** Reply container for internally generated requests. */
public class InternalReply extends BaseReply
{
    /**
     * Maps cookie name to value; setting a name again replaces its value, and Hashtable throws
     * NullPointerException on a null name or value.
     */
    protected Hashtable cookies = new Hashtable(5);
 
    /**
     * Names are kept exactly as given, unlike InternalRequest, so lookup here is case sensitive;
     * Hashtable also rejects null names and values.
     */
    protected Hashtable headers = new Hashtable(7);
    
    protected String contentType = null;

    /**
     * In the numeric fields, -1 means "not set", which is what the has...() methods test.
     */
    protected int contentLength = -1;

    protected long lastModified = -1;

    protected long date = -1;

    /** Has the reply been provided a content type? */
    public boolean hasContentType()
    {
	return getContentType() != null;
    }

    /** Returns the value that will get returned in the "Content-Type"
     * header associated with the reply.  A null value is returned
     * if the content type has not been set with a prior call to
     * the <code>setContentType()</code> method.
     *
     * @see #setContentType 
     */
    public String getContentType()
    {
	return contentType;
    }
	
    /** Sets the content type associated with the reply,
     * completed with a character set by <code>getContentTypeWithCharset()</code>.
     */
    @Override
    public void setContentType(String contentType)
    {
	// The stored value is whatever getContentTypeWithCharset returns, so getContentType() may
	// differ from the argument passed here.
	this.contentType = getContentTypeWithCharset(contentType);
    }

    /** Has the reply been provided a valid date? */
    public boolean hasDate()
    {
	return getDate() != -1;
    }

    /** Returns the value that will get returned in the "Date"
     * header associated with the reply.  A -1 is returned
     * if the date has not been set with a prior call to 
     * the <code>setDate()</code> method.
     *
     * @see #setDate
     */
    public long getDate()
    {
	return date;
    }

    /** Sets the date associated with the reply. */
    @Override
    public void setDate(long date)
    {
	this.date = date;
    }

    /** Has the reply been provided with a valid "last modified date"? */
    public boolean hasLastModified()
    {
	return getLastModified() != -1;
    }

    /** Returns the value that will get returned in the "Last-Modified"
     * header associated with the reply.  A -1 is returned
     * if the last modified date has not been set with a prior call to 
     * the <code>setLastModified()</code> method.
     *
     * @see #setLastModified 
     */
    public long getLastModified()
    {
	return lastModified;
    }

    /** Sets the last modified date associated with the reply. */
    @Override
    public void setLastModified(long lastModified)
    {
	this.lastModified = lastModified;
    }

    /** Has a valid context length been specified for the reply? */
    public boolean hasContentLength()
    {
	return getContentLength() != -1;
    }

    /** Returns the value that will get returned in the "Content-Length"
     * header associated with the reply.  A -1 is returned
     * if the content length has not been set with a prior call to
     * the <code>setContentLength()</code> method.
     *
     * @see #setContentLength 
     */
    public int getContentLength()
    {
	return contentLength;
    }

    /** Sets the content length associated with the reply. */
    @Override
    public void setContentLength(int contentLength)
    {
	this.contentLength = contentLength;
    }

    /** Returns the value of a cookie that should be sent back along with
     * the reply.  Null is returned if the specified cookie
     * could not be found.
     *
     * @see #setCookieValue
     * @param name the name of the cookie
     */
    public String getCookieValue(String name)
    {
	return (String)cookies.get(name);
    }

    /** Sets the value of a cookie that will be sent along with the reply
     * to the http client.
     * 
     * @param name the name of the cookie
     * @param value the value of the cookie
     */
    @Override
    public void setCookieValue(String name, String value)
    {
	cookies.put(name, value);
    }

    /**
     * Returns null if the header was never set; the name must match its set case exactly.
     */
    public String getHeaderValue(String name)
    {
	return (String)headers.get(name);
    }

    /** Adds a custom header to the reply. */
    @Override
    public void setHeaderValue(String name, String value)
    {
	headers.put(name, value);
    }
}
