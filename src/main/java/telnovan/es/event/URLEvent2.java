package telnovan.es.event;

import telnovan.es.db.DatabaseException;
import telnovan.es.db.EMailRecipientRecord;
import telnovan.es.db.EventRecord;
import telnovan.es.db.GroupMemberRecord;
import telnovan.es.db.GroupRecord;
import telnovan.es.db.RuntimeDatabase;
import telnovan.es.db.ServerDatabase;
import telnovan.es.db.URLEventRecord2;
import telnovan.es.db.UserRecord;
import telnovan.es.main.Main;
import telnovan.es.resources.MimeTypeTable;
import telnovan.es.server.AgentContext;
import telnovan.es.util.ProjectUtil;
import telnovan.es.util.ServerReply;
import telnovan.es.util.StringUtil;
import telnovan.es.util.URLUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import branorel.server.api.NSToolKit;
import branorel.util.NFBase64;
import branorel.util.NFDebug;
import branorel.util.NFSmtpClient;

/**
 * Works like URLEvent, but how the resource is fetched, named and labelled depends on the file
 * type ProjectUtil reports for the URL. Textual resources can also be placed straight into the
 * message body when the record asks for an inline attachment. Nothing happens unless the record is
 * marked authorized.
 */
public class URLEvent2 extends Event {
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
		
        // Get the URLEventRecord
        URLEventRecord2 udata = (URLEventRecord2)eventRecord.m_data;
            
