package telnovan.es.plugin;

import telnovan.es.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import branorel.util.NFCompare;
import branorel.util.NFDebug;
import branorel.util.NFParam;
import branorel.util.NFSort;
import branorel.util.NFUtil;

public class CsvTokenizer  {

    public static String DEFAULT_EOL_DELIMS      = "\n";
    public static String DEFAULT_FIELD_DELIMS    = "\t" + "," + ";";
    public static String DEFAULT_COMMENT_DELIMS  = "#";
    public static String DEFAULT_STRING_DELIMS   = "'" + "\"";

    private boolean delimsDirty = true;
    private String fieldDelims         = DEFAULT_FIELD_DELIMS;
    private String eolDelims	         = DEFAULT_EOL_DELIMS;
    private String whitespaceDelims    = "";
    private String stringDelims        = DEFAULT_STRING_DELIMS;
    private String commentDelims       = DEFAULT_COMMENT_DELIMS;
    private String ignoreChars         = null;
    private String isTextField         = "true";

    private final int TOKEN_OTHER = 0x01;
    private final int TOKEN_FIELD_DELIM = 0x02;
    private final int TOKEN_STRING_DELIM = 0x03;
    private final int TOKEN_COMMENT_DELIM = 0x04;
    private final int TOKEN_WHITESPACE = 0x05;
    private final int TOKEN_EOL = 0x06;
    private final int TOKEN_UNKNOWN = 0xffffffff;

    private int indexOffset = 0; // not natural numbers.

    private URL fileBase               = null;
    private String csvFile;
    private StringTokenizer rowTokenizer;
    private String currentToken;
    private String currentLine;

    private String rows                = null;
    private String columns             = null;

    private Vector rangeList = new Vector();
    private Vector indexList = new Vector();

    private InformativeBufferedReader reader;
    private static final int LINE_GRANULARITY = 100;

    boolean debugEnabled     = false;
    private StringBuffer debugBuffer    = new StringBuffer();

    private String allDelimsCache       = "";
    private URL fileUrl = null;

    private StringBuffer cellBuffer;

    private boolean unusedFlag = false;
    private String unusedText = "";

    protected static Hashtable charMaps = new Hashtable();
    protected int fileQueueLength = 10;
    protected static Vector fileNames = new Vector();

    protected Vector chars = null;
    protected Vector additionalLines = null;
    protected int originalCharsSize = -1;
    protected boolean unchangingFileOptimization = false;

    private int[] charTypes = null;

///////////////////////////////////////////////////////////
//
// Private Methods
//
/////////////////////////////////////////////////////////

    private String getAllDelims() {
	// The end-of-line delimiters are left out because lines are already split before tokenizing.
	if (delimsDirty) {
	    StringBuffer stringBuf = new StringBuffer();
	    if (fieldDelims != null) 
		stringBuf.append(fieldDelims);
	    if (whitespaceDelims != null) 
		stringBuf.append(whitespaceDelims);
	    if (stringDelims != null) 
		stringBuf.append(stringDelims);
	    if (commentDelims != null) 
		stringBuf.append(commentDelims);
	    allDelimsCache = stringBuf.toString();
	}
	return allDelimsCache;
    }

//////////////////////////////////////////////////////////
//
// Behavior Methods
//
/////////////////////////////////////////////////////////

    public String getDebugMessages() {
	String returnDebug = debugBuffer.toString();
	/*
	 * toss out any old ones.  note that this also
	 * keeps us from running out of memory.
	 */
	debugBuffer.setLength(0);
	return returnDebug;
    }

////////////////////////////////////////////////////////
//
// Configure tokenization process
//
///////////////////////////////////////////////////////

    public void setFileBase(URL file) {
	fileBase = file;
    }

    public void setIsTextField(String param) {
	if (param == null) {
	    param = "true";
	}
	isTextField = param;
    }

    /**
     * With natural numbers on, index "1" selects line or field 0. The offset is applied only when
     * getTable parses the ranges.
     */
    public void setNaturalNumbers(boolean param) {
	if (param) {
	    indexOffset = 1;
	} else {
	    indexOffset = 0;
	}
    }

    public void setIgnoreChars(String param) {
	ignoreChars = param;
    }

