/*
 * Client for a report server that fetches generated tables, charts, PDF output and data sets, and
 * manages a server-side data cache. Each public operation first asks isLocal(). When no server
 * name is set, it builds an NSLocalToolKit from the project, credentials and headers and delegates
 * to it. Otherwise it turns a parameter Hashtable into a query string, builds a project-relative
 * path with createFullURL and posts it through getServerReply(String,String), which picks one of
 * two HttpClient wrappers that share getResponse. Server name, port, credentials, SSL flag, user
 * agent and headers are instance state read when each request runs, so setters must be called
 * before the request.
 */
package branorel.server.api;

import telnovan.es.util.ServerReply;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import branorel.server.util.PageCreator;
import branorel.server.util.Util;

import org.apache.commons.httpclient.Header;

/**
 * Connection settings are per instance, but PROJECTS and defaultDataPage are static, so a change
 * to them affects every instance's URLs.
 */
public class NSToolKit {       
    /**
     * Inserted before a non-empty project name in createFullURL, and tested by getProjectContext;
     * it is not final, so it can be reassigned at run time.
     */
    public static String PROJECTS               = "/projects/";    
    /**
     * Default value of userAgent, and the value setUserAgent restores when given null.
     */
    public static final String TOOLKIT_USER_AGENT = "BranoRelServer Java ToolKit (Remote)";    
    
    /** 
     *  The parameter "nodataMessage" is passed in as a parameter 
     *  in a hashtable for the BranoRelServer APIs 
     *  (the shortcut methods).  The value of the parameter is to be a 
     *  string message that will be displayed some business report methods when 
     *  no data results from the generation of a report or data component 
     *  on the page.
     */
    public static final String PARAM_NODATA_MESSAGE = "nodataMessage";
    
    /**
     *  Indicates the request is an ajax "drilldown".
     */
    public static final String PARAM_AJAX_DRILLDOWN = "__ajax_drilldown__";
            
    /**
     * Path of the data cache endpoint that every cache operation posts to; it is built with a null
     * project, so it never gets the PROJECTS prefix.
     */
    protected static String defaultDataPage = "/DATACACHE";    
    /**
     * Port used until setServerInfo or setServerPort replaces it; a 6-argument constructor sets it
     * through setServerInfo.
     */
    private static final int defaultPort = 8001;
    
    /**
     * An empty or null server name puts the toolkit in local mode (see isLocal); the no-argument
     * constructor leaves it empty.
     */
    protected String serverName                 = "";
    protected int portNumber                    = defaultPort;
    protected String userName                   = "";
    protected String userPassword               = "";
    /**
     * Stored after checkFileAndProjectName, so it holds no leading or trailing slash and is never
     * null when set through the constructors or setProject.
     */
    protected String projectName                = ""; 
    protected String encoding                   = null;
    /**
     * Chooses https in HttpClientHandler3 and is passed as the secure flag to startSession in
     * HttpClientHandler2.
     */
    protected boolean secure                    = false;  
    
    /**
     * Created lazily by setHeader with lower-cased keys; handed to every NSLocalToolKit and copied
     * onto each remote request by getResponse.
     */
    protected Hashtable headers                 = null;
    
    /*
     *  Supports Accessibility Chart Descriptions embedded into
     *  server generated images.
     */
    protected boolean accessible                = false;
    protected String altTemplate                = null;
    protected String chartDescription           = null;
    
    /**
     * Sent as the User-Agent header on remote requests and passed to each NSLocalToolKit through
     * setUserAgent.
     */
    protected String userAgent                  = TOOLKIT_USER_AGENT;  
    
    /**
     * Values returned by getProjectContext; like PROJECTS they are not final.
     */
    public static int CONTEXT_SERVER            = 1;  
    public static int CONTEXT_DESIGNER          = 2;
    
    /**
     *  Class constructor.  If you use this constructor you
     *  will need to use the setServerInfo() method in order
     *  to direct the ToolKit to a BranoRel Server.
     */
    public NSToolKit() {    
    }
    
    /**
     *  Class constructor.
     *
     *  @param projectName The project directory containing the PGL/Chart/Table file.
     */
    public NSToolKit(String projectName) {       
        // Normalizes the name, so " /demo/ " is stored as "demo" and null as "".
        this.projectName = checkFileAndProjectName(projectName);
    }
    
    /**
     *  Class constructor.
     *
     *  @param projectName The project directory containing the PGL/Chart/Table file.
     *  @param userName The user name used to authenticate with the BranoRel Server.
     *  @param password The password used to authenticate with the BranoRel Server.
     */
    public NSToolKit(String projectName, String userName, String password) {        
        // The project name is normalized first by the one-argument constructor, then the
        // credentials are stored unchanged.
        this(projectName);        
        this.userName = userName;
        this.userPassword = password;
    }
    
    /**
     *  Class constructor.
     *
     *  @param serverName - the address of the BranoRel Server
     *  @param portNumber - the port on which the BranoRel Server is listening.  This is not necessarily port 80.
     *  @param projectName - the project directory containing the PGL/Chart/Table file.
     */
    public NSToolKit(String serverName, int portNumber, String projectName) {        
        this(projectName);
        // A non-empty server name switches every later call to remote mode; the name is trimmed,
        // so one made only of spaces leaves the toolkit local.
        setServerInfo(serverName, portNumber);        
    }
    
    /**
     *  Class constructor.
     *
     *  @param serverName - the address of the BranoRel Server
     *  @param portNumber the port on which the BranoRel Server is listening.  This is not necessarily port 80.
     *  @param projectName - the project directory containing the PGL/Chart/Table file.
     *  @param userName The user name used to authenticate with the BranoRel Server.
     *  @param password The password used to authenticate with the BranoRel Server.
     */
    public NSToolKit(String serverName, int portNumber, String projectName,
                     String userName, String password) {
                     
        // Delegates with useSSL false, so requests go over plain http.
        this(serverName, portNumber, projectName, userName, password, false);
    }
    
