/*
 * Base for the toolkit classes. It turns a command plus name/value parameters into a server
 * request and returns the reply as bytes, a string, a table, a chart image or raw Object[][] data,
 * and it wraps data cache and image cache maintenance. Each operation first asks isLocalAvailable
 * whether the server classes are on the classpath, then calls them in-process or goes through a
 * BranoRelServerEJBConnector. The project name, credentials, user agent and headers held in the
 * fields go out with every request, and the two connectors made in each constructor carry out the
 * cache calls.
 */
package branorel.server.api;

import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.ServerReply;
import telnovan.es.util.StringUtil;

import java.sql.ResultSet;
import java.util.Hashtable;

import branorel.server.util.PageCreator;
import branorel.server.util.Util;

/** Base class for the toolkit classes for local
 * application helper functions. Requests go to the server classes
 * in the same process when they are available, otherwise to the embedded server.
 */
class NSLocalToolKit {
	public static final String TOOLKIT_USER_AGENT = "BranoRelServer Java ToolKit (Local)";

	/**
	 * These default to empty strings, so a toolkit built without credentials sends none; see
	 * getLocalServerReply.
	 */
	protected String userName = "", userPassword = "", projectName = "";
	protected String userAgent = TOOLKIT_USER_AGENT;
	protected DataCacheConnector _dataCacheConnector = null;
	protected ImageCacheConnector _imageCacheConnector = null;
	/**
	 * Stays null unless the four-argument constructor supplies it, and is handed to the reply
	 * calls as is.
	 */
	protected Hashtable headers = null;

	/** Default constructor. Does not take the project name.
	 * Use the setProject() method to pass the configuration name to the server:
	 * <br><br>
	 * <pre>
	 * NSLocalToolKit localToolKit = new NSLocalToolKit();
	 * localToolKit.setProject("/MYPROJECT.cfg");
	 * </pre>
	 */
	public NSLocalToolKit() {
		// Every constructor must end here, because the cache helper methods use both connectors
		// without a null check.
		initConnectors();
	}

	/** @see #NSLocalToolKit()
	 * @param projectName {@link String} name of the configuration file.
	 */
	public NSLocalToolKit(String projectName){
		this.projectName = projectName;
		initConnectors();
	}


	/** Constructor: Creates a new NSLocalToolKit object for the given project
	 * and the associated user / password.
	 *
	 * @param projectName Name of the project configuration file.
	 * @param userName Name of the authenticated user for the server in question.
	 * @param userPassword Password of the authenticated user.
	 */
	public NSLocalToolKit(String projectName,String userName,String userPassword) {
		this(projectName,userName,userPassword,null);
	}


	/** Constructor that also takes headers to pass on with each request.
	 * @param projectName the configuration file name.
	 * @param userName auth username
	 * @param userPassword auth password
	 * @param headerLines optional list of special headers that should be passed on to the server.
	 */
	public NSLocalToolKit(String projectName,String userName, String userPassword, Hashtable headerLines) {
		this.projectName = projectName;
		this.userName = userName;
		this.userPassword = userPassword;
		this.headers = headerLines;
		initConnectors();
	}

	private void initConnectors(){
		_dataCacheConnector = new DataCacheConnector();
		_imageCacheConnector = new ImageCacheConnector();
	}

	/** Method to retrieve the server encoding
	 * @return {@link String} containing the default server side encoding.
	 */
	public String getEncoding() {
		// The check runs on every call, so the answer comes from whichever side request routing
		// would use at that moment.
		if(isLocalAvailable()){
			return StringUtil.getEncoding();
		} else {
			return new BranoRelServerEJBConnector().getEncoding();
		}
	}

	/** Helper method for generating the server reply
	 * @param cmd the command url string
	 * @param parameters name value pair
	 * @throws NSToolKitException
	 * @return the server reply
	 */
	protected ServerReply getServerReply(String cmd, Hashtable parameters) throws NSToolKitException {
		String url = NSToolKit.createFullURL(cmd,projectName,false);
		// A query string in cmd, such as "chart.gif?type=PNG", is parsed and combined with the
		// parameters table, which is created first when the caller passed null.
		if (cmd.indexOf("?") != -1) {
			parameters = parameters == null ? new Hashtable() : parameters;
			Util.combineHashtables(parameters, Util.parseParameters(cmd.substring(cmd.indexOf("?") + 1)));
			cmd = cmd.substring(0, cmd.indexOf("?"));
		}
		try {
			// The local or embedded path is chosen per request, and any exception from either is
			// wrapped in NSToolKitException.
			if(isLocalAvailable()){
				return getLocalServerReply(url, parameters);
			} else {
				return getEmbeddedServerReply(url, parameters);
			}
		} catch (Exception e) {
			throw new NSToolKitException(e);
		}
	}

