package telnovan.es.resources;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import telnovan.es.ServerFixture;

public class DebugResourceJobTest
{
    static final String ADMIN = "Admin:admin";

    @BeforeClass
    public static void setUp() throws Exception
    {
        File dir = new File(ServerFixture.setUp(), "root/projects/resA-debug");
        dir.mkdirs();
        for (String name : new String[] {"on.txt", "off.txt"})
            try (FileWriter out = new FileWriter(new File(dir, name)))
            {
                out.write(name);
            }
    }

    static String get(String path) throws Exception
    {
        HttpURLConnection connection = ServerFixture.open("GET", path, ADMIN);
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; )
            out.write(b);
        return out.toString("UTF-8");
    }

    @Test
    public void showlogShowsWhatTheFlagsSetOnWroteToTheLog() throws Exception
    {
        assertTrue(get("/DEBUG?action=enablelog").contains("Log File Output:<a href=\"DEBUG?action=disablelog\">ON</a>"));
        try
        {
            get("/DEBUG?action=seton&flags=http");
            get("/projects/resA-debug/on.txt");
            get("/DEBUG?action=setoff&flags=http");
            get("/projects/resA-debug/off.txt");

            String log = get("/DEBUG?action=showlog");
            assertTrue(log, log.contains("FileResource: LOADING FILE: /projects/resA-debug/on.txt"));
            assertFalse(log, log.contains("off.txt"));
        }
        finally
        {
            get("/DEBUG?action=disablelog");
        }
    }
}
