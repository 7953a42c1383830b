package telnovan.es.event;

import telnovan.es.db.DatabaseException;
import telnovan.es.db.EMailRecipientRecord;
import telnovan.es.db.EventRecord;
import telnovan.es.db.GroupMemberRecord;
import telnovan.es.db.GroupRecord;
import telnovan.es.db.RuntimeDatabase;
import telnovan.es.db.ServerDatabase;
import telnovan.es.db.URLEventRecord;
import telnovan.es.db.UserRecord;
import telnovan.es.main.Main;
import telnovan.es.resources.MimeTypeTable;
import telnovan.es.server.AgentContext;
import telnovan.es.util.ServerReply;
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

/**
 * Scheduled event that mails a notice about one resource URL to the listed users, the members of
 * the listed groups and any extra addresses. Depending on m_renderImage, each recipient gets the
 * fetched resource as an attachment or only its link. Nothing happens unless the event record is
 * marked authorized.
 */
public class URLEvent extends Event {
	 // ---------- Public Constants ---------- //
	 
	 public static String message = "\r\nResource URL:\r\n%s";
	 
	 
	 // ---------- Public Methods ---------- //
	
    public void doWork(EventRecord eventRecord, AgentContext context) {
        // Collects the email addresses of everyone that should be notified, keyed
        // by user name (miscellaneous recipients by the address itself), so that a
        // user who is a member of more than one group is only notified once.
        Hashtable addrs = new Hashtable();

        // We'll use this to send our emails.
        NFSmtpClient mailer = new NFSmtpClient();
				
        // The base64-encoded content to attach to the message
        String base64ImageData = null; 
		
        // Get the URLEventRecord
        URLEventRecord udata = (URLEventRecord)eventRecord.m_data;
            
            // First of all, check to make sure this event is still authorized.
            if (udata.m_authorized != null && udata.m_authorized.booleanValue()) {
                // If it is an authorized event, then proceed.
                RuntimeDatabase userDatabase  = ServerDatabase.getUserDatabase();
                RuntimeDatabase groupDatabase  = ServerDatabase.getGroupDatabase();
                
                // URL prefix, passed along with drill-down chart requests.
                String urlPrefix = Main.m_agentContext.getProperty("URLPrefix");
                
                // -------------------------------------------------------------------- //
                
                // Get the SchedulerUser record so we can retrieve password
                UserRecord shedulerUser = null;
                // The scheduler user's stored password is the login used to fetch the resource. If
                // that user is missing, the whole event stops before any recipient is gathered.
                String schedulerUserName = ServerDatabase.getSchedulerUserName();
                try {
                    shedulerUser = (UserRecord)userDatabase.select(schedulerUserName);
                } catch (DatabaseException ie) {
                    logMessage("The World is Ending....There is no Scheduler User!!");
                    return;
                }
                
                // First pull the email destination records. Look up each user and
                // store their email address in the hashtable under the user name.
                Vector tmpVector = udata.m_recipientUsers.selectAllRecords();
                // A user whose record cannot be selected is logged and skipped, and the remaining
                // users are still notified.
                for (int i = 0; i < tmpVector.size(); i++) {
                    String usrName = ((EMailRecipientRecord)tmpVector.elementAt(i)).getPrimaryKey();

                    // Get the email address of the current user and put it in the
                    // hashtable.
                    try {
                        UserRecord uRec = (UserRecord)userDatabase.select(usrName);
                        if (uRec.m_eMailAddress != null) {
                            addrs.put(usrName, uRec.m_eMailAddress);
                        }
                    } catch (DatabaseException ise) {
                        logMessage("Database EXCEPTION in User stuff: " + ise);
                    }
                }
                
                // Now, for the groups. First pull the group records. Then for each group
                // get the vector of users. Process the users vector just like the user 
                // vector above and pull out ALL the users and send the email to them. If
                // there happens to be a double up, the hashtable takes care of that
                // nasty detail for you.
                tmpVector = udata.m_recipientGroups.selectAllRecords();
                
                for (int i = 0; i < tmpVector.size(); i++) {
                    // Gather the user names
                    String grpName = ((EMailRecipientRecord)tmpVector.elementAt(i)).getPrimaryKey();
                    // A lookup failure for the group or any of its members abandons the rest of
                    // that group only. Members already added stay in the table, and later groups
                    // are still read.
                    try {
                        GroupRecord gprec = (GroupRecord)groupDatabase.select(grpName);
                        Vector utmpVec2     = gprec.m_userMembers.selectAllRecords();
                        for (int j = 0; j < utmpVec2.size(); j++) {
                            // Keying by user name means a user listed directly and also reached
                            // through one or more groups ends up with a single entry and a single
                            // email.
                            String usName2 = ((GroupMemberRecord)utmpVec2.elementAt(j)).getPrimaryKey();
                            UserRecord uRec2 = (UserRecord)userDatabase.select(usName2);
                            if (uRec2.m_eMailAddress != null) {
                                addrs.put(usName2, uRec2.m_eMailAddress);
                            }
                        }
                    } catch (DatabaseException ise) {
                        logMessage("Database EXCEPTION in Group stuff: " + ise);
                    }
                }
                
                // Add miscellaneous email addresses to hashtable
                tmpVector = udata.m_miscRecipients.selectAllRecords();
                for (int i = 0; i < tmpVector.size(); i++) {
                    // Temp variable to store email record
                    EMailRecipientRecord emailRecord = (EMailRecipientRecord)tmpVector.elementAt(i);
                    // Extra recipients have no user record, so the address doubles as the key. The
                    // permission check below is then made with the address as the user name.
                    String emailAdr = emailRecord.getPrimaryKey();
                    addrs.put(emailAdr, emailAdr);
                }
                
                // Get the URL
                String url = udata.getPrimaryKey();
                
                // The message body
                String msg = udata.m_message;
                
                // Get the MailHost from the agent context
                String mailHost = context.getProperty("MailHost");
                
                // The owner's record; their email address is the sender of the notices.
                UserRecord theOwner = null;
                
                String password = null;
                try {
                    // The stored password is base64 text and is decoded before being handed to
                    // NSToolKit. A decode failure ends the event with nothing sent.
                    password = NFBase64.decode(shedulerUser.m_password);
                } catch (IOException ioe) {
                    
                    logMessage("Could not decode scheduler password.");
                    return;
                }
                
                // Make sure the mail host is set and that the email address of 
                // the owner is set
                if (addrs.size() > 0) {
                    // These checks run only when there is at least one recipient. With an empty
                    // table theOwner stays null, but the send loop has no keys to visit and never
                    // reads it. The owner's address becomes the sender of every notice.
                    if (mailHost == null) {
                        logMessage("No MailHost defined!");
                        return;
                    }
                    try {
                        theOwner = (UserRecord)userDatabase.select(udata.m_owner);
                    } catch (DatabaseException e) {
                        logMessage("No such owner: " + udata.m_owner);
                        return;
                    }
                    if (theOwner.m_eMailAddress == null) {
                        logMessage("No owner email address.");
                        return;
                    }
                }
                
                // These variables will be used during the retrieval of the rendered image
                NSToolKit tk;
                ServerReply reply;
                String contentType = null;
        
                // This String will hold the name of the file that we are sending.
                String urlFileName = null;
                
                // The attachment name keeps the last path segment of the original URL up to its
                // final '.' and adds the extension mapped from the reply's MIME type. For example,
                // "/charts/sales.cdx?x=1" with an extension of "png" gives "sales.png".
                try {
                    String nURL = url;
                    
                    // If the URL is to a chart and requests a drill down, append
                    // the encoded urlPrefix.
                    if (url.indexOf("cdx?") != -1 && url.indexOf("drilldown=true") != -1){
                        // Only chart requests that ask for drill-down get the prefix. It is
                        // encoded because it becomes a single query parameter value, so
                        // "sales.cdx?drilldown=true" gains "&prefix=" plus the encoded prefix.
                        nURL = url + "&prefix=" + URLUtil.encode(urlPrefix);
                    }
                
                    // Get the ServerReply.
                    tk = new NSToolKit("", ServerDatabase.getSchedulerUserName(), password);
                    // The resource is fetched once, with the scheduler's credentials, before the
                    // loop, even when only links will be sent. The content is base64 text to match
                    // the "base64" attachment encoding. Any failure in this block ends the event
                    // with no notice sent to anyone.
                    reply = tk.getServerReply(nURL, null);
                    
                    // Get the content
                    base64ImageData = StringUtil.newString(NFBase64.encode(reply.getContent()));
                    
                    // Grab the name of the file
                    String urlPath = url.indexOf("?") > -1 ? url.substring(0, url.indexOf("?")) : url;
                    String urlImgName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
                    
                    // Get the content type
                    contentType = reply.getMimeType();
                    
                    // Get the extension of the file
                    String extension = MimeTypeTable.getExtension(Main.m_agentContext, contentType);
                    
                    // Construct the name of the file
                    int dotIndex = urlImgName.lastIndexOf(".");
                    urlFileName = (dotIndex > -1 ? urlImgName.substring(0, dotIndex) : urlImgName) + "." + extension;  
                } catch (Exception e) {
                    logMessage("Could not retrieve reply from ChartResource.");
                    return;
                }
                
                // Set the Host to the mail server
                mailer.setHost(mailHost);
                
                // Go though the address table
                Enumeration ke = addrs.keys();
                
                // Log the fact that we are about to send the message
                if (ke.hasMoreElements()) {
                    // Logged once per event, and only when there is someone to send to.
                    logMessage("Sending notice regarding " + url);
                }
                
                // Loop through each email address and send a personalized email
                while(ke.hasMoreElements()) {
                    // Get the current address from the keys
                    String addrKey = (String)ke.nextElement();
                    String addrStr = (String)addrs.get(addrKey);
                    
                    // Log which email address will be sent to
                    logMessage("Sending notice to " + addrStr + " via " + mailHost);
                    
                    // If this email is to include a rendered image, do the following.
                    if (udata.m_renderImage) {
                        // Because the fetch used the scheduler's rights, this check is what
                        // decides per recipient whether the rendered content goes out. Disabling
                        // security for the URL skips it.
                        try {
                            // Verify that the user has permission to access the resource
                            if (ServerDatabase.isSecurityDisabled(url) || ServerDatabase.authorizeUser(addrKey, url, "GET")) {
                                try {
                                    // Attempt to send the message. If it fails, report the error; but continue
                                    // looping.
                                    mailer.sendMsgWithAttachment(theOwner.m_eMailAddress,
                                                                 addrStr, udata.m_subject, "7bit", 
                                                                 "text/plain; charset=us-ascii", msg,
                                                                 "base64", contentType, urlFileName,
                                                                 "This is a rendered image of the Chart located at " + url,
                                                                 base64ImageData);
                                } catch (Exception e) {
                                    logMessage("EXCEPTION sending message with attachment to " + addrStr + ". " + e);
                                    // Unlike the other send failures, this one also prints a stack
                                    // trace. Either way the loop moves on to the next recipient.
                                    e.printStackTrace();
                                }
                            } else {
                                // The user does not have permission to access the resource, send an email alerting
                                // the recipient.
                                String alertMsg = "You did not have permission to view the resource at " + url;
                                
                                try {
                                    // A recipient without permission still gets the message text,
                                    // but the attachment is replaced by a plain-text notice that
                                    // access was denied.
                                    mailer.sendMsgWithAttachment(theOwner.m_eMailAddress,
                                                                 addrStr, udata.m_subject, "7bit", 
                                                                 "text/plain; charset=us-ascii", msg,
                                                                 "7bit", "text/plain; charset=us-ascii", alertMsg);
                                } catch (Exception e) {
                                    logMessage("EXCEPTION sending message with attachment to " + addrStr + ". " + e);
                                }
                            }
                        } catch (Exception e) {
                            // Catches failures from the permission check itself, so one recipient
                            // cannot stop the rest.
                            logMessage("EXCEPTION sending message to " + addrStr + ". " + e);
                        }
                    }
                    else {
                       try {
                            // If they don't want a picture, then just send them a URL 
                            String urlToUse = null;
                            
                            if (url.indexOf("?") > -1) {
                                // Only the part before '?' is encoded. The query is appended as it
                                // is, so its '?', '&' and '=' keep their meaning.
                                urlToUse = URLUtil.encode(url.substring(0,url.indexOf("?")),true) + url.substring(url.indexOf("?"));
                            }
                            else {
                                urlToUse = URLUtil.encode(url,true); 
                            }
                            
                            // The template's "%s" is replaced by the link. A message "Weekly"
                            // becomes "Weekly\r\nResource URL:\r\n" followed by the link.
                            mailer.sendMsg(theOwner.m_eMailAddress, addrStr, udata.m_subject, (msg + StringUtil.replace("%s", urlToUse, message)));
                       } catch (Exception e) {
                            logMessage("EXCEPTION sending message to " + addrStr + ". " + e);
                       }
                    }
                }
            } 
    }
    
    
    // ---------- Private Methods ---------- //
    
    private void logMessage(String msg) {
        NFDebug.print(4L, "URLEvent: " + msg);
    }
}
