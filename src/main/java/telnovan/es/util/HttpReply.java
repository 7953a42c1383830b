package telnovan.es.util;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
** A Reply that can be communicated using the supplied HttpServletResponse
** object.
**
** This Reply implementation supports cookies and status codes as well
** as streaming data content.
**
** @see Reply
** @see javax.servlet.http.HttpServletResponse
**/
public class HttpReply
    extends BaseReply
{
    /**
    ** Holds the HttpServletResponse implementation that is
    ** to be used for communicating with the client.
    **/
    protected HttpServletResponse response = null;


    /**
    ** Creates a HttpReply that can communicate a message to the
    ** supplied HttpServletResponse implementation.
    **/
    public HttpReply(HttpServletResponse response)
    {
        this.response = response;
    }


    /**
    ** Sets the content type.
    **/
    public void setContentType(String contentType)
    {
        // Text types gain a charset, so "text/plain" becomes "text/plain; charset=" plus the
        // encoding.
        contentType = getContentTypeWithCharset(contentType);
        this.response.setContentType(contentType);
    }

    public void setLastModified(long t)
    {
        // t is milliseconds since the epoch; the container formats the header as an HTTP date.
        this.response.setDateHeader("Last-Modified",t);
    }

    public void setDate(long t)
    {
        this.response.setDateHeader("Date",t);
    }

    public void setContentLength(int length )
    {
        this. response.setContentLength(length);
    }


    public void emit()
        throws IOException
    {
        // Status, headers and cookies must be set before this call, since writing content can
        // commit the response.
        emit(response.getOutputStream());
    }

    /**
    ** Sets the status value associated with this message.
    **/
    public void setStatus(int status)
    {
        // The status is kept in both places so getStatus matches what the client receives.
        super.setStatus(status);
        response.setStatus(status);
    }

    /**
    ** Associates a cookie name=value pair with this message.
    **/
    public void setCookieValue(String name, String value)
    {
        // Cookie rejects invalid names with IllegalArgumentException. The cookie has default path,
        // domain and expiry.
        Cookie cookie = new Cookie(name,value);
        this.response.addCookie(cookie);
    }

    /**
    ** Sets the value of any HTTP header.
    **/
    public void setHeaderValue(String name, String value)
    {
        response.setHeader(name,value);
    }


}
