package branorel.server.util;

import telnovan.es.plugin.NCXMLParser;
import telnovan.es.util.ServerReply;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.InputSource;

	/**
	 * This class provides a set of utility methods to perform various conversions.
	 */
public class Util
{
	
	/**
	 * Combines two Hashtables into one.
	 * @param h1 Destination Hashtable; on completion, the entries of h2 are added
	 * to h1, replacing any entries with the same keys.
	 * @param h2 Source Hashtable.
	 */
	public static void combineHashtables(Hashtable h1, Hashtable h2) {
		if(h2 == null)
			return;
		// h1 must not be null. Keys already in h1 are overwritten by the values from h2. A null h2
		// leaves h1 unchanged.
		h1.putAll((Map)h2);
	}

	/**
	 * Appends a single parameter to an existing URL query string. This method makes sure that the
	 * query string parameters are separated by '?' and '&amp;' symbols correctly. If either of the
	 * parameters is null or empty, the original query string is returned.
	 * @param paramName Name of parameter to append.
	 * @param paramValue Value of parameter to append.
	 * @param qs Original query string to which the parameter and value will
	 * be appended.
	 * @return The new query string with the "&lt;parameter name&gt;=&lt;parameter value&gt;" appended
	 * to the query string that was provided.
	 */
	public static String appendToQueryString(String paramName, String paramValue, String qs) 
	{
		// A null or empty name, value or query string returns qs unchanged, so null stays null.
		if(paramName == null || paramValue == null || qs == null)
			return qs;
		if(paramName.length()==0 || paramValue.length()==0 || qs.length()==0)
			return qs;
		// Any '?' in qs, even one inside a value, switches to the '&' separator. The name and
		// value are appended without encoding.
		if(qs.indexOf("?") != -1)
		{
			// Already has "?" - now use the "&" notation to append
			qs = qs.concat("&" + paramName + "=" + paramValue);
		}
		else
		{
			// No "?" found, so add "?" to prefix param name
			qs = qs.concat("?" + paramName + "=" + paramValue);
		}
		return qs;
	}

	/**
	 * This static function provides for a new query string to be generated
	 * from a given Hashtable in harmony with accepted convention for encoding
	 * query strings. The first parameter in the generated query string will
	 * be prefixed with '?', and all successive parameters will be prefixed
	 * with '&amp;'.
	 * <P>
	 *
	 * @param paramhash Hashtable containing the parameters to be put
	 * in the query string. The hashtable must have all parameters/values in
	 * non-encoded formats.
	 * @param defaultHash Hashtable containing default values to be used
	 * by the chart. Parameter values that have same value stored in this Hashtable
	 * and the passed-in Hashtable '<code>paramhash</code>' will be compacted from
	 * the query string.
	 * <p>
	 * If null, all values are assumed to be new and written out to new query string.
	 * @return New query string containing encoded parameters using all the
	 * parameters in the original query string and putting a '?' in front
	 * of the first parameter and '&amp;' in front of each successive parameter
	 * (only if it is greater than 1).
	 *
	 * @see #appendToQueryString(java.util.Hashtable, java.util.Hashtable, java.lang.String)
	 * @see #appendToQueryString(java.util.Hashtable, java.util.Vector, java.lang.String)
	 */
	public static String createQueryString(Hashtable paramhash, 
								Hashtable defaultHash) 
	{
		return appendToQueryString(paramhash, defaultHash, null);
	  }

	/**
	 * This static function appends new parameters onto a given query string in
	 * harmony with accepted convention for encoding query strings. The first
	 * new parameter in the generated string will be prefixed with '?',
	 * and all successive new parameters will be prefixed with '&amp;'.
	 * <P>
	 *
	 * @param paramhash Hashtable containing the parameters to be put
	 * in the query string. The hashtable must have all parameters/values in
	 * non-encoded formats.
	 * @param defaultHash Hashtable containing default values to be used
	 * by the chart. Parameter values that have same value stored in this Hashtable
	 * and the passed-in Hashtable '<code>paramhash</code>' will be compacted from
	 * the query string.
	 * <p>
	 * If null, all values are assumed to be new and written out to new query string.
	 * @param beginStr The string that the query string should begin with. The beginStr param
	 * may already have parameters in the string - the function figures out what to do
	 * about it.
	 * @return New query string containing any new parameters using all the
	 * parameters in the original query string and putting a '?' in front
	 * of the first parameter and '&amp;' in front of each successive parameter
	 * (only if it is greater than 1).
	 * <P>
	 * If <code>beginStr</code> is not null, the value is prefixed to query string.
	 *
	 * @see #createQueryString(java.util.Hashtable, java.util.Hashtable)
	 * @see #appendToQueryString(java.util.Hashtable, java.util.Vector, java.lang.String)
	  */
	  public static String appendToQueryString(Hashtable paramhash, Hashtable defaultHash,
												String beginStr) {

		// Keys and values of both tables must be Strings, or the casts below throw
		// ClassCastException. Hashtable itself rejects null keys and values, so getValue never
		// returns null.
		StringBuffer bufSB = new StringBuffer();

		// Defaults
		if(defaultHash == null)
			defaultHash = new Hashtable();
		if(beginStr != null) {
			bufSB.append(beginStr);
		}

		// Start processing paramhash
		if(paramhash != null)
		{
			Iterator it = paramhash.entrySet().iterator();
			String value;
			// The first added parameter gets '?' only if beginStr does not already contain one.
			// Example: "chart.jsp" plus {width=400} gives "chart.jsp?width=400". "chart.jsp?a=1"
			// gives "chart.jsp?a=1&width=400".
			boolean firstPass = 
				(beginStr == null || beginStr.indexOf("?") == -1);
			while(it.hasNext())
			{
				Map.Entry me = (Map.Entry)it.next();
				// The comparison with the default ignores case. With a default type=PNG, a value
				// "png" is left out, and the chart gets the default instead.
				value = (String)defaultHash.get(me.getKey());
				// If value is an old or default value, do not write it out
				if(value != null && value.equalsIgnoreCase(me.getValue().toString()))
					continue;
				// Parameters come out in Hashtable iteration order, not in the order they were put
				// in.
				bufSB.append(firstPass ? "?" : "&");

				// Names and values are passed through urlEncode, so callers must hand in unencoded
				// text.
				bufSB.append(urlEncode((String)me.getKey()));
				bufSB.append("=");
				bufSB.append(urlEncode((String)me.getValue()));
	
				firstPass = false;
			}
		}

		return bufSB.toString();
	  }

