package branorel.server.xsl.page;

import telnovan.es.util.StringUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import branorel.css.engine.StyleSheetBundle;
import branorel.markup.Markup;
import branorel.markup.MarkupGenerator;
import branorel.markup.fo.FO;
import branorel.markup.html.HTML;
import branorel.server.api.NSToolKit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A utility class for use with different aspects of xsl page processing.
 */
public class Util
{
	// Constant block

	protected static final String FO_TYPE                             = "fo";

	protected static final String TEXT_ELEMENT                        = "text";
	protected static final String CELL_ELEMENT                        = "cell";
	protected static final String BODY_ELEMENT                        = "body";
	protected static final String ERROR_ELEMENT                       = "error";
	protected static final String RESULT_ELEMENT                      = "result";
	protected static final String VARIABLES_ELEMENT_NAME              = "variable";
	
	protected static final String FO_NAMESPACE_URI                    = "http://www.w3.org/1999/XSL/Format";
    /**
     * The "fo:" prefix is part of these names because the direct-child search matches node names
     * exactly.
     */
    protected static final String FO_TABLE_ELEMENT                    = "fo:table";
    protected static final String FO_TABLE_COLUMN_ELEMENT             = "fo:table-column";
    protected static final String FO_TABLE_CELL_ELEMENT               = "fo:table-cell";
    protected static final String FO_TABLE_ROW_ELEMENT                = "fo:table-row";
    protected static final String FO_INSTREAM_FOREIGN_OBJECT_ELEMENT  = "fo:instream-foreign-object";
    protected static final String FO_BLOCK_ELEMENT                    = "fo:block";
    
	protected static final String SVG_ELEMENT                         = "svg";

	protected static final String PERCENTAGE_UNIT                     = "%";
    protected static final String PIXEL_UNIT                          = "px";
    
	protected static final String NAME_ATTRIBUTE                      = "name";
	protected static final String VALUE_ATTRIBUTE                     = "value";
	protected static final String TEXTCLASS_ATTRIBUTE                 = "textclass";
	protected static final String TYPE_ATTRIBUTE                      = "type";
	protected static final String PROJECT_ATTRIBUTE                   = "project";
	protected static final String QUERYSTRING_ATTRIBUTE               = "querystring";
	protected static final String COLUMN_WIDTH_ATTRIBUTE              = "column-width";
	protected static final String WIDTH_ATTRIBUTE                     = "width";
	
	protected static final String PROGRAM_VALUE                       = "program";
	protected static final String DEFAULTVALUE_ATTRIBUTE              = "defaultvalue";

	protected static final String DEFAULT_STYLESHEET_PATH             = "project.css";
	protected static final String EXCEPTION_REPLACEMENT               = "EXCMESSAGE";

	public static String COMMENT_FORMAT = null;

	static
	{
		StringBuffer sb = new StringBuffer();

		sb.append( "File Generated" );

		// The lookup is optional. If it fails for any reason, including a missing class, the line
		// stays "File Generated" and class loading still succeeds.
		try
		{
			Properties props = (Properties)Class.forName( "telnovan.es.main.Main" ).getField( "m_agentContext" ).get( null );

			sb.append( " From " + props.getProperty( "Product" ) );
		}
		catch ( Throwable ignore )
		{
		}

		COMMENT_FORMAT = sb.toString();
	}

	/**
	 * Set up a <code>Templates</code> object.
	 *
	 * @param   resourceClass  A <code>Class</code> used to load a resource.
	 * @param   resourceName   The name of the resource to retrieve.
	 * @return  A <code>Templates</code> object instance.
	 */
	public static Templates loadTemplate( Class resourceClass, String resourceName )
	{
		try
		{
			byte[] resource = loadResource( resourceClass, resourceName );

			TransformerFactory tf = TransformerFactory.newInstance();

			// A missing resource or a stylesheet that fails to compile both end here as null.
			return tf.newTemplates( new StreamSource( new ByteArrayInputStream( resource ) ) );
		}
		catch ( Exception ex )
		{
			return null;
		}
	}

	/**
	 * Load a resource with the given name and return is as a byte array.
	 *
	 * @param  resourceClass  A <code>Class</code> used to load a resource.
	 * @param  resourceName   The name of the resource to retrieve.
	 * @return The contents of the resource in a byte array.
	 */
	public static byte[] loadResource( Class resourceClass, String resourceName )
	{
		try
		{
			// Returns null on any exception, including a missing resource.
			return branorel.server.util.Util.readBytesFully( resourceClass.getResourceAsStream( resourceName ) );
		}
		catch ( Exception ex )
		{
			return null;
		}
	}

