/*
 * Exercises chart resources in a project written once for the class: a plain .cdl, a .cdx whose
 * CDXVARIABLE is filled from the request or from a .variables file, and a .css style sheet queried
 * for chart parameters. Replies come through ServerFixture or ServerReplyUtil. The tests check
 * MIME types, decoded PNG size, files under the image cache, an admin purge over HTTP, the error
 * text for an unknown type, and the links of map elements built from a graph.
 */
package telnovan.es.resources;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import branorel.graphics.NFActiveLabel;
import branorel.graphics.NFGraph;
import branorel.server.api.MapElement;
import telnovan.es.ServerFixture;
import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.ServerReply;
import telnovan.es.util.StringUtil;

public class ChartResourceJobTest
{
    /**
     * The 240 by 160 size is what the decoded PNG must measure.
     */
    static final String CDL = "ChartType = BarChart;\nChartSize = (240, 160);\nDataSet1 = (3, 5);\n";

    /**
     * The resA-chart directory under the fixture's imagecache; tests list files in it, and its
     * parent locates other projects' caches.
     */
    static File imageCache;

    @BeforeClass
    public static void setUp() throws Exception
    {
        ServerFixture.project("resA-chart", "bars.cdl", CDL,
            "dyn.cdx", "ChartType = BarChart;\nHeader = (\"CDXVARIABLE region sales\");\n",
            "dyn.variables", "region=North\n",
            "chart.css", "datasets.east { color: #ff0000 }\ndatasets.west { color: #0000ff }\n");
        imageCache = new File(ServerFixture.setUp(), "imagecache/projects/resA-chart");
    }

    static ServerReply get(String name, String... params) throws Exception
    {
        // A name starting with "/" is used as a full path, so another project can be reached.
        return ServerFixture.reply(name.startsWith("/") ? name : "/projects/resA-chart/" + name, params);
    }

    @Test
    public void aChartIsItsCdlWithoutParametersAndAPngOfItsSizeWithTypePng() throws Exception
    {
        ServerReply cdl = get("bars.cdl");
        assertEquals("application/x-cdl", cdl.getMimeType());
        // Without parameters the reply is the file text byte for byte.
        assertEquals(CDL, StringUtil.newString(cdl.getContent()));

        ServerReply png = get("bars.cdl", "type", "png");
        assertEquals("image/png", png.getMimeType());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.getContent()));
        assertEquals(240, image.getWidth());
        assertEquals(160, image.getHeight());
    }

    @Test
    public void aDynamicChartTakesARequestVariableOrItsVariablesFileDefaultAndEachValueSetHasItsOwnImage() throws Exception
    {
        // The CDXVARIABLE token and its name are replaced by the value with a leading space, so
        // "CDXVARIABLE region sales" becomes " West sales".
        assertEquals("ChartType = BarChart;\nHeader = (\" West sales\");\n",
                     StringUtil.newString(get("dyn.cdx", "type", "cdl", "region", "West").getContent()));
        String cdl = StringUtil.newString(get("dyn.cdx", "type", "cdl").getContent());
        assertTrue(cdl, cdl.contains("Header = (\" North sales\");"));
        // Two cache entries are expected, one for West and one for the file default North; sorting
        // only gives a stable order for the pattern check.
        String[] images = new File(imageCache, "dyn.cdx").list();
        Arrays.sort(images);
        assertEquals(Arrays.asList(images).toString(), 2, images.length);
        assertTrue(images[0].matches("[0-9]+\\.cdl") && images[1].matches("[0-9]+\\.cdl"));
    }

    @Test
    public void aStyleSheetAnswersACdlClientWithTheChartParameterOfEachClass() throws Exception
    {
        Hashtable params = new Hashtable();
        params.put("output", "cdl");
        params.put("param", "DataSets");
        params.put("class", "east,west");
        params.put("data", new String[] {"East", "West"});
        String cdl = StringUtil.newString(
            ServerReplyUtil.getServerReply("/projects/resA-chart/chart.css", params).getContent());
        // Each class maps to its style rule, and the hex colours #ff0000 and #0000ff become RGB
        // triples.
        assertEquals("DataSets = (\"East\",(255,0,0)),(\"West\",(0,0,255));", cdl);
    }

    @Test
    public void purgeImageDeletesTheProjectsCachedImages() throws Exception
    {
        ServerFixture.project("resA-purge", "purged.cdl", CDL);
        get("/projects/resA-purge/purged.cdl", "type", "png");
        File images = new File(imageCache.getParentFile(), "resA-purge");
        // The PNG request must leave a cached file before the purge.
        assertTrue(new File(images, "purged.cdl/defaultxdefault.png").isFile());

        // Sent as the admin user; 204 means the purge succeeded with no body, after which the
        // project's whole cache directory must be gone.
        assertEquals(204, ServerFixture.open("GET", "/DATACACHE?operation=purgeimage&projectname=resA-purge",
                                             "Admin:admin").getResponseCode());
        assertFalse(images.exists());
    }

    @Test
    public void anUnknownChartTypeIsABadRequest() throws Exception
    {
        try
        {
            get("bars.cdl", "type", "xyz");
            // fail throws AssertionError, an Error rather than an Exception, so the catch below
            // does not swallow it.
            fail("answered an unknown type");
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("400 Bad Request"));
            // The quotes in the message are HTML-escaped.
            assertTrue(e.getMessage(), e.getMessage().contains("Chart type &quot;xyz&quot; is not supported"));
        }
    }

    @Test
    public void aDrillDownAreaKeepsItsLinkWithLocalLinks() throws Exception
    {
        // Created as an empty anonymous subclass with a null argument.
        NFGraph graph = new NFGraph(null) {};
        URL next = new URL("http://localhost/projects/resA-chart/next.cdl");
        graph.getActiveRegion().getActiveLabels().add(new NFActiveLabel("Q1", next, null, new Rectangle(1, 2, 3, 4)));
        // Expects the absolute link on the label to reach the first map element unchanged.
        MapElement[] map = ChartResource.createMapElements(graph, new File(ServerFixture.setUp(), "root/projects/resA-chart").getPath(), null, true);
        assertEquals(next, map[0].getLink());
    }
}