	/**
	 * This static function provides for a new query string to be generated
	 * from a given Hashtable in harmony with accepted convention for encoding
	 * query strings. The first parameter in the generated query string will
	 * be prefixed with '?', and all successive parameters will be prefixed
	 * with '&amp;'.
	 * <p>
	 *
	 * @param paramhash Hashtable containing the parameters to be put
	 * in the query string. The hashtable must have all parameters/values in
	 * non-encoded formats.
	 * @param except Vector of Strings to be excluded from the query string. If these parameters
	 * exist in the paramhash Hashtable, they will not be added in the end result query string.
	 * @return New query string containing encoded parameters using all the
	 * parameters in the original query string and putting a '?' in front
	 * of the first parameter and '&amp;' in front of each successive parameter
	 * (only if it is greater than 1).
	 *
	 * @see #createQueryString(java.util.Hashtable, java.util.Hashtable)
	 * @see #appendToQueryString(java.util.Hashtable, java.util.Hashtable, java.lang.String)
	 */
	  public static String createQueryString(Hashtable paramhash,
											Vector except) {
		return appendToQueryString(paramhash, except, null);
	  }

	/**
	 * This static function appends on a new query string to a given query string in
	 * harmony with accepted convention for encoding query strings. The first
	 * parameter in the generated string will be prefixed with '?',
	 * and all successive parameters will be prefixed with '&amp;'.
	 * <P>
	 *
	 * @param paramhash Hashtable containing the parameters to be put
	 * in the query string. The hashtable must have all parameters/values in
	 * non-encoded formats.
	 * @param except Vector of Strings to be excluded from the query string. If these parameters
	 * exist in the paramhash Hashtable, they will not be added in the end result query string.
	 * @param beginStr The string that the query string should begin with. The beginStr param
	 * may already have parameters in the string - the function figures out what to do
	 * about it.
	 * @return New query string containing the
	 * previous appended parameters and putting a '?' in front
	 * of the first parameter and '&amp;' in front of each successive parameter
	 * (only if it is greater than 1).
	 * <P>
	 * If <code>beginStr</code> is not null, the value is prefixed to query string.
	 *
	 * @see #createQueryString(java.util.Hashtable, java.util.Vector)
	 * @see #appendToQueryString(java.util.Hashtable, java.util.Hashtable, java.lang.String)
	  */
	  public static String appendToQueryString(Hashtable paramhash,
											Vector except, String beginStr) {
		String retval = "";

		// Defaults
		if(except == null)
			except = new Vector();
		if(beginStr != null) {
			retval = beginStr;
		}

		// Start processing paramhash
		if(paramhash != null)
		{
			Iterator i = paramhash.entrySet().iterator();
			// The '?' check covers the whole of beginStr. A '?' anywhere in it makes every new
			// parameter start with '&'.
			boolean firstPass = (retval.indexOf("?") == -1);
			while(i.hasNext())
			{
				Map.Entry me = (Map.Entry)i.next();
				// Exclusion uses equals on the key, so the match is case-sensitive.
				if(except.contains(me.getKey()))
					continue;
				if(firstPass)
				{
					// Names and values are passed through urlEncode, so callers must hand in
					// unencoded text.
					retval = retval.concat("?" + urlEncode(String.valueOf(me.getKey())) + "=" + urlEncode(String.valueOf(me.getValue())));
					firstPass = false;
					continue;
				}
				retval = retval.concat("&" + urlEncode(String.valueOf(me.getKey())) + "=" + urlEncode(String.valueOf(me.getValue())));
			}
		}
		return retval;
	  }

	/**
	 * Removes from the given query string any parameter that is equal to paramName.
	 * @param queryStr Query string to delete parameters from.
	 * @param paramName Name of parameter to remove from query string.
	 * @param all <code>true</code> to remove all parameters, <code>false</code>
	 * to remove only the first parameter.
	 * @return Returns the new query string with the parameter removed - if not found,
	 * the query string passed in is returned.
	 */
	public static String removeQueryParameter(String queryStr, String paramName,
											  boolean all)
	{		
		// A null query string gives "", not null. A null paramName leaves the string untouched.
		if(queryStr == null)
			return "";
		if(paramName == null)
			return queryStr;
		String qs = queryStr;
		// The name is found by indexOf, anywhere in the string. If an '&' follows, everything from
		// the match through that '&' is cut. Otherwise everything from one character before the
		// match is cut, which drops the preceding '?' or '&'. "a=1&b=2" without "b" gives "a=1".
		// Without "a" it gives "b=2".
		while(qs.indexOf(paramName) != -1)
		{
			int index = qs.indexOf(paramName);
			int endIndex = qs.indexOf("&", index);
			if(endIndex != -1) {
				qs = qs.substring(0, index)+
					 qs.substring(endIndex+1, qs.length());
			}
			else
				qs = qs.substring(0, Math.max(index-1, 0));
			// With all=false, only the first match is removed.
			if(!all) break;
		}
		return qs;
	}

	/**
	 * Replaces occurrences of varName in a string with the given replacement.
	 * @param str String in which variables will be replaced
	 * @param varName Name of variable within the original string that will be replaced
	 * @param replace String that will be replaced in the place of varName.
	 * @param caseSensitive 'true' if the matching of varName to its occurrences in str
	 * should be case sensitive, 'false' if case should be ignored during matching.
	 * @return 'str' with replaced values.
	 */
	public static String replaceVar(String str, String varName,
								  String replace, boolean caseSensitive)
	{
		return branorel.common.util.Util.replaceVar(str, varName, replace, caseSensitive);
	}

	/**
	 * Takes the parameters from a Hashtable and modifies them for the chart server.
	 *
	 * @param queryParams Hashtable with query params. This is modified in place by
     * this method.
	 */
	public static void checkHashtableParametersForChart(Hashtable queryParams) {

		// queryParams must not be null. These three keys are removed before the parameters are
		// used for the chart.
		if(queryParams.containsKey("assgi")) {
			queryParams.remove("assgi");
		}
		if(queryParams.containsKey("asxml")) {
			queryParams.remove("asxml");
		}
		if(queryParams.containsKey("drilldown")) {
			queryParams.remove("drilldown");
		}
		// An existing "type" is kept in any case. Only a missing one is set to "PNG".
		if(!queryParams.containsKey("type")) {
			queryParams.put("type", "PNG");
		}
	}

	/**
	 * Reads bytes fully from given InputStream and returns the resulting array.
	 * @param input InputStream to read bytes from.
	 * @return Returns the resulting array of bytes.
	 */
	public static byte[] readBytesFully(InputStream input) {
		return branorel.common.util.Util.readBytesFully(input);
	}
	/**
	 * Given a String, appropriate HTML entities will be substituted for the \n, \t, and any other HTML
	 * characters, thus allowing the String to be written out to HTML without further formatting.
	 *
	 * <p>
	 * For a precise list of the formatting that is performed, refer to the code.
	 *
	 * <p>
	 * If the String is null, null will be returned.
	 *
	 * @param str The String to prepare for HTML.
	 * @return A String with the HTML formatting performed on it, so it's                      
	 * ready to be written to an HTML document.
	 */
	public static String formatForHtml(String str) {
		return branorel.common.util.Util.formatForHtml(str, true);
	  }