	/**
	 * Parse and return a hashtable of program variables based on page
	 * configuration elements.
	 *
	 * @param  element      A <code>Configuration</code> used to parse for variables.
	 * @param  queryValues  A set of parameter values from the current query.
	 * @return A list of program variables.
	 */
	public static Hashtable getVariables( Element element, Hashtable queryValues )
	{
		Hashtable variables = new Hashtable();

		// This is the standard DOM search, so variable elements at any depth count, unlike the
		// direct-child search used elsewhere in this class.
		NodeList variableElements = element.getElementsByTagName( VARIABLES_ELEMENT_NAME );

		for ( int variableElement = 0;  variableElements != null && variableElement < variableElements.getLength();  variableElement++ )
		{
			Node node = variableElements.item( variableElement );

			if ( node != null && node instanceof Element )
			{
				Element child = (Element)node;

				// DOM getAttribute returns "" for a missing attribute. So a program variable
				// always gets an entry, valued "" when neither the query nor a default supplies
				// one. A later duplicate name overwrites an earlier one.
				String name = child.getAttribute( NAME_ATTRIBUTE );

				if ( PROGRAM_VALUE.equalsIgnoreCase( child.getAttribute( TYPE_ATTRIBUTE ) ) )
				{
					String defaultValue = child.getAttribute( DEFAULTVALUE_ATTRIBUTE );
					Object value        = null;

					if ( name != null )
					{
						String useQuery = child.getAttribute( QUERYSTRING_ATTRIBUTE );

						// Boolean.valueOf(String) is true only for "true", ignoring case.
						// queryValues must be non-null in that case. A missing query entry falls
						// back to the default.
						if ( Boolean.valueOf( useQuery ) )
							value = queryValues.get( name );
					}

					if ( value == null )
						value = defaultValue;

					if ( name != null && value != null )
						variables.put( name, value );
				}
			}
		}

		return variables;
	}

	/**
	 * Parses a width attribute such as "5cm" and returns an object array:  The first
	 * element is an <code>Integer</code>; the second element is a <code>String</code>
	 * that contains the unit of measurement (for example, "cm").  If the width measurement
	 * is a percentage value, the method returns null.
	 *
	 * @param   value  The width measurement string.
	 * @return  An object array that contains an <code>Integer</code> and a <code>String</code>.
	 */
	public static Object[] getWidth( String value )
	{
		// Only leading digits are read, so a sign, decimal point or leading space yields no number
		// and null. Example: "5cm" gives [5,"cm"], "120" gives [120,""], and "50%" or " 5%" give
		// null. Digits beyond int range also give null.
		if ( value == null || value.trim().length() == 0 )
			return null;

		int     i     = 0;
		String  val = null;
		String  unit = null;

		while ( i < value.length() && Character.isDigit( value.charAt( i ) ) )
			i++;

        val = value.substring( 0, i );
        // The unit keeps any space between number and unit, e.g. "5 cm" gives unit " cm".
        unit = value.substring( i );

        if ( unit.trim().length() == 0 || !unit.trim().equals( PERCENTAGE_UNIT ) )
        {
    		try
    		{
    			return new Object[]{ Integer.valueOf( val ), unit };
    		}
    		catch ( Exception ignore )
    		{
    		}
        }

		return null;
	}

	/**
	 * Takes a list of columns (<code>fo:table-column</code>) and returns the sum
	 * of their widths.
	 *
	 * @param   columns  The list of columns.
	 * @return  An array that contains the total width.  The first element of the
	 *          array indicates the amount while the second element indicates the
	 *          unit of measurement.
	 */
	public static Object[] sumColumnWidths( NodeList columns )
	{
		Object[] total = null;

		// Returns null if any column has no usable width or the units conflict. An empty list also
		// gives null. Example: "100px" and "50" give [150,"px"]; "2cm" and "3px" give null.
		for ( int i = 0;  i < columns.getLength();  i++ )
		{
			Node   column = columns.item( i );
			String width = getAttribute( column, COLUMN_WIDTH_ATTRIBUTE );
			Object[]  value = getWidth( width );

			// Check for failure reason.
			if ( value == null )
				return null;

			total = sum( total, value );

			if ( total == null )
				return null;
		}

		return total;
	}

	/**
	 * Compares the unit types (units of measurement) of the two values;  the method
	 * returns <code>true</code> if they are different and <code>false</code> otherwise.
	 *
	 * @param   value1  The first of the two measurements to compare.
	 * @param   value2  The second of the two measurements to compare.
	 * @return  <code>true</code> if the <code>String</code> elements of the two arrays differ.
	 */
	public static boolean differentTypes( Object[] value1, Object[] value2 )
	{
		if ( value1 == null || value2 == null )
			return false;

		// Returns true only when at least one unit is neither empty nor "px" and the two units
		// differ, ignoring case. So "" and "px" count as the same pixel unit, "cm" and "CM" match,
		// and "cm" against "px" differs. A null operand never differs.
		return ( ( ((String)value1[ 1 ]).length() != 0 && ! ((String)value1[ 1 ]).equalsIgnoreCase( PIXEL_UNIT ) )

			     || ( ((String)value2[ 1 ]).length() != 0 && ! ((String)value2[ 1 ]).equalsIgnoreCase( PIXEL_UNIT ) ) )

			 ? ( ! ((String)value1[ 1 ]).equalsIgnoreCase( (String)value2[ 1 ] ) )
			 : false;
	}

