package branorel.server.api;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import branorel.server.util.DefaultPageCreator;

/**
 * This class enables you to get an HTML page without the need to fire up an applet.
 * NSWebToolKit provides methods that allow you to easily display BranoRel
 * server-generated charts and maps in web applications.
 * <p>
 * The methods in this class make calls to the BranoRel server, which is an external entity. If
 * this server is down for any reason, your application may be adversely affected.
 *
 */
public class NSWebToolKit extends NSToolKit {
    /**
     * This is false unless setIncludeSessionId is called. Within this class it is read only by
     * getIncludeSessionId.
     */
    private boolean includeSessionId = false;

    /**
    * Default constructor.
    */
    public NSWebToolKit() { }

    /**
    * Creates an NSWebToolKit object using the specified servlet URL.
    * @param servletURL complete URL to the servlet.
    */
    public NSWebToolKit(String servletURL) {
        super(servletURL);
    }

    /**
    * Creates an NSWebToolKit object using the specified servlet URL,
    * license key and password.
    * @param servletURL complete URL to the servlet.
    * @param key Java option Key.
    * @param password Java option Password.
    */
    public NSWebToolKit(String servletURL, String key, String password) {
        super(servletURL, key, password);
    }

    /**
     * Creates an NSWebToolKit object using the specified servlet URL,
     * TCP/IP port and servlet property file name.
     * @param servletURL complete URL to the servlet.
     * @param port specified TCP/IP port of the servlet.
     * @param servletName name of the servlet property file.
     */
    public NSWebToolKit(String servletURL, int port, String servletName) {
        super(servletURL, port, servletName);
    }

    /**
     * Creates an NSWebToolKit object using the specified servlet URL,
     * TCP/IP port, license key, password, and servlet property file name.
     * @param servletURL complete URL to the servlet.
     * @param port specified TCP/IP port of the servlet.
     * @param key Java option Key.
     * @param password Java option Password.
     * @param servletName name of the servlet property file.
     */
    public NSWebToolKit(String servletURL, int port, String key, String password, String servletName) {
        super(servletURL, port, key, password, servletName);
    }

    /**
     * Creates an NSWebToolKit object using the specified servlet URL and servlet port,
     * license key, password, servlet property file name, and secure connection flag.
     *
     * @param servletURL complete URL to the servlet.
     * @param port specified TCP/IP port of the servlet.
     * @param key Java option Key.
     * @param password Java option Password.
     * @param servletName name of the servlet property file.
     * @param secure true if using SSL; otherwise false.
     */
    public NSWebToolKit(String servletURL, int port, String key, String password, String servletName,
                                                    boolean secure) {
                super(servletURL, port, key, password, servletName, secure);
    }


    /**
     * Returns a simple HTML string containing the chart image tag.
     *
     * @param chartFile name of the chart descriptor file. This name could also contain
     * URL parameters to override certain chart properties.
     * @param params Parameters to be passed along to BranoRel Server
     * @param req HttpServletRequest from the servlet that is displaying this chart
     * @return HTML string
     * @exception NSToolKitException if a BranoRel server error occurs
     * @exception IllegalArgumentException if a value is missing
     */
    public String getChartAsImageTag (String chartFile, Hashtable params,
                       HttpServletRequest req)
        throws IllegalArgumentException, NSToolKitException {
            return getChartPage(chartFile, params, req, false, null, false);
    }

    /**
     * Returns a simple HTML string that includes the chart image
     * as well as its image map.
     *
     * @param chartName name of the chart descriptor file. This name could also contain
     * URL parameters to override certain chart properties.
     * @param chartParams Parameters to be passed along to BranoRel Server
     * @param req HttpServletRequest from the servlet that is displaying this chart
     * @param fullPage whether the HTML stands alone as a full page and so includes
     * the rollover script
     * @return HTML string
     * @exception NSToolKitException if a BranoRel server error occurs
     * @exception IllegalArgumentException if a value is missing
     */
    public  String getChartAsImageAndMap(String chartName,
                          Hashtable chartParams,
                          HttpServletRequest req, boolean fullPage)
                          throws IllegalArgumentException, NSToolKitException
    {
        return getChartAsImageAndMap(chartName, chartParams, req, fullPage, "javascript://");
    }

