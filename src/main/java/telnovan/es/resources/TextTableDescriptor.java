/*
 * Holds the settings for rendering one data table: columns, rows, single cells, defaults for each,
 * scrolling, title and caption, drilldown lists and pagination. Settings arrive as a flat
 * key/value table (a properties file, a URL, a Properties object or a Hashtable), which
 * loadFromTable parses into fields and Row, Column and Cell objects; persist writes them back
 * under the same keys. At render time callers ask by row and column index, and lookups go from the
 * most specific object to the least: cell, then row, then column or default. Style getters return
 * ready-to-insert class and style attribute text. Column and Row objects also remember the last
 * value seen for distinct checks, so those calls depend on the order in which rows are asked.
 */
package telnovan.es.resources;

import telnovan.es.util.StringUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads change state as well as setters do: checkColumnDistinct, checkRowDistinct and
 * appendColumnLabelStyle update stored Column and Row objects, so an instance that is reused
 * carries that state from one pass to the next.
 */
public class TextTableDescriptor 
{
  /**
   * Values of tablePaginationAlign, compared ignoring case by isTablePaginationAtTop and
   * isTablePaginationAtBottom.
   */
  public static final String PLACEMENT_TOP = "TOP";
  public static final String PLACEMENT_BOTTOM = "BOTTOM";
  public static final String PLACEMENT_TOP_BOTTOM = "TOPANDBOTTOM";

  /**
   * Of these, only ALIGN_CENTER is used here, as the starting value of
   * tablePaginationHorizontalAlignDefault.
   */
  public static final String ALIGN_CENTER = "CENTER";
  public static final String ALIGN_LEFT = "LEFT";
  public static final String ALIGN_RIGHT = "RIGHT";

  /**
   * Key prefixes for the default objects. loadFromTable builds a default only when some key starts
   * with its prefix, such as columnDefaultStyle, and persist writes the defaults back under the
   * same prefixes.
   */
  public static final String COLUMN_DEFAULT = "columnDefault";
  public static final String ROW_DEFAULT = "rowDefault";
  public static final String CELL_DEFAULT = "cellDefault";

  /**
   * Fallback attribute text for the first, previous, next and last links when neither a style nor
   * a class is set. The leading space lets it follow a tag name directly.
   */
  public static final String NAVIGATION_DEF_STYLE = " style=\"text-decoration:none;\"";

  //template parameter fields
  private Vector columns = null;
  /**
   * Rows keyed by their exact configured name, such as FIRST, LAST or ROW_3. rowNames keeps the
   * same names in insertion order for index access and persist. Both are created together and stay
   * null when no row list was loaded or added.
   */
  private Hashtable rowsByName = null;
  /**
   * Cells keyed by name. Names loaded from a table are upper-cased so that getCell's
   * CELL_<row>_<column> lookups match, while addNewCell and putCell store names as given.
   */
  private Hashtable cellsByName = null;  
  /**
   * Only columns whose id starts with COLUMN_ are indexed here. While this stays null,
   * getColumn(int) falls back to plain position in columns.
   */
  private Hashtable columnsByName = null;  
  private Vector rowNames = null;
  private Vector cellNames = null;

  private String tableDataSource = null;
  private String tableDataColumnFilter = null;
  private String tableDataRowFilter = null;

  private String tableID = null;

  private String tableName = null;

  /**
   * Read from the key tableScroll. The value NONE means no scrolling, and the six size fields
   * below are then neither loaded nor persisted.
   */
  private String tableScroll = null;

  /**
   * Scroll sizes are kept as strings; their getters substitute fixed defaults when a size is
   * unset.
   */
  private String tableScrollWidth = null;
  private String tableScrollHeight = null;
  private String tableScrollLeftColumnWidth = null;
  private String tableScrollTopRowHeight = null;
  private String tableScrollVScrollbarWidth = null;
  private String tableScrollHScrollbarHeight = null;

  private String tableStyle = null;
  private String tableStyleSheet = null;
  private String tableClass = null;

  private String tableTitle = null;
  private String tableTitleStyle = null;
  private String tableTitleClass = null;

  private String tableCaption = null;
  private String tableCaptionStyle = null;
  private String tableCaptionClass = null;
  private String tableLinkStyle = null;
  private String tableLinkClass = null;

  private String parseDateFormat = null;

  /**
   * Besides being a render flag, it makes setLastColumnIndex shift the stored last column by one.
   */
  private boolean lineNumberingEnabled = false;    
  private boolean firstRowIsColumnNames = false;

  /**
   * Extra style that getRowStyles applies to even row indexes, in addition to any style of the row
   * itself.
   */
  private Row alternateRow = null;
  private Column defaultColumn = null;
  private Row defaultRow = null;
  private Cell defaultCell = null;

  /**
   * -1 means no last row is known, so isLastRow matches no real row until pagination or
   * setLastRowIndex sets a value.
   */
  private int lastRowIndex = -1;
  /**
   * Holds the last column index after the line-numbering shift applied by setLastColumnIndex; -1
   * until that method is called.
   */
  private int lastColumnIndex = -1;

  /**
   * When true, persist writes newlines in the title, caption and column labels as a backslash
   * followed by n.
   */
  private boolean encodeCaptionOutputs = false;
  private boolean resolveStyles = false;

  private String columnDrilldownVars = null;
  private String columnHeaderDrilldownVars = null;
  
  private String rowDrilldownVars = null;

  private String cellDrilldownVars = null;

  private String columnDrilldownCols = null;
  private String columnHeaderDrilldownCols = null;
  private String rowDrilldownCols = null;
  private String cellDrilldownCols = null;

  private String columnDrilldownRows = null;
  private String columnDrilldownRowsVars = null;

  /**
   * Absolute index of the first row shown, set from the offset key when pagination is on. getStyle
   * subtracts it before looking up row styles.
   */
  private int firstRowIndex = 0;

  // Pagination tags
  private boolean tablePagination = false;
  /**
   * The starting value 10 holds only for instances that never load a table; loadFromTable sets it
   * to 0 when the key is absent.
   */
  private int tablePaginationPageSize = 10;

  private String tablePaginationStyle = null;
  private String tablePaginationClass = null;

  private String tablePaginationIndexStyle = null;
  private String tablePaginationIndexClass = null;

  private String tablePaginationSelectedIndexStyle = null;
  private String tablePaginationSelectedIndexClass = null;

  private String tablePaginationNextStyle = null;
  private String tablePaginationNextClass = null;
  private String tablePaginationNextLabel = null;
  private boolean tablePaginationNextEnabled = true;

  private String tablePaginationLastStyle = null;
  private String tablePaginationLastClass = null;
  private String tablePaginationLastLabel = null;
  private boolean tablePaginationLastEnabled = true;

  private String tablePaginationPreviousStyle = null;
  private String tablePaginationPreviousClass = null;
  private String tablePaginationPreviousLabel = null;
  private boolean tablePaginationPreviousEnabled = true;

  private String tablePaginationFirstStyle = null;
  private String tablePaginationFirstClass = null;
  private String tablePaginationFirstLabel = null;
  private boolean tablePaginationFirstEnabled = true;

  private String tablePaginationAlign = null;
  private String tablePaginationHorizontalAlign = null;
  /**
   * loadFromTable uses this when tablePaginationHorizontalAlign is missing or blank, so a
   * different default must be set before loading.
   */
  private String tablePaginationHorizontalAlignDefault = ALIGN_CENTER;

  /**
   * As with the page size, loadFromTable replaces the starting value 10 with 0 when the key is
   * absent.
   */
  private int tablePaginationPagesNum = 10;

  /**
   * Caller-supplied parameters; within this class they are only stored and handed back by
   * getClientParam.
   */
  private Hashtable clientParams = null;

  public boolean dirty = false;

  // If true, an empty parameter returns null
  private boolean emptyParametersAsNull = false;

  /**
   * Leaves every collection null. Use the add and put methods, or a load method, to fill it.
   */
  public TextTableDescriptor()
  {
  }

  /**
   * @param p_filename - property file with keys for each column
   */
  public TextTableDescriptor(String p_filename)
  {
    // Load errors are printed by loadPropertiesFromFile rather than thrown, so a bad path still
    // yields an instance holding whatever was read before the failure.
    loadPropertiesFromFile(p_filename);
  }

  public TextTableDescriptor(Hashtable p_table)
  {
    // A pagination number that fails to parse throws out of loadFromTable partway; fields read
    // before that point keep their new values.
    try 
      {
	loadFromTable(p_table);
      }
    catch(Exception e)
      {
	e.printStackTrace();
      }
  }

  /**
   * Load a value properties file to set column value names
   */
  public void loadPropertiesFromFile(String p_filename)
  {
    try 
      {      
	InputStream inputStream;
			
	// Any name starting with http in any letter case, which includes https, is opened as a URL;
	// everything else is treated as a local file path.
	if (p_filename.toLowerCase().startsWith("http"))
	  {
	    URL url=new URL(p_filename);
	    inputStream=url.openStream(); 	  
	  }
	else
	  inputStream=new FileInputStream(p_filename);
	    
	Properties properties = new Properties();
	// The stream is closed even when load throws; the exception then reaches the outer catch.
	try
	  {
	    properties.load(inputStream);
	  }
	finally
	  {
	    inputStream.close();
	  }
	// Parsing into fields starts only after the stream is closed, so a parse failure here cannot
	// leave the stream open.
	loadFromTable(properties);
      }
    catch (MalformedURLException e) 
      {
	// A malformed URL is reported apart from other failures. In both cases the method returns
	// normally, with the fields loaded so far.
	e.printStackTrace();
	System.out.println("loadPropertiesFromFile failed bad filename: " + e);
      }
    catch(Exception e)
      {
	e.printStackTrace();
	System.out.println("loadPropertiesFromFile failed: " + e);
      }
  }

  /**
   * Loads from an already parsed Properties. As with the file loader, failures are printed rather
   * than thrown, here without a stack trace.
   */
  public void loadProperties(Properties p_prop)
  {
    try 
      {      
	loadFromTable(p_prop);
      }
    catch(Exception e)
      {
	System.out.println("loadProperties failed: " + e);
      }
  }

  /**
    * @return value stored in column descriptor property file
    */
  private String readParam(Hashtable p_table, String p_param) 
  {
    // A missing key yields null; readParamOrDefault handles the trimming and blank values.
    return readParamOrDefault(p_table, p_param, null);
  }	

  private String readParamOrDefault(Hashtable p_table, String p_param, String p_defaultVal) 
  {
        // Values are trimmed. With emptyParametersAsNull on, a value that is present but blank
        // gives null rather than p_defaultVal. Example: tablePaginationNextLabel set to spaces
        // gives null with the flag on and an empty string with it off, but never the default >.
        String val = (String) p_table.get(p_param);
        if (val != null) {
            if (emptyParametersAsNull && val.trim().length() == 0) {
                    return null;
            }
            return val.trim();
        }

        // Return the default value
        return p_defaultVal;
  }

  /**
   * Static, so emptyParametersAsNull does not apply: a blank value counts as present and reads as
   * false. Only true, in any letter case, gives true; yes gives false, and a missing key gives
   * defaultVal.
   */
  private static boolean readBooleanParam(Hashtable p_table, String p_param, boolean defaultVal) 
  {
        // Read as a String first since the value may be missing
        String val = (String) p_table.get(p_param);
        if (val != null) {
		// Something is there so the boolean was set
		return Boolean.valueOf(val.trim()).booleanValue();
        }

        // Return the default value
        return defaultVal;
  }