	/**
	 * Given a String, the &lt;, &gt;, &amp;, &quot; and ' characters are replaced with &amp;lt;, &amp;gt;, &amp;amp;,
	 * &amp;quot; and &amp;#39; in order to put the String into an xml tag. The newline and tab characters are converted
	 * to the XML specification, &amp;#x&lt;hex value of char&gt;;, so the character is maintained.
	 *
	 * <p>
	 * For a precise list of the formatting that is performed, refer to the code.
	 *
	 * <p>
	 * If the String is null, null will be returned.
	 *
	 * @param str The String to prepare for XML.
	 * @return A String with the XML formatting performed on it, so it's
	 * ready to be written to an XML document.
	 */
	public static String formatForXML(String str) {
		if(str == null)
			return null;
		// The '&' must be replaced first. Otherwise the '&' inside the later "&quot;", "&lt;" and
		// similar entities would be escaped again, into "&amp;quot;".
		str = replaceVar(str, "&", "&amp;", true); // This should occur BEFORE all other replacements!
		str = replaceVar(str, "\"", "&quot;", true);
		str = replaceVar(str, "'", "&#39;", true);
		str = replaceVar(str, "<", "&lt;", true);
		str = replaceVar(str, ">", "&gt;", true);
		// Newline and tab become numeric character references. Inside an attribute value they
		// survive parsing, where a raw newline or tab would become a plain space.
		str = replaceVar(str, "\n", "&#x0A;", true);
		str = replaceVar(str, "\t", "&#x09;", true);
		return str;
	  }

	/**
	 * Parses a query string into parameters that are stored in a Hashtable.
	 * Syntax in the form as found in HTML request lines is assumed in
	 * the query string.
	 * @param queryString The query string to parse, e.g.
	 * "chscaleside=ontopchartconstrained&amp;height=600..."
	 * @return A Hashtable containing the query parameters, with names as keys and the
	 * corresponding values as values.
	 */
	public static Hashtable parseParameters(String queryString)
	{
		Hashtable queryParamsHash = new Hashtable();
		if(queryString != null) {
			// Both '&' and ';' separate parameters, and empty pieces between separators are
			// skipped.
			StringTokenizer tokens = new StringTokenizer(queryString, "&;");
			while(tokens.hasMoreTokens()){
				String token = tokens.nextToken();
				int k = token.indexOf("=");
				// A piece with no '=', or one starting with '=', is dropped. "a=" gives a key with
				// an empty value.
				if(k > 0) {
					String key = decode(token.substring(0,k));
					String value = decode(token.substring(k+1));
					// When a name repeats, the last value wins.
					queryParamsHash.put(key,value);
				}
			}
		}
		return queryParamsHash;
	}

	/**
	 * Converts trivial encoded parts of a parameter string from its encoded format to unencoded format.
	 * @param str The String to decode.
	 * @return Returns the decoded String.
	 */
	protected static String decode(String str) {
		try {
			// URLDecoder turns '+' into a space and %XX sequences into UTF-8 characters. A
			// malformed % sequence throws IllegalArgumentException, which is not caught here.
			return (str == null) ? null : URLDecoder.decode(str, "UTF-8");
		}
		catch(UnsupportedEncodingException uee) {
			// UTF-8 is always supported, so this branch only keeps the checked exception from
			// reaching callers.
			return str;
		}
	  }

	/**
	 * This static function provides for the path to a file to be encoded
	 * for putting into a URL for a browser to access. Each part of the path
	 * between '/' separators is URL encoded; the separators are kept as they are.
	 *
	 * @param  path The path to the file, which should be a regular text string.
	 * @return The path encoded for a URL.
	 */
	public static String encode(String path)
	{
		// With returnDelims set to true, every '/' comes back as its own token and is copied as
		// is. Only the text between slashes is encoded, and runs of "//" are kept.
		StringTokenizer names = new StringTokenizer(path, "/",true);
		StringBuffer sb = new StringBuffer();
		while (names.hasMoreTokens()) {
			  String token = names.nextToken();
			  if (token.equals("/")) {
				  sb.append(token);
			  } else {
				  sb.append(urlEncode(token));
			  }
		}
		return sb.toString();
	}

	/**
	 * Converts a 2 dimensional Object array to the Branorel equivalent
	 * of raw XML data.
	 * It assumes 1 row per object array. The following is a sample of the XML
	 * that actually will be generated:
	 * <p>
	 * <code>&lt;?xml version="1.0"?&gt;
	 * <br>&lt;nds&gt;
	 * <br>&lt;data&gt;
	 * <p>
	 * &lt;r&gt;
	 * <br>&lt;c v="cell1" /&gt;
	 * <br>&lt;c v="cell2" /&gt;
	 * <br>&lt;c v="cell3" /&gt;
	 * <br>&lt;c v="cell4" /&gt;
	 * <br>&lt;c v="cell5" /&gt;
	 * <br>...
	 * <br>&lt;/r&gt;
	 * <p>
	 * &lt;r&gt;
	 * <br>&lt;c v="2cell1"/&gt;
	 * <br>&lt;c v="2cell2"/&gt;
	 * <br>&lt;c v="2cell3"/&gt;
	 * <br>&lt;c v="2cell4"/&gt;
	 * <br>&lt;c v="2cell5"/&gt;
	 * <br>...
	 * <br>&lt;/r&gt;
	 *
	 * <p>&lt;/data&gt;
	 * <br>&lt;/nds&gt;</code>
	 * <p>
	 * If the array is null or zero length, then a zero length String is returned.
	 * No encoding declaration is written out to the XML document header.
	 *
	 * @param arr The object array to convert to an XML document.
	 * @return The XML document as a String.
	 */
	public static String convertToNCXML(Object[][] arr) {
		return convertToNCXML(arr, null);
	  }

	/**
	 * Converts a 2 dimensional Object array to the Branorel equivalent
	 * of raw XML data.
	 * It assumes 1 row per object array. The following is a sample of the XML
	 * that actually will be generated:
	 * <p>
	 * <code>&lt;?xml version="1.0"?&gt;
	 * <br>&lt;nds&gt;
	 * <br>&lt;data&gt;
	 * <p>
	 * &lt;r&gt;
	 * <br>&lt;c v="cell1" /&gt;
	 * <br>&lt;c v="cell2" /&gt;
	 * <br>&lt;c v="cell3" /&gt;
	 * <br>&lt;c v="cell4" /&gt;
	 * <br>&lt;c v="cell5" /&gt;
	 * <br>...
	 * <br>&lt;/r&gt;
	 * <p>
	 * &lt;r&gt;
	 * <br>&lt;c v="2cell1"/&gt;
	 * <br>&lt;c v="2cell2"/&gt;
	 * <br>&lt;c v="2cell3"/&gt;
	 * <br>&lt;c v="2cell4"/&gt;
	 * <br>&lt;c v="2cell5"/&gt;
	 * <br>...
	 * <br>&lt;/r&gt;
	 *
	 * <p>&lt;/data&gt;
	 * <br>&lt;/nds&gt;</code>
	 * <p>
	 * If the array is null or zero length, then a zero length String is returned.The encoding of the XML document is determined by the passed in
	 * <code>encoding</code> parameter, which corresponds directly to the <code>encoding</code>
	 * parameter that appears in the &lt;?xml /&gt; xml processing instruction, for example,
	 * <code>"UTF-8"</code>. If <code>encoding</code> is null, no encoding="String" attribute will be written out.
	 *
	 * @param arr The object array to convert to an XML document.
	 * @param encoding The encoding type of this XML document, to be written as part
	 * of the &lt;?xml /&gt; element; if null, no encoding declaration is written out to
	 * the XML document header.
	 * @return The XML document as a String.
	 */
	public static String convertToNCXML(Object[][] arr, String encoding) {
		if(arr==null || arr.length < 1)
			return "";
		StringBuffer bufSB = new StringBuffer();
		// With a null encoding, the processing instruction ends in "1.0\" ?>" with an empty
		// attribute slot.
		bufSB.append("<?xml version=\"1.0\" " + getEncodingForXMLPI(encoding) + "?>");
		bufSB.append("<nds>");

		bufSB.append("<data>");
		/*
		<r>
		<c v="cell1" />
		<c v="cell2" />
		<c v="cell3" />
		<c v="cell4" />
		<c v="cell5" />
		<c v="cell6" />
		...
		</r>
		*/

		for(int i=0; i<arr.length; i++) {
			bufSB.append("<r>");
			// A null row is written as an empty <r></r>, which keeps the row count equal to
			// arr.length.
			for(int j=0; arr[i] != null && j<arr[i].length; j++) {
				// String.valueOf turns a null cell into the text "null". Every value is
				// XML-escaped, so quotes and '<' cannot break the attribute.
				bufSB.append("<c v=\"" +
							formatForXML(String.valueOf(arr[i][j])) + "\"/>");
			}
			bufSB.append("</r>");
		}
		bufSB.append("</data>");
		bufSB.append("</nds>");
		return bufSB.toString();
	  }