	/**
	 * Sums two values which represent widths.  The parameters and return value are two-element
	 * array objects where the first element is a <code>Number</code> and the seconds
	 * a <code>String</code>.
	 *
	 * @param   value1  The first of the two measurements to compare.
	 * @param   value2  The second of the two measurements to compare.
	 * @return  A two-element array that contains the sum of the two values.
	 */
	public static Object[] sum( Object[] value1, Object[] value2 )
	{
		if ( value2 == null )
			return value1;

		// The first array is changed in place and returned; when it is null the second array
		// itself is returned. Either way the caller's array can change later, so callers pass
		// fresh arrays from getWidth or a new literal. Example: [5,"px"] + [3,""] gives [8,"px"]
		// in the first array.
		if ( value1 == null )
			value1 = value2;
		else
		if ( differentTypes( value1, value2 ) )
			return null;
		else
			value1[ 0 ] = new Integer( ( (Number)value1[ 0 ] ).intValue() + ( (Number)value2[ 0 ] ).intValue() );

		return value1;
	}

	/**
	 * Returns the maximum of two values which represent widths.  The parameters and
	 * return value are two-element array objects where the first element is a
	 * <code>Number</code> and the seconds a <code>String</code>.
	 *
	 * @param   value1  The first of the two measurements to compare.
	 * @param   value2  The second of the two measurements to compare.
	 * @return  A two-element array that contains the maximum value of the two values.
	 */
	public static Object[] max( Object[] value1, Object[] value2 )
	{
		// When the units differ, the second value replaces the first rather than being compared.
		// So for one column, a later cell with another unit wins. Otherwise the first array is
		// updated in place, as in sum.
		if ( value2 == null )
			return value1;
		else
		if ( value1 == null || differentTypes( value1, value2 ) )
			return value2;

		value1[ 0 ] = new Integer( Math.max( ( (Number)value1[ 0 ] ).intValue(), ( (Number)value2[ 0 ] ).intValue() ) );

		return value1;
	}

	/**
	 * Sets a list of values such that the index value is set to the maximum of the
	 * new value and the existing one.
	 *
	 * @param  values     A list of values.
	 * @param  index      The index in the list where the new value should be set
	 *                    maximum of it and that value.
	 * @param  value      The value to maximize.
	 */
	public static void setMax( Vector values, int index, Object[] value )
	{
		// Pads with nulls so that index exists before the max is taken.
		while ( values.size() <= index )
			values.addElement( null );

		values.setElementAt( max( (Object[])values.elementAt( index ), value ), index );
	}

	/**
	 * Creates a list of columns that can be used as the <code>fo:table-column</code>
	 * elements of an <code>fo:table</code>, based on a layout element.
	 *
	 * @param   layout      The layout structure from which to extract the properties.
	 * @param   tableBody   The table body element to analyze.
	 * @param   properties  A list of dynamic properties (not used).
	 * @param   util        Accumulates the page content pixel width.
	 * @return  A list of <code>fo:table-column</code> elements.
	 */
	public static VectorNodeList createTableColumns( Node layout, Node tableBody, Properties properties, XSLUtil util )
	{
		// The pixel total is rebuilt from scratch for each table.
		util.resetPixelContentWidth();

		Vector  columns = new Vector();

		measureColumns( layout, tableBody, columns, 0 );

		Document document       = layout.getOwnerDocument();
		Vector   columnElements = new Vector();

		for ( int i = 0;  i < columns.size();  i++ )
		{
			Element column = document.createElementNS( FO_NAMESPACE_URI, FO_TABLE_COLUMN_ELEMENT );

			Object[] width = (Object[])columns.elementAt( i );

			// A column with no measurable cell gets no column-width attribute.
			if ( width != null )
			{
                // The amount is added whatever its unit.
                util.setPageContentPixelValue( util.getPageContentPixelValue() + ((Number)width[0]).intValue() );
				column.setAttribute(     COLUMN_WIDTH_ATTRIBUTE, String.valueOf( ( (Number)width[ 0 ] ).intValue() ) + width[ 1 ] );
			}

			columnElements.addElement( column );

		}


		return new VectorNodeList( columnElements );
	}

