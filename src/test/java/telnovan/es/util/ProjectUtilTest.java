/*
 * Creates, copies, renames and deletes projects and their files through ProjectUtil, checking
 * results both through its return codes and directly on disk under root/projects. The first test
 * walks one project through its whole life, including copying and renaming a project, which also
 * rewrites project references inside its .pgl page. The second test checks the refusals: existing
 * targets, bad or escaping names, empty or "." project names, and paths that climb out of the
 * project. Each test removes the projects it makes, so the shipped sample project stays as it was.
 */
package telnovan.es.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import telnovan.es.ServerFixture;

/**
 * Projects and their files under /projects/, made, copied, renamed and deleted through the
 * server's own resources (DELETE and listings go through ServerReplyUtil).
 */
public class ProjectUtilTest
{
    /**
     * The projects folder on disk, used to check results without going through ProjectUtil.
     */
    static File projects;

    @BeforeClass
    public static void setUp() throws Exception
    {
        projects = new File(ServerFixture.setUp(), "root/projects");
    }

    static String read(String path) throws Exception
    {
        // Reads the file straight from disk as UTF-8, so the checks do not depend on ProjectUtil's
        // own getFileContent.
        return new String(Files.readAllBytes(new File(projects, path).toPath()), "UTF-8");
    }

    @Test
    public void createsCopiesRenamesAndDeletesAProjectAndItsFiles() throws Exception
    {
        assertEquals(ProjectUtil.SUCCESS, ProjectUtil.createProject("dbkit", false));
        assertTrue(new File(projects, "dbkit").isDirectory());
        assertEquals(ProjectUtil.SUCCESS, ProjectUtil.createFile("dbkit", "data.csv", false));
        assertTrue(ProjectUtil.saveFileContent("dbkit", "data.csv", "Quarter,Sales\nQ1,10\n"));
        // Saving works without createFile first, so saveFileContent also creates a file that does
        // not yet exist.
        assertTrue(ProjectUtil.saveFileContent("dbkit", "report.pgl", "<page project=\"dbkit\"/>"));

        assertEquals(ProjectUtil.SUCCESS, ProjectUtil.copy("dbkit", "data.csv", "copy.csv", false));
        assertEquals("Quarter,Sales\nQ1,10\n", read("dbkit/copy.csv"));
        assertEquals(ProjectUtil.SUCCESS, ProjectUtil.rename("dbkit", "copy.csv", "moved.csv", false));
        assertFalse(new File(projects, "dbkit/copy.csv").exists());
        assertEquals("Quarter,Sales\nQ1,10\n", ProjectUtil.getFileContent("dbkit", "moved.csv"));
        assertTrue(ProjectUtil.deleteResource("dbkit", "moved.csv"));
        assertFalse(new File(projects, "dbkit/moved.csv").exists());
        assertEquals(ProjectUtil.SUCCESS, ProjectUtil.createDirectory("dbkit", "sub", false));
        assertTrue(ProjectUtil.saveFileContent("dbkit", "sub/a.csv", "A"));
        // The new name is taken relative to the source file's folder, so sub/a.csv becomes
        // sub/b.csv and nothing appears at the project's top level.
        assertEquals(ProjectUtil.SUCCESS, ProjectUtil.rename("dbkit", "sub/a.csv", "b.csv", false));
        assertEquals("a file is renamed in its own folder", "A", read("dbkit/sub/b.csv"));
        assertFalse(new File(projects, "dbkit/b.csv").exists());

        assertEquals(ProjectUtil.SUCCESS, ProjectUtil.copyProject("dbkit", "dbkit-copy", false));
        assertEquals("Quarter,Sales\nQ1,10\n", read("dbkit-copy/data.csv"));
        // Copying a project rewrites project="dbkit" in its .pgl page to the copy's name and
        // leaves the original page unchanged.
        assertEquals("the copy's page points at the copy", "<page project=\"dbkit-copy\"/>", read("dbkit-copy/report.pgl"));
        assertEquals("<page project=\"dbkit\"/>", read("dbkit/report.pgl"));

        assertEquals(ProjectUtil.SUCCESS, ProjectUtil.renameProject("dbkit-copy", "dbkit-moved", false));
        assertFalse(ProjectUtil.projectExists("dbkit-copy"));
        // Renaming a project rewrites the page's project reference in the same way.
        assertEquals("<page project=\"dbkit-moved\"/>", read("dbkit-moved/report.pgl"));

        assertTrue(ProjectUtil.deleteProject("dbkit-moved"));
        assertTrue(ProjectUtil.deleteProject("dbkit"));
        assertFalse(new File(projects, "dbkit").exists());
        assertFalse(ProjectUtil.projectExists("dbkit-moved"));
    }