	/** Helper method for generating the server reply within the same process.
	 * @param cmd
	 * @param parameters
	 * @return the server reply
	 * @throws Exception
	 */
	protected ServerReply getLocalServerReply(String cmd, Hashtable parameters) throws Exception {
		// Credentials are sent only when a non-empty user name is set; otherwise the request
		// carries only the user agent and headers.
		if(userName != null && userName.length() != 0){
			return ServerReplyUtil.getServerReply(cmd,parameters, userName, userPassword, userAgent, headers);
		} else {
			return ServerReplyUtil.getServerReply(cmd,parameters,userAgent, headers);
		}
	}

	/** Helper method for running requests through the embedded server.
	 * @param cmd
	 * @param parameters
	 * @return the server reply
	 * @throws Exception
	 */
	protected ServerReply getEmbeddedServerReply(String cmd, Hashtable parameters) throws Exception {
		BranoRelServerEJBConnector con = new BranoRelServerEJBConnector();
		// The embedded path passes the user agent and headers but not the user name or password.
		return con.getServerReply(cmd,parameters,userAgent, headers);
	}

	/** Method for determining if the server classes are on the same classpath as the ToolKit.
	 * @return true if classes needed to run in local mode are available.
	 */
	private boolean isLocalAvailable(){
		// Class.forName throws ClassNotFoundException for a missing class, which is caught and
		// reported as false. The lookup repeats on every call and is not cached.
		try {
			Class.forName("telnovan.es.resources.FileCache");
			Class.forName("telnovan.es.server.ServerReplyUtil");
			Class.forName("telnovan.es.main.EmbeddedServer");
			return true;
		} catch(Exception e){return false;}
	}

	/**
	 * @param cmd the command url string
	 * @param parameters name value pair
	 * @return the content of the server reply as a byte[]
	 */
	protected byte[] getServerReplyAsBytes(String cmd, Hashtable parameters) throws NSToolKitException {
		return getServerReply(cmd, parameters).getContent();
	}


	/** Method for retrieving the content object of the server reply,
	 * or its raw content when there is none.
	 * @param cmd
	 * @param parameters
	 * @return the content object or the content bytes
	 * @throws NSToolKitException
	 */
	protected Object getServerReplyAsObject(String cmd, Hashtable parameters) throws NSToolKitException {
		ServerReply serverReply = getServerReply(cmd, parameters);
		Object obj = serverReply.getContentObject();
		if (obj != null) {
			return obj;
		} else {
			return serverReply.getContent();
		}
	}

	protected static String getRolloverJavaScript() {
		return PageCreator.getRolloverJavaScript();
	}

	/** Helper method for retrieving a ServerGeneratedTable
	 * @param cmd
	 * @param parameters
	 * @return the ServerGeneratedTable
	 * @throws NSToolKitException
	 */
	protected ServerGeneratedTable getServerGeneratedTable(String cmd, Hashtable parameters) throws NSToolKitException {
		// The caller's table, or a new one when null, gets assgt=true and output=object so the
		// reply carries a table content object. If only bytes come back, the cast fails with
		// ClassCastException, and the same holds for getChart and getNDSData.
		parameters = parameters == null ? new Hashtable() : parameters;
		parameters.put("assgt", "true");
		parameters.put("output", "object");
		return (ServerGeneratedTable) getServerReplyAsObject(cmd, parameters);
	}

