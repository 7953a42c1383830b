package branorel.server.imagewriter;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import javax.servlet.ServletException;

/**
 *    Resource servlet which, in addition to what its super class does,
 *  initializes Embedded EJB if we are running in that mode of operation.
**/

public class ResourceServlet extends branorel.common.util.ResourceServlet
{

    //--------------------------------------------------------------------------
    //  Constants
    //--------------------------------------------------------------------------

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


    //--------------------------------------------------------------------------
    //  Methods
    //--------------------------------------------------------------------------

    /**
     * Initialize the servlet by calling our overridden super class method, then
     * init the Embedded EJB server with method defined below.       
     */
    @Override
    public void init () throws ServletException
    {
        
        // The superclass setup runs first. If it throws, the embedded server is never started.
        super.init ();

        try {
            // If either init parameter is missing, nothing is started and initialization still
            // succeeds.
            initEmbeddedServer (getInitParameter (BASE_URL), getInitParameter (WORKING_DIR));

        } catch (Throwable e) {

            // Any Throwable, including the unwrapped cause from reflection, fails servlet
            // initialization.
            throw new ServletException ("Could not initialize BranoRel Server " +
                                        "in embedded mode.  Exception: " + e.getMessage(), e);
        }
    }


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
        if (null != baseURL && null != workingDir)
        {
            Object baseURLObj = null;

            try {
                // A malformed base URL leaves baseURLObj null.
                baseURLObj = new URL (baseURL);
            } catch (Exception e) {
                baseURLObj = null;
            }
            
            try {
                Class embeddedServerClass = Class.forName (EMBEDDED_SERVER_CLASS);
                // Looks up init(URL, String) by the runtime argument classes. The null receiver in
                // invoke requires a public static method.
                Class parameters[] = {baseURLObj.getClass(), workingDir.getClass()};
                Object arguments[] = {baseURLObj, workingDir};
                embeddedServerClass.getMethod (EMBEDDED_SERVER_METHOD, parameters).invoke (null, arguments);
                
            } catch (InvocationTargetException ite) {

                // Re-throws the cause itself so its message reaches the ServletException.
                throw ite.getTargetException ();
            }
        }
    }

} // class
