/*
 * Renders a small bar chart through Snapshot.saveImage in each supported format and checks the
 * bytes as real documents: decoded raster size and a pixel colour for PNG and JPEG, the root
 * element for SVG, header, page box and trailer for PDF. The context comes from the shared server
 * fixture, and each call gets a freshly built graph.
 */
package branorel.common.image;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.w3c.dom.Document;

import branorel.graphics.NFCharts;
import branorel.graphics.NFGraph;
import branorel.server.util.XMLUtil;
import telnovan.es.ServerFixture;
import telnovan.es.main.Main;
import telnovan.es.resources.Snapshot;
import telnovan.es.server.AgentContext;

/**
 * A chart drawn by Snapshot.saveImage as PNG, JPEG, SVG and PDF: each is a real document of
 * the chart's size and colors.
 */
public class SnapshotImageTest
{
    /** The fixture's context (MimeTypeFile, FopConfigFile): the tables it loads stay for the JVM. */
    static AgentContext context() throws Exception
    {
        ServerFixture.setUp();
        return Main.m_agentContext;
    }

    static NFGraph graph() throws Exception
    {
        // The chart is built with a null argument, then configured from CDL parameter text and
        // given a 120 × 80 size that every format must keep.
        NFGraph graph = new NFCharts.BarChart(null);
        graph.loadParams("Background = (xFF0000);\nHeader = (\"Sales\", black, \"Dialog\", 12);\n");
        graph.setSize(120, 80);
        return graph;
    }

    @Test
    public void writesAChartAsRasterSvgAndPdf() throws Exception
    {
        AgentContext context = context();
        for (String type : new String[] {"png", "jpg"})
        {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Snapshot.saveImage(graph(), type, context)));
            // The type is the assertion message, so a failure names the format.
            assertEquals(type, 120, image.getWidth());
            assertEquals(type, 80, image.getHeight());
            // A point near the lower right corner must be nearly pure red; thresholds on the red
            // and green channels rather than an exact value leave room for JPEG's lossy
            // compression.
            int rgb = image.getRGB(100, 70);
            assertTrue(type, (rgb >> 16 & 0xff) > 240 && (rgb >> 8 & 0xff) < 16);
        }

        Document svg = XMLUtil.parseDocument(Snapshot.saveImage(graph(), "svg", context));
        assertEquals("svg", svg.getDocumentElement().getNodeName());
        // The SVG root must carry the chart width as its width attribute.
        assertEquals("120", svg.getDocumentElement().getAttribute("width"));

        // ISO-8859-1 maps every byte to one character, so binary PDF content survives as a string
        // for the text checks.
        String pdf = new String(Snapshot.saveImage(graph(), "pdf", context), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-"));
        // The page box must match the chart size exactly, 0 0 120 80.
        assertTrue(pdf.contains("/MediaBox [0 0 120 80]"));
        assertTrue(pdf.trim().endsWith("%%EOF"));
    }

    @Test
    public void refusesATypeWithoutImageWriter() throws Exception
    {
        try
        {
            // A type without an image writer must throw; reaching fail means it returned normally.
            Snapshot.saveImage(graph(), "csv", context());
            fail();
        }
        catch (Exception e)
        {
            // The exact message is part of the contract, naming the refused type.
            assertEquals("Chart type csv is not supported", e.getMessage());
        }
    }
}
