/*
 * Writes a minimal conf/server.xml into a temporary folder and drives ConfigAccess over it. It
 * covers reading enabled Parameter elements into Properties, changing and adding parameters,
 * writing them back with a backup of the previous file, and a write that fails.
 */
package telnovan.es.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigAccessTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File serverXml(String params) throws Exception
    {
        File conf = tmp.newFolder("conf");
        File f = new File(conf, "server.xml");
        // The Parameter elements are wrapped in Server and BranoRelServer elements.
        Files.write(f.toPath(), ("<Server><BranoRelServer>" + params + "</BranoRelServer></Server>").getBytes("UTF-8"));
        return f;
    }

    @Test
    public void readsEnabledParametersAndWritesChangesWithDatedBackup() throws Exception
    {
        File f = serverXml("<Parameter Name=\"RootDir\" Value=\"root\" Description=\"documents\"/>"
                         + "<Parameter Name=\"MailHost\" Value=\"localhost\" Disabled=\"TRUE\"/>");
        // Given the folder that contains conf, not the file itself.
        ConfigAccess access = new ConfigAccess(tmp.getRoot().getPath());

        Properties props = access.getProperties();
        assertEquals("root", props.getProperty("RootDir"));
        assertNull("a disabled parameter is left out", props.getProperty("MailHost"));

        ((NameValuePair) access.getParameters().get("RootDir")).setValue("docs");
        ConfigParameter added = new ConfigParameter();
        added.setName("ImageDir");
        added.setValue("images");
        access.getParameters().put("ImageDir", added);
        assertTrue(access.write());

        // The backup path is the file path plus the backup extension, and it must hold the old
        // value.
        File backup = new File(f.getPath() + ConfigAccess.getBackupExtension());
        assertTrue(backup.exists());
        assertTrue(new String(Files.readAllBytes(backup.toPath()), "UTF-8").contains("Value=\"root\""));

        Properties reread = new ConfigAccess(tmp.getRoot().getPath()).getProperties();
        assertEquals("docs", reread.getProperty("RootDir"));
        assertEquals("images", reread.getProperty("ImageDir"));
        // The disabled parameter is still left out after the rewrite.
        assertNull(reread.getProperty("MailHost"));
    }

    @Test
    public void aFailedWriteSaysSoAndPutsTheBackupBack() throws Exception
    {
        File f = serverXml("<Parameter Name=\"RootDir\" Value=\"root\"/>");
        byte[] before = Files.readAllBytes(f.toPath());
        ConfigAccess access = new ConfigAccess(tmp.getRoot().getPath());
        ((NameValuePair) access.getParameters().get("RootDir")).setValue("\uD800");

        assertFalse(access.write());
        assertArrayEquals(before, Files.readAllBytes(f.toPath()));
    }
}
