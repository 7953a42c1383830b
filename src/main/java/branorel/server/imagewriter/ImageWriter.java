package branorel.server.imagewriter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import branorel.server.api.ServerGeneratedImage;

/**
 *  An ImageWriter is a servlet designed to stream the image bytes of a
 *  server generated image, which caused this servlet to be called.      
 *
 *  The ServerGenerated Image is stored in the user's HttpSession object
 *  and is retrieved by this servlet. The image id passed in the request
 *  is used to find the image. Once the image is found, its data is
 *  retrieved and streamed from this servlet back to the user's browser.
 *
 *  This servlet is indended to function the same whether NCS was deployed on
 *  an app server running embedded or in an app server as an enterprise 
 *  application with ejb modules.
 *
 *  @see ServerGeneratedImage
**/


public class ImageWriter extends HttpServlet
{

    //--------------------------------------------------------------------------
    //
    //  Class constants
    //
    //--------------------------------------------------------------------------

    /**
     * Parameter used in HTTP requests to send the unique id of a
     * server-generated image.
     */
    public static final String IMAGE_PARAMETER = "image";

    /**
     * Name of the init parameter that represents the user's Base Url
     */
    protected static final String BASE_URL = "ncsbaseurl";

    /**
     * Name of the init parameter that represents the user's Working Directory
     */
    protected static final String WORKING_DIR = "ncsworkingdir";

    /**
     * Name of the class we'll introspect on to obtain the EmbeddedServer class.
     */
    protected static final String EMBEDDED_SERVER_CLASS = "telnovan.es.main.EmbeddedServer";

    /**
     * Name of the method on EmbeddedServer that we'll call for initialization.
     */
    protected static final String EMBEDDED_SERVER_METHOD = "init";

    /**
     * Name of the optional init parameter that determines whether or not
     * images should be retained in the session after they 
     * have been written back to the client           
     */
    protected static final String RETAIN_IMAGE_IN_SESSION = "RetainImageInSession";

    /**
     * The string "true".
     */
    protected static final String TRUE = "true";

    /**
     * The Content-disposition header, used to give the written image an
     * inline file name.
     */
    protected static final String CONTENT_DISPOSITION = "Content-disposition";
    

    //--------------------------------------------------------------------------
    //
    //  Instance members
    //
    //--------------------------------------------------------------------------

    /**
     * True if the server-generated image should be retained in the session
     * after it is written back to the client, false if the image should be 
     * deleted from the session.
     */
    protected boolean retainImageInSession;


    //--------------------------------------------------------------------------
    //
    //  Event handlers
    //
    //--------------------------------------------------------------------------

    /**
     * Called after a Servlet is loaded and before service requests are handled.
     */
    public void	init () throws ServletException
    {
        ServletConfig servletConfig = getServletConfig ();

        try {
            // If either init parameter is missing, the embedded server is not started and the
            // servlet still initializes.
            initEmbeddedServer (servletConfig.getInitParameter (BASE_URL),
                                servletConfig.getInitParameter (WORKING_DIR));

            // Only the exact, case-sensitive value "true" enables retention. An absent parameter
            // leaves images removed after one write.
            retainImageInSession = TRUE.equals (getInitParameter (RETAIN_IMAGE_IN_SESSION));

        } catch (Throwable e) {

            // Any Throwable, including Errors and the unwrapped cause from reflection, fails
            // servlet initialization.
            throw new ServletException ("Could not initialize BranoRel Server " +
                                        "in embedded mode.  Exception: " + e.getMessage(), e);
        }
    }


    /**
     * Called to handle an HTTP GET request.
     */
    public void doGet (HttpServletRequest req,
                       HttpServletResponse resp) throws ServletException, IOException
    {
        writeImage (req, resp);
    }


    /**
     * Called to handle an HTTP POST request.
     */
    public void doPost (HttpServletRequest req,
                        HttpServletResponse resp) throws ServletException, IOException
    {
        doGet (req, resp);
    }


    /**
     * Called on servlet termination.
     */
    public void	destroy ()
    {
    }


    //--------------------------------------------------------------------------
    //
    //  Methods
    //
    //--------------------------------------------------------------------------

    /**
     * Write an image back to the client using the HttpServletResponse object.
     * The Image data is retreived from the Image Object that is stored in the 
     * users HttpSession Object.
     *
     * @param request Represents the request to this servlet
     * @param response Represents the response to be sent back to client
     *
     * @return true if the image was successfully retreived/written,
     *         false otherwise.
     */

    public boolean writeImage (HttpServletRequest request, HttpServletResponse response)
    {
        // Headers are adjusted before any body is written, while the response can still change
        // them.
        setAllowCaching (response);

        try {
    
            // With no session, no image under this id, or a null mime type, an exception is thrown
            // and caught below. The method then returns false with no image bytes written.
            HttpSession session = request.getSession (false);
            String imageID = getImageID (request);
            ServerGeneratedImage image = (ServerGeneratedImage) session.getAttribute (imageID);
            response.setHeader (CONTENT_DISPOSITION, "inline; filename=" + getFileName (image));
            // The attribute is removed before the bytes are written. A second request for the same
            // id fails unless RetainImageInSession is "true".
            if (!retainImageInSession) session.removeAttribute (imageID);
            response.setContentType (image.getMimeType ());
            response.getOutputStream ().write (image.getImage ());
            return true;

        } catch (Exception e) {

            System.err.println ("Unable to write image from session. (Error: "+e.getMessage()+")");
            return false;
        }
    }


