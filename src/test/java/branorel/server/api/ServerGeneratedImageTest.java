/*
 * Round-trips a ServerGeneratedImage through save and load. The first test fills in every part
 * (bytes, size, error, a map whose element carries a legend polygon, highlight style and dwell
 * colour), checks that load restores each one, and compares the image maps both objects generate.
 * The second test gives load a plain HTTP error line instead of XML.
 */
package branorel.server.api;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import branorel.common.sgi.FillBorder;
import branorel.common.sgi.ImageMapGenerator;

/**
 * The assgi reply: a chart image written by save() is read back by load() as the remote
 * toolkit does, map, styles and error included; a reply that is no XML gives error type 2.
 */
public class ServerGeneratedImageTest
{
    @Test
    public void readsBackWhatItSaves() throws Exception
    {
        ServerGeneratedImage sgi = new ServerGeneratedImage();
        // The byte 255 makes the round trip cover a value outside the ASCII range.
        sgi.setImage(new byte[] {0, 1, 2, (byte)255});
        sgi.setMimeType("image/png");
        // The angle brackets must come back unchanged from the XML reply.
        sgi.setAltText("Sales <2026>");
        sgi.setChartFile("/projects/sample/sample.cdl");
        sgi.setWidth(300);
        sgi.setHeight(200);
        sgi.setError("No data found for Sales");
        sgi.setErrorType(1);
        sgi.createUniqueID();
        List<Shape> legend = Arrays.<Shape>asList(new Polygon(new int[] {0, 10, 5}, new int[] {0, 0, 8}, 3));
        MapElement element = new MapElement("Q1", new URL("http://localhost/drill?q=1"), "_blank",
            new Rectangle(1, 2, 3, 4), 2, "Legend", "q=1", legend);
        element.setHighlightClass("legendHighlight");
        // The null second entry does not come back: the loaded map holds one element.
        sgi.setMap(new MapElement[] {element, null});
        // The map is named by the unique ID, so both generated maps share one name.
        sgi.setMapName(sgi.getUniqueID());
        FillBorder highlight = new FillBorder();
        highlight.setFillColor(new Color(255, 0, 0, 128));
        highlight.setThickness(2);
        sgi.setLegendHighlight(highlight);
        sgi.setDwellFontColor(Color.blue);
        sgi.setEncodingScheme("base64");

        ServerGeneratedImage read = new ServerGeneratedImage();
        // save gives text; load parses its UTF-8 bytes and returns true on success.
        assertTrue(read.load(sgi.save().getBytes("UTF-8"), "UTF-8"));

        assertArrayEquals(sgi.getImage(), read.getImage());
        assertEquals("image/png", read.getMimeType());
        assertEquals("Sales <2026>", read.getAltText());
        assertEquals(sgi.getUniqueID(), read.getUniqueID());
        assertEquals(300, read.getWidth());
        assertEquals(1, read.getErrorType());
        assertEquals("No data found for Sales", read.getError());
        assertEquals(Color.blue, read.getDwellFontColor());
        assertEquals(new Color(255, 0, 0, 128), read.getLegendHighlight().getFillColor());
        assertEquals(1, read.getMap().length);
        String[] maps = new String[2];
        for (int i = 0; i < 2; i++)
        {
            ServerGeneratedImage s = i == 0 ? sgi : read;
            // Both calls take the same arguments, so any difference in the HTML comes only from
            // the map data.
            maps[i] = ImageMapGenerator.createImageMap(s.getMap(), "img", "", null, s.getMapName(), null, false, true, false);
        }
        assertEquals(maps[0], maps[1]);
        // Rectangle(1, 2, 3, 4) is written as x, y, x+width, y+height, which is 1,2,4,6.
        assertTrue(maps[1], maps[1].contains("coords=\"1,2,4,6\" href=\"http://localhost/drill?q=1\" target=\"_blank\""));
        // The points (0,0), (10,0) and (5,8) of the legend triangle come back as a poly list, and
        // the highlight class is kept.
        assertTrue(maps[1], maps[1].contains("class=\"legendHighlight\" data-highlight=\"poly:0,0,10,0,5,8\""));
    }

    @Test
    public void aReplyThatIsNoXmlIsAnError() throws Exception
    {
        ServerGeneratedImage read = new ServerGeneratedImage();
        // load returns false and sets error type 2 with a non-empty message when the bytes are not
        // XML.
        assertFalse(read.load("500 Internal Server Error".getBytes("UTF-8"), "UTF-8"));
        assertEquals(2, read.getErrorType());
        assertTrue(read.getError().length() > 0);
    }
}