    public void setFieldDelim(String param) {
	delimsDirty = true;
	if (param == null) {
	    param = DEFAULT_FIELD_DELIMS;
	}
	fieldDelims = param;
    }

    public void setEndOfLineDelim(String param) {
	delimsDirty = true;
	if (param == null) {
	    param = DEFAULT_EOL_DELIMS;
	}
	eolDelims = param;
    }

    public void setWhitespace(String param) {
	delimsDirty = true;
	whitespaceDelims = param;
    }

    public void setStrings(String param) {
	delimsDirty = true;
	if (param == null) {
	    param = DEFAULT_STRING_DELIMS;
	}
	stringDelims = param;
    }

    public void setComments(String param) {
	delimsDirty = true;
	if (param == null) {
	    param = DEFAULT_COMMENT_DELIMS;
	}
	commentDelims = param;
    }

    public void setRows(String indexExp) {
	rows = indexExp;
    }

    public String getRows() {
	return rows;
    }

    public void setColumns(String indexExp) {
	columns = indexExp;
    }

    public void setCsvFile(String fileName) {
	csvFile = fileName;
    }

    public void setStdoutDebuggingOn(String param) {
	if ((param != null) && param.equals("true")) {
	    debugEnabled = true;
	} else {
	    debugEnabled = false;
	}
    }

    public boolean inDebugMode() {
	return debugEnabled;
    }

    public void openFile () {
	try {

	    //
	    // Calculate the URL to the file.
	    //
	    StringBuffer tempcsvFile = new StringBuffer();
	    NFParam.doEscapes(csvFile, tempcsvFile);
	    csvFile = tempcsvFile.toString();
	    debug("csvFileBase: " + fileBase);
	    debug("csvFile    : " + csvFile);
	    if (fileBase == null) {
		fileUrl = NFUtil.getFileURL(csvFile);
	    } else {
		fileUrl = NFUtil.getFileURL(csvFile,
					    fileBase.toString());
		// This check is inside the try block, so its message reaches the caller wrapped as "Unable
		// to open file ...".
		if (!isWithinBase(fileUrl, fileBase)) {
		    throw new RuntimeException("File outside of the file " +
					       "base not allowed");
		}
	    }
	    debug("Using URL: " + fileUrl.toExternalForm());

	    //
	    // Try to read the file using the URL 
	    // if the file is a file and a directory, 
	    // throw an exception
	    //

	    if (fileUrl.getProtocol().startsWith("file")) {
		if ((new File(fileUrl.getFile())).isDirectory()) {
		    throw new RuntimeException("Directory browsing not " +
					       "allowed");
		}
	    }

            // This runs after fileUrl is known. It must run before getTable, because insertLine
            // and updateLineToCharsMap use chars and additionalLines.
            if (unchangingFileOptimization)
                getLineToCharsMap();

	    //
	    // setup the variables
	    // 
	    
	    InputStream is = fileUrl.openStream();
	    debug("input stream is " + is);
	    reader = new InformativeBufferedReader(
			new InputStreamReader(is,
			     StringUtil.getEncoding()));
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new RuntimeException("Unable to open file " + csvFile + 
					" " + e.getMessage());
	}
	buildCharTypes();
    }

    private static boolean isWithinBase(URL url, URL base) throws IOException {
	String dir = new URL(base, ".").toExternalForm();
	String target = url.toExternalForm();
	if (!target.startsWith(dir)) {
	    return false;
	}
	String rest = target.substring(dir.length());
	int end = rest.indexOf('?');
	if (end >= 0) {
	    rest = rest.substring(0, end);
	}
	end = rest.indexOf('#');
	if (end >= 0) {
	    rest = rest.substring(0, end);
	}
	// The path is decoded and backslashes are changed to slashes before the ".." test, so encoded
	// or backslash forms are also caught. Query and fragment are removed first.
	String path = URLDecoder.decode(rest, "UTF-8").replace('\\', '/');
	StringTokenizer st = new StringTokenizer(path, "/");
	while (st.hasMoreTokens()) {
	    if (st.nextToken().trim().equals("..")) {
		return false;
	    }
	}
	return true;
    }

    public void closeFile() {
	try {
	    reader.close();
	} catch (IOException e) {
	    debug("closeFile Exception: " + e);
	}
    }

