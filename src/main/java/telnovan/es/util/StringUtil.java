package telnovan.es.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.regexp.RE;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.cyberneko.html.parsers.DOMFragmentParser;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.html.HTMLDocument;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The encoding state is static and shared by every caller, so setEncoding changes the results of
 * getBytes, newString, htmlToXml and the XML helpers everywhere.
 */
public class StringUtil {

	protected static String encoding = null;

	protected static String ianaEncoding = null;

	protected static Properties javaToIANA =
			new CaseInsensitiveProperties();
	static {
		try {
			// A missing resource gives a null stream and load then throws; the exception is
			// ignored and the map stays empty, so getIANAEncodingName falls back to the name it
			// was given.
			javaToIANA.load(StringUtil.class.getResourceAsStream(
			"encoding.properties"));
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Character Data Start Marker.
	 */
	public static final String CDATA_START = "<![CDATA[";
	/**
	 * Character Data End Marker.
	 */
	public static final String CDATA_END = "]]>";


	/**
	 * UTF8 encoding name.
	 */
	protected static final String UTF8 = "UTF-8";

	/**
	 * UTF8 byte order mark.
	 */
	protected static final String UTF8BOM = "\ufeff";

	/**
	 * Main Function. Does nothing.
	 */
	public static void main(String[] args) {
	}

	/**
	 * This will parse in the passed in text using the passed in
	 * fmtStr to format replacing {0}, {1}, ... with objects in
	 * args based on the element type and index.
	 *
	 * @param fmtString the string that contains the format instructions.
	 * @param args the optional formatting items.
	 */
	public static String format(String fmtString, Object[] args) {
		// Placeholders are replaced in index order, so a value for {0} that itself contains "{1}"
		// is rewritten on the next pass. A null arg leaves its placeholder. Example: "{0}-{1}"
		// with {"a","b"} gives "a-b".
		if (args != null && args.length != 0 && fmtString != null) {
			for (int i = 0; i < args.length; i++) {
				Object arg = args[i];
				if (arg != null) {
					fmtString = replace("{" + i + "}", arg.toString(), fmtString);
				}
			}
			return (fmtString);
		}
		return (fmtString);
	}

	/**
	 * Replaces the String <code>orig</code> occurring in <code>base</code>
	 * with the string <code>newStr</code>.
	 */
	public static String replace(String orig, String newStr, String base) {
		// Any null argument yields null, including a null newStr, rather than returning base
		// unchanged.
		if (orig == null || newStr == null || base == null) {
			return null;
		}
		// An empty orig must return here, because indexOf("") matches at every position and the
		// loop below would never advance.
		if (orig.length() == 0) {
			// Nothing to do, return base
			return base;
		}
		int index = base.indexOf(orig);
		if (index == -1) {
			// Not found, do nothing
			return base;
		}
		StringBuffer buf = new StringBuffer();
		int lastMatch = 0;
		while (index != -1) {
			buf.append(base.substring(lastMatch, index));
			buf.append(newStr);
			// The search resumes after each match, so matches never overlap and inserted text is
			// not rescanned: replacing "aa" with "a" in "aaaa" gives "aa".
			lastMatch = index + orig.length();
			index = base.indexOf(orig, lastMatch);
		}
		if (lastMatch < base.length()) {
			buf.append(base.substring(lastMatch, base.length()));
		}
		return buf.toString();
	}

	/**
	 * Given a string, return the string after removing whitespaces
	 *
	 * @param origString: The original string.
	 * @return A new string will all whitespaces removed.
	 */
	public static String removeWhiteSpaces(String origString) {
		// Throws NullPointerException on null input.
		StringBuffer newString = new StringBuffer();
		for (int i = 0; i < origString.length(); i++) {
			if (!Character.isWhitespace(origString.charAt(i))) {
				newString.append(origString.charAt(i));
			}
		}
		return (newString.toString());
	}

	/**
	 * This is a convenience routine that will perform a quick test
	 * to see whether or not the string passed in has one of the
	 * wildcard characters similar to the Wildcard tester.
	 */
	public static boolean hasWildcard(String strIn) {
		return !((strIn.indexOf('*') == -1) &&
				(strIn.indexOf('?') == -1) &&
				(strIn.indexOf('[') == -1) &&
				(strIn.indexOf(']') == -1));
	}

	/**
	 * Check that a string has entries but all are asterisks
	 */
	public static boolean hasAllAsterisks(String s) {
		// Null and empty return false, so "" never counts as all wildcards.
		if (s == null || s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != '*') {
				return false;
			}
		}
		return true;
	}

	/**
	 * This transforms the passed in <code>str</code> such that
	 * all double quotes are transformed into the ascii equivalent
	 * of '&quot;'.
	 * This handles quotes for input, textarea, etc. tags
	 * by transforming html quotes
	 *
	 * @param str the string to modify.
	 * @param includeSingleQuote also replace single quote with a backslash-escaped single quote
	 */
	public static String escapeQuotes(String str, boolean includeSingleQuote) {
		// Double quotes become the HTML entity, but single quotes are backslash-escaped. Null
		// input returns null.
		str = (replace("\"", "&quot;", str));
		if (includeSingleQuote) {
			str = replace("'", "\\'", str);
		}
		return str;
	}

	/**
	 * This inserts an html entity quote and it also replaces the single quote for the backslash
	 * by default.
 	 */
	public static String escapeQuotes(String str) {
		return escapeQuotes(str, true);
	}


	/**
	 * This formats the given plain text using escaped HTML character entities.
	 * Since the escaped entities can look cryptic we also use <code><br/></code>
	 * and <code>&nbsp;</code>
	 *
	 * This handles quotes for HTML text.
	 *
	 * @param str the plain text to modify.
	 */
	public static String
	formatForHtml(String str) {
		if (str == null) {
			return null;
		}
		String s = new String(str);
		// The ampersand must be replaced first, or the '&' of the entities added below would be
		// escaped a second time.
		s = replace("&", "&amp;", s);
		s = replace("\"", "&quot;", s);
		s = replace("'", "&apos;", s);
		s = replace("<", "&lt;", s);
		s = replace(">", "&gt;", s);
		// for newline and tab in HTML do it after the escape so new br don't get escapped
		s = replace("\n", "<br/>", s);
		// A tab becomes three non-breaking spaces followed by one ordinary space.
		s = replace("\t", "&nbsp;&nbsp;&nbsp; ", s);
		return s;
	}


	/**
	 * This encodes special strings for reserved characters in SGML
	 * These entities are
	 *   apostrophe: &apos;
     *   double quote: &quot;
     *   ampersand: &amp;
     *   less than: &lt;
     *   greater than: &gt;
     * Control characters and characters from 0x7f up are written as numeric entities.
     *
     * @param str the string to process
     * @return the string with reserved characters encoded
     */

	public static String
	encodeForSGML(String str) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			switch (ch) {
				case '\'':
					// apostrophe
					sb.append("&apos;");
					break;
				case '"':
					// double quote
					sb.append("&quot;");
					break;
				case '&':
					// ampersand
					sb.append("&amp;");
					break;
				case '<':
					// less than
					sb.append("&lt;");
					break;
				case '>':
					// greater than
					sb.append("&gt;");
					break;
				default:
					// Control characters and everything from 0x7f up become decimal entities; for
					// example 'é' (0xE9) becomes "&#233;". Each UTF-16 char is handled separately,
					// so a surrogate pair gives two entities. Null input throws.
					if ((ch >= 0x00 && ch <= 0x1f) ||
							(ch >= 0x7f)) {
						sb.append("&#");
						sb.append((int)ch);
						sb.append(";");
					}
					else {
						sb.append(ch);
					}
					break;
			}
		}
		return sb.toString();
	}


	/**
	 * This defines the character encoding used for string processing.
	 * The encoding must be supported by java.nio.charset.Charset.
	 *
	 * @param enc a character encoding name
	 */

	public static void setEncoding(String enc)
			throws Exception {
		Object mappedCharset = null;
		try {
			// the mapping is taken care of by the java.nio.charset.Charset class
			// make a call to this class to get the charset
			Method forName = Class.forName("java.nio.charset.Charset")
					.getMethod("forName", new Class[] {String.class});
			// An unknown or malformed name makes forName throw. That is rethrown below before
			// either field is assigned, so a failed call leaves the previous encoding in place.
			mappedCharset = forName.invoke(null, enc);
		} catch (Exception e) {
			throw new Exception("Invalid character encoding: " + enc);
		}
		// The name is stored exactly as given. Only ianaEncoding is mapped.
		encoding = enc;
		ianaEncoding = getIANAEncodingName(mappedCharset, enc);
	}

    /**
     * This takes an encoding, which can be specified either as
     * an old java encoding name or an IANA character set encoding, and
     * returns the IANA name if one exists.  Otherwise, the passed in
     * encoding name is returned.
     *
     * @param charset the java.nio.charset.Charset for the encoding
     * @param enc encoding name
     * @return IANA character set encoding
     */

	protected static String getIANAEncodingName(Object charset,
	                                            String enc) {
		// Lookup order: the name itself if it already appears as a mapped value, then its own key,
		// then the charset's canonical name, then its aliases. The first hit wins.
		if (javaToIANA.containsValue(enc)) {
			return enc;
		}
		String iana = javaToIANA.getProperty(enc);
		if (iana == null) {
			String nioName = null;
			try {
				Method name = charset.getClass().getMethod("name", null);
				nioName = (String)name.invoke(charset,  null);
			} catch (Exception e) {
				// ignore
			}
			if (nioName != null) {
				iana = javaToIANA.getProperty(nioName);
			}
			if (iana == null) {
				Iterator i = null;
				try {
					Method aliases = charset.getClass().getMethod("aliases", null);
					i = ((Set)aliases.invoke(charset,  null)).iterator();
				} catch (Exception e) {
					// ignore
				}
				// Aliases are tried in the set's iteration order, and the loop stops at the first
				// one that has a mapping.
				while (i != null && i.hasNext()) {
					iana = javaToIANA.getProperty((String)i.next());
					if (iana != null) {
						break;
					}
				}
			}
		}
		// With no mapping found, the caller's name is returned unchanged.
		return (iana == null) ? enc : iana;
	}

	/**
	 * This retrieves the character encoding used for string processing.
	 *
	 * @return the character encoding name as it was set.
	 */

	public static String getEncoding() {
		// Stays null until setEncoding succeeds.
		return encoding;
	}

	/**
	 * This retrieves the character encoding used for string processing.
	 *
	 * @return an official IANA approved charset encoding string.
	 */

	public static String getIANAEncoding() {
		return ianaEncoding;
	}

	/**
	 * Get the bytes for a string using the default character encoding.
	 * @return the default encoding or the default character set encoding if that fails.
	 */
	public static byte[] getBytes(String s) {
		if (s == null) {
			return null;
		}
		byte[] bytes = null;
		// With no encoding set, or if encoding fails, the platform default charset is used. An
		// error message is printed to stderr, but no exception is thrown.
		if (getEncoding() != null) {
			try {
				bytes = s.getBytes(getEncoding());
			} catch (Exception e) {
				System.err.println("Error getting bytes using \"" + getEncoding() +
				                   "\" encoding.");
				bytes = null;
			}
		}
		if (bytes == null) {
			bytes = s.getBytes();
		}
		return bytes;
	}

	/**
	 * Create a new String using the default character encoding.
	 * @return the data bytes encoded into a string using the default encoding or
	 *			the default character set encoding if that fails.
	 */
	public static String newString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		String s = null;
		if (encoding != null) {
			try {
				s = new String(bytes, encoding);
				// The byte order mark is removed only when the stored name is exactly "UTF-8". The
				// comparison is case-sensitive, so "utf-8" or "UTF8" keeps the leading U+FEFF.
				if (encoding.equals(UTF8) && s.startsWith(UTF8BOM)) {
					s = s.substring(1);
				}
			} catch (Exception e) {
				System.err.println("Error creating string using \"" + encoding +
				                   "\" encoding.");
				s = null;
			}
		}
		if (s == null) {
			// The fallback uses the platform default charset and never strips a byte order mark.
			s = new String(bytes);
		}
		return s;
	}

	/**
	 * This gets the encoding string to use in an XML processing instruction's PI data.
	 *
	 * @return The returned string is in the XML PI named attribute format with no
	 *	beginning '<?xml' or ending '?>'. i.e., "encoding="ISO-8859-1"" using the
	 *	character encoding appropriate for this system.
	 */
	public static String getEncodingForXMLPI() {
		StringBuffer buf = new StringBuffer();
		buf.append("encoding=");
		buf.append("\"");
		// Call this only after setEncoding; before that, the result is encoding="null".
		buf.append(getIANAEncoding());
		buf.append("\"");
		return buf.toString();
	}

	/**
	 * Given a fileName or a URL string, replace the fileExt extension
	 * with a new extension string
	 */
	public static String
	replaceFileExtension(String fileName, String fileExt) {
		if (fileName == null || fileExt == null) {
			return fileName;
		}
		// The last dot anywhere in the string counts, including one in a directory or host part:
		// "report.txt" with "csv" gives "report.csv", "report" gives "report.csv", and
		// "dir.v1/file" gives "dir.csv".
		int idx = fileName.lastIndexOf(".");
		if (idx == -1) {
			return fileName + "." + fileExt;
		}
		return fileName.substring(0, idx + 1) + fileExt;
	}

	/**
	 * This converts a comma delimited set of values with lines
	 * separated by newlines (\n) into a two dimensional object array.
	 */
	public static Object[][]
	convertCSV(String csv) {
		return convertData(csv, "\n", ",");
	}



	/**
	 * This converts a set of values separated by the passed
	 * in rowDelim and colDelim into rows and columns of an
	 * object array.
	 */
	public static Object[][]
	convertData(String csv,
	            String rowDelim,
	            String colDelim) {
		if (csv != null && rowDelim != null && colDelim != null) {
			StringTokenizer st = null;
			String currentRow = null;
			StringTokenizer colTokens = null;
			Object[][] data = null;
			// rowDelim is a set of characters. Runs of them count as one break, so blank rows are
			// skipped.
			st = new StringTokenizer(csv, rowDelim, false);
			if (st != null && st.countTokens() > 0) {
				// Just want to see what the first row has
				currentRow = st.nextToken();
				// Delimiters are returned as tokens so that two in a row can be recognised as an
				// empty field. Each row is trimmed first.
				colTokens = new StringTokenizer(currentRow.trim(),
				                                colDelim,
				                                true);
			}
			if (st != null && currentRow != null) {
				// This will loop through and count how many commas that are
				// in each row so we can set the number of columns: the largest
				// number of occurrences of colDelim's first character, plus one.
				char tmpC = colDelim.charAt(0);
				int colCount = 1;
				StringTokenizer countRows = new StringTokenizer(csv, rowDelim, false);
				while (countRows.hasMoreTokens()) {
					String r = countRows.nextToken();
					int n = 1;
					for (int i = 0; i < r.length(); i++) {
						if (r.charAt(i) == tmpC) {
							n++;
						}
					}
					if (n > colCount) {
						colCount = n;
					}
				}
				int row = 0;
				int numRows = st.countTokens();
				// + 1 for the header row
				data = new Object[numRows + 1][colCount];
				while (currentRow != null) {
					int col = 0;
					String firstColVal = colTokens.nextToken();
					// A leading delimiter means the first field is empty.
					if (firstColVal.equals(colDelim)) {
						data[row][col++] = "";
					}
					else {
						data[row][col++] = firstColVal;
						if (colTokens.hasMoreTokens()) {
							firstColVal = colTokens.nextToken(); // the token is the same as the delim here
						}
					}
					String colVal = null;
					if (colTokens.hasMoreTokens()) {
						colVal = colTokens.nextToken();
					}
					while (firstColVal != null && colVal != null) {
						boolean iterate2 = false;
						// Two delimiters in a row produce an empty string cell. Cells a row never
						// reaches stay null, including a trailing empty field such as "a,".
						if (firstColVal.equals(colDelim) && (colVal != null && colVal.equals(colDelim))) {
							data[row][col] = "";
							iterate2 = true;
						}
						else {
							data[row][col] = colVal;
						}
						if (iterate2) {
							firstColVal = colVal;
							if (colTokens.hasMoreTokens()) {
								colVal = colTokens.nextToken();
							}
							else {
								colVal = null;
							}
						}
						else {
							if (colTokens.hasMoreTokens()) {
								firstColVal = colTokens.nextToken();
								if (colTokens.hasMoreTokens()) {
									colVal = colTokens.nextToken();
								}
								else {
									colVal = null;
								}
							}
							else {
								firstColVal = colVal;
								colVal = null;
							}
						}
						col++;
					}
					colTokens = null;
					currentRow = null;
					if (st.hasMoreTokens()) {
						currentRow = st.nextToken();
						colTokens = new StringTokenizer(currentRow.trim(),
						                                colDelim,
						                                true);
					}
					row++;
				}
			}
			else {
				// Reached when csv holds no rows, for example when it is empty or contains only
				// row delimiters.
				return null;
			}
			return data;
		}
		return null;
	}



	/**
	 * This splits the passed in string <code>data</code> into a two dimensional
	 * array based on <code>delimiter</code> and sets the number of columns and rows
	 * based on the maximum number found. Empty values are assigned the
	 * <code>emptyValue</code>.
	 *
	 * @param source string to split into array items
	 * @param delimiter regex to use for splitting user object into String array
	 * @param emptyValue value to use when a cell value is not specified in the split string
	 */
	public static Object[][]
	splitData(String source,
	          String delimiter,
	          String emptyValue) {
		try {
			// The delimiter is a regular expression that splits rows only. Each row is then split
			// by parseVector with keepEscapes false, so '=' does not separate fields and doubled
			// backslashes are not collapsed.
			RE regex = new RE(delimiter);
			String[] rowData = regex.split(source);
			if (rowData.length == 0) {
				return new Object[0][0];
			}
			ArrayList[] table = new ArrayList[rowData.length];
			for (int i = 0; i < rowData.length; i++) {
				table[i] = new ArrayList();
				table[i].addAll(StringUtil.parseVector(rowData[i],false));
			}
			int colLength = 0;
			for (int i = 0; i < rowData.length; i++) {
				if (table[i].size() > colLength) {
					colLength = table[i].size();
				}
			}
			// The width is set by the longest row, and shorter rows are padded. Only cells past a
			// row's end get emptyValue; a field left empty between commas stays "".
			Object[][] array = new Object[rowData.length][colLength];
			for (int row = 0; row < rowData.length; row++) {
				for (int col = 0; col < colLength; col++) {
					if (col < table[row].size()) {
						array[row][col] = (table[row].get(col) == null) ? emptyValue : table[row].get(
						                      col);
					}
					else {
						array[row][col] = emptyValue;
					}
				}
			}
			return array;
		}
		catch (Exception e) {
			// Any exception, such as an invalid pattern, is printed and yields an empty 0x0 array
			// instead of propagating.
			e.printStackTrace();
		}
		return new Object[0][0];
	}

	/**
	 * This parses field's into a vector using comma as the default separator.
	 * It handles quotes and accepts escape chars but it doesn't throw out
	 * the escape chars.
	 */
	public static Vector parseVector(String stream) {
		// With keepEscapes true, '=' also ends a field: "a=1,b" gives ["a","1","b"].
		return parseVector(stream, ",=\\\"", true);
	}

	/**
	 * This parses field's into a vector using comma as the default separator.
	 * It handles quotes and accepts escape chars but it doesn't throw out
	 * the escape chars.
	 *
	 * @param stream data stream to parse into a fields vector
	 * @param throwOutEscapes set to true to unescape doubled backslashes and treat '=' as a separator
	 */
	public static Vector parseVector(String stream, boolean throwOutEscapes) {
		// The flag is passed on as keepEscapes. When it is false, '=' is kept as text and doubled
		// backslashes are kept.
		return parseVector(stream, ",=\\\"", throwOutEscapes);
	}

	/**
	 * This parses field's into a vector using comma as the default separator.
	 * It handles quotes and accepts escape chars but it doesn't throw out
	 * the escape chars.
	 *
	 * @param stream data stream to parse into a fields vector
	 * @param equalsIsKey if the field could have a key (e.g., DCID=25) and equals signs are allowed
	 * @param throwOutEscapes set to true to handle backslash escapes and quotes
	 */
	public static Vector parseVector(String stream, boolean equalsIsKey, boolean throwOutEscapes) {
		// Builds the delimiter set and always parses with keepEscapes true. Without
		// throwOutEscapes, backslashes and quotes are not delimiters and stay literal text.
		return parseVector(stream, "," + (equalsIsKey ? "=" : "") + (throwOutEscapes ? "\\\"" : ""));
	}

	/**
	 * This parses field's into a vector using the passed in
	 * separator but it handles quotes and keeps the escape chars.
	 */
	public static Vector parseVector(String stream, String delim) {
		return parseVector(stream, delim, true);
	}

	/**
	 * This parses field's into a vector using the passed in
	 * separator but it handles quotes and keeps the escape chars.
	 */
	public static Vector parseVector(String stream, String delim, boolean keepEscapes) {
		// Only ',' and '=' ever end a field. Any other delimiter character is appended to the
		// field as text.
		StringTokenizer st = getStringTokenizer(stream, delim, keepEscapes);
		Vector v = new Vector();
		boolean escape = false, inQuotes = false;
		StringBuffer sb = new StringBuffer();
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (escape) {
				// After a backslash, a token starting with n, t, f, r or u keeps the backslash, so
				// "\n" stays two characters. Otherwise the backslash is dropped: "\," yields a
				// literal comma. Escapes take priority over quotes, so they work inside quotes
				// too. A trailing lone backslash is dropped.
				if ("ntfru".indexOf(token.substring(0, 1)) >= 0) {
					sb.append("\\");
				}
				sb.append(token);
				escape = false;
			}
			else if(escape) {
				sb.append(token);
				escape = false;
			}
			else if (token.equals("\\")) {
				escape = true;
			}
			else if (inQuotes) {
				if (token.equals("\"")) {
					inQuotes = false;
				}
				else {
					sb.append(token);
				}
			}
			else if (token.equals("\"")) {
				// Quote characters are dropped, and the commas between them stay in the field.
				inQuotes = true;
			}
			else if (token.equals(",") || (token.equals("=") && keepEscapes)) {
				v.addElement(sb.toString());
				sb.setLength(0);
			}
			else {
				sb.append(token);
			}
		}
		// The last field is always added, so "" gives [""] and "a," gives ["a",""].
		v.addElement(sb.toString());
		return (v);
	}

	/**
	 * helper method to create the tokenizer using our escape parsing rules for strings with doubled backslashes.
	 *
	 * @param stream data stream to parse into a fields vector
	 * @param delim data stream delimiters
	 * @param keepEscapes should escapes be unescaped?
	 *
	 */
	public static StringTokenizer getStringTokenizer(String stream, String delim, boolean keepEscapes) {
		if (keepEscapes) {
			// Doubled backslashes collapse before tokenizing, so two backslashes followed by a
			// comma become an escaped comma. One trailing \r\n, \n or \r is also removed.
			stream = replace("\\\\", "\\", stream);
			if (stream.endsWith("\r\n")) {
				stream = stream.substring(0, stream.length() - 2);
			}
			else if (stream.endsWith("\n") || stream.endsWith("\r")) {
				stream = stream.substring(0, stream.length() - 1);
			}
			return new StringTokenizer(stream, delim, true);
		}
		else {
			return new StringTokenizer(stream, delim, true);
		}
	}

	/**
	 * Perform the maps like done for building strings from metadata templates.
	 * This will iterate over the string and for each word look it up in the map and if
	 * found replace it with the value.
	 *
	 * @param template	The string to substitute into.
	 * @param map		Values to substitute in.
	 * @param preserve	Words to preserve in the string.
	 * @param exclude	Words to remove in the string.
	 */
	public static String doSubstitution(String template, Map map, Vector preserve, Vector exclude) {
		return doSubstitution(template, map, preserve, exclude, true);
	}

	/**
	 * Perform the maps like done for building strings from metadata templates.
	 * This will iterate over the string and for each word look it up in the map and if
	 * found replace it with the value.
	 *
	 * @param template	The string to substitute into.
	 * @param map		Values to substitute in.
	 * @param preserve	Words to preserve in the string.
	 * @param exclude	Words to remove in the string.
	 * @param keepUnderscores Determines whether '_' is treated as part of a word.
	 */
	public static String doSubstitution(String template, Map map, Vector preserve, Vector exclude, boolean keepUnderscores) {
		if  (template == null) {
			return(template);
		}
		if  (map == null) {
			return(template);
		}
		// Counts the map keys that are not excluded. If none remain, the template is not scanned,
		// and only the "append" value can change the result.
		int sz = map.size();
		if (exclude != null) {
			for (int i = 0; i < exclude.size(); i++) {
				if (map.containsKey((String)exclude.get(i))) {
					sz--;
				}
			}
		}
		StringBuffer newTemplate=new StringBuffer();
		boolean transform=false;
		boolean backslashed=false;
		if (sz > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < template.length(); i++) {
				char ch = template.charAt(i);
				// A word is a run of letters and digits, plus '_' when keepUnderscores is set.
				// Everything else is copied through and ends the current word.
				if (Character.isLetterOrDigit(ch) || (ch == '_' && keepUnderscores)) {
					sb.append(ch);
				}
				else {
					if (sb.length() != 0) {
						String s = (String)map.get(sb.toString());
						boolean foundInPreserve = (preserve != null) ? preserve.contains(sb.toString()) : false;
						if (foundInPreserve || (exclude != null)) {
							if (exclude != null && exclude.contains(sb.toString())) {
								s = null;
							}
						}
						// A mapped word is replaced unless it is excluded. An unreplaced word is
						// dropped if it is in preserve, and copied otherwise.
						if (s != null) {
							newTemplate.append(s);
							transform=true;
						}
						else if (!foundInPreserve) {
							newTemplate.append(sb.toString());
						}
						sb.setLength(0);
					}
					newTemplate.append(ch);
				}
				// A letter n, t or r right after an odd number of backslashes is emitted on its
				// own instead of starting a word. For example, "\nX" with X mapped to 1 gives
				// "\n1".
				if (backslashed && (ch=='n' || ch=='t' || ch=='r')) {
					newTemplate.append(ch);
					sb.setLength(0);
				}
				if (ch=='\\') {
					// Toggling means a doubled backslash escapes nothing after it.
					backslashed =!backslashed;
				}
				else {
					backslashed=false;
				}
			}
			// Flushes a word that runs to the end of the template.
			if (sb.length() != 0) {
				String s = (String)map.get(sb.toString());
				boolean foundInPreserve = (preserve != null) ? preserve.contains(sb.toString()) : false;
				if (foundInPreserve || (exclude != null)) {
					if (exclude != null && exclude.contains(sb.toString())) {
						s = null;
					}
				}
				if (s != null) {
					newTemplate.append(s);
					transform=true;
				}
				else if (!foundInPreserve) {
					newTemplate.append(sb.toString());
				}
			}
		}
		// if there's an append value, add it to the string
		String appendString = (String)map.get("append");
		if (appendString != null && appendString.length() > 0) {
			// When the scan was skipped, nothing has been copied yet, so the raw template goes
			// first.
			if (sz <= 0) {
				newTemplate.append(template);
			}
			newTemplate.append(appendString);
			transform=true;
		}
		// Dropping preserved words does not set transform. If nothing was replaced or appended,
		// the untouched template is returned with those words still in it.
		if (transform) {
			return(newTemplate.toString());
		}
		return(template);
	}

	/**
	 * Returns xml from passed in html, using the Cyberneko Parser
	 * with tag balancing disabled and CDATA sections kept.
	 *
	 * @param html HTML String to be transformed into XML.
	 * @return XML string of passed in HTML string.
	 * @throw Exception Throws an exception when there is an error with the Neko parser
	 * <br/> or serializing its output.
	 */
	public static String htmlToXml(String html) throws Exception  {
		HTMLDocument doc = new HTMLDocumentImpl();

		// parse the HTML string into the dom
		DocumentFragment df = doc.createDocumentFragment();
		InputSource is = new InputSource(new StringReader(html));
		DOMFragmentParser parser = new DOMFragmentParser();
		try {
			// disable Tag Balancing
			parser.setFeature("http://cyberneko.org/html/features/balance-tags", false);
			parser.setFeature("http://cyberneko.org/html/features/balance-tags/document-fragment", false);
			// handle CDATA sections
			parser.setFeature("http://cyberneko.org/html/features/scanner/cdata-sections", true);
			// set encoding
			parser.setProperty("http://cyberneko.org/html/properties/default-encoding",
			                   getIANAEncoding()==null ? "UTF-8" : getIANAEncoding());
		}
		catch (SAXNotRecognizedException e) {
			e.printStackTrace();
		}
		catch (SAXNotSupportedException e) {
			e.printStackTrace();
		}
		parser.parse(is, df);
		String xml = serializeFragment(df);
		return xml;
	}

	/**
	 * Pipe a passed in document fragment foward to the encoding and output.
	 * @param df document fragment to process and send
	 * @return the serialized fragment data
	 * @throws Exception IO exception
	 */
	private static String serializeFragment(DocumentFragment df)
			throws Exception {
		StringWriter sw = new StringWriter();
		OutputFormat of = new OutputFormat();
		of.setOmitXMLDeclaration(true);
		if (getEncoding() != null) {
			// The output encoding is set only after setEncoding; otherwise the serializer's
			// default applies.
			of.setEncoding(getIANAEncoding());
		}
		XMLSerializer s = new XMLSerializer(sw, of);
		s.serialize(df);
		StringBuffer buf = sw.getBuffer();
		return buf.toString();
	}


	/**
	 * This returns a string of <code>properties</code>.
	 *
	 * @param properties list of name/value pairs to set
	 * @param comments the first line of the comments to set
	 */
	public static String persistProperties(Properties properties, String comments) {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StringUtil.writeProperties(properties, os, comments);
			return os.toString();
		}
		catch (IOException e) {
			/*
			* should never see this
			*/
		}
		// Reached only if the in-memory write throws an IOException.
		return null;
	}

	/**
	 * This sets <code>properties</code> to the <code>os</code>.
	 *
	 * @param properties list of name/value pairs to set
	 * @param os the java output stream to write to
	 * @param comments the first line of the comments to set
	 * @exception IOException
	 */
	private static void
	writeProperties(Properties properties,
	                OutputStream os,
	                String comments)
			throws IOException {

		/*
		* like Properties.store, but without the date line
		*/
		BufferedWriter awriter;
		// ISO-8859-1 matches the Properties file format. Key order follows the Hashtable
		// enumeration and is unspecified, and every key and value must be a String.
		awriter = new BufferedWriter(new OutputStreamWriter(os, "8859_1"));
		if (comments != null) {
			writeLine(awriter, "#" + comments);
		}
		Enumeration enumeration = properties.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			String val = (String)properties.get(key);
			// Keys escape every space, but values escape only a leading one: key "my key" with
			// value " v" is written as "my\ key=\ v".
			String newKey = escapeProperty(key, true);
			String newVal = escapeProperty(val, false);
			writeLine(awriter, newKey + "=" + newVal);
		}
		awriter.flush();
	}

	/**
	 * This writes <code>line</code> to the <code>bw</code>.
	 *
	 * @param bw the java stream writer to write to
	 * @param line the single line to write
	 * @exception IOException
	 */
	private static void
	writeLine(BufferedWriter bw, String line)
			throws IOException {
		bw.write(line);
		bw.newLine();
	}

	/**
	 * This escapes a property value.
	 *
	 * @param theString the property to escape
	 * @param escapeSpace escape spaces
	 * @example original "foo = bar"
	 * @example escaped "foo" and "\ bar"
	 */
	private static String
	escapeProperty(String theString, boolean escapeSpace) {
		int len = theString.length();
		StringBuffer outBuffer = new StringBuffer(len*2);
		for (int x = 0; x < len; x++) {
			char aChar = theString.charAt(x);
			switch (aChar) {
				case ' ':
					// A leading space in a value must be escaped, or Properties.load would strip
					// it as separator whitespace.
					if (x == 0 || escapeSpace) {
						outBuffer.append('\\');
					}
					outBuffer.append(' ');
					break;
				case '\\':
					outBuffer.append('\\');
					outBuffer.append('\\');
					break;
				case '\t':
					outBuffer.append('\\');
					outBuffer.append('t');
					break;
				case '\n':
					outBuffer.append('\\');
					outBuffer.append('n');
					break;
				case '\r':
					outBuffer.append('\\');
					outBuffer.append('r');
					break;
				case '\f':
					outBuffer.append('\\');
					outBuffer.append('f');
					break;
				default:
					if ((aChar < 0x0020) || (aChar > 0x007e)) {
						outBuffer.append('\\');
						outBuffer.append('u');
						outBuffer.append(toHexDigit((aChar >> 12) & 0xF));
						outBuffer.append(toHexDigit((aChar >> 8) & 0xF));
						outBuffer.append(toHexDigit((aChar >> 4) & 0xF));
						outBuffer.append(toHexDigit(aChar & 0xF));
					}
					else {
						// '=', ':', '#' and '!' are escaped so that load reads them as text rather
						// than as separators or comment starts. For example, "a=b" is written as
						// "a\=b".
						if (propertySpecialChars.indexOf(aChar) != -1) {
							outBuffer.append('\\');
						}
						outBuffer.append(aChar);
					}
			}
		}
		return outBuffer.toString();
	}

	/**
	 * A common set of special characters that need to be quoted in the property
	 */
	private static final String propertySpecialChars = "=: \t\r\n\f#!";

	/**
	 * Convert a nibble to a hex character
	 *
	 * @param	nibble	the nibble to convert.
	 */
	private static char
	toHexDigit(int nibble) {
		// The mask keeps the index within 0–15.
		return hexDigits[(nibble & 0xF)];
	}

	/**
	 * A table of hex digits
	 */
	private static final char[] hexDigits = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};
}
