/*
 * Checks that the DesignerCommunications servlet lists the ODBC data source names found in the
 * registry: an empty body before the key exists, then the value names joined by commas, for GET
 * and for POST alike.
 */
package branorel.server.designercomm;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;

import org.junit.Test;

import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import telnovan.es.ServerFixture;

/**
 * The designer's data source request over HTTP: the ODBC data source names the (in-memory)
 * registry holds, as one comma-separated body.
 */
public class DesignerCommunicationsTest
{
    /**
     * Path under HKEY_LOCAL_MACHINE; the answer lists its value names, never the driver strings
     * stored as their values.
     */
    static final String ODBC_SOURCES = "SOFTWARE\\ODBC\\ODBC.INI\\ODBC Data Sources";

    @Test
    public void answersWithTheOdbcDataSourcesOfTheRegistry() throws Exception
    {
        // Runs before the key is created, so the empty answer depends on the order of steps in
        // this method.
        assertEquals("no key, no names", "", ServerFixture.body(ServerFixture.open("GET", "/DesignerCommunications", null)));

        RegistryKey key = Registry.HKEY_LOCAL_MACHINE.createSubKey(ODBC_SOURCES);
        key.setValue("Sales", "H2 Driver");
        key.setValue("Stock", "PostgreSQL Unicode");

        HttpURLConnection get = ServerFixture.open("GET", "/DesignerCommunications", null);
        assertEquals(200, get.getResponseCode());
        // Sales before Stock, joined by a comma with no space and no trailing separator.
        assertEquals("Sales,Stock", ServerFixture.body(get));
        assertTrue(get.getContentType(), get.getContentType().startsWith("text/html"));
        assertEquals("POST answers as GET", "Sales,Stock", ServerFixture.body(ServerFixture.open("POST", "/DesignerCommunications", null)));
    }
}
