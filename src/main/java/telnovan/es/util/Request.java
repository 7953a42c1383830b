package telnovan.es.util;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * A fully parsed HTTP request.
 */

public interface Request
{
        // the URL requested.

    public URL getURL();

        // optional headers

    public boolean hasContentType();
    public String  getContentType();
    /**
     * Only these presence checks tell an absent header apart; getContentLength itself returns a
     * plain int.
     */
    public boolean hasContentLength();
    public boolean hasContentRange();
    public int     getContentLength();
    public String  getMethod();
    public String  getCookieValue(String cookieName);
    public String  getUserAgent();


    // the input stream from which the content follows

    public InputStream getInputStream();

    // parsed parameters

    public boolean     hasParameters();
    /**
     * Returns a single value; getParameterValues gives every value sent under that name.
     */
    public String      getParameter(String parameterName);
    public String[]    getParameterValues(String parameterName);
    public Enumeration getParameterNames();

    // user authentication must all be in here

    public String getUser();
    public String getPassword();

    // the If-Modified-Since time of this request
    public long getIfModifiedSince();

    // returns true if the request is an internal request otherwise false
    public boolean isInternal();

    // this is to set the state to the request e.g.: request.setState("hello", "there");

    public void setState(String name, Object state);
    /**
     * Returns what setState stored under the same name.
     */
    public Object getState(String name);

    /**
     * Looks up any header by name; the dedicated getters above cover only a few common ones.
     */
    public String getHeader(String name);
    public int getIntHeader(String name);
    public long getDateHeader(String name);

    public Enumeration getHeaderNames();
}