	/** Similar to {@link #getServerGeneratedTable(String cmd, Hashtable parameters)} but
	 * the data set is passed in as well. The data is placed into the datacache
	 * for 60 seconds and the request is pointed at that entry.
	 * @param cmd command to execute
	 * @param parameters the names, values used by the command.
	 * @param data The data in formatted object array (series, then values).
	 * @return ServerGeneratedTable
	 * @throws NSToolKitException
	 */
	protected ServerGeneratedTable getServerGeneratedTable(String cmd, Hashtable parameters, Object[][] data) throws NSToolKitException {
		// The key joins a fixed prefix with the current time in milliseconds and reaches the
		// server as cacheKey. The server must read the entry before its 60-second expiry.
		String key = "NSLocalToolKit_getServerGeneratedTable-" + String.valueOf(System.currentTimeMillis());
		parameters = parameters == null ? new Hashtable() : parameters;
		parameters.put("cacheKey",key);
		putDataCacheEntry(key,data,60);

		// Read the table data from the datacache entry stored above.
		parameters.put("tableDataSource","/DATACACHE.nds");
		return getServerGeneratedTable(cmd,parameters);
	}

	/** Helper method for retrieving a table
	 * @param cmd
	 * @param parameters
	 * @return the table as a <code>String</code>
	 * @throws NSToolKitException
	 */
	protected String getTable(String cmd, Hashtable parameters) throws NSToolKitException {
		// Returns the whole reply as decoded by Util.newString; no output parameter is added,
		// unlike the object-returning methods.
		return Util.newString(getServerReply(cmd, parameters));
	}

	/** Method similar to {@link #getServerGeneratedTable(String cmd,Hashtable parameters,Object[][] data)}.
	 * However, this method directly returns the formatted table.
	 * @param cmd command to execute
	 * @param parameters the names, values used by the command.
	 * @param data The data in formatted object array (series, then values).
	 * @return formatted string.
	 * @throws NSToolKitException
	 */
	protected String getTable(String cmd, Hashtable parameters, Object[][] data) throws NSToolKitException {
		// Caches the data the same way as the table-object variant, under a different key prefix,
		// but returns the reply as a string.
		String key = "NSLocalToolKit_getTable-" + String.valueOf(System.currentTimeMillis());
		parameters = parameters == null ? new Hashtable() : parameters;
		parameters.put("cacheKey",key);
		putDataCacheEntry(key,data,60);

		// Read the table data from the datacache entry stored above.
		parameters.put("tableDataSource","/DATACACHE.nds");
		return getTable(cmd,parameters);
	}

	/** Method for retrieving a generated chart
	 * @param cmd the command url string
	 * @param parameters name value pair
	 * @return the Generated image.
	 * @throws NSToolKitException
	 */
	protected ServerGeneratedImage getChart(String cmd, Hashtable parameters) throws NSToolKitException {
		return getChart(cmd, parameters, true);
	}

	/** Method for retrieving a generated chart
	 * @param cmd the command url string
	 * @param parameters name value pair
	 * @param interactive true = generates an interactive (drillable) image.
	 * @throws NSToolKitException
	 * @return the Generated image.
	 */
	public ServerGeneratedImage getChart(String cmd, Hashtable parameters, boolean interactive) throws NSToolKitException {
		// A type of PNG is set only when no table is passed. A supplied table is used as is and
		// changed in place with output, assgi and, when interactive, drilldown.
		if (parameters == null) {
			parameters = new Hashtable();
			parameters.put("type", "PNG");
		}
		parameters.put("output", "object");
		parameters.put("assgi", "true");
		if (interactive) {
			parameters.put("drilldown", "true");
		}
		return (ServerGeneratedImage) getServerReplyAsObject(cmd, parameters);
	}

	/** Method for retrieving generated Object[][] (series, points)
	 * of a datasource.
	 *
	 * @see DataCacheConnector#getLocalDataCacheEntry(String, boolean)
	 * @see #putDataCacheEntry(String, Object[][], int)
	 * @throws NSToolKitException
	 * @param cmd the command url string
	 * @param parameters name value pair
	 * @return A multidimensional object array of the appropriate command.
	 */
	protected Object[][] getNDSData(String cmd, Hashtable parameters) throws NSToolKitException {
		parameters = parameters == null ? new Hashtable() : parameters;
		// This requests raw data, and the reply's content object is cast to Object[][].
		parameters.put("output", "rawdata");
		return (Object[][]) getServerReplyAsObject(cmd, parameters);
	}

