package branorel.server.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * NSToolKitException provides handling of BranoRel Server API
 * related exceptions. This class handles both internal exceptions (i.e., parsing
 * exceptions) and IO exceptions received from the BranoRel server itself.
 *
 */
public class NSToolKitException extends Exception
{
    /**
    * Creates a BranoRel Server toolkit exception based on
    * the exception encountered.
    */
    public NSToolKitException(Exception e) { this((String) null, e); }

    /**
    * Creates a BranoRel Server toolkit exception based on
    * the input stream and exception encountered.
    */
    public NSToolKitException(InputStream in, Exception e)
                                { this(readString(in), e); }

    /**
    * Creates a BranoRel Server toolkit exception based on
    * the string and exception encountered.
    */
    public NSToolKitException(String msg, Exception e)
    {
        // A null message falls back to the exception's class name and message, for example
        // "java.io.IOException: closed". Only this text is kept; e is not set as the cause.
        this(msg != null ? msg : getExceptionString(e));
    }

    /**
    * Creates a BranoRel Server toolkit exception based on
    * the string encountered.
    */
    public NSToolKitException(String msg)
    {
        super(msg);
    }

    /**
    * Converts an Exception to a string.
    */
    protected static String getExceptionString(Exception e)
    {
        return e.getClass().getName() + ": " + e.getMessage();  
    }
    
    /**
    * Returns a string from an input stream.
    */
    protected static String readString(InputStream in)
    {
        try
        {
            // The stream is read one byte at a time until end of stream and is not closed here.
            // Any read failure returns null, which the constructor then replaces with the
            // exception's own text.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) >= 0) out.write(c);
            // The bytes are decoded with the platform default charset.
            return out.toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