	/**
	 * Measures the widths of the cells of each column of a table body and stores
	 * the maximum width per column in the given vector.
	 *
	 * @param   layout     The layout structure that matches the table body.
	 * @param   tableBody  The table body element to analyze.
	 * @param   columns    Receives the maximum width of each column.
	 * @param   depth      The nesting depth of the table.
	 * @return  The summed width of all columns for a nested table, 0 otherwise.
	 */
	private static int measureColumns( Node layout, Node tableBody, Vector columns, int depth )
	{

		// Rows are direct "fo:table-row" children of the body. Layout "row" children are paired
		// with them by position, so when a cell holds a nested table, the layout needs a row at
		// the same index.
		NodeList rows       = getElementsByTagName( tableBody, FO_TABLE_ROW_ELEMENT );
		NodeList layoutRows = getElementsByTagName( layout, "row" );

		for ( int i = 0;  i < rows.getLength();  i++ )
		{
			NodeList cells = getElementsByTagName( rows.item( i ), FO_TABLE_CELL_ELEMENT );

			for ( int j = 0;  j < cells.getLength();  j++ )
			{
				Node   cell    = cells.item( j );
				Object[]  measure = getWidth( getAttribute( cell, WIDTH_ATTRIBUTE ) );

				// Check for any table nodes.
				NodeList tables     = getElementsByTagName( cell, FO_TABLE_ELEMENT );
				// Stays empty unless the cell holds a table, which skips the nested loop below.
				NodeList lTables    = new VectorNodeList( new Vector() );
				Object[]    lMeasure  = null;

				// Recurse to measure nested tables, passing in a vector as the target.
				if ( tables.getLength() > 0 )
					lTables = getElementsByTagName( layoutRows.item( i ), "layout" );

				// Nested tables and "layout" children of the matching layout row are paired by
				// index.
				for ( int t = 0;  t < tables.getLength() && lTables.getLength() > 0;  t++ )
				{
					// Each nested table is measured into its own throwaway vector; only its summed
					// pixel width is kept.
					int tableContentWidth = measureColumns( lTables.item( t ), getElementsByTagName( tables.item( t ), "fo:table-body" ).item( 0 ), new Vector(), ++depth );

					// The cell width is the largest of its own width, the nested table's declared
					// column widths, and the nested content width in pixels.
					measure = max( max( measure, sumColumnWidths( getElementsByTagName( tables.item( t ), FO_TABLE_COLUMN_ELEMENT ) ) ), new Object[]{ new Integer( tableContentWidth ), PIXEL_UNIT } );
				}

				// Check for any instream objects and get the widths from those.
				NodeList blocks = getElementsByTagName( cell, FO_BLOCK_ELEMENT );

				for ( int t = 0;  t < blocks.getLength();  t++ )
				{
					Node block = blocks.item( t );

					NodeList objects  = getElementsByTagName( block, FO_INSTREAM_FOREIGN_OBJECT_ELEMENT );

					for ( int o = 0;  o < objects.getLength();  o++ )
					{
						NodeList svgs = getElementsByTagName( objects.item( o ), SVG_ELEMENT );

						for ( int v = 0;  v < svgs.getLength();  v++ )
							measure = max( measure, getWidth( getAttribute( svgs.item( v ), WIDTH_ATTRIBUTE ) ) );
					}

					// Only tables directly inside the block's first child are considered; a block
					// with no child node contributes none.
					NodeList  uTables = ( block.getFirstChild() == null ) ? new VectorNodeList( new Vector() ) : getElementsByTagName( block.getFirstChild(), FO_TABLE_ELEMENT );

					for ( int u = 0;  u < uTables.getLength();  u++ )
						measure = max( measure, sumColumnWidths( getElementsByTagName( uTables.item( u ), FO_TABLE_COLUMN_ELEMENT ) ) );
				}

				// A column's width is the largest measure among its cells across all rows. The
				// vector grows to the widest row.
				setMax( columns, j, measure );
			}
		}

		// Only nested calls report a total. It adds the amounts whatever their unit, e.g. 100px +
		// 2cm gives 102.
		if ( depth > 0 )
		{
			double nestedTotal = 0;

			for ( int  i = 0;  i < columns.size();  i++ )
			{
				Object[]  measure = (Object[])(columns.elementAt( i ));


				if ( measure != null )
					nestedTotal += ( (Number)measure[0] ).intValue();

			}


			return new Double( nestedTotal ).intValue();
		}

		return 0;
	}

	/**
	 * Takes an input in the form of a <code>String</code>, an XSL transform, and returns
	 * a DOM tree representing the transformation of that source document.
	 *
	 * @param  source     The <code>String</code> containing the XML.
	 * @param  stylesheet The stylesheet to be applied to the document.
	 * @return The DOM tree representing the transformed input XML, or <code>null</code> if
	 *         an error occurred.
	 */
	public static Node transformToDOM( String source, Templates stylesheet )
	{
		return transformToDOM( new StreamSource( new StringReader( source ) ), stylesheet );
	}

