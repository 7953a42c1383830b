package branorel.server.taglib;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.rmi.server.UID;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Shared static state for the chart tags: templates and variable names loaded from
 * mapping.properties, and column names kept per cache id. Every method is static.
 */
public class Util
{
	public static final String	ROWS			= "ROWS";
	public static final String	COLUMNS			= "COLUMNS";
	public static final String	ORDERBY			= "ORDERBY";
	public static final String	CACHEID			= "CACHEID";
	public static final String	TABLE			= "TABLE";

	public static final int		DEFAULT_CACHE_LIFESPAN = 3600;
	public static final int		DEFAULT_PORT	= 8001;
	public static final char	DEFAULT_QUOTE	= '\'';
	public static final char	DEFAULT_ESCAPE	= '\\';

	public static final String	DEFAULT_ROWS	= "0*";
	public static final String	DEFAULT_COLUMNS	= "0*";
	public static final String	DEFAULT_ORDERBY	= "COLUMN";
	public static final String	COLUMNNAMES_VAR	= "COLUMNNAMES";

	protected static Properties	mappings		= new Properties();
	protected static Hashtable	columnNames		= new Hashtable();
	protected static String		localAddress	= null;

	static
	{
		try
		{
			// If the resource is missing or unreadable, the exception is swallowed and mappings
			// stays empty, so every lookup below yields null.
			mappings.load(Util.class.getResourceAsStream("mapping.properties"));
		}
		catch (Exception ignore)
		{
		}

		try
		{
			// On failure localAddress stays null, and createUUID then starts with "null" instead
			// of an address.
			localAddress = InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception ignore)
		{
		}
	}


	/**
	 * Returns a unique ID.
	 */
	public static String createUUID()
	{
		// A UID is only unique on the host that made it; the host address prefix keeps IDs from
		// different hosts apart.
		return localAddress + "-" + new UID();
	}


	public static String getMapping(String key)
	{
		return mappings.getProperty(key);
	}


	/**
	 * User defined replacements for the column names, represented by the names
	 * "C<i>x</i>", where <i>x</i> is the 1-base column index.
	 */
	public static String[] createHeaders(int columns)
	{
		// Example: createHeaders(3) gives {"C1", "C2", "C3"}. A negative count throws
		// NegativeArraySizeException.
		String[] headers = new String[columns];
		for (int i = 0; i < headers.length; i++)
			 headers[i] = "C" + (i + 1);

		return headers;
	}


	/**
	 * Stores the result set column names associated with a cache id.  These
	 * column names will be replaced with column numbers when the query is
	 * mapped to parameters.
	 */
	public static void putColumnNames(ResultSet result, String cacheID)
	{
		if (result == null || cacheID == null)
			return;

		// A second call with the same cache id replaces the earlier names. Entries stay until
		// removeColumnNames is called.
		columnNames.put(cacheID, branorel.server.util.Util.getResultSetColumnNames(result));
	}


	/**
	 * Returns the result set column names associated with a cache id.
	 *
	 * @see putColumnNames()
	 */
	public static String[] getColumnNames(String cacheID)
	{
		if (cacheID == null)
			return null;

		// Returns null for an id that was never stored or was removed.
		return (String[])columnNames.get(cacheID);
	}


	/**
	 * Removes the result set column names associated with a cache id.
	 *
	 * @see putColumnNames()
	 */
	public static void removeColumnNames(String cacheID)
	{
		if (cacheID == null)
			return;

		columnNames.remove(cacheID);
	}


	/**
	 * Converts a collection of query maps to parameters.  Doesn't resolve
	 * column names.
	 *
	 * @see #mapToParameters(Map, String, boolean, boolean, String[], char, char)
	 */
	public static String mapToParameters(Map maps, String cacheID)
	{
		return mapToParameters(maps, cacheID, false, false, null, DEFAULT_QUOTE,
			DEFAULT_ESCAPE);
	}