	/**
	 * Converts a 2-dimensional Object array to the CSV equivalent of the data.
	 * It assumes one row per object array. The following is a sample of the CSV
	 * that actually will be generated:
	 * <p>
	 * <code>cell1,cell2,cell3,cell4,cell5,...\n<br>
	 * cell1,cell2,cell3,cell4,cell5,...\n<br>
	 * cell1,cell2,cell3,cell4,cell5,...\n<br>
	 * </code>
	 * <p>
	 * If the array is null or zero length, then a zero length String is returned.
	 *
	 * @param arr The array to convert to CSV.
	 * @param separator The character that divides the items in a row.
	 * @return The CSV data as a String.
	 */
	public static String convertToCSV(Object[][] arr, char separator) {
		if(arr==null || arr.length < 1)
			return "";
		StringBuffer bufSB = new StringBuffer();
		for(int i=0; i<arr.length; i++) {
			for(int j=0; arr[i] != null && j<arr[i].length; j++) {
				if(j > 0)
					bufSB.append(separator);
				// A null cell becomes null here, and appending a null String writes the text
				// "null".
				String str = (arr[i][j]==null) ? null : String.valueOf(arr[i][j]);
				// A cell is wrapped in quotes only when it contains the separator. A quote already
				// at either end is not doubled. With ',' as separator, a,b becomes "a,b". Quotes
				// inside a cell are not escaped.
				if(str!=null && str.indexOf(separator) > -1) {
					if(!str.startsWith("\""))
						bufSB.append("\"");
					bufSB.append(str);
					if(!str.endsWith("\""))
						bufSB.append("\"");
				}
				else
					bufSB.append(str);
			}
			// Every row ends with "\n", the last row included. A null row gives an empty line.
			bufSB.append("\n");
		}
		return bufSB.toString();
	  }

	/**
	 * Converts a 2 dimensional Object array to the Branorel equivalent
	 * of a single-dimension vector, row by row.
	 * @param arr The object array to convert to a Vector.
	 * @return The object array represented as a Vector, or null if the array is null or empty.
	 */
	public static Vector convertToVector(Object[][] arr) {
		if(arr == null || arr.length < 1)
			return null;
		Vector vector = new Vector();

		for(int i=0; i<arr.length; i++) {
			// Null rows add nothing, so the Vector holds all cells of the non-null rows, row by
			// row, with no marker where a row ends.
			for(int j=0; arr[i] != null && j<arr[i].length; j++)
				vector.addElement(arr[i][j]);
		}
		return vector;
	  }

	/**
	 * Converts a JDBC ResultSet resulting from a query to the Branorel equivalent
	 * of raw XML data, with no header information.
	 *
	 * @param rs The ResultSet to convert to an XML document.
	 * @return The XML document as a String.
	 */
	  public static String convertResultSetToNCXML(ResultSet rs)
	  {
		return convertResultSetToNCXML(rs, false);
	  }

	/**
	 * Converts a JDBC ResultSet resulting from a query to the Branorel equivalent
	 * of raw XML data.
	 * The XML document generated is of the form:
	 * <p>
	 * <code>
	 * &lt;?xml version="1.0"?&gt;
	 * <br>&lt;nds&gt;
	 * <br>&lt;data&gt;
	 * <br>
	 * <br>&lt;r&gt;
	 * <br>&lt;c v="Date" /&gt;
	 * <br>&lt;c v="Gross Profit" /&gt;
	 * <br>&lt;c v="Net Income" /&gt;
	 * <br>&lt;c v="Sales" /&gt;
	 * <br>&lt;c v="Expenses" /&gt;
	 * <br>&lt;/r&gt;
	 * <br>
	 * <br>&lt;r&gt;
	 * <br>&lt;c v="Dec87" /&gt;
	 * <br>&lt;c v="44464" /&gt;
	 * <br>&lt;c v="53484" /&gt;
	 * <br>&lt;c v="131673" /&gt;
	 * <br>&lt;c v="78209" /&gt;
	 * <br>&lt;/r&gt;
	 * <br>...
	 * <br>&lt;/data&gt;
	 * <br>&lt;/nds&gt;
	 * </code>
	 * <p>
	 * No encoding declaration is written out to the XML document header.
	 *
	 * @param rs The ResultSet to convert to an XML document.
	 * @param includeHeader Whether the document should include the header row
	 * 		(column names) when creating the XML document.
	 * @return The XML document as a String.
	 * @see #convertToNCXML(Object[][])
	 */
	public static String convertResultSetToNCXML(ResultSet rs, boolean includeHeader) {
		return convertResultSetToNCXML(rs, includeHeader, null);
	  }

