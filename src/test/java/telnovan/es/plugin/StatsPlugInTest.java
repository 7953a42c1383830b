/*
 * Drives StatsPlugIn through a .nds whose Class names the nested Numbers subclass, so every answer
 * comes from one fixed two-row table. The tests read that table back as an HTML table, as per-row
 * statistics, and as param data in flat, table, tuple and statistic forms. A last test shows that
 * a cacheKey keeps a second request from calling retrieveData again. The static call counter is
 * shared by all the tests in the class.
 */
package telnovan.es.plugin;

import static org.junit.Assert.*;

import java.net.URL;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import telnovan.es.ServerFixture;
import telnovan.es.util.ServerReply;
import telnovan.es.util.StringUtil;

/** StatsPlugIn through a .nds naming a subclass whose retrieveData answers a fixed table. */
public class StatsPlugInTest
{
    /**
     * Must be public and static so the server can create it from the Class name in the descriptor;
     * its only constructor takes the name.
     */
    public static class Numbers extends StatsPlugIn
    {
        /**
         * Never reset, so the cache test compares against the count it reads first, not against
         * zero.
         */
        static int calls = 0;

        public Numbers(String name)
        {
            super(name);
        }

        @Override
        public Object[][] retrieveData(URL contextUrl, Hashtable defaults, Hashtable params)
        {
            calls++;
            // "null" is a string cell, not a Java null; it is quoted in param data and skipped by
            // the statistics.
            return new Object[][] {{"1", "2", "3"}, {"4", "null", "6"}};
        }
    }

    @BeforeClass
    public static void setUp() throws Exception
    {
        ServerFixture.project("plug", "numbers.nds", "Class=" + Numbers.class.getName() + "\nName=numbers\ndescription=Numbers\n");
    }

    static ServerReply get(String... params) throws Exception
    {
        return ServerFixture.reply("/projects/plug/numbers.nds", params);
    }

    static String text(String... params) throws Exception
    {
        return StringUtil.newString(get(params).getContent());
    }

    @Test
    public void answersTheDataAsATableAsStatisticsAndAsParamData() throws Exception
    {
        ServerReply table = get("format", "table");
        assertTrue(table.getMimeType().startsWith("text/html"));
        // Each row becomes a TR and the string "null" is shown as text; the caption is the
        // descriptor's description.
        assertEquals("<TABLE BORDER><CAPTION>Numbers</CAPTION><TR><TD>1</TD><TD>2</TD><TD>3</TD></TR>"
            + "<TR><TD>4</TD><TD>null</TD><TD>6</TD></TR></TABLE></CENTER>", StringUtil.newString(table.getContent()));

        // One data set per row; the null string is left out of the sum, minimum and maximum.
        String stats = text("format", "stats");
        // One data set per row. Row 1 gives sum 1+2+3 = 6.0, average 2.0, minimum 1.0 and maximum
        // 3.0. Row 2 sums only 4+6 = 10.0.
        assertTrue(stats, stats.contains("<TR><th>Data Set</th><th>Sum</th><th>Average</th><th>Minimum</th><th>Maximum</th></TR>"
            + "<TR><TD>1</TD><TD>6.0</TD><TD>2.0</TD><TD>1.0</TD><TD>3.0</TD></TR><TR><TD>2</TD><TD>10.0</TD>"));
        // Row 2's minimum and maximum are 4.0 and 6.0 because the "null" cell is left out.
        assertTrue(stats, stats.endsWith("<TD>4.0</TD><TD>6.0</TD></TR></TABLE>"));

        ServerReply parm = get();
        assertTrue(parm.getMimeType().startsWith("text/plain"));
        // With no parameters the reply is param data: every cell in row order under "data", with
        // numbers bare and the string cell quoted.
        assertEquals("data=1,2,3,4,\"null\",6;", StringUtil.newString(parm.getContent()));
    }

    @Test
    public void paramDataAsTableAndTuplesAndAStatisticAsParamData() throws Exception
    {
        assertEquals("Set1=1,2,3;Set2=4,\"null\",6;", text("dataType", "TABLE", "param", "Set1"));
        // orderBy COLUMN makes one set per column instead of per row, e.g. Set1 = 1,4, and numbers
        // the sets from the param name.
        assertEquals("Set1=1,4;Set2=2,\"null\";Set3=3,6;", text("dataType", "TABLE", "param", "Set1", "orderBy", "COLUMN"));
        // $INCR counts from incrBase, so 5 then 6, while each $VAR takes the next cell; in a tuple
        // the "null" cell is written bare.
        assertEquals("data=(5,1,2),(6,4,null);", text("dataType", "TUPLE", "tupleFormat", "$INCR,$VAR,$VAR", "incrBase", "5"));
        assertEquals("Max=3.0,6.0;", text("format", "stats", "statsFormat", "MAX", "param", "Max"));
    }

    @Test
    public void aCacheKeyServesTheSecondRequestWithoutRetrievingAgain() throws Exception
    {
        int before = Numbers.calls;
        assertEquals("data=1,2,3,4,\"null\",6;", text("cacheKey", "plug-numbers"));
        assertEquals("data=1,2,3,4,\"null\",6;", text("cacheKey", "plug-numbers"));
        // Only the first request reaches retrieveData; the second is served from the entry stored
        // under the same key.
        assertEquals(before + 1, Numbers.calls);
    }
}
