/*
 * Installs two statistics plug-ins as .nds files in the projects/plug/stats project and reads back
 * what they count. The Histogram is asked over HTTP for HTML, CDL and text output, and each of
 * those requests raises its own count. The hit histogram is read internally through
 * ServerReplyUtil, before and after one internal table request, to show that request lands in the
 * current hour's bucket.
 */
package telnovan.es.stats;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import telnovan.es.ServerFixture;
import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.StringUtil;

/**
 * The statistics plug-ins through .nds files: the Histogram Main starts as "histogram", which
 * counts the requests the front servlet reads, and HitHistogram, which counts chart and table
 * requests, internal ones too.
 */
public class HistogramTest
{
    /**
     * The URL path of the project created in setUp, as the server addresses it.
     */
    static final String PATH = "/projects/plug/stats/";

    @BeforeClass
    public static void setUp() throws Exception
    {
        // The fixture takes the project path followed by alternating file name and file content
        // pairs. Class picks the plug-in's implementation and Name is the title it reports, and
        // FrameOfReference=hour gives the hit histogram hourly buckets.
        ServerFixture.project("plug/stats",
            "histogram.nds", "Class=telnovan.es.stats.Histogram\nName=histogram\n",
            "hits.nds", "Class=telnovan.es.stats.HitHistogram\nName=hits\nFrameOfReference=hour\n");
    }

    @Test
    public void theHistogramAnswersItsCountsAsHtmlCdlAndText() throws Exception
    {
        // Each request is counted under its URL without the query, before it is answered.
        String url = ServerFixture.start() + PATH + "histogram.nds";
        // This is the first request to histogram.nds, and it is counted before it is answered, so
        // the page already shows a count of 1 for the full URL.
        HttpURLConnection html = ServerFixture.open("GET", PATH + "histogram.nds?output=html&mode=CUMULATIVE", "Admin:admin");
        String page = ServerFixture.body(html);
        assertTrue(html.getContentType().startsWith("text/html"));
        assertTrue(page, page.contains("<h2>histogram PlugIn</h2>") && page.contains("Total # of Requests"));
        // The full URL, including scheme, host and port from start(), is the label, so the count
        // is keyed by the whole request URL rather than the path alone.
        assertTrue(page, page.contains("<td bgcolor=lightsteelblue align=center>\n" + url + "</td>\n<td align=right>\n1</td>"));

        String[] outputs = {"cdl", "text"};
        // Each pass is one more request: the cdl pass (i = 0) expects a count of "2" and the text
        // pass (i = 1) expects "3", hence i + 2.
        for (int i = 0; i < outputs.length; i++)
        {
            HttpURLConnection data = ServerFixture.open("GET", PATH + "histogram.nds?output=" + outputs[i], "Admin:admin");
            String[] lines = ServerFixture.body(data).split("\n");
            assertEquals(i == 0 ? "application/x-cdl" : "text/plain", data.getContentType().split(";")[0]);
            // Drops the "DataSet1 = " or "BarLabels = " prefix and the line's final character,
            // then splits on commas. Labels come quoted and counts do not.
            String[] counts = lines[0].substring("DataSet1 = ".length(), lines[0].length() - 1).split(",");
            String[] labels = lines[1].substring("BarLabels = ".length(), lines[1].length() - 1).split(",");
            // Counts and labels pair up by position, so the URL's index among the labels finds its
            // count.
            assertEquals(counts.length, labels.length);
            assertEquals(lines[1], String.valueOf(i + 2), counts[Arrays.asList(labels).indexOf("\"" + url + "\"")]);
        }
    }

    static String hits() throws Exception
    {
        // An internal reply, not an HTTP request, so it brings no credentials and is not counted
        // by the front-servlet histogram.
        return StringUtil.newString(ServerReplyUtil.getServerReply(PATH + "hits.nds", new Hashtable()).getContent());
    }

    static String lastHour() throws Exception
    {
        String cdl = hits();
        // The tail after the last comma is the current hour's count followed by one closing
        // character. For data ending ("14",5) this returns "5)", and the test strips the final
        // character before parsing.
        return cdl.substring(cdl.lastIndexOf(',') + 1);
    }

    @Test
    public void theHitHistogramCountsTableRequestsInTheCurrentHour() throws Exception
    {
        // Hour frame: the 23 closed hours and then the current one, each ("HH",hits).
        String before = lastHour();
        // An internal table request. The assertion below expects exactly +1, which also shows that
        // fetching hits.nds itself adds nothing to the hit count.
        ServerReplyUtil.getServerReply("/projects/sample/sample.tbl");
        String after = lastHour();
        assertEquals(Integer.parseInt(before.substring(0, before.length() - 1)) + 1,
                     Integer.parseInt(after.substring(0, after.length() - 1)));
        String cdl = hits();
        String hour = new java.text.SimpleDateFormat("HH").format(new java.util.Date());
        // The current hour's label must occur only once, as the last bucket and not also among the
        // closed hours. SimpleDateFormat("HH") formats it as two digits on the 24-hour clock in
        // the default time zone.
        assertEquals(cdl, cdl.indexOf("\"" + hour + "\""), cdl.lastIndexOf("\"" + hour + "\""));
    }
}
