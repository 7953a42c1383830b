/*
 * Serves an HTML page that shows and changes debug settings. The action parameter, lower-cased,
 * can reset, show, enable or disable the log file, or switch NFDebug flags on or off. The page
 * then lists every NFDebug option in a table of five option pairs per row, each with a link that
 * toggles it. The showlog action sends the log file itself instead of the page. The read lock is
 * held for the whole request and released in finally on every path, the early return included.
 */
package telnovan.es.resources;

import telnovan.es.server.AgentContext;
import telnovan.es.util.Debug;
import telnovan.es.util.HTTPException;
import telnovan.es.util.Reply;
import telnovan.es.util.ReplyUtil;
import telnovan.es.util.Request;

import java.io.File;
import java.util.Arrays;

import branorel.util.NFDebug;

public class DebugResource extends HttpResource
{
  /**
   * Constructs a DebugResource object.
   */
  public DebugResource()
  {
    debugName = "DebugResource";
  }

  /**
   * Initializes resource with server context, resource name and file
   * reference.
   *
   * @param ctx AgentContext server context
   * @param name String resource name
   * @param file File file reference
   */

  public void setContext(AgentContext ctx, String name, File file)
  {
    super.setContext(ctx, name, file);
  }

  /**
   * Process an HTTP "GET" request for a debug resource
   *
   * @param request Request the client request
   * @param reply Reply the reply to fill
   * @exception HTTPException
   */
  public void get(Request request, Reply reply) throws HTTPException 
  {
    acquireReadLock();
    try {

	String d = "noop";
	// With no flags parameter, seton and setoff pass "ALL" to NFDebug.
	String flags = "ALL";
	String message = "";

	if(request.hasParameters())
	{
		String action = request.getParameter("action");

		if(action != null)
		{
			// Only the action is lower-cased; an unknown or missing action acts like noop and just
			// shows the page.
			d = action.toLowerCase();
		}

		String f = request.getParameter("flags");

		if(f != null)
		{
			flags = f;
		}
	}

	if(d.equals("resetlog"))
	{
		Debug.resetFileDebug();
		message = "Log File Reset";
    }
	else if(d.equals("showlog"))
	{  
	   // Sends the log file from Debug's working directory and returns without building the status
	   // page; finally still releases the lock.
	   loadServerPlainFile(request, reply, Debug.m_workingDir, Debug.m_fileDebugPath, null);
       message = "Log File Displayed";
	   return;
    }
    //Turn on the log file.
   	else if(d.equals("enablelog"))
    {
		Debug.enableFileDebug(null);
        message = "Log File Enabled";
	}
	else if(d.equals("disablelog"))
	{  
	   Debug.disableFileDebug();
       message = "Log File Disabled";
	}
	else if(d.equals("seton"))
	{ 
       NFDebug.set(flags);
       message = "Parameter Set";
	}
	else if(d.equals("setoff"))
    { 
       NFDebug.clear(flags);
       message = "Parameter Cleared";
	}

	// Each option takes two cells, so five per row span ten columns; the header splits them into 2
	// for the image and 8 for the title, since col1span = 5 * 2 - 2.
	int cols = 5;
	int col2span = 1;
	int col1span = 1;
	if(cols > 1)
	{
		col2span = 2;
		col1span = cols * 2 - col2span;
	}

  StringBuffer text = new StringBuffer();
  Object[] keys;
  int col = 0;
  String key = "";

  text.append("<head>\r\n");

  //
  // TITLE
  //
  text.append("<title>\r\n");
  text.append("Debug Status\r\n");
  text.append("</title>\r\n");

  // default: no caching
  text.append("<meta http-equiv=\"Expires\" content=\"Mon, 06 Jan 1990 00:00:01 GMT\">\r\n");
  text.append("</head>\r\n");

  text.append("<center>\r\n");
  text.append("<table border=\"1\" cellspacing=\"0\">\r\n");

  //
  // TITLE
  //
  text.append("<tr>\r\n");

  text.append("<td valign=\"center\" colspan=\"");
            text.append(col2span);
            text.append("\">\r\n");
          text.append("<center>\r\n");
          text.append("<img src=\"");
          // Uses the ImageDir property, or the default path when it is unset.
          text.append(getProp("ImageDir", "/classes/branorel/images"));
          text.append("/spider.gif\">\r\n");
          text.append("</center>\r\n");
          text.append("</td>\r\n");
          text.append("<td valign=\"center\" colspan=\"");
            text.append(col1span);
            text.append("\">\r\n");
          text.append("<center>\r\n");

          text.append("<h2>\r\n");
          text.append("Debug Status\r\n");
          text.append("</h2>\r\n");



          text.append("<h3>\r\n");
          text.append("Log File Output:");
		  text.append("<a href=\"DEBUG?action=");
		  // The link carries the opposite action, so clicking it toggles the current state.
		  text.append(Debug.isFileDebugOn() ? "disablelog" : "enablelog");
		  text.append("\">");
		  text.append((Debug.isFileDebugOn() ? "ON" : "OFF"));
		  text.append("</a>\r\n");
          text.append("</h3>\r\n");
		  text.append("<h4>\r\n");
		  text.append(message);
		  text.append("</h4>\r\n");

          text.append("</center>\r\n");
          text.append("</td>\r\n");
          text.append("</tr>\r\n");


  //
  // SORT DEBUG OPTIONS
  //
  keys = NFDebug.getOptions().keySet().toArray();
  // The keys are Strings, so the sort lists option names in alphabetical order.
  Arrays.sort(keys);
  col = 0;
  for ( int i = 0; i < keys.length; i++ )
  {
    key = (String)keys[i];
    col++;
    // col counts cells in the current row: a row opens at the first option and closes after the
    // fifth, and then the count restarts.
    if ( col == 1 )
    {
      text.append("<tr>\r\n");
    }
    text.append("<td valign=\"top\" bgcolor=\"#B0C4DE\">\r\n");
    text.append("<p align=\"right\">\r\n");
    text.append("<b>\r\n");
    text.append(key);
    text.append(":</b>\r\n");
    text.append("</td>\r\n");
    text.append("<td valign=\"top\">\r\n");
    text.append("<a href=\"DEBUG?action=");
    // The option's Long value is tested with NFDebug.enabled, which chooses both the link action
    // and the ON or OFF label.
    if ( NFDebug.enabled((Long)NFDebug.getOptions().get(key)) )
    {
      text.append("setoff");
    }
    else
    {
      text.append("seton");
    }
    text.append("&flags=");
    // The key is sent lower-cased as flags, and the seton and setoff actions pass that value to
    // NFDebug.
    text.append(key.toLowerCase());
    text.append("\">");
    if ( NFDebug.enabled((Long)NFDebug.getOptions().get(key)) )
    {
      text.append("ON\r\n");
    }
    else
    {
      text.append("OFF\r\n");
    }
    text.append("</a>\r\n");
    text.append("</td>\r\n");
      if ( col == cols )
    {
      text.append("</tr>\r\n");
      col = 0;
    }
  }
     
  text.append("</table>\r\n");
  text.append("<br>\r\n");

   text.append("<a href=\"DEBUG?action=showlog\" target=\"new_window\">Show Log File</a>\r\n");
   text.append("&nbsp;|&nbsp;\r\n");
  text.append("<a href=\"DEBUG?action=resetlog\">Reset Log File</a>\r\n");

  text.append("</center>\r\n");

      
    ReplyUtil.createReplyMessage(reply, 200, text.toString());

    //prevent browser from caching dynamically created page
    reply.setLastModified(agentContext.getCurrentTime());

    } finally {
    releaseReadLock();
    }
  }

}
