/*
 * Drives event records through the server's scheduler and event classes against an in-process
 * Wiser SMTP server, then searches the captured messages. setUp writes the project files, points
 * the MailHost property at Wiser's port, adds two local users and an ACL, and tearDown undoes each
 * of these. The timed test starts a real scheduler thread and waits for mail. The other tests call
 * doWork directly on EMailEvent, URLEvent and URLEvent2, so no scheduling is involved there.
 */
package telnovan.es.event;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.List;

import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.subethamail.smtp.server.SMTPServer;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

import telnovan.es.ServerFixture;
import telnovan.es.db.AclAccessRecord;
import telnovan.es.db.AclPermissionRecord;
import telnovan.es.db.AclRecord;
import telnovan.es.db.EMailEventRecord;
import telnovan.es.db.EMailRecipientRecord;
import telnovan.es.db.EventAction;
import telnovan.es.db.EventRecord;
import telnovan.es.db.ServerDatabase;
import telnovan.es.db.URLEventRecord;
import telnovan.es.db.URLEventRecord2;
import telnovan.es.db.UserRecord;
import telnovan.es.main.Main;

/**
 * The event scheduler, started as the server starts it, runs an EMAIL, a URL and a URL2 event
 * due every minute at its next minute; their mails, with the resource each fetched as the
 * scheduler user, reach an SMTP server on localhost that MailHost names. A recipient without
 * permission on the resource gets a notice in its place; an unauthorized event, or one whose
 * resource cannot be fetched, mails nobody.
 */
public class EventSchedulerMailTest
{
    /**
     * CDL text saved as mail.cdl; its ChartSize of 200 by 150 matches the width and height given
     * to the EMAIL event record below.
     */
    static final String CHART = "ChartType = BarChart;\nChartSize = (200, 150);\nDataSets = (\"Sales\");\nDataSet1 = (10, 20, 30);\n";
    /**
     * Ids shared by the tests and tearDown, so every event a test inserts is deleted afterwards.
     */
    static final String[] EVENTS = {"outside-email", "outside-url", "outside-url2"};

    /**
     * Passes EVERY for month, day, hour and minute, so the event is due each minute; the two nulls
     * go to the factory unchanged.
     */
    static EventRecord everyMinute(String id, String action, telnovan.es.db.RecordInterface data)
    {
        return EventRecord.createMonthDayHourMinuteEventRecord(id, EventRecord.EVERY, EventRecord.EVERY, EventRecord.EVERY,
                                                               EventRecord.EVERY, null, null, action, data);
    }

    /**
     * Searches linearly by envelope receiver and subject, so the arrival order of messages does
     * not matter. It throws AssertionError, which fails the test and names the missing receiver
     * and subject.
     */
    static MimeMessage mail(List<WiserMessage> messages, String to, String subject) throws Exception
    {
        for (WiserMessage message : messages)
            if (message.getEnvelopeReceiver().equals(to) && message.getMimeMessage().getSubject().equals(subject))
                return message.getMimeMessage();
        throw new AssertionError("no mail '" + subject + "' to " + to);
    }

    /**
     * Casts the content to Multipart, so it is only used on the mails built with separate parts;
     * the Inline mail is read through getContent instead.
     */
    static Part part(MimeMessage mail, int index) throws Exception
    {
        return ((Multipart)mail.getContent()).getBodyPart(index);
    }

    /**
     * Decodes the part's transfer-decoded bytes as UTF-8 and keeps line endings, so attachment
     * text can be compared exactly.
     */
    static String text(Part part) throws Exception
    {
        return new String(part.getInputStream().readAllBytes(), "UTF-8");
    }

    Wiser wiser;
    /**
     * Value returned by setProperty, which tearDown treats as the earlier MailHost setting: null
     * means the property is removed, anything else is put back.
     */
    Object mailHost;

    /** Files, an SMTP server on localhost named by MailHost, an owner and a recipient allowed GET on the project. */
    @Before
    public void setUp() throws Exception
    {
        ServerFixture.project("outside", "mail.cdl", CHART, "report.txt", "Sales went up.\n", "notes", "Sales went up.\n");

        // Port 0 lets the operating system choose a free port; getPortAllocated reads it back
        // after start so MailHost can name it.
        wiser = Wiser.create(new SMTPServer.Builder().bindAddress(InetAddress.getLoopbackAddress()).port(0));
        wiser.start();
        mailHost = Main.m_agentContext.setProperty("MailHost", "localhost:" + wiser.getServer().getPortAllocated());
        // Ann is the sending user, and her address is asserted as From; Bob is the recipient.
        ServerDatabase.getUserDatabase().insert(UserRecord.createLocalUserRecord("outsideAnn", "Ann", "ann@localhost", "-"));
        ServerDatabase.getUserDatabase().insert(UserRecord.createLocalUserRecord("outsideBob", "Bob", "bob@localhost", "-"));
        // The ACL entry gives Bob GET on the project; carl@localhost has no user record and no
        // entry.
        AclRecord acl = new AclRecord("/projects/outside", false);
        AclAccessRecord bob = new AclAccessRecord("outsideBob");
        bob.m_permissions.insert(new AclPermissionRecord("GET"));
        acl.m_accessUsers.insert(bob);
        ServerDatabase.getAclDatabase().insert(acl);
    }

    @After
    public void tearDown() throws Exception
    {
        // Checked with isValid because the tests that call doWork directly never insert events.
        for (String id : EVENTS)
            if (ServerDatabase.getEventDatabase().isValid(id))
                ServerDatabase.getEventDatabase().delete(id);
        ServerDatabase.getUserDatabase().delete("outsideAnn");
        ServerDatabase.getUserDatabase().delete("outsideBob");
        ServerDatabase.getAclDatabase().delete("/projects/outside");
        if (mailHost == null)
            Main.m_agentContext.remove("MailHost");
        else
            Main.m_agentContext.put("MailHost", mailHost);
        wiser.stop();
    }