            // First of all, check to make sure this event is still authorized.
            if (udata.m_authorized != null && udata.m_authorized.booleanValue()) {
                // If it is an authorized event, then proceed.
                RuntimeDatabase userDatabase  = ServerDatabase.getUserDatabase();
                RuntimeDatabase groupDatabase  = ServerDatabase.getGroupDatabase();
                
                // URL prefix, used to build the full URL of jsp pages.
				String urlPrefix = Main.m_agentContext.getProperty("URLPrefix");
                
                // -------------------------------------------------------------------- //
                
                // Get the SchedulerUser record so we can retrieve password
                UserRecord shedulerUser = null;
                // The scheduler user's password is the login for every fetch below. If that user
                // is missing, the event stops before any recipient is gathered.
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
                // A user whose record cannot be selected is logged and skipped, and the other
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
                    // that group only. Members already added stay, and later groups are still
                    // read.
                    try {
                        GroupRecord gprec = (GroupRecord)groupDatabase.select(grpName);
                        Vector utmpVec2     = gprec.m_userMembers.selectAllRecords();
                        for (int j = 0; j < utmpVec2.size(); j++) {
                            // Keying by user name collapses a user reached directly and through
                            // several groups into one entry and one email.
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
                    // Extra recipients have no user record, so the address is both key and value.
                    // Permission checks below use the address as the user name.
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
                    // The stored password is base64 text. A decode failure ends the event with
                    // nothing sent.
                    password = NFBase64.decode(shedulerUser.m_password);
                } catch (IOException ioe) {
                    
                    logMessage("Could not decode scheduler password.");
                    return;
                }
                
                // Make sure the mail host is set and that the email address of 
                // the owner is set
                if (addrs.size() > 0) {
                    // These checks run only when there is at least one recipient. With none,
                    // theOwner stays null, and the send loop never reads it. The owner's address
                    // is the sender of every notice.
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
                
                // These variables will be used during the retrieval of the resource
                NSToolKit tk;
                ServerReply reply;
                String contentType = null;
        
                // This String will hold the name of the file that we are sending.
                String urlFileName = null;
                
                // This String will hold the actual contents of the file
                String fileContent = null;
                
                // Create a stripped url in case it is to a file
                String strippedUrl = url;
                // The query and a leading '/' are removed only for type detection and for naming
                // chart, PDF and other attachments, so "/reports/q1.cdx?x=1" becomes
                // "reports/q1.cdx". The requests, permission checks and links still use url.
                if (strippedUrl.indexOf('?') > -1) {
                    strippedUrl = strippedUrl.substring(0,strippedUrl.indexOf('?'));
                }
                // Get rid of beginning '/'
                if (strippedUrl.startsWith("/")) {
                    strippedUrl = strippedUrl.substring(1);
                }
                
                // Determine the file type of the url
                int type = ProjectUtil.getFileType(strippedUrl);
                // Type codes follow the labels on the cases below, and 6 or any unlisted code
                // falls to default. Every branch fetches the resource once with the scheduler's
                // credentials. Any failure ends the event before a single notice is sent, even to
                // recipients who would only get a link.
                switch( type ) {
                    case ProjectUtil.CHART: // chart
                        try {
                            // Request a PNG unless a type is already given
                            if (url.indexOf("?type=") == -1 && url.indexOf("&type=") == -1) {
                                if (url.indexOf('?') == -1) {
                                    url += "?";
                                }
                                else {
                                    url += "&";
                                }
                                url += "type=PNG";
                            }
                            
                            logMessage("Chart type, URL: " + url);
                        
                            // Get the ServerReply.
                            tk = new NSToolKit("", ServerDatabase.getSchedulerUserName(), password);
                            // The name keeps any directories of strippedUrl: "reports/q1.cdx" with
                            // the extension "png" gives "reports/q1.png".
                            reply = tk.getServerReply(url, null);
                            
                            // Get the content
                            fileContent = StringUtil.newString(NFBase64.encode(reply.getContent()));
                            
                            // Get the content type
                            contentType = reply.getMimeType() == null ? "image/png" : reply.getMimeType();
                            
                            // Get the extension of the file
                            String extension = MimeTypeTable.getExtension(Main.m_agentContext, reply.getMimeType());
                            
                            // Construct the name of the file
                            urlFileName = strippedUrl.substring(0, strippedUrl.lastIndexOf(".")) + "." + extension;  
                        } catch (Exception e) {
                            logMessage("Could not retrieve reply from ChartResource (" + url + ").");
                            return;
                        }
                        break;
                    case ProjectUtil.TABLE: // table
                    case ProjectUtil.DATA: // data
                    case ProjectUtil.JSP: // jsp page
                    case ProjectUtil.XML: // xml
                    case ProjectUtil.HTML: // html
                    case ProjectUtil.TEXT: // text
                        try {
                            logMessage("Text type, URL: " + url);
                            
                            // Get the name of the file
                            String urlTxtName = url.substring(url.lastIndexOf("/") + 1);
                            
                            // The name comes from the last segment of url, query included. Tables,
                            // data and jsp pages are renamed to .html, so "reports/q1.tbl" gives
                            // "q1.html", while xml, html and text keep the segment unchanged. This
                            // runs before the table parameters are added to url, so those never
                            // reach the name.
                            switch (type ) {
                                case ProjectUtil.TABLE:
                                case ProjectUtil.DATA:
                                case ProjectUtil.JSP:
                                    // Tables, data and jsp pages will be attached as *.html files
                                    urlFileName = urlTxtName.substring(0, urlTxtName.lastIndexOf(".")) + ".html"; 
                                    break;
                                case ProjectUtil.XML:
                                case ProjectUtil.HTML:
                                case ProjectUtil.TEXT:
                                    // xml, html and text files keep their actual name
                                    urlFileName = urlTxtName;
                            }
                                               
                            // Get the ServerReply.
                            NSToolKit nstk = null;
                            
                            if (type != ProjectUtil.JSP) {
                                nstk = new NSToolKit("", ServerDatabase.getSchedulerUserName(), password);
                            } else {
                                // Build the URL
                                String pageURL = urlPrefix + url;
                                
                                // Create a URL
                                URL nsurl = null;
                                try {
                                    nsurl = new URL(pageURL);
                                } catch (MalformedURLException mfue) {
                                    // A malformed page URL ends the event like any other fetch
                                    // failure.
                                    logMessage("Could not retrieve reply from PageResource (" + pageURL + ".");
                                    return;
                                }
                            
                                nstk = new NSToolKit(nsurl.getHost(), 
                                                     ((nsurl.getPort() == -1) ? 80: nsurl.getPort()), 
                                                     "", 
                                                     ServerDatabase.getSchedulerUserName(), 
                                                     password);
                            }
                            
                            nstk.setUserAgent("Scheduler");
                            
                            // For tables, resolve styles and turn pagination off
                            if (type == ProjectUtil.TABLE) {
                                // These parameters are added after urlFileName is set. They change
                                // the request, the permission checks and the links, but not the
                                // attachment name.
                                if (url.indexOf('?') == -1) {
                                    url += "?";
                                }
                                else {
                                    url += "&";
                                }
                                url += "tableResolveStyles=true&tablePagination=false";
                            }
                            
                            // Get server reply
                            reply = nstk.getServerReply(url, null);
                            
                            // Inline content stays raw text to be pasted into the body. Otherwise
                            // it is base64 to match the "base64" transfer encoding of the
                            // attachment.
                            if (udata.getInlineAttachment()) {
                                // Get the content as a string
                                fileContent = StringUtil.newString(reply.getContent());
                            } else {
                                // Get the base-64 encoded content as a string
                                fileContent = StringUtil.newString(NFBase64.encode(reply.getContent()));
                            }
                        } catch (Exception e) {
                            logMessage("Could not retrieve reply from resource (" + url + ").");
                            return;
                        }
                        break;
                    case ProjectUtil.PAGE: // rendered page as PDF
                        try {
                            // Unlike the chart case, "type=PDF" is appended even when the query
                            // already names a type.
                            if (url.indexOf('?') == -1) {
                                url += "?";
                            }
                            else {
                                url += "&";
                            }
                            url += "type=PDF";
                            
                            logMessage("Page type, URL: " + url);
                        
                            // Get the ServerReply.
                            tk = new NSToolKit("", ServerDatabase.getSchedulerUserName(), password);
                            reply = tk.getServerReply(url, null);
                            
                            // Get the content
                            fileContent = StringUtil.newString(NFBase64.encode(reply.getContent()));
                            
                            // Get the extension of the file
                            String extension = MimeTypeTable.getExtension(Main.m_agentContext, reply.getMimeType());
                            
                            // Construct the name of the file
                            urlFileName = strippedUrl.substring(0, strippedUrl.lastIndexOf(".")) + "." + extension;  
                        } catch (Exception e) {
                            logMessage("Could not retrieve reply from PageResource (" + url + ").");
                            return;
                        }
                        break;
                    default:
                        // Images (6) and unlisted types are fetched unchanged. contentType is not
                        // set here, and in the attachment branch only type 6 receives one.
                        try {
                            logMessage("Image type, URL: " + url);
                            
                            // Get the ServerReply.
                            tk = new NSToolKit("", ServerDatabase.getSchedulerUserName(), password);
                            reply = tk.getServerReply(url, null);
                            
                            // Get the content
                            fileContent = StringUtil.newString(NFBase64.encode(reply.getContent()));
                            
                            // Get the extension of the file
                            String extension = MimeTypeTable.getExtension(Main.m_agentContext, reply.getMimeType());
                            
                            // Construct the name of the file
                            int dotIndex = strippedUrl.lastIndexOf(".");
                            urlFileName = (dotIndex > strippedUrl.lastIndexOf("/") ? strippedUrl.substring(0, dotIndex) : strippedUrl) + "." + extension;
                        } catch (Exception e) {
                            logMessage("Could not retrieve reply from resource (" + url + ").");
                            return;
                        }
                }
                
                // Logged even when there are no recipients, since the fetch has already run.
                logMessage("Sending notice regarding " + url);
                
                // Set the Host to the mail server
                mailer.setHost(mailHost);
                
                // Go though the address table
                Enumeration ke = addrs.keys();
                
                // Loop through each email address and send a personalized email
                while(ke.hasMoreElements()) {
                    // Get the current address from the keys
                    String addrKey = (String)ke.nextElement();
                    String addrStr = (String)addrs.get(addrKey);
                    
                    // Log which email address will be sent to
                    logMessage("Sending notice to " + addrStr + " via " + mailHost);
                    
                    // If this email is to include a rendered image or other resource as
                    // an attachment, do the following.
                    if (udata.m_renderImage && !udata.getInlineAttachment()) {
                        // This branch applies only when the record is not set for inline content.
                        // Inline takes precedence over m_renderImage.
                        try {
                            // Build the email content
                            String attachMessage = null;
                                                        
                            // Verify that the user has permission to access the resource
                            if (ServerDatabase.isSecurityDisabled(url) || ServerDatabase.authorizeUser(addrKey, url, "GET")) {
                                try {
                                    // The attachment's MIME type is chosen by file type here,
                                    // replacing the fetched one. Charts are the exception and keep
                                    // the reply's type or "image/png". The same value is written
                                    // again for each recipient.
                                    switch(type) {
                                        case ProjectUtil.CHART:
                                            attachMessage = "This is a rendered image of the chart located at " + url;
                                            break;
                                        case ProjectUtil.TABLE:
                                            contentType = "text/html";
                                            attachMessage = "This is a rendered table located at " + url;
                                            break;
                                        case ProjectUtil.DATA:
                                            contentType = "text/html";
                                            attachMessage = "This is data retrieved from " + url;
                                            break;
                                        case ProjectUtil.JSP:
                                            contentType = "text/html";
                                            attachMessage = "This is a rendered jsp page located at " + url;
                                            break;    
                                        case ProjectUtil.XML:
                                            contentType = "text/xml";
                                            attachMessage = "This is an xml file located at " + url;    
                                            break;
                                        case ProjectUtil.IMAGE:
                                            // Built from the extension mapped from the last
                                            // reply's MIME type, so "png" gives "image/png".
                                            contentType = "image/" + MimeTypeTable.getExtension(Main.m_agentContext, reply.getMimeType());
                                            attachMessage = "This is an image file located at " + url;
                                            break;
                                        case ProjectUtil.HTML:
                                            contentType = "text/html";
                                            attachMessage = "This is an html file located at " + url;
                                            break;
                                        case ProjectUtil.TEXT:
                                            contentType = "text/text";
                                            attachMessage = "This is a text file located at " + url;
                                            break;
                                        case ProjectUtil.PAGE:
                                            contentType = "application/pdf";
                                            attachMessage = "This is a rendered page located at " + url;
                                            break;
                                        default:
                                            attachMessage = "This is a rendered file located at " + url;
                                    }
                                    
                                    // Attempt to send the message. If it fails, report the error; but continue
                                    // looping.
                                    mailer.sendMsgWithAttachment(theOwner.m_eMailAddress,
                                                                 addrStr, udata.m_subject, "7bit", 
                                                                 "text/plain; charset=us-ascii", msg,
                                                                 "base64", contentType, urlFileName,
                                                                 attachMessage,
                                                                 fileContent);
                                } catch (Exception e) {
                                    logMessage("EXCEPTION sending message (" + url + ") with attachment to " + addrStr + ". " + e);
                                    // Only this failure also prints a stack trace. The loop
                                    // continues with the next recipient either way.
                                    e.printStackTrace();
                                }
                            } else {
                                // The user does not have permission to access the resource, send an email alerting
                                // the recipient.
                                String alertMsg = "You did not have permission to view the resource at " + url;	
                                
                                try {
                                    // A recipient without permission gets the message text, with
                                    // the attachment replaced by a plain-text notice of the
                                    // denial.
                                    mailer.sendMsgWithAttachment(theOwner.m_eMailAddress,
                                                                 addrStr, udata.m_subject, "7bit", 
                                                                 "text/plain; charset=us-ascii", msg,
                                                                 "7bit", "text/plain; charset=us-ascii", alertMsg);
                                } catch (Exception e) {
                                    logMessage("EXCEPTION sending message (" + url + ") with attachment to " + addrStr + ". " + e);
                                }
                            }
                        } catch (Exception e) {
                            // Catches failures from the permission check itself, so one recipient
                            // cannot stop the rest.
                            logMessage("EXCEPTION sending message to " + addrStr + ". " + e);
                        }
                    }
                    else if (udata.getInlineAttachment()) {
                        // The inline branch runs whether or not m_renderImage is set. permitted is
                        // worked out for each recipient, but only the types that inline content
                        // consult it.
                        try {
                            // Build the new message
                            String contentToSend = null;
                            
                            // Verify that the user has permission to access the resource
                            boolean permitted = ServerDatabase.isSecurityDisabled(url) || ServerDatabase.authorizeUser(addrKey, url, "GET");
                            String alertMsg = "You did not have permission to view the resource at " + url;
                            
                            switch(type) {
                                // Types with no inline form get a link instead. Here the whole
                                // URL, query included, is passed to URLUtil.encode.
                                default: // Unable to send the resource in the body of an email
                                    logMessage("Unable to inline file in email due to unknown or illegal resource type");
                                    mailer.sendMsg(theOwner.m_eMailAddress, addrStr, udata.m_subject, 
                                                   (msg + StringUtil.replace("%s", URLUtil.encode(url,true), message)));
                                    break;
                                case ProjectUtil.CHART:
                                case ProjectUtil.IMAGE:
                                case ProjectUtil.PAGE: 
                                    // Charts, images and PDFs cannot be inlined. The recipient
                                    // gets no email at all, only this log line.
                                    logMessage("Unable to inline binary file within email");
                                    break;
                                case ProjectUtil.TABLE:
                                case ProjectUtil.JSP:
                                case ProjectUtil.HTML:
                                    // A denied recipient gets the message text followed by the
                                    // notice on a new line, or the notice alone when the text is
                                    // null or empty.
                                    if (!permitted) {
                                        mailer.sendMsg(theOwner.m_eMailAddress, addrStr, udata.m_subject,
                                                       (msg == null || msg.length() == 0) ? alertMsg : msg + "\r\n" + alertMsg);
                                        break;
                                    }
                                    
                                    // Ensure that the mime-type is set to plain html
                                    contentType = "text/html";                    
                                    
                                    // HTML content is joined to the message with "<br>", and a
                                    // null or empty message leaves the content on its own. It goes
                                    // out as "text/html", with url as the last argument.
                                    if (msg == null) {
                                        contentToSend = fileContent;
                                    } else if (msg.length() > 0) {
                                        contentToSend = msg + "<br>" + fileContent;
                                    } else {
                                        contentToSend = fileContent;
                                    }
                                    
                                    // Send the message
                                    mailer.sendMsg(theOwner.m_eMailAddress, 
                                                   addrStr, 
                                                   udata.m_subject, 
                                                   contentToSend, 
                                                   "7bit", 
                                                   contentType,
                                                   url);
                                    break;
                                case ProjectUtil.DATA:
                                case ProjectUtil.XML:
                                case ProjectUtil.TEXT:
                                    if (!permitted) {
                                        mailer.sendMsg(theOwner.m_eMailAddress, addrStr, udata.m_subject,
                                                       (msg == null || msg.length() == 0) ? alertMsg : msg + "\r\n" + alertMsg);
                                        break;
                                    }
                                    
                                    // Data, xml and text are joined to the message with CRLF and
                                    // sent through the plain sendMsg form.
                                    if (msg == null) {
                                        contentToSend = fileContent;
                                    } else if (msg.length() > 0) {
                                        contentToSend = msg + "\r\n" + fileContent;
                                    } else {
                                        contentToSend = fileContent;
                                    }
                                    
                                    // Send the message
                                    mailer.sendMsg(theOwner.m_eMailAddress, addrStr, udata.m_subject, contentToSend);
                                    break;
                            }
                        } catch (Exception e) {
                            logMessage("EXCEPTION sending message (" + url + ") to " + addrStr + ". " + e);
                        }
                    } else {
                        // default, send the url of the resource in the body of the email
                        try {
                            String urlToUse = null;
                            
                            // Only the part before '?' is encoded. The query is appended
                            // unchanged, so its separators keep their meaning.
                            if (url.indexOf("?") > -1) {
                                urlToUse = URLUtil.encode(url.substring(0,url.indexOf("?")),true) + url.substring(url.indexOf("?"));
                            }
                            else {
                                urlToUse = URLUtil.encode(url,true); 
                            }
                            
                            // The template's "%s" becomes the link, giving the message text, then
                            // "Resource URL:", then the link, each on its own line.
                            mailer.sendMsg(theOwner.m_eMailAddress, addrStr, udata.m_subject, (msg + StringUtil.replace("%s", urlToUse, message)));
                        } catch (Exception e) {
                            logMessage("EXCEPTION sending message (" + url + ") to " + addrStr + ". " + e);
                        }
                    }
                }
            } 
    }
    
    
    // ---------- Private Methods ---------- //
    
    private void logMessage(String msg) {
        // Uses the same "URLEvent: " prefix as URLEvent, so log lines from the two classes look
        // alike.
        NFDebug.print(4L, "URLEvent: " + msg);
    }
}
