package telnovan.es.util;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/** Internal request implementation.
 * One of the big goals of this implementation is to provide an
 * easy way for programmatic clients of the engine to generate
 * the same request transactions that would happen normal if
 * invoked through a servlet compatible web server.
 *
 * Query parameters in the URL given to the constructors are
 * parsed into the parameter table and removed from the URL.
 * Headers are stored by their lower case name.
 */
public class InternalRequest implements Request
{
    /**
     * Maps a parameter name to a String or a String[]; values of any other type are treated as
     * absent by the getters. A null table means no parameters at all.
     */
    protected Hashtable parameters = null;
    /**
     * Unlike the Hashtable fields, a HashMap holds null values, so a key can be stored with null
     * state.
     */
    protected HashMap state = new HashMap();

    protected Hashtable cookies = new Hashtable(5);
 
    /**
     * Keys are always lower case, which is what makes header lookup ignore case.
     */
    protected Hashtable headers = new Hashtable(5);

    /**
     * When the request is built from a string, this is the URL with its query string removed.
     */
    protected URL url = null;

    protected String method = null;

    protected String user = null;

    protected String password = null;

    protected InputStream is = null;

    /** The standard header name for the user-agent header. */
    protected final static String USER_AGENT_HEADER = "User-Agent";

    /** The standard header name for the content type header. */
    protected final static String CONTENT_TYPE_HEADER = "Content-Type";

    /** The standard header name for the content length header. */
    protected final static String CONTENT_LENGTH_HEADER = "Content-Length";

    /** The standard header name for the content range header. */
    protected final static String CONTENT_RANGE_HEADER = "Content-Range";

    /** The standard header name for the if-modified-since header. */
    protected final static String IF_MODIFIED_SINCE_HEADER = 	
			"If-Modified-Since";

    /** Date formats accepted for date headers, tried in order.
     * The first one is also used when writing dates.
     */
    protected final static String[] DATE_FORMATS = 
           {"EEE, dd MMM yyyy HH:mm:ss zzz",
            "EEEE, dd-MMM-yy HH:mm:ss zzz",
            "EEE MMM  d HH:mm:ss yyyy",
            "EEE MMM dd HH:mm:ss yyyy"};

    /** Construct a request object using the specified url and parameters.
     * @param url the URL to build the request object from
     */
    public InternalRequest(String url)
    {
	this(url, (String)null, (String)null);
    }

    /** Construct a request object using the specified url and parameters.
     * @param url the URL to build the request object from
     * @param user the name of the user to associate with the request
     * @param password the password to associate with the request
     */
    public InternalRequest(String url, String user, String password)
    {
	// The query string is read twice: once by removeParameters to strip it from the URL, and once
	// by getParameters to parse it into the parameter table.
	this("GET", removeParameters(url), 
	     getParameters(url), user, password);
    }

    /** Constructs a request object using the specified URL and parameters.
     * @param url the URL to build the request object from
     * @param parameters the table of parameters to associate with the request
     */
    public InternalRequest(String url, Hashtable parameters)
    {
	// If the URL has no query string or cannot be parsed, the given table is passed on unchanged.
	this("GET", removeParameters(url),
	     getParameters(url, parameters), null, null);
    }

    /** Constructs a request object using the specified URL and parameters.
     * @param url the url to build the request object from
     * @param parameters the table of parameters to associate with the request
     * @param user the name of the user to associate with the request
     * @param password the password to associate with the request
     */
    public InternalRequest(String url, Hashtable parameters, 
			   String user, String password)
    {
	this("GET", removeParameters(url),
	     getParameters(url, parameters), user, password);
    }

    /** Constructs a request object using the specified URL and parameters.
     * @param method the HTTP method to associate with the request
     * @param url the URL to build the request object from
     * @param parameters the table of parameters to associate with the request
     */
    public InternalRequest(String method, URL url, Hashtable parameters)
    {
	this(method, url, parameters, null, null);
    }

    /** Construct a request object using the specified url and parameters.
     * @param method the HTTP method to associate with the request
     * @param url the URL to build the request object from
     * @param parameters the table of parameters to associate with the request
     * @param user the name of the user to associate with the request
     * @param password the password to associate with the request
     */
    public InternalRequest(String method, URL url, Hashtable parameters, 
			   String user, String password)
    {
	// The URL is stored as given; unlike the String constructors, its query string is not parsed
	// into parameters.
	setParameters(parameters);
	setMethod(method);
	setURL(url);
	setUser(user);
	setPassword(password);
    }