    public void setUnchangingFileOptimization(String param) {
        if (param != null && param.equalsIgnoreCase("true"))
            unchangingFileOptimization = true;
        else
            unchangingFileOptimization = false;
    }

    /**
     * The cache is shared by every instance and keyed by URL. The oldest file is evicted first, so
     * at most fileQueueLength + 1 files are held.
     */
    protected void getLineToCharsMap() {
        synchronized (charMaps) {
            chars = (Vector)charMaps.get(fileUrl);
            if (chars == null) {
                if (fileNames.size() > fileQueueLength) {
                    URL url = (URL)fileNames.firstElement();
                    fileNames.removeElement(url);
                    charMaps.remove(url);
                }
                fileNames.addElement(fileUrl);
                charMaps.put(fileUrl, chars = new Vector());
            }
        }

        additionalLines = new Vector();
        originalCharsSize = -1;
    }

    /**
     * "2-5" becomes an inclusive Range, "3+" becomes an open Range, and "7" becomes an Integer,
     * each minus indexOffset. Bad tokens are skipped. If nothing is valid, or exp is null, the
     * result is every index from 0.
     */
    protected Vector processRanges(String exp) {
	Vector rangeList = new Vector();

	// default value
	if (exp == null) {
	    // Start 0 is inclusive and the stop stays at positive infinity (exclusive), so every index
	    // from 0 is selected.
	    rangeList.addElement(new Range(0.0, true));
	    return rangeList;
	}

	try {
	    StringTokenizer commaTokenizer = new StringTokenizer(exp, ",");
	    while (commaTokenizer.hasMoreTokens()) {
		String token = commaTokenizer.nextToken().trim();
		debug("token: " + token);
		try {
		    int iValue = 0;
		    int start  = 0;
		    int stop   = 0;

		    // The "> 0" test means a leading minus, as in "-3", is parsed as a single negative
		    // index, not as a range.
		    if (token.indexOf("-") > 0) {
			// start hyphen stop
			debug("in Range");
			start = Integer.parseInt(token.substring(
                                0, token.indexOf("-")).trim());
			stop = Integer.parseInt(token.substring(
                                token.indexOf("-")+1).trim());
			debug("Range start: "+start);
			debug("Range stop : "+stop);
			if (stop >= start) {
			    rangeList.addElement(new Range((double) start-indexOffset, (double) stop-indexOffset, true, true));
			}
		    } else if (token.indexOf("+") > 0) {
			// start plus sign
			start = Integer.parseInt(token.substring(0, 
						 token.indexOf("+")).trim());
			rangeList.addElement(new Range((double) start-indexOffset, true));
		    } else {
			start = Integer.parseInt(token);
			rangeList.addElement(new Integer(start-indexOffset));
			stop = start;
		    }
		    // Out-of-order or negative values are only logged here. Negative entries have already
		    // been added.
		    if (start < 0 || stop < 0 || start > stop) {
			debug("illegal ROW or COLUMN indexes");
			debug("start: " + start);
			debug("stop : " + stop);
		    }
		    debug("start: " + start);
		    debug("stop : " + stop);
		} catch (Exception e) {
		    debug("Illegal column or row index :\"" + token + "\"");
		}
	    }

	    // if vector of rangeList is empty (everything was wrong) then
	    // set the start to 0
	    if (rangeList.size() == 0) {
		rangeList.addElement(new Range(0.0, true));
	    }
	} catch (Exception e) {
	    debug("getIndexFields failed: "+e);
	}
	
	return rangeList;
    }