    /**
     * Returns the ID of the image to be sent to the client in this request.
     *
     * @param request A request to this servlet
     * @return The ID of the image to be sent to the client
     */
    protected static String getImageID (HttpServletRequest request)
    {
        return request.getParameter (IMAGE_PARAMETER);
    }

    
    /**
     * Rewrite caching headers already present on the response so that the
     * client may cache the image for an hour.
     *
     * @param response The response object for this servlet
     */
    protected static void setAllowCaching (HttpServletResponse response)
    {
        // Only headers the container has already set are rewritten; none are added. Expires
        // becomes now plus 3,600,000 ms, one hour.
        if (response.containsHeader ("Pragma"))
            response.setHeader ("Pragma", "cache");
        
        if (response.containsHeader ("Cache-Control"))
            response.setHeader ("Cache-Control", "public");

        if (response.containsHeader ("Expires"))
            response.setDateHeader  ("Expires", System.currentTimeMillis() + 60*60*1000);
    }


    /** 
     * Return a file name that is suitable for writing to the Content-disposition
     * header. 
     */
    protected static String getFileName (ServerGeneratedImage image)
    {
        String chartFile = image.getChartFile(), baseName = null;
        if (null != chartFile)
        {
            // A base name is taken only when the path contains "/" and the last segment has a dot.
            // "charts/sales.cdl" with image/png gives "sales.png", while "sales.cdl" or
            // "charts/sales" gives "chart.png".
            int nLastDir = chartFile.lastIndexOf ("/");
            if (-1 != nLastDir)
            {
                chartFile = chartFile.substring (nLastDir + 1);            
                int nLastDot = chartFile.lastIndexOf(".");
                if (-1 != nLastDot)
                {
                    // Keeps the trailing dot, so only the extension is appended.
                    baseName = chartFile.substring (0, nLastDot + 1);
                }
            }
        }

        if (null == baseName)
            baseName = "chart.";

        return baseName + getExtension (image.getMimeType ());
    }
    

    /**
     * Return a file extension for the specified mime type.
     */
    protected static String getExtension (String mimeType)
    {
        // Matching is by substring on the lowercased type, so "image/JPEG" gives "jpg". The first
        // match in this order wins.
        mimeType = mimeType.toLowerCase ();

        if (-1 != mimeType.indexOf ("bmp"))
            return "bmp";
        if (-1 != mimeType.indexOf ("jpeg"))
            return "jpg";
        if (-1 != mimeType.indexOf ("png"))
            return "png";
        if (-1 != mimeType.indexOf ("tiff"))
            return "tiff";
        if (-1 != mimeType.indexOf ("svg"))
            return "svg";
        if (-1 != mimeType.indexOf ("wbmp"))
            return "wbmp";
        if (-1 != mimeType.indexOf ("pdf"))
            return "pdf";
        if (-1 != mimeType.indexOf ("flash"))
            return "swf";
        if (-1 != mimeType.indexOf ("emf"))
            return "emf";
        return "unknown";
    }


    //--------------------------------------------------------------------------
    //
    //  Private methods
    //
    //--------------------------------------------------------------------------

    /**
     * Initialize the EmbeddedServer component of BranoRel Server through
     * reflection, so that the EmbeddedServer class need not be imported.
     * Nothing is done unless both the base URL and the working directory are given.
     *
     * If the invoked method throws, the InvocationTargetException is unwrapped
     * and the original exception is re-thrown.
     *
     * @exception Throwable Indicates a problem initializing EmbeddedServer,
     *                      should be reported as a Servlet exception.
     */
    protected static void initEmbeddedServer (String baseURL,
                                              String workingDir) throws Throwable
    {
        if (null != baseURL && null != workingDir) {
            
            Object baseURLObj = null;

            try {
                // A malformed base URL leaves baseURLObj null.
                baseURLObj = new URL (baseURL);
            } catch (Exception e) {
                baseURLObj = null;
            }
            
            try {

                Class embeddedServerClass = Class.forName (EMBEDDED_SERVER_CLASS);
                // Parameter types come from the runtime classes of the arguments, so the lookup is
                // init(URL, String). The null receiver means it must be public and static.
                Class parameters[] = {baseURLObj.getClass(), workingDir.getClass()};
                Object arguments[] = {baseURLObj, workingDir};
                embeddedServerClass.getMethod (EMBEDDED_SERVER_METHOD, parameters).invoke (null, arguments);
                
            } catch (InvocationTargetException ite) {

                // The cause is unwrapped so its own message reaches the ServletException built in
                // init.
                throw ite.getTargetException ();
            }
        }
    }

}  // class