	/** Helper method for inserting items into the DataCache, locally when
	 * the server classes are available, otherwise through the embedded server.
	 * @see DataCacheConnector#putLocalDataCacheEntry(String, String, int)
	 * @param key <code>String</code>
	 * @param xmlString <code>XMLString</code>
	 * @param seconds <code>int</code>
	 */
	protected void putDataCacheEntry(String key, String xmlString, int seconds) {
		// Locally the XML is parsed in-process. On the embedded path any exception is printed, not
		// passed on, and the method returns normally.
		if(isLocalAvailable()){
			_dataCacheConnector.putLocalDataCacheEntry(key, xmlString, seconds);
		} else {
			try {
				_dataCacheConnector.putEmbeddedDataCacheEntry(key, xmlString, seconds);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @param key <code>String</code>
	 * @param rset <code>ResultSet</code>
	 * @param seconds <code>int</code>
	 */
	public void putDataCacheEntry(String key, ResultSet rset, int seconds) {
		// The ResultSet is converted to an Object[][] by Util.convertResultSetToObjectArray, then
		// cached like any other array, locally or in the embedded server.
		Object[][] o = Util.convertResultSetToObjectArray(rset);
		putDataCacheEntry(key, o, seconds);
	}

	/**
	 * @see #putDataCacheEntry(String, String, int)
	 */
	protected void putDataCacheEntry(String key, String xmlString, String parserClassName, int seconds) {

		if(isLocalAvailable()){
			_dataCacheConnector.putLocalDataCacheEntry(key, xmlString, parserClassName, seconds);
		} else {
			try {
				_dataCacheConnector.putEmbeddedDataCacheEntry(key, xmlString, parserClassName, seconds);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * @see #putDataCacheEntry(String, String, int)
	 */
	protected void putDataCacheEntry(String key, Object[][] objectArray, int seconds) {
		if(isLocalAvailable()){
			_dataCacheConnector.putLocalDataCacheEntry(key, objectArray, seconds);
		} else {
			try {
				_dataCacheConnector.putEmbeddedDataCacheEntry(key, objectArray, seconds);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * @see DataCacheConnector#removeLocalDataCacheEntry(String)
	 */
	protected void removeDataCacheEntry(String key) {
		if(isLocalAvailable()){
			_dataCacheConnector.removeLocalDataCacheEntry(key);
		} else {
			// Unlike the put methods, the remove, purge and get methods do not catch exceptions
			// thrown on the embedded path.
			_dataCacheConnector.removeEmbeddedDataCacheEntry(key);
		}
	}

	/**
	 * @see DataCacheConnector#purgeDataCache()
	 */
	protected void purgeDataCache() {
		if(isLocalAvailable()){
			_dataCacheConnector.purgeDataCache();
		} else {
			_dataCacheConnector.purgeEmbeddedDataCache();
		}
	}

	/**
	 * @see ImageCacheConnector#purgeLocalImageCache()
	 */
	protected void purgeImageCache() {
		if(isLocalAvailable()){
			_imageCacheConnector.purgeLocalImageCache();
		}
		else {
			_imageCacheConnector.purgeEmbeddedImageCache();
		}
	}

	/**
	 * @see ImageCacheConnector#purgeLocalImageCache(String)
	 */
	protected void purgeImageCache(String projectName) {
		if(isLocalAvailable()){
			_imageCacheConnector.purgeLocalImageCache(projectName);
		}
		else {
			_imageCacheConnector.purgeEmbeddedImageCache(projectName);
		}
	}

	/**
	 * @see DataCacheConnector#getLocalDataCacheEntry(String, boolean)
	 * @param key
	 * @param update
	 * @return the cached data
	 */
	protected Object[][] getDataCacheEntry(String key, boolean update) {
		if(isLocalAvailable()){
			return _dataCacheConnector.getLocalDataCacheEntry(key, update);
		} else {
			return _dataCacheConnector.getEmbeddedDataCacheEntry(key, update);
		}
	}

	/**
	 * Method for accessing the UserAgent set within the HTTP Header
	 * @return the HTTP UserAgent
	 */
	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * Method for accessing the configuration name.
	 * @return the configuration name
	 */
	public String getProject() {
		return projectName;
	}

	/** Method for changing the HTTP UserAgent. Passing null restores
	 * the default toolkit user agent.
	 * @param locAgent
	 */
	public void setUserAgent(String locAgent) {
		this.userAgent = locAgent == null ? TOOLKIT_USER_AGENT : locAgent;
	}

	/** Method for changing the configuration the ToolKit points at.
	 * @param locProject
	 */
	public void setProject(String locProject) {
		// The new name takes effect on the next request, since getServerReply reads the field each
		// time.
		projectName = locProject;
	}
}
