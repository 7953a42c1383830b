package telnovan.es.server;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import branorel.server.api.NSToolKit;
import branorel.server.api.ServerGeneratedImage;
import telnovan.es.ServerFixture;
import telnovan.es.plugin.NDSPlugIn;
import telnovan.es.stats.Histogram;

public class ServerServletTest
{
    /** The administrator made by DefaultUserDatabase for the shipped user database. */
    static final String ADMIN = "Admin:admin";

    @BeforeClass
    public static void start() throws Exception
    {
        ServerFixture.start();
    }

    static String body(HttpURLConnection connection) throws Exception
    {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; in != null && (b = in.read()) != -1; )
            out.write(b);
        return out.toString("UTF-8");
    }

    @Test
    public void servesAFileToTheAdministratorAndChallengesAnyoneElse() throws Exception
    {
        HttpURLConnection anonymous = ServerFixture.open("GET", "/projects/sample/data.csv", null);
        assertEquals(401, anonymous.getResponseCode());
        assertTrue(anonymous.getHeaderField("WWW-Authenticate").startsWith("Basic"));

        assertEquals(401, ServerFixture.open("GET", "/projects/sample/data.csv", "Admin:wrong").getResponseCode());

        HttpURLConnection admin = ServerFixture.open("GET", "/projects/sample/data.csv", ADMIN);
        assertEquals(200, admin.getResponseCode());
        assertEquals("text/csv", admin.getContentType().split(";")[0]);
        assertTrue(body(admin).startsWith("Quarter,Sales,Costs"));
    }

    @Test
    public void answersAMissingFileWithNotFound() throws Exception
    {
        assertEquals(404, ServerFixture.open("GET", "/projects/sample/missing.txt", ADMIN).getResponseCode());
    }

    @Test
    public void servesADirectoryListingDataAndAChart() throws Exception
    {
        HttpURLConnection listing = ServerFixture.open("GET", "/projects/sample/", ADMIN);
        assertEquals(200, listing.getResponseCode());
        assertTrue(body(listing).contains("sample.cdl"));

        HttpURLConnection data = ServerFixture.open("GET", "/projects/sample/sample.ndx?output=html", ADMIN);
        assertEquals(200, data.getResponseCode());
        assertTrue(body(data).contains("Q3"));

        HttpURLConnection chart = ServerFixture.open("GET", "/projects/sample/sample.cdl?type=png", ADMIN);
        assertEquals(200, chart.getResponseCode());
        assertEquals("image/png", chart.getContentType());
        assertTrue(body(chart).startsWith("PNG", 1));
    }

    @Test
    public void theRemoteToolKitGetsAChartAndATable() throws Exception
    {
        NSToolKit toolkit = new NSToolKit("localhost", new URL(ServerFixture.start()).getPort(), "sample", "Admin", "admin");

        ServerGeneratedImage chart = toolkit.getChart("sample.cdl", new Hashtable());
        assertEquals("image/png", chart.getMimeType());
        assertTrue(toolkit.getTable("sample.tbl", new Hashtable()).contains("Q4"));
    }

    @Test
    public void aJspPageRendersAChartTagWhoseImageGetresourceServesAndATableTag() throws Exception
    {
        CookieHandler.setDefault(new CookieManager());
        HttpURLConnection page = ServerFixture.open("GET", "/sample.jsp", null);
        assertEquals(200, page.getResponseCode());
        String html = body(page);
        assertTrue(html, html.contains("Q4"));

        Matcher image = Pattern.compile("src=\"(/getresource[^\"]*\\?image=[^\"]*)\"").matcher(html);
        assertTrue(html, image.find());
        HttpURLConnection png = ServerFixture.open("GET", image.group(1).replace("&amp;", "&"), null);
        assertEquals(200, png.getResponseCode());
        assertEquals("image/png", png.getContentType());
    }

    @Test
    public void aHistogramPlugInCountsTheRequestsServed() throws Exception
    {
        Histogram histogram = (Histogram)NDSPlugIn.getPlugIn(Histogram.class.getName(), "histogram");
        String url = ServerFixture.start() + "/projects/sample/sample.tbl";
        int before = count(histogram, url);

        for (int i = 0; i < 3; i++)
            ServerFixture.open("GET", "/projects/sample/sample.tbl", ADMIN).getResponseCode();

        assertEquals(before + 3, count(histogram, url));
    }

    static int count(Histogram histogram, String url)
    {
        Vector urls = histogram.getXStrings();
        int index = urls.indexOf(url);
        return index == -1 ? 0 : Integer.parseInt((String)histogram.getYStrings(Histogram.CUMULATIVE).elementAt(index));
    }
}