	/**
	 * Takes an input in the form of an array of bytes, an XSL transform, and returns
	 * a DOM tree representing the transformation of that source document.
	 *
	 * @param  source     The byte array containing the XML.
	 * @param  stylesheet The stylesheet to be applied to the document.
	 * @return The DOM tree representing the transformed input XML, or <code>null</code> if
	 *         an error occurred.
	 */
	public static Node transformToDOM( byte[] source, Templates stylesheet )
	{
		return transformToDOM( new StreamSource( new ByteArrayInputStream( source ) ), stylesheet );
	}

	/**
	 * Takes the source and transforms its contents based on an XSLT stylesheet.
	 *
	 * @param   source     The content for the transformation resident in a <code>Source</code>.
	 * @param   stylesheet The stylesheet to use in transforming the data.
	 * @return  The DOM <code>Node</code> containing the result.
	 */
	public static Node transformToDOM( Source source, Templates stylesheet )
	{
		try
		{
			// A new Transformer is made per call because a Templates object can be shared across
			// threads, while a Transformer cannot.
			Transformer transformer = stylesheet.newTransformer();
			DOMResult   result      = new DOMResult();

			transformer.transform( source, result );

			return result.getNode();
		}
		catch ( Exception ex )
		{
			// Any failure, including a null stylesheet, yields null rather than an exception.
			return null;
		}
	}

	/**
	 * Parses the given node to determine if it contains error reporting information, and if
	 * so, attempts to return a result object that when rendered includes this information.
	 * If there is no error information in the <code>node</code> paraemter, the method
	 * generates and returns a default error object.
	 *
	 * @param   node  A <code>Node</code> that may contain error reporting information.
	 * @param   ex    The exception that requires reporting.
	 * @return  Information on the error event.
	 */
	public static Node handleException( Node node, Exception ex )
	{
		NodeList errors = getElementsByTagName( node, ERROR_ELEMENT );

		// node must belong to a document, so it cannot be a Document itself, whose owner document
		// is null.
		Document       document = node.getOwnerDocument();
		Element  block       = document.createElementNS( FO_NAMESPACE_URI, FO_BLOCK_ELEMENT );

		String text  = null;

		if ( errors != null && errors.getLength() > 0 )
		{
			// Only the first direct "error" child is used.
			Node error = errors.item( 0 );

			// The EXCMESSAGE marker in the error's value attribute is replaced by the exception
			// message.
			text = StringUtil.replace( EXCEPTION_REPLACEMENT,
			                           ex.getMessage(),
			                           getAttribute( error, VALUE_ATTRIBUTE ) );

			String textClass = getAttribute( error, TEXTCLASS_ATTRIBUTE );

			// A missing textclass reads as "", so styling is attempted for every error element.
			if ( textClass != null )
			{
				// Add the project stylesheet information to the block element.
				addCSSAttributes( block, getAttribute( node, PROJECT_ATTRIBUTE ), DEFAULT_STYLESHEET_PATH, FO_TYPE, TEXT_ELEMENT, textClass );
			}
		}

		if ( text == null )
			text = ex.getMessage();


		block.appendChild( document.createTextNode( text ) );

		return block;
	}

	/**
	 * Generates a byte array that contains data from a server response, based on
	 * the given project, request, and set of parameters.
	 *
	 * @param   projectName  The project directory from which to retrieve data.
	 * @param   paramSet   A <code>Hashtable</code> that contains parameters used in the data request.
	 * @return  A byte array that contains resultant data from the server.
	 */
	public static byte[] getContent( String projectName, String requestName, Hashtable paramSet )
	throws Exception
	{
		// Unlike the other helpers here, failures propagate to the caller.
		return new NSToolKit( projectName ).getServerReply( requestName, paramSet ).getContent();
	}

	/**
	 * Removes blocks of text from the source embedded within the start and end strings
	 * as well as the start and end strings themselves.
	 *
	 * @param   source  The source string to be stripped.
	 * @param   start   The starting string that signals the start of a deletion block.
	 * @param   end     The ending string that signals the end of a deletion block.
	 * @return  A string with the indicated pieces stripped.
	 */
	public static String strip( String source, String start, String end )
	{
		if ( source == null || start == null || end == null )
			return source;

		int startIndex = 0;
		int endIndex   = -1;
		int foundIndex;

		StringBuffer buffer = new StringBuffer();

		// Blocks do not nest; each start is closed by the first end after it. Example: start
		// "<!--", end "-->" turns "a<!--b-->c" into "ac".
		while ( ( foundIndex = source.indexOf( start, startIndex ) ) != -1 )
		{
			buffer.append( source.substring( startIndex, foundIndex ) );

			if ( ( endIndex = source.indexOf( end, foundIndex + start.length() ) ) == -1 )
			{
				// With no closing end, only the first character of start is kept and the search
				// resumes one character later, so an unmatched start stays in the output
				// unchanged.
				buffer.append( source.charAt( foundIndex ) );

				startIndex = foundIndex + 1;
			}
			else
			{
				// Increment the start index and continue.
				startIndex = endIndex + end.length();
			}
		}

		buffer.append( source.substring( startIndex ) );

		return buffer.toString();
	}

