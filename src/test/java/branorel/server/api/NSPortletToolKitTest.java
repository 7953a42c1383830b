/*
 * Runs NSPortletToolKit with dynamic proxies playing the portlet container: a request under
 * context /portal, a response whose encodeURL marks each URL it was given, and a session that
 * records setAttribute calls. The first test builds a chart image tag and checks the PNG kept in
 * the session under the id in the tag. The second covers argument checks, parameters filled in by
 * getChartAsImageAndMap, and a missing chart.
 */
package branorel.server.api;

import static org.junit.Assert.*;
import static telnovan.es.ServerFixture.find;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;

import org.junit.BeforeClass;
import org.junit.Test;

import telnovan.es.ServerFixture;

/**
 * The portlet toolkit in a portlet the test plays the container for: the chart image tag it
 * builds and the image it keeps in the portlet session for /getresource.
 */
public class NSPortletToolKitTest
{
    /**
     * CDL for a three-bar chart; the BeforeClass method writes it to the outside project as
     * portlet.cdl.
     */
    static final String CHART = "ChartType = BarChart;\nChartSize = (200, 150);\nHeader = (\"Sales\");\n"
                                + "DataSets = (\"Sales\");\nDataSet1 = (10, 20, 30);\nBottomLabels = (\"Q1\", \"Q2\", \"Q3\");\n";

    /** Attributes the toolkit put in the session, by name, with their scope. */
    final Map<String, Object[]> session = new HashMap<>();
    PortletRequest request;
    PortletResponse response;

    @BeforeClass
    public static void writeTheChart() throws Exception
    {
        ServerFixture.project("outside", "portlet.cdl", CHART);
    }

    /** The container's part: a request under context /portal, a response that marks the URLs it encodes, a session. */
    @org.junit.Before
    public void playTheContainer()
    {
        // Only setAttribute is allowed on the session; any other call fails the test inside the
        // proxy.
        PortletSession portletSession = (PortletSession)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {PortletSession.class}, (proxy, method, args) -> {
                assertEquals("setAttribute", method.getName());
                return session.put((String)args[0], new Object[] {args[1], args[2]});
            });
        request = (PortletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {PortletRequest.class}, (proxy, method, args) -> {
                // The request answers getContextPath and getPortletSession; anything else fails
                // the assertion.
                if (method.getName().equals("getContextPath"))
                    return "/portal";
                assertEquals("getPortletSession", method.getName());
                return portletSession;
            });
        response = (PortletResponse)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {PortletResponse.class}, (proxy, method, args) -> {
                assertEquals("encodeURL", method.getName());
                // Appending &portlet=1 shows in the tag that its URL went through encodeURL.
                return args[0] + "&portlet=1";
            });
    }

    @Test
    public void buildsTheImageTagAndKeepsTheImageInThePortletSession() throws Exception
    {
        String tag = new NSPortletToolKit("outside").getChartAsImageTag("portlet.cdl", new Hashtable(), request, response);

        // The id captured from the src must be the key under which the image was put into the
        // session.
        String id = find("<img [^>]*src=\"/portal/getresource\\?image=(\\w+)&portlet=1\"", tag);
        assertFalse("no image map without drill-down", tag.contains("<map"));
        Object[] kept = session.get(id);
        // The image is kept in application scope, not portlet scope.
        assertEquals(PortletSession.APPLICATION_SCOPE, kept[1]);
        ServerGeneratedImage image = (ServerGeneratedImage)kept[0];
        assertEquals("image/png", image.getMimeType());
        // Bytes 1 to 3 of a PNG signature spell "PNG", which shows that real PNG data was kept.
        assertEquals("PNG", new String(image.getImage(), 1, 3, "US-ASCII"));
    }

    @Test
    public void checksItsArgumentsAndSendsTheDefaultHrefAndPngUnlessGiven() throws Exception
    {
        NSPortletToolKit toolkit = new NSPortletToolKit("outside");
        // A null name, an empty name or a null request each have to be rejected with
        // IllegalArgumentException.
        for (Object[] bad : new Object[][] {{null, request}, {"", request}, {"portlet.cdl", null}})
        {
            try
            {
                toolkit.getChartAsImageTag((String)bad[0], null, (PortletRequest)bad[1], response);
                fail("accepted " + java.util.Arrays.toString(bad));
            }
            catch (IllegalArgumentException expected)
            {
            }
        }

        Hashtable params = new Hashtable();
        // The toolkit writes into the caller's table, filling in the default href and a PNG type
        // when these are absent.
        String page = toolkit.getChartAsImageAndMap("portlet.cdl", params, request, response, false, "http://localhost/more");
        assertEquals("http://localhost/more", params.get("defaulthref"));
        assertEquals("PNG", params.get("type"));
        assertTrue(session.containsKey(find("src=\"/portal/getresource\\?image=(\\w+)", page)));

        params = new Hashtable();
        params.put("defaulthref", "http://localhost/mine");
        // A type given in the chart name keeps PNG out of the table, and the caller's own href is
        // not replaced.
        toolkit.getChartAsImageAndMap("portlet.cdl?type=JPG", params, request, response, false, "http://localhost/more");
        assertEquals("the caller's href wins", "http://localhost/mine", params.get("defaulthref"));
        assertNull("a type in the name keeps PNG out", params.get("type"));

        try
        {
            toolkit.getChartAsImageTag("missing.cdl", null, request, response);
            fail("a missing chart gave a page");
        }
        catch (NSToolKitException expected)
        {
            // The server's 404 for the missing file comes back inside the exception message.
            assertTrue(expected.getMessage(), expected.getMessage().contains("404 Not Found"));
        }
    }
}
