/*
 * Serves, stores and deletes plain files over HTTP. GET answers a file with its MIME type and an
 * inline disposition, and answers 304 when the If-Modified-Since date matches. PUT saves the body,
 * and DELETE removes the file. The last test checks the refusals: a content type that does not fit
 * the path, a missing parent folder, and a file that is not there. dir is the project folder on
 * disk, so the tests can check the file system directly.
 */
package telnovan.es.resources;

import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import telnovan.es.ServerFixture;

public class FileResourceJobTest
{
    static final String ADMIN = "Admin:admin";

    static File dir;

    @BeforeClass
    public static void setUp() throws Exception
    {
        dir = ServerFixture.project("resA-file", "prices.csv", "Item,Price\nTea,3\n");
    }

    static HttpURLConnection put(String path, String contentType, String content) throws Exception
    {
        HttpURLConnection connection = ServerFixture.open("PUT", path, ADMIN);
        // setDoOutput must come before getOutputStream. The request is only sent when the caller
        // reads the response code.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.getOutputStream().write(content.getBytes("UTF-8"));
        return connection;
    }

    @Test
    public void getServesTheFileWithItsMimeTypeAndNotModifiedOnIfModifiedSince() throws Exception
    {
        HttpURLConnection get = ServerFixture.open("GET", "/projects/resA-file/prices.csv", ADMIN);
        assertEquals(200, get.getResponseCode());
        assertEquals("text/csv", get.getContentType().split(";")[0]);
        // The disposition is inline and names only the file, not its folder.
        assertEquals("inline; filename=prices.csv", get.getHeaderField("content-disposition"));
        assertEquals("Item,Price\nTea,3\n", ServerFixture.body(get));

        HttpURLConnection again = ServerFixture.open("GET", "/projects/resA-file/prices.csv", ADMIN);
        // Sending back the date from the first reply makes the file unmodified since then, so the
        // reply is a 304 with an empty body.
        again.setRequestProperty("If-Modified-Since", get.getHeaderField("Last-Modified"));
        assertEquals(304, again.getResponseCode());
        assertEquals("", ServerFixture.body(again));
    }

    @Test
    public void putStoresTheBodyAndDeleteRemovesTheFile() throws Exception
    {
        HttpURLConnection put = put("/projects/resA-file/notes.txt", "text/plain", "first line\n");
        // 201 means a new file was created, and the body is written to disk byte for byte.
        assertEquals(201, put.getResponseCode());
        assertTrue(ServerFixture.body(put).contains("Content Saved To /projects/resA-file/notes.txt"));
        File notes = new File(dir, "notes.txt");
        assertEquals("first line\n", new String(Files.readAllBytes(notes.toPath()), "UTF-8"));

        assertEquals(200, ServerFixture.open("DELETE", "/projects/resA-file/notes.txt", ADMIN).getResponseCode());
        // A 200 on DELETE is matched by the file being gone from disk.
        assertFalse(notes.exists());
    }

    @Test
    public void putAndDeleteRefuseAnOtherTypeAMissingFolderAndAMissingFile() throws Exception
    {
        HttpURLConnection otherType = put("/projects/resA-file/prices.csv", "text/plain", "x");
        // prices.csv already serves as text/csv, so a text/plain body for that path is refused
        // with 415.
        assertEquals(415, otherType.getResponseCode());
        assertTrue(ServerFixture.body(otherType).contains("Invalid Content Type: text/plain"));

        HttpURLConnection noFolder = put("/projects/resA-file/missing/a.txt", "text/plain", "x");
        assertEquals(400, noFolder.getResponseCode());
        // PUT does not create missing folders; it answers 400 and names the full path.
        assertTrue(ServerFixture.body(noFolder).contains("parent directory of /projects/resA-file/missing/a.txt does not exist"));

        HttpURLConnection noFile = ServerFixture.open("DELETE", "/projects/resA-file/gone.txt", ADMIN);
        assertEquals(400, noFile.getResponseCode());
        // Deleting a file that does not exist is a 400, not a 404.
        assertTrue(ServerFixture.body(noFile).contains("Could not delete file /projects/resA-file/gone.txt"));
    }
}