	/**
	 * Parses a string that represents a Java string literal and escapes any
	 * special characters represented within.
	 *
	 * @param   javaStringLiteral  A string that contains a Java string literal in raw
	 *                             form that requires escaping.
	 * @return  A string that contains the escaped string literal.
	 */
	public static String escapeJavaStringLiteral( String javaStringLiteral )
	{
		StringBuffer buffer = new StringBuffer();

		for ( int i = 0;  i < javaStringLiteral.length();  i++ )
		{
			char c = javaStringLiteral.charAt( i );

			switch ( c )
			{
				case '\t':
					buffer.append( "\\t" );
					break;
				case '\n':
					buffer.append( "\\n" );
					break;
				case '\f':
					buffer.append( "\\f" );
					break;
				case '\r':
					buffer.append( "\\r" );
					break;
			   case '\"':
					buffer.append( "\\\"" );
					break;
				case '\\':
					buffer.append( "\\\\" );
					break;
				default:
					if ( c <= 0x1f || c >= 0x7F )
					{
						buffer.append( "\\u" );

						String hex = Integer.toHexString( c );

						for ( int j = hex.length();  j < 4;  j++ )
							buffer.append( "0" );

						buffer.append( hex );
					}
					else
						buffer.append( c );
			}
		}

		return buffer.toString();
	}

	/**
	 * Parses a string that represents a VB string literal and escapes any
	 * special characters represented within.  The method assumes that the
	 * literal remains enclosed within quotes (&quot;) on both ends.
	 *
	 * @param   vbStringLiteral  A string that contains a VB string literal in raw
	 *                           form that requires escaping.
	 * @return  A string that contains the escaped string literal.
	 */
	public static String escapeVBStringLiteral( String vbStringLiteral )
	{
		StringBuffer    stringBuffer = new StringBuffer();
		char            c;

		for ( int i = 0;  i < vbStringLiteral.length();  i++ )
		{
			c = vbStringLiteral.charAt( i );

			switch ( c )
			{
				case '"':
					stringBuffer.append( "\"\"" );
					break;
				default:
					// Closes the quoted literal, splices in Chr(code) and reopens it, e.g. a tab
					// becomes "&Chr(9)&". This relies on the caller's surrounding quotes.
					if ( c <= 0x1f || c >= 0x7F )
					{
						stringBuffer.append( "\"&Chr(" );
						stringBuffer.append( (int)c );
						stringBuffer.append( ")&\"" );
					}
					else
						stringBuffer.append( c );
			}
		}

		return stringBuffer.toString();
	}

	/**
	 * Parses a string that represents a CFML string literal and escapes any
	 * special characters represented within.  The method assumes that the
	 * literal remains enclosed within quotes (&quot;) on both ends.
	 *
	 * @param   cfStringLiteral  A string that contains a CFML string literal in raw
	 *                           form that requires escaping.
	 * @return  A string that contains the escaped string literal.
	 */
	public static String escapeCFMStringLiteral( String cfStringLiteral )
	{
		StringBuffer    stringBuffer = new StringBuffer();
		char            c;

		for ( int i = 0;  i < cfStringLiteral.length();  i++ )
		{
			c = cfStringLiteral.charAt( i );

			switch ( c )
			{
				case '"':
					stringBuffer.append( "\"\"" );
					break;
				// A lone # would start a CFML expression, so it is doubled.
				case '#':
					stringBuffer.append( "##" );
					break;
				default:
					// Same splicing as the VB form, using #Chr(code)# inside the quoted string.
					if ( c <= 0x1f || c >= 0x7F )
					{
						stringBuffer.append( "#Chr(" );
						stringBuffer.append( (int)c );
						stringBuffer.append( ")#" );
					}
					else
						stringBuffer.append( c );
			}
		}

		return stringBuffer.toString();
	}

	/**
	 * Generate an expression to be output to the page that represents a text
	 * message on the page signifying an exception has occurred.
	 *
	 * @param   message     The message text.
	 * @param   expression  A string that represents an expression to be
	 *                      formally applied to the exception's message.
	 * @return  An expression to be output to the page.
	 */
	public static String generateJavaErrorText( String message, String expression )
	{
		// The message is encoded before the marker is replaced, so the spliced expression itself
		// stays unencoded. The result closes and reopens the caller's string literal: "+expr+".
		return StringUtil.replace(  EXCEPTION_REPLACEMENT, "\"+" + expression+ "+\"", StringUtil.encodeForSGML( message ) );
	}

