/*
 * Tests the running server over HTTP. The class starts it once, and each test opens requests
 * through ServerFixture.open with a method, a path and either a "user:password" string or null for
 * no credentials. The tests check Basic authentication challenges, a 404 for a missing file, HTML
 * and PNG output from the sample project, and the NSToolKit client fetching a chart and a table.
 * The last test renders a JSP page and then fetches the chart image through the /getresource link
 * the page embeds.
 */
package telnovan.es.server;

import static org.junit.Assert.*;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import branorel.server.api.NSToolKit;
import branorel.server.api.ServerGeneratedImage;
import telnovan.es.ServerFixture;

public class ServerServletTest
{
    /** The administrator made by DefaultUserDatabase for the shipped user database. */
    static final String ADMIN = "Admin:admin";

    @BeforeClass
    public static void start() throws Exception
    {
        // start() returns the server's base URL as a string, which the toolkit test parses again
        // only to read the port.
        ServerFixture.start();
    }

    @Test
    public void challengesARequestWithoutCredentialsOrWithAWrongPassword() throws Exception
    {
        // With null credentials the server must challenge rather than serve, and it names the
        // Basic scheme in WWW-Authenticate.
        HttpURLConnection anonymous = ServerFixture.open("GET", "/projects/sample/data.csv", null);
        assertEquals(401, anonymous.getResponseCode());
        assertTrue(anonymous.getHeaderField("WWW-Authenticate").startsWith("Basic"));

        // A known user with the wrong password gets the same 401 as an anonymous request, not a
        // 403.
        assertEquals(401, ServerFixture.open("GET", "/projects/sample/data.csv", "Admin:wrong").getResponseCode());
    }

    @Test
    public void answersAMissingFileWithNotFound() throws Exception
    {
        // The request is authenticated, so a 404 here means the file lookup failed, not the login.
        assertEquals(404, ServerFixture.open("GET", "/projects/sample/missing.txt", ADMIN).getResponseCode());
    }

    @Test
    public void servesAnNdxsDataAndAChart() throws Exception
    {
        HttpURLConnection data = ServerFixture.open("GET", "/projects/sample/sample.ndx?output=html", ADMIN);
        assertEquals(200, data.getResponseCode());
        assertTrue(ServerFixture.body(data).contains("Q3"));

        HttpURLConnection chart = ServerFixture.open("GET", "/projects/sample/sample.cdl?type=png", ADMIN);
        assertEquals(200, chart.getResponseCode());
        assertEquals("image/png", chart.getContentType());
        // A PNG file begins with the byte 0x89 followed by "PNG", so the check starts at offset 1
        // and skips the byte that is not ASCII.
        assertTrue(ServerFixture.body(chart).startsWith("PNG", 1));
    }

    @Test
    public void theRemoteToolKitGetsAChartAndATable() throws Exception
    {
        // The client takes host, port, project and user name and password as separate arguments
        // instead of a URL.
        NSToolKit toolkit = new NSToolKit("localhost", new URL(ServerFixture.start()).getPort(), "sample", "Admin", "admin");

        // An empty Hashtable sends no extra request parameters, so the chart is drawn from the
        // .cdl file alone.
        ServerGeneratedImage chart = toolkit.getChart("sample.cdl", new Hashtable());
        assertEquals("image/png", chart.getMimeType());
        assertTrue(toolkit.getTable("sample.tbl", new Hashtable()).contains("Q4"));
    }

    @Test
    public void aJspPageRendersAChartTagWhoseImageGetresourceServesAndATableTag() throws Exception
    {
        // Installing a CookieManager as the JVM-wide default makes later HttpURLConnection
        // requests send back cookies the page sets. The image request below carries no credentials
        // of its own, and this setting stays in force for every later test in the JVM.
        CookieHandler.setDefault(new CookieManager());
        HttpURLConnection page = ServerFixture.open("GET", "/sample.jsp", null);
        assertEquals(200, page.getResponseCode());
        String html = ServerFixture.body(page);
        assertTrue(html, html.contains("Q4"));

        // Takes the src attribute of the first image whose path starts with /getresource and has
        // an image= query parameter.
        String image = ServerFixture.find("src=\"(/getresource[^\"]*\\?image=[^\"]*)\"", html);
        // Inside HTML attributes, & is written as &amp;, so the link must be unescaped before it
        // can be requested as a URL.
        HttpURLConnection png = ServerFixture.open("GET", image.replace("&amp;", "&"), null);
        assertEquals(200, png.getResponseCode());
        assertEquals("image/png", png.getContentType());
    }
}
