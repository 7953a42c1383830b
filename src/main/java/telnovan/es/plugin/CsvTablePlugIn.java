/*
 * Renders CSV data as HTML table rows and returns them as bytes. getData calls retrieveData, which
 * stores the request hash and numCols in fields before delegating to CsvPlugIn, then passes the
 * rows to getTable, which writes escaped <TR>/<TD> markup by row or by column. Because per-request
 * state lives in instance fields, retrieveData must run before getTable; getData and retrieveData
 * are synchronized, getTable is not. Errors are caught and answered with the accumulated status
 * log text.
 */
package telnovan.es.plugin;

import telnovan.es.util.StringUtil;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import branorel.util.NFDebug;

public class CsvTablePlugIn extends CsvPlugIn
{
	private boolean		cachedFlag			= false,
						stdoutDebug			= true;

	private byte[]		tableBytes;
	/**
	 * getTable adds each request hash here and nothing removes it, so the list grows with every
	 * call.
	 */
	private Vector 		seenHashes			= new Vector();
	/**
	 * Cleared at the start of getData; debug() appends every message, and the error paths return
	 * the whole log as the response.
	 */
	private String 		statusLog			= "";
	String				requestHash;
	
	int					numCols;
	boolean enabled,
			active,
			closed,
			failed;

	StringBuffer buffer;
	String label;
	int rowCount, columnCount;
	int maxRows;

	public CsvTablePlugIn(String	label)
	{
		super(label);
	}
	
	public synchronized Object[][] retrieveData(URL fileBase, Hashtable factoryQuery, Hashtable callerQuery)
	{
		requestHash	= getParam(callerQuery, factoryQuery, "hashCode");
		try
		{
			// A missing or non-numeric numCols raises NumberFormatException and falls back to 1;
			// "3" later gives COLSPAN=3 on the empty-data row.
			numCols	= Integer.parseInt(getParam(callerQuery, factoryQuery, "numCols"));
		}
		catch (NumberFormatException e)
		{
			numCols	= 1;
		}

		debug("CTP.retrieveData; before super");
		Object[][] 	ret = super.retrieveData(fileBase, factoryQuery, callerQuery);

		debug("CTP.retrieveData; after super");
		return ret;
	}

	//Helper method
	private static String escapeHtml(String s)
	{
		if (s == null)
			return null;
		StringBuffer out = new StringBuffer(s.length());
		for (int k = 0; k < s.length(); k++)
		{
			char c = s.charAt(k);
			switch (c)
			{
				case '&':	out.append("&amp;");	break;
				case '<':	out.append("&lt;");		break;
				case '>':	out.append("&gt;");		break;
				case '"':	out.append("&quot;");	break;
				case '\'':	out.append("&#39;");	break;
				default:	out.append(c);
			}
		}
		return out.toString();
	}

