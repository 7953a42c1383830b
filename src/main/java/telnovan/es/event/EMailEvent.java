/*
 * Sends the e-mail notices for one scheduled event, run on the event's own thread once
 * Event.process has started it. doWork takes the EMailEventRecord from the event's m_data and
 * stops unless it is authorized. It gathers recipient addresses from the listed users and the
 * members of the listed groups, then fetches the resource at the event's URL with the scheduler
 * user's credentials and base64-encodes the reply. Each recipient then gets either a text message
 * with the URL or a message with the rendered image attached. main saves or loads a sample event
 * database for testing.
 */
package telnovan.es.event;

import telnovan.es.db.Database;
import telnovan.es.db.DatabaseException;
import telnovan.es.db.EMailEventRecord;
import telnovan.es.db.EMailRecipientRecord;
import telnovan.es.db.EventRecord;
import telnovan.es.db.GroupMemberRecord;
import telnovan.es.db.GroupRecord;
import telnovan.es.db.RuntimeDatabase;
import telnovan.es.db.ServerDatabase;
import telnovan.es.db.UserRecord;
import telnovan.es.main.Main;
import telnovan.es.resources.MimeTypeTable;
import telnovan.es.server.AgentContext;
import telnovan.es.util.ServerReply;
import telnovan.es.util.ServerShutdown;
import telnovan.es.util.StringUtil;
import telnovan.es.util.URLUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import branorel.server.api.NSToolKit;
import branorel.util.NFBase64;
import branorel.util.NFDebug;
import branorel.util.NFSmtpClient;

/** This class contains the logic needed to handle email scheduler events. */
public class EMailEvent extends Event {

    /** The email message template. */
    public static String message = "\r\nResource URL:\r\n%s";

