/*
 * Writes one set of default database files per class by running the database mains in child JVMs,
 * keeping them in a class-wide folder. Before each test it copies them into a new per-test folder
 * and reloads ServerDatabase from the copies, so writes stay in that test's folder. Assertions
 * read the files back through a separate Database (onDisk) to see what actually reached disk,
 * apart from ServerDatabase's in-memory view. The refused helper runs an action and checks that
 * the thrown message contains an expected text. After the class, the fixture's own files are
 * reloaded so ServerDatabase no longer points at the deleted copies.
 */
package telnovan.es.db;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import branorel.graphics.NFParseStream;
import telnovan.es.ServerFixture;

/**
 * The server database on files written by the DefaultUserDatabase and DefaultAclDatabase mains:
 * authentication, authorization up the URL tree, the Internal*Database transactions with their
 * checks, and changePassword. Each test runs on its own copy of the files; the fixture's
 * databases are put back afterwards.
 */
public class ServerDatabaseTest
{
    /**
     * written holds the originals made once in writeDefaultDatabases and is never written to by
     * the tests; tmp is a new folder for each test, so each test starts from the same four files.
     */
    @ClassRule public static TemporaryFolder written = new TemporaryFolder();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The order matters: load passes these positionally to the ServerDatabase constructor as the
     * user, group, acl and event files.
     */
    private static final String[] FILES = {"user.db", "group.db", "acl.db", "event.db"};

