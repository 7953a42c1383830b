package telnovan.es.util;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

/**
 * Wraps a live servlet request; every call reads through to the wrapped request at call time,
 * except the URL, which is cached on first use.
 */
public class HttpRequest implements Request
{
    protected HttpServletRequest request = null;

    /**
     * Cache for getURL(); it stays null until a parse succeeds, so a failed parse is tried again
     * on the next call.
     */
    protected URL url = null;

    /** Create an HttpRequest object for the given servlet request.
     * This constructor wraps the specified servlet request in a
     * newly minted HTTP request object.
     */
    public HttpRequest(HttpServletRequest request_)
    {
	request = request_;
    }

    /** Has the request provided a content length? */
    @Override
    public boolean hasContentLength()
    {
	// The servlet API reports an unknown length as -1, so a body declared with length zero still
	// counts as having a length.
	return getContentLength() != -1;
    }

    /** Returns the content length.
     * If a value has not been provided, a -1 is returned.
     */
    @Override
    public int getContentLength()
    {
	return request.getContentLength();
    }

    /** Returns the "if-modified-since" date header value.
     * This method uses the servlet request's <code>getDateHeader()</code>
     * method to get the value of the "if-modified-since" header.
     *
     * @return -1 if a value has not been provided for the header;
     * otherwise the date is returned.
     */
    @Override
    public long getIfModifiedSince()
    {
	// getDateHeader gives -1 when the header is absent, the same marker InternalRequest uses.
	return request.getDateHeader("If-Modified-Since");
    }

    /** Store a possibly transient piece of state in the request,
     * probably so that it can be maniuplated upstream by things
     * like filters, predicate mappers, client mappers, etc.
     */
    @Override
    public void setState(String key, Object value)
    {
	request.setAttribute(key, value);
    }

    /** Return any transient state that was placed in the request with the
     * setState method or null if nothing was found for the key 
     * specified in the method.
     */
    @Override
    public Object getState(String key)
    {
	return request.getAttribute(key);
    }

    /** Returns the request URL without its query string.
     * The URL is built once and cached; null is returned if it
     * cannot be parsed.
     */
    @Override
    public URL getURL()
    {
	// The request URL does not change during a request, so it is parsed only once.
	if (url != null)
	{
	    return url;
	}
	
	// getRequestURL rebuilds scheme, host, port and path but not the query string, so parameters
	// never appear in the cached URL.
	StringBuffer tmpurl = HttpUtils.getRequestURL(request);
	
	try
	{
	    // A malformed URL leaves the field null, and null is returned.
	    url = new URL(tmpurl.toString());
	}
	catch (Exception e)
	{
	}
	
	return url;
    }

    /** Has the request provided a content type? */
    @Override
    public boolean hasContentType()
    {
	return getContentType() != null;
    }

    /** Returns the MIME type of the body of the request,
     * or null if the type is not known.
     */
    @Override
    public String getContentType()
    {
	return request.getContentType();
    }

    /** Has the request included content range information? */
    @Override
    public boolean hasContentRange()
    {
	return request.getHeader("Content-Range") != null;
    }

    /** Returns an input stream for reading the request data,
     * or null if the stream could not be obtained.
     * Calling this method after calling <code>getParameter()</code>
     * or any of its companion methods may/may not work depending
     * on the implementation in use.  To be on the safe side, call
     * <code>getParameter()</code> after using the input stream.
     */
    @Override
    public InputStream getInputStream()
    {
	try
	{
	    // Any failure is reported as null, including the container refusing because getReader was
	    // already used, so callers must check before reading.
	    return request.getInputStream();
	}
	catch (Exception e)
	{
	    return null;
	}
    }

    /** Returns the HTTP method used by the request. */
    @Override
    public String getMethod()
    {
	return request.getMethod();
    }

    /** Returns the value of the request cookie with the given name or
     * null if the specified cookie could not be found.  A null return
     * value does not necessarily indicate that the request is not
     * accompanied by the specified cookie, which can lead to null pointer
     * exceptions when the return value is used.  A caller should only
     * use this method to get the value of a cookie when the name can be
     * definitely be matched.
     */
    @Override
    public String getCookieValue(String key)
    {
	// When several cookies share the name, only the first one found is used.
	Cookie cookie = findCookie(key);
	return cookie == null ? null : cookie.getValue();
    }

    protected Cookie findCookie(String key)
    {
	Cookie cookies[] = request.getCookies();
	Cookie myCookie = null;
	
	// getCookies returns null rather than an empty array when no cookies were sent; the loop
	// condition covers that case.
	for (int i = 0; cookies != null && i < cookies.length; i++)
        {
            // The name comparison is exact and case sensitive, and a null key never matches.
            if (cookies[i].getName().equals(key))
            {
                myCookie = cookies[i];
                break;
            }
        }
	
	return myCookie;
    }