  /**
   * @param p_table - key value pairs to read from properties file for columns
   */
  private void loadFromTable(Hashtable p_table)
  {
    // Columns are rebuilt on every load, and rows are cleared when no row list is given.
    // columnsByName, cells, defaults and the alternate row are replaced only when their keys
    // appear, so a second load into the same instance keeps those from the first.
    columns = new Vector();

		tableDataSource = readParam(p_table, "tableDataSource");
		tableDataColumnFilter = readParam(p_table, "tableDataColumnFilter");
    tableDataRowFilter = readParam(p_table, "tableDataRowFilter");
		
		tableID = readParam(p_table, "tableID");
		tableName = readParam(p_table, "tableName");
    parseDateFormat = readParam(p_table, "parseDateFormat");

		tableScroll = readParam(p_table,"tableScroll");
		// The six scroll sizes are read only when scrolling is on; otherwise they keep their
		// previous values.
		if (tableScroll != null && !tableScroll.equals("NONE"))
		{
		  tableScrollWidth = readParam(p_table,"tableScrollWidth");
		  tableScrollHeight = readParam(p_table,"tableScrollHeight");
		  tableScrollLeftColumnWidth = readParam(p_table,"tableScrollLeftColumnWidth");
		  tableScrollTopRowHeight = readParam(p_table,"tableScrollTopRowHeight");
		  tableScrollVScrollbarWidth = readParam(p_table,"tableScrollVScrollbarWidth");
		  tableScrollHScrollbarHeight = readParam(p_table,"tableScrollHScrollbarHeight");
		}
		tableStyle = readParam(p_table, "tableStyle");
    tableStyleSheet = readParam(p_table, "tableStyleSheet");
    tableClass = readParam(p_table, "tableClass");    
    tableTitle = readParam(p_table, "tableTitle");
    tableTitleStyle = readParam(p_table, "tableTitleStyle");
    tableTitleClass = readParam(p_table, "tableTitleClass");
    tableCaption = readParam(p_table, "tableCaption");
    tableCaptionStyle = readParam(p_table, "tableCaptionStyle");
    tableCaptionClass = readParam(p_table, "tableCaptionClass");

    tableLinkStyle = readParam(p_table, "tableLinkStyle");
    tableLinkClass = readParam(p_table, "tableLinkClass");
		
    columnDrilldownVars = readParam(p_table, "columnDrilldownVars");
    columnHeaderDrilldownVars = readParam(p_table, "columnHeaderDrilldownVars");
    
    rowDrilldownVars = readParam(p_table, "rowDrilldownVars");
    cellDrilldownVars = readParam(p_table, "cellDrilldownVars");
		
    columnDrilldownCols = readParam(p_table, "columnDrilldownCols");
    columnHeaderDrilldownCols = readParam(p_table, "columnHeaderDrilldownCols");
    rowDrilldownCols = readParam(p_table, "rowDrilldownCols");
    cellDrilldownCols = readParam(p_table, "cellDrilldownCols");
		
    columnDrilldownRows = readParam(p_table,"columnDrilldownRows");
    columnDrilldownRowsVars = readParam(p_table, "columnDrilldownRowsVars");

    // These three flags keep their current value when the key is absent, unlike the pagination
    // link flags below, which fall back to true.
    String resolveStyleBool = readParam(p_table,"tableResolveStyles");   
    if (resolveStyleBool != null)
      {
				resolveStyles = resolveStyleBool.trim().toLowerCase().equals("true");
      }
    
    String lineNumBool = readParam(p_table,"lineNumberingEnabled");
    if (lineNumBool != null)
      {
				lineNumberingEnabled = lineNumBool.trim().toLowerCase().equals("true");
      }
    
    String firstRowBool = readParam(p_table,"firstRowIsColumnNames");
    if (firstRowBool != null)
      {
				firstRowIsColumnNames = firstRowBool.trim().toLowerCase().equals("true");
      }
    
    // Column ids are separated by whitespace, such as COLUMN_0 COLUMN_1 amount. Every id becomes a
    // Column in list order, but only the COLUMN_ ones are also indexed by name.
    String columnList = readParam(p_table,"columnNames");
    if (columnList != null)
      {
				StringTokenizer tokens = new StringTokenizer(columnList);
		
				while(tokens.hasMoreTokens()) 
				{
		  		String columnId = tokens.nextToken();

		  		Column column = new Column();
		  		readColumnParams(column, columnId, p_table);
		  		columns.add(column);
		      addColumnEntry(columnId, column);
				}    
      }
		
    String rowList = readParam(p_table,"rowNames");
    // highlightRows is read only when rowNames is absent; when both exist, rowNames wins.
    if (rowList == null)
		{
		  //fall back to the highlighted rows list
		  rowList = readParam(p_table,"highlightRows");
		}
    if (rowList != null)
      {
				rowNames = new Vector();
				rowsByName = new Hashtable();
		
				StringTokenizer tokens = new StringTokenizer(rowList);
				
				while(tokens.hasMoreTokens()) 
		    {
		  		String rowName = tokens.nextToken();

		  		Row row = new Row();
		  		readRowParams(row, rowName, p_table);
		  		// Row names keep their case, so rows must be named exactly FIRST, LAST or ROW_<n>
		  		// for getRow to find them by position.
		  		addRowEntry(rowName,row);
		    }
      }
    else
      {
		  	rowsByName = null;
      }

    String cellList = readParam(p_table,"cellNames");
    if (cellList != null)
    {
        cellsByName = new Hashtable();
        cellNames = new Vector();

        StringTokenizer tokens = new StringTokenizer(cellList);

        while (tokens.hasMoreTokens())
        {
            String cellName = tokens.nextToken();

            Cell cell = new Cell();
            // Parameters are read with the name as written, such as cell_2_3Style, before the name
            // is upper-cased for storage.
            readCellParams(cell, cellName, p_table);

            // Upper-casing lets a list entry such as cell_2_3 match getCell's lookup of CELL_2_3.
            cellsByName.put(cellName.toUpperCase(), cell);
            cellNames.addElement(cellName.toUpperCase());
        }
    }

    //create alternate row style
    String altRowStyle = readParam(p_table,"alternateRowStyle");
    String altRowClass = readParam(p_table, "alternateRowClass");

    // Either key alone is enough to create the alternate row; the other field then stays null.
    if (altRowStyle != null || altRowClass != null)
      {
				alternateRow = new Row();
				alternateRow.style = altRowStyle;
				alternateRow.styleClass = altRowClass;
      }

    // The prefix test ignores case but the reads use the exact prefix, so a key such as
    // COLUMNDEFAULTStyle creates a default column whose fields all stay null.
    if (hasKeyWithPrefix(COLUMN_DEFAULT, p_table))
      {
				defaultColumn = new Column();
				readColumnParams(defaultColumn, COLUMN_DEFAULT,p_table);
      }
    if (hasKeyWithPrefix(ROW_DEFAULT, p_table))
      {
				defaultRow = new Row();
				readRowParams(defaultRow, ROW_DEFAULT,p_table);
      }
    if (hasKeyWithPrefix(CELL_DEFAULT, p_table))
    {
        defaultCell = new Cell();
        readCellParams(defaultCell, CELL_DEFAULT,p_table);
    }

    //-------------------- Table pagination tags --------------------//
    // Base TDS tags
    tablePagination = "true".equals(readParam(p_table, "tablePagination"));
    String tablePaginationPageSizeStr = readParam(p_table, "tablePaginationPageSize");
    // A missing size becomes 0, which later leaves lastRowIndex untouched. A non-numeric size
    // throws NumberFormatException out of this method.
    tablePaginationPageSize = tablePaginationPageSizeStr == null ? 0 : Integer.parseInt(tablePaginationPageSizeStr);

    //General pagination style tags 
    tablePaginationStyle = readParam(p_table, "tablePaginationStyle");
    tablePaginationClass = readParam(p_table, "tablePaginationClass");

    //Page number style tags 
    tablePaginationIndexStyle = readParam(p_table, "tablePaginationIndexStyle");
    tablePaginationIndexClass = readParam(p_table, "tablePaginationIndexClass");

    //Selected page number style tags 
    tablePaginationSelectedIndexStyle = readParam(p_table, "tablePaginationSelectedIndexStyle");
    tablePaginationSelectedIndexClass = readParam(p_table, "tablePaginationSelectedIndexClass");

    //Next page navigation style tags 
    tablePaginationNextStyle = readParam(p_table, "tablePaginationNextStyle");
    tablePaginationNextClass = readParam(p_table, "tablePaginationNextClass");
    // The navigation labels default to >, >>, < and << when their keys are missing.
    tablePaginationNextLabel = readParamOrDefault(p_table, "tablePaginationNextLabel", ">");
    // Each navigation link is enabled when its key is missing or true, and disabled by any other
    // value.
    tablePaginationNextEnabled = readBooleanParam(p_table, "tablePaginationNextEnabled", true);

    //Last page navigation style tags 
    tablePaginationLastStyle = readParam(p_table, "tablePaginationLastStyle");
    tablePaginationLastClass = readParam(p_table, "tablePaginationLastClass");
    tablePaginationLastLabel = readParamOrDefault(p_table, "tablePaginationLastLabel",">>");
    tablePaginationLastEnabled = readBooleanParam(p_table, "tablePaginationLastEnabled",true);

    //Previous page navigation style tags 
    tablePaginationPreviousStyle = readParam(p_table, "tablePaginationPreviousStyle");
    tablePaginationPreviousClass = readParam(p_table, "tablePaginationPreviousClass");
    tablePaginationPreviousLabel = readParamOrDefault(p_table, "tablePaginationPreviousLabel","<");
    tablePaginationPreviousEnabled = readBooleanParam(p_table, "tablePaginationPreviousEnabled",true);

    //First page navigation style tags 
    tablePaginationFirstStyle = readParam(p_table, "tablePaginationFirstStyle");
    tablePaginationFirstClass = readParam(p_table, "tablePaginationFirstClass");
    tablePaginationFirstLabel = readParamOrDefault(p_table, "tablePaginationFirstLabel","<<");
    tablePaginationFirstEnabled = readBooleanParam(p_table, "tablePaginationFirstEnabled",true);

    // Position of the pagination with respect to the table
    tablePaginationAlign = readParam(p_table, "tablePaginationAlign");

    // Horizontal alignment of the whole pagination
    tablePaginationHorizontalAlign = readParam(p_table, "tablePaginationHorizontalAlign");
    // A blank or missing alignment takes the configurable default, which is CENTER unless it was
    // changed before loading. After a load this field is therefore never null.
    if (tablePaginationHorizontalAlign == null || tablePaginationHorizontalAlign.trim().equalsIgnoreCase("")) {
        tablePaginationHorizontalAlign = tablePaginationHorizontalAlignDefault;
    }

    // Number of pages
    String tablePaginationPagesNumStr = readParam(p_table, "tablePaginationPagesNum");
    // As with the page size, a missing value becomes 0 and a non-numeric one throws.
    tablePaginationPagesNum = tablePaginationPagesNumStr == null ? 0 : Integer.parseInt(tablePaginationPagesNumStr);

    // Only if the pagination is enabled
    if (tablePagination) {
        // What page needs to be loaded...
        String offsetStr = readParam(p_table, "offset");
        // offset is the absolute index of the first row on the requested page; an empty offset
        // keeps the current firstRowIndex.
        if (offsetStr != null && offsetStr.length() > 0) {
            this.firstRowIndex = Integer.parseInt(offsetStr);
        }
        if (tablePaginationPageSize > 0) {
            // Example: offset 20 and page size 10 cover rows 20 to 29, so lastRowIndex becomes 29
            // and getRow(29) applies the LAST row. With no offset, the first page covers 0 to 9.
            this.lastRowIndex = firstRowIndex + tablePaginationPageSize - 1;
        }
    }
    //-------------------- Table pagination tags --------------------//
  }

  /**
   * Scans the keys until one starts with the prefix, ignoring case. Every key must be a String, or
   * the cast fails.
   */
  private boolean hasKeyWithPrefix(String p_prefix, Hashtable hash)
  {
    String searchKey = p_prefix.toLowerCase();

    Set keys = hash.keySet();
    Iterator itr = keys.iterator();

    boolean found = false;
    
    while (itr.hasNext())
      {
				String key = (String) itr.next();

				if (key.toLowerCase().startsWith(searchKey))
				{
		  		found = true;
		  		break;
				}
      }
    
    return found;
  }