    @Test(timeout = 120000)
    public void dueMailAndUrlEventsReachTheSmtpServer() throws Exception
    {
        // The 200 and 150 passed here match the size in CHART.
        EMailEventRecord chart = new EMailEventRecord("/projects/outside/mail.cdl", "outsideAnn", "Chart", "The chart:",
                                                      true, 200, 150, false, true);
        chart.m_recipientUsers.insert(new EMailRecipientRecord("outsideBob"));
        URLEventRecord report = new URLEventRecord("/projects/outside/report.txt", "outsideAnn", "Report", "The report:", true, true);
        report.m_recipientUsers.insert(new EMailRecipientRecord("outsideBob"));
        // A bare address with no ACL entry; the test expects it to receive the permission notice
        // in place of the file.
        report.m_miscRecipients.insert(new EMailRecipientRecord("carl@localhost"));
        URLEventRecord2 inline = new URLEventRecord2("/projects/outside/report.txt", "outsideAnn", "Inline", "The report:",
                                                     false, true, true);
        inline.m_recipientUsers.insert(new EMailRecipientRecord("outsideBob"));
        ServerDatabase.getEventDatabase().insert(everyMinute(EVENTS[0], EventAction.EMAIL, chart));
        ServerDatabase.getEventDatabase().insert(everyMinute(EVENTS[1], EventAction.URL, report));
        ServerDatabase.getEventDatabase().insert(everyMinute(EVENTS[2], EventAction.URL2, inline));

        // the scheduler runs on as a daemon; tearDown removes these events before its next minute
        EventScheduler scheduler = new EventScheduler(Main.m_agentContext);
        scheduler.setDaemon(true);
        scheduler.start();
        // Waits for four messages, which are Bob's Chart, Report and Inline mails and Carl's
        // Report. The test's 120-second timeout ends the loop if they never come, since the events
        // only fire at the next minute boundary.
        while (wiser.getMessages().size() < 4)
            Thread.sleep(200);
        List<WiserMessage> messages = wiser.getMessages();

        MimeMessage mail = mail(messages, "bob@localhost", "Chart");
        assertEquals("ann@localhost", mail.getFrom()[0].toString());
        assertEquals("bob@localhost", mail.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("The chart:", text(part(mail, 0)).trim());
        assertEquals("mail.png", part(mail, 1).getFileName());
        assertTrue(part(mail, 1).isMimeType("image/png"));
        // A PNG file starts with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3
        // identify the image format.
        assertEquals("PNG", new String(part(mail, 1).getInputStream().readAllBytes(), 1, 3, "US-ASCII"));

        mail = mail(messages, "bob@localhost", "Report");
        assertEquals("The report:", text(part(mail, 0)).trim());
        assertEquals("Sales went up.\n", text(part(mail, 1)));
        assertEquals("You did not have permission to view the resource at /projects/outside/report.txt",
                     text(part(mail(messages, "carl@localhost", "Report"), 1)).trim());

        // The URL2 event built with a false first flag arrives as one text body, the message and
        // the file joined with CRLF line endings.
        assertEquals("The report:\r\nSales went up.\r\n", mail(messages, "bob@localhost", "Inline").getContent());
    }

    @Test
    public void anUnauthorizedEventOrAResourceThatCannotBeFetchedMailsNobody() throws Exception
    {
        // Same resource and recipient as the scheduled Report event, but with both flags false;
        // the test expects it to send nothing.
        URLEventRecord unauthorized = new URLEventRecord("/projects/outside/report.txt", "outsideAnn", "Report", "", false, false);
        unauthorized.m_recipientUsers.insert(new EMailRecipientRecord("outsideBob"));
        new URLEvent().doWork(everyMinute(EVENTS[1], EventAction.URL, unauthorized), Main.m_agentContext);

        // setUp never writes missing.cdl, so fetching this resource fails.
        EMailEventRecord missing = new EMailEventRecord("/projects/outside/missing.cdl", "outsideAnn", "Chart", "", false,
                                                        EMailEventRecord.UNUSED, EMailEventRecord.UNUSED, false, true);
        missing.m_recipientUsers.insert(new EMailRecipientRecord("outsideBob"));
        new EMailEvent().doWork(everyMinute(EVENTS[0], EventAction.EMAIL, missing), Main.m_agentContext);

        assertEquals(0, wiser.getMessages().size());
    }

    @Test
    public void aResourceWithoutAnExtensionIsStillNoticed() throws Exception
    {
        // The notes file has no extension; the test passes only if both the Mail and the Link
        // messages still reach Bob.
        EMailEventRecord mail = new EMailEventRecord("/projects/outside/notes", "outsideAnn", "Mail", "", false,
                                                     EMailEventRecord.UNUSED, EMailEventRecord.UNUSED, false, true);
        mail.m_recipientUsers.insert(new EMailRecipientRecord("outsideBob"));
        new EMailEvent().doWork(everyMinute(EVENTS[0], EventAction.EMAIL, mail), Main.m_agentContext);
        URLEventRecord2 link = new URLEventRecord2("/projects/outside/notes", "outsideAnn", "Link", "", false, true);
        link.m_recipientUsers.insert(new EMailRecipientRecord("outsideBob"));
        new URLEvent2().doWork(everyMinute(EVENTS[2], EventAction.URL2, link), Main.m_agentContext);

        // The result is discarded; mail() throws if the message is absent, which is the whole
        // check.
        mail(wiser.getMessages(), "bob@localhost", "Mail");
        mail(wiser.getMessages(), "bob@localhost", "Link");
    }
}
