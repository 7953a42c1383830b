package branorel.server.api;

import java.util.Hashtable;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

import branorel.server.util.PortletPageCreator;

/**
 * This class enables you to get an HTML page without the need to fire up an applet.
 * NSPortletToolKit provides methods that allow you to easily display BranoRel
 * server-generated charts and maps in portlet applications.
 * <p>
 * The methods in this class make calls to the BranoRel server, which is an external entity. If
 * this server is down for any reason, your application may be adversely affected.
 */
public class NSPortletToolKit extends NSToolKit
{
    /**
    * Default constructor.
    */
   public NSPortletToolKit() { }

   /**
    * Creates an NSPortletToolKit object using the specified servlet URL.
    * @param servletURL complete URL to the servlet.
    */
   public NSPortletToolKit(String servletURL) { super(servletURL); }

   /**
    * Creates an NSPortletToolKit object using the specified servlet URL,
    * license key and password.
    * @param servletURL complete URL to the servlet.
    * @param key Java option Key.
    * @param password Java option Password.
    */
   public NSPortletToolKit(String servletURL, String key, String password) 
    {    super(servletURL, key, password);}


    /**
     * Creates an NSPortletToolKit object using the specified servlet URL,
     * TCP/IP port and servlet property file name.
    * @param servletURL complete URL to the servlet.
    * @param port specified TCP/IP port of the servlet.
    * @param servletName name of the servlet property file.
     */
    public NSPortletToolKit (String servletURL, int port, String servletName) 
    {   super(servletURL, port, servletName);}

    /**
    * Creates an NSPortletToolKit object using the specified servlet URL,
    * TCP/IP port, license key, password, and servlet property file name.
    * @param servletURL complete URL to the servlet.
    * @param port specified TCP/IP port of the servlet.
    * @param key Java option Key.
    * @param password Java option Password.
    * @param servletName name of the servlet property file.
    */
   public NSPortletToolKit (String servletURL, int port, String key, 
                        String password, String servletName) 
   { super(servletURL, port, key, password, servletName);}


    /**
    * Creates an NSPortletToolKit object using the specified servlet URL,
    * TCP/IP port, license key, password, servlet property file name, and
    * secure connection flag.
    * @param servletURL complete URL to the servlet.
    * @param port specified TCP/IP port of the servlet.
    * @param key Java option Key.
    * @param password Java option Password.
    * @param servletName name of the servlet property file.
    * @param secure true if using SSL; otherwise false.
    */
   public NSPortletToolKit (String servletURL, int port, String key, 
                        String password, String servletName, boolean secure) 
   {    super(servletURL, port, key, password, servletName, secure);}


    /**
     * Returns a simple HTML string containing the chart image tag.
     *
     * @param chartFile name of the chart descriptor file. This name could also contain
     * URL parameters to override certain chart properties.
     * @param params Parameters to be passed along to BranoRel Server
     * @param req PortletRequest from the portlet that is displaying this chart
     * @param res PortletResponse from the portlet that is displaying this chart
     * @return HTML string
     * @exception NSToolKitException if a BranoRel server error occurs
     * @exception IllegalArgumentException if a value is missing
     */
    public String getChartAsImageTag (String chartFile, Hashtable params,
                       PortletRequest req, PortletResponse res) 
                       throws IllegalArgumentException, NSToolKitException
	{ return getChartPage( chartFile, params, req, res, false, null, false); }

    /**
     * Returns a simple HTML string that includes the chart image
     * as well as its image map.
     *
     * @param chartName name of the chart descriptor file. This name could also contain
     * URL parameters to override certain chart properties.
     * @param chartParams Parameters to be passed along to BranoRel Server
     * @param req PortletRequest from the portlet that is displaying this chart
     * @param res PortletResponse from the portlet that is displaying this chart
     * @param fullPage whether the HTML stands alone as a full page and so includes
     * the rollover script
     * @return HTML string
     * @exception NSToolKitException if a BranoRel server error occurs
     * @exception IllegalArgumentException if a value is missing
     */
    public  String getChartAsImageAndMap(String chartName,
                          Hashtable chartParams,
                          PortletRequest req, PortletResponse res, boolean fullPage)
                          throws IllegalArgumentException, NSToolKitException
    {
        return getChartAsImageAndMap(chartName, chartParams, 
                                     req, res, fullPage, "javascript://");
    }

    /**
     * Returns a simple HTML string that is the same as
     * {@link #getChartAsImageAndMap(String, Hashtable, PortletRequest, PortletResponse, boolean)
     * getChartAsImageAndMap} but with the ability to set a default href for all shapes.
     * @param defaultHref Default href for all shapes. It is ignored if null or
     * "javascript://", and it is not set if the parameters already contain a
     * defaulthref entry or the chartName contains defaulthref=.
     * The parameter is used as-is.
     */
    public String getChartAsImageAndMap (String chartName,
                                         Hashtable chartParams,
                                         PortletRequest req, PortletResponse res,
					 boolean fullPage,
					 String defaultHref)
						    throws IllegalArgumentException, NSToolKitException
    {
        // getMap is true, so the reply includes the image map and a drilldown page is built with
        // the default servlet name.
        return getChartPage(chartName, chartParams, req, res, fullPage, defaultHref, true);
    }