	/**
	 * Generate an expression to be output to the page that represents a text
	 * message on the page signifying an exception has occurred.
	 *
	 * @param   message     The message text.
	 * @param   expression  A string that represents an expression to be
	 *                      formally applied to the exception's message.
	 * @return  An expression to be output to the page.
	 */
	public static String generateVBErrorText( String message, String expression )
	{
		return StringUtil.replace(  EXCEPTION_REPLACEMENT, "\"&"+ expression + "&\"", StringUtil.encodeForSGML( message ) );
	}

	/**
	 * Generate an expression to be output to the page that represents a text
	 * message on the page signifying an exception has occurred.
	 *
	 * @param   message     The message text.
	 * @param   expression  A string that represents an expression to be
	 *                      formally applied to the exception's message.
	 * @param   quotes      Whether quotes should be inserted around the expression.
	 * @return  An expression to be output to the page.
	 */
	public static String generateCFMErrorText( String message, String expression, boolean quotes )
	{
		// Encoding and # doubling happen before the expression is inserted, so the expression's
		// own # delimiters stay single.
		message = StringUtil.encodeForSGML( message );

		StringBuffer buffer = new StringBuffer();

		// Escape pound signs.
		for ( int i = 0;  i < message.length();  i++ )
		{
			char c = message.charAt( i );

			if ( c == '#' )
				buffer.append( "##" );
			else
				buffer.append( c );
		}

		message = buffer.toString();

		// With quotes the expression is spliced as "&#expr#&"; without them as #expr#, for use
		// inside an already quoted string.
		return StringUtil.replace(  EXCEPTION_REPLACEMENT,
									( quotes ? "\"&" : "" )
								  + "#"
								  + expression
								  + "#"
								  + ( quotes ? "&\"" : "" )

								  , message );
	}

	/**
	 * Retrieves a stylesheet from a URL, applies a set of styles based on the
	 * element name and class name, and returns the XML result as a DOM tree.
	 *
	 * @param   base          The base DOM element, used to create new elements.
	 * @param   projectUrl    The URL that specifies the BranoRel server project.
	 * @param   stylesheet    The URL that specifies the BranoRel server stylesheet.
	 * @param   markupStyle   The markup style to use in generation.
	 * @param   element       The name of the element for which to obtain the CSS definition.
	 * @param   classId       The class name of the element for which to obtain the definition.
	 * @return  A DOM tree containing a list of CSS properties from a stylesheet.
	 */
	public static Node getCSSAttributes( Node base, String projectUrl, String stylesheet, String markupStyle, String element, String classId )
	{
		Element resultNode = base.getOwnerDocument().createElement( RESULT_ELEMENT );

		addCSSAttributes( resultNode, projectUrl, stylesheet, markupStyle, element, classId );

		return resultNode;
	}

	/**
	 * Retrieves a stylesheet from a URL, applies a set of styles based on the
	 * element name and class name, and adds them as attributes to the given node.
	 *
	 * @param   output        The XML node to which the CSS attributes are to be added.
	 * @param   projectUrl    The URL that specifies the BranoRel server project.
	 * @param   stylesheet    The URL that specifies the BranoRel server stylesheet.
	 * @param   markupStyle   The markup style to use in generation.
	 * @param   element       The name of the element for which to obtain the CSS definition.
	 * @param   classId       The class name of the element for which to obtain the definition.
	 */
	public static void addCSSAttributes( Element output, String projectUrl, String stylesheet, String markupStyle, String element, String classId )
	{
		StyleSheetBundle styleSheetBundle = null;

		try
		{
			// Any failure, including a reply that is not a StyleSheetBundle, is swallowed and
			// leaves output unchanged.
			styleSheetBundle = (StyleSheetBundle)new NSToolKit( projectUrl ).getServerReply( stylesheet, null ).getContentObject();

		}
		catch ( Throwable ignore )
		{
		}

		if ( styleSheetBundle == null )
			return;

		addCSSAttributes( output, styleSheetBundle, markupStyle, element, classId );
	}