    /**
     * Returns null instead of throwing for a string that cannot be parsed, so callers must check
     * the result.
     */
    protected static URL getURL(String url)
    {
	URL myURL;
	try
	{
	    myURL = new URL(url);
	}
	catch (Exception e)
	{
	    myURL = null;
	}

	return myURL;
    }

    /** Return a URL object with all query parameters removed. */
    protected static URL removeParameters(String url)
    {
	// strip out any query parameters here
	int index = url.indexOf("/");
	int marker = url.indexOf("?");
	URL myURL = getURL(url.substring(0, index + 1) + 
			     URLUtil.filter(url.substring(index + 1, marker != -1 ? marker : 
							  url.length())) +
			     (marker != -1 ? url.substring(marker) : ""));
	if (myURL == null)
	{
	    return null;
	}

	String file = myURL.getFile();
	// The filtered URL can still carry a query string; resolving the bare path against it drops
	// the query but keeps the scheme, host and port.
	index = file.indexOf("?");

	if (index == -1)
	{
	    return myURL;
	}

	try
	{
	    // If this resolution fails, the filtered URL is returned with its query string still
	    // attached.
	    myURL = new URL(myURL, file.substring(0, index));
	}
	catch (Exception e)
	{
	}

	return myURL;
    }

    protected static Hashtable getParameters(String url)
    {
	return getParameters(url, null);
    }

    protected static Hashtable getParameters(String url,
					     Hashtable parameters)
    {
	Hashtable result = parameters;

	// parse the query parameters of the URL into the table
	URL myURL = getURL(url);
	if (myURL == null)
	{
	    return result;
	}

	String file = myURL.getFile();
	int index = file.indexOf("?");

	if (index == -1)
	{
	    return result;
	}

	// getFile excludes any fragment, so only the text after the first "?" is passed to the parser.
	result = URLUtil.parseParameters(file.substring(index + 1), 
					 result);

	return result;
    }

    /** Has the request provided a content length? */
    @Override
    public boolean hasContentLength()
    {
	return getContentLength() != -1;
    }

    /** Returns the content length. */
    @Override
    public int getContentLength()
    {
	// An absent header gives -1, and a non-numeric value also gives -1 because the parse error is
	// caught here.
	int length = -1;
	
	try
	{
	    length = getIntHeader(CONTENT_LENGTH_HEADER);
	}
	catch (Exception e)
	{
	}

	return length;
    }

    /** Sets the value of the HTTP "Content-Length" header. */
    public void setContentLength(int contentLength)
    {
	// The length is stored as text, so getContentLength() has to parse it back.
	setHeader(CONTENT_LENGTH_HEADER, String.valueOf(contentLength));
    }

    /** Set the value of the "if-modified-since" date header to the
     * given time, written in the first of the accepted date formats.
     */
    public void setIfModifiedSince(long time)
    {
	try
	{
	    // SimpleDateFormat uses the JVM's default locale and time zone, so day names, month names
	    // and the zone follow those settings. If formatting fails, the header is left unchanged.
	    setHeader(IF_MODIFIED_SINCE_HEADER, 
		      new SimpleDateFormat(DATE_FORMATS[0]).format(new Date(time)));
	}
	catch (Exception e)
	{
	}
    }

    /** Returns the "if-modified-since" date header value.
     * This method uses the <code>getDateHeader()</code> method
     * to get the value of the "if-modified-since" header.
     *
     * @return if a value has not been provided for the date header,
     * or if the date is in an invalid format, -1 is returned; 
     * otherwise the date is returned.
     */
    @Override
    public long getIfModifiedSince()
    {
	long time = -1;
	
	try
	{
	    // getDateHeader throws when no format matches; here that case gives -1, the same as a
	    // missing header.
	    time = getDateHeader(IF_MODIFIED_SINCE_HEADER);
	}
	catch (Exception e)
	{
	}

	return time;
    }

    /** Store a possibly transient piece of state in the request,
     * probably so that it can be maniuplated upstream by things
     * like filters, predicate mappers, client mappers, etc.
     * A null key is ignored.
     */
    @Override
    public void setState(String key, Object value)
    {
	if (key == null)
	{
	    return;
	}

	state.put(key, value);
    }