	/**
	 * Reads the row settings stored under keys formed from the prefix, such as ROW_2Style or
	 * rowDefaultFormat.
	 */
	private void readRowParams(Row r, String prefix, Hashtable t)
	{
    r.style = readParam(t,prefix + "Style");
    r.styleClass = readParam(t,prefix + "Class");
    r.lineBreak = readParam(t,prefix + "LineBreak");
    r.lineNumberEnabled = readParam(t,prefix + "LineNumberEnabled");
    r.targetURL = readParam(t,prefix + "TargetURL");
    r.disableDrilldown = readParam(t,prefix + "DisableDrilldown");
    r.distinct = readParam(t,prefix + "Distinct");
    r.format = readParam(t,prefix + "Format");
    r.formatType = readParam(t,prefix + "FormatType");  
    r.formatStyle = readParam(t,prefix + "FormatStyle");  

    // SkipFormatCols is a comma list of column indexes, such as 1,3, whose cells ignore this row's
    // format and format type.
    String skipCols = readParam(t,prefix + "SkipFormatCols");
    if (skipCols != null)
    { 
      try
      {
        StringTokenizer tok = new StringTokenizer(skipCols,",");
        // The array is sized before parsing. If a token is not a number, parsing stops there and
        // the remaining slots keep 0.
        r.skipFormatCols = new int[tok.countTokens()];
        
        int count = 0;
        while (tok.hasMoreTokens())
        {
          r.skipFormatCols[count++] = Integer.parseInt(tok.nextToken());
        }
      }
      catch (Exception e)
      {
        //this param is optional
      }
    }
	}
  
	private void readCellParams(Cell c, String prefix, Hashtable t)
	{
    // Cells read the same style, format and drilldown keys as rows, plus Content for fixed cell
    // text.
    c.style = readParam(t,prefix + "Style");
    c.styleClass = readParam(t,prefix + "Class");
    c.format = readParam(t,prefix + "Format");
    c.formatType = readParam(t,prefix + "FormatType");
    c.formatStyle = readParam(t,prefix + "FormatStyle");
    c.content = readParam(t,prefix + "Content");
    c.targetURL = readParam(t,prefix + "TargetURL");
    c.disableDrilldown = readParam(t,prefix + "DisableDrilldown");
	}

  private void readColumnParams(Column c, String prefix, Hashtable t)
  {    
    // The prefix doubles as the column's name, so the default column is named columnDefault.
    c.name = prefix;
    c.label = readParam(t,prefix + "Label");   
    c.labelTargetURL = readParam(t,prefix + "LabelTargetURL");    

    c.format = readParam(t,prefix + "Format");    
    c.formatStyle = readParam(t,prefix + "FormatStyle");    
    c.nullFormat = readParam(t,prefix + "NullFormat");    
    // NullValue is taken raw: it is neither trimmed nor turned into null when blank, so leading
    // and trailing spaces are kept.
    c.nullValue = (String) t.get(prefix + "NullValue");    
    c.formatType = readParam(t,prefix + "FormatType");
      
    c.style = readParam(t,prefix + "Style");    
    c.styleClass = readParam(t,prefix + "Class");
    c.labelStyle = readParam(t,prefix + "LabelStyle");
    c.labelClass = readParam(t,prefix + "LabelClass");
    c.targetURL = readParam(t,prefix + "TargetURL");
      
    c.disableDrilldown = readParam(t,prefix + "DisableDrilldown");
      
    // For the numeric format types, a missing format or style is filled in, and explicit values
    // win. Example: formatType currency with no Format gets $#,##0.00;-$#,##0.00 and
    // text-align:right. The part after the semicolon is the negative form.
    if (c.formatType != null && c.formatType.equalsIgnoreCase("CURRENCY"))
      {
				if (c.format == null)
		    	c.format = "$#,##0.00;-$#,##0.00";
		
				if (c.style == null)
		    	c.style =  "text-align:right;";
      }
    else if (c.formatType != null && c.formatType.equalsIgnoreCase("ACCOUNTING"))
      {
				if (c.format == null)
		    	c.format = "#,##0.00;(#,##0.00)";
		
				if (c.style == null)
		    	c.style =  "text-align:right;";
      }   
    else if (c.formatType != null && c.formatType.equalsIgnoreCase("ACCOUNTINGCURRENCY"))
      {
				// Same pattern and style as ACCOUNTING; the two types differ only where
				// isAccountingCurrencyColumn is checked.
				if (c.format == null)
		    	c.format = "#,##0.00;(#,##0.00)";
		
				if (c.style == null)
		    	c.style =  "text-align:right;";
      }
    else if (c.formatType != null && c.formatType.equalsIgnoreCase("CUSTOMDECIMAL"))
      {
				if (c.format == null)
		    	c.format = "#,##0.00;-#,##0.00";
		
				if (c.style == null)
		    	c.style =  "text-align:right;";
      } 
		c.distinct = readParam(t,prefix + "Distinct");		
  } 

  /**
   * No duplicate check: a name added twice is listed twice in rowNames, while the map keeps the
   * last Row.
   */
  private void addRowEntry(String rowName, Row row)
  {
    rowsByName.put(rowName, row);      
    rowNames.addElement(rowName);     
  }

  private void addColumnEntry(String columnId, Column column)
  {
    // Ids without the COLUMN_ prefix can be reached only by position or by the name scan in
    // getColumn(String).
    if (!columnId.startsWith("COLUMN_")) 
      return;

    if (columnsByName == null)
      {
        columnsByName = new Hashtable();
      }    

    columnsByName.put(columnId, column);      
  }

  public String getTableClass()
  {
    return tableClass;
  }

  public String getTableCaptionClass()
  {
    return tableCaptionClass;    
  }

  public String getTableLinkClass()
  {
    return tableLinkClass;    
  }

  public String getAlternateRowClass()
  {
    if (alternateRow != null)
      return alternateRow.getStyleClass();
    else
      return null;
  }
	
	/**
   * Builds the class and style attribute string;
   * quotes in the style are escaped
   */
  private String buildStyleAttributes(String p_style,String p_styleClass)
  {
    // Blank or missing values give an empty string, so callers can concatenate the result
    // directly.
    return buildStyleAttributesOr(p_style, p_styleClass, "");
  }

	/**
   * Builds the class and style attribute string;
   * returns p_default when neither style nor class is set
   */
  private String buildStyleAttributesOr(String p_style,String p_styleClass, String p_default)
  {
    // The default applies only when both are null; two blank strings give an empty string instead.
    // Example: class x and style color:red give class="x" style="color:red", with a leading space
    // before each attribute.
    if (p_style == null && p_styleClass == null)
		{
		  return p_default;
		}

    StringBuffer s = new StringBuffer("");

    if (p_styleClass != null && p_styleClass.trim().length() > 0)
      {
				s.append(" class=\"" + p_styleClass + "\"");
      }
    if (p_style != null && p_style.trim().length() > 0)
      {
				// Double quotes in the style become &quot; so they cannot close the attribute
				// early: font-family:"Arial" becomes font-family:&quot;Arial&quot;.
				s.append(" style=\"" + StringUtil.replace("\"","&quot;",p_style) + "\"");
      }

    return s.toString();
  }


  /**
   * Return the customized cell for the position, or the default cell
   *
   * @param p_row index
   * @param p_column index
   */
  public Cell getCell(int p_row, int p_column)
  {
      // Lookup is by absolute row and column index, so row 5, column 2 uses the key CELL_5_2. With
      // no match the default cell is returned, which then applies to every position.
      if (cellsByName != null) {
          Cell c = (Cell) cellsByName.get("CELL_" + p_row + "_" + p_column);
          if (c != null) {
              return c;
          }
      }
      if (defaultCell != null) {
          return defaultCell;
      }
      return null;
  }

  public String getCellName(int p_index)
  {
    String name = null;
    
    // An index past the end gives null, but a negative index throws from elementAt.
    if (cellNames == null || p_index >= cellNames.size()) 
      return name;
    
    name = (String)cellNames.elementAt(p_index);

    return name;
  }

  public Cell getCellByIndex(int p_index)
  {
    // Only emptiness is checked; an index past the end throws from elementAt.
    if (cellNames == null || cellNames.size() < 1) 
      return null;
    
    String cellKey = (String)cellNames.elementAt(p_index);

    return (Cell)cellsByName.get(cellKey); 
  }

  /**
   * only return a column instead of default column
   * if one was explicitly created
   */
  public Column getColumn(int p_index)
  {
    return getColumn(p_index, true);
  }

  /**
   * only return a column instead of default column
   * if one was explicitly created
   */
  public Column getColumn(int p_index, boolean p_returnDefault)
  {
    // Before any load or addNewColumn, columns is null and every index gives null.
    if (columns == null) 
	return null;

    if (columnsByName == null)
    {
	    // Without any COLUMN_ ids, columns are matched by position and the default column is never
	    // returned.
	    if (columns.size() <= p_index) 
	      return null;
	
	    return (Column)columns.elementAt(p_index);      
    }

    // Precedence is COLUMN_LAST for the index set by setLastColumnIndex, then COLUMN_<index>, then
    // the default when allowed. Example: with lastColumnIndex 5, index 5 uses COLUMN_LAST if it is
    // defined, and COLUMN_5 otherwise.
    if (isLastColumn(p_index))
      {
	       Column aColumn = (Column) columnsByName.get("COLUMN_LAST");

	       if (aColumn != null)
		 return aColumn;
      }

    //check for custom style and format for this column
    Column aColumn = (Column) columnsByName.get("COLUMN_" + p_index);

    if (aColumn != null)
	    return aColumn;
    
    if (defaultColumn != null && p_returnDefault)
	    return defaultColumn; 

    return null;
  }

  public Column getColumnByIndex(int p_index)
  {
    // Purely positional: it ignores the name map and the default, and the index must be below
    // getNumColumns.
    if (columns == null || columns.size() < 1) 
      return null;

    return (Column)columns.elementAt(p_index);  
  }

  public Column getColumnByName(String p_name)
  {
    if (columnsByName == null || p_name == null) 
      return null;

    // Exact-case lookup among the COLUMN_ ids only.
    return (Column) columnsByName.get(p_name);  
  }

  public Row getRow(int p_index)
  {
	 // With no rows at all, the default row is not returned either.
	 if (rowsByName == null) return null;

    String last = null;
    String first = null;

    // Order is LAST for the index equal to lastRowIndex, FIRST for index 0, then ROW_<index>, then
    // the default row. Example: on a one-row page, index 0 is also the last row, so LAST is used
    // before FIRST.
    if (isLastRow(p_index))
      {
			  Row aRow = (Row) rowsByName.get("LAST");
			  
			  if (aRow != null)
			    return aRow;
      }
		
    if (p_index == 0)
      {
			  Row aRow = (Row) rowsByName.get("FIRST");
			  
			  if (aRow != null)
			    return aRow;
      }
    
    Row aRow = (Row) rowsByName.get("ROW_" + p_index);

    if (aRow != null)
      return aRow;
    else if (defaultRow != null)
      return defaultRow; 

    return null;
  }

  public Row getRowByIndex(int p_index)
  {
    if (rowNames == null || rowNames.size() < 1) 
      return null;

    // Positional lookup through rowNames; the index must be below its size.
    return (Row)rowsByName.get(rowNames.elementAt(p_index));  
  }

  public Row getRowByName(String p_name)
  {
    if (rowsByName == null || p_name == null) 
      return null;

    return (Row)rowsByName.get(p_name);  
  }

  public String getTableStyle()
  {
    // Returns attribute text, not the raw style, so it can be inserted into the table tag.
    return buildStyleAttributes(tableStyle,tableClass);
  }