	//Helper method
	private boolean isTrueString(String bool)
	{
		if(bool == null)
			return false;
		else if(bool.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}

	
	
	/*
		hashCode(requestHash)		- used to identify requests.
		numCols						- number of columns spanned by the "No Data Available" row.
	*/
	
	protected byte[] getTable(Object rawTable[][], Hashtable factoryQuery, Hashtable callerQuery)
	{
		debug("Now in CsvTablePlugin.getTable");
		seenHashes.addElement(requestHash);
		try
		{
			Hashtable dbQuery = callerQuery;
			Hashtable globalGlist = factoryQuery;
			StringBuffer buffer = new StringBuffer("");
			Object[][] dataArray;

			// A null table throws here and is answered through the catch below with the status
			// log.
			if (rawTable.length != 0)
			{
				dataArray	= rawTable;
				rowCount	= dataArray.length;
				// Column-ordered output takes its width from the first row; a shorter later row
				// throws inside the cell try and renders "no data".
				columnCount = dataArray[0].length;
				String orderBy;
				
				orderBy	= getParam(dbQuery, globalGlist, "orderBy");
				// A missing or non-numeric maxRows falls back to -1, which no row count matches,
				// so the request hash marker is then never added.
				try
				{
					maxRows	= Integer.parseInt(getParam(dbQuery, globalGlist, "maxRows"));
				}
				catch (NumberFormatException e)
				{
					maxRows	= -1;
				}
				
				if (orderBy == null)
					orderBy	= "ROW";
				int i = 0, j = 0;
				debug("Before CsvTablePlugin.COLUMN processing");
				// COLUMN order transposes the table: each output row is one source column, so a
				// 2-row by 3-column table becomes 3 <TR> lines of 2 cells.
				if (orderBy.equalsIgnoreCase("COLUMN"))
				{
					while (i < columnCount) 
					{
						buffer.append("<TR>");
						while (j < rowCount) {
							buffer.append("<TD>");
							try 
							{
								if (dataArray[j][i] == null)
								{
									buffer.append("null value");
								} 
								else 
								{
									buffer.append(escapeHtml(dataArray[j][i].toString()));
								} 
							} 
							catch (Exception npe) 
							{ 
								buffer.append("no data"); 
							} 
							j++;
						}
						// Resetting j lets the next column pass start again at the first source
						// row.
						j=0;
						i++;
						buffer.append("</TR>\n");
					}
				}
				else
				{
				debug("Before CsvTablePlugin.ROW processing");
				while (i < rowCount) 
				{
						buffer.append("<TR>");
						// Row order re-reads the width for every row, so ragged rows each render
						// their own cell count.
						columnCount = dataArray[i].length;
						while (j < columnCount) {
							buffer.append("<TD>");
							try 
							{
								if (dataArray[i][j] == null)
								{
									buffer.append("null value");
								} 
								else 
								{
									buffer.append(escapeHtml(dataArray[i][j].toString()));
								} 
							} 
							catch (Exception npe) 
							{ 
								buffer.append("no data"); 
							} 
							j++;
						}
						j=0;
						i++;
						buffer.append("</TR>\n");
					}
				}
			}
			else
			{
					rowCount = 0;
					buffer.append("<TR><TH COLSPAN="+numCols+" ALIGN=\"CENTER\">No Data Available</TH></TR>\n");
			}

			//Append the request hash marker if there's a full cache row
			debug("nrows: " + rowCount + "\tmaxRows: " + maxRows);
			debug("get: " + requestHash + " = " + seenHashes.contains(requestHash));
			// Since this call has just added requestHash, the check hinges on the row count: with
			// maxRows 50 and exactly 50 rows, "<!-- hash -->" is appended.
			if (rowCount == maxRows && seenHashes.contains(requestHash))
			{
				buffer.append("<!-- " + escapeHtml(requestHash) + " -->");
			}
			debug("CsvTablePlugin Sending Back - " + buffer.toString());

			return StringUtil.getBytes(buffer.toString());
		}
		//error catching and returning if there was an error
		catch (Error e) {
			debug("Error in running query: " + e);
			statusLog += "STATUS " + "TablePlugIn Error: " + e.toString();
			return StringUtil.getBytes(statusLog);
		} catch (Exception e) {
			debug("Exception in running Query from CTP.getTable(): " + e);
			statusLog += "STATUS " + "TablePlugIn Exception from getTable(): " + e.toString();
			return StringUtil.getBytes(statusLog);
		}
	}

	public synchronized byte[] getData(URL ds, Hashtable factoryQuery, Hashtable callerQuery)
	{
		try
		{
			Object rawQueryData[][] = null;
			statusLog = "";
			debug("Now in CTP.getData");
		
			Hashtable queryList = callerQuery;
			Hashtable callerQueryGlist = factoryQuery;
			debug("before retrieveData");
			// retrieveData must run first because it sets requestHash and numCols, which getTable
			// reads.
			rawQueryData = retrieveData(ds, callerQueryGlist, queryList);
			debug("after retrieveData");
			byte			tableData[];
			
			debug("Before calling getTable");
			tableData = getTable(rawQueryData,callerQueryGlist,queryList);
			debug("After calling getTable");
			
			return tableData;
		} 
		catch (Error e) 
		{
			debug("Error in running query from CTP.getData(): " + e);
			statusLog += "STATUS " + "CsvTablePlugIn Error: " + e.toString();
			return StringUtil.getBytes(statusLog);
		} 
		catch (Exception e) 
		{
			debug("Exception in running Query from CTP.getData(): " + e);
			statusLog += "STATUS " + "CsvTablePlugIn Exception new: " + e.toString();
			return StringUtil.getBytes(statusLog);
		}
	}
	
	/**
	 * Sends each message to NFDebug, also to standard output while stdoutDebug is set, and always
	 * appends it to statusLog.
	 */
	protected void debug(String s)
	{
		NFDebug.print(-1L, "CsvTablePlugIn: " + s);
		if (stdoutDebug)
			System.out.println("CsvTablePlugIn: Thread:" + Thread.currentThread() + " " + s);
		statusLog += "StatsPlugIn: Thread:" + Thread.currentThread() + " " + s + "\n";
	}

	protected void prn(String s)
	{
		System.out.println("debug: " + s);
	}

	/**
	 * Uses one table as both factory and caller query; ROW and COLUMN come from the first two
	 * arguments, with a missing or "null" argument meaning "0+", and the rendered bytes are
	 * printed.
	 */
	public static void main(String args[])
	{
		CsvTablePlugIn	csv;
		Hashtable		ht;
		byte[]			b;
		
		csv	= new CsvTablePlugIn("my test");
		ht	= new Hashtable();
		ht.put("filename", "csvtest.txt");
		ht.put("stdoutDebuggingOn", "true");
		ht.put("fieldDelim", ",");
		ht.put("endOfLineDelim", "\n\r");
		ht.put("strings", "\"");
		ht.put("comments", "#");
		ht.put("param", "DataSet1");
		ht.put("ignoreChars", "\"$,");
		ht.put("textfield", "false");
		ht.put("ROW", (args.length >= 1 && !args[0].equals("null") ? args[0] : "0+"));
		ht.put("COLUMN", (args.length >= 2 && !args[1].equals("null") ? args[1] : "0+"));
		b	= csv.getData(null, ht, ht);
		
		String s	= new String(b);
		System.out.println(s);
	}
}