    @Test
    public void refusesBadNamesExistingTargetsAndPathsOutsideTheProjects() throws Exception
    {
        assertEquals(ProjectUtil.SUCCESS, ProjectUtil.createProject("dbkit-rules", false));
        try
        {
            assertEquals(ProjectUtil.CREATE_EXISTS, ProjectUtil.createProject("dbkit-rules", false));
            // A slash in a project name is refused rather than creating a nested folder.
            assertEquals(ProjectUtil.INVALID_CREATE, ProjectUtil.createProject("a/b", false));
            // A file name that climbs out of the project with ../ is refused when it is created.
            assertEquals(ProjectUtil.INVALID_CREATE, ProjectUtil.createFile("dbkit-rules", "../escape.txt", false));

            assertEquals(ProjectUtil.SUCCESS, ProjectUtil.createFile("dbkit-rules", "a.txt", false));
            assertEquals(ProjectUtil.SUCCESS, ProjectUtil.createFile("dbkit-rules", "b.txt", false));
            assertTrue(ProjectUtil.saveFileContent("dbkit-rules", "a.txt", "A"));
            assertEquals(ProjectUtil.CREATE_EXISTS, ProjectUtil.createFile("dbkit-rules", "a.txt", false));
            // With the last argument false, an existing target is refused. With true, as at the
            // next copy, the target is replaced and b.txt then holds "A".
            assertEquals(ProjectUtil.COPY_EXISTS, ProjectUtil.copy("dbkit-rules", "a.txt", "b.txt", false));
            assertEquals(ProjectUtil.RENAME_EXISTS, ProjectUtil.rename("dbkit-rules", "a.txt", "b.txt", false));
            assertEquals(ProjectUtil.SUCCESS, ProjectUtil.copy("dbkit-rules", "a.txt", "b.txt", true));
            assertEquals("A", read("dbkit-rules/b.txt"));
            assertEquals(ProjectUtil.INVALID_RENAME, ProjectUtil.rename("dbkit-rules", "missing.txt", "c.txt", false));
            // Renaming a file to its own name has a code of its own, separate from RENAME_EXISTS.
            assertEquals(ProjectUtil.INVALID_RENAME_NAME, ProjectUtil.rename("dbkit-rules", "a.txt", "a.txt", false));
            // The sample project shipped with the fixture is the existing target here.
            assertEquals(ProjectUtil.RENAME_EXISTS, ProjectUtil.renameProject("dbkit-rules", "sample", false));
            // An empty name or "." would resolve to the projects folder itself, and both are
            // refused, so no other project is deleted.
            assertFalse(ProjectUtil.deleteProject(""));
            assertFalse(ProjectUtil.deleteProject("."));
            assertTrue("no name deletes the projects folder", new File(projects, "dbkit-rules").isDirectory());

            assertEquals("a chart copy keeps its extension", ProjectUtil.SUCCESS, ProjectUtil.createFile("dbkit-rules", "c.cdx", false));
            // A target without an extension takes the source's extension, so copying c.cdx to d
            // gives d.cdx.
            assertEquals(ProjectUtil.SUCCESS, ProjectUtil.copy("dbkit-rules", "c.cdx", "d", false));
            assertTrue(new File(projects, "dbkit-rules/d.cdx").exists());

            // From projects/dbkit-rules, ../../styles resolves to root/styles, outside the
            // projects folder, so the delete is refused and the next line finds the file still
            // there.
            assertFalse("outside the projects folder", ProjectUtil.deleteResource("dbkit-rules", "../../styles/project.css"));
            assertTrue(new File(projects, "../styles/project.css").exists());
            // A path that climbs out of the projects folder gets null instead of file content.
            assertNull(ProjectUtil.getFileContent("dbkit-rules", "../../conf.txt"));
        }
        finally
        {
            // The project is deleted even when an assertion fails, and the check after the block
            // confirms that a second delete of a missing project returns false.
            ProjectUtil.deleteProject("dbkit-rules");
        }
        assertFalse(ProjectUtil.deleteProject("dbkit-rules"));
    }
}