	/**
	 * Converts a JDBC ResultSet resulting from a query to the Branorel equivalent
	 * of raw XML data.
	 * The XML document generated is of the form:
	 * <p>
	 * <code>
	 * &lt;?xml version="1.0"?&gt;
	 * <br>&lt;nds&gt;
	 * <br>&lt;data&gt;
	 * <br>
	 * <br>&lt;r&gt;
	 * <br>&lt;c v="Date" /&gt;
	 * <br>&lt;c v="Gross Profit" /&gt;
	 * <br>&lt;c v="Net Income" /&gt;
	 * <br>&lt;c v="Sales" /&gt;
	 * <br>&lt;c v="Expenses" /&gt;
	 * <br>&lt;/r&gt;
	 * <br>
	 * <br>&lt;r&gt;
	 * <br>&lt;c v="Dec87" /&gt;
	 * <br>&lt;c v="44464" /&gt;
	 * <br>&lt;c v="53484" /&gt;
	 * <br>&lt;c v="131673" /&gt;
	 * <br>&lt;c v="78209" /&gt;
	 * <br>&lt;/r&gt;
	 * <br>...
	 * <br>&lt;/data&gt;
	 * <br>&lt;/nds&gt;
	 * </code>
	 * <p>
	 * The encoding of the XML is determined by the passed in
	 * <code>encoding</code> parameter, which corresponds directly to the <code>encoding</code>
	 * parameter that appears in the &lt;?xml /&gt; xml processing instruction, for example,
	 * <code>"UTF-8"</code>. If <code>encoding</code> is null, no encoding="String" attribute will be written out.
	 *
	 * @param rs The ResultSet to convert to an XML document.
	 * @param includeHeader Whether the document should include the header row
	 * 		(column names) when creating the XML document.
	 * @param encoding The encoding type of this XML document, to be written as part
	 * of the &lt;?xml /&gt; element; if null, no encoding declaration is written out to
	 * the XML document header.
	 * @return The XML document as a String.
	 * @see #convertToNCXML(Object[][])
	 */
	public static String convertResultSetToNCXML(ResultSet rs, boolean includeHeader, String encoding) {

		if(rs == null)
			return "";

		StringBuffer bufSB = new StringBuffer();
		bufSB.append("<?xml version=\"1.0\" " + getEncodingForXMLPI(encoding) + "?>");
		bufSB.append("<nds>");

		bufSB.append("<data>");

		// Rewinding first lets a ResultSet that has already been read be written from its first
		// row. On forward-only sets the call fails silently and only the unread rows are written.
		resetResultSet(rs); // reset the ResultSet's first() to a beforeFirst() just in case

		// Walk through ResultSet, adding a row element per result row
		try
		{
			if(includeHeader) {
				String[] headers = getResultSetColumnNames(rs);
				bufSB.append("<r>");
				for(int i=0; headers != null && i < headers.length; i++)
					bufSB.append("<c v=\"" + formatForXML(headers[i]) + "\"/>");
				bufSB.append("</r>");
			}
			// The column count is read once. Columns are 1-based in JDBC, hence i runs from 1 to
			// colCount.
			int colCount = rs.getMetaData().getColumnCount();
			while(rs.next())
			{
				bufSB.append("<r>");
				// A SQL NULL comes back from getString as null. formatForXML keeps it null, and
				// concatenation then writes "null".
				for(int i=1; i <= colCount; i++)
					bufSB.append("<c v=\"" + formatForXML(rs.getString(i)) + "\"/>");
				bufSB.append("</r>");
			}
		} catch(SQLException se) { /* stop at the first error and keep the rows written so far */ }
		// The second rewind leaves the set where the caller can read it again from the start,
		// where the driver allows it.
		resetResultSet(rs); // reset the ResultSet's beforeFirst() to a first() so user doesn't have problem

		bufSB.append("</data>");
		bufSB.append("</nds>");

		return bufSB.toString();
	}

	/**
	 * Resets a ResultSet to not be on any row, or in JDBC terms, to
	 * be positioned <i>beforeFirst</i>,
	 * so that a subsequent <code>next()</code> will yield the first result.
	 * This function literally calls the underlying <code>resultSet.beforeFirst()</code> method,
	 * and:
	 * <ul>
	 * <li>Guards against exceptions being thrown by the <code>resultSet.beforeFirst()</code> method if it is not implemented needlessly.</li>
	 * <li>Prevents the user from having to write the same code
	 * each time they want to reset the resultSet.</li>
	 * <li>Prevents errors if a <code>ResultSet</code> is null.</li>
	 * </ul>
	 *
	 * @param rs The ResultSet to reset to a position before the first row.
	 * If <code>rs</code> is null, no operation is performed.
	 */
	public static void resetResultSet(ResultSet rs) {
		// Any exception is swallowed, including the NullPointerException from a null rs, which
		// makes null a no-op. Drivers without scrolling support also end up here.
		try {
			rs.beforeFirst();
		} catch(Exception e) { /* do nothing since driver does not support */ }
	}