    /** This method processes e-mail events. */
    public void doWork(EventRecord event, AgentContext ac) {

        // Keyed by user primary key, so a user named directly and again through a group gets one
        // message, since a second put replaces the same address. Hashtable enumeration order is
        // unspecified, so mails are not sent in the order users were added.
        Hashtable recipients = new Hashtable();
        // A single client serves every recipient; its host is set once, just before the send loop.
        NFSmtpClient client = new NFSmtpClient();

        // now that we have an event get the dang thing!
        EMailEventRecord emr = (EMailEventRecord) event.m_data;

        // Do not send the mail unless the event is authorized
        if (emr.m_authorized == null || emr.m_authorized == false)
            return;

        RuntimeDatabase udb = ServerDatabase.getUserDatabase();
        RuntimeDatabase gdb = ServerDatabase.getGroupDatabase();

        // The scheduler record supplies the password used to fetch the resource later; without it
        // nothing can be fetched, so the whole event is dropped.
        UserRecord scheduler = null;
        String key = ServerDatabase.getSchedulerUserName();
        try {
            scheduler = (UserRecord) udb.select(key);
        } catch (DatabaseException de) {
            log("The World is Ending....There is no Scheduler User!!");
            return;
        }

        // temp and key are reused for the group pass below; the scheduler key is no longer needed
        // once its record has been selected.
        Vector temp = emr.m_recipientUsers.selectAllRecords();

        // first populate the recipients list from the event
        for (int i = 0; i < temp.size(); i++) {
            EMailRecipientRecord rr = (EMailRecipientRecord) temp.elementAt(i);
            key = rr.getPrimaryKey();
            // A missing user is logged and skipped, and a user without an e-mail address is
            // silently left out.
            try {
                UserRecord ur = (UserRecord) udb.select(key);
                if (ur.m_eMailAddress != null)
                    recipients.put(key, ur.m_eMailAddress);
            } catch (DatabaseException de) {
                log("Database EXCEPTION in User stuff: " + de);
            }
        }

        // then iterate through the groups and populate the
        // recipients list with the group members not already in list
        temp = emr.m_recipientGroups.selectAllRecords();
        for (int i = 0; i < temp.size(); i++) {
            EMailRecipientRecord rr = (EMailRecipientRecord) temp.elementAt(i);
            key = rr.getPrimaryKey();
            // One try covers the whole group, so a failed lookup of the group or of any member
            // abandons that group's remaining members; the other groups still run.
            try {
                Vector groupMembers;
                GroupRecord gr = (GroupRecord) gdb.select(key);
                GroupMemberRecord gmr;
                groupMembers = gr.m_userMembers.selectAllRecords();
                for (int j = 0; j < groupMembers.size(); j++) {
                    gmr = (GroupMemberRecord) groupMembers.elementAt(j);
                    key = gmr.getPrimaryKey();
                    UserRecord user = (UserRecord) udb.select(key);
                    if (user.m_eMailAddress != null)
                        recipients.put(key, user.m_eMailAddress);
                }
            } catch (DatabaseException de) {
                log("Database EXCEPTION in Group stuff: " + de);
            }
        }

        // now that recipients database is built,
        // send the message (we have the URL)
        String url = emr.getPrimaryKey();
        // The event's own text, which comes before the "Resource URL" block in plain messages and
        // is the first part in attachment messages.
        String msg = emr.m_message;
        String mailhost = ac.getProperty("MailHost");
        UserRecord owner = null;
        String password;
        try
        {
        	// The stored scheduler password is base64-encoded and must be decoded before it can be
        	// used for the fetch; a decode failure ends the event.
        	password = NFBase64.decode(scheduler.m_password);
        }
        catch(IOException ioe)
        {
        	log("Could not decode scheduler password.");
        	return;
        }

        // only check the mail host and the owner record if
        // there are recipients.
        if (recipients.size() > 0) {
            // The mail host and owner are checked only when someone will receive mail; the owner's
            // address is passed as the first address to every send call below.
            if (mailhost == null) {
                log("No MailHost defined!");
                return;
            } // if

            try {
                owner = (UserRecord) udb.select(emr.m_owner);
            } catch (DatabaseException de) {
                log("No such owner: " + emr.m_owner);
                return;
            }

            if (owner.m_eMailAddress == null) {
                log("No owner email address.");
                return;
            } // if
        } // if

        String imgString = null;
        String fileName = null;
        String imgContentTransferEncoding = null;

        try {
            // Check if the URL string needs to be modified for rendering the
            // image.
            String u = url;
            // When both width and height are set, render parameters are appended to a copy of the
            // URL. Example: "/ChartServer/bar.cdl" with 400 by 400 and redraw false becomes
            // "/ChartServer/bar.cdl?type=PNG&width=400&height=400&redraw=false"; "&" is used
            // instead of "?" when a query is already present.
            if (emr.m_width.intValue() != EMailEventRecord.UNUSED
                    && emr.m_height.intValue() != EMailEventRecord.UNUSED) {
                if (u.indexOf('?') > -1)
                    u += "&";
                else
                    u += "?";
                u += "type=PNG&width=";
                u += emr.m_width.intValue() == EMailEventRecord.UNUSED ? 0 : emr.m_width.intValue();
                u += "&height=";
                u += emr.m_height.intValue() == EMailEventRecord.UNUSED ? 0
                        : emr.m_height.intValue();
                u += "&redraw=";
                u += emr.m_redraw.toString();
            } // if

            // get ServerReply object.
            NSToolKit toolkit = new NSToolKit("", ServerDatabase
                    .getSchedulerUserName(), password);
            // The fetch uses the extended URL u, while the unmodified url is used for the
            // attachment name and the text the recipients see.
            ServerReply sr = toolkit.getServerReply(u, null);
            // The reply body is base64-encoded into a String so it can go into the attachment part
            // whose transfer encoding is set to base64 below.
            imgString = StringUtil.newString(NFBase64.encode(sr.getContent()));

            // Build the attachment filename
            String tempName = url.substring(url.lastIndexOf("/") + 1);
            // The last path segment has its final extension replaced by one found from the reply's
            // MIME type. Example: "/ChartServer/bar.cdl" gives "bar" plus "." plus that extension;
            // a segment with no dot is kept whole.
            int dotIndex = tempName.lastIndexOf(".");
            String fname = dotIndex > -1 ? tempName.substring(0, dotIndex) : tempName;
            String ext = MimeTypeTable.getExtension(Main.m_agentContext, sr
                    .getMimeType());
            fileName = fname + "." + ext;

            // Store content transfer encoding type
            imgContentTransferEncoding = "base64";

        } catch (Exception e) {
            // This fetch runs whether or not an image is wanted, so any failure here ends the
            // event before any recipient is mailed, including plain-link recipients.
            log("Could not retrieve reply from ChartResource.");
            e.printStackTrace();
            return;
        } // try

        log("Sending notice regarding " + url);

        /*
         * Iterate over the various users and email each person.
         */
        client.setHost(mailhost);

        Enumeration enu = recipients.keys();
        while (enu.hasMoreElements()) {
            String currentUser = (String) enu.nextElement();
            String smtpAddress = (String) recipients.get(currentUser);
            log("Sending notice to " + smtpAddress + " via " + mailhost);

            // Plain mode: the body is msg followed by the template with %s replaced by the encoded
            // URL.
            if (emr.m_renderImage == false) {
                try {
                    // Build up the actual message.
                    // We need to look for a ?.
                    String _u = null;
                    // Only the part before "?" is passed to URLUtil.encode; the query string is
                    // appended unchanged. Example: "/a b?x=1" yields encode("/a b") followed by
                    // "?x=1".
                    if (url.indexOf("?") > -1) {
                        _u = URLUtil
                                .encode(url.substring(0, url.indexOf("?")),
                                        true)
                                + url.substring(url.indexOf("?"));
                    } else {
                        _u = URLUtil.encode(url, true);
                    } // if

                    client.sendMsg(owner.m_eMailAddress, smtpAddress,
                            emr.m_subject, msg
                                    + StringUtil.replace("%s", _u, message));
                } catch (Exception e) {
                    // A failed send is logged and the loop goes on to the next recipient.
                    log("EXCEPTION sending message (" + url + ") to "
                            + smtpAddress + ". " + e);
                    e.printStackTrace();
                } // try
            } else {
                // This is going to be sent as an attachment.
                try {
                	// Make sure the currentUser has permission to
                	// view the chart.
                	if(!ServerDatabase.isSecurityDisabled(url) &&
                			!ServerDatabase.authorizeUser(currentUser, url, "GET"))
                	{
                		// not authorized to view
                		String tmpMsg = "You did not have permission to view the Chart at " +
                				url;
                		
                		// The image was fetched with the scheduler's credentials, so unless
                		// security is disabled for the URL, each recipient must be authorized for
                		// GET on it. A recipient who is not authorized gets a second text part
                		// saying so instead of the image.
                		try
                		{
                			client.sendMsgWithAttachment(owner.m_eMailAddress,
        	                        smtpAddress, emr.m_subject,
        	                        "7bit",
        	                        "text/plain; charset=us-ascii",
        	                        msg,
        	                        "7bit",
        	                        "text/plain; charset=us-ascii",
        	                        tmpMsg);
                		}
                		catch (Exception e)
                		{
                			log("EXCEPTION sending message with attachment to " +
                					smtpAddress + ". " + e);
                			e.printStackTrace();
                		} // try
                	}
                	else
                	{	
                		try
                		{
                            // The second part carries the base64 image text with the built file
                            // name and a description that names the URL.
                            client.sendMsgWithAttachment(owner.m_eMailAddress,
                                    smtpAddress, emr.m_subject, "7bit",
                                    "text/plain; charset=us-ascii", msg,
                                    imgContentTransferEncoding, 
                                    "image/png",
                                    fileName,
                                    "This is a rendered image of the Chart located at "
                                            + url,
                                    imgString);
                		}
                		catch (Exception e)
                		{
                			log("EXCEPTION sending message with attachment to " +
                					smtpAddress + ". " + e);
                			e.printStackTrace();
                		} // try
                	} // if
                } catch (Exception e) {
                    // The outer catch handles failures in the security or authorization checks
                    // themselves; as with the inner catches, only this recipient is skipped.
                    log("EXCEPTION sending message to "
                            + smtpAddress + ". " + e);
                    e.printStackTrace();
                } // try
            } // if
        } // while

    } // doWork(...)

