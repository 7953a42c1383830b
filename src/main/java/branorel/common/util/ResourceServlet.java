/*
 * Answers GET and POST alike. A request that DefaultPageCreator recognises as an image fetch is
 * handed over to it entirely. Otherwise the resource parameter names a file that is read from the
 * class path folder and copied to the response, and anything unmatched ends as a 404.
 */
package branorel.common.util;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import branorel.server.util.DefaultPageCreator;

/**
 * Serves what chart pages load (usually mapped to /getresource): with "?image=<id>" the
 * generated image kept in the session under that id (once, see DefaultPageCreator.writeImage),
 * with "?resource=<name>" a resource of the page extensions (e.g. the rollover script).
 */
public class ResourceServlet extends HttpServlet
{
    public static final String IMAGE_PARAMETER = "image";
    public static final String RESOURCE_PARAMETER = "resource";
    /** class path folder of the page extensions' resources */
    protected static final String RESOURCE_FOLDER = "/branorel/common/page/";

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // The image branch returns in every case. A second-pass request therefore never falls
        // through to the resource lookup, even when it also carries a resource parameter.
        if (DefaultPageCreator.isSecondPass(request))
        {
            if (!DefaultPageCreator.writeImage(request, response))
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such image");
            return;
        }
        String resource = request.getParameter(RESOURCE_PARAMETER);
        // writeResource is only reached with a non-null name. Its false result (empty name,
        // separator in the name, or no such file) drops through to the plain 404 below.
        if (resource != null && writeResource(resource, response))
            return;
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        doGet(request, response);
    }

    /**
     * Writes a file of the resource folder; names with a path are not served.
     * @return false if there is no such resource
     */
    protected boolean writeResource(String name, HttpServletResponse response) throws IOException
    {
        // Refusing both slash kinds keeps the lookup inside RESOURCE_FOLDER. "x.js" maps to
        // /branorel/common/page/x.js, while "a/b" or "..\\x" is rejected before any lookup.
        if (name.length() == 0 || name.indexOf('/') != -1 || name.indexOf('\\') != -1)
            return false;
        InputStream in = ResourceServlet.class.getResourceAsStream(RESOURCE_FOLDER + name);
        if (in == null)
            return false;
        byte[] content = Util.readBytesFully(in);
        // The container's MIME mapping is tried first. .js is filled in by hand when the container
        // maps it to nothing, and any other unknown type falls back to a generic binary type.
        String mimeType = getServletContext().getMimeType(name);
        if (mimeType == null && name.endsWith(".js"))
            mimeType = "application/javascript";
        response.setContentType(mimeType != null ? mimeType : "application/octet-stream");
        // The length can be set before writing because the whole resource was read into memory
        // first.
        response.setContentLength(content.length);
        response.getOutputStream().write(content);
        return true;
    }
}