    /** Runs a database main in its own JVM with the folder as working directory, as it is run by hand. */
    static String run(File dir, String main, String... args) throws Exception
    {
        // The child uses the same java binary and class path as the test JVM, so it finds the
        // compiled mains without extra setup.
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                                             "-cp", System.getProperty("java.class.path"), main));
        command.addAll(Arrays.asList(args));
        // Merging stderr into stdout gives the caller one string to compare, including any stack
        // trace the main prints.
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
        Process process = builder.start();
        // readAllBytes returns when the child closes its output, so the whole output is drained
        // before waitFor; the exit code is not checked and callers judge by the text.
        String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
        process.waitFor();
        return output;
    }

    @BeforeClass
    public static void writeDefaultDatabases() throws Exception
    {
        File dir = written.getRoot();
        // The two arguments become the passwords the tests use later: "secret" authenticates Admin
        // and "tick" authenticates Scheduler.
        assertEquals("calling Database.save...done", run(dir, DefaultUserDatabase.class.getName(), "secret", "tick").trim());
        assertEquals("calling Database.save...done", run(dir, DefaultAclDatabase.class.getName()).trim());
        // Only the user and ACL mains write files, so the group and event files are created empty
        // to give useCopiedDatabases all four names to copy.
        new File(dir, "group.db").createNewFile();
        new File(dir, "event.db").createNewFile();
    }

    @Before
    public void useCopiedDatabases() throws Exception
    {
        File dir = tmp.getRoot();
        // The copies, not the originals, are what get loaded, so every write a test makes lands in
        // its own tmp folder.
        for (String name : FILES)
            Files.copy(new File(written.getRoot(), name).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        load(dir);
    }

    @AfterClass
    public static void restoreFixtureDatabases() throws Exception
    {
        // The etc folder under the fixture root holds the fixture's databases; reloading them
        // keeps later test classes off the temporary copies that JUnit deletes.
        load(new File(ServerFixture.setUp(), "etc"));
    }

    static void load(File dir) throws Exception
    {
        // The constructed instance is not kept; the static load that follows reads the four paths
        // given here.
        new ServerDatabase(new File(dir, FILES[0]).getPath(), new File(dir, FILES[1]).getPath(),
                           new File(dir, FILES[2]).getPath(), new File(dir, FILES[3]).getPath());
        ServerDatabase.load();
    }

    static Database onDisk(String name) throws Exception
    {
        Database database = new Database();
        // Derives a sibling path from the loaded user file, e.g. a path ending in user.db becomes
        // the same path ending in acl.db.
        database.load(ServerDatabase.getUserDatabase().getFile().replace("user.db", name));
        return database;
    }

    static UserRecord user(String name, String password)
    {
        // The stored password is the key string built from name and password, the same form that
        // changePassword expects for its old and new arguments.
        return UserRecord.createLocalUserRecord(name, "User " + name, name + "@localhost", NFParseStream.genKeyString(name, password));
    }

    static AclAccessRecord access(String name, String... permissions) throws Exception
    {
        AclAccessRecord record = new AclAccessRecord(name);
        // Each permission string becomes its own record in the entry's permission set.
        for (String permission : permissions)
            record.m_permissions.insert(new AclPermissionRecord(permission));
        return record;
    }

    @Test
    public void theDefaultUserDatabaseAuthenticatesItsUsersByPassword() throws Exception
    {
        // Three users: Admin, Scheduler and the anonymous user, each authenticated below.
        assertEquals(3, onDisk("user.db").size());
        assertTrue(ServerDatabase.authenticateUser("Admin", "secret"));
        assertFalse(ServerDatabase.authenticateUser("Admin", "wrong"));
        assertTrue(ServerDatabase.authenticateAdmin("secret"));
        assertTrue(ServerDatabase.authenticateUser("Scheduler", "tick"));
        assertTrue(ServerDatabase.authenticateUser(ServerDatabase.getAnonymousUserName(), ServerDatabase.getAnonymousUserPassword()));
        assertFalse("an unknown user is no local user, and no native policy is set",
                    ServerDatabase.authenticateUser("nobody", "secret"));
    }

    @Test
    public void authorizeUserWalksTheAclUpTheUrlTree() throws Exception
    {
        String anonymous = ServerDatabase.getAnonymousUserName();
        // The three ACL records come from the ACL main; the checks below show that / denies with
        // NONE and that /classes grants GET to anonymous.
        assertEquals(3, onDisk("acl.db").size());
        assertTrue(ServerDatabase.authorizeUser(anonymous, "/classes/branorel/images/a.gif", "GET"));
        assertFalse("implicitly denied by /classes", ServerDatabase.authorizeUser(anonymous, "/classes/a.gif", "PUT"));
        assertFalse("denied by / (NONE)", ServerDatabase.authorizeUser(anonymous, "/projects/sample/sample.cdl", "GET"));
        assertTrue(ServerDatabase.authorizeUser("Admin", "/projects/sample/sample.cdl", "DELETE"));
        assertTrue(ServerDatabase.authorizeUser("Scheduler", "/projects/sample/sample.cdl", "GET"));
        assertFalse(ServerDatabase.authorizeUser("Scheduler", "/projects/sample/sample.cdl", "PUT"));

        // Each write goes through a new InternalUserDatabase, and authorizeUser sees the result
        // straight away.
        new InternalUserDatabase().insert(user("ann", "pw"));
        new InternalUserDatabase().insert(user("bob", "pw"));
        GroupRecord group = new GroupRecord("editors");
        group.m_userMembers.insert(new GroupMemberRecord("ann"));
        group.m_userMembers.insert(new GroupMemberRecord("bob"));
        new InternalGroupDatabase().insert(group);
        AclRecord acl = new AclRecord("/projects/p", false);
        acl.m_accessGroups.insert(access("editors", "GET", "PUT"));
        // bob is in editors, which has GET and PUT, but he also has his own NONE entry on the same
        // ACL.
        acl.m_accessUsers.insert(access("bob", "NONE"));
        new InternalAclDatabase().insert(acl);

        // The walk goes up from /projects/p/a/b.cdl to /projects/p, the nearest ACL, where the
        // group entry grants PUT.
        assertTrue("granted to the group at /projects/p", ServerDatabase.authorizeUser("ann", "/projects/p/a/b.cdl", "PUT"));
        // Once an ACL names the user's group, a method missing from its list is denied there
        // rather than passed on to /.
        assertFalse("implicitly denied to the group", ServerDatabase.authorizeUser("ann", "/projects/p/b.cdl", "DELETE"));
        assertFalse("the user's NONE comes before the group's grant", ServerDatabase.authorizeUser("bob", "/projects/p/b.cdl", "GET"));
        // Anonymous is in no entry at /projects/p, so the walk continues to /, whose NONE denies.
        assertFalse("no group entry: on to / (NONE)", ServerDatabase.authorizeUser(anonymous, "/projects/p/b.cdl", "GET"));
        assertFalse("outside /projects/p", ServerDatabase.authorizeUser("ann", "/projects/q/b.cdl", "GET"));

        assertFalse(ServerDatabase.isSecurityDisabled("/projects/p/b.cdl"));
        // The second argument true marks the ACL as disabling security for its subtree;
        // /projects/p was created with false.
        new InternalAclDatabase().insert(new AclRecord("/projects/open", true));
        assertTrue("disabled by /projects/open", ServerDatabase.isSecurityDisabled("/projects/open/a/b.cdl"));
    }

    @Test
    public void internalDatabasesInsertUpdateAndDeleteThroughTheirFiles() throws Exception
    {
        InternalUserDatabase users = new InternalUserDatabase();
        users.insert(user("ann", "pw"));
        assertTrue(onDisk("user.db").isValid("ann"));
        // An internal write also leaves a backup copy next to the file, named with the configured
        // backup extension.
        assertTrue(new File(ServerDatabase.getUserDatabase().getFile() + telnovan.es.util.ConfigAccess.getBackupExtension()).exists());
        assertTrue(ServerDatabase.authenticateUser("ann", "pw"));

        // The record is selected, changed in place and passed to update, which writes it back to
        // the file.
        UserRecord ann = (UserRecord)users.select("ann");
        ann.m_fullName = "Ann Smith";
        users.update(ann);
        assertEquals("Ann Smith", ((UserRecord)onDisk("user.db").select("ann")).m_fullName);

        Calendar start = Calendar.getInstance();
        Calendar stop = (Calendar)start.clone();
        stop.add(Calendar.MONTH, 1);
        // Start and stop are both set, a month apart, because the event database refuses a record
        // without both dates.
        EventRecord event = EventRecord.createMonthDayHourMinuteEventRecord("1000/projects/p/a.cdl", EventRecord.EVERY, 1, 6, 0,
            start, stop, EventAction.EMAIL, EMailEventRecord.createUrlEMailEventRecord("/projects/p/a.cdl", "ann", "Report", "Daily"));
        new InternalEventDatabase().insert(event);
        assertEquals("/projects/p/a.cdl", ((EventRecord)onDisk("event.db").select("1000/projects/p/a.cdl")).getURL());
        new InternalEventDatabase().delete("1000/projects/p/a.cdl");
        // Deleting the only event leaves the event file with no records.
        assertEquals(0, onDisk("event.db").size());

        users.delete("ann");
        assertFalse(onDisk("user.db").isValid("ann"));
        // The delete also reaches ServerDatabase's in-memory view, not just the file.
        assertFalse(ServerDatabase.isValidUserName("ann"));
    }

    @Test
    public void changePasswordReplacesTheStoredKey() throws Exception
    {
        new InternalUserDatabase().insert(user("ann", "old"));
        // The old key must equal the stored one; the new key then replaces it both in memory and
        // on disk.
        new InternalUserDatabase().changePassword("ann", NFParseStream.genKeyString("ann", "old"), NFParseStream.genKeyString("ann", "new"));

        assertTrue(ServerDatabase.authenticateUser("ann", "new"));
        assertFalse(ServerDatabase.authenticateUser("ann", "old"));
        assertEquals(NFParseStream.genKeyString("ann", "new"), ((UserRecord)onDisk("user.db").select("ann")).m_password);
    }

    @Test
    public void theInternalDatabasesRefuseWhatTheirChecksForbid() throws Exception
    {
        InternalUserDatabase users = new InternalUserDatabase();
        // Each expected string only has to appear somewhere in the thrown message.
        refused("Admin user can not be deleted", () -> users.delete("Admin"));
        refused("Scheduler user can not be deleted", () -> users.delete("Scheduler"));
        refused("expecting UserRecord", () -> users.insert(new GroupRecord("g")));
        UserRecord empty = user("ann", "pw");
        empty.m_eMailAddress = null;
        // A null field makes the insert fail before anything is written.
        refused("all UserRecord fields must contain values", () -> users.insert(empty));

        refused("invalid user", () -> users.changePassword("nobody", "a", "b"));
        users.insert(user("ann", "pw"));
        // The stored value is a generated key string, so the plain password "pw" passed as the old
        // value does not match it.
        refused("invalid old password", () -> users.changePassword("ann", "pw", "new"));
        users.insert(UserRecord.createNativeUserRecord("nat", "Native", "nat@localhost"));
        refused("native user", () -> users.changePassword("nat", "", "new"));

        GroupRecord group = new GroupRecord("editors");
        group.m_userMembers.insert(new GroupMemberRecord("nobody"));
        // Every group member must be an existing user, so the unknown member is refused.
        refused("invalid user name, name= nobody", () -> new InternalGroupDatabase().insert(group));

        AclRecord acl = new AclRecord("/projects/p", false);
        acl.m_accessGroups.insert(access("editors", "GET"));
        // The exception carries the offending name: the bad group is set and the bad user is null.
        InternalDatabaseException e = refused("invalid group name, name= editors", () -> new InternalAclDatabase().insert(acl));
        assertEquals("editors", e.getBadGroup());
        assertNull(e.getBadUser());

        AclRecord mixed = new AclRecord("/projects/p", false);
        mixed.m_accessAll = access("ALL", "ALL", "GET");
        // ALL together with GET is refused as a combination, and FETCH is refused as an unknown
        // permission.
        refused("invalid combination of acl permissions", () -> new InternalAclDatabase().insert(mixed));
        AclRecord unknown = new AclRecord("/projects/p", false);
        unknown.m_accessAll = access("ALL", "FETCH");
        refused("invalid acl permission, permission= FETCH", () -> new InternalAclDatabase().insert(unknown));

        // Unlike EventRecord and the scheduler, the event database wants both dates.
        EventRecord open = EventRecord.createMonthDayHourMinuteEventRecord("1000/a.cdl", EventRecord.EVERY, 1, 6, 0,
            Calendar.getInstance(), null, EventAction.EMAIL, EMailEventRecord.createUrlEMailEventRecord("/a.cdl", "ann", "s", "m"));
        refused("all EventRecord fields must contain values", () -> new InternalEventDatabase().insert(open));

        // update needs an existing record; this refusal may come as a DatabaseException, which is
        // why refused catches both types.
        refused("record does not exist", () -> new InternalAclDatabase().update(new AclRecord("/none", false)));
        // 5 = the 3 default users plus the local and the native user that were accepted; group and
        // event inserts were all refused, so those files stay empty.
        assertEquals("nothing refused reached the files", 5, onDisk("user.db").size() + onDisk("group.db").size() + onDisk("event.db").size());
    }

    /**
     * Lets lambdas call database methods that throw checked exceptions.
     */
    interface Action { void run() throws Exception; }

    static InternalDatabaseException refused(String message, Action action) throws Exception
    {
        try
        {
            action.run();
        }
        catch (InternalDatabaseException | DatabaseException e)
        {
            // The message is also the assertion text, so a mismatch shows what was actually
            // thrown.
            assertTrue(e.getMessage(), e.getMessage().contains(message));
            // A DatabaseException gives null, so only callers expecting an
            // InternalDatabaseException may read getBadGroup from the result.
            return e instanceof InternalDatabaseException ? (InternalDatabaseException)e : null;
        }
        // fail always throws an AssertionError, so the return after it is never reached.
        fail("not refused: " + message);
        return null;
    }
}