	/**
	 * Returns an array containing the names of the table columns.
	 *
	 * <p>
	 * If an error occurs, null is returned.
	 *
	 * @return The array of column names.
	 */
	public static String[] getResultSetColumnNames(ResultSet rs) {
		if(rs == null)
			return null;
		String[] colNames = null;
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			// The array holds one entry per column. rsmd's columns are numbered from 1, so column
			// n goes into slot n-1.
			colNames = new String[rsmd.getColumnCount()];
			for(int col = 1; col <= colNames.length; col++)
				colNames[col - 1] = rsmd.getColumnName(col);
		} catch(Exception e) { colNames = null; /* an exception is fine - just return nulls for the colnames */ }
		return colNames;
	  }

	/**
	 * Converts XML data as a byte array for a model to an Object array.
	 * The XML data has to be in the Branorel format as follows:
	 * <p>
	 * <code>&lt;nds&gt;
	 * <br>&lt;data&gt;
	 * <p>
	 * &lt;r&gt;
	 * <br>&lt;c v="cell1" /&gt;
	 * <br>&lt;c v="cell2" /&gt;
	 * <br>&lt;c v="cell3" /&gt;
	 * <br>&lt;c v="cell4" /&gt;
	 * <br>&lt;c v="cell5" /&gt;
	 * <br>...
	 * <br>&lt;/r&gt;
	 * <p>
	 * &lt;r&gt;
	 * <br>&lt;c v="2cell1"/&gt;
	 * <br>&lt;c v="2cell2"/&gt;
	 * <br>&lt;c v="2cell3"/&gt;
	 * <br>&lt;c v="2cell4"/&gt;
	 * <br>&lt;c v="2cell5"/&gt;
	 * <br>...
	 * <br>&lt;/r&gt;
	 *
	 * <p>&lt;/data&gt;
	 * <br>&lt;/nds&gt;</code>
	 * If the byte array is null, null is returned.
	 *
	 * @param xmlBytes Byte array from an InputStream in the Branorel XML format.
	 * @return A 2-dimensional Object array containing 1 row per object array with the
	 * row data contained in columns.
	 * @see #convertToNCXML(Object[][])
	 */
	public static Object[][] convertNCXMLToObjectArray(byte[] xmlBytes) {
		if(xmlBytes == null)
			return null;
		ByteArrayInputStream bais = new ByteArrayInputStream(xmlBytes);
		return convertNCXMLToObjectArray(new InputSource(bais));
	  }

	/**
	 * Converts XML data as a String object for a model to an Object array.
	 * The XML data has to be in the Branorel format as follows:
	 * <p>
	 * <code>&lt;nds&gt;
	 * <br>&lt;data&gt;
	 * <p>
	 * &lt;r&gt;
	 * <br>&lt;c v="cell1" /&gt;
	 * <br>&lt;c v="cell2" /&gt;
	 * <br>&lt;c v="cell3" /&gt;
	 * <br>&lt;c v="cell4" /&gt;
	 * <br>&lt;c v="cell5" /&gt;
	 * <br>...
	 * <br>&lt;/r&gt;
	 * <p>
	 * &lt;r&gt;
	 * <br>&lt;c v="2cell1"/&gt;
	 * <br>&lt;c v="2cell2"/&gt;
	 * <br>&lt;c v="2cell3"/&gt;
	 * <br>&lt;c v="2cell4"/&gt;
	 * <br>&lt;c v="2cell5"/&gt;
	 * <br>...
	 * <br>&lt;/r&gt;
	 *
	 * <p>&lt;/data&gt;
	 * <br>&lt;/nds&gt;</code>
	 * If the String is null, null is returned.
	 *
	 * @param xmlString String object in the Branorel XML format.
	 * @return A 2-dimensional Object array with the row data contained in columns and 1 row
	 * per object array.
	 * @see #convertToNCXML(Object[][])
	 */
	public static Object[][] convertNCXMLToObjectArray(String xmlString) {
		if(xmlString == null)
			return null;
		return convertNCXMLToObjectArray(new InputSource(new StringReader(xmlString)));
	}

	/**
	 * Converts XML data from an InputSource to an Object array.
	 * The XML data has to be in the Branorel format as follows:
	 * <p>
	 * <code>&lt;nds&gt;
	 * <br>&lt;data&gt;
	 * <p>
	 * &lt;r&gt;
	 * <br>&lt;c v="cell1" /&gt;
	 * <br>&lt;c v="cell2" /&gt;
	 * <br>&lt;c v="cell3" /&gt;
	 * <br>&lt;c v="cell4" /&gt;
	 * <br>&lt;c v="cell5" /&gt;
	 * <br>...
	 * <br>&lt;/r&gt;
	 * <p>
	 * &lt;r&gt;
	 * <br>&lt;c v="2cell1"/&gt;
	 * <br>&lt;c v="2cell2"/&gt;
	 * <br>&lt;c v="2cell3"/&gt;
	 * <br>&lt;c v="2cell4"/&gt;
	 * <br>&lt;c v="2cell5"/&gt;
	 * <br>...
	 * <br>&lt;/r&gt;
	 *
	 * <p>&lt;/data&gt;
	 * <br>&lt;/nds&gt;</code>
	 *
	 * @param inputSource InputSource in the Branorel XML format.
	 * @return A 2-dimensional Object array with the row data contained in columns and 1 row
	 * per object array.
	 */
	public static Object[][] convertNCXMLToObjectArray(InputSource inputSource) {
		return new NCXMLParser().parse(inputSource);
	  }

	/**
	 * Converts a JDBC ResultSet into a 2-dimensional Object array
	 * without the header row.
	 * This function assumes 1 row per object array. If the
	 * ResultSet is null, an empty array is returned.
	 *
	 * @param rs The ResultSet to convert to an Object array.
	 * @return The 2-dimensional Object array that represents the ResultSet.
	 * @see #convertResultSetToObjectArray(ResultSet, boolean)
	 */
	public static Object[][] convertResultSetToObjectArray(ResultSet rs) {
		return convertResultSetToObjectArray(rs, false);
	  }

	/**
	 * Converts a JDBC ResultSet into a 2-dimensional Object array.
	 * This function assumes 1 row per object array. If the
	 * ResultSet is null, an empty array is returned.
	 *
	 * @param rs The ResultSet to convert to an Object array.
	 * @param includeHeader Determines whether the header row, containing
	 * column names should try to be included as the first row of the resulting
	 * array.
	 * @return The 2-dimensional Object array that represents the ResultSet.
	 */
	public static Object[][] convertResultSetToObjectArray(ResultSet rs, boolean includeHeader) {
		// Try to translate everything to the data client string[][]
		if(rs == null)
			return new Object[0][0];
		String[][] strArr = null;
		Vector vector = new Vector();
		int colCount = 0;

		resetResultSet(rs); // reset the ResultSet's first() to a beforeFirst() just in case

		// Walk through ResultSet, adding Strings to the data Vector
		try
		{
			// colCount is set before the header, and it also fixes the width of every data row.
			colCount = rs.getMetaData().getColumnCount();
			// The header row may be null if the metadata lookup fails. It is then added as a null
			// first row.
			if(includeHeader)
				vector.addElement(getResultSetColumnNames(rs));
			while(rs.next())
			{
				String[] colValues = new String[colCount];
				for(int i=0; i < colCount; i++)
					colValues[i] = rs.getString(i+1);
				vector.addElement(colValues);
			}

		} catch(SQLException se) { se.printStackTrace(); /* just quit the loop now that the vector may have exception data */ }
		resetResultSet(rs); // reset the ResultSet's beforeFirst() to a first() so user doesn't have problem
		// copyInto replaces each preallocated row with the String[] taken from the Vector. Row
		// lengths are therefore those of the rows added, and the size allocated here only sets the
		// row count.
		try
		{
			// Copy into the 2d string array
			strArr = new String[vector.size()][colCount];
			// A SQLException above only ends the loop, so rows read before it are still returned.
			vector.copyInto(strArr);
		} catch(Exception e) { e.printStackTrace(); strArr = new String[0][0]; }
		return strArr;
	}

	/**
	 * Converts a 2-dimensional Object array to a ResultSet.
	 * If true is passed in for includeHeaderRow, then the first row
	 * of the object array will be used as column headers.
	 * If the object array passed in is null or empty, null is returned.
	 *
	 * @param arr The 2 dimensional object array to convert to a ResultSet.
	 * @param includeHeaderRow Whether the first row of the array holds the column names.
	 * @return The object array represented as a ResultSet.
	 */
	public static ResultSet convertObjectArrayToResultSet(Object[][] arr, boolean includeHeaderRow) {
		// A null or empty array gives null rather than an empty ResultSet.
		if(arr == null || arr.length == 0)
			return null;
		return new ObjectArrayResultSet(arr, includeHeaderRow);
	}

	/**
	 * Converts a ServerReply byte stream to a String, using the content and
	 * encoding as returned from the Server instance.
	 *
	 * @param reply The ServerReply to convert.
	 * @return The String-converted message stream of the ServerReply.
	 */
	public static String newString(ServerReply reply) {
		if(reply == null)
			return null;
		return newString(reply.getContent(), reply.getEncoding());
	  }

	/**
	 * Converts an array of bytes to a String value. If the bytes cannot be converted
	 * with the given encoding, the platform default encoding is used.
	 * <p>
	 * @param bytes The array of bytes to convert.
	 * @param encoding The encoding of the bytes.
	 * @return The resulting String. If <code>bytes</code> is null, null is returned.
	 */
	public static String newString(byte[] bytes, String encoding) {
		if(bytes == null)
			return null;
		try {
			// A null encoding uses the platform default. If the named encoding fails, the platform
			// default is used as well, so this never throws.
			return (encoding != null) ? new String(bytes, encoding) : new String(bytes);
		}
		catch(Exception e) {
			return new String(bytes);
		}
	}
	/**
	 * Converts a String to an array of bytes value in the specified encoding.
	 *
	 * @param str The String to convert to bytes.
	 * @param encoding The encoding of the String.
	 * @return The resulting array of bytes. If <code>str</code> is null, null is returned.
	 */
	public static byte[] getBytes(String str, String encoding) {
		if(str == null)
			return null;
		try {
			// The same fallback applies here: a null or unsupported encoding gives the bytes in
			// the platform default.
			return (encoding != null) ? str.getBytes(encoding) : str.getBytes();
		}
		catch(Exception e) {
			return str.getBytes();
		}
	}

	/**
	 * Returns a String representing the <i>encoding="String"</i> attribute that
	 * would appear in the xml processing instruction element of the header of an XML document.
	 * This method is basically a short cut for the line: <code>return "encoding=\"" + encoding + "\"";</code>
	 *
	 * @param encoding The encoding String that you want to appear in a XML PI element.
	 * If this parameter is null, then the String "" is returned.
	 * @return Returns a String representing the encoding attribute.
	 */
	public static String getEncodingForXMLPI(String encoding) {
		// With a null encoding the caller gets "", so the attribute is left out of the XML
		// declaration.
		if(encoding == null)
			return "";
		return "encoding=\"" + encoding + "\"";
	}
	/**
	 * Returns the relative path that leads from <code>fullPath1</code>
	 * to <code>fullPath2</code>. For instance, if:
	 * <p>
	 * <code>
	 * fullpath1 = "/a/b/c/d/e/f/g"
	 * <br>fullpath2 = "/a/b/c/d/z/y/"
	 * </code>
	 * <p>
	 * Then getRelativePath() returns "../../../z/y/". If the first folders of the two
	 * paths differ, <code>fullPath2</code> is returned.
	 *
	 * @param fullPath1 The subdirectory path that you are moving from using the returned value.
	 * @param fullPath2 The subdirectory path that you are moving to using the returned value.
	 */
	public static String getRelativePath(String fullPath1, String fullPath2) {
		// A null on either side returns the other path as is, and null only when both are null.
		if(fullPath1 == null)
			return fullPath2 == null ? null : fullPath2;
		if(fullPath2 == null)
			return fullPath1;
		StringBuffer buf = new StringBuffer();
		StringTokenizer path1ST;
		path1ST = new StringTokenizer(fullPath1, "/");
		StringTokenizer path2ST;
		path2ST = new StringTokenizer(fullPath2, "/");
		// Only the first segments are compared before the loop. If they differ, fullPath2 comes
		// back unchanged. If either path has no segments at all, the empty buffer is returned, so
		// "/" and "" give "".
		if (path1ST.hasMoreTokens() && path2ST.hasMoreTokens()) {
			if (path1ST.nextToken().equals(path2ST.nextToken()) == false)
				return fullPath2;
		} else return buf.toString();
		// i counts the levels to climb. It grows once for each later segment pair that differs,
		// then by the segments left over in fullPath1.
		int i = 0;
		boolean differ = false;
		while (path1ST.hasMoreTokens() && path2ST.hasMoreTokens()) {

			String path1stoken = path1ST.nextToken();
			String path2stoken = path2ST.nextToken();
			// Once a pair differs, every later pair is counted too, even pairs that match.
			// Example: "/a/b/c/d/e/f/g" to "/a/b/c/d/z/y/" counts e/z and f/y (i=2) and appends
			// "/z/y".
			if (differ || path1stoken.equals(path2stoken) == false) {
				differ = true;
				buf.append("/");
				buf.append(path2stoken);
				i++;
			}
		}
		// Leftover segments of fullPath1 each need one more "..". In the example above, "g" is
		// left, so i becomes 3.
		if (path1ST.hasMoreTokens()) {
			i += path1ST.countTokens();
		} else {
			if (path2ST.hasMoreTokens())
				while(path2ST.hasMoreTokens()) {
					buf.append("/");
					buf.append(path2ST.nextToken());
				}
		}

		// The ".." parts are built by inserting at the front. For i=3, "/z/y" becomes "/../../z/y"
		// and then "../../../z/y". The trailing "/" from fullPath2 then gives "../../../z/y/".
		// With i=0 the result starts with ".".
		if (i > 0) {
			for (int k = 0; k < i-1; k++) {
				buf.insert(0, "..");
				buf.insert(0, "/");
			}
			buf.insert(0, "..");
		} else
			buf.insert(0, ".");
		// If provided path was refering to a folder, add the proper final "/"
		if(fullPath2.endsWith("/"))
			buf.append("/");
		return buf.toString();
	  }

	/**
	 * Returns the new, proper URL encoded version of the URL passed in.
	 *
	 * @param url The url to encoded.
	 * @return The URL encoded String version of the passed in string.
	 */
	public static String urlEncode(String url) {
		return branorel.common.util.Util.urlEncode(url);
	  }

	/**
	 * Parses out of the path '../' markers to denote the path from the passed in request folder path
	 * to the project root path.
	 *
	 * @see getRelativePath(String fullPath1, String fullPath2) for a more global version of this method.
	 */
	public static String getProjectRootPath(String requestFolderPath) {
		// strip off any leading slashes
		while(requestFolderPath.startsWith("/"))
			requestFolderPath = requestFolderPath.substring(1);

		// Strip off any last section, which is probably the request:
		int index = requestFolderPath.lastIndexOf('/');
		// Example: "/app/sub/dir/page.jsp" loses its leading slashes and last section, giving
		// "app/sub/dir/". Dropping the first folder then gives "/sub/dir/".
		if(index != -1)
			requestFolderPath = requestFolderPath.substring(0, index+1);

		// Strip off the first folder:
		index = requestFolderPath.indexOf('/');
		if(index != -1)
			requestFolderPath = requestFolderPath.substring(index);

		// Requested path is the root folder, so return empty
		if(requestFolderPath.length() < 2)
			return "";
		// Each '/' after position 0 adds one "../". "/sub/dir/" gives "../../". A lone "/", as
		// from "/app/page.jsp", returns "" just above.
		index = 0;
		StringBuffer pathBuf = new StringBuffer();
		while( (index = requestFolderPath.indexOf('/', index+1)) != -1)
			pathBuf.append("../");
		return pathBuf.toString();
	}

	/**
	 * Upgrade tool.
	 * <p>
	 * Takes in a directory, searches for all subdirectories ending in .chart,
	 * creates another subdirectory {the name of the chart} in
	 * outputDirectoryPath, and moves all supporting files into that directory.
	 * (Includes the boiler plate code).
	 *
	 * @param projectDir is the directory of a branorel project
	 * @param outputDirectoryPath is the directory for the branorel connector plugin to have all the content moved into.
	 */
	public static void convertProjectChartFolders(String projectDir, String outputDirectoryPath) {
		// Get a list of all folders under projectDir
		File rootFolder = new File(projectDir);
		// listFiles returns null when projectDir is not a readable folder, so the loop would then
		// throw.
		File[] files = rootFolder.listFiles();
		for(int i=0; i < files.length; i++) {
			if(files[i].isDirectory()) {
				// A ".chart" folder is converted and not searched further. Any other folder is
				// walked recursively.
				if(files[i].getName().endsWith(".chart")) {
					convertChartFolder(files[i], outputDirectoryPath);
				}
				else if(files[i].isDirectory())
					convertProjectChartFolders(files[i].getAbsolutePath(), outputDirectoryPath);
			}
		}
	}
	/**
	 * Upgrade tool.
	 * <p>
	 * Moves the cdx and variables files of a .chart folder into its parent folder,
	 * creates another subdirectory {the name of the chart} in
	 * outputDirectoryPath, moves the html and image files into that directory,
	 * and then deletes the .chart folder.
	 *
	 * @param chartFolder is the .chart directory to convert
	 * @param outputDirectoryPath is the directory for the branorel connector plugin to have all the content moved into.
	 */
	public static void convertChartFolder(File chartFolder, String outputDirectoryPath) {
		if(!chartFolder.isDirectory()) {
			// No point continuing
			return;
		}
		File cdxFile, variablesFile;
		File[] files;
		File[] htmlFiles;
		File outputDirectory;
		File parentFolder;

		// This assumes at least one .cdx file in the folder. With none, the [0] index throws. With
		// several, only the first one listed is moved.
		cdxFile = chartFolder.listFiles(new FilenameFilter() {
											public boolean accept(File dir, String filename) {
												return filename.endsWith(".cdx");
											}
										})[0];
		files = chartFolder.listFiles(new FilenameFilter() {
										public boolean accept(File dir, String filename) {
											return filename.endsWith("variables.txt");
										}
									  });
		// assume 0 or 1 variables file
		if(files.length > 0)
			variablesFile = files[0];
		else
			variablesFile = null;

		htmlFiles = chartFolder.listFiles(new FilenameFilter() {
										public boolean accept(File dir, String filename) {
											return filename.endsWith(".html");
										}
									  });
		files = chartFolder.listFiles(new FilenameFilter() {
											final String[] imageExtensions = {".jpg", ".jpeg", ".bmp", ".png", ".gif",
											                                 ".jp2", ".tga", ".tif", ".tiff",
											                                 ".swf", ".svg"};
											public boolean accept(File dir, String filename) {
												for(int i=0; i < imageExtensions.length; i++) {
													if(filename.endsWith(imageExtensions[i]))
														return true;
												}
												return false;
											}
										})
						;
		parentFolder = chartFolder.getParentFile();
		// Move the cdx and variables file up to the parent folder
		cdxFile.renameTo(new File(parentFolder, cdxFile.getName()));
		if(variablesFile != null) {
			// The variables file is renamed after the cdx file, with its last three characters
			// cut. "sales.cdx" gives "sales." + "variables" = "sales.variables".
			variablesFile.renameTo(new File(parentFolder, cdxFile.getName().substring(0, cdxFile.getName().length() - 3) + "variables"));
		}
		// Create the new chart dir in the output directory, from the cdx file name
		outputDirectory = new File(outputDirectoryPath, cdxFile.getName());
		// The output folder takes the whole cdx file name, extension included, e.g. "sales.cdx".
		outputDirectory.mkdirs();
		for(int i=0; i < htmlFiles.length; i++) {
			htmlFiles[i].renameTo(new File(outputDirectory, htmlFiles[i].getName()));
		}
		for(int i=0; i < files.length; i++) {
			files[i].renameTo(new File(outputDirectory, files[i].getName()));
		}

		// Clean up the chart directory
		files = chartFolder.listFiles();
		// Only plain files in the .chart folder are deleted. A nested folder stays, and then the
		// delete below fails, because File.delete does not remove a folder that is not empty.
		for(int i=0; i < files.length; i++)
			files[i].delete();
		chartFolder.delete();
	}

	/**
	 * Converts a Color to a text string based on its integer RGB value,
	 * to RRR,GGG,BBB format.
	 * Some examples:
	 * <ul>
	 * <li>Color.red = 255,0,0</li>
	 * <li>Color.green = 0,255,0</li>
	 * <li>Color.blue = 0,0,255</li>
	 * <li>Color.black = 0,0,0</li>
	 * <li>Color.lightGray = 192,192,192</li>
	 * </ul>
	 *
	 * @param color The Color to convert, if this parameter is null, "null" is returned.
	 * @return A String representing the color in RGB.
	 */
	public static String getColor(Color color) {
		return branorel.common.util.Util.getColor(color);
	}
	/**
	 * Returns the color represented by the specified RGB color String.
	 *
	 * @param rgbvalue The String with format "RRR,GGG,BBB", where RRR is the
	 * red integer value, GGG is the green integer value, and BBB is the blue
	 * integer value.
	 * @return Returns the color represented by the RGB string passed in
	 * in Color form instead of RGB text form.
	 */
	public static Color getColor(String name, String rgbvalue) {
		return branorel.common.util.Util.getColor(name, rgbvalue);
	}
	/**
	 * Converts a Color to a text string based on its RGB value and alpha,
	 * to RRR,GGG,BBB format.
	 * Some examples:
	 * <ul>
	 * <li>Color.red = "255,0,0,1.00"</li>
	 * <li>Color.green = "0,255,0, 0.80"</li>
	 * <li>Color.blue = "0,0,255, 0.50"</li>
	 * <li>Color.black = "0,0,0, 0.00"</li>
	 * <li>Color.lightGray = "192,192,192, 0.33"</li>
	 * </ul>
	 * These values indicate the color of the same color as passed in, along with
	 * a percentage of alpha blending, where 1.0 indicates completely opaque and
	 * 0.0 indicates completely transparent.
	 *
	 * @param color The Color to convert, if this parameter is null, "null" is returned.
	 * @return A String representing the color in RGBA format.
	 */
	public static String colorToRGBA(Color color) {
		return branorel.common.util.Util.getColorRGBA(color);
	}
	/**
	 * Returns the color represented by the specified RGBA color String.
	 *
	 * @param rgbavalue The String with format "RRR,GGG,BBB,A", where RRR is the
	 * red integer value, GGG is the green integer value, and BBB is the blue
	 * integer value, and A is the alpha float value, where 0.0 = totally transparent,
	 * and 1.0 = totally opaque. If <code>rgbavalue</code> does not have four
	 * comma separated parts then null is returned.
	 * @return Returns the color represented by the RGBA string passed in
	 */
	public static Color rgbaToColor(String rgbavalue) {
		// The input must have exactly four comma-separated parts. Fewer or more return null. Parts
		// that are not numbers make parseInt or parseDouble throw.
		String[] parts = rgbavalue.split(",");
		if(parts.length != 4)
			return null;
		// Alpha goes from 0.0 to 1.0 and is scaled to 0 to 255 with rounding. "255,0,0,0.5" gives
		// round(127.5) = 128. Values outside 0 to 255 are rejected by the Color constructor.
		return new Color(Integer.parseInt(parts[0]),
						 Integer.parseInt(parts[1]),
						 Integer.parseInt(parts[2]),
						 (int)Math.round(Double.parseDouble(parts[3]) * 255));
	}
}