    /**
     * Returns the next line that does not start with a comment, "" for an empty line, and null at
     * the end of the file or on a read error. A line ends at any character in eolDelims.
     */
    protected String getNextLine() {
	String returnString = null;

	//
	// get the delims
	//
	String allDelims = getAllDelims();

	//
	// get a line 
	//
	//  eliminate any commented lines
	//
	boolean commentedLine = false;
	try {
	    do {
		StringBuffer strBuf = new StringBuffer();

		int readChar = reader.read();

		while ((readChar != -1) && 
		       (eolDelims.indexOf(readChar) == -1))
		{
		    strBuf.append((char) readChar);
		    readChar = reader.read();
		} 
		returnString = strBuf.toString();
		if (readChar == -1 && returnString.length() < 1)
		    return null;

		if (returnString.length() < 1) 
		    return returnString;

		// see if line is commented
		StringTokenizer tokenizer = new StringTokenizer(
				returnString, allDelims, true);
		// Only the first character decides whether a line is a comment. When whitespace delimiters
		// are set, " #x" starts with a whitespace token and is kept.
		String firstToken = tokenizer.nextToken();
		int type = classifyToken(firstToken);
		if (type == TOKEN_COMMENT_DELIM) {
		    commentedLine = true;
		} else { 
		    commentedLine = false;
		}
	    } while (commentedLine);
	} catch (Exception e) {
	    debug("getNextLine failed " + e.getMessage());
	    returnString = null;
	}
	if (returnString != null) {
	    // Trimming also removes a trailing '\r' that remains when lines end in "\r\n" and only
	    // '\n' is an end-of-line delimiter.
	    returnString = returnString.trim();
	}

	return returnString;
    }

    /**
     * Reads wanted - lineNo lines and returns the last one. The position is taken before each
     * read, so the recorded checkpoint is the start of line lineNo + 1.
     */
    protected String gotoLine(int lineNo, int wanted) {
        String returnStringLine = null;
	if (lineNo == wanted)
	    return currentLine;

	while (lineNo < wanted) {
            long position = reader.getCharsRead();
	    returnStringLine = getNextLine();
            if (unchangingFileOptimization && returnStringLine != null)
                insertLine(lineNo + 1, position);
	    lineNo++;
	}
        return returnStringLine;
    }

    /**
     * Only lines that are multiples of LINE_GRANULARITY are recorded, so entry k of chars holds
     * the start of line k*100. Positions are collected in additionalLines and merged later, so the
     * shared list is not changed while the file is read.
     */
    protected void insertLine(int lineNo, long position) {
        int size = 0;
        if (lineNo % LINE_GRANULARITY != 0) 
            // only every LINE_GRANULARITY-th line is recorded.
            return;
        if ((lineNo / LINE_GRANULARITY + 1) > (size = chars.size())) {
            // we don't have a full character position list
            // yet.
            if (originalCharsSize == -1)
                // keep track of how large the original
                // character positions was.  
                // we will do a merge at the end so we
                // don't get threading problems.
                originalCharsSize = size;
            additionalLines.addElement(new Long(position));
        } else if (originalCharsSize != -1) {
            // clear out any additional lines, because we
            // must have had them before.
            originalCharsSize = -1;
            additionalLines.removeAllElements();
        }
        
    }

    /**
     * Jumps to the nearest recorded checkpoint at or below targetLine. For example, with target
     * 250 and five entries, it skips to chars[2] and reports line 200. With only two entries, it
     * uses line 100. It only skips forward: if the checkpoint is behind the reader, the line stays
     * unchanged.
     */
    protected int jumpToClosestKnownLine(int curLine, int targetLine) {
	if (curLine == targetLine) {
            // if we want the line we are already on, just return.
	    return curLine;
        }

	//
	// find the closest granularity
	//
	int allDelimLen = 0;
	int wanted = targetLine;
        int size;
	if ((size = chars.size()) == 0) {
	    return curLine;
        }
	long charPosition = -1;
        int returnLineNo;
	if (size < (wanted/LINE_GRANULARITY + 1)) {
            // if it's not in the range, take the last one.
	    returnLineNo = (size - 1) * LINE_GRANULARITY;
            charPosition = ((Long)chars.elementAt(size - 1)).longValue();
	} else {
            // if it is in the range, use the interval line no.
	    returnLineNo = ((wanted/LINE_GRANULARITY) * LINE_GRANULARITY);
            charPosition = ((Long)chars.elementAt(returnLineNo/LINE_GRANULARITY)).longValue();
        }

	//
	// skip as many characters as is legal
	//
        long currentPosition = reader.getCharsRead();

	if ((charPosition-currentPosition) > 0) {
	    try {
		if (reader.skip(charPosition - currentPosition) != 
	                   (charPosition - currentPosition)) {
		    debug("Did not skip amount attempted."+
			      "  problems will occur.");
		}
		// After the skip, the checkpoint line itself is read into currentLine, so gotoLine
		// continues from returnLineNo.
		curLine = returnLineNo;
		currentLine = getNextLine();
	    } catch (Exception e) {
		debug("Exception doing skip." + e);
	    }
	} else {
	    debug("Attempting to jump within granularity="+LINE_GRANULARITY);
	    debug("Can't skip from " + curLine + " to " + targetLine);
	}

	return curLine;
    }

