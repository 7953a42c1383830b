/*
 * Converts a small array with a header row and mixed values into a ResultSet through Util, then
 * reads it back as column names, as an array and as NCXML.
 */
package branorel.server.util;

import static org.junit.Assert.*;

import java.sql.ResultSet;

import org.junit.Test;

/**
 * NDS data as a ResultSet (NSToolKit.getNDSDataAsResultSet): the first row names the columns,
 * and the set reads back into the same array and NCXML through Util.
 */
public class ObjectArrayResultSetTest
{
    @Test
    public void readsTheArrayWithItsHeaderRow() throws Exception
    {
        // The values mix an Integer and a null.
        Object[][] data = {{"Quarter", "Sales"}, {"Q1", Integer.valueOf(10)}, {"Q2", null}};
        ResultSet rs = Util.convertObjectArrayToResultSet(data, true);

        assertArrayEquals(new String[] {"Quarter", "Sales"}, Util.getResultSetColumnNames(rs));
        // Reading back turns the Integer into the string "10" and keeps null as null.
        assertArrayEquals(new Object[][] {{"Quarter", "Sales"}, {"Q1", "10"}, {"Q2", null}},
                          Util.convertResultSetToObjectArray(rs, true));
        assertTrue(Util.convertResultSetToNCXML(rs, false).contains("<r><c v=\"Q1\"/><c v=\"10\"/></r>"));

        // An array with no rows gives null, not an empty result set.
        assertNull(Util.convertObjectArrayToResultSet(new Object[0][0], true));
    }
}