	/**
	 * Obtains CSS properties from a stylesheet, applies a set of styles based on the
	 * element name and class name, and adds them as attributes to the given node.
	 *
	 * @param   output            The resultant XML node to which to add the CSS properties.
	 * @param   styleSheetBundle  The <code>StyleSheetBundle</code> containing the CSS definition.
	 * @param   markupStyle       The markup style to use in generation.
	 * @param   element           The name of the element for which to obtain the CSS definition.
	 * @param   classId           The class name of the element for which to obtain the definition.
	 */
	public static void addCSSAttributes( Element output, StyleSheetBundle styleSheetBundle, String markupStyle, String element, String classId )
	{
		if ( styleSheetBundle == null )
			return;

		String[][]   cssAttributes = null;

		try
		{
			// Only the exact, case-sensitive value "fo" selects FO markup; anything else uses
			// HTML.
			cssAttributes = MarkupGenerator.getCSSAttributes( FO_TYPE.equals( markupStyle ) ? FO.getDefault() : HTML.getDefault(),
			                                          getMarkupElement( element ),
			                                          styleSheetBundle,
			                                          false,
			                                          classId,
			                                          FO_TYPE.equals( markupStyle ) );
		}
		catch ( Exception ex )
		{
		}

		for ( int i = 0;  cssAttributes != null && i < cssAttributes.length;  i++ )
		{
			String[] attributeEntry = cssAttributes[ i ];

			// Only name/value pairs are applied. A later duplicate name overwrites an earlier one.
			if ( attributeEntry != null && attributeEntry.length == 2 )
				output.setAttribute( attributeEntry[ 0 ], attributeEntry[ 1 ] );
		}

	}

	/**
	 * Retrieves the markup element on which to search for definition in the
	 * stylesheet bundle.
	 *
	 * @param   elementName  A string that contains an element name.
	 * @return  An int that represents a markup element.
	 */
	protected static int getMarkupElement( String elementName )
	{
		// Names other than "cell" and "body" get the same value as "text".
		return ( TEXT_ELEMENT.equals( elementName ) ) ? Markup.TEXT_ELEMENT : ( ( CELL_ELEMENT.equals( elementName ) ) ? Markup.TABLE_CELL_ELEMENT : ( ( BODY_ELEMENT.equals( elementName ) ) ? Markup.BODY_ELEMENT : Markup.TEXT_ELEMENT  ) );
	}

	/**
	 * Finds all the elements with the given name contained within the element passed.
	 *
	 * @param  element The <code>Node</code> from which to search for completion.
	 * @param  name A <code>String</code> containing the name of the elements for which to search.
	 * @return A <code>NodeList</code> containing the elements found.
	 */
	public static NodeList getElementsByTagName( Node element, String name )
	{
		Vector vElements = new Vector();

		// Only direct children are searched, and names match exactly, prefix included. This
		// differs from the DOM method of the same name, which searches all descendants. The result
		// is a snapshot, not a live list.
		NodeList elements = element.getChildNodes();

		for ( int index = 0;  index < elements.getLength();  index++ )
		{
			Node e = elements.item( index );

			if ( name.equals( e.getNodeName() ) )
				vElements.addElement( e );
		}

		return new VectorNodeList( vElements );
	}

	/**
	 * Obtains an attribute value.
	 *
	 * @param   element  The name of element from which to obtain the node's attribute.
	 * @param   name     The name of the attribute to query.
	 * @return  The value of the attribute name passed, or <code>null</code> if a
	 *          value can not be found.
	 */
	public static String getAttribute( Node element, String name )
	{
		// Non-element nodes and null give null. An element lacking the attribute gives "", as in
		// the DOM.
		if ( element != null && element instanceof Element )
			return ( (Element)element ).getAttribute( name );

		return null;
	}

	/**
	 * Returns the standard format of a comment line in a generated file.
	 *
	 * @return The string that represents the comment line format.
	 */
	public static String getCommentLine()
	{
		return COMMENT_FORMAT;
	}

	/**
	 * Calculates the width of an image from a byte array representation of
	 * the image.
	 *
	 * @param  src  A byte array containing a representation of an image.
	 * @return The width of the image in pixels.
	 */
	public static String getImageWidth( byte[] src )
	{
		String width = "";
		int    value = 0;

		try
		{
			// Unreadable data, an unsupported format or a zero width all give "".
			BufferedImage bufferedImage = ImageIO.read( new ByteArrayInputStream( src ) );

			if ( bufferedImage != null )
				value = bufferedImage.getWidth();

			width = ( value > 0 ) ? String.valueOf( value ) : "";
		}
		catch ( Exception ignore )
		{
		}

		return width;
	}

	/**
	 * An adaptor between the <code>NodeList</code> interface and a
	 * <code>Vector</code> object.
	 */
	static class VectorNodeList implements NodeList
	{
		/**
		 * A collection of <code>Node</code> objects.
		 */
		Vector nodes;

		/**
		 * Constructs an instance of the class.
		 */
		VectorNodeList( Vector nodes )
		{
			// The vector is held as given, so later changes to it show through this list.
			this.nodes = nodes;
		}

		/*
		 * Inherited.
		 */
		@Override
		public int getLength()
		{
			return nodes.size();
		}

		/*
		 * Inherited.
		 */
		@Override
		public Node item( int index )
		{
			// An index outside 0 to getLength()-1 throws from Vector.elementAt instead of
			// returning null, so callers must stay in range.
			return (Node)nodes.elementAt( index );
		}
	}
}