    public Object[][] getTable() {
	Object[][] retVal;

        Vector columns = processRanges(this.columns);
	Vector rows    = processRanges(this.rows);
	Vector v = new Vector();
	// The value -1 means no line has been read yet, so gotoLine(-1, 0) reads exactly one line.
	int line = -1;
	Range range = null;

        int maxCols = 0;

	Vector rowRangeList = rows;
	Vector sortedList = (Vector)rowRangeList.clone();
	// Rows must be visited in ascending order because gotoLine only reads forward. If it is asked
	// for a line behind the reader, it returns null, which ends that range.
	NFSort.qsort(sortedList, new RangeComparator());
	// now, the visual ranges are on top of each other
	// while the array numbers just go up.
	Hashtable visHash = new Hashtable();
	for (int i = 0; i < sortedList.size(); i++) {
	    int currentValue = 0;
	    Object c = sortedList.elementAt(i);
	    range = null;
	    if (c instanceof Integer) {
		currentValue = ((Integer) c).intValue();
	    } else {
		range = (Range) c;
		currentValue = (int) range.getStart();
	    }

	    int currentVis = 0;
	    for (currentVis = currentValue;
		(range == null ? (currentVis == currentValue):
                  range.within(currentVis) == 0);
		currentVis++) {

		// Each line is read and split once, even when ranges overlap or repeat. The second pass
		// below returns the lines in the order they were requested.
		Vector visCell = (Vector) visHash.get(new Integer(currentVis));
		if (visCell == null) {
		    if (unchangingFileOptimization) {
			line = jumpToClosestKnownLine(line, currentVis);
		    }


		    currentLine = gotoLine(line, currentVis);
		    line = currentVis;
		    if (currentLine == null) {
			break;
		    }

		    visCell = processRow(columns);
                    if (visCell.size() > maxCols) {
                        maxCols = visCell.size();
                    }
		    visHash.put(new Integer(currentVis), visCell);
		} 
	    }
	}

	// now cycle through again and put the counter in order.
	// the key is that if it's an integer then only pick up
	// the item at that point.
	// if it's a range, then pick up interval items from where
	// the counter is.

	for (int i = 0; i < rowRangeList.size(); i++) {
	    Object c = rowRangeList.elementAt(i);
	    if (c instanceof Integer) {
		Vector visCell = (Vector) visHash.get((Integer) c);
		if (visCell != null) {
		    v.addElement(visCell);
		}
	    } else {
		// the trouble with using ranges is that we don't track
		// which numbers we are using unless we do a cycle.  the
		// problem with cycling is that we won't know they might
		// have done.  if they use a range like 40-2000 and there
		// are only 100 numbers, we need to know that.

		// since we only know the max for sure, we need to
		// do a range within it.
		int start = 0;
		range = (Range) c;
		start = (int) range.getStart();
		// An open range stops at the first line that was never read, so a range such as "40+" ends
		// at the last line of the file.
		for (int j = start; (range.within(j) == 0); j++) {
		    Vector visCell = (Vector) visHash.get(new Integer(j));
		    if (visCell == null) {
			break;
            }
		    v.addElement(visCell);	
		}
	    }
	}

	//
	// clear memory of hashtable and little vectors
	//
	visHash.clear();
	visHash = null;

	// Rows with fewer cells than maxCols are left padded with null.
	retVal = new Object[v.size()][maxCols];
	for (int i = 0; i < retVal.length; i++) {
	    Vector v_i = (Vector) v.elementAt(i);
	    v_i.copyInto(retVal[i]);
	}
        
        if (unchangingFileOptimization)
            updateLineToCharsMap();
	
	return retVal;
    }