    /** Return any transeint state that was placed in the request with the
     * setState method or just plain null if nothing was found for the key 
     * specified in the method.
     */
    @Override
    public Object getState(String key)
    {
	return state.get(key);
    }

    /** Sets the URL to built the request object from.
     * @param url the URL for the request object
     */
    public void setURL(URL url)
    {
	this.url = url;
    }

    /** Returns the URL that the request was built from or null 
     * if the URL was never set.
     */
    @Override
    public URL getURL()
    {
	return url;
    }

    /** Returns the MIME type of the body of the request,
     * or null if the type is not known.
     */
    @Override
    public String getContentType()
    {
	return getHeader(CONTENT_TYPE_HEADER);
    }

    /** Sets the MIME type of the body of the request.
     * @param contentType the MIME type of the data.
     */
    public void setContentType(String contentType)
    {
	setHeader(CONTENT_TYPE_HEADER, contentType);
    }

    /** Does the request have a content type?
     * @return false if a content type has not been specified
     */
    @Override
    public boolean hasContentType()
    {
	return getContentType() != null;
    }

    /** Returns the content range for the request body.
     * If one has not been specified, null is returned.
     */
    public String getContentRange()
    {
	return getHeader(CONTENT_RANGE_HEADER);
    }

    /** Specifies the content range for the request body.
     * @param contentRange the byte range in a format like "1 - 5"
     */
    public void setContentRange(String contentRange)
    {
	setHeader(CONTENT_RANGE_HEADER, contentRange);
    }

    /** Does the request have a content range?
     * @return false if a content range has not been specified
     */
    @Override
    public boolean hasContentRange()
    {
	return getContentRange() != null;
    }

    /** Returns the input stream set with <code>setInputStream()</code>,
     * or null if none was set.
     */
    @Override
    public InputStream getInputStream()
    {
	return is;
    }

    /** Sets the input stream from which the request data will be read. */
    public void setInputStream(InputStream is)
    {
	this.is = is;
    }

    /** Returns the HTTP method used by the request. */
    @Override
    public String getMethod()
    {
	return method;
    }

    /** Sets the HTTP method to associate with an internal request. */
    public void setMethod(String method)
    {
	this.method = method;
    }

    /** Returns the value of the specified request cookie. */
    @Override
    public String getCookieValue(String key)
    {
	return (String)cookies.get(key);
    }

    /** Sets the value of a request cookie */
    public void setCookieValue(String key, String value)
    {
	cookies.put(key, value);
    }

    /** Returns the user agent header associated with
     * the request or null if the information cannot
     * be determined. */
    @Override
    public String getUserAgent()
    {
	return getHeader(USER_AGENT_HEADER);
    }

    /** Sets the value for the "User-Agent" header. */
    public void setUserAgent(String userAgent)
    {
	setHeader(USER_AGENT_HEADER, userAgent);
    }

    /** Sets parameters to associate with the request object,
     * replacing any parameters set before.
     * @param parameters a table of key/value pairs to associate
     * with the request.
     */
    public void setParameters(Hashtable parameters)
    {
	this.parameters = parameters;
    }
    
    /** Returns the value of the specified request header as an int. */
    @Override
    public int getIntHeader(String key)
    {
	String header = getHeader(key);
    
	if (header == null)
	{
	    return -1;
	}
	else
	{
	    // A value that is not a decimal integer throws NumberFormatException to the caller.
	    return Integer.parseInt(header);
	}
    }

    /** Returns the value of the specified request header as a date. */ 
    @Override
    public long getDateHeader(String key)
    {
	long time = -1;
	String header = getHeader(key);

	if (header == null)
	{
	    return time;
	}

	// Formats are tried in order, and the first that parses wins. parse() is lenient by default
	// and need not consume the whole text, so an earlier pattern can accept text meant for a later
	// one.
	for (int i = 0; i < DATE_FORMATS.length; i++)
	{
	    try
	    {
		// A new formatter is built for each attempt because SimpleDateFormat is not thread safe.
		return new SimpleDateFormat(DATE_FORMATS[i]).parse(header).getTime();
	    }
	    catch (Exception e)
	    {
		continue;
	    }
	}

	// A missing header gives -1, but a header that no format can parse throws, so callers wanting
	// -1 must catch this.
	throw new IllegalArgumentException("Could not convert header to date");
    }

