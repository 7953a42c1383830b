/*
 * Serves a script file whose contents are a properties list naming a plug-in class, and answers
 * each request with the data that plug-in produces. get() takes the read lock, builds a
 * case-insensitive parameter table from defaults plus request parameters, and loads the file
 * through getMetaFile(), which substitutes variables and may merge an include file from the same
 * project. getPlugIn() then instantiates the plug-in, and the static createReply() picks an output
 * form from the "output" parameter, the user agent and the "raw" protocol. Every failure path ends
 * in replyWithError(), whose reply shape depends on whether the caller uses the raw protocol.
 */
package telnovan.es.resources;

import telnovan.es.plugin.NDSDataInterface;
import telnovan.es.plugin.NDSPlugIn;
import telnovan.es.server.AgentContext;
import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.CaseInsensitiveHashtable;
import telnovan.es.util.CaseInsensitiveProperties;
import telnovan.es.util.HTTPException;
import telnovan.es.util.ProjectUtil;
import telnovan.es.util.PropertiesLoader;
import telnovan.es.util.Reply;
import telnovan.es.util.ReplyUtil;
import telnovan.es.util.Request;
import telnovan.es.util.StringUtil;
import telnovan.es.util.URLUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import branorel.server.util.Util;
import branorel.util.NFUtil;

/**
 * NDSResource represents an NDS script/plugin physical file.
 */