	/**
	 * Converts a collection of query maps to parameters, using the mapping
	 * template of each source.
	 *
	 * @param maps
	 *   The query maps, keyed by the source of each query.
	 *
	 * @param addOne
	 *   Whether to add one to each number in the row specification.
	 *
	 * @param resolveColumnNames
	 *   Whether to resolve the column names.
	 *
	 * @param columnNames
	 *   The column names with index 0 corresponding to the ordinal associated
	 *   with column names in the query.
	 *
	 * @param quote
	 *   The character used to surround a column name.
	 *
	 * @param escape
	 *   The character used to escape the quote character.  If the character
	 *   following an escape char is the quote character, then it is
	 *   literal and not a start quote or end quote.
	 */
	public static String mapToParameters(Map maps, String cacheID, boolean addOne,
		boolean resolveColumnNames, String[] columnNames, char quote, char escape)
	{
		Map nameMap = resolveColumnNames ? columnNamesToMap(columnNames) : null;

		StringBuffer buffer = new StringBuffer();

		// A null maps argument yields an empty string.
		Iterator sources = maps == null ? null : maps.keySet().iterator();
		while (sources != null && sources.hasNext())
		{
			String source	= (String)sources.next();
			// Templates are looked up by the lower-cased source name, so the keys in
			// mapping.properties must be lower case.
			String rowsVar  = mappings.getProperty(source.toLowerCase());

			Map map			= (Map)maps.get(source);

			String rows		= (String)map.get(Util.ROWS);
			// A source missing ROWS, COLUMNS or ORDERBY is skipped without error and adds nothing.
			if (rows == null)
				continue;

			// Incrementing runs before the COLUMNNAMES replacement, so the "0" inserted there is
			// not shifted by addOne.
			if (addOne)
				rows		= incrementNumbers(rows);

			rows			= branorel.server.util.Util.replaceVar(rows, Util.COLUMNNAMES_VAR, "0", true);
				
			String columns	= (String)map.get(Util.COLUMNS);
			if (columns == null)
				continue;
			
			if (resolveColumnNames)
				columns		= columnNamesToNumbers(nameMap, columns, quote, escape);

			String orderBy  = (String)map.get(Util.ORDERBY);
			if (orderBy == null)
				continue;

			String stringBlock = 
				branorel.server.util.Util.replaceVar(
					branorel.server.util.Util.replaceVar(
						branorel.server.util.Util.replaceVar(
							branorel.server.util.Util.replaceVar(
								rowsVar, "@ROWS@", rows, true),
							"@COLUMNS@", columns, true),
						"@ORDERBY@", orderBy, true),
					"@CACHEID@", cacheID, true);
					
			// Blocks are joined with no separator, in the key order of maps.
			buffer.append(stringBlock);
		}

		return buffer.toString();
	}


	/**
	 * Puts the mapped query into the variable collection.  The keys are the
	 * mapped names of the variablePrefix followed by ROWS, COLUMNS, ORDERBY
	 * and CACHEID.
	 *
	 * @see #mapIntoVariables(Map, Map, String, String, boolean, boolean, boolean,
	 *      String[], char, char)
	 */
	 public static void mapIntoVariables(Map query, Map variables, String cacheID,
		String variablePrefix)
	{
		mapIntoVariables(query, variables, cacheID, variablePrefix, false, false,
			false, null, DEFAULT_QUOTE, DEFAULT_ESCAPE);
	}


	/**
	 * Puts the mapped query into the variable collection.  The keys are the
	 * mapped names of the variablePrefix followed by ROWS, COLUMNS, ORDERBY
	 * and CACHEID.
	 *
	 * @param query
	 *   The map describing the query.
	 *
	 * @param variables
	 *   The collection for adding the query values.
	 *
	 * @param variablePrefix
	 *   The prefix used to look up the variable names when adding the query
	 *   values to the variable collection.
	 *
	 * @param addOne
	 *   Whether to add one to each number in the row specification.
	 *
	 * @param startWithZero
	 *   Whether to prepend row "0" to the row specification.
	 *
	 * @param resolveColumnNames
	 *   Whether to resolve the column names.
	 *
	 * @param columnNames
	 *   The column names with index 0 corresponding to the ordinal associated
	 *   with column names in the query.
	 *
	 * @param quote
	 *   The character used to surround a column name.
	 *
	 * @param escape
	 *   The character used to escape the quote character.  If the character
	 *   following an escape char is the quote character, then it is
	 *   literal and not a start quote or end quote.
	 */
	 public static void mapIntoVariables(Map query, Map variables, String cacheID,
		String variablePrefix, boolean addOne, boolean startWithZero,
		boolean resolveColumnNames, String[] columnNames, char quote, char escape)
	{
		if (query == null || variables == null)
			return;

		Map nameMap		= resolveColumnNames ? columnNamesToMap(columnNames) : null;

		String rows		= (String)query.get(Util.ROWS);
		// Each missing entry returns before anything is put, so the variables get all of rows,
		// columns and order-by or none of them.
		if (rows == null)
			return;

		if (addOne)
			rows		= incrementNumbers(rows);

		rows			= branorel.server.util.Util.replaceVar(rows, Util.COLUMNNAMES_VAR, "0", true);
		// Zero is prepended after incrementing, so it stays 0. Example: "0,2" with addOne and
		// startWithZero gives "0,1,3"; an empty rows string gives just "0".
		if (startWithZero)
			rows 		= "0" + (rows.length() != 0 ? "," : "") + rows;

		String columns	= (String)query.get(Util.COLUMNS);
		if (columns == null)
			return;

		if (resolveColumnNames)
			columns		= columnNamesToNumbers(nameMap, columns, quote, escape);

		String orderBy	= (String)query.get(Util.ORDERBY);
		if (orderBy == null)
			return;
			
		// Keys are lower-cased to match mapping.properties, e.g. prefix "chart" looks up
		// "chartrows".
		String rowsVar  	= mappings.getProperty((variablePrefix + Util.ROWS).toLowerCase());
		String columnsVar  	= mappings.getProperty((variablePrefix + Util.COLUMNS).toLowerCase());
		String orderByVar  	= mappings.getProperty((variablePrefix + Util.ORDERBY).toLowerCase());
		String cacheVar  	= mappings.getProperty((variablePrefix + Util.CACHEID).toLowerCase());

		variables.put(rowsVar, rows);
		variables.put(columnsVar, columns);
		variables.put(orderByVar, orderBy);
		
		// The cache variable is written only when a cache id is given; otherwise any earlier value
		// stays.
		if (cacheID != null)
			variables.put(cacheVar, cacheID);
	}
	
	
	/**
	 * Maps the column names to their zero-based index, represented as strings.
	 *
	 * @see #columnNamesToNumbers
	 */
	public static Map columnNamesToMap(String[] columnNames)
	{
		Map map = new Hashtable();
		
		// A null array gives an empty map. With duplicate names the last index wins: {"A","B","A"}
		// maps "A" to "2".
		for (int i = 0; columnNames != null && i < columnNames.length; i++)
			 map.put(columnNames[i], String.valueOf(i));
		
		return map;
	}


