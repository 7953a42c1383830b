/*
 * Starts a Jetty server of its own, with sessions, under the context /app and with three servlets:
 * one writes the drill-down page for a chart it builds, one writes the image tag NSWebToolKit
 * makes for the sample project's chart, and ResourceServlet sits at /getresource. Tests fetch the
 * page or the tag, pull URLs out of it with ServerFixture.find, and request those URLs on the same
 * server. The page's image URL carries the session id as ;jsessionid, and that id is what ties the
 * image request to the page's session.
 */
package branorel.server.util;

import static org.junit.Assert.*;
import static telnovan.es.ServerFixture.find;

import java.awt.Rectangle;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import branorel.server.api.MapElement;
import branorel.server.api.NSToolKitException;
import branorel.server.api.NSWebToolKit;
import branorel.server.api.ServerGeneratedImage;
import branorel.server.imagewriter.ResourceServlet;
import telnovan.es.ServerFixture;

/**
 * The drill-down page of a chart built by DefaultPageCreator in one request, with its image
 * map, and its image and rollover script then served by /getresource from the session; and the
 * image tag NSWebToolKit builds for a chart of the (local) server, whose image /getresource serves.
 */
public class DrillDownPageTest
{
    /**
     * Starts with the PNG signature's first four bytes, then 1, 2, 3; the test expects the served
     * image to be exactly these bytes.
     */
    static final byte[] IMAGE = {(byte)0x89, 'P', 'N', 'G', 1, 2, 3};
    /**
     * Started once for the class and stopped after the last test.
     */
    static Server server;
    static String base;

    /** Builds a chart with one linked region and answers its drill-down page. */
    public static class PageServlet extends HttpServlet
    {
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException
        {
            ServerGeneratedImage sgi = new ServerGeneratedImage();
            sgi.setImage(IMAGE);
            sgi.setMimeType("image/png");
            sgi.setAltText("Sales by quarter");
            sgi.createUniqueID();
            // The quotes in the alt text come out as &quot; in the area tag, and with an empty
            // target no target attribute is written.
            sgi.setMap(new MapElement[] {new MapElement("Q1 \"up\"", new URL("http://localhost/drill?q=1"), "",
                new Rectangle(10, 20, 30, 40), 0, "Series", "q=1", null)});
            // The map is named by the image's unique ID, which the page's usemap then names.
            sgi.setMapName(sgi.getUniqueID());
            response.setContentType("text/html");
            response.getWriter().write(DefaultPageCreator.getDrillDownPage(sgi, request));
        }
    }

    /** Answers the image tag of the shipped sample chart. */
    public static class TagServlet extends HttpServlet
    {
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException
        {
            try
            {
                // Uses the shipped sample.cdl of the project sample in the fixture's working
                // directory, with no parameters.
                response.getWriter().write(new NSWebToolKit("sample").getChartAsImageTag("sample.cdl", new Hashtable(), request));
            }
            catch (NSToolKitException e)
            {
                // doGet as declared here throws only IOException, so the toolkit's exception is
                // wrapped in one.
                throw new java.io.IOException(e);
            }
        }
    }

    @BeforeClass
    public static void start() throws Exception
    {
        ServerFixture.setUp();
        // Port 0 lets the system pick a free port, which is read back after start.
        server = new Server(new java.net.InetSocketAddress("localhost", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/app");
        context.addServlet(PageServlet.class, "/page");
        context.addServlet(TagServlet.class, "/tag");
        // Shares the context, and so the sessions, of the page servlet.
        context.addServlet(ResourceServlet.class, "/getresource");
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
    }

    static HttpURLConnection get(String path) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
        // Redirects are not followed, so a redirect shows as its own status code.
        c.setInstanceFollowRedirects(false);
        return c;
    }

    @Test
    public void servesThePageThenItsImageOnceAndItsScript() throws Exception
    {
        String page = ServerFixture.body(get("/app/page"));

        String src = find("<img src=\"([^\"]+)\"", page);
        // The image URL is context-relative, has the session id in its path and ends in image=sgi
        // followed by word characters.
        assertTrue(src, src.matches("/app/getresource;jsessionid=[^?]+\\?image=sgi\\w+"));
        // The ID is the rest of the URL after image=, and the map name and usemap must match it.
        String id = src.substring(src.indexOf("image=") + 6);
        // image= occurs once in the page, so the img tag is the only place that names the image.
        assertEquals(page.indexOf("image="), page.lastIndexOf("image="));
        assertEquals("Sales by quarter", find("<img [^>]*alt=\"([^\"]*)\"", page));
        assertEquals("#" + id, find("<img [^>]*usemap=\"([^\"]+)\"", page));
        assertTrue(page, page.contains("<map name=\"" + id + "\""));
        // Rectangle(10, 20, 30, 40) is written as 10,20,40,60, that is x, y, x+width, y+height.
        assertTrue(page, page.contains("<area shape=\"rect\" coords=\"10,20,40,60\" href=\"http://localhost/drill?q=1\" alt=\"Q1 &quot;up&quot;\""));

        HttpURLConnection image = get(src);
        assertEquals(200, image.getResponseCode());
        assertEquals("image/png", image.getContentType());
        assertArrayEquals(IMAGE, image.getInputStream().readAllBytes());
        // A second request for the same image gets 404: the image is served once and then gone.
        assertEquals(404, get(src).getResponseCode());

        // The rollover script is a separate resource the page links to, also served by
        // /getresource.
        String script = find("<script type=\"text/javascript\" src=\"([^\"]+)\"", page);
        HttpURLConnection js = get(script);
        assertEquals(200, js.getResponseCode());
        assertTrue(ServerFixture.body(js).contains("addEventListener('mouseover'"));
    }

    @Test
    public void theWebToolKitsImageTagNamesAnImageGetresourceServes() throws Exception
    {
        String tag = ServerFixture.body(get("/app/tag"));
        assertFalse("no image map without drill-down: " + tag, tag.contains("<map"));
        // The src must be a context-relative /getresource URL with an image parameter, and the
        // bytes it serves carry the PNG signature.
        HttpURLConnection image = get(find("<img [^>]*src=\"(/app/getresource[^\"]*\\?image=\\w+)\"", tag));
        assertEquals(200, image.getResponseCode());
        assertEquals("image/png", image.getContentType());
        assertEquals("PNG", new String(image.getInputStream().readAllBytes(), 1, 3, "US-ASCII"));
    }

    @Test
    public void refusesResourcesOutsideThePageFolder() throws Exception
    {
        // A resource path that climbs out of its folder with ../ gets 404, as does an image ID
        // that was never stored.
        assertEquals(404, get("/app/getresource?resource=../page/PageExtension.class").getResponseCode());
        assertEquals(404, get("/app/getresource?image=unknown").getResponseCode());
    }
}
