package telnovan.es.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
** A base implementation of Reply that can be further specialized by
** implementing certain abstract methods.
** @see Reply
**/
public abstract
class BaseReply
    implements Reply
{
    /**
    ** Buffer size for copying operations.
    **/
    protected static final int BUFFER_LENGTH = 4096;

    /**
    ** The default HTTP status value: 200 "OK".
    **/
    protected static final int OK = 200;

    /**
    ** Holds reply state information as name=value pairs.
    **/
    protected Hashtable state = new Hashtable(5);


    /**
    ** Holds the InputStream associated with this reply.
    **/
    protected InputStream is = null;

    /**
    ** Holds the HTTP status value associated with this reply.
    **/
    protected int status = OK;

    /**
    ** Indicates whether the client is requesting a reply for programmatic use.
    **/
    protected boolean programmatic = false;


    /**
    ** Associates a name=value state pair with this message.
    **/
    public void setState(String name, Object value)
    {
        // A null name is ignored here, but a null value is not: Hashtable rejects null values, so
        // put throws NullPointerException.
        if (null == name) return;

        state.put(name,value);
    }

    /**
    ** Returns state associated with the supplied name.
    **/
    public Object getState(String name)
    {
        return state.get(name);
    }


    /**
    ** Sets the content type, as in HTTP Header "Content-Type".
    **/
    public abstract void setContentType(String contentType);

    public abstract void setLastModified(long time);

    public abstract void setDate(long time);

    public abstract void setContentLength(int length );


    /**
    ** Sets the value of any HTTP header.
    **/
    public abstract void setHeaderValue(String name, String value);


    /**
    ** Sets the content associated with this message.
    **/
    public void setStream(InputStream is)
    {
        this.is = is; 
    }

    /**
    ** Gets the content InputStream associated with this message.
    **/
    public InputStream getStream()
    {
        return this.is; 
    }


    /**
    ** Copies the content of this message to the supplied OutputStream.
    **/
    public void emit(OutputStream os)
        throws IOException
    {
        InputStream is = getStream();

        if (is!=null)
        {
            int rtn = -1;
            // The stream is read to its end and left there, so a second emit writes nothing more.
            // Neither stream is closed or flushed here; the caller owns both.
            byte buf[] = new byte[BUFFER_LENGTH];

            // read returns -1 only at end of stream, so a zero-byte read loops again.
            while((rtn = is.read(buf,0,buf.length)) >= 0)
            {
                os.write(buf,0,rtn);
            }
        }
    }


    /**
    ** Sets the content associated with this message as a String.
    **/
    public void setContent(String content)
    {
          setContent(StringUtil.getBytes(content));
    }

    /**
    ** Sets the content associated with this message as a byte array.
    **/
    public void setContent(byte[] byte_array)
    {
        // The length is the byte count, not the character count. A null array throws before any
        // state changes.
        setContentLength(byte_array.length );
        setStream(new ByteArrayInputStream(byte_array));
    }


    /**
    ** Sets the status value associated with this message.
    **/
    public void setStatus(int status)
    {
        // The base class only records the status; a subclass may also forward it.
        this.status = status;
    }

    /**
    ** Returns the status value associated with this message.
    **/
    public int getStatus()
    {   
        return this.status;
    }

    /**
    ** Indicates whether the client requested this reply for programmatic use.
    **/
    public boolean isProgrammatic()
    {
        return programmatic;
    }

    public void setProgrammatic(boolean value)
    {
        this.programmatic = value;
    }


    protected String getContentTypeWithCharset(String mime)
    {
        if (null == mime) return mime;
        
        // Only text types with no parameter gain a charset. "text/html" gets "; charset=" plus the
        // encoding, while "text/html; charset=x" and "image/png" come back unchanged. Null is
        // returned as null.
        if (mime.toLowerCase().startsWith("text/") && mime.indexOf(";") == -1)
        {
            mime += "; charset=" + StringUtil.getIANAEncoding();
        }
        
        return mime;
    }

}