  public String getTableDataSource()
  {
    return tableDataSource;
  }

  public void setTableDataSource(String p_tableDataSource)
  {
    tableDataSource = p_tableDataSource;
  }

	public String getTableDataColumnFilter()
	{
    return tableDataColumnFilter;
	}

	public void setTableDataColumnFilter(String p_tableDataColumnFilter)
	{
    tableDataColumnFilter = p_tableDataColumnFilter;
	}

	public String getTableDataRowFilter()
	{
    return tableDataRowFilter;
	}

	public void setTableDataRowFilter(String p_tableDataRowFilter)
	{
    tableDataRowFilter = p_tableDataRowFilter;
	}

  public String getTableStyleSheet()
  {
    return tableStyleSheet;
  }

  public void setTableStyleSheet(String p_tableStyleSheet)
  {
    tableStyleSheet = p_tableStyleSheet;
  }  

  public String getTableTitle()
  {
    return tableTitle;
  }

  public String getTableTitleStyle()
  {
    return buildStyleAttributes(tableTitleStyle,tableTitleClass);
  }

  public String getTableCaption()
  {
    return tableCaption;
  }

  public void setTableCaption(String p_caption)
  {
    tableCaption = p_caption;
  }

  public String getTableCaptionStyle()
  {
    return buildStyleAttributes(tableCaptionStyle,tableCaptionClass);
  }

  public String getTableLinkStyle()
  {
    return buildStyleAttributes(tableLinkStyle,tableLinkClass);
  }

  public String getParseDateFormat()
  {
    return parseDateFormat;
  }
  
  public String getColumnName(int p_columnIndex)
  {
    // Goes through getColumn, so an index without its own column reports the default column's name
    // when a default exists.
    Column col = getColumn(p_columnIndex);
    if (col == null) return null;
    
    return col.name;
  }

  public String getColumnLabel(int p_columnIndex)
  {
    Column col = getColumn(p_columnIndex);
    // Returns an empty string rather than null, so the label can be written out directly.
    if (col == null) return "";
    if (col.label == null) return "";
    
    return col.label;
  }

  public String getColumnDefaultClass() 
  {
    if (defaultColumn != null)
      return defaultColumn.getStyleClass();
    else
      return null;
  }

  public String getColumnFormat(int p_columnIndex)
  {
    Column col = getColumn(p_columnIndex);
    if (col == null) return null;
    
    return col.format;
  }

  public String getColumnNullFormat(int p_columnIndex)
  {
    Column col = getColumn(p_columnIndex);
    if (col == null) return null;
    
    return col.nullFormat;
  }

  public String getColumnNullValue(int p_columnIndex)
  {
    Column col = getColumn(p_columnIndex);
    if (col == null) return null;
    
    return col.nullValue;
  }

  public String getColumnFormatType(int p_columnIndex)
  {
    Column col = getColumn(p_columnIndex);
    // STRING is the fallback type when no column applies or the column has no type.
    if (col == null) return "STRING";
    
    if (col.formatType == null) return "STRING";
    
    return col.formatType;
  }

  public String getRowFormat(int p_columnIndex,int p_rowIndex)
  {
    // Returns null when no row applies or the column is listed in the row's SkipFormatCols, which
    // lets getFormat fall back to the column format.
    Row row = getRow(p_rowIndex);
    if (row == null || isSkippedFormatColumn(p_columnIndex,row))
    {
      return null;
    }
    else
    {
      return row.format;
    }
  }

  public String getRowFormatType(int p_columnIndex,int p_rowIndex)
  {
    Row row = getRow(p_rowIndex);
    if (row == null  || isSkippedFormatColumn(p_columnIndex,row))
    {
      return null;
    }
    else
    {
      return row.formatType;
    }
  }

  private boolean isSkippedFormatColumn(int p_columnIndex,Row p_row)
  {
    // A row without SkipFormatCols skips no columns.
    if (p_row == null || p_row.skipFormatCols == null) return false;

    for (int count = 0;count < p_row.skipFormatCols.length;++count)
    {
      if (p_row.skipFormatCols[count] == p_columnIndex) return true;
    }

    return false;
  }

  public String getStyle(int p_rowIndex, int p_columnIndex) 
  {
      // A cell overrides row and column styles only when it sets a style or a class; a cell with
      // only a format falls through.
      if (cellsByName != null) {
          Cell c = getCell(p_rowIndex, p_columnIndex);
          if (c != null && (c.style != null || c.styleClass != null)) {
              return buildStyleAttributes(c.style, c.styleClass);
          }
      }
      // Row styles use the index relative to firstRowIndex, while getCell above uses the absolute
      // index. Example: with firstRowIndex 20, row 23 looks up ROW_3, and since 3 is odd no
      // alternate style applies.
      String[] styles = getRowStyles(p_rowIndex-getFirstRowIndex());
      String columnStyle = getColumnStyle(p_columnIndex);
      // The alternate-row, column and row attributes are joined with spaces and trimmed, so empty
      // parts leave no spaces at the ends.
      return (styles[0] + " " + columnStyle + " " + styles[1]).trim();
  }

  public String getContent(int p_rowIndex, int p_columnIndex)
  {
    Cell c = getCell(p_rowIndex, p_columnIndex);
    if (c != null) {
        return c.content;
    }
    return null;
  }

  public String getFormat(int p_rowIndex, int p_columnIndex) 
  {
    //always use cell format if one is available
    Cell c = getCell(p_rowIndex, p_columnIndex);
    // A cell format wins even when blank, since only null is checked; a row format must be
    // non-blank to win.
    if (c != null && c.format != null) {
        return c.format;
    }
    //try row format
    String format = getRowFormat(p_columnIndex,p_rowIndex);
    if (format != null && format.trim().length() > 0) {
        return format;
    }
    //return column format
    return getColumnFormat(p_columnIndex);
  }

  public String getFormatStyle(int p_rowIndex, int p_columnIndex) 
  {
    // Unlike getFormat, this uses the row's format style even for columns listed in the row's
    // SkipFormatCols.
    Cell c = getCell(p_rowIndex, p_columnIndex);
    if (c != null && c.formatStyle != null) {
        return c.formatStyle;
    }
    
    Row r = getRow(p_rowIndex);
    if (r != null && r.formatStyle != null) {
        return r.formatStyle;
    }

    Column col = getColumn(p_columnIndex);
    if (col != null && col.formatStyle != null) {
        return col.formatStyle;
    }
    
    return null;
  }

  public String getFormatType(int p_rowIndex, int p_columnIndex) 
  {
      //always use cell format type if one is available
      Cell c = getCell(p_rowIndex, p_columnIndex);
      if (c != null && c.formatType != null) {
          return c.formatType;
      }

      //try row format type
      String formatType = getRowFormatType(p_columnIndex,p_rowIndex);
      if (formatType != null && formatType.trim().length() > 0) {
          return formatType;
      }

      //return column format
      return getColumnFormatType(p_columnIndex);
  }

  public String getTargetURL(int p_rowIndex, int p_columnIndex)
  {
    //always give precedence to the cell url if a cell is available
    Cell c = getCell(p_rowIndex, p_columnIndex);
    // Any matching cell, including the default cell, decides alone: its targetURL is returned even
    // when null, and column and row URLs are not consulted.
    if (c != null) {
        return c.targetURL;
    }
    //otherwise use column url if one is available
    String columnURL = getColumnTargetURL(p_columnIndex);
    if (columnURL != null && columnURL.trim().length() > 0) {
        return columnURL;
    }
    //otherwise try to return a row url
    return getRowTargetURL(p_rowIndex);
  }

	public boolean isDrilldownDisabled(int p_rowIndex, int p_columnIndex)
  {
    Cell c = getCell(p_rowIndex, p_columnIndex);
    // True at any level, in any letter case, disables drilldown; false at one level does not
    // override true at another.
    if (c != null && c.disableDrilldown != null && Boolean.valueOf(c.disableDrilldown).booleanValue())
      {
        return true;
      }

    Column col = getColumn(p_columnIndex);
    if (col != null && col.disableDrilldown != null && Boolean.valueOf(col.disableDrilldown).booleanValue())
      {
        return true;
      }

    Row r = getRow(p_rowIndex);
    if (r != null && r.disableDrilldown != null && Boolean.valueOf(r.disableDrilldown).booleanValue())
      {
        return true;
      }

    return false;
	}

  public String getColumnStyle(int p_columnIndex)
  {
    //check for custom styles
    Column col = getColumn(p_columnIndex);
    // An index with no column, and no default column, gets an empty string.
    if (col != null)
      return buildStyleAttributes(col.style,col.styleClass);
    else
      return ""; 
  }

  public String getColumnTargetURL(int p_columnIndex)
  {
      Column col = getColumn(p_columnIndex);

      if (col == null) {
          return null;
      }

      // An empty URL is treated the same as a missing one.
      if (col.targetURL == null || col.targetURL.length() < 1) {
          return null;
      } else {
          return col.targetURL;
      }
  }

  public String getColumnLabelTargetURL(int p_columnIndex)
  {
    Column col = getColumn(p_columnIndex);

    if (col == null) return null;

    if (col.labelTargetURL == null || col.labelTargetURL.length() < 1)
      {
	return null;

      }
    else 
      {
	return col.labelTargetURL;
      }
  }

  /**
   * Will append the specified style which is the style's composite "key=val;"
   */
  public void appendColumnLabelStyle(int p_columnIndex, String p_style)
  {
    Column col = getColumn(p_columnIndex);
    if (col == null) return;

    // Edits the Column that getColumn returns, which may be the shared default column, so the
    // change then shows on every column that uses it. Example: color:red plus font-weight:bold
    // gives color:red;font-weight:bold.
    if (col.labelStyle == null) {
      col.labelStyle = p_style;
    } else if (col.labelStyle.endsWith(";")) {
      col.labelStyle += p_style;
    } else {
      col.labelStyle += ";" + p_style;
    }
  }
  
  public String getColumnLabelStyle(int p_columnIndex)
  {
    Column col = getColumn(p_columnIndex);
    if (col == null) return "";
    
    return buildStyleAttributes(col.labelStyle,col.labelClass);
  }

  public boolean isAccountingCurrencyColumn(int p_columnIndex)
  {
    Column col = getColumn(p_columnIndex);

    if (col == null) return false;

    // Compares case-sensitively, while readColumnParams matches the type ignoring case, so a type
    // written as accountingcurrency gets the default format but is not reported here.
    return (col.formatType != null && 
	    col.formatType.equals("ACCOUNTINGCURRENCY")); 
  }

  public boolean getColumnDistinctEnabled(int p_columnIndex)
  {
    Column col = getColumn(p_columnIndex);

    if (col == null) return false;

    // Distinct applies only when the column's setting is true, in any letter case.
    return col.distinct != null && col.distinct.equalsIgnoreCase("true");
  }

  public String checkColumnDistinct(String p_value,int p_columnIndex)
  {
    // p_value must not be null. The last value is stored on the Column, so a default column shared
    // by many indexes tracks one last value across all of them. Example: A, a and B in order
    // return A, an empty string and B.
    Column col = getColumn(p_columnIndex);
    if (col == null) return p_value;
    
    //if value the same as last value do not display
    if (p_value.equalsIgnoreCase(col.lastDistinctValue))
    {
      return "";
    }
    else
    {
      col.lastDistinctValue = new String(p_value);
    }
    return p_value;
  }

  public boolean isDistinct(String p_value,int p_columnIndex) 
  {
    Column col = getColumn(p_columnIndex);
    // Read-only: unlike checkColumnDistinct, it does not record p_value. A null value counts as
    // distinct.
    if (col == null) return true;
    
    if (p_value == null) return true;
    
    if (col.lastDistinctValue == null || !col.lastDistinctValue.equalsIgnoreCase(p_value))
      return true;
    
    return false;
  }
     
