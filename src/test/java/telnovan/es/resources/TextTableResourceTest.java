package telnovan.es.resources;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import telnovan.es.ServerFixture;
import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.StringUtil;

public class TextTableResourceTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        ServerFixture.setUp();
    }

    @Test
    public void aColumnFormatIsAppliedPrintfStyleToEachCell() throws Exception
    {
        Hashtable params = new Hashtable();
        params.put("columnNames", "COLUMN_0 COLUMN_1 COLUMN_2");
        params.put("COLUMN_1FormatType", "INTEGER");
        params.put("COLUMN_1Format", "%04d units");
        params.put("COLUMN_2Format", "[%-3s]");
        String table = StringUtil.newString(
            ServerReplyUtil.getServerReply("/projects/sample/sample.tbl", params).getContent());
        assertTrue(table, table.contains("0010 units"));
        assertTrue(table, table.contains("0040 units"));
        assertTrue(table, table.contains("[25 ]"));
    }

    @Test
    public void aPaginatedTableCarriesItsScriptWithTheTableURLFilledIn() throws Exception
    {
        Hashtable params = new Hashtable();
        params.put("tablePagination", "true");
        params.put("tablePaginationPageSize", "2");
        String table = StringUtil.newString(
            ServerReplyUtil.getServerReply("/projects/sample/sample.tbl", params).getContent());
        assertFalse(table, table.contains("$tableurl"));
        assertTrue(table, table.contains("request.open(\"GET\", \"/projects/sample/sample.tbl?"));
        assertTrue(table, table.contains("pageUpdate=true"));
    }
}
