/*
 * Creates a named in-memory H2 database once, holding three rows with more nulls in each, and
 * writes ndx files for both JDBC plug-ins that point at it. The licence test fetches those ndx
 * files through the request path. The remaining tests configure GetJdbcData and GetOracleJdbcData
 * through the h2 helper, run SQL directly and compare the rows added to a Vector.
 */
package telnovan.es.plugin;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import telnovan.es.ServerFixture;
import telnovan.es.server.ServerReplyUtil;

/**
 * JDBC data against H2 in memory. JdbcPlugIn asks License.isAvailable for the driver before
 * anything else, so through the request path (and before its ReadOnlyNDS check) it is refused
 * without a licence; GetJdbcData and GetOracleJdbcData (plain query mode), which it queries
 * with, are run on their own.
 */
public class JdbcPlugInTest
{
    static Connection connection;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // H2 keeps a named in-memory database only while a connection to it is open, so this
        // connection stays open until tearDown and lets the connections made by executeJdbc see
        // the table.
        connection = DriverManager.getConnection("jdbc:h2:mem:plug");
        connection.createStatement().execute("create table ITEMS (ID int, NAME varchar(20), QTY int, SOLD date)");
        PreparedStatement insert = connection.prepareStatement("insert into ITEMS values (?, ?, ?, ?)");
        // Row 1 is full, row 2 has only a name, and row 3 has nothing but its id.
        Object[][] rows = {{1, "bolt", 40, java.sql.Date.valueOf("2026-12-01")}, {2, "nut", null, null}, {3, null, null, null}};
        for (Object[] row : rows)
        {
            for (int i = 0; i < row.length; i++)
                insert.setObject(i + 1, row[i]);
            insert.executeUpdate();
        }

        for (String plugIn : new String[] {"JdbcPlugIn", "OracleJdbcPlugIn"})
            ServerFixture.project("plug/jdbc", plugIn + ".ndx", "Class=telnovan.es.plugin." + plugIn + "\n"
                + "driverName=org.h2.Driver\nserverURLBase=jdbc:h2:mem:\ndbName=plug\n"
                + "sql=select NAME, QTY from ITEMS\n");
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        connection.close();
    }

    @Test
    public void withoutALicenceTheJdbcPlugInsRefuseTheDriver() throws Exception
    {
        for (String plugIn : new String[] {"JdbcPlugIn", "OracleJdbcPlugIn"})
        {
            try
            {
                ServerReplyUtil.getServerReply("/projects/plug/jdbc/" + plugIn + ".ndx", new Hashtable());
                fail(plugIn + " answered without a licence");
            }
            catch (Exception e)
            {
                // The refusal names the driver class, so both plug-ins fail the same way before
                // any query runs.
                assertTrue(e.getMessage(), e.getMessage().contains("503")
                    && e.getMessage().contains("Data failure.<br>Unlicensed for data access using org.h2.Driver"));
            }
        }
    }

    static GetJdbcData h2(GetJdbcData db)
    {
        // These three values together address the same in-memory database that setUp created.
        db.setDriverName("org.h2.Driver");
        db.setServerURLBase("jdbc:h2:mem:");
        db.setDBName("plug");
        return db;
    }

    /**
     * Each argument is one comma-separated row, e.g. "nut,-,-" becomes a Vector of nut, -, -.
     */
    static Vector rows(String... values)
    {
        Vector rows = new Vector();
        for (String row : values)
            rows.addElement(new Vector(java.util.Arrays.asList(row.split(","))));
        return rows;
    }

    @Test
    public void aQueryAnswersColumnNamesNullStringsAndFormattedDates() throws Exception
    {
        String sql = "select NAME, QTY, SOLD from ITEMS order by ID";
        // With the null string "-", every SQL null appears as "-", and the date column is
        // formatted with the given pattern.
        Vector expected = rows("NAME,QTY,SOLD", "bolt,40,2026-12-01", "nut,-,-", "-,-,-");
        for (GetJdbcData db : new GetJdbcData[] {h2(new GetJdbcData()), h2(new GetOracleJdbcData())})
        {
            db.setIncludeColumnNames("true");
            db.setSkipNulls("false");
            db.setNullString("-");
            db.setSimpleDateFormat("yyyy-MM-dd");
            Vector v = new Vector();
            db.executeJdbc(sql, v);
            assertEquals(expected, v);
        }
    }

    @Test
    public void skippedNullsShiftCellsLeftAndDropEmptyRowsAndTheRowLimitCountsTheHeader() throws Exception
    {
        GetJdbcData db = h2(new GetJdbcData());
        db.setSkipNulls("true");
        Vector v = new Vector();
        db.executeJdbc("select QTY, NAME from ITEMS order by ID", v);
        // Null cells are removed and the rest shift left: row 1 gives 40,bolt, row 2 has a null
        // QTY and gives just nut, and row 3, all null, is dropped.
        assertEquals(rows("40,bolt", "nut"), v);

        db.setIncludeColumnNames("true");
        // With a limit of 1 and the header included, only one data row follows the header.
        db.setMaximumRows(1);
        v = new Vector();
        db.executeJdbc("select NAME from ITEMS order by ID", v);
        assertEquals(rows("NAME", "bolt"), v);
    }

    @Test
    public void anUpdateWithMultipleResultsAnswersNoRows() throws Exception
    {
        GetJdbcData db = h2(new GetJdbcData());
        db.setMultipleResults("true");
        Vector v = new Vector();
        // No row has ID 0, and an update gives an update count rather than a result set, so
        // nothing is added.
        db.executeJdbc("update ITEMS set QTY = QTY where ID = 0", v);
        assertEquals(new Vector(), v);
    }
}