    /**
     * Returns a simple HTML string that is the same as
     * {@link #getChartAsImageAndMap(String, Hashtable, HttpServletRequest, boolean)
     * getChartAsImageAndMap} but with the ability to set a default href for all shapes.
     * @param defaultHref Default href for all shapes. It is ignored if null or
     * "javascript://", and it is not set if the parameters already contain a
     * defaulthref entry or the chartName contains defaulthref=.
     * The parameter is used as-is.
     */
    public String getChartAsImageAndMap (String chartName,
                                         Hashtable chartParams,
                                         HttpServletRequest req, boolean fullPage,
                                         String defaultHref)
                                            throws IllegalArgumentException, NSToolKitException
    {
        // getMap is true, so the reply includes the image map and the drilldown page is built.
        return getChartPage(chartName, chartParams, req, fullPage, defaultHref, true);
    }

    /**
     * This method changes the caller's chartParams table: it may add defaulthref and type entries
     * and it removes nodataMessage.
     */
    protected String getChartPage(String chartName, Hashtable chartParams,
                                HttpServletRequest req, boolean fullPage,
                                String defaultHref, boolean getMap)
                                throws IllegalArgumentException, NSToolKitException {
        if(chartName == null)
            throw new IllegalArgumentException("Chart File parameter is NULL.");
        if(chartName.length()==0)
            throw new IllegalArgumentException("Chart Template parameter is invalid.");
        if(req==null)
            throw new IllegalArgumentException("Request is invalid.");

        if( (defaultHref != null) && !"javascript://".equals(defaultHref) ) {
            // A table is created only when a default href must be sent. A null table otherwise
            // stays null, and no PNG type is added below.
            if (chartParams == null) {
                chartParams = new Hashtable();
            }
            // An existing key, or any "defaulthref=" substring in the chart name, keeps the
            // caller's value and skips the default.
            if ((!chartParams.containsKey("defaulthref")) && (chartName.indexOf("defaulthref=") == -1)) {
                chartParams.put("defaulthref", defaultHref);
            }
        }
        // default image type is PNG unless given
        if ( chartParams != null && (!chartParams.containsKey("type")) && (chartName.indexOf("type=") == -1)){
            // The name check is a plain substring test, so any name containing "type=" also
            // suppresses the PNG default.
            chartParams.put("type", "PNG"); 
        }
        // The no-data message is taken out so it is not sent to the server, and is kept for error
        // type 1. The value must be a String or the cast fails.
        String nodataMsg = chartParams == null ? null : (String)chartParams.get("nodataMessage");
        if (nodataMsg != null)
            chartParams.remove("nodataMessage");
        // The reply's error text is read with length() below, so it is expected to be non-null.
        ServerGeneratedImage image = getChart(chartName, chartParams, getMap);

        // error type 2 is thrown; error type 1 shows the no-data message if one was given
        if((image.getError().length() > 0) && (image.getErrorType() == 2))
        {
            throw new NSToolKitException(image.getError());
        }
        else if (image.getErrorType() == 1 && nodataMsg != null)
            return nodataMsg;
        else
        {
            try {
            	if (chartParams != null) {
            		// Only the exact string "true" turns AJAX drilldown on. The entry stays in the
            		// table, so it was also sent with the request. With a null table the image
            		// keeps its own setting.
            		image.setUseAjax("true".equals(chartParams.get("__ajax_drilldown__")));
            	}
                if (getMap)
                {
                    return DefaultPageCreator.getDrillDownPage(image, fullPage,
                                                        req, defaultHref, accessible, altTemplate, chartDescription);
                }
                else
                    return  DefaultPageCreator.getImagePage(image, req, accessible, chartDescription);
            } catch (Exception e)
            {
				e.printStackTrace();
                // Only the message is kept; the original exception is not attached as a cause,
                // hence the printed trace.
                throw new NSToolKitException(e.getMessage());
            }
        }
    }

    /**
     * Returns a <code>boolean</code> indicating whether the session id
     * is to be included.
     *
     * @return <code>true</code> if the session id is to be included,
     * otherwise <code>false</code>.
     */
    public boolean getIncludeSessionId() {
        return includeSessionId;
    }

    /**
     * Sets whether the session id is to be included.
     *
     * @param includeSessionId <code>true</code> to include the session id,
     * otherwise <code>false</code>
     */
    public void setIncludeSessionId(boolean includeSessionId) {
        this.includeSessionId = includeSessionId;
    }
}