    /**
     * Same as
     * {@link #getChartAsImageAndMap(String, Hashtable, PortletRequest, PortletResponse, boolean, String)
     * getChartAsImageAndMap},
     * but allows you to use a different servlet for the image.
     * @param servletName the servlet URL the image is fetched from; it replaces the
     * default servlet name.
     *
     * @see #getChartAsImageAndMap(String, Hashtable, PortletRequest, PortletResponse, boolean, String)
     */
    public String getChartAsImageAndMap(String chartName,
                          Hashtable chartParams,
                          PortletRequest req, PortletResponse res,
                          boolean fullPage,
                          String defaultHref,
                          String servletName)
                          throws IllegalArgumentException, NSToolKitException
    {
        // Same path as the overload above, except the given servlet name replaces the default
        // one.
        return getChartPage(chartName, chartParams, req, res, fullPage,
                            defaultHref, true,  servletName);
    }

    /**
     * Passing a null servlet name makes the main overload use the creator's default servlet name.
     */
    protected String getChartPage(String chartName, Hashtable chartParams,
                                PortletRequest req, PortletResponse res, boolean fullPage,
				String defaultHref, boolean getMap)
                                throws IllegalArgumentException, NSToolKitException
    {
        return getChartPage(chartName, chartParams,
                                         req, res, fullPage, defaultHref, getMap, null);
    }

    /**
     * This method changes the caller's chartParams table: it may add defaulthref and type entries
     * and it removes nodataMessage. Arguments are validated before anything is sent to the server.
     */
    protected String getChartPage(String chartName, Hashtable chartParams,
                                PortletRequest req, PortletResponse res, boolean fullPage,
				String defaultHref, boolean getMap, String servletName)
                                throws IllegalArgumentException, NSToolKitException
    {
        if(chartName == null)
            throw new IllegalArgumentException("Chart File parameter is NULL.");
        if(chartName.length()==0)
            throw new IllegalArgumentException("Chart Template parameter is invalid.");
        if(req==null)
            throw new IllegalArgumentException("Request is invalid.");

        if( (defaultHref != null) && !"javascript://".equals(defaultHref) )
        {
            // A table is created only when a default href must be sent. A null table otherwise
            // stays null, and then no PNG type is added below either.
            if (chartParams == null)
                chartParams = new Hashtable();
            // Values given by the caller win. An existing key, or any "defaulthref=" substring in
            // the chart name such as "bar.chart?defaulthref=x", keeps the default out.
            if ( (!chartParams.containsKey("defaulthref")) && (chartName.indexOf("defaulthref=") == -1))
                chartParams.put("defaulthref", defaultHref);
        }
		// default image type is PNG unless given
		if ( chartParams != null && (!chartParams.containsKey("type")) && (chartName.indexOf("type=") == -1)){
				// The name check is a plain substring test, so any name containing "type=" (for
				// example "charttype=bar") also suppresses the PNG default.
				chartParams.put("type", "PNG"); 
		}
        // The no-data message is removed before the request so it is not sent to the server, and
        // is kept locally for error type 1. The value must be a String or the cast fails.
        String nodataMsg = chartParams == null ? null : (String)chartParams.get("nodataMessage");
        if (nodataMsg != null)
            chartParams.remove("nodataMessage");
        // The reply's error text is read with length() below, so it is expected to be non-null. An
        // error type other than 1 or 2 falls through to page creation.
        ServerGeneratedImage image = getChart(chartName, chartParams, getMap);

        // error type 2 is thrown; error type 1 shows the no-data message if one was given
        if((image.getError().length() > 0) && (image.getErrorType() == 2)) 
		throw new NSToolKitException(image.getError());
        else if (image.getErrorType() == 1 && nodataMsg != null)
            return nodataMsg;
        else {
            // Any failure while building the page becomes an NSToolKitException that carries only
            // the message. The original exception is not attached as a cause, which is why its
            // trace is printed first.
            try {
		if (getMap)
		{
		    // A null servlet name selects the creator's default servlet name.
		    if (servletName == null)
		        return PortletPageCreator.getDrillDownPage(image, fullPage, req, res,
		                                            defaultHref, accessible, 
														altTemplate, chartDescription);
		    else
		        return PortletPageCreator.getDrillDownPage(image, servletName, fullPage,
		                                            req, res,
		                                            defaultHref, accessible, 
													altTemplate, chartDescription);
		}
		else
		    return PortletPageCreator.getImagePage(image, req, res, accessible, chartDescription);
            } catch (Exception e)
            {
				e.printStackTrace();
                throw new NSToolKitException(e.getMessage());
            }
        }
    }

}