    protected void updateLineToCharsMap() {

        int size = 0;
        if ((size = additionalLines.size()) <= 0)
            // we don't have any additional chars
            return;

        synchronized (chars) {
            // merge the changes.
            int neededLines = 0;
            // Appends only the entries another reader has not already added. For example, with
            // original size 3, four new entries (lines 300 to 600) and a shared list already grown
            // to 5, neededLines is 2, and lines 500 and 600 are appended.
            if ((neededLines = originalCharsSize + size 
                - chars.size()) > 0)
                // lines collided, so do a merge 

                for (int i = 0; i < neededLines; i++) {
                    chars.addElement(additionalLines.elementAt(size
                        - neededLines + i));
                }

            additionalLines.removeAllElements();
            additionalLines = null;
        }
    }

    protected String gotoToken(int tokenNo, int wanted, 
					StringTokenizer tokenizer)
    {
	try {
	    String returnString = currentToken;
	    while (tokenNo < wanted) {
		returnString = getNextToken(tokenizer, returnString);
		tokenNo++;
	    }
	    return returnString;
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Reads the next field of the row. A non-null defaultString means a value has just been read,
     * so the next field delimiter only ends that value and is skipped. A null defaultString means
     * a delimiter is itself an empty field and returns null. For "a,,b", field 0 is "a", field 1
     * is null and field 2 is "b".
     */
    protected String getNextToken(StringTokenizer tokenizer, String 
							defaultString) 
    {
	String returnString = null;
	String token = null;
	boolean trimmableToken = false;
	String lastToken = null;
	int type = 0;
	boolean again = false;

	do {
	    if (!tokenizer.hasMoreTokens()) {
		return returnString;
	    }
	    token = tokenizer.nextToken();
	    type = classifyToken(token);

	    switch (type) {
		case TOKEN_FIELD_DELIM:
		    // delim with no preceding real token
		    if (trimmableToken) {
			// delim is final token
			trimmableToken = false;
		    }
		    if (defaultString == null) {
			return defaultString;
		    }
		    defaultString = null;
		    returnString = null;
		    again = true;
		    break;
		// A quoted value runs until any string delimiter, not only the one that opened it. The
		// quote characters stay in the returned value, and field delimiters inside them do not
		// split it.
		case TOKEN_STRING_DELIM:
		    // string is anything until quote string
		    boolean endString = true;
		    trimmableToken = false;
		    again = false;
		    returnString = token;
		    while (endString && tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();
			if (classifyToken(token) == TOKEN_STRING_DELIM) {
			    endString = false;
			}
			returnString = returnString + token;
		    }
		    break;
		case TOKEN_WHITESPACE:
		    again = true;
		    break;
		// A comment part-way through a row uses up the rest of the row. The loop then ends with
		// whatever returnString held, so no later field is found.
		case TOKEN_COMMENT_DELIM:
		    // comment is everything upto the eol
		    trimmableToken = false;
		    again = true;
		    String part = "";
		    while (tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();
			part = part + token;
		    }
		    break;
		default:
		    again = false;
		    trimmableToken = true;
		    returnString = token.trim();
            }

	} while (again);

	return returnString;
    }

    // get all of the numbers in the row.

    protected Vector processRow(Vector columns) {
	// grab the delims
	String allDelims = getAllDelims();

	Vector returnVector = new Vector();

	rowTokenizer = new StringTokenizer(currentLine, allDelims, true); 
	// index of the last token read in the row
	int i        = -1;

	int j = 0;
	currentToken = null;
	Vector v = columns;
	Vector sortedList = (Vector)v.clone();
	NFSort.qsort(sortedList, new RangeComparator());
	// now, the visual ranges are on top of each other
	// while the array numbers just go up.
	Hashtable visHash = new Hashtable();
	for (int n = 0; n < sortedList.size(); n++) {

	    j =  0;
	    int currentValue = 0;
	    Object c = sortedList.elementAt(n);
	    Range range = null;
	    if (c instanceof Integer) {
		currentValue = ((Integer) c).intValue();
	    } else {
		range = (Range) c;
		currentValue = (int) range.getStart();
		j = currentValue;
	    }

	    for (j = currentValue; (range == null ? 
                (j == currentValue) : range.within(j) == 0 ); j++) {
		Object visCell = visHash.get(new Integer(j));
		if (visCell == null) {
		    currentToken =
			gotoToken(i, j, rowTokenizer); 
		    i = j;
		    if (currentToken == null) {
			// An open column range ends here only when the row has no tokens left. An empty field
			// inside the row is still kept.
			if ((range != null) && 
			    (range.getStop() == 
			       Double.POSITIVE_INFINITY) && 
			       !rowTokenizer.hasMoreTokens()) 
			{
			    // we are at the end of an open range.
			    break;
			}
		    }
		    currentToken = convertCell(currentToken);

		    // A missing cell is stored as a placeholder object rather than being left absent. The
		    // second pass then yields null for it without ending a range early.
		    visHash.put(new Integer(j), (currentToken == null ? (new 
				Object()) : currentToken));
		}
	    }
	} 

	// now cycle through again and put the counter in order.
	// the key is that if it's an integer then only pick up
	// the item at that point.
	// if it's a range, then pick up interval items from where
	// the counter is.
	for (i = 0; i < v.size(); i++) {
	    Object c = v.elementAt(i);
	    if (c instanceof Integer) {
		Object bu = visHash.get((Integer) c);
		returnVector.addElement((bu instanceof String ? bu : null));	
	    } else {
		// the trouble with using ranges is that we don't track
		// which numbers we are using unless we do a cycle.  the
		// problem with cycling is that we won't know they might
		// have done.  if they use a range like 40-2000 and there
		// are only 100 numbers, we need to know that.

		// since we only know the max for sure, we need to
		// do a range within it.
		int start = 0;
		Range range = (Range) c;
		start = (int) range.getStart();
		for (j = start; (range.within(j) == 0); j++) {
		    Object bu = visHash.get(new Integer(j));
		    if (bu == null)
			break;
		    returnVector.addElement((bu instanceof String ? bu : null));	
		}
	    }
	}
	visHash.clear();
	visHash = null;


	return returnVector;
    }

    /**
     * Every character in ignoreChars is removed, so "1,234" with ignoreChars "," becomes "1234". A
     * value that Double.valueOf rejects is kept only when isTextField is "true" in any case.
     */
    protected String convertCell(String returnString) {
	String transform = null;
	if (returnString == null) {
	    return null;
	}
	transform = returnString;

	if (ignoreChars != null) {
	    cellBuffer = new StringBuffer();
	    try {
		StringTokenizer st = new StringTokenizer(transform, ignoreChars);
		while (st.hasMoreTokens()) {
		    cellBuffer.append(st.nextToken());
		}
		transform = cellBuffer.toString();
	    } catch (Exception e) {
		debug("convertCell: " + e);
	    }
	}

	// check number data type -- try parse.

	try {
	    Double.valueOf(transform);
	} catch (NumberFormatException e) {
	    // instead of checking if its a number
	    // now I just look at the isTextField field.
	    if (isTextField.equalsIgnoreCase("true")) {
		// if it's a text value and
		// we don't want to lose it.
	    } else {
		// This is the four-letter text "null", not a null reference.
		transform = "null";
	    }
	}

	return transform;
    }


    private void printMessage( String message ) {
	    System.out.println(message);
    }

    /**
     * Later loops overwrite earlier ones, so a character listed twice takes the last kind: comment
     * over whitespace over string over end-of-line over field. The table is built in openFile, so
     * delimiter setters must be called before it.
     */
    private void buildCharTypes() {
	int i;
	char c;

	if (charTypes == null) {
	    charTypes = new int[256];
	    for( i=0; i<255; i++ ) {
	       charTypes[i] = TOKEN_OTHER;
	    }
	}

	if( fieldDelims != null )
	   for( i=0; i<fieldDelims.length(); i++ ) {
	      c = fieldDelims.charAt(i);
	      if( c < 256 )
		 charTypes[c] = TOKEN_FIELD_DELIM;
	   }

	if( eolDelims != null )
	   for( i=0; i<eolDelims.length(); i++ ) {
	      c = eolDelims.charAt(i);
	      if( c < 256 )
		 charTypes[c] = TOKEN_EOL;
	   }

	if( stringDelims != null )
	   for( i=0; i<stringDelims.length(); i++ ) {
	      c = stringDelims.charAt(i);
	      if( c < 256 )
		 charTypes[c] = TOKEN_STRING_DELIM;
	   }

	if( whitespaceDelims != null )
	   for( i=0; i<whitespaceDelims.length(); i++ ) {
	      c = whitespaceDelims.charAt(i);
	      if( c < 256 )
		 charTypes[c] = TOKEN_WHITESPACE;
	   }

	if( commentDelims != null )
	   for( i=0; i<commentDelims.length(); i++ ) {
	      c = commentDelims.charAt(i);
	      if( c < 256 )
		 charTypes[c] = TOKEN_COMMENT_DELIM;
	   }
    }


    /**
     * StringTokenizer returns each delimiter as a one-character token, so longer tokens are always
     * ordinary text. Characters above 255 count as ordinary text.
     */
    private int classifyToken( String token ) {
	if( token.length() != 1 )  return TOKEN_OTHER;
	char c = token.charAt(0);
	if( c > 255 )  return TOKEN_OTHER;
	return charTypes[c];
    }

    protected void debug( String s ) {
	NFDebug.print(1048576L, getClass().getName() + ": " + s);
    }

    /**
     * Orders by start index. When a Range and an Integer have the same start, the Range comes
     * first, so the range reads the line before the single index looks it up.
     */
    public class RangeComparator implements NFCompare {
	public int compare( Object o1, Object o2 ) {
	    int value1 = o1 instanceof Integer ? ((Integer) o1).intValue() : 
		(int) ((Range) o1).getStart();
	    int value2 = o2 instanceof Integer ? ((Integer) o2).intValue() : 
		(int) ((Range) o2).getStart();

	    if (value1 == value2) {
		if ((o1 instanceof Range)) {
		    return -1;
		} else if ((o2 instanceof Range)) {
		    return 1;
		} else {
		    return 0;
		}
	    } else if (value1 < value2) {
		return -1;
	    } else {
		return 1;
	    }
	}
    }


    public class Range {
	protected boolean startInclusive = false;
	protected boolean stopInclusive  = false;

	protected double  start = Double.NEGATIVE_INFINITY;
	protected double stop = Double.POSITIVE_INFINITY;

	public Range(double start) {
	    this.start = start;
	}

	public Range(double start, boolean startInclusive) {
	    this.start = start;
	    this.startInclusive = startInclusive;
	}

	public Range(double start, double stop) {
	    this.start = start;
	    this.stop  = stop;
	}

	public Range(double start, double stop, 
			boolean startInclusive, 
			boolean stopInclusive) {

	    this.start = start;
	    this.stop = stop;
	    this.startInclusive = startInclusive;
	    this.stopInclusive  = stopInclusive;
	}

	public double getStart() {
	    return start;
	}

	public double getStop() {
	    return stop;
	}

	/**
	 * Returns -1 below the range, 0 inside it and 1 above it. Loops iterate while the result is 0.
	 */
	public int within( double value ) {
	    if (startInclusive ? (value >= start) : (value > start)) {
		if (stopInclusive ? (value <= stop) : (value < stop)) {
		    return 0;  
		} else {
		    return 1;
		}
	    } else {
		return -1;
	    }
	}

	@Override
	public String toString() {
	    return String.valueOf(start) + "-" + String.valueOf(stop);
	}
    }

    private void printTable( Object[][] table ) {
	int rows = table.length;
	int columns = table[0].length;
	for (int i = 0; i < rows; i++) {
	    for (int j = 0; j < columns; j++) {
		System.out.print(table[i][j] + " ");
	    }
	    System.out.println("");
	}
    }

    public static void main( String argv[] ) throws Exception {
	CsvTokenizer tokenize = new CsvTokenizer();
	tokenize.debugEnabled = true;
	tokenize.setCsvFile("csvtest.txt");
	tokenize.setFieldDelim(",");
	tokenize.openFile();
	tokenize.setIgnoreChars(null);
	String row = null;
	String column = null;
	if (argv.length >= 1) {
	    if (argv[0].equals("null")) {
		row = null;
	    } else {
		row = argv[0];
	    }
	}
	if (argv.length >= 2) {
	    if (argv[1].equals("null")) {
		column = null;
	    } else {
		column = argv[1];
	    }
	}
	tokenize.setRows(row);
	tokenize.setColumns(column);
	System.out.println("------------------------------------------");
	System.out.println("row "+(argv.length < 1 ? "null" : argv[0])+
		           ", column "+(argv.length<2?"null" : argv[1]));
	tokenize.printTable(tokenize.getTable());
    }
}
