package branorel.server.util;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import branorel.server.api.ServerGeneratedImage;
import branorel.server.imagewriter.ResourceServlet;

/**
 * The drill-down page of a chart built by DefaultPageCreator in one request, with its image
 * map, and its image and rollover script then served by /getresource from the session.
 */
public class DrillDownPageTest
{
    static final byte[] IMAGE = {(byte)0x89, 'P', 'N', 'G', 1, 2, 3};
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
            sgi.setMap(new MapElement[] {new MapElement("Q1 \"up\"", new URL("http://localhost/drill?q=1"), "",
                new Rectangle(10, 20, 30, 40), 0, "Series", "q=1", null)});
            sgi.setMapName(sgi.getUniqueID());
            response.setContentType("text/html");
            response.getWriter().write(DefaultPageCreator.getDrillDownPage(sgi, request));
        }
    }

    @BeforeClass
    public static void start() throws Exception
    {
        server = new Server(new java.net.InetSocketAddress("localhost", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/app");
        context.addServlet(PageServlet.class, "/page");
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
        c.setInstanceFollowRedirects(false);
        return c;
    }

    static byte[] body(HttpURLConnection c) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream())
        {
            for (int b; (b = in.read()) != -1; )
                out.write(b);
        }
        return out.toByteArray();
    }

    static String find(String regex, String text)
    {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex + " in " + text, m.find());
        return m.group(1);
    }

    @Test
    public void servesThePageThenItsImageOnceAndItsScript() throws Exception
    {
        String page = new String(body(get("/app/page")), "UTF-8");

        String src = find("<img src=\"([^\"]+)\"", page);
        assertTrue(src, src.matches("/app/getresource;jsessionid=[^?]+\\?image=sgi\\w+"));
        String id = src.substring(src.indexOf("image=") + 6);
        assertEquals(page.indexOf("image="), page.lastIndexOf("image="));
        assertEquals("Sales by quarter", find("<img [^>]*alt=\"([^\"]*)\"", page));
        assertEquals("#" + id, find("<img [^>]*usemap=\"([^\"]+)\"", page));
        assertTrue(page, page.contains("<map name=\"" + id + "\""));
        assertTrue(page, page.contains("<area shape=\"rect\" coords=\"10,20,40,60\" href=\"http://localhost/drill?q=1\" alt=\"Q1 &quot;up&quot;\""));

        HttpURLConnection image = get(src);
        assertEquals(200, image.getResponseCode());
        assertEquals("image/png", image.getContentType());
        assertArrayEquals(IMAGE, body(image));
        assertEquals(404, get(src).getResponseCode());

        String script = find("<script type=\"text/javascript\" src=\"([^\"]+)\"", page);
        HttpURLConnection js = get(script);
        assertEquals(200, js.getResponseCode());
        assertTrue(new String(body(js), "UTF-8").contains("addEventListener('mouseover'"));
    }

    @Test
    public void refusesResourcesOutsideThePageFolder() throws Exception
    {
        assertEquals(404, get("/app/getresource?resource=../page/PageExtension.class").getResponseCode());
        assertEquals(404, get("/app/getresource?image=unknown").getResponseCode());
    }
}