    /**
     *  Class constructor.
     *
     *  @param serverName - the address of the BranoRel Server
     *  @param portNumber the port on which the BranoRel Server is listening.  This is not necessarily port 80.
     *  @param projectName - the project directory containing the PGL/Chart/Table file.
     *  @param userName The user name used to authenticate with the BranoRel Server.
     *  @param password The password used to authenticate with the BranoRel Server.
     *  @param useSSL indicates to use SSL/HTTPS for the request
     */
    public NSToolKit(String serverName, int portNumber, String projectName,
                     String userName, String password, boolean useSSL) {
                     
        // Runs the server-and-project constructor first, so the server name is trimmed and the
        // project normalized before the credentials and SSL flag are set.
        this(serverName, portNumber, projectName);
        this.userName = userName;
        this.userPassword = password;
        this.secure = useSSL;        
    }
        
    /**
     * Depends only on the static PROJECTS: the default "/projects/" yields CONTEXT_SERVER (1),
     * while null or "" yields CONTEXT_DESIGNER (2).
     */
    public static int getProjectContext() {
        if (PROJECTS == null || PROJECTS.length() == 0) {
            return CONTEXT_DESIGNER;
        } else {        
            return CONTEXT_SERVER;
        }
    }
    public void setAccessibilityMode(boolean v) {
        accessible = v;
    }
    
    public boolean getAccessibilityMode() {
        return accessible;
    }
    
    public void setAMActiveLabelTextTemplate(String v) {
        altTemplate = v;
    }
    
    public String getAMActiveLabelTextTemplate() {
        return altTemplate;     
    }
    
    public void setAMChartDescription(String v) {
        chartDescription = v;
    }
        
    public String getAMChartDescription() {
        return chartDescription;     
    }
    
    
    /**
     *  Returns the default JavaScript for creating rollover (mouseover) 
     *  effects between ImageMap area tags.
     *
     *  @see #getScript(java.lang.String) 
     *  @return the default rollover Javascript code
     */
    public static String getRolloverJavaScript() {
        // Both script methods are static and pass straight to PageCreator, so they need no server
        // settings.
        return PageCreator.getRolloverJavaScript();
    }
    
    /**
     *  Retrieves the named JavaScript code from the resource.
     *
     *  @param name the name of the JavaScript to be retrieved.
     *  @return the requested JavaScript source code
     */
    public static String getScript(String name) {
        return PageCreator.getScript(name);
    }
    
    /**
     *  Sets the user credentials.
     *
     *  @param userName The user name used to authenticate with the BranoRel Server.
     *  @param password The password used to authenticate with the BranoRel Server.
     */
    public void setUserCredentials(String userName, String password) {
        // Credentials are read at request time; HttpClientHandler3 sends them only when the user
        // name is non-empty, and HttpClientHandler2 uses the same test to pick its startSession
        // call.
        this.userName = userName;
        this.userPassword = password;
    }
    
    /**
     *  Provides the ability to set both the server name and port number for a BranoRel Server.
     *
     *  @param serverName - the address of the BranoRel Server
     *  @param portNumber the port on which the BranoRel Server is listening.  This is not necessarily port 80.
     */
    public void setServerInfo(String serverName, int portNumber) {
        // Sets the name (trimmed) and then the port.
        setServerName(serverName);
        setServerPort(portNumber);
    }

    /**
     *  Sets the server name.
     *
     *  @param serverName - the address of the BranoRel Server
     */
    public void setServerName(String serverName) {
        // Null is stored as null, which isLocal also treats as local mode; any other value is
        // trimmed.
        this.serverName = serverName;
        if (serverName != null) {
            this.serverName = serverName.trim();
        }
    }

    /**
     *  Sets the server port number.
     *
     *  @param portNumber the port on which the BranoRel Server is listening.  This is not necessarily port 80.
     */
    public void setServerPort(int portNumber) {
        this.portNumber = portNumber;
    }

    /**
     *  Sets the project directory containing the PGL/Chart/Table file.
     *
     *  @param projectName The project directory containing the PGL/Chart/Table file.
     */
    public void setProject(String projectName) {
        // Same normalization as the constructors, so the stored name can be joined with PROJECTS
        // and a file name without doubled slashes.
        this.projectName = checkFileAndProjectName(projectName);
    }

    /**
     *  Sets the encoding of the server generated reply data.
     */
    public void setEncoding(String encodingValue) {
        this.encoding = encodingValue;
    }

    /**
     *  Returns the server name.
     *
     *  @return the address of the BranoRel Server
     */
    public String getServer() {
        return serverName;
    }
    
    /**
     *  Returns the BranoRel Server port number.
     *
     *  @return the port on which the BranoRel Server is listening.  This is not necessarily port 80.
     */
    public int getServerPort() {
        return portNumber;
    }
    
    /**
     *  Returns the project directory containing the PGL/Chart/Table file.
     *
     *  @return the name of the project for which this NSToolKit is targeting
     */
    public String getProject() {
        return projectName;
    }
    
    /**
     *  Returns the encoding of the communicated data between the ToolKit
     *  and the BranoRel Server.
     *
     *  @return the character encoding of communicated data.
     */
    public String getEncoding() {
        return this.encoding;
    }
    
    //----------------------------------------------//
    // Communicate with the Server for Files        //
    //----------------------------------------------//    
    