  public boolean getRowDistinctEnabled(int p_rowIndex)
  {
    Row row = getRow(p_rowIndex);
    return row != null && row.distinct != null && row.distinct.equalsIgnoreCase("true");
  }

  public String checkRowDistinct(String p_value, int p_rowIndex) 
  {
    // The comparison ignores case, and the value is stored only when it differs. p_value must not
    // be null when distinct is on for the row.
    if (getRowDistinctEnabled(p_rowIndex))
    {
      Row row = getRow(p_rowIndex);
      if (p_value.equalsIgnoreCase(row.lastDistinctValue))
        return "";
      else
        row.lastDistinctValue = p_value;
    }

    return p_value;
  }

  public boolean lineNumberingEnabled()
  {
    return lineNumberingEnabled;
  }

	public void setLineNumberingEnabled(boolean p_lineNumbering)
	{
    lineNumberingEnabled = p_lineNumbering;
	}

	public boolean getResolveStyles()
	{
		return resolveStyles;
	}
	
	public void setResolveStyles(boolean p_resolve)
	{
		resolveStyles = p_resolve;
	}

  public String getRowStyle(int p_rowIndex)
  {
    String[] styles = this.getRowStyles(p_rowIndex);
    
    // Uses the index as given, without subtracting firstRowIndex as getStyle does.
    return (styles[0] + " " + styles[1]).trim();
  }

  public String[] getRowStyles(int p_rowIndex)
  {
    Row row = getRow(p_rowIndex);

    // Even indexes, including 0, get the alternate style: 0, 2 and 4 do, 1 and 3 do not. Element 0
    // holds the alternate part and element 1 the row's own part, each empty when absent.
    Row alternate = (alternateRow != null && p_rowIndex % 2 == 0) ? alternateRow : null;
      
    return new String[]{(alternate == null ? "" : buildStyleAttributes(alternate.style,alternate.styleClass)),
                        (row == null ? "" : buildStyleAttributes(row.style,row.styleClass))};      
  }

  public int getLastRowIndex()
  {
	 return lastRowIndex;
  }

  public void setLastRowIndex(int lastRow)
  {
    this.lastRowIndex = lastRow;
  }

  public boolean isLastRow(int rowIndex)
  {
    return (rowIndex == lastRowIndex);
  }

  public void setLastColumnIndex(int lastColumn)
  {
      int lineNumber = 0;

      // lineNumberingEnabled must be set before this call, since the shift is applied once and not
      // recomputed. Example: lastColumn 4 stores 5 with numbering on and 4 with it off.
      if (lineNumberingEnabled)
	  lineNumber = 1;

      lastColumnIndex = lastColumn + lineNumber;
  }

  public boolean isLastColumn(int columnIndex)
  {
      return (columnIndex == lastColumnIndex);
  }

  public String getRowTargetURL(int p_rowIndex)
  {
    Row row = getRow(p_rowIndex);

    if (row == null) return null;

    if (row.targetURL == null || row.targetURL.length() < 1)
      {
				return null;
      }
    else 
      {
				return row.targetURL;
      }
  }
	
	public boolean lineNumberEnabledForRow(int p_rowIndex)
	{
    Row row = getRow(p_rowIndex);

    // Line numbers are shown unless the row sets false, in any letter case; no row or no setting
    // means shown.
    if (row == null || row.lineNumberEnabled == null) return true;

    //use row flag to enable/disable line numbers
    //defaults to true when not defined
    if (row.lineNumberEnabled.toLowerCase().equals("false"))
      return false;
    
    return true;
	}

  public boolean insertLineBreak(int p_rowIndex)
  {
    Row row = getRow(p_rowIndex);

    if (row == null || row.lineBreak == null) return false;

    // Only true, in any letter case, inserts a break.
    if (row.lineBreak.toLowerCase().equals("true"))
      return true;
    
    return false;
  }

  public boolean getEncodeCaptionOutputs()
  {
    return encodeCaptionOutputs;
  }

  public void setEncodeCaptionOutputs(boolean p_encode)
  {
    encodeCaptionOutputs = p_encode;
  }

  public boolean firstRowIsColumnNames()
  {
    return firstRowIsColumnNames;
  }

  public void setFirstRowIsColumnNames(boolean p_firstRowIsColumnNames)
  {
    firstRowIsColumnNames = p_firstRowIsColumnNames;
  }

  //out put template name value pairs
  public StringBuffer writeTableTemplate(StringBuffer out)
  {
    // Writes a short name:value summary of four settings, with none of the escaping or key
    // coverage of persist.
    if (getTableDataSource() != null)
      {
	out.append("tableDataSource:" + getTableDataSource() + "\n");
      }
    if (getTableCaption() != null) 
      {
	out.append("tableCaption:" + getTableCaption() + "\n");
      }

    out.append("firstRowIsColumnNames:" + firstRowIsColumnNames + "\n");
    out.append("lineNumberingEnabled:" + lineNumberingEnabled + "\n");

    return out;
  }

  public void setTableName(String tableName)
  {
    this.tableName = tableName;
  }

  public String getTableName()
  {
    return tableName;
  }

  public void setTableID(String tableID)
  {
    this.tableID = tableID;
  }

  public String getTableID()
  {
    // A fixed id is substituted when none is set; hasTableID tells the two cases apart.
    return (tableID == null) ? "ncsdefaulttableid" : tableID;
  }

  public boolean hasTableID()
  {
    return (tableID == null) ? false : true;
  }

  public void setTableScroll(String tableScroll)
  {
    this.tableScroll = tableScroll;
  }

  public String getTableScroll()
  {
    return this.tableScroll;
  }

  public void setTableScrollWidth(String tableScrollWidth)
  {
    this.tableScrollWidth = tableScrollWidth;
  }

  public String getTableScrollWidth()
  {
    // The scroll defaults are strings: width 400, height 200, left column 100, and 16 for the top
    // row and both scrollbars.
    return (this.tableScrollWidth == null) ? "400" : this.tableScrollWidth;
  }

  public void setTableScrollHeight(String tableScrollHeight)
  {
    this.tableScrollHeight = tableScrollHeight;
  }

  public String getTableScrollHeight()
  {
    return (this.tableScrollHeight == null) ? "200" : this.tableScrollHeight;
  }

  public void setTableScrollLeftColumnWidth(String tableScrollLeftColumnWidth)
  {
    this.tableScrollLeftColumnWidth = tableScrollLeftColumnWidth;
  }

  public String getTableScrollLeftColumnWidth()
  {
    return (this.tableScrollLeftColumnWidth == null) ? "100" : this.tableScrollLeftColumnWidth;
  }

  public void setTableScrollTopRowHeight(String tableScrollTopRowHeight)
  {
    this.tableScrollTopRowHeight = tableScrollTopRowHeight;
  }

  public String getTableScrollTopRowHeight()
  {
    return (this.tableScrollTopRowHeight == null) ? "16" : this.tableScrollTopRowHeight;
  }

  public void setTableScrollVScrollbarWidth(String tableScrollVScrollbarWidth)
  {
    this.tableScrollVScrollbarWidth = tableScrollVScrollbarWidth;
  }

  public String getTableScrollVScrollbarWidth()
  {
    return (this.tableScrollVScrollbarWidth == null) ? "16" : this.tableScrollVScrollbarWidth;
  }

  public void setTableScrollHScrollbarHeight(String tableScrollHScrollbarHeight)
  {
    this.tableScrollHScrollbarHeight = tableScrollHScrollbarHeight;
  }

  public String getTableScrollHScrollbarHeight()
  {
    return (this.tableScrollHScrollbarHeight == null) ? "16" : this.tableScrollHScrollbarHeight;
  }

  public void setColumnDrilldownVars(String p_value)
  {
    columnDrilldownVars = p_value;
  }

  public String getColumnDrilldownVars()
  {
    return columnDrilldownVars;
  }

  public void setColumnDrilldownCols(String p_value)
  {
    columnDrilldownCols = p_value;
  }

  public String getColumnDrilldownCols()
  {
    return columnDrilldownCols;
  }

  public void setColumnHeaderDrilldownVars(String p_value)
  {
    columnHeaderDrilldownVars = p_value;
  }
  
  /* builds a default column object carrying only
   * the given style class
   */
  public void setColumnDefaultClass(String defaultColumnClass)
  {
    // Replaces the whole default column, dropping any format, style or label that was read from a
    // table.
    defaultColumn = new Column();
    defaultColumn.styleClass = defaultColumnClass;
  }

  public String getColumnHeaderDrilldownVars()
  {
    return columnHeaderDrilldownVars;
  }

  public void setColumnHeaderDrilldownCols(String p_value)
  {
    columnHeaderDrilldownCols = p_value;
  }

  public String getColumnHeaderDrilldownCols()
  {
    return columnHeaderDrilldownCols;
  }

  public void setRowDrilldownVars(String p_value)
  {
    rowDrilldownVars = p_value;
  }

  public String getRowDrilldownVars()
  {
    return rowDrilldownVars;
  }

  public void setRowDrilldownCols(String p_value)
  {
    rowDrilldownCols = p_value;
  }

  public String getRowDrilldownCols()
  {
    return rowDrilldownCols;
  }

  public void setCellDrilldownVars(String p_value)
  {
    cellDrilldownVars = p_value;
  }

  public String getCellDrilldownVars()
  {
    return cellDrilldownVars;
  }

  public void setCellDrilldownCols(String p_value)
  {
    cellDrilldownCols = p_value;
  }

  public String getCellDrilldownCols()
  {
    return cellDrilldownCols;
  }

  public void setColumnDrilldownRows(String p_value)
  {
    columnDrilldownRows = p_value;
  }

  public String getColumnDrilldownRows()
  {
    return columnDrilldownRows;
  }

  public void setColumnDrilldownRowsVars(String p_value)
  {
    columnDrilldownRowsVars = p_value;
  }

  public String getColumnDrilldownRowsVars()
  {
    return columnDrilldownRowsVars;
  }

  public int getFirstRowIndex()
  {
    return this.firstRowIndex;
  }

  public void setFirstRowIndex(int firstRowIndex)
  {
    this.firstRowIndex = firstRowIndex;
  }

  /****************************** methods to build tds **********************************/
  
  public Column addNewColumn(String p_name)
  {
      // Every new column is appended to the positional list, but only COLUMN_ names are also
      // indexed. A repeated name adds a second list entry, while the map keeps the newer Column.
      Column c = new Column();
      c.name = p_name;

      if (columns == null)
	  columns = new Vector();

      columns.addElement(c);

      if (!p_name.startsWith("COLUMN_")) 
	  return c;

      if (columnsByName == null)
      {
          columnsByName = new Hashtable();
      }

      columnsByName.put(p_name, c);

      return c;
  }

  public Row addNewRow(String p_name)
  {
    Row r = new Row();

    // The map and the name list are created together; later calls rely on rowNames existing
    // whenever rowsByName does.
    if (rowsByName == null)
      {
        rowsByName = new Hashtable();
	rowNames = new Vector();
      }

    addRowEntry(p_name, r);

    return r;
  }

  public Cell addNewCell(String name)
  {
      Cell cell = new Cell();

      if (cellsByName == null) {
          cellsByName = new Hashtable();
          cellNames = new Vector();
      }

      // Unlike cell names loaded from a table, this name is stored as given, so it must already
      // read like CELL_1_2 in upper case for getCell to find it.
      cellsByName.put(name, cell);
      cellNames.addElement(name);

      return cell;
  }

  public int getNumColumns()
  {
    if (columns == null) return 0;
    
    return columns.size();
  }

  public int getNumRows()
  {
    if (rowsByName == null) return 0;    
    // Counts distinct names in the map, which can differ from the length of rowNames after a name
    // is added twice.
    return rowsByName.size();
  }

  public int getNumCells()
  {
    if (cellsByName == null) return 0;
    return cellsByName.size();
  }