    /** Returns the value of the specified request header
     * as a <code>String</code>. If the request did not include a header
     * of the specified name, this method returns <code>null</code>. 
     * The user can specify the name argument in any case. The name arguement is
     * case-insensitive
     * 
     * @param key a <code>String</code> specifying the 
     * header name
     * 
     * @return a <code>String</code> containing the 
     * value of the requested
     * header, or <code>null</code> if the request does 
     * not have a header of
     * that name 
     */
    @Override
    public String getHeader(String key)
    {
	// Lower-casing matches the form setHeader stores. A null key throws NullPointerException.
	return (String)headers.get(key.toLowerCase());
    }

    /** Sets the value for a header associated with the request. */
    public void setHeader(String key, String value)
    {
	// Hashtable cannot hold null, so a null name or value is dropped silently; a header therefore
	// cannot be cleared through this method.
	if (key == null || value == null)
	{
	    return;
	}

	// Setting the same name in any letter case replaces the earlier value.
	headers.put(key.toLowerCase(), value);
    }

    /** Returns an <code>Enumeration</code> of all the header names
     * this request contains.
     * 
     * @return 		an <code>Enumeration</code> of all the 
     * 			header names sent with this request; 
     * 			if the request has no headers, 
     *          	an empty <code>Enumeration</code> 
     */
    @Override
    public Enumeration getHeaderNames()
    {
	// Names come back in lower case, not in the case they were set with.
	return headers.keys();
    }

    /** Adds headers that were generated ahead of time to the request.
     * Names and values that are not Strings are skipped.
     */
    public void addHeaders(Map headers)
    {
	if (headers == null)
	{
	    return;
	}

	Iterator names = headers.keySet().iterator();

	while (names.hasNext())
	{
	    Object nameObj = names.next();

	    // The map is untyped, so each key and value is checked before the cast.
	    if (!(nameObj instanceof String))
	    {
		continue;
	    }

	    Object valueObj = headers.get(nameObj);

	    if (valueObj == null || !(valueObj instanceof String))
	    {
		continue;
	    }

	    setHeader((String)nameObj, (String)valueObj);
	}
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
	Object value = parameters == null ? null : parameters.get(param);
	if (value == null)
	{
	    return null;
	}
	else if (value instanceof String)
	{
	    return (String)value;
	}
	else if (value instanceof String[])
	{
	    // An empty array counts the same as a missing parameter.
	    if (((String[])value).length == 0)
	    {
		return null;
	    }
	    else
	    {
		return ((String[])value)[0];
	    }
	}
	else
	{
	    // if it's not a String or a String[], it can't
	    // really be a parameter value.
	    return null;
	}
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
	Object value = parameters == null ? null : parameters.get(param);
	if (value == null)
	{
	    return null;
	}
	else
	{
	    // translate any string value into a new one-array element array
	    String oldValue = null;

	    String[] values = null;

	    if (value instanceof String)
	    {
		oldValue = (String)value;
		values = new String[1];
		values[0] = oldValue;
	    }
	    else if (value instanceof String[])
	    {
		// The stored array itself is returned, not a copy, so changes made by the caller show up
		// in the request. Values of any other type return null.
		values = (String[])value;
	    }
	    return values;
	}
    }

    /** Has the request provided parameters?
     * @see javax.servlet.ServletRequest#getParameterNames 
     */
    @Override
    public boolean hasParameters()
    {
	return parameters != null ? parameters.size() > 0 : false;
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
	// Returns an empty enumeration rather than null, so callers can always iterate.
	return parameters == null ? (new Vector()).elements() : parameters.keys();
    }

    /** Sets the user name to be associated with the request. */
    public void setUser(String user)
    {
	this.user = user;
    }

    /** Returns the user name associate with the request. */
    @Override
    public String getUser()
    {
	return user;
    }

    /** Sets the password to be associated with the request. */
    public void setPassword(String password)
    {
	this.password = password;
    }

    /** Returns the password that is being used to access a protected
     * resource or null if the password cannot be identified.
     */
    @Override
    public String getPassword()
    {
	return password;
    }

    @Override
    public boolean isInternal()
    {
	// Marks requests built in-process rather than received through a servlet.
	return true;
    }
}