    /** Returns the user agent header associated with
     * the request or null if the information cannot
     * be determined. */
    @Override
    public String getUserAgent()
    {
	return request.getHeader("User-Agent");
    }

    /** Returns the value of a request parameter as a <code>String</code>,
     * or <code>null</code> if the parameter does not exist. 
     * Request parameters are extra information sent with the request.  
     * For HTTP servlets, parameters are contained in the query string 
     * or posted form data.
     * 
     * 
     * <p>You should only use this method when you are sure the parameter 
     * has only one value.  If the parameter might have more than one value, 
     * use getParameterValues().
     * 
     * 
     * <p>If you use this method with a multivalued
     * parameter, the value returned is equal to the first value in the array 
     * returned by getParameterValues.
     * 
     * 
     * <p>If the parameter data was sent in the request body, such as occurs 
     * with an HTTP POST request, then reading the body directly via getInputStream 
     * or getReader can interfere with the execution of this method.
     * 
     * @param param  a <code>String</code> specifying the 
     * name of the parameter
     * 
     * @return a <code>String</code> representing the 
     * single value of the parameter
     * 
     * @see #getParameterValues
     */
    @Override
    public String getParameter(String param)
    {
	return request.getParameter(param);
    }

    /** Returns an array of <code>String</code> objects containing 
     * all of the values the given request parameter has, or 
     * <code>null</code> if the parameter does not exist.
     * 
     * <p>If the parameter has a single value, the array has a length 
     * of 1.
     * 
     * @param param  a <code>String</code> containing the name of  
     * the parameter whose value is requested
     * 
     * @return an array of <code>String</code> objects 
     * containing the parameter's values
     * 
     * @see #getParameter
     */
    @Override
    public String[] getParameterValues(String param)
    {
	return request.getParameterValues(param);
    }

    /** Has the request provided parameters?
     * @see javax.servlet.ServletRequest#getParameterNames 
     */
    @Override
    public boolean hasParameters()
    {
	Enumeration parameterNames = getParameterNames();
	// A null enumeration is treated the same as an empty one.
	return parameterNames != null ? parameterNames.hasMoreElements() : false;
    }

    /** Returns an <code>Enumeration</code> of <code>String</code> 
     * objects containing the names of the parameters contained 
     * in this request.  If the request has 
     * no parameters, the method returns an
     * empty <code>Enumeration</code>.
     * @return an <code>Enumeration</code> of <code>String</code> 
     * objects, each
     * <code>String</code> containing the name of a request parameter; 
     * or an
     * empty <code>Enumeration</code> if the request has no parameters
     */
    @Override
    public Enumeration getParameterNames()
    {
	return request.getParameterNames();
    }

    /**
     * The container's authenticated user name, or null when the request is not authenticated.
     */
    @Override
    public String getUser()
    {
	return request.getRemoteUser();
    }

    /** Returns the password that is being used to access a protected
     * resource or null if the password cannot be identified.
     */
    @Override
    public String getPassword()
    {
	// The principal is asked reflectively for a getPassword() method.

	String password = null;
	// Without an authenticated principal there is no password to find.
	Principal principal = request.getUserPrincipal();

	if (principal == null)
	{
	    return null;
	}

	try
	{
	    // Principal has no password accessor, so one is looked up by name on the runtime class; a
	    // principal without a public no-argument getPassword(), or one returning something other
	    // than a String, yields null.
	    Class targetClass = principal.getClass();
	    Method method = 
		targetClass.getMethod("getPassword", new Class[] {});
	    password = (String)method.invoke(principal, new Object[] {});
	}
	catch (Exception e)
	{
	}

	return password;
    }

    /**
     * A request wrapped from a servlet always comes from outside the engine.
     */
    @Override
    public boolean isInternal()
    {
	return false;
    }

    /** Returns the value of the specified request header as an int. */
    @Override
    public int getIntHeader(String key)
    {
	return request.getIntHeader(key);
    }

    /** Returns the value of the specified request header as a date. */ 
    @Override
    public long getDateHeader(String key)
    {
	return request.getDateHeader(key);
    }

    /** Returns the value of the specified request header as a String.
     * Letter case in the header name is ignored.
     */
    @Override
    public String getHeader(String key)
    {
	return request.getHeader(key);
    }

    @Override
    public Enumeration getHeaderNames()
    {
	return request.getHeaderNames();
    }

    /** Store an attribute in the given request's session. */
    public void setSessionAttribute(String name,Object value) {
        // Creates a session if the request has none yet, so this call can start a new session.
        request.getSession(true).setAttribute(name,value);
    }

    public String getContextPath()
    {
	return request.getContextPath();
    }
}