  public String getRowName(int p_index)
  {
    if (rowNames == null || p_index >= rowNames.size()) return null; 
    return (String) rowNames.elementAt(p_index);
  }

  public void setTableClass(String p_tableClass)
  {
    tableClass = p_tableClass;
  }

  public void setAlternateRowClass(String p_alternateRowClass)
  {
    alternateRow = new Row();
    alternateRow.styleClass = p_alternateRowClass;
  }

  public void setCaptionClass(String p_tableCaptionClass)
  {
    tableCaptionClass = p_tableCaptionClass;    
  }

  public void setTableLinkClass(String p_tableLinkClass)
  {
    tableLinkClass = p_tableLinkClass;    
  }

  private void putNonEmptyProperty(Properties prop, String key, String value)
  {
    // Null and empty values are skipped, so persist writes no blank keys; a value made only of
    // spaces is still written.
    if (value == null || value.length() < 1) return;

    prop.put(key, value);
  }

  public void putRow(Row p_row, String p_rowName)
  {
    if (rowsByName == null)
      {
	rowsByName = new Hashtable();
	rowNames = new Vector();
      }

    // Replaces any row of the same name and lists the name only once, unlike addNewRow.
    rowsByName.put(p_rowName,p_row);
    
    if (rowNames.indexOf(p_rowName) < 0)
      {
	rowNames.addElement(p_rowName);
      }
  }

  public void removeRow(String rowName)
  {
    // Needs the row collections to exist; both are null until a row list is loaded or a row is
    // added.
    rowsByName.remove(rowName);    
    rowNames.remove(rowName);
  }
  
  public Column getColumn(String columnName)
  {
      return getColumn(columnName, true);
  }

  public Column getColumn(String columnName, boolean useDefaultColumn)
  {
      Column column = null;

      // An empty column list returns null even when a default column exists.
      if (columns == null || columns.size() < 1) return null;

      if (columnsByName != null)
      {
          column = (Column) columnsByName.get(columnName);
      }

      if (column != null)
      {
          return column;
      }

      //couldnt find column this way, try other way
      for (int i = 0; i < columns.size(); i++)
      {
          column = (Column) columns.elementAt(i);
          if (column.name.equals(columnName))
              return column;
      }

      //if no column found check for default column
      if (defaultColumn != null && useDefaultColumn)
      {
          return defaultColumn;
      }

      return null;
  }

  public void removeColumn(Column column)
  {
      if (columns == null || columns.size() < 1)
          return;

      if (columns.indexOf(column) >= 0)
      {
          columns.remove(column);
      }

      if (columnsByName != null)
      {
          // Removes whatever map entry is stored under this column's name.
          columnsByName.remove(column.name);
      }

  }

  public void removeColumn(String columnName)
  {
      if (columns == null || columns.size() < 1)
          return;

      //try to remove from columnsByName
      if (columnsByName != null)
      {
          columnsByName.remove(columnName);
      }

      //also remove the first matching column from the column list
      Column column;
      // Only the first list entry with the name is removed; a second column of the same name
      // stays.
      for (int i = 0; i < columns.size(); i++)
      {
          column = (Column) columns.elementAt(i);
          if (column.name.equals(columnName))
          {
              columns.remove(column);

              break;
          }
      }
  }


  public void putCell(Cell cell, String cellName)
  {
      if (cellsByName == null) {
          cellsByName = new Hashtable();
          cellNames = new Vector();
      }

      cellsByName.put(cellName, cell);

      // Replaces the cell and lists the name only once; the name is stored as given, without
      // upper-casing.
      if (cellNames.indexOf(cellName) < 0) {
          cellNames.addElement(cellName);
      }
  }

  public void removeCell(String cellName)
  {
      // Needs the cell collections to exist; both are null until a cell list is loaded or a cell
      // is added.
      cellsByName.remove(cellName);

      cellNames.remove(cellName);
  }

  private String encodeCaptionText(String s)
  {
    // Turns real newlines into a backslash followed by n, so multi-line text stays on one property
    // line.
    if (encodeCaptionOutputs)
      return StringUtil.replace("\n","\\n",s);
    else
      return s;
  }
  
  /**
   * Generates a properties format template
   */
  public String persist(String p_comments)
  {
    // Keys match those loadFromTable reads, so the output can be loaded back; missing and empty
    // values are left out.
    Properties prop = new Properties();

    // The two data filters are written only along with a data source.
    if (getTableDataSource() != null) 
      {
				putNonEmptyProperty(prop,"tableDataSource",getTableDataSource());
				putNonEmptyProperty(prop,"tableDataColumnFilter",getTableDataColumnFilter());
        putNonEmptyProperty(prop,"tableDataRowFilter",getTableDataRowFilter());
      }

    // These three flags are always written, as true or false.
    putNonEmptyProperty(prop,"firstRowIsColumnNames",firstRowIsColumnNames + "");
    putNonEmptyProperty(prop,"lineNumberingEnabled",lineNumberingEnabled + "");
    putNonEmptyProperty(prop,"tableResolveStyles",resolveStyles + "");
    
		putNonEmptyProperty(prop,"tableID",tableID);
		putNonEmptyProperty(prop,"tableName",tableName);

		putNonEmptyProperty(prop,"parseDateFormat",parseDateFormat);

		// Scroll settings are written only when scrolling is on, which mirrors how loadFromTable
		// reads them.
		if (tableScroll != null && !tableScroll.equals("NONE"))
		{
		  putNonEmptyProperty(prop,"tableScroll",tableScroll);
		  putNonEmptyProperty(prop,"tableScrollWidth",tableScrollWidth);
		  putNonEmptyProperty(prop,"tableScrollHeight",tableScrollHeight);
		  putNonEmptyProperty(prop,"tableScrollLeftColumnWidth",tableScrollLeftColumnWidth);
		  putNonEmptyProperty(prop,"tableScrollTopRowHeight",tableScrollTopRowHeight);
		  putNonEmptyProperty(prop,"tableScrollVScrollbarWidth",tableScrollVScrollbarWidth);
		  putNonEmptyProperty(prop,"tableScrollHScrollbarHeight",tableScrollHScrollbarHeight);
		}

		putNonEmptyProperty(prop,"tableStyle",tableStyle);
    putNonEmptyProperty(prop,"tableStyleSheet",tableStyleSheet);
    putNonEmptyProperty(prop,"tableClass",tableClass);

    // Title and caption styling are written only along with a non-empty title or caption.
    if (tableTitle != null && tableTitle.length() > 0)
      {
				putNonEmptyProperty(prop,"tableTitle",encodeCaptionText(tableTitle));
				putNonEmptyProperty(prop,"tableTitleStyle",tableTitleStyle);
				putNonEmptyProperty(prop,"tableTitleClass",tableTitleClass);
      }
    if (tableCaption != null && tableCaption.length() > 0)
      {
				putNonEmptyProperty(prop,"tableCaption",encodeCaptionText(tableCaption));
				putNonEmptyProperty(prop,"tableCaptionStyle",tableCaptionStyle);
				putNonEmptyProperty(prop,"tableCaptionClass",tableCaptionClass);
      }

    putNonEmptyProperty(prop,"tableLinkStyle",tableLinkStyle);
    putNonEmptyProperty(prop,"tableLinkClass",tableLinkClass);

    if (alternateRow != null)
      {
				putNonEmptyProperty(prop,"alternateRowStyle",alternateRow.style);
				putNonEmptyProperty(prop,"alternateRowClass",alternateRow.styleClass);
      }

    if (defaultColumn != null)
      {
				putColumnProperties(prop,COLUMN_DEFAULT,defaultColumn);
      }

    if (columns != null && columns.size() > 0)
      {
				StringBuffer cols = new StringBuffer();

				// Names are joined with a trailing space, which the whitespace tokenizer in
				// loadFromTable ignores.
				for (int i=0; i < columns.size(); i++)
		    {
		  		Column col = (Column)columns.elementAt(i);
		  		cols.append(col.name + " ");
		    }
	
				putNonEmptyProperty(prop,"columnNames",cols.toString());
	
				for (int i=0; i < columns.size(); i++)
		    {
		  		Column col = (Column)columns.elementAt(i);
		  		// Each column writes its settings under its own name as prefix, such as
		  		// COLUMN_2Format, including columns without the COLUMN_ prefix.
		  		putColumnProperties(prop,col.name,col);
		    }
      }

    if (defaultRow != null)
      {
				putRowProperties(prop,ROW_DEFAULT,defaultRow);
      }

		if (rowNames != null && rowNames.size() > 0)
      {
				StringBuffer rows = new StringBuffer();

				for (int i=0; i< rowNames.size(); i++)
		    {
		 			rows.append(rowNames.elementAt(i) + " ");
		    }
	
				putNonEmptyProperty(prop,"rowNames",rows.toString());
	
				for (int i=0; i< rowNames.size(); i++)
		     {
					String aRowName = (String)rowNames.elementAt(i);
					Row row = (Row) rowsByName.get(aRowName);
					// Rows are written in rowNames order, each under its own name as key prefix.
					putRowProperties(prop,aRowName,row);
		     }
      }

    if (defaultCell != null)
    {
        putCellProperties(prop, CELL_DEFAULT, defaultCell);
    }

    if (cellNames != null && cellNames.size() > 0)
    {
        StringBuffer cells = new StringBuffer();

        for (int i = 0; i < cellNames.size(); i++)
        {
            cells.append(cellNames.elementAt(i) + " ");
        }

        putNonEmptyProperty(prop, "cellNames", cells.toString());

        for (int i = 0; i < cellNames.size(); i++)
        {
            // Cell names were upper-cased on load, so their keys are written upper-cased, such as
            // CELL_2_3Style.
            Cell c = (Cell) cellsByName.get(cellNames.elementAt(i));
            putCellProperties(prop, (String) cellNames.elementAt(i), c);
        }
    }

    putNonEmptyProperty(prop, "columnDrilldownVars", columnDrilldownVars);
    putNonEmptyProperty(prop, "columnHeaderDrilldownVars", columnHeaderDrilldownVars);
    putNonEmptyProperty(prop, "rowDrilldownVars", rowDrilldownVars);
    putNonEmptyProperty(prop, "cellDrilldownVars", cellDrilldownVars);

    putNonEmptyProperty(prop, "columnDrilldownCols", columnDrilldownCols);
    putNonEmptyProperty(prop, "columnHeaderDrilldownCols", columnHeaderDrilldownCols);
    putNonEmptyProperty(prop, "rowDrilldownCols", rowDrilldownCols);
    putNonEmptyProperty(prop, "cellDrilldownCols", cellDrilldownCols);

    putNonEmptyProperty(prop, "columnDrilldownRows", columnDrilldownRows);
    putNonEmptyProperty(prop, "columnDrilldownRowsVars", columnDrilldownRowsVars);

    //-------------------- Table pagination tags --------------------//
    // Base TDS tags
    putNonEmptyProperty(prop, "tablePagination", String.valueOf(tablePagination));
    // Numbers and flags are always written, so a page size of 0 appears as 0 and reloads as 0.
    putNonEmptyProperty(prop, "tablePaginationPageSize", String.valueOf(tablePaginationPageSize));

    //General pagination style tags 
    putNonEmptyProperty(prop, "tablePaginationStyle", tablePaginationStyle);
    putNonEmptyProperty(prop, "tablePaginationClass", tablePaginationClass);

    //Page number style tags 
    putNonEmptyProperty(prop, "tablePaginationIndexStyle", tablePaginationIndexStyle);
    putNonEmptyProperty(prop, "tablePaginationIndexClass", tablePaginationIndexClass);

    //Selected page number style tags 
    putNonEmptyProperty(prop, "tablePaginationSelectedIndexStyle", tablePaginationSelectedIndexStyle);
    putNonEmptyProperty(prop, "tablePaginationSelectedIndexClass", tablePaginationSelectedIndexClass);

    //Next page navigation style tags 
    putNonEmptyProperty(prop, "tablePaginationNextStyle", tablePaginationNextStyle);
    putNonEmptyProperty(prop, "tablePaginationNextClass", tablePaginationNextClass);
    putNonEmptyProperty(prop, "tablePaginationNextLabel", tablePaginationNextLabel);
    putNonEmptyProperty(prop, "tablePaginationNextEnabled", String.valueOf(tablePaginationNextEnabled));

    //Last page navigation style tags 
    putNonEmptyProperty(prop, "tablePaginationLastStyle", tablePaginationLastStyle);
    putNonEmptyProperty(prop, "tablePaginationLastClass", tablePaginationLastClass);
    putNonEmptyProperty(prop, "tablePaginationLastLabel", tablePaginationLastLabel);
    putNonEmptyProperty(prop, "tablePaginationLastEnabled", String.valueOf(tablePaginationLastEnabled));

    //Previous page navigation style tags 
    putNonEmptyProperty(prop, "tablePaginationPreviousStyle", tablePaginationPreviousStyle);
    putNonEmptyProperty(prop, "tablePaginationPreviousClass", tablePaginationPreviousClass);
    putNonEmptyProperty(prop, "tablePaginationPreviousLabel", tablePaginationPreviousLabel);
    putNonEmptyProperty(prop, "tablePaginationPreviousEnabled", String.valueOf(tablePaginationPreviousEnabled));

    //First page navigation style tags 
    putNonEmptyProperty(prop, "tablePaginationFirstStyle", tablePaginationFirstStyle);
    putNonEmptyProperty(prop, "tablePaginationFirstClass", tablePaginationFirstClass);
    putNonEmptyProperty(prop, "tablePaginationFirstLabel", tablePaginationFirstLabel);
    putNonEmptyProperty(prop, "tablePaginationFirstEnabled", String.valueOf(tablePaginationFirstEnabled));

    // Position of the pagination with respect to the table
    putNonEmptyProperty(prop, "tablePaginationAlign", tablePaginationAlign);

    // Horizontal alignment of the whole pagination
    putNonEmptyProperty(prop, "tablePaginationHorizontalAlign", tablePaginationHorizontalAlign);

    // Number of pages
    putNonEmptyProperty(prop, "tablePaginationPagesNum", String.valueOf(tablePaginationPagesNum));
    //---------------------------------------------------------------//

    return StringUtil.persistProperties(prop, p_comments);
  }