    public ServerReply getServerReply(String filename, Hashtable params) throws NSToolKitException {
        // Local mode builds a fresh NSLocalToolKit for this single call and copies the current
        // user agent onto it; no local toolkit is kept between calls.
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            return localToolKit.getServerReply(filename, params);
        } else {
            // A query string embedded in the file name is split off. For "report.pgl?a=1" the pair
            // a=1 is parsed, merged into params, and the request goes to "report.pgl".
            if (filename.indexOf("?") != -1) { 
                // check filename to see if it has parameters already...
                params = (params == null)? (new Hashtable()) : params;
                // Only the text after the first "?" is parsed, so any later "?" stays inside the
                // values.
                Hashtable listOfSupplementParams = Util.parseParameters(filename.substring(filename.indexOf("?") + 1));
                Util.combineHashtables(params, listOfSupplementParams);
                // The name is cut at the same first "?" so createFullURL receives a plain path.
                filename = filename.substring(0, filename.indexOf("?"));
            }
            // The merged table is flattened into one query string that the HTTP handlers send as
            // the POST body.
            String paramString = Util.createQueryString(params, (Hashtable) null);
            // The file name is made project-relative and encoded before the string overload posts
            // it.
            return getServerReply(createFullURL(filename), paramString);    
        }
    }
        
    /**
     * Any nodataMessage entry is taken out of the caller's Hashtable before the request, so it is
     * not sent to the server; the caller's table is left without that entry afterwards.
     */
    public String getTable(String filename, Hashtable params) throws NSToolKitException {        
        String nodataMessage = (params == null) ? null : (String)params.get(PARAM_NODATA_MESSAGE);
        
        if (nodataMessage != null) {
            params.remove(PARAM_NODATA_MESSAGE);
        }
                
        ServerGeneratedTable sgt = getServerGeneratedTable(filename, params);
        
        // On success the table bytes are decoded with the encoding that ServerGeneratedTable
        // reports.
        if (sgt.getErrorType() == ServerGeneratedTable.ERROR_SUCCESS) {
            return Util.newString(sgt.getTableData(), sgt.getEncoding());
        } else if (sgt.getErrorType() == ServerGeneratedTable.ERROR_NO_DATA) {
            // With no data, a caller-supplied message replaces whatever table content the server
            // returned; without one, that content is decoded and returned as is.
            return (nodataMessage != null) ? nodataMessage
                                           : Util.newString(sgt.getTableData(), sgt.getEncoding());
        } else {    
            // Any other error type becomes an NSToolKitException carrying the table's error text.
            throw new NSToolKitException(sgt.getError());        
        }    
    }
    
    /**
     * Remote mode adds "assgt"=true to the caller's table, or to a new one when params is null,
     * and parses the reply as XML into a ServerGeneratedTable.
     */
    public ServerGeneratedTable getServerGeneratedTable(String filename, Hashtable params) throws NSToolKitException {
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            return localToolKit.getServerGeneratedTable(filename, params);
        } else {
            if (params == null) {
                params = new Hashtable();            
            }
            params.put("assgt", "true");
            String paramString = Util.createQueryString(params, (Hashtable) null);
            // Goes through createFullURL directly, so, unlike getServerReply(String, Hashtable), a
            // "?" left in the file name is not split off here.
            ServerReply sr = getServerReply(createFullURL(filename), paramString);
            return ServerGeneratedTable.loadFromXML(sr.getContent(), sr.getEncoding());
        }
    }

    /**
     * Same flow as the two-argument getTable, except that the rows in data are supplied to the
     * table generator.
     */
    public String getTable(String filename, Hashtable params, Object[][] data) throws NSToolKitException {
        String nodataMessage = (params == null) ? null : (String)params.get(PARAM_NODATA_MESSAGE);
        
        if (nodataMessage != null) {
            params.remove(PARAM_NODATA_MESSAGE);
        }
        
        ServerGeneratedTable sgt = getServerGeneratedTable(filename, params, data);
        
        if (sgt.getErrorType() == ServerGeneratedTable.ERROR_SUCCESS) {
            return Util.newString(sgt.getTableData(), sgt.getEncoding());
        } else if (sgt.getErrorType() == ServerGeneratedTable.ERROR_NO_DATA) {
            return (nodataMessage != null) ? nodataMessage
                                           : Util.newString(sgt.getTableData(), sgt.getEncoding());
        } else {    
            throw new NSToolKitException(sgt.getError());        
        }
    }// end getTable()
    
    /**
     * Remote mode cannot send the rows inline. It stores them in the data cache under a key made
     * from "NSToolKit_getServerGeneratedTable-" and the current milliseconds, then points the
     * table at that entry through "cacheKey" and "tableDataSource".
     */
    public ServerGeneratedTable getServerGeneratedTable(String filename, Hashtable params, Object[][] data) throws NSToolKitException {
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            return localToolKit.getServerGeneratedTable(filename, params, data);
        } else {
            
            String datacacheKey = "NSToolKit_getServerGeneratedTable-" + String.valueOf(System.currentTimeMillis());
            
            if (params == null) {
                params = new Hashtable();            
            }
            params.put("cacheKey", datacacheKey);
            // The cache entry must be written before the table request so the server can read it
            // when it builds the table; 60 is passed as the entry's lifespan value.
            this.putDataCacheEntry(datacacheKey, data, 60);
            params.put("tableDataSource", "/DATACACHE.nds");
            
            // Reuses the two-argument remote path, which also adds "assgt" to the same table.
            return getServerGeneratedTable(filename, params);            
        }
    }
    
    // Chart File Template
    public String getChartPage(String filename, Hashtable params, String localfilename, boolean replace, String servletName) throws NSToolKitException {
        // Defaults fullcycle to true, so the chart request also carries drilldown=true.
        return getChartPage(filename, params, localfilename, replace, servletName, true);
    }

    /**
     * The file name is checked before any request, but the chart is generated before the file
     * checks. A file that then turns out to be protected still costs one server round trip.
     */
    public String getChartPage(String filename, Hashtable params, String localfilename, boolean replace, String servletName, boolean fullcycle) throws IllegalArgumentException, NSToolKitException {        
        if (localfilename == null) {
            throw new IllegalArgumentException("Image File Name parameter is NULL.");
        }
        
		ServerGeneratedImage sgi = getChart(filename, params, fullcycle);
		
        try {
            java.io.File fileObj = new java.io.File(localfilename);
            // An existing file is refused unless replace is true. A file that is read-only, hidden
            // or cannot be deleted is also refused; only after a successful delete does the method
            // go on.
            if (fileObj.exists() == true) {                
              if (replace == false) {                 
                throw new NSToolKitException("Image file already exists.");
              } else if (fileObj.canWrite() == false) {
                throw new NSToolKitException("Existing image file is READ-ONLY.");
              } else if (fileObj.isHidden() == true) {
                throw new NSToolKitException("Existing image file is HIDDEN.");
              } else if (fileObj.delete() == false) {                
                throw new NSToolKitException("Unable to remove existing image file.");
              } else {
                // do nothing, cruise on...
              }
            } // could check to see if the path part exists, but assume it does...
            // if the path isn't valid, an exception should be caught anyway...
        } catch (NSToolKitException tkException) {
            // NSToolKitExceptions raised above are rethrown as they are, so their specific
            // messages reach the caller instead of the generic wrapper below.
            throw tkException;
        } catch (Exception e) {
            // Other failures, for example a SecurityException from the File checks, are wrapped
            // with their message.
            throw new NSToolKitException("Error involving image file.  (ERROR: "+e.getMessage()+")");
        }
        
        try {
            // Writes the image bytes from ServerGeneratedImage to the given path; an IO problem
            // such as a missing directory surfaces here as "Unable to save image."
            java.io.FileOutputStream writeStream = new java.io.FileOutputStream(localfilename);
            writeStream.write(sgi.getImage());
            writeStream.close();
        } catch (Exception e) {        
            throw new NSToolKitException("Unable to save image.", e);
        }         
        
        // Returns the page markup that PageCreator builds from the chart and the servlet name, not
        // the image file path.
        return PageCreator.getDrillDownPage(sgi, servletName, true);        
    }
    
    /**
     * Null and empty names fail with IllegalArgumentException before any request is made.
     */
    public byte[] getPDFReport(String filename, Hashtable params) throws IllegalArgumentException, NSToolKitException {            
        if (filename == null) {
            throw new IllegalArgumentException("PGL File parameter is NULL.");
        }
        if (filename.length() == 0) {
            throw new IllegalArgumentException("PGL File parameter is invalid.");
        }
        
        Hashtable listOfParameters = null;
        // With a query in the name, its parsed pairs form a new table and the caller's params are
        // merged into it. Without one, the caller's table is used and modified directly, or a new
        // table is used when params is null.
        if (filename.indexOf("?") > -1) {
            String parameterString = filename.substring(filename.indexOf("?") +1);            
            listOfParameters = Util.parseParameters(parameterString);            
            Hashtable listOfParameters2 = (params != null) ? params : new Hashtable();
            Util.combineHashtables(listOfParameters, listOfParameters2);           
            filename = filename.substring(0, filename.indexOf("?"));
        } else {
            listOfParameters = (params != null) ? params : new Hashtable();
        }
        
        // drilldown=true is always set, overwriting any caller value.
        listOfParameters.put("drilldown", "true");
        
        // The type defaults to PDF only when absent, so a caller that passes type=HTML keeps it.
        if(!listOfParameters.containsKey("type")) {
            listOfParameters.put("type", "PDF");
        }
        
        // at this point, we are a go..
        ServerReply sr = getServerReply(filename, listOfParameters);        
        // Returns the raw reply bytes; no check on content type or size is made here.
        return sr.getContent();
    }
    
    /**
     * Mirrors getPDFReport for table files: same validation, query merging, forced drilldown and
     * PDF default type.
     */
    public byte[] getPDFTable(String filename, Hashtable params) throws IllegalArgumentException, NSToolKitException {                  
        if (filename == null) {
            throw new IllegalArgumentException("Table parameter is NULL.");
        }
        if (filename.length() == 0) {
            throw new IllegalArgumentException("Table parameter is invalid.");
        }
        
        Hashtable listOfParameters = null;
        if (filename.indexOf("?") > -1) {
            // check filename to see if it has parameters already...
            String parameterString = filename.substring(filename.indexOf("?") +1);            
            listOfParameters = Util.parseParameters(parameterString);            
            Hashtable listOfParameters2 = (params != null) ? params : new Hashtable();
            Util.combineHashtables(listOfParameters, listOfParameters2);            
            filename = filename.substring(0, filename.indexOf("?"));
        } else {
            listOfParameters = (params != null) ? params : new Hashtable();
        }
        
        // drilldown=true overwrites any caller value, as in getPDFReport.
        listOfParameters.put("drilldown", "true");
        
        // Only a missing type gets the PDF default.
        if(!listOfParameters.containsKey("type")) {
            listOfParameters.put("type", "PDF");
        }
        
        // at this point, we are a go..
        ServerReply sr = getServerReply(filename, listOfParameters);        
        
        // Raw PDF bytes, or whatever the server returned for another requested type.
        return sr.getContent();
    }
    
    public ServerGeneratedImage getChart(String filename, Hashtable params) throws IllegalArgumentException, NSToolKitException {
       // Defaults fullcycle to true.
       return getChart(filename, params, true);     
    }

    /**
     * The two messages name the file differently, but both checks run before any parameter
     * handling or request.
     */
    public ServerGeneratedImage getChart(String filename, Hashtable params, boolean fullcycle) throws IllegalArgumentException, NSToolKitException {                
        if (filename == null) {
            throw new IllegalArgumentException("Chart File parameter is NULL.");
        }        
        if (filename.length() == 0) {
            throw new IllegalArgumentException("Chart Template parameter is invalid.");
        }

        Hashtable listOfParameters = null;
        if (filename.indexOf("?") > -1) {
            // check filename to see if it has parameters already...
            String parameterString = filename.substring(filename.indexOf("?") +1);            
            listOfParameters = Util.parseParameters(parameterString);            
            // Caller params, which may be null here, are merged into the pairs parsed from the
            // name's query string.
            Util.combineHashtables(listOfParameters, params);  
            filename = filename.substring(0, filename.indexOf("?"));
        } else {
            // Without a query string the caller's own Hashtable is used, so the entries added
            // below remain in it after the call.
            listOfParameters = params;
        }
        // Ensures a table exists both for the chart check and for the flags added in remote mode.
        if (listOfParameters == null) {
            listOfParameters = new Hashtable();
        }
        // The chart parameter check runs before the mode choice, so local and remote requests both
        // see its effect.
        Util.checkHashtableParametersForChart(listOfParameters);        
        if (isLocal()) {            
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            return localToolKit.getChart(filename, listOfParameters, fullcycle);
        } else {                                
        
            // "assgi"=true asks the server for a packaged image that ServerGeneratedImage.load can
            // read; drilldown is added only for a full cycle.
            listOfParameters.put("assgi", "true");
            if (fullcycle) {
                listOfParameters.put("drilldown", "true");
            }
            
            ServerGeneratedImage image = new ServerGeneratedImage();                    
            // Uses the Hashtable overload of getServerReply, which applies the project path and
            // encoding.
            ServerReply sr = getServerReply(filename, listOfParameters);
            try {
                // A reply that cannot be loaded does not throw: the image records the exception
                // text with error type 2, so callers must check the error type. HTTP failures
                // still throw from getServerReply.
                image.load(sr.getContent(), sr.getEncoding());
            } catch (Exception e) {
                image.setError(e.toString());
                image.setErrorType(2);
            }
            return image;
        }
    }        
    
    //----------------------------------------------//
    // Communicate with the NDSServer for Data     //
    //----------------------------------------------//
    
    public Object[][] getNDSData(String dataSrc, Hashtable params) throws NSToolKitException {
        // Local mode returns the local toolkit's array directly; remote mode fetches NCXML and
        // converts it, so both modes give the same array shape.
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            return localToolKit.getNDSData(dataSrc, params);
        } else {
            String result = getNDSDataAsNCXML(dataSrc, params);
            return Util.convertNCXMLToObjectArray(result);
        }
    }
    
    /**
     * Builds the CSV from the array, so it has the same local and remote behavior as getNDSData;
     * the delimiter, for example ',' or ';', goes to Util.convertToCSV.
     */
    public String getNDSDataAsCSV(String dataSrc, Hashtable params, char delimiter) throws NSToolKitException {
        Object[][] data = getNDSData(dataSrc, params);
        return Util.convertToCSV(data, delimiter);
    }
        
    /**
     * Local mode converts the local array to NCXML, so callers get the same text format in either
     * mode.
     */
    public String getNDSDataAsNCXML(String dataSrc, Hashtable params) throws NSToolKitException {
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            Object[][] data = localToolKit.getNDSData(dataSrc, params);
            return Util.convertToNCXML(data);
        } else {
            if (params == null) {
                params = new Hashtable();            
            }
            // "output"=remote is added to the caller's table, or to a new one, to ask for NCXML;
            // the reply bytes are decoded by Util.newString.
            params.put("output", "remote");
            return Util.newString(getServerReply(dataSrc, params));
        }
    }
    
    /**
     * A thin conversion of getNDSData's array into a Vector.
     */
    public Vector getNDSDataAsVector(String dataSrc, Hashtable params) throws NSToolKitException {
        Object data[][] = getNDSData(dataSrc, params);
        return Util.convertToVector(data);
    }
    
    /**
     * includeHeaders is passed to Util.convertObjectArrayToResultSet together with the array from
     * getNDSData.
     */
    public ResultSet getNDSDataAsResultSet(String dataSrc, Hashtable params, boolean includeHeaders) throws NSToolKitException {
        Object data[][] = getNDSData(dataSrc, params);
        return Util.convertObjectArrayToResultSet(data, includeHeaders);
    }
    
    /**
     * Remote mode converts the ResultSet to NCXML and reuses the String overload, so the server
     * receives the same request shape as for NCXML input.
     */
    public void putDataCacheEntry(String key, ResultSet results, int age) throws NSToolKitException {
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            localToolKit.putDataCacheEntry(key, results, age);
        } else {      
            String xml = Util.convertResultSetToNCXML(results);
            putDataCacheEntry(key, xml, age);
        }
    }
    
    /** Puts NCXML data into the DataCache */
    public void putDataCacheEntry(String key, String xml, int age) throws NSToolKitException {
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            localToolKit.putDataCacheEntry(key, xml, age);
            return;
        } else {
            Hashtable params = new Hashtable();
            params.put("operation", "put");
            params.put("cachekey", key);
            params.put("lifespan", String.valueOf(age));
            params.put("ncxml", xml);            
            String paramString = Util.createQueryString(params, (Hashtable) null);
            // Posts to the data cache path without a project prefix; the reply content is
            // discarded and only HTTP errors surface as exceptions.
            getServerReply(createFullURL(defaultDataPage, null, true), paramString);
        }    
    }
    
    /** Puts XML into the DataCache, to be read by the named parser class */
    public void putDataCacheEntry(String key, String xml, String parserName, int age) throws NSToolKitException {
        // Unlike the NCXML overload, it uses operation "puttoparser" and sends the raw XML with
        // the parser name for the server to apply.
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());
            localToolKit.putDataCacheEntry(key, xml, parserName, age);            
            return;
        } else {
            Hashtable params = new Hashtable();
            params.put("operation", "puttoparser");
            params.put("cachekey", key);
            params.put("xml", xml);
            params.put("lifespan", String.valueOf(age));
            params.put("parser", parserName);
            
            String paramString = Util.createQueryString(params, (Hashtable) null);
            getServerReply(createFullURL(defaultDataPage, null, true), paramString);
        }
    }
    
    /**
     * Remote mode converts the array to NCXML and reuses the String overload;
     * getServerGeneratedTable with data depends on this path.
     */
    public void putDataCacheEntry(String key, Object[][] data, int age) throws NSToolKitException {
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            localToolKit.putDataCacheEntry(key, data, age);
            return;
        } else {
            String xml = Util.convertToNCXML(data);
            putDataCacheEntry(key, xml, age);
        }    
    }
    
    /**
     * Removes a single entry by key; remote mode sends operation "remove" to the data cache path.
     */
    public void removeDataCacheEntry(String key) throws NSToolKitException {
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            localToolKit.removeDataCacheEntry(key);
        } else {          
            Hashtable params = new Hashtable();
            params.put("operation", "remove");
            params.put("cachekey", key);
            String paramString = Util.createQueryString(params, (Hashtable) null);
            getServerReply(createFullURL(defaultDataPage, null, true), paramString);
        }    
    }
    
    /**
     * "removeAll" names no key, so it targets every cache entry the server holds.
     */
    public void purgeDataCache() throws NSToolKitException {
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            localToolKit.purgeDataCache();
            return;
        } else {          
            Hashtable params = new Hashtable();
            params.put("operation", "removeAll");
            String paramString = Util.createQueryString(params, (Hashtable) null); 
            getServerReply(createFullURL(defaultDataPage, null, true), paramString);
        }    
    }
    
    /**
     * Remote mode reads NCXML through getDataCacheEntryAsNCXML and converts it, matching the local
     * array shape.
     */
    public Object[][] getDataCacheEntry(String key, boolean autoRemove) throws NSToolKitException {
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            return localToolKit.getDataCacheEntry(key, autoRemove);
        } else {
            String xml = getDataCacheEntryAsNCXML(key, autoRemove);
            return Util.convertNCXMLToObjectArray(xml);
        }
    }    
    
    /**
     * Local mode converts the local array to NCXML so both modes return text in the same format.
     */
    public String getDataCacheEntryAsNCXML(String key, boolean autoRemove) throws NSToolKitException {
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            Object[][] data = localToolKit.getDataCacheEntry(key, autoRemove);
            return Util.convertToNCXML(data);
        } else {            
            Hashtable params = new Hashtable();
            params.put("operation", "get");
            params.put("cachekey", key);
            // autoRemove is sent under the name "refresh" as "true" or "false".
            params.put("refresh", String.valueOf(autoRemove));
            String paramString = Util.createQueryString(params, (Hashtable) null);
            ServerReply sr = getServerReply(createFullURL(defaultDataPage, null, true), paramString);
            return Util.newString(sr); 
        }    
    }
    
    /**
     * Sends "purgeimage" with no project name; compare the overload below, which adds one.
     */
    public void purgeImageCache() throws NSToolKitException {
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            localToolKit.purgeImageCache();
            return;
        } else {          
            Hashtable params = new Hashtable();
            params.put("operation", "purgeimage");
            String paramString = Util.createQueryString(params, (Hashtable) null);
            getServerReply(createFullURL(defaultDataPage, null, true), paramString);
        }
    }
    
    /**
     * The parameter shadows the projectName field, so both the local toolkit and the remote
     * "projectname" value use the argument rather than this instance's project.
     */
    public void purgeImageCache(String projectName) throws NSToolKitException {
        if (isLocal()) {
            NSLocalToolKit localToolKit = new NSLocalToolKit(projectName, userName, userPassword, headers);
            localToolKit.setUserAgent(getUserAgent());            
            localToolKit.purgeImageCache(projectName);
            return;
        } else {          
            Hashtable params = new Hashtable();
            params.put("operation", "purgeimage");
            params.put("projectname", projectName);
            String paramString = Util.createQueryString(params, (Hashtable) null);
            getServerReply(createFullURL(defaultDataPage, null, true), paramString);
        }
    }
    
    /**
     * Converts the result of getDataCacheEntry, so autoRemove has the same effect as there.
     */
    public ResultSet getDataCacheEntryAsResultSet(String key, boolean autoRemove, boolean includeHeaders) throws NSToolKitException {
        Object[][] data = getDataCacheEntry(key, autoRemove);
        return Util.convertObjectArrayToResultSet(data, includeHeaders);
    }
    
    
    /* ************************ HELPER METHODS ********************* */
    protected ServerReply getServerReply(String requestURL, String paramString) throws NSToolKitException {
        
        // A new handler is chosen on every request; there is no cached client or connection reuse
        // between calls.
        try {
            HttpClientHandler hc;
            
            // HttpClient versions that still have endSession() use the session based API
            try
            {
              // Reflection probe: if HttpClient has a no-argument endSession method, the
              // session-based HttpClientHandler2 is used; otherwise NoSuchMethodException selects
              // HttpClientHandler3.
              Class params[] = {};
              Method m = org.apache.commons.httpclient.HttpClient.class.getMethod("endSession",params);
              hc = new HttpClientHandler2();
            }
            catch (NoSuchMethodException e)
            {
              hc = new HttpClientHandler3();
            }
            return hc.getServerReply(requestURL, paramString);
        } catch(Exception e) {
            // Checked and runtime exceptions are wrapped with their cause.
            throw new NSToolKitException("Remote HTTP request failed", e);
        } catch (Throwable e) {
            // Errors such as linkage failures are printed and rethrown as an NSToolKitException
            // without the cause attached.
            e.printStackTrace();
            throw new NSToolKitException("Remote HTTP request failed due to internal error");
        }
    }
    
    protected String createFullURL(String fileName) {
        // Uses this instance's normalized project name and always encodes.
        return createFullURL(fileName, projectName, true);
    }
    
    /**
     * For fileName "charts/sales.chart" and project "demo" the path is
     * "/projects/demo/charts/sales.chart". With an empty project it is "/charts/sales.chart";
     * either result is then passed through Util.encode as a whole.
     */
    protected static String createFullURL(String fileName, String projectName, boolean encode) {
        if (projectName == null) {
            // Null is treated as no project, so the PROJECTS prefix is skipped.
            projectName = "";
        }
        fileName = checkFileName(fileName);
        String fileNamePrefix = "";
        if (!fileName.startsWith("/")) {
            // A slash is added only when the file name lacks one, so "a.pgl" and "/a.pgl" give the
            // same path.
            fileNamePrefix = "/";
        }
        if (projectName.length() > 0) {
            // Reads the static PROJECTS at call time, so a changed value affects all later URLs.
            projectName = PROJECTS + projectName;
        }
        String urlFile = projectName + fileNamePrefix + fileName;
        
        if (encode) {
            urlFile = Util.encode(urlFile);
        }
        return urlFile;
    }
    
    /** If file name is a URI, returns just the File part of the URI.  */
    protected static String checkFileName(String filename) {
        // Quick check for most cases, a simple test to see if it is a URI...
        if (filename.indexOf("://") == -1){
            // Names without "://" are returned unchanged, so relative paths skip URL parsing.
            return filename;
        }        
        
        try {
            // try to cast it as URL so we can use it to parse the URL.
            URL tempURL = new URL(filename); 
            return tempURL.getFile();
        } catch (MalformedURLException mue) {
            // A string with "://" that java.net.URL cannot parse, for example one with an unknown
            // scheme, is returned unchanged.
            return filename;
        }
    }
    
    /**
     * Trims whitespace, then removes at most one leading and one trailing slash: " /demo/ " gives
     * "demo", "//a//" gives "/a/", and null gives "".
     */
    protected static String checkFileAndProjectName(String s) {
        if (s == null) {
            return "";
        }
        
        s = s.trim();
        
        if (s.startsWith("/")) {
            s = s.substring(1);
        }
        
        if (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        
        return s;    
    }
    
    /**
     * Remote mode needs a non-empty server name. Since setServerName trims, a name made only of
     * spaces also selects local mode.
     */
    protected boolean isLocal() {
        if ((serverName != null) && (serverName.length() != 0)) {
            return false;
        }            
        return true;    
    }
    
    //----------------------------------------------//
    // Header Settings
    //----------------------------------------------//    
        
    public String getUserAgent() {
        return userAgent;
    }
    
    public void setUserAgent(String userAgent) {
        // Null restores TOOLKIT_USER_AGENT, so userAgent is never null after this setter.
        this.userAgent =  (userAgent == null) ? TOOLKIT_USER_AGENT : userAgent;
    }
    
    /** Sets a request header; the name is stored in lower case. */
    public void setHeader(String name, String value) {
        // A null name or value is ignored rather than clearing the header; removeHeader is the way
        // to drop one.
        if (name == null || value == null) {
            return;
        }
        
        if (headers == null) {
            headers = new Hashtable();        
        }
        
        // Lower-casing makes "X-Token" and "x-token" the same key, so the later call replaces the
        // earlier value.
        headers.put(name.toLowerCase(), value);
    }
    
    /** Removes a request header. */
    public void removeHeader(String name) {
        if ((name == null) || (headers == null)) {
            return;
        }
        
        // The name is lower-cased to match how setHeader stored it.
        headers.remove(name.toLowerCase());    
    }
    
    // WRAPPER FOR HTTP Client REQUESTS
    private abstract class HttpClientHandler {
        /**
         * Takes the path from createFullURL and the query string, and returns the parsed reply or
         * throws NSToolKitException.
         */
        abstract ServerReply getServerReply(String requestPath, String content) throws NSToolKitException;
        /**
         * Each subclass releases resources in the way its HttpClient API supports; getResponse
         * calls it on both the success and failure paths.
         */
        protected abstract void closeConnection(org.apache.commons.httpclient.HttpClient client, org.apache.commons.httpclient.HttpMethodBase method);
        /**
         * Shared request flow: apply headers, execute, read the body, close, then check the
         * status. Subclasses only prepare the client and the POST method.
         */
        protected ServerReply getResponse(org.apache.commons.httpclient.HttpClient client, org.apache.commons.httpclient.HttpMethodBase method) throws NSToolKitException {
            if (headers != null) {                    
                String key;
                
                // Stored headers are applied first, and the fixed headers below are set after
                // them.
                for (Enumeration e = headers.keys(); e.hasMoreElements();) {
                    key = (String)e.nextElement();
                    method.setRequestHeader(key, (String)headers.get(key));
                }            
            }
            
            // The fixed headers are applied last on every request, with the current user agent.
            method.setRequestHeader("User-Agent", userAgent);                
            method.setRequestHeader("Accept", "*/*");                
            // The port is left out of Host only for 80, so the default gives "server:8001" and
            // port 80 gives just "server".
            method.setRequestHeader("Host", serverName + ((portNumber == 80) ? "" : ":" + portNumber));
            // Declares a form-encoded UTF-8 body, matching the query string that the handlers send
            // as the POST body.
            method.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            
            int statusCode ;
            Header contentTypeHeader;
            byte[] response;
            
            try {
                // The status code, Content-Type and body are all read before closeConnection, so
                // they stay available after the connection is released.
                statusCode = client.executeMethod(method);
                contentTypeHeader = method.getResponseHeader("Content-Type");
                try {
                    // getResponseBody may throw a NullPointerException when no response is returned
                    response =  method.getResponseBody();
                } catch(NullPointerException npe) {
                    // A missing body is passed on as null to ServerReply instead of failing the
                    // request.
                    response = null;
                }
                closeConnection(client, method); 
            } catch (Exception e) {
                // Releases the connection before wrapping the failure, so an exception during
                // execution does not skip cleanup.
                closeConnection(client, method);
                throw new NSToolKitException(e);
            }                
            // The Content-Type value, or null when absent, goes to ServerReply together with the
            // body.
            ServerReply sr = new ServerReply(response, (contentTypeHeader == null) ? null : contentTypeHeader.getValue());
            
            // Any status of 400 or more throws, using the decoded reply body as the message; lower
            // codes, including redirects, are returned as replies.
            if (statusCode >= 400) {
                throw new NSToolKitException(Util.newString(sr));
            }
            
            return sr;
        }
    }
    
    /**
     * Used when HttpClient has no endSession; it calls the HttpClient methods directly.
     */
    private class HttpClientHandler3 extends HttpClientHandler {
        ServerReply getServerReply(String requestPath, String content) throws NSToolKitException {
            
            org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
            StringBuffer fullURL = new StringBuffer();

            fullURL.append(secure ? "https://" : "http://").append(serverName).append(':').append(portNumber).append(requestPath);

            org.apache.commons.httpclient.methods.PostMethod method = new org.apache.commons.httpclient.methods.PostMethod(fullURL.toString());

            // Credentials are registered for AuthScope.ANY only when a user name is set; the
            // password is passed as stored, which may be null or empty.
            if ((userName != null)
                    && (userName.length() > 0)) {
                client.getState().setCredentials(
                        org.apache.commons.httpclient.auth.AuthScope.ANY,
                        new org.apache.commons.httpclient.UsernamePasswordCredentials(userName, userPassword));
            }
            // Drops the first character of the query string, so "?a=1" becomes "a=1"; a string of
            // one character or fewer sends no body.
            content = (content == null || content.length() <= 1) ? null : content.substring(1);
            method.setRequestBody(content);
            
            return getResponse(client, method);    
        }
        
        /**
         * Looks up and invokes releaseConnection by reflection on the method; any failure in that
         * call is ignored.
         */
        protected void closeConnection(org.apache.commons.httpclient.HttpClient client, org.apache.commons.httpclient.HttpMethodBase method) {
          try
          {
            Class params[] = {};
            Method m = org.apache.commons.httpclient.HttpMethodBase.class.getMethod("releaseConnection",params);
            Object[] params2 = {};
            m.invoke(method,params2);
          }
          catch (Exception e)
          {
          }
        }
        
    }
    
    /**
     * Used when HttpClient has endSession; every session call is made through reflection so the
     * class also loads against HttpClient builds that lack these methods.
     */
    private class HttpClientHandler2 extends HttpClientHandler {
        ServerReply getServerReply(String requestPath, String content) throws NSToolKitException {
            
            org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
        
            try {
              if ((userName != null)
                   && (userName.length() > 0)) {
              
                // Signature of startSession with host, port, credentials and secure flag, chosen
                // only when a user name is set.
                Class[] params2 =  {String.class, int.class, org.apache.commons.httpclient.Credentials.class, boolean.class};              
                Method m2 = org.apache.commons.httpclient.HttpClient.class.getMethod("startSession", params2);                
                Object[] params3 = {serverName, new Integer(portNumber), new org.apache.commons.httpclient.UsernamePasswordCredentials(userName, userPassword), new Boolean(secure)};            
                m2.invoke(client, params3);
                
                
              } 
              else 
              {                                
                // Signature of startSession without credentials, used for anonymous requests.
                Class[] params =  {String.class, int.class, boolean.class};              
                Method m = org.apache.commons.httpclient.HttpClient.class.getMethod("startSession",params);
                Object[] params2 = {serverName, new Integer(portNumber), new Boolean(secure)};
                m.invoke(client,params2);
                
              } 
              
              // The POST method gets only the path, since the session already holds host, port and
              // scheme.
              org.apache.commons.httpclient.methods.PostMethod method = new org.apache.commons.httpclient.methods.PostMethod(requestPath);
              
              Class[] params2 =  {String.class};
              // setRequestBody(String) is also called reflectively; the same first-character trim
              // as in HttpClientHandler3 applies.
              Method m2 = org.apache.commons.httpclient.methods.PostMethod.class.getMethod("setRequestBody", params2);
              content = (content == null || content.length() <= 1) ? null : content.substring(1);
              Object[] params3 = {content};
              m2.invoke(method, params3);
              
              return getResponse(client, method);
              
            } catch (Exception e) {
               // Any exception in this block, including an NSToolKitException raised by
               // getResponse, is wrapped under this message with the original as its cause.
               throw new NSToolKitException("Error starting HTTP session", e);
            }
        }
           
        /**
         * Ends the session through reflection; any failure in that call is ignored.
         */
        protected void closeConnection(org.apache.commons.httpclient.HttpClient client, org.apache.commons.httpclient.HttpMethodBase method) {
          try
          {
            Class params[] = {};
            Method m = org.apache.commons.httpclient.HttpClient.class.getMethod("endSession",params);
            Object[] params2 = {};
            m.invoke(client,params2);
          }
          catch (Exception e)
          {
          }
      }
    } 
}
