/*
 * Builds drill-down and plain image pages for server-generated images and serves the image bytes
 * on a later request. The page builders pass the shared defaultInstance to PageCreator.getPage as
 * the processor. Its process method stores the image in the HTTP session under the image's unique
 * ID. writeImage later looks the image up by the "image" request parameter, removes it and writes
 * its bytes with its MIME type. The many getDrillDownPage and getImagePage overloads only fill in
 * defaults: the resource servlet URL, a default href, accessibility and alt text.
 */
package branorel.server.util;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import branorel.common.sgi.ServerGeneratedImage;

public class DefaultPageCreator extends PageCreator implements PageCreator.Processor
{
    /**
     * getServletName appends this after the context path to form the resource servlet URL; it is
     * public and non-final, so changing it affects every URL built afterwards.
     */
    public static String DEFAULT_SERVLET_NAME = "/getresource";
    /**
     * This one shared processor is handed to PageCreator.getPage by every page builder here; the
     * protected constructor limits new instances to this class, its subclasses and its package.
     */
    private static DefaultPageCreator defaultInstance = new DefaultPageCreator();
    protected DefaultPageCreator()
    {
    }

    /**
     * The "image" parameter carries the session attribute key under which process stored the
     * image.
     */
    protected static String getImageID(HttpServletRequest request)
    {
        return request.getParameter("image");
    }

    /**
     * True when the request names an image, e.g. "?image=abc"; an absent, empty or whitespace-only
     * value counts as a first pass.
     */
    public static boolean isSecondPass(HttpServletRequest request)
    {
        String imageID = DefaultPageCreator.getImageID(request);
        return imageID != null && imageID.trim().length() > 0;
    }

    /**
     * Returns false instead of throwing: with no existing session, an unknown ID or a failed
     * write, the resulting exception is caught and logged to standard error.
     */
    public static boolean writeImage(HttpServletRequest request, HttpServletResponse response)
    {
        boolean success = false;
        try
        {
            HttpSession session = request.getSession(false);
            String imageID = DefaultPageCreator.getImageID(request);

            ServerGeneratedImage image = (branorel.server.api.ServerGeneratedImage) session.getAttribute(imageID);
            // The attribute is removed before the bytes are written, so each stored image can be
            // fetched once; a second request with the same ID finds nothing and returns false.
            session.removeAttribute(imageID);

            response.setContentType(image.getMimeType());
            OutputStream out = response.getOutputStream();
            out.write(image.getImage());

            success = true;
        }
        catch (Exception e)
        {
            System.err.println("Unable to write image from session. (Error: " + e.getMessage() + ")");
        }
        return success;
    }

    public static String getDrillDownPage(branorel.server.api.ServerGeneratedImage image, HttpServletRequest request)
    {
        return getDrillDownPage(image, getServletName(request), true, request);
    }

    public static String getDrillDownPage(branorel.server.api.ServerGeneratedImage image, boolean showLink, HttpServletRequest request)
    {
        return getDrillDownPage(image, getServletName(request), showLink, request);
    }

    public static String getDrillDownPage(branorel.server.api.ServerGeneratedImage image, boolean showLink, HttpServletRequest request, String defaultHref)
    {
        return getDrillDownPage(image, showLink, request, defaultHref, false, null, null);
    }

    /**
     * Delegates to the seven-argument overload without supplementalHTML, which in turn keeps the
     * session ID in the servlet URL.
     */
    public static String getDrillDownPage(branorel.server.api.ServerGeneratedImage image, boolean showLink, HttpServletRequest request, String defaultHref, boolean accessible, String altTemplate, String altText, String supplementalHTML)
    {
        return getDrillDownPage(image, showLink, request, defaultHref, accessible, altTemplate, altText);
    }

    public static String getDrillDownPage(branorel.server.api.ServerGeneratedImage image, boolean showLink, HttpServletRequest request, String defaultHref, boolean accessible, String altTemplate, String altText)
    {
        return getDrillDownPage(image, showLink, request, defaultHref, accessible, altTemplate, altText, true);
    }

    public static String getDrillDownPage(branorel.server.api.ServerGeneratedImage image, boolean showLink, HttpServletRequest request, String defaultHref, boolean accessible, String altTemplate, String altText, boolean includeSessionID)
    {
        // This is the only overload here that lets the caller leave the ;jsessionid suffix off the
        // servlet URL.
        return getDrillDownPage(image, getServletName(request, includeSessionID), showLink, request, defaultHref, accessible, altTemplate, altText);
    }

    public static String getDrillDownPage(branorel.server.api.ServerGeneratedImage image, HttpServletRequest request, boolean showLink)
    {
        String page;
        // showLink only chooses the URL, the resource servlet when true and the current request
        // URI otherwise; true is passed as showLink in both cases.
        if (showLink)
            page = getDrillDownPage(image, getServletName(request), true, request);
        else
            page = getDrillDownPage(image, request.getRequestURI(), true, request);
        return page;
    }