  private void putColumnProperties(Properties prop, String prefix, Column col)
  {
    // Only the label is newline-encoded; every other column value is written as stored.
    putNonEmptyProperty(prop,prefix + "Label",encodeCaptionText(col.label));
    putNonEmptyProperty(prop,prefix + "LabelStyle",col.labelStyle);
    putNonEmptyProperty(prop,prefix + "LabelClass",col.labelClass);    
    putNonEmptyProperty(prop,prefix + "LabelTargetURL",col.labelTargetURL);
    putNonEmptyProperty(prop,prefix + "Format",col.format);
    putNonEmptyProperty(prop,prefix + "FormatType",col.formatType);
    putNonEmptyProperty(prop,prefix + "FormatStyle",col.formatStyle);
    putNonEmptyProperty(prop,prefix + "NullFormat",col.nullFormat);
    putNonEmptyProperty(prop,prefix + "NullValue",col.nullValue);
    putNonEmptyProperty(prop,prefix + "Style",col.style);
    putNonEmptyProperty(prop,prefix + "Class",col.styleClass);    
    putNonEmptyProperty(prop,prefix + "TargetURL",col.targetURL);
    putNonEmptyProperty(prop,prefix + "Distinct",col.distinct);
    putNonEmptyProperty(prop,prefix + "DisableDrilldown",col.disableDrilldown);    
  }

  private void putCellProperties(Properties prop, String prefix, Cell c)
  {
    putNonEmptyProperty(prop,prefix + "Format",c.format);
    putNonEmptyProperty(prop,prefix + "FormatType",c.formatType);
    putNonEmptyProperty(prop,prefix + "FormatStyle",c.formatStyle);
    putNonEmptyProperty(prop,prefix + "Style",c.style);
    putNonEmptyProperty(prop,prefix + "Class",c.styleClass);
    putNonEmptyProperty(prop,prefix + "TargetURL",c.targetURL);
    putNonEmptyProperty(prop,prefix + "Content",c.content);
    putNonEmptyProperty(prop,prefix + "DisableDrilldown",c.disableDrilldown);

  }

  private void putRowProperties(Properties prop, String prefix, Row row)
  {
    putNonEmptyProperty(prop,prefix + "Format",row.format);
    putNonEmptyProperty(prop,prefix + "FormatType",row.formatType);
    putNonEmptyProperty(prop,prefix + "FormatStyle",row.formatStyle);
    putNonEmptyProperty(prop,prefix + "Style",row.style);
    putNonEmptyProperty(prop,prefix + "Class",row.styleClass);
    putNonEmptyProperty(prop,prefix + "TargetURL",row.targetURL);
    putNonEmptyProperty(prop,prefix + "LineBreak",row.lineBreak);
    putNonEmptyProperty(prop,prefix + "LineNumberEnabled",row.lineNumberEnabled);
    putNonEmptyProperty(prop,prefix + "Distinct",row.distinct);
    putNonEmptyProperty(prop,prefix + "DisableDrilldown",row.disableDrilldown);
    

    // Joins the skip list with commas, so [1, 3] becomes 1,3, the form readRowParams splits.
    if (row.skipFormatCols != null && row.skipFormatCols.length > 0)
    {
      StringBuffer skipCols = new StringBuffer();
      
      for (int count = 0;count < row.skipFormatCols.length;++count)
      {
        if (count > 0)
        {
          skipCols.append(",");
        }
        
        skipCols.append(row.skipFormatCols[count] + "");
      }
      
      putNonEmptyProperty(prop,prefix + "SkipFormatCols",skipCols.toString());
    }
  }

  //
  //Inner classes for bean objects
  //
  public class Row
  {
		/**
		 * Row settings are kept as the raw strings from the table, and the outer class interprets
		 * them: lineBreak and distinct count only when true, lineNumberEnabled only when false.
		 */
		String lineNumberEnabled,style,styleClass,lineBreak,targetURL,distinct,format,formatType,formatStyle;
		/**
		 * Column indexes exempt from this row's format and format type; null means none.
		 */
		int[] skipFormatCols = null;
		/**
		 * Last value passed through checkRowDistinct. There is one per Row object, so the default
		 * row shares it across every row that falls back to it.
		 */
		String lastDistinctValue = null;
		String disableDrilldown;

		// Bean methods for 'disableDrilldown'
		public String getDisableDrilldown()
      {
				return (disableDrilldown);
      }

		public void setDisableDrilldown(String disableDrilldown)
      {
				this.disableDrilldown = disableDrilldown;
      }

		// Bean methods for 'lineNumberEnabled'
		public String getLineNumberEnabled()
      {
				return (lineNumberEnabled);
      }

		public void setLineNumberEnabled(String lineNumberEnabled)
      {
				this.lineNumberEnabled = lineNumberEnabled;
      }

		// Bean methods for 'style'
		public String getStyle()
      {
				return (style);
      }

		public void setStyle(String style)
      {
				this.style = style;
      }

		// Bean methods for 'styleClass'
		public String getStyleClass()
      {
				return (styleClass);
      }

		public void setStyleClass(String styleClass)
      {
				this.styleClass = styleClass;
      }

		// Bean methods for 'lineBreak'
		public String getLineBreak()
      {
				return (lineBreak);
      }

		public void setLineBreak(String lineBreak)
      {
				this.lineBreak = lineBreak;
      }

		// Bean methods for 'targetURL'
		public String getTargetURL()
      {
				return (targetURL);
      }

		public void setTargetURL(String targetURL)
      {
				this.targetURL = targetURL;
      }

		// Bean methods for 'distinct'
		public String getDistinct()
      {
				return (distinct);
      }

		public void setDistinct(String distinct)
      {
				this.distinct = distinct;
      }

		// Bean methods for 'format'
		public String getFormat()
      {
				return (format);
      }

		public void setFormat(String format)
      {
				this.format = format;
      }

		// Bean methods for 'formatType'
		public String getFormatType()
      {
				return (formatType);
      }

		public void setFormatType(String formatType)
      {
				this.formatType = formatType;
      }

		// Bean methods for 'formatStyle'
		public String getFormatStyle()
      {
				return (formatStyle);
      }

		public void setFormatStyle(String formatStyle)
      {
				this.formatStyle = formatStyle;
      }
  }

  //
  //Inner classes for bean objects
  //
  public class Column
  {
		// Bean fields
		String name, label, labelTargetURL, format, nullFormat, nullValue, formatType, style, styleClass, labelStyle, labelClass, targetURL, distinct, formatStyle;
		/**
		 * Last value passed through checkColumnDistinct, shared by every index that resolves to
		 * this Column.
		 */
		String lastDistinctValue = null;
		String disableDrilldown;

		// Bean methods for 'disableDrilldown'
		public String getDisableDrilldown()
      {
				return (disableDrilldown);
      }

		public void setDisableDrilldown(String disableDrilldown)
      {
				this.disableDrilldown = disableDrilldown;
      }

		// Bean methods for 'name'
		public String getName()
  		{
    		return (name);
  		}

		public void setName(String name)
  		{
    		this.name = name;
  		}

		// Bean methods for 'label'
		public String getLabel()
      {
				return (label);
      }

		public void setLabel(String label)
      {
				this.label = label;
      }

		// Bean methods for 'labelTargetURL'
		public String getLabelTargetURL()
      {
				return (labelTargetURL);
      }

		public void setLabelTargetURL(String labelTargetURL)
      {
				this.labelTargetURL = labelTargetURL;
      }

		// Bean methods for 'format'
		public String getFormat()
      {
				return (format);
      }

		public void setFormat(String format)
      {
				this.format = format;
      }

		// Bean methods for 'nullFormat'
		public String getNullFormat()
      {
				return (nullFormat);
      }

		public void setNullFormat(String nullFormat)
      {
				this.nullFormat = nullFormat;
      }

		// Bean methods for 'nullValue'
		public String getNullValue()
      {
				return (nullValue);
      }

		public void setNullValue(String nullValue)
      {
				this.nullValue = nullValue;
      }

		// Bean methods for 'formatType'
		public String getFormatType()
      {
				return (formatType);
      }

		public void setFormatType(String formatType)
      {
				this.formatType = formatType;
      }

		// Bean methods for 'style'
		public String getStyle()
  		{
    		return (style);
  		}

		public void setStyle(String style)
  		{
    		this.style = style;
  		}

		// Bean methods for 'styleClass'
		public String getStyleClass()
  		{
    		return (styleClass);
  		}

		public void setStyleClass(String styleClass)
  		{
    		this.styleClass = styleClass;
  		}

		// Bean methods for 'labelStyle'
		public String getLabelStyle()
	  	{
	    	return (labelStyle);
	  	}

		public void setLabelStyle(String labelStyle)
	  	{
	    	this.labelStyle = labelStyle;
	  	}

		// Bean methods for 'labelClass'
		public String getLabelClass()
	  	{
	    	return (labelClass);
	  	}

		public void setLabelClass(String labelClass)
	  	{
	    	this.labelClass = labelClass;
	  	}

		// Bean methods for 'targetURL'
		public String getTargetURL()
	  	{
	    	return (targetURL);
	  	}

		public void setTargetURL(String targetURL)
	  	{
	    	this.targetURL = targetURL;
	  	}

		// Bean methods for 'distinct'
		public String getDistinct()
	  	{
	    	return (distinct);
	  	}

		public void setDistinct(String distinct)
	  	{
	    	this.distinct = distinct;
	  	}

