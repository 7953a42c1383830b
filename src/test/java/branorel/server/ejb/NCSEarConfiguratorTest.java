/*
 * Builds a small unconfigured EAR in a temporary folder, runs NCSEarConfigurator.main on it, and
 * opens the configured EAR to check each entry. The ejb jar inside the EAR carries a descriptor
 * with two placeholders, which main must replace with the working directory and the base URL. An
 * extra jar placed in the fixture's common/lib must be added to the EAR. The second test runs main
 * in a JVM of its own, with no unconfigured EAR to read.
 */
package branorel.server.ejb;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import telnovan.es.ServerFixture;

/**
 * NCSEarConfigurator's main on an unconfigured EAR the test makes: the configured EAR keeps the
 * other entries, holds the ejb jar with its descriptor filled in, and the additional jars from
 * the server's common/lib.
 */
public class NCSEarConfiguratorTest
{
    /**
     * A fresh folder for each test, deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The two placeholders that main replaces with the working directory and the application
     * server base URL.
     */
    static final String DESCRIPTOR = "<ejb-jar><env-entry-value>INSERT_WORKING_DIR_NAME_HERE</env-entry-value>"
                                     + "<env-entry-value>INSERT_APP_SERVER_BASE_URL_HERE</env-entry-value></ejb-jar>";

    /** Writes a jar of name/content pairs. */
    static byte[] jar(String... entries) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(bytes))
        {
            // Entries come in name and content pairs; an odd count throws on the missing content.
            for (int i = 0; i < entries.length; i += 2)
            {
                out.putNextEntry(new JarEntry(entries[i]));
                out.write(entries[i + 1].getBytes("UTF-8"));
            }
        }
        return bytes.toByteArray();
    }

    static String read(InputStream in) throws Exception
    {
        // Reads to the end of the stream; on a JarInputStream that is the end of the current entry
        // only.
        return new String(in.readAllBytes(), "UTF-8");
    }

    @Test
    public void writesTheConfiguredEar() throws Exception
    {
        File src = tmp.newFolder("src");
        File dest = tmp.newFolder("dest");
        ByteArrayOutputStream ear = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(ear))
        {
            out.putNextEntry(new JarEntry("META-INF/application.xml"));
            out.write("<application/>".getBytes("UTF-8"));
            out.putNextEntry(new JarEntry("ncs-ejb.jar"));
            out.write(jar("META-INF/ejb-jar.xml", DESCRIPTOR, "branorel/server/ejb/Bean.txt", "bean"));
        }
        // The name under which main finds the unconfigured EAR in the source folder.
        try (FileOutputStream out = new FileOutputStream(new File(src, "BranoRelServer-UNCONFIGURED.ear")))
        {
            ear.writeTo(out);
        }
        // The extra jar goes in common/lib of the fixture's working directory, where main finds it
        // by the name given as its last argument.
        File lib = new File(ServerFixture.setUp(), "common/lib");
        lib.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(lib, "outside-extra.jar")))
        {
            out.write(jar("extra.txt", "extra"));
        }

        // Arguments: source folder, destination folder, working directory, base URL, then the
        // names of extra jars.
        NCSEarConfigurator.main(new String[] {src.getPath(), dest.getPath(), "C:\\ncs\\work", "http://localhost:8080/ncs",
                                              "outside-extra.jar"});

        try (JarFile configured = new JarFile(new File(dest, "BranoRelServer.ear")))
        {
            List<String> names = new ArrayList<>();
            for (JarEntry entry : Collections.list(configured.entries()))
                names.add(entry.getName());
            // The kept entries come first, then the extra jar, and the rewritten ejb jar last.
            assertEquals(List.of("META-INF/application.xml", "outside-extra.jar", "ncs-ejb.jar"), names);
            assertEquals("<application/>", read(configured.getInputStream(configured.getJarEntry("META-INF/application.xml"))));
            try (JarInputStream extra = new JarInputStream(configured.getInputStream(configured.getJarEntry("outside-extra.jar"))))
            {
                assertEquals("extra.txt", extra.getNextJarEntry().getName());
                assertEquals("extra", read(extra));
            }
            try (JarInputStream ejb = new JarInputStream(configured.getInputStream(configured.getJarEntry("ncs-ejb.jar"))))
            {
                // In the rewritten ejb jar the other entries come before the descriptor, and the
                // working directory's backslashes become forward slashes: C:\ncs\work turns into
                // C:/ncs/work.
                assertEquals("branorel/server/ejb/Bean.txt", ejb.getNextJarEntry().getName());
                assertEquals("bean", read(ejb));
                assertEquals("META-INF/ejb-jar.xml", ejb.getNextJarEntry().getName());
                assertEquals("<ejb-jar><env-entry-value>C:/ncs/work</env-entry-value>"
                             + "<env-entry-value>http://localhost:8080/ncs</env-entry-value></ejb-jar>", read(ejb));
                // No further entries are added to the ejb jar.
                assertNull(ejb.getNextJarEntry());
            }
        }
    }

    /** main exits, so it runs in a JVM of its own. */
    @Test
    public void writesNoEarAndExitsWithStatusOneWithoutAnUnconfiguredOne() throws Exception
    {
        File dest = tmp.newFolder("dest");
        // The same java and class path run main in a new process on an empty source folder; stderr
        // is merged into the output so that the assertion messages show everything.
        Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                         "-cp", System.getProperty("java.class.path"), NCSEarConfigurator.class.getName(),
                                         tmp.newFolder("empty").getPath(), dest.getPath(), "/ncs", "http://localhost:8080")
            .redirectErrorStream(true).start();
        String output = read(run.getInputStream());
        // Exit status 1, and no EAR in the destination folder.
        assertEquals(output, 1, run.waitFor());
        assertFalse(output, output.contains("FinalEar"));
        assertEquals(0, dest.list().length);
    }
}