public class NDSResource extends FileResource
	{
	/**
	 * Directory of the script file as a URL ending in a separator, handed to every plug-in call;
	 * stays null when setContext cannot build it.
	 */
	protected URL fileBase = null;
	/**
	 * True makes getPlugIn build a fresh plug-in for every request; false asks NDSPlugIn.getPlugIn
	 * for one by class and name.
	 */
	protected boolean newInstancePerRequest = true;
	protected static String VAR_VALUES_PARAM = "defaultvalues";
	protected static String VARIABLE_PARAM = "variables";

	public static final String NDXINCLUDE = "ndxincludefile";
	/**
	 * Shared by all instances: maps an include file's URL to the Long last-modified time seen when
	 * it was last read, so a later read can tell it changed.
	 */
	private static Hashtable ndxIncludeTimestamps = new Hashtable();
	public static final String NO_DATA_MESSAGE = "NO_DATA";
	/**
	 * Passed to StringUtil.doSubstitution on every substitution; set from the context in
	 * setContext.
	 */
	private boolean underscoresInVariableNames = true;
	/**
	 * NDSResource constructor comment.
	 */
	public NDSResource ()
		{
		super();
		debugName = "NDSResource";
		debugFlags = 1048576L;
		}
	/**
	 *@see Resource.setContext
	 */
	public void setContext ( AgentContext context, String url, File fid )
		{
		super.setContext(context, url, fid);
		try
			{
			// Built from the parent directory's absolute path plus a separator, so relative names
			// resolve inside the script's folder.
			fileBase = NFUtil.getFileURL(new File(fid.getParent()).getAbsolutePath() + File.separator);
			}
		catch ( Exception e )
			{
			fileBase = null;
			}
		try
			{
			// Boolean(String) is true only for "true" in any case, so any other value gives false
			// here; only an exception restores the true defaults in the catch.
			newInstancePerRequest = new Boolean(context.getProperty("NDSPlugInInstancePerRequest")).booleanValue();
			underscoresInVariableNames = new Boolean(context.getProperty("UnderscoresInVariableNames", "true")).booleanValue();
			}
		catch ( Exception e )
			{
			newInstancePerRequest = true;
			underscoresInVariableNames = true;
			}

		}
	/**
	 * This method creates a message in ASCII that web widgets will understand to be meaning there is no data.
	 *
	 * @param  msg		text for no data message.
	 * @return        	String representing the no data message.
	 */
	public static String createNoDataMessage ( String msg )
		{
		// With msg "x" the result is "#INFO NO_DATA x"; with null msg it is "#INFO NO_DATA".
		StringBuffer buf = new StringBuffer("#").append("INFO ").append(NO_DATA_MESSAGE);
		if ( msg != null )
			{
			buf.append(" ");
			buf.append(msg);
			}
		return buf.toString();
		}
	/**
	 * This method creates a reply when some errors occur while processing
	 * the request.  If the user has signaled they want empty hyphen data with no data conditions,
	 * then the no data message is created.
	 *
	 * @param  request the request
	 * @param  reply the reply to which the error reply is to be written
	 * @param	params		Hashtable of parameters for this NDS request.
	 * @param	message		String text for reason message in the error reply.
	*/
	private static void replyWithError ( Request request, Reply reply, Hashtable params, String message, boolean closeout )
		{
		// Browsers and other non-raw callers get a 503 page; raw-protocol clients get a 200 whose
		// message starts with "CLOSE ", so the status alone does not mark the failure for them.
		if ( !isNDSClient(request) )
			{
			ReplyUtil.createReplyPage(reply, 503, message);
			}
		else
			{
			message = "CLOSE " + message;
			ReplyUtil.createReplyPage(reply, 200, message);
			// Boolean.valueOf is false for null, so the no-data content is added only when the
			// request passed informNoData as "true" in any case.
			if ( Boolean.valueOf((String)(params.get("informNoData"))).booleanValue() )
				{
				// The "param" value from the request, if any, follows the no-data marker in the
				// content object.
				reply.setState("ContentObject", StringUtil.getBytes(createNoDataMessage((String)(params.get("param")))));
				}
			}
		}
	/**
	 *	Transmit NDS file to caller.
	 *
	 * @param    request		the request object
	 * @param    reply		the reply object
	 * @exception Exception	if something goes wrong
	 */
	protected void getNdsFile ( Request request, Reply reply ) throws Exception
		{
		reply.setContentType("text/plain");
		reply.setLastModified(lastModified);
		// Sends the script text after variable substitution, not the plug-in's output.
		reply.setContent(getMetaFileAsString(request));
		}
	/**
	 * Builds a reply using the NDS plug-in named in the meta file.
	 */
	public void get ( Request request, Reply reply ) throws HTTPException
		{
		// Each return path below calls releaseReadLock itself before returning, so any new exit
		// must do the same.
		acquireReadLock();
		Hashtable params=null;
		try
			{
			debug("User agent is " + request.getUserAgent());
			// A request with type=NDS that is internal gets the script text and never runs the
			// plug-in.
			if ( isSourceRequest(request) )
				{
				getNdsFile(request, reply);
				releaseReadLock();
				return;
				}
			params = NDSResource.prepareQueryParameters(request);
			// Server setting "ReadOnlyNDS" (default "false") goes into the parameter table, and
			// the same key is later removed from the script's properties, so only the server
			// setting reaches the plug-in.
			params.put("ReadOnlyNDS",getProp("ReadOnlyNDS","false")) ;
			// When protocol=raw this wraps the request's output stream; a failure throws
			// HTTPException, which the outer catch turns into an error reply.
			setupRawOutput(request, params);
			// If file not found error
			if ( !fid.exists() )
				{
				debug("NOT FOUND: " + url);
				releaseReadLock();
				if ( !isNDSClient(request) )
					{
					ReplyUtil.notFound(reply, request.getURL());
					}
				else
					{
					replyWithError(request, reply, params, "File Not Found", true);
					}
				return;
				}
			Properties props = null;
			NDSPlugIn plugin = null;
			try
				{
				props = getMetaFile(request);
				if ( props == null )
					throw new Exception("Unspecified error.");
				props.remove("ReadOnlyNDS");
				plugin = getPlugIn(props, newInstancePerRequest);
				if ( plugin == null )
					throw new Exception("Unspecified error.");
				}
			catch ( Exception e )
				{
				releaseReadLock();
				debug(getStackTraceMsg(e));
				// Errors from substitution, such as a missing required variable, also end up here
				// as "could not be loaded" replies.
				replyWithError(request, reply, params, "NDS PlugIn at " + url + " could not be loaded: " + e.getMessage(), true);
				return;
				}
			debug("SENDING NDS: " + url);		    
			createReply(request, reply, props, params, plugin);
			releaseReadLock();
			}
		catch ( Exception e )
			{
			releaseReadLock();
			// params is still null if prepareQueryParameters itself failed.
			replyWithError(request, reply, params, e.getMessage(), false);
			}
		}
	/**
	 *	Obtain ndx file.
	 *  If NDS_INCLUDE_PROPERTY, merge the properties from the included file with the
	 *  existing properties.
	 *	Return required properties from meta file.
	 *
	 * @param    request		the request object
	 * @return       		Properties object for plug-in.
	 */
	protected Properties getMetaFile ( Request request ) throws IOException
		{
		// always read the metafile to get substition variables
		String meta = getContentString();
		// Substitution variables come from the request before the file is parsed, so the
		// properties loaded already hold substituted values.
		Hashtable vars = getSubstitutions(meta, request);
		Properties props = new CaseInsensitiveProperties();
		PropertiesLoader.load(props, new StringReader(doSubstitution(meta, vars)));
		// check for ndx include file.
		//	if it exists, and it must be in the same project as the original ndx file, load it.
		String ndxincFile = props.getProperty(NDXINCLUDE);
		if ( ndxincFile != null )
			{
			// The include's name is a property of the substituted file, so it may itself come from
			// a request variable.
			Properties incProps = getNDXIncludeProperties(ndxincFile, props.getProperty("cacheKey"), props, request);
			// reload the original properties
			PropertiesLoader.load(props, new StringReader(doSubstitution(meta, vars)));
			// now override with any properties from the original NDX but use included properties as defaults.
			incProps.putAll(props);
			props = incProps;
			}
		return props;
		}
	/**
	 *	Obtain included ndx file.
	 *
	 * @param    file			the name of the ndx file to obtain.
	 * @param    newKey			the new cacheKey for the ndx file
	 * @param    props			the properties of the ndx file with the include
	 * @param    request		the request object
	 * @return       		Properties object for plug-in.
	 */
	protected Properties getNDXIncludeProperties ( String file, String newKey, Properties props, Request request ) throws IOException
		{
		Properties incProps = new CaseInsensitiveProperties();
		String meta = "";
		// the included file must be in the same project as the ndx file
		if ( url.indexOf(ProjectUtil.PROJECTS) != 0 )
			return incProps;
		int nd = url.indexOf("/", ProjectUtil.PROJECTS.length());
		if ( nd == -1 )
			return incProps;
		// Keeps the URL through the project's own segment and appends the include name, so
		// PROJECTS + "p1/a.ndx" including "b.ndx" reads PROJECTS + "p1/b.ndx".
		String incURL = url.substring(0, nd + 1) + file;
		Resource res = ServerReplyUtil.getResource(incURL);
		if ( res == null )
			return incProps;
		res.acquireReadLock();
		// A missing or zero-length include leaves meta empty, so incProps loads no properties.
		if ( res.fid.exists() && res.fid.length() != 0 )
			{
			try
				{
				meta = res.getContentString();
				}
			catch ( IOException ie )
				{
				// return some empty file
				}
			}
		res.releaseReadLock();
		PropertiesLoader.load(incProps, new StringReader(meta));
		// If we have a new key, flush the old ndx file data from the cache
		//	when the included file has changed since it was last seen
		if ( newKey != null )
			{
			newKey = newKey.trim();
			if ( newKey.length() > 0 )
				{
				// On the first read of an include there is no stored time, so nothing is flushed
				// and only the time is recorded below.
				Object lM = ndxIncludeTimestamps.get(incURL);
				if ( lM != null )
					{
					long lastModified = ((Long)lM).longValue();
					if ( res.lastModified > lastModified )
						{
						// the included file has changed, flush the cache for this one
						String variables = "";
						String defaults = "";
						// The cache key is rebuilt with the include's variables followed by this
						// file's, the same combined list the substitution uses, so the removed
						// entry matches the one that was cached.
						variables = incProps.getProperty(VARIABLE_PARAM) + (props.containsKey(VARIABLE_PARAM) ? "," + props.getProperty(VARIABLE_PARAM) : "");
						defaults = incProps.getProperty(VAR_VALUES_PARAM) + (props.containsKey(VAR_VALUES_PARAM) ? "," + props.getProperty(VAR_VALUES_PARAM) : "");
						DataCache.removeCache(doSubstitution(newKey, getSubstitutions(VARIABLE_PARAM + "=" + variables + "\n" + VAR_VALUES_PARAM + "="
								+ defaults, request)));
						}
					}
				}
			// Recorded whenever a cacheKey property exists, even a blank one, but flushing happens
			// only for a non-blank key.
			ndxIncludeTimestamps.put(incURL, new Long(res.lastModified));
			}
		return incProps;
		}

	/**
	 *	Return required properties from meta file as a string.
	 *
	 * @param    request		the request object
	 * @return       		String object for plug-in.
	 */
	protected String getMetaFileAsString ( Request request ) throws IOException
		{
		String meta = getContentString();
		Hashtable vars = getSubstitutions(meta, request);
		return doSubstitution(meta, vars);
		}

	/*
	 *  Method is protected to allow overriding implementations to also do substitutions.
	 *
	 * @param    content		string to substitute
	 */
	protected String doSubstitution ( String content, Hashtable vars )
		{
		// do the substitution.
		return StringUtil.doSubstitution(content, vars, null, null, underscoresInVariableNames);
		}
	/*
	 *  Method is protected to allow overriding implementations to also do substitutions.
	 *
	 * @param    content		string to substitute
	 * @param	request		Request object from which to obtain parameters.
	 */
	protected Hashtable getSubstitutions ( String content, Request request )
		{
		// Uses the single "vars" request parameter, parsed as a parameter string; with no such
		// parameter or a null parse result the table is empty and substitution sees no variables.
		Hashtable vars = null;
		String varsParam = request.getParameter("vars");
		if ( varsParam != null )
			vars = URLUtil.parseParameters(varsParam);
		if ( vars == null )
			vars = new Hashtable();
		return vars;
		}
	/**
	 *	Determine if this NDS request is for raw data
	 *
	 * @param    request	the request object from the caller
	 * @param    params 	the hashtable of values retrieved from the NDS.
	 */
	private static void setupRawOutput ( Request request, Hashtable params ) throws HTTPException
		{
		// If the output is raw, setup to stream the output directly
		if ( params.get("protocol") != null && ((String)params.get("protocol")) .equalsIgnoreCase("raw") )
			{
			try
				{
				OutputStream os = (OutputStream) (request.getState("OutputStream"));
				BufferedOutputStream bos = new BufferedOutputStream(os);
				// Stored on the request under "ObjectOutputStream" for later raw output; nothing
				// is written here beyond what the stream constructor sends to the buffer.
				request.setState("ObjectOutputStream", new ObjectOutputStream(bos));
				}
			catch ( Exception e )
				{
				throw new HTTPException("Unable to create raw output stream: " + e.getMessage());
				}
			}
		}
	/**
	 * Table resources don't put up warning in their output when there is no data.
	 * This need only return true when request.getParameter("protocol") is "raw" for
	 * the caller to deem the result as an NDS request/reply.
	 *
	 * @param    request Request from client for which to test for the NDS protocol.
	 * @return       	Boolean result of check of te request for NDS protocol indication.
	 */
	public static boolean isNDSClient ( Request request )
		{
		// Reads the request parameter directly, not the parameter table, so the "http" default
		// never applies.
		String protocol = request.getParameter("protocol");
		if ( protocol != null && protocol.equalsIgnoreCase("raw") )
			{
			return true;
			}
		return false;
		}
	/**
	 * True only for an internal request with type=NDS in any case; get() then sends the script
	 * text instead of plug-in data.
	 */
	public static boolean isSourceRequest ( Request request )
		{
		String type = request.getParameter("type");
		if ( type != null && type.equalsIgnoreCase("NDS") && request.isInternal() )
			{
			return true;
			}
		return false;
		}
	/**	
	 * Obtain the NDSPlugIn object specified in the properties propsList.
	 * 	@param	props	meta data properties object.
	 *  @return			the NDSPlugIn object as specified, or NULL
	 */
	protected NDSPlugIn getPlugIn ( Properties props, boolean newInstance )
		{
		try
			{
			// Without a "Class" property there is no plug-in, and get() reports an unspecified
			// load error.
			String plugInClass = props.getProperty("Class");
			if ( plugInClass == null )
				return null;
			String plugInName = props.getProperty("Name");
			if ( plugInName == null )
				plugInName = name;
			NDSPlugIn plugIn;
			if ( newInstance )
				{
				plugIn = NDSPlugIn.createPlugIn(plugInClass, plugInName);
				}
			else
				{
				plugIn = NDSPlugIn.getPlugIn(plugInClass, plugInName);
				}
			return plugIn;
			}
		catch ( Exception e )
			{
			}		// fall through to return null
		return null;
		}
	/**
	 * 	Gets NDS reply created by plugin
	 * 
	 * @param    request the request
	 * @param    reply	 the reply
	 * @param    props	 meta data properties.
	 * @param	 params	 Hashtable containing parameters, which are subject to clear and replacing
	 * @exception Exception	if something goes wrong
	 */
	protected void createReply ( Request request, Reply reply,
			Properties props, Hashtable params, NDSPlugIn plugIn ) throws HTTPException
		{
		// Passes this resource's fileBase and itself, so debug output goes to this resource.
		createReply(request, reply, props, fileBase, params, plugIn, this);
		}
	/**
	 * Gets NDS reply created by plugin
	 * 
	 * @param    request the request
	 * @param    reply	 the reply
	 * @param    props	 meta data properties.
	 * @param	 fileBase Base URL.
	 * @param	 params	 Hashtable containing parameters, which are subject to clear and replacing
	 * @param	 plugIn	 Plugin that will create the reply
	 * @param	 resource The resource that requested it, for writing debug messages
	 */
	public static void createReply ( Request request, Reply reply,
			Properties props, URL fileBase, Hashtable params, NDSPlugIn plugIn, Resource resource )
		{
		try
			{
			reply.setLastModified(System.currentTimeMillis());
			// Content type is asked before the data is loaded; the HTML-table branch replaces it
			// with text/html.
			reply.setContentType(plugIn.getContentType(fileBase, props, params));
			String userAgent = request.getUserAgent();
			// prepareQueryParameters always puts "output", so this is non-null for tables built
			// there; a null from another caller throws below and becomes an error reply.
			String output = (String)params.get("output");
			// if it is a raw data request and the plugin supports raw data, return the raw data.
			if ( output.equalsIgnoreCase("rawdata") && plugIn instanceof NDSDataInterface )
				{
				resource.debug("getting raw data");
				Object[][] oo = ((NDSDataInterface)(plugIn)).loadData(fileBase, props, params);
				// Only the state object is set here; the reply content itself is left untouched.
				reply.setState("ContentObject", oo);
				}
			// remote data request: convert the raw data to NCXML
			else if ( output.equalsIgnoreCase("remote") && plugIn instanceof NDSDataInterface )
				{
				resource.debug("getting raw data and converting for remote communication");
				Object[][] oo = ((NDSDataInterface)(plugIn)).loadData(fileBase, props, params);
				reply.setContent(Util.convertToNCXML(oo));
				}
			else if ( userAgent != null && (userAgent.indexOf("Mozilla") >= 0 || userAgent.indexOf("Scheduler") >= 0) && !isNDSClient(request) && plugIn instanceof NDSDataInterface )
				{
				Object[][] oo = ((NDSDataInterface)(plugIn)).loadData(fileBase, props, params);
				StringBuffer sbuf = new StringBuffer();
				sbuf.append("tableStyleSheet:/styles/project.css\n");
				sbuf.append("tableClass:basictableright\n");
				Properties tprops = new Properties();
				PropertiesLoader.load(tprops, sbuf.toString());
				TextTableDescriptor ttd = new TextTableDescriptor();
				ttd.loadProperties(tprops);
				TextTableResource ttable = new TextTableResource();
				StringBuffer table = ttable.makeTable(oo, ttd);
				reply.setContentType("text/html");
				reply.setContent(table.toString());
				}
			else
				{
				resource.debug("getting data from plugin ");
				byte[] content = plugIn.getData(fileBase, props, params);
				// The state object always keeps the plain bytes, even when the content sent is the
				// serialized form.
				reply.setState("ContentObject", content);
				if ( isNDSClient(request) )
					{
					// java-based clients get a serialized copy of the byte array
					content = byteArrayToSerialized(content);
					}
				reply.setContent(content);
				}
			}
		catch ( Exception e )
			{
			// send an error page back to the caller
			resource.debug(getStackTraceMsg(e));
			String msg = e.getMessage();
			// An exception with no message, or only blanks, gets a fixed text so the error page is
			// never blank.
			if ( msg == null || msg.trim().length() < 1 ) 
				msg = "<br>Unknown error condition. ";
			// The message is made HTML-safe before being put after a "Data failure." prefix.
			replyWithError(request, reply, params, "Data failure.<br>" + StringUtil.formatForHtml(msg), true);
			}
		}
	/**
	 * Obtains stack trace for the given exception as a String.
	 *
	 * @param  e Exception from which to obtain trace.
	 * @return	 String of trace message.
	 */
	protected static String getStackTraceMsg ( Exception e )
		{
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
		}
	/**
	 * Serializes the given byte array with an ObjectOutputStream.
	 *
	 * @param  	data Byte array to serialize.
	 * @return	 the serialized bytes, or null on failure.
	 */
	protected static byte[] byteArrayToSerialized ( byte[] data )
		{
		ObjectOutputStream oos = null;
		ByteArrayOutputStream bos;
		byte[] newData = null;
		try
			{
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			// The array is written as one object, so the result starts with the stream header and
			// a raw client reads it back with a single readObject.
			oos.writeObject(data);
			oos.reset();
			oos.flush();
			newData = bos.toByteArray();
			oos.close();
			bos.close();
			}
		catch ( Exception e )
			{
			// Callers get null rather than an exception on any write failure.
			newData = null;
			}
		return newData;
		}
	/**
	 *	Set up parameters hashtable and populate w/default required values,
	 *  then add the parameters of the request.
	 *
	 * @param    request		the request object
	 */
	public static Hashtable prepareQueryParameters ( Request request )
		{
		// Keys ignore case, so a request's "Output" replaces the "output" default.
		Hashtable params = new CaseInsensitiveHashtable();
		// Set output params to defaults for web pages
		params.put("output", "html");
		params.put("protocol", "http");
		params.put("rate", "0");
		params.put("type", "DATA");
		URLUtil.addParametersToHashtable(request, params);
		return params;
		}
	}