		// Bean methods for 'formatStyle'
		public String getFormatStyle()
	  	{
	    	return (formatStyle);
	  	}

		public void setFormatStyle(String formatStyle)
	  	{
	    	this.formatStyle = formatStyle;
	  	}
  }

  //
  //Inner classes for bean objects
  //
  public class Cell
  {
      // Bean fields
      String nullFormat, nullValue, style, styleClass, targetURL, format, formatType, formatStyle, content;
      /**
       * readCellParams does not set nullFormat or nullValue, and putCellProperties does not write
       * them.
       */
      String disableDrilldown;

      // Bean methods for 'disableDrilldown'
      public String getDisableDrilldown()
      {
        return (disableDrilldown);
      }

      public void setDisableDrilldown(String disableDrilldown)
      {
        this.disableDrilldown = disableDrilldown;
      }

      // Bean methods for 'nullFormat'
      public String getNullFormat()
      {
              return (nullFormat);
      }

      public void setNullFormat(String nullFormat)
      {
              this.nullFormat = nullFormat;
      }

      // Bean methods for 'nullValue'
      public String getNullValue()
      {
              return (nullValue);
      }

      public void setNullValue(String nullValue)
      {
              this.nullValue = nullValue;
      }

      // Bean methods for 'style'
      public String getStyle()
      {
              return (style);
      }

      public void setStyle(String style)
      {
              this.style = style;
      }

      // Bean methods for 'styleClass'
      public String getStyleClass()
      {
              return (styleClass);
      }

      public void setStyleClass(String styleClass)
      {
              this.styleClass = styleClass;
      }

      // Bean methods for 'targetURL'
      public String getTargetURL()
      {
              return (targetURL);
      }

      public void setTargetURL(String targetURL)
      {
              this.targetURL = targetURL;
      }

      // Bean methods for 'format'
      public String getFormat()
      {
              return (format);
      }

      public void setFormat(String format)
      {
              this.format = format;
      }

      // Bean methods for 'formatType'
      public String getFormatType()
      {
              return (formatType);
      }

      public void setFormatType(String formatType)
      {
              this.formatType = formatType;
      }

      // Bean methods for 'content'
      public String getContent()
      {
              return (content);
      }

      public void setContent(String content)
      {
              this.content = content;
      }

      // Bean methods for 'formatStyle'
      public String getFormatStyle()
      {
              return (formatStyle);
      }

      public void setFormatStyle(String formatStyle)
      {
              this.formatStyle = formatStyle;
      }
  }

  //
	// Pagination public bean methods
  //
  public boolean isTablePagination() {
          return tablePagination;
  }

  public void setTablePagination(boolean tablePagination) {
          this.tablePagination = tablePagination;
  }

  public int getTablePaginationPageSize() {
          return tablePaginationPageSize;
  }

  public void setTablePaginationPageSize(int tablePaginationPageSize) {
          this.tablePaginationPageSize = tablePaginationPageSize;
  }

  public String getTablePaginationStyle() {
          // Returns attribute text rather than the raw style, and an empty string when neither
          // style nor class is set.
          return buildStyleAttributes(tablePaginationStyle, tablePaginationClass);
  }

  public void setTablePaginationStyle(String tablePaginationStyle) {
          this.tablePaginationStyle = tablePaginationStyle;
  }

  public String getTablePaginationClass() {
          return tablePaginationClass;
  }

  public void setTablePaginationClass(String tablePaginationClass) {
          this.tablePaginationClass = tablePaginationClass;
  }

  public String getTablePaginationIndexStyle() {
          return buildStyleAttributes(tablePaginationIndexStyle, tablePaginationIndexClass);
  }

  public void setTablePaginationIndexStyle(String tablePaginationIndexStyle) {
          this.tablePaginationIndexStyle = tablePaginationIndexStyle;
  }

  public String getTablePaginationIndexClass() {
          return tablePaginationIndexClass;
  }

  public void setTablePaginationIndexClass(String tablePaginationIndexClass) {
          this.tablePaginationIndexClass = tablePaginationIndexClass;
  }

  public String getTablePaginationSelectedIndexStyle() {
          return buildStyleAttributes(tablePaginationSelectedIndexStyle, tablePaginationSelectedIndexClass);
  }

  public void setTablePaginationSelectedIndexStyle(String tablePaginationSelectedIndexStyle) {
          this.tablePaginationSelectedIndexStyle = tablePaginationSelectedIndexStyle;
  }

  public String getTablePaginationSelectedIndexClass() {
          return tablePaginationSelectedIndexClass;
  }

  public void setTablePaginationSelectedIndexClass(String tablePaginationSelectedIndexClass) {
          this.tablePaginationSelectedIndexClass = tablePaginationSelectedIndexClass;
  }

  public String getTablePaginationNextStyle() {
          // The navigation links fall back to NAVIGATION_DEF_STYLE, unlike the other pagination
          // parts, which fall back to an empty string.
          return buildStyleAttributesOr(tablePaginationNextStyle, tablePaginationNextClass, NAVIGATION_DEF_STYLE);
  }

  public void setTablePaginationNextStyle(String tablePaginationNextStyle) {
          this.tablePaginationNextStyle = tablePaginationNextStyle;
  }

  public String getTablePaginationNextClass() {
          return tablePaginationNextClass;
  }

  public void setTablePaginationNextClass(String tablePaginationNextClass) {
          this.tablePaginationNextClass = tablePaginationNextClass;
  }

  public String getTablePaginationNextLabel() {
          return tablePaginationNextLabel;
  }

  public void setTablePaginationNextLabel(String tablePaginationNextLabel) {
          this.tablePaginationNextLabel = tablePaginationNextLabel;
  }

  public boolean isTablePaginationNextEnabled() {
          return tablePaginationNextEnabled;
  }

  public void setTablePaginationNextEnabled(boolean tablePaginationNextEnabled) {
          this.tablePaginationNextEnabled = tablePaginationNextEnabled;
  }

  public String getTablePaginationLastStyle() {
          return buildStyleAttributesOr(tablePaginationLastStyle, tablePaginationLastClass, NAVIGATION_DEF_STYLE);
  }

  public void setTablePaginationLastStyle(String tablePaginationLastStyle) {
          this.tablePaginationLastStyle = tablePaginationLastStyle;
  }

  public String getTablePaginationLastClass() {
          return tablePaginationLastClass;
  }

  public void setTablePaginationLastClass(String tablePaginationLastClass) {
          this.tablePaginationLastClass = tablePaginationLastClass;
  }

  public String getTablePaginationLastLabel() {
          return tablePaginationLastLabel;
  }

  public void setTablePaginationLastLabel(String tablePaginationLastLabel) {
          this.tablePaginationLastLabel = tablePaginationLastLabel;
  }

  public boolean isTablePaginationLastEnabled() {
          return tablePaginationLastEnabled;
  }

  public void setTablePaginationLastEnabled(boolean tablePaginationLastEnabled) {
          this.tablePaginationLastEnabled = tablePaginationLastEnabled;
  }

  public String getTablePaginationPreviousStyle() {
          return buildStyleAttributesOr(tablePaginationPreviousStyle, tablePaginationPreviousClass, NAVIGATION_DEF_STYLE);
  }

  public void setTablePaginationPreviousStyle(String tablePaginationPreviousStyle) {
          this.tablePaginationPreviousStyle = tablePaginationPreviousStyle;
  }

  public String getTablePaginationPreviousClass() {
          return tablePaginationPreviousClass;
  }

  public void setTablePaginationPreviousClass(String tablePaginationPreviousClass) {
          this.tablePaginationPreviousClass = tablePaginationPreviousClass;
  }

  public String getTablePaginationPreviousLabel() {
          return tablePaginationPreviousLabel;
  }

  public void setTablePaginationPreviousLabel(String tablePaginationPreviousLabel) {
          this.tablePaginationPreviousLabel = tablePaginationPreviousLabel;
  }

  public boolean isTablePaginationPreviousEnabled() {
          return tablePaginationPreviousEnabled;
  }

  public void setTablePaginationPreviousEnabled(boolean tablePaginationPreviousEnabled) {
          this.tablePaginationPreviousEnabled = tablePaginationPreviousEnabled;
  }

  public String getTablePaginationFirstStyle() {
          return buildStyleAttributesOr(tablePaginationFirstStyle, tablePaginationFirstClass, NAVIGATION_DEF_STYLE);
  }

  public void setTablePaginationFirstStyle(String tablePaginationFirstStyle) {
          this.tablePaginationFirstStyle = tablePaginationFirstStyle;
  }

  public String getTablePaginationFirstClass() {
          return tablePaginationFirstClass;
  }

  public void setTablePaginationFirstClass(String tablePaginationFirstClass) {
          this.tablePaginationFirstClass = tablePaginationFirstClass;
  }

  public String getTablePaginationFirstLabel() {
          return tablePaginationFirstLabel;
  }

  public void setTablePaginationFirstLabel(String tablePaginationFirstLabel) {
          this.tablePaginationFirstLabel = tablePaginationFirstLabel;
  }

  public boolean isTablePaginationFirstEnabled() {
          return tablePaginationFirstEnabled;
  }

  public void setTablePaginationFirstEnabled(boolean tablePaginationFirstEnabled) {
          this.tablePaginationFirstEnabled = tablePaginationFirstEnabled;
  }

  public String getTablePaginationHorizontalAlign() {
          return tablePaginationHorizontalAlign;
  }

  public void setTablePaginationHorizontalAlignDefault(String tablePaginationHorizontalAlignDefault) {
          // Affects only later loads; the current alignment is not changed.
          this.tablePaginationHorizontalAlignDefault = tablePaginationHorizontalAlignDefault;
  }

  public void setTablePaginationHorizontalAlign(String tablePaginationHorizontalAlign) {
          this.tablePaginationHorizontalAlign = tablePaginationHorizontalAlign;
  }

  public String getTablePaginationAlign() {
          return tablePaginationAlign;
  }

  public void setTablePaginationAlign(String tablePaginationAlign) {
          this.tablePaginationAlign = tablePaginationAlign;
  }

  public boolean isTablePaginationAtBottom() {
          // A missing placement means bottom. TOPANDBOTTOM makes both this and
          // isTablePaginationAtTop true, and an unknown value makes both false.
          return tablePaginationAlign == null || PLACEMENT_BOTTOM.equalsIgnoreCase(tablePaginationAlign) || PLACEMENT_TOP_BOTTOM.equalsIgnoreCase(tablePaginationAlign);
  }
  public boolean isTablePaginationAtTop() {
          return PLACEMENT_TOP.equalsIgnoreCase(tablePaginationAlign) || PLACEMENT_TOP_BOTTOM.equalsIgnoreCase(tablePaginationAlign);
  }

  public int getTablePaginationPagesNum() {
          return tablePaginationPagesNum;
  }

  public void setTablePaginationPagesNum(int tablePaginationPagesNum) {
          this.tablePaginationPagesNum = tablePaginationPagesNum;
  }

  /**
   * @return the clientParams
   */
  public Hashtable getClientParams() {
    return clientParams;
  }

  /**
   * @param clientParams the clientParams to set
   */
  public void setClientParams(Hashtable clientParams) {
    this.clientParams = clientParams;
  }

  /**
   * Null-safe lookup of a client parameter;
   * the client parameters may not have been set
   */
  public String getClientParam(String key) 
  {
    // The values must be Strings; any other type would fail the cast.
    return ((clientParams == null) ? null : (String) clientParams.get(key));
  }

  /**
   * @param p_emptyParametersAsNull the emptyParametersAsNull to set
   */
  public void setEmptyParametersAsNull(boolean p_emptyParametersAsNull) 
  {
    // Takes effect only for loads after this call. The constructors that take a file or table have
    // already loaded, so set it on an instance made with the no-argument constructor before
    // calling loadPropertiesFromFile or loadProperties.
    this.emptyParametersAsNull = p_emptyParametersAsNull;
  }
}