    public static String getDrillDownPage(branorel.server.api.ServerGeneratedImage image, HttpServletRequest request, boolean showLink, String defaultHref)
    {
        String page;
        if (showLink)
            page = getDrillDownPage(image, getServletName(request), true, request, defaultHref);
        else
            page = getDrillDownPage(image, request.getRequestURI(), true, request, defaultHref);
        return page;
    }

    public static String getDrillDownPage(branorel.server.api.ServerGeneratedImage image, boolean showLink, HttpServletRequest request, boolean supplementalHTML)
    {
        String page;
        // Here the boolean named supplementalHTML, not showLink, chooses between the resource
        // servlet URL and the request URI.
        if (supplementalHTML)
            page = getDrillDownPage(image, getServletName(request), showLink, request);
        else
            page = getDrillDownPage(image, request.getRequestURI(), showLink, request);
        return page;
    }

    public static String getDrillDownPage(branorel.server.api.ServerGeneratedImage image, String servletURL, boolean showLink, HttpServletRequest request)
    {
        return getDrillDownPage(image, servletURL, showLink, request, "javascript://");
    }

    public static String getDrillDownPage(branorel.server.api.ServerGeneratedImage image, String servletURL, boolean showLink, HttpServletRequest request, String defaultHref)
    {
        return getDrillDownPage(image, servletURL, showLink, request, defaultHref, false, null, null);
    }

    public static String getDrillDownPage(branorel.server.api.ServerGeneratedImage image, String servletURL, boolean showLink, HttpServletRequest request, String defaultHref, String areaTitle)
    {
        return getDrillDownPage(image, servletURL, showLink, request, defaultHref);
    }

    public static String getDrillDownPage(branorel.server.api.ServerGeneratedImage image, String servletURL, boolean showLink, HttpServletRequest request, String defaultHref, boolean accessible, String altTemplate, String altText, String supplementalHTML)
    {
        return getDrillDownPage(image, servletURL, showLink, request, defaultHref, accessible, altTemplate, altText);
    }

    public static String getDrillDownPage(branorel.server.api.ServerGeneratedImage image, String servletURL, boolean showLink, HttpServletRequest request, String defaultHref, boolean accessible, String altTemplate, String altText)
    {
        // Every drill-down overload ends here; the argument after altText is true, where
        // getImagePage passes false.
        return PageCreator.getPage(image, servletURL, showLink, defaultHref, accessible, altTemplate, altText, true, defaultInstance, request);
    }

    public static String getImagePage(branorel.server.api.ServerGeneratedImage image, HttpServletRequest request, boolean accessible, String altText, String supplementalHTML)
    {
        return getImagePage(image, request, accessible, altText);
    }

    public static String getImagePage(branorel.server.api.ServerGeneratedImage image, HttpServletRequest request, boolean accessible, String altText)
    {
        return getImagePage(image, getServletName(request), request, accessible, altText);
    }

    public static String getImagePage(branorel.server.api.ServerGeneratedImage image, String servletURL, HttpServletRequest request, boolean accessible, String altText, String supplementalHTML)
    {
        return getImagePage(image, servletURL, request, accessible, altText);
    }

    public static String getImagePage(branorel.server.api.ServerGeneratedImage image, String servletURL, HttpServletRequest request, boolean accessible, String altText)
    {
        // Image pages never show links and have no default href.
        return PageCreator.getPage(image, servletURL, false, null, accessible, null, altText, false, defaultInstance, request);
    }

    @Override
    public void process(branorel.server.api.ServerGeneratedImage image, String servletURL, boolean showLink, String defaultHref, Object request)
    {
        // getSession(true) creates a session if needed, so the image can be stored even on a
        // client's first request.
        HttpSession session = ((HttpServletRequest) request).getSession(true);
        session.setAttribute(((ServerGeneratedImage) image).getUniqueID(), image);
    }

    protected static String getServletName(HttpServletRequest request)
    {
        return getServletName(request, true);
    }

    protected static String getServletName(HttpServletRequest request, boolean includeSessionID)
    {
        // For example, context path "/app" and session ID "ABC" give
        // "/app/getresource;jsessionid=ABC"; without the session ID the result is
        // "/app/getresource".
        return request.getContextPath()+DEFAULT_SERVLET_NAME+(includeSessionID?getSessionIdParameter(request):"");
    }

    public static String getSessionIdParameter(HttpServletRequest request)
    {
        // getSession(true) creates a session when none exists, so building a URL can start a
        // session as a side effect.
        HttpSession session = request.getSession(true);
        if(session != null)
        {
            String id = session.getId();
            return id==null?"":";jsessionid=" + id;
        }
        return "";
    }
}
