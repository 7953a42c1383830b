package branorel.server.util;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;

import branorel.server.api.ServerGeneratedImage;

/**
 * This class can take a ServerGeneratedImage and return a page of HTML code for
 * viewing that image inside a portlet. The image is stored in the portlet
 * session under its unique id before the page is created.
 */
public class PortletPageCreator extends PageCreator implements PageCreator.Processor {
  public static String DEFAULT_SERVLET_NAME="/getresource";
  /**
   * One shared, stateless instance acts as the Processor for every call. The constructor is
   * private, so this is the only one.
   */
  private static PortletPageCreator processor = new PortletPageCreator();
  private PortletPageCreator() {
  }

  /**
   * The servlet name defaults to the request's context path plus DEFAULT_SERVLET_NAME, and a full
   * page is served.
   */
  public static String getDrillDownPage(
                                        ServerGeneratedImage chart, PortletRequest request,
                                        PortletResponse response) {
    return getDrillDownPage(chart, getUnencodedServletName(request), true,
        request, response);
  }

  /**
   * @param servePage -
   *          set this to true if you are directly generating the contents of
   *          the page (e.g., rather than using the chart viewer or other applet
   *          that needs a location of a page
   */
  public static String getDrillDownPage(
                                        ServerGeneratedImage chart, boolean servePage,
                                        PortletRequest request, PortletResponse response) {
    return getDrillDownPage(chart, getUnencodedServletName(request),
        servePage, request, response);
  }

  /**
   * Summary: Returns HTML to include the image with drill-down. This should be
   * used with raster images.
   * 
   * @param servePage -
   *          set this to true if you are directly generating the contents of
   *          the page (e.g., rather than using the chart viewer or other applet
   *          that needs a location of a page
   */
  public static String getDrillDownPage(
                                        ServerGeneratedImage chart, boolean servePage,
                                        PortletRequest request, PortletResponse response, String defaultPagename) {
    return getDrillDownPage(chart, servePage, request, response,
        defaultPagename, false, null, null);
  }

  /**
   * Summary: Returns HTML to include the image with drill-down. This should be
   * used with raster images.
   */
  public static String getDrillDownPage(
                                        ServerGeneratedImage chart, boolean servePage,
                                        PortletRequest request, PortletResponse response,
                                        String defaultPagename, boolean accessible, String altTemplate,
                                        String altText, String imageMap) {
    return getDrillDownPage(chart, servePage, request, response,
        defaultPagename, accessible, altTemplate, altText);
  }

  /**
   * Summary: Returns HTML to include the image with drill-down. This should be
   * used with raster images.
   * 
   * @param servePage -
   *          set this to true if you are directly generating the contents of
   *          the page (e.g., rather than using the chart viewer or other applet
   *          that needs a location of a page
   * @param defaultPagename -
   *          the href to show if using bots or accessibility (set this to
   *          javascript://)
   * @param accessible -
   *          whether bots and accessibility are in mind (if false, this uses the
   *          drill down for the image)
   * @param altText -
   *          text to use as alt in image
   */
  public static String getDrillDownPage(
                                        ServerGeneratedImage chart, boolean servePage,
                                        PortletRequest request, PortletResponse response,
                                        String defaultPagename, boolean accessible, String altTemplate,
                                        String altText) {
    return getDrillDownPage(chart, getUnencodedServletName(request),
        servePage, request, response, defaultPagename, accessible,
        altTemplate, altText);
  }

  /**
   * @param defaultPagename
   *          normally DEFAULT_URL
   */
  public static String getDrillDownPage(
                                        ServerGeneratedImage chart, PortletRequest request,
                                        PortletResponse response, String defaultPagename) {
    return getDrillDownPage(chart, getUnencodedServletName(request),
        true, request, response, defaultPagename);
  }

  /**
   * Summary: Returns HTML to include the image with drill-down. This should be
   * used with raster images.
   * 
   * @param servePage -
   *          set this to true if you are directly generating the contents of
   *          the page (e.g., rather than using the chart viewer or other applet
   *          that needs a location of a page
   */
  public static String getDrillDownPage(ServerGeneratedImage chart,
                                        String servletName, boolean servePage,
                                        PortletRequest request, PortletResponse response) {
    return getDrillDownPage(chart, servletName, servePage, request,
        response, DEFAULT_URL);
  }

  public static String getDrillDownPage(ServerGeneratedImage chart,
                                        String servletName, boolean servePage,
                                        PortletRequest request, PortletResponse response,
                                        String defaultPagename) {
    return getDrillDownPage(chart, servletName, servePage, request,
        response, defaultPagename, false, null, null);
  }

  public static String getDrillDownPage(ServerGeneratedImage chart,
                                        String servletName, boolean servePage,
                                        PortletRequest request, PortletResponse response,
                                        String defaultPagename, String text) {
    return getDrillDownPage(chart, servletName, servePage, request,
        response, defaultPagename);
  }