	/**
	 * Replaces column names quoted with single quotes with the index they
	 * represent.
	 *
	 * @param columns
	 *   The columns string containing column names quoted with
	 *   single quotes.
	 *
	 * @param columnNames
	 *   A map of column names to their index, represented as strings.
	 *
	 * @see #columnNamesToNumbers(Map, String, char, char)
	 */
	public static String columnNamesToNumbers(Map columnNames, String columns)
	{
		return columnNamesToNumbers(columnNames, columns, DEFAULT_QUOTE, DEFAULT_ESCAPE);
	}


	/**
	 * Replaces column names quoted with the quote character with the index
	 * they represent.
	 *
	 * @param columns
	 *   The columns string containing quoted column names.
	 *
	 * @param columnNames
	 *   A map of column names to their index, represented as strings.
	 *
	 * @param quote
	 *   The character used to surround a column name.
	 *
	 * @param escape
	 *   The character used to escape the quote character.  If the character
	 *   following an escape char is the quote character, then it is
	 *   literal and not a start quote or end quote.
	 */
	public static String columnNamesToNumbers(Map columnNames, String columns,
		char quote, char escape)
	{
		if (columns == null || columnNames == null)
			return columns;

		StringBuffer buffer	= new StringBuffer();

		StringBuffer temp	= new StringBuffer();
		boolean lastEscaped	= false;
		int quotes			= 0;
		// Text outside quotes is copied as is. Text between a quote pair is looked up by exact,
		// case-sensitive name and replaced by its index. Example: "'Year','Sales'" with Year->0
		// and Sales->1 gives "0,1".
		for (int i = 0; columns != null && i < columns.length(); i++)
		{
			char c = columns.charAt(i);
			// An escape char before a quote is dropped and that quote becomes literal text, so
			// 'O\'Hara' looks up O'Hara. An escape char before anything else is kept.
			if (c == escape && i + 1 < columns.length() && columns.charAt(i + 1) == quote)
				 lastEscaped = true;
			else if (!lastEscaped && c == quote)
			{
				lastEscaped = false;
				if (++quotes == 2)
				{
					quotes = 0;
					
					String number = (String)columnNames.get(temp.toString());
					buffer.append(number);

					temp.setLength(0);
				}
			}
			else
			{
				lastEscaped = false;
				if (quotes == 1)
					temp.append(c);
				else
					buffer.append(c);
			}
		}

		return buffer.toString();
	}


	/**
	 * Adds one to every run of digits and leaves other characters in place. Example: "0*" gives
	 * "1*" and "1-3,10" gives "2-4,11". Leading zeros are lost: "007" gives "8".
	 */
	public static String incrementNumbers(String text)
	{
		if (text == null)
			return text;

		StringBuffer buffer = new StringBuffer();
		StringBuffer temp	= new StringBuffer();

		for (int i = 0; text != null && i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (Character.isDigit(c))
				temp.append(c);
			else 
			{
				if (temp.length() > 0)
				{
					try
					{
						buffer.append(Integer.parseInt(temp.toString()) + 1);
					}
					catch (Exception nfe)
					{
					}
					
					temp.setLength(0);
				}

				buffer.append(c);
			}
		}

		// A digit run at the very end of the text is only flushed here.
		if (temp.length() > 0)
		{
			try
			{
				buffer.append(Integer.parseInt(temp.toString()) + 1);
			}
			catch (Exception nfe)
			{
			}
		}

		return buffer.toString();
	}


	/**
	 * Returns the full printed stack trace as text.
	 */
	public static String getStackTrace(Throwable t)
	{
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