    /** Logs a debug message. */
    private void log(String s) {
        // Every message is printed at debug level 4 with an "EMailEvent: " prefix.
        NFDebug.print(4L, "EMailEvent: " + s);
    } // log(...)

    /**
      * The main is for unit testing purposes only.
      */
    public static void main(String[] args) {

        // args[0] must be present; any value other than "save" or "load" falls through and does
        // nothing.
        if (args[0].equals("save")) {
            // Create the recipients
            EMailRecipientRecord erra = new EMailRecipientRecord("jdoe");
            EMailRecipientRecord errb = new EMailRecipientRecord("asmith");
            EMailRecipientRecord errc = new EMailRecipientRecord("bjones");
            // This record has the same key as the first recipient but goes into the second event,
            // so each event keeps its own recipient list.
            EMailRecipientRecord errd = new EMailRecipientRecord("jdoe");
            // Create Two e-mailEventRecords
            EMailEventRecord emra = new EMailEventRecord("/ChartServer/bar.cdl",
                    "Admin", "EMail Subject A", "EMail Message A", true, new Integer(
                            400), new Integer(400), false, true);

            // Width and height are UNUSED here, so doWork would fetch this URL without the render
            // parameters.
            EMailEventRecord emrb = new EMailEventRecord("/ChartServer/pie.cdl",
                    "Admin", "EMail Subject B", "EMail Message B", true, new Integer(
                            EMailEventRecord.UNUSED), new Integer(EMailEventRecord.UNUSED), false, true);

            Database db = new Database();

            // Fill in the EmailRecord
            try {
                emra.m_recipientUsers.insert(erra);
                emra.m_recipientUsers.insert(errb);
                emra.m_recipientUsers.insert(errc);
                emrb.m_recipientUsers.insert(errd);

                EventRecord er01 = new EventRecord("1", "MDHM", EventRecord.EVERY,
                        EventRecord.EVERY, EventRecord.UNUSED, EventRecord.EVERY,
                        EventRecord.EVERY, null, null, "EMAIL", emra);

                EventRecord er02 = new EventRecord("2", "MWHM", EventRecord.EVERY,
                        EventRecord.UNUSED, EventRecord.EVERY, EventRecord.EVERY,
                        EventRecord.EVERY, null, null, "EMAIL", emrb);

                db.insert(er01);
                db.insert(er02);
                System.out.print("calling Database.save...");
                // The two event records are written to "event.db" in the working directory, which
                // the "load" branch reads back.
                db.save("event.db");
                System.out.println("done");
            } catch (Exception e) {
                System.out.println("EXCEPTION: " + e.getMessage());
                ServerShutdown.shutdown();
                // Both branches shut the server down before exiting, with status -1 on failure and
                // 1 on success.
                System.exit(-1);
            }
            ServerShutdown.shutdown();
            System.exit(1);
        } // end save

        if (args[0].equals("load")) {
            // if load was specified
            Database db = new Database();
            try {
                System.out.print("calling Database.load...");
                db.load("event.db");
                System.out.println("done");
            } catch (Exception e) {
                System.out.println("EXCEPTION: " + e.getMessage());
                ServerShutdown.shutdown();
                System.exit(-1);
            }
            System.out.println("Records:");
            // The loaded records are printed through the database's toString to check the round
            // trip.
            System.out.println(db.toString());
            ServerShutdown.shutdown();
            System.exit(1);
        } // end load

    } // main(...)

} // EMailEvent