  /**
   * Summary: Returns HTML to include the image with drill-down. This should be
   * used with raster images.
   * 
   * @param servePage -
   *          set this to true if you are directly generating the contents of
   *          the page (e.g., rather than using the chart viewer or other applet
   *          that needs a location of a page
   * @param defaultPagename -
   *          the href to show if using bots or accessibility (set this to
   *          javascript://)
   * @param accessible -
   *          whether bots and accessibility are in mind (if false, this uses the
   *          drill down for the image)
   * @param altTemplate -
   *          text to use with @label@ inside as alt in image
   * @param altText -
   *          text to use as alt in image
   */
  public static String getDrillDownPage(ServerGeneratedImage chart,
                                        String servletName, boolean servePage,
                                        PortletRequest request, PortletResponse response,
                                        String defaultPagename, boolean accessible, String altTemplate,
                                        String altText) {
    // The image parameter is added before encodeURL, so any rewriting the portlet container does
    // covers the whole query. The request is passed as context because process casts it back to a
    // PortletRequest.
    return getPage(chart, response.encodeURL(addParameter(servletName,
        IMAGE_PARAMETER, ((branorel.common.sgi.ServerGeneratedImage) chart).getUniqueID())),
        servePage, defaultPagename, accessible, altTemplate, altText, true,
        processor, request);
  }
  
  public static String getDrillDownPage(ServerGeneratedImage chart,
                                        String servletName, boolean servePage,
                                        PortletRequest request, PortletResponse response,
                                        String defaultPagename, boolean accessible, String altTemplate,
                                        String altText, String imageMap) {
    return getDrillDownPage(chart, servletName, servePage, request,
        response, defaultPagename, accessible, altTemplate, altText);
  }

  /**
   * Summary: Returns HTML to include the image without any additional utilities
   */
  public static String getImagePage(ServerGeneratedImage chart,
                                    PortletRequest request, PortletResponse response, boolean accessible,
                                    String altText, String s) {
    return getImagePage(chart, request, response, accessible, altText);
  }

  /**
   * Summary: Returns HTML to include the image without any additional utilities
   */
  public static String getImagePage(ServerGeneratedImage chart,
                                    PortletRequest request, PortletResponse response, boolean accessible,
                                    String altText) {
    return getImagePage(chart, getUnencodedServletName(request), request,
        response, accessible, altText);
  }

  /**
   * Summary: Returns HTML to include the image without any additional utilities
   */
  public static String getImagePage(ServerGeneratedImage chart,
                                    String servletName, PortletRequest request,
                                    PortletResponse response, boolean accessible, String altText, String s) {
    return getImagePage(chart, servletName, request, response, accessible,
        altText);
  }

  /**
   * Summary: Returns HTML to include the image without any additional utilities
   */
  public static String getImagePage(ServerGeneratedImage chart,
                                    String servletName, PortletRequest request,
                                    PortletResponse response, boolean accessible, String altText) {
    // This also passes processor, so plain image pages store the chart in the session just as
    // drill-down pages do.
    return getPage(chart, response.encodeURL(addParameter(servletName,
        IMAGE_PARAMETER, ((branorel.common.sgi.ServerGeneratedImage) chart).getUniqueID())), false,
    null, accessible, null, altText, false, processor,
    request);
  }

  public static String getUnencodedServletName(PortletRequest request) {
    // For example, context path "/app" gives "/app/getresource".
    return request.getContextPath() + DEFAULT_SERVLET_NAME;
  }

  public static String getUnencodedServletNameWithSessionId(
                                                            PortletRequest request) {
    // Prefers the session id the client sent. Otherwise it creates a session to obtain one, which
    // is a side effect of calling this.
    String sessionId = request.getRequestedSessionId();
    if (sessionId == null) {
      PortletSession session = request.getPortletSession(true);
      if (session != null) {
        sessionId = session.getId();
      }
    }
    // The id is appended as a path parameter, e.g. "/app/getresource;jsessionid=ABC". With no id,
    // the plain name is returned.
    return getUnencodedServletName(request)
        + (sessionId == null ? "" : ";jsessionid=" + sessionId);
  }

  protected static String addParameter(String servletName, String parameterName,
                                       String value) {
    StringBuffer servletNameBuffer = new StringBuffer(servletName);
    // Picks the separator from whether a query already exists. "/app/getresource" plus image=42
    // gives "/app/getresource?image=42", and "/app/getresource?x=1" gives
    // "/app/getresource?x=1&image=42".
    servletNameBuffer.append((servletName.indexOf("?") != -1) ? "&" : "?");
    // Both name and value are URL-encoded, so unique ids with reserved characters survive in the
    // query.
    servletNameBuffer.append(Util.urlEncode(parameterName));
    servletNameBuffer.append("=");
    servletNameBuffer.append(Util.urlEncode(value));
    return servletNameBuffer.toString();
  }

  @Override
  public void process(ServerGeneratedImage chart, String servletName,
                      boolean servePage, String defaultPagename, Object context) {
    // context must be the PortletRequest handed to getPage. Any other type throws here, and
    // getPage reports it as an error paragraph.
    PortletRequest request = (PortletRequest) context;
    // true creates the session if the request has none, so the chart can always be stored.
    PortletSession session = request.getPortletSession(true);
    // The key is the same unique id placed in the image URL parameter, so the two must stay in
    // step. Application scope makes the attribute visible to servlets of the same web application
    // through the shared HTTP session.
    session.setAttribute(((branorel.common.sgi.ServerGeneratedImage) chart).getUniqueID(), chart,
        PortletSession.APPLICATION_SCOPE);
  }

}
