/*
 * Turns a two-dimensional Object array into response bytes in one of three shapes: an HTML table,
 * per-set statistics, or parameter assignments of the form name=values;. getData drives each
 * request: loadData fetches rows from DataCache when a cacheKey parameter is present and otherwise
 * from the subclass's retrieveData, then the format parameter picks buildTable, buildStats or
 * buildParamData. buildStats reduces each data set to sum, average, minimum and maximum, then
 * either prints them as a table or hands a one-column array to buildParamData. Every option is
 * read through getParam, so a request parameter always overrides the matching default.
 */
package telnovan.es.plugin;

import telnovan.es.resources.DataCache;
import telnovan.es.util.StringUtil;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import branorel.util.NFDebug;
import branorel.util.NFSort;

/**
 * Base plugin that loads tabular data and returns it as an HTML table,
 * as statistics or as parameter data.
 */
public abstract class StatsPlugIn extends NDSPlugIn implements NDSDataInterface {
    private final int version = 1;
    /**
     * Static map from cache key to a Vector entry whose element 1 is the string cleanCache works
     * from; the constructor assigns a new empty table, so each new instance empties it for all
     * instances.
     */
    private static Hashtable cacheTable;
    /**
     * Entry count that cleanCache scales by evictFraction: 5 * 10 = 50, and 50 * 0.4 gives 20
     * entries removed per clean.
     */
    private long cacheLimit = 5 * 10;
    private double evictFraction = 0.4;
    private boolean cacheUsed = false;
    /**
     * Every builder's catch path returns this string as bytes, so a failed build yields it instead
     * of an exception.
     */
    protected String debugStr = "";

    /**
     * Construct a new plugin
     */
    public StatsPlugIn(String name) {
	super(name);
	cacheTable = new Hashtable();
    }

    /**
     * Look up the key in the first table, then fall back to the second one.
     */
    protected String getParam(Hashtable params, Hashtable defaults, String key)
    {
	// The request value wins; defaults is consulted only when params has no entry for key, and
	// null comes back when neither table has it.
	String val = (String)params.get(key);
	if (val == null) {
		// fall back to the second table
	    val = (String)defaults.get(key);
	}
	return val;
    }

	/**
	 * Retrieve the data based on the given parameters.
	 */
	public abstract Object[][] retrieveData(URL contextUrl, Hashtable defaults, Hashtable params);

    /**
     * Builds an HTML table from the data, using the table header and
     * caption given in the parameters.
     */
    private byte[] buildTable(Object[][] rsData, Hashtable defaults, Hashtable params) 
    {
    	try {
		    StringBuffer buf = new StringBuffer("");
		    debug("Now in getTable");
	
		    // No rows gives an empty byte array with no table markup at all, not even the header.
		    if (rsData == null || rsData.length == 0) {
			buf.append("");
			debug("No data in data source");
			return StringUtil.getBytes(buf.toString());
		    }

		    Hashtable tableProps = params;
		    Hashtable hardDefaults = defaults;

		    // write the table preamble
		    appendTableHeader(buf, hardDefaults, tableProps);
	    
		    //
                    // Process each row of data
		    //
                    int nrows = rsData.length;
                    // In COLUMN order this first-row width fixes how many HTML rows are written;
                    // cells missing from shorter rows are shown as no data.
                    int ncols = rsData[0].length ;    // assume at least 1 row
                    int currentCol = 0;
		    int currentRow = 0;
                    
                    // Only COLUMN, in any case, transposes; anything else, including the COL that
                    // buildStats accepts, falls back to ROW.
                    String ordBy = getParam(tableProps, hardDefaults, "orderBy");
                    if (ordBy == null)
                        ordBy = "ROW";
                    if (! ordBy.equalsIgnoreCase("COLUMN"))
                        ordBy = "ROW";  // Always default to order by rows

		    debug("Before COLUMN processing");
	            // Transposed output: each column of rsData becomes one HTML row, so {{1,2},{3,4}}
	            // gives <TR><TD>1</TD><TD>3</TD></TR><TR><TD>2</TD><TD>4</TD></TR>.
	            if (ordBy.equalsIgnoreCase("COLUMN")) {
	                while (currentCol < ncols){
		            buf.append("<TR>");
		            while (currentRow<nrows) {
		    		buf.append("<TD>");
			    	try{
		        		// A null cell or a row shorter than ncols throws here, and the cell is
		        		// written as no data instead of aborting the whole table.
		        		buf.append(rsData[currentRow][currentCol].toString());
				    }catch(Exception ex){
			    		buf.append("no data");
				    }
			    	buf.append("</TD>");
				currentRow = currentRow + 1;
		            }
		            // Both counters live outside the loops, so the row cursor must be reset before
		            // the next column starts.
		            currentRow = 0;
		            currentCol = currentCol + 1;
		            
		            buf.append("</TR>");
	                }
                    } // if COLUMN 
                    else {
                        // ROW ORDER   
	                while (currentRow < nrows) {
		            buf.append("<TR>");
                    // ROW order uses each row's own length, so ragged rows give HTML rows of
                    // differing widths rather than padded ones.
                    int rowlen = rsData[currentRow].length;
		            while (currentCol<rowlen) {
		    		buf.append("<TD>");
			    	try{
		        		buf.append(rsData[currentRow][currentCol].toString());
				    }catch(Exception ex){
			    		buf.append("no data");
				    }
				    buf.append("</TD>");
				currentCol = currentCol + 1;
		            }
		            currentCol = 0;
		            currentRow = currentRow + 1;
		            buf.append("</TR>");
	                }
                    } // else 

		    buf.append("</TABLE></CENTER>");
		    debug("Sending Back - " + buf.toString());

		    return StringUtil.getBytes(buf.toString());
		} catch (Error err) {
	    debug("Error generating table: " + err);
	    return StringUtil.getBytes(debugStr);
		} catch (Exception ex) {
	    debug("Exception generating table: " + ex);
	    return StringUtil.getBytes(debugStr);
		}

	}   

	/**
	 * Writes the table opening: a non-null tableHeader parameter is appended verbatim and replaces
	 * both the default <TABLE BORDER> and the description caption.
	 */
	private void appendTableHeader(StringBuffer buf, Hashtable defaults, Hashtable params) 
	{
    	Hashtable tableProps = params;
	    Hashtable hardDefaults = defaults;

	    String caption = getParam(tableProps, hardDefaults, "description");
	    String userHeader = getParam(tableProps, hardDefaults, "tableHeader");
	    
	    if (userHeader == null) {
    		buf.append("<TABLE BORDER>");
    		if (caption != null)
		    	buf.append("<CAPTION>" + caption + "</CAPTION>");
		}
	    else
	    	buf.append(userHeader);
	}
	

	
    /**
     * Tallies each data set, which is a row, or a column when orderBy is COLUMN or COL, then
     * writes the results either as an HTML table or, for statsFormat AVG, MIN, MAX or SUM, as one
     * value per set through buildParamData.
     */
    private byte[] buildStats( Object[][] data, Hashtable defaults, Hashtable params) 
    {
    	debug("In getStats");

        // Local codes for the output choice; TABLE is taken whenever statsFormat is missing or
        // unrecognised.
        final int AVG   = 1;
        final int MIN   = 2;
        final int MAX   = 3;
        final int SUM   = 4;
        final int TABLE = 5;
        
	    Hashtable tableProps = params;
	    Hashtable hardDefaults = defaults;

	    StringBuffer buf = new StringBuffer("");

		    int curRow = 0 , curCol = 0;
		    // Empty input returns an empty byte array before any parameter is read.
		    if (data == null || data.length == 0) {
				buf.append("");
				debug("No data in data source");
				return StringUtil.getBytes(buf.toString());
		    }
	        int nrows = data.length;
	        int ncols = data[0].length ;    // assume at least 1 row

            String ordBy = getParam(tableProps, hardDefaults, "orderBy");
            String statsFormat = getParam(tableProps, hardDefaults, "statsFormat");
            String param = getParam(tableProps, hardDefaults, "param");
            if (param == null) param = "data";
            String nullstr = getParam(tableProps, hardDefaults, "nullString");

            //
            // Set order by: each row is a data set unless ordered by column
            boolean orderByRow;
            if (ordBy != null && (ordBy.equalsIgnoreCase("COLUMN") || ordBy.equalsIgnoreCase("COL")) )
                orderByRow = false;
            else
                orderByRow = true;

            //
            // Set format
            int format;
            if (statsFormat == null || (!statsFormat.equalsIgnoreCase("AVG") && 
                                        !statsFormat.equalsIgnoreCase("MIN") && 
                                        !statsFormat.equalsIgnoreCase("MAX") && 
                                        !statsFormat.equalsIgnoreCase("SUM") )){
                format = TABLE;       
            }else if (statsFormat.equalsIgnoreCase("AVG")) {
                format = AVG;
            }else if (statsFormat.equalsIgnoreCase("MIN")) {
                format = MIN;
            }else if (statsFormat.equalsIgnoreCase("MAX")) {
                format = MAX;
            }else {
                format = SUM;
            }

            // Cells whose text equals this string, ignoring case, are skipped rather than counted;
            // it defaults to the literal text null.
            if (nullstr == null) nullstr = "null";

        int nsets;
        int nel;
        // Seeds for the running tallies: each set's minimum starts at Double.MAX_VALUE and its
        // maximum at -Double.MAX_VALUE, so the first numeric value replaces both, and a set with
        // no numeric value keeps these seeds.
        double sum = 0 ,  max = Double.MAX_VALUE, min = -Double.MAX_VALUE, avg = 0;
        double[] sums,  maxs, mins, avgs;
        int[] offsets;

        nsets = (orderByRow ? nrows : ncols);
        sums = new double[nsets];
        mins = new double[nsets];
        maxs = new double[nsets];
        avgs = new double[nsets];
        offsets = new int[nsets];

        // Init sums, mins, maxs
        for (int i = 0;i < nsets; i++) {
            sums[i] = sum;
            mins[i] = max;
            maxs[i] = min;
            avgs[i] = avg;
        }

        int set  = 0;
        int item = 0;
        int nitems = 0;
        int nsetitems = 0;
        double num_value;

        // Set up values according to order by
        if (orderByRow) {
            // In ROW order nitems is recomputed for each set below; in column order every set has
            // data.length items, one per row.
            nsets = data.length;
            nitems = data[0].length;
        } else {
            nsets = data[0].length;
            nitems = data.length;
        }
        debug("outerMax = " + nsets);
        debug("innerMax = " + nitems);
        
        for (set = 0; set < nsets; set++) {
            // Ragged rows are handled by taking each row's own length.
            if (orderByRow) 
                nitems = data[set].length;
            nsetitems = 0;
            for (item = 0; item < nitems; item++) {
                String val;
                try {
                    if (orderByRow)
                        val = data[set][item].toString();
                    else 
                        val = data[item][set].toString();
                } catch (Exception ex) {
                    // A null cell, or a short row in column order, throws and only that cell is
                    // skipped; the set carries on.
                    continue;
                }
                if (val != null && !val.equalsIgnoreCase(nullstr)) { 
                    try {
                        // A value that does not parse as a double ends the whole set via break, so
                        // later values in it are never tallied, while values already counted keep
                        // their totals.
                        num_value = (Double.valueOf(val)).doubleValue();
                        
                        // Have value determine stat to compute
                        sums[set] += num_value;
                        if (num_value > maxs[set])
                            maxs[set] = num_value;
                        if (num_value < mins[set])
                            mins[set] = num_value;
                        nsetitems++;
                    } catch (Exception nfe) {
                        debug("Received a NumberFormatException when converting " + val +" to an integer.");
                        break;
                    }
                } 
		}
                // Example: the set {"3","null","5"} gives sum 8.0, two counted items, average 4.0,
                // minimum 3.0 and maximum 5.0; with no counted items this is 0.0 / 0 and the
                // average is NaN.
                avgs[set] = sums[set] / nsetitems;
              
        }
        debug("data tallied - write out");
        
        // Output table if format is table
        if ( format == TABLE ) {
            debug("preparing table");
    	    appendTableHeader(buf, tableProps, hardDefaults);
            // Fixed heading row; each following row holds one set's figures in this column order.
            buf.append("<TR><th>Data Set</th><th>Sum</th><th>Average</th><th>Minimum</th><th>Maximum</th></TR>");
            
            for(int i = 0; i < nsets; i++) {
        		buf.append("<TR>");
        		// Sets are numbered from 1 in the first column.
        		buf.append("<TD>" + (i + 1) + "</TD>");
       		    buf.append("<TD>" + sums[i] + "</TD>");
           		buf.append("<TD>" + avgs[i] + "</TD>");
           		buf.append("<TD>" + mins[i] + "</TD>");
           		buf.append("<TD>" + maxs[i] + "</TD>");
        		buf.append("</TR>");   
            }
		buf.append("</TABLE>");
		    debug("Sending Back - " + buf.toString());
		    return StringUtil.getBytes(buf.toString());
	
	    } else {

            // An nsets-by-1 array makes buildParamData render one statistic per set, e.g.
            // statsFormat SUM over sets summing 8 and 2 gives data=8.0,2.0; with the default
            // VECTOR dataType.
            Object[][] aobj = new Object[nsets][1];
            double  dval;
            
            for (int k = 0; k < nsets; k++) {
                debug("on row " + k);
                switch(format) {
                    case AVG:
                        dval = avgs[k];
                        break;
                    case MIN:
                        dval = mins[k];
                        break;
                    case MAX:
                        dval = maxs[k];
                        break;
                    // Only SUM reaches this default branch, because TABLE was handled above.
                    default: {
                        dval = sums[k];
                        break;
                    }
                }
                // Save as a double
                debug("saving value " + dval);
                // Double.toString writes whole numbers with a trailing .0 and an empty set's
                // average as NaN.
                aobj[k][0] = new Double(dval);
            }   
            debug("calling getParmData to return");
            debug("length is " + aobj[0].length);
            return (buildParamData( aobj, defaults, params));
        }
        
    }
    
    /**
     * Renders rows as parameter assignments: dataType TABLE gives one variable per data set, TUPLE
     * gives a list of parenthesised tuples, and anything else gives a flat comma list; the
     * variable name comes from param, default data.
     */
    private byte[] buildParamData( Object[][] rsData, Hashtable defaults, Hashtable params) 
    {
	try{
	    Hashtable tableProps = params;
	    Hashtable hardDefaults = defaults;
	    StringBuffer Cdl = null;

	    // the parameter name under which the returned data is written
	    Cdl = new StringBuffer("");
	    String param = getParam(tableProps, hardDefaults, "param");
	    if (param == null)
		param = "data";
		
	    // Get the starting value written for each tuple field of
	    // type INCR (which will be incremented)
	    String incr = getParam(tableProps, hardDefaults, "incrBase");
	    int incrVal = 0;
	    // A non-numeric incrBase throws NumberFormatException here, and the catch turns that into
	    // debugStr.
	    if (incr != null)
		incrVal = Integer.parseInt(incr);

	    // GET TABLE:tupleFormat or VECTOR and data orientation
	    String dataType = getParam(tableProps, hardDefaults, "dataType");
	    if (dataType == null)
		dataType = "VECTOR";    // default

	    // Only COLUMN, in any case, survives; every other value becomes ROW, which the generators
	    // then test by name.
	    String ordBy = getParam(tableProps, hardDefaults, "orderBy");
	    if (ordBy == null)
		ordBy = "ROW";  // Always default to order by rows 
	    else if (!ordBy.equalsIgnoreCase("COLUMN"))
		ordBy = "ROW";
	    
	    
	    if (dataType.equalsIgnoreCase("TABLE")) {
		Cdl = generateCDLTable2(param, getParam(tableProps, hardDefaults, "tupleFormat"), 
				   ordBy, incrVal, rsData, Cdl);
	    }
	    else if (dataType.equalsIgnoreCase("TUPLE")) {
		Cdl = generateCDLTuples2(param, getParam(tableProps, hardDefaults, "tupleFormat"), 
				   	ordBy, incrVal, rsData, Cdl);
	    }
	    else
		Cdl = generateCDLVector2(param, ordBy, rsData, Cdl);
	    debug("Sending Back - " + Cdl.toString());
	    return StringUtil.getBytes(Cdl.toString());
	}catch(Error err){
	    debug("Error in running query from getParmData(): " + err);
	    return StringUtil.getBytes(debugStr);
	}
	catch(Exception ex){
	    debug("Exception in running Query from getParmData(): " + ex);
	    return StringUtil.getBytes(debugStr);
	}

    }


    /*
     * data = the current result set 
     */

    private StringBuffer generateCDLTable2( 	String param, 
    										String tupleFmt,
    										String ordBy, 
    										int    incrBase,
    				     					Object[][] rsData, 
    				     					StringBuffer Cdl) 
    {
   	// Emits one assignment per data set, named from param minus its last character plus a 1-based
   	// index, so param data with two rows in ROW order gives dat1=...;dat2=...; in the same buffer.
   	// Each set is copied into a one-column array and passed with COLUMN order, so the tuple or
   	// vector generator sees its values as one sequence; every call receives the same incrBase, so
   	// $INCR counting restarts for each set.
   	try{
	    if (Cdl == null) Cdl  = new StringBuffer();
	    StringBuffer vname;
	    String vnum;
	    int rows = 0;
	    int cols = 0;
	    
	        vname = new StringBuffer(param);
	        debug("prefix is " + vname);
	        // Drops the final character of param before set numbers are appended; an empty param
	        // makes setLength throw and the catch returns debugStr.
	        vname.setLength( vname.length() -1 );
	    
	 	    vnum =  vname.toString();
	 	    
	        if (rsData.length != 0) {
                int nrows = rsData.length;
                int ncols = rsData[0].length;
            
	 	        if (ordBy.equalsIgnoreCase("COLUMN")) {
	 	            cols = ncols;
	 	            rows = nrows; 
	 	        } else {
	 	            // In ROW order each rsData row is a set, and rows is replaced per set below
	 	            // with that row's length.
	 	            cols = nrows;
	 	            rows = ncols; 
	 	        }
	 	        	 	        
	        	Object[][] aobj = new Object[rows][];
	        
		        // At most 50 sets are written; any further ones are dropped.
		        for (int col = 0; col < cols && col < 50; col++) 
		        {
		            if (ordBy.equalsIgnoreCase("ROW"))
		                rows = rsData[col].length;
		            aobj = new Object[rows][];
		            for (int row = 0; row < rows; row++) {
		                Object val1;
		                try {
		                    if (ordBy.equalsIgnoreCase("COLUMN"))
		                        val1 = rsData[row][col];
		                    else 
		                        val1 = rsData[col][row];
		                } catch (Exception ex) {
		                    // A short row in COLUMN order ends copying for this set and leaves the
		                    // remaining slots of aobj null.
		                    break;
		                }
		                aobj[row] = new Object[1];
		                aobj[row][0] = val1;
		            }

		            if (tupleFmt != null)
			            Cdl = generateCDLTuples2( vnum + (col +1), tupleFmt,  "COLUMN", incrBase, aobj, Cdl);
		            else
			    		Cdl = generateCDLVector2( vnum + (col +1), "COLUMN", aobj, Cdl);
		        }
		    }
		    else  {      		
				// With no rows a single set with suffix 1 is still written, holding only null
				// values.
				if (tupleFmt != null)
		    		Cdl = generateCDLTuples2( vnum + "1", tupleFmt,  "COLUMN", incrBase, rsData, Cdl);
				else
		    		Cdl = generateCDLVector2(vnum + "1", "COLUMN", rsData, Cdl);
			}
	    return Cdl;	    

	}catch(Error err){
	    debug("Error in running query from generateCDLTable(): " + err);
	    return new StringBuffer(debugStr);
	}
	catch(Exception ex){
	    debug("Exception in running Query from generateCDLTable(): " + ex);
	    return new StringBuffer(debugStr);
	}
	
      
    }
    

    /**
     * Appends param=(...),(...); with one tuple per data set, each made by filling the tupleFmt
     * template: $INCR becomes a counter that rises by one per use across all tuples, and $VAR
     * takes the set's next value. For example template $INCR,$VAR with incrBase 0 and rows
     * {{5},{7}} in ROW order gives data=(0,5),(1,7);.
     */
    private StringBuffer generateCDLTuples2( String param,  
    					      				 String tupleFmt,
    					      				 String ordBy,
    					      				 int    incrBase,   	
    				                     	 Object[][] rsData, 
    				                     	 StringBuffer Cdl) 
    {
        if (Cdl == null) Cdl  = new StringBuffer();
        Cdl.append(param + "=");

        // The default template takes the set's first two values, each wrapped in double quotes.
        if (tupleFmt == null)		    	 	
		    tupleFmt = "\"$VAR\"" + "," + "\"$VAR\"";

        try {
            int nrows = 0;
            int ncols = 0;
            int cols = 0;
            int rows = 0;
            
            if (rsData.length != 0) {
                nrows = rsData.length;
                ncols = rsData[0].length;

                if (ordBy.equalsIgnoreCase("COLUMN")) {
                    cols = ncols;
                    rows = nrows;
                } else {
                    cols = nrows;
                    rows = ncols;
                }

                for (int col = 0; col < cols; col++) {
                    if (col > 0) Cdl.append(",");
                    Cdl.append("(");

                    int row = 0;
                    if (ordBy.equalsIgnoreCase("ROW"))
                        rows = rsData[col].length;
                        
                    // The template is rescanned from its start for every tuple; offset marks how
                    // much of it has already been copied.
                    int index = tupleFmt.indexOf("$");
                    int offset = 0;
                    while (index != -1) 
                    {
                        // regionMatches ignores case here, so $incr matches too; INCR is tested
                        // before VAR.
                        if (tupleFmt.regionMatches(true, index + 1, "INCR", 0, 4)) 
                        {
                            if (offset < index)
                                Cdl.append(tupleFmt.substring(offset, index));

                                Cdl.append(Integer.toString(incrBase));
                                incrBase++;
                                // Skips the five characters of $INCR.
                                offset = index + 5;
                        } 
                        else if (tupleFmt.regionMatches(true, index + 1, "VAR", 0, 3)) 
                        {
                            if (offset < index)
                                Cdl.append(tupleFmt.substring(offset, index));
                            String value;
                            // Values are consumed in order; a $VAR past the set's end prints null,
                            // and values beyond the template's $VAR count are never written.
                            if (row < rows)
                            {
                                try {
                                    if (ordBy.equalsIgnoreCase("COLUMN"))
                                        value = rsData[row][col].toString();
                                    else
                                        value = rsData[col][row].toString();
                                } catch (Exception ex) {
                                    // A null cell or a short row yields the text null for this
                                    // slot.
                                    value = "null";
                                }
                                row++;
                            } 
                            else {
                                value = "null";
                            }
                            Cdl.append(value);
                            // Skips the four characters of $VAR.
                            offset = index + 4;
                        }
                        // a '$' that starts no token is kept as literal text
                        index = tupleFmt.indexOf("$", Math.max(offset, index + 1));
                    }
                    // Copies the template text after the last token, such as a closing quote.
                    Cdl.append(tupleFmt.substring(offset));
                    Cdl.append(")");
                }
            } 
            else 
            {
                // With no rows one tuple is still written: $INCR gets incrBase without advancing
                // and every $VAR gets null.
                Cdl.append( "(" );
                int index = tupleFmt.indexOf("$");
                int offset = 0;
                while (index != -1) {
                    if (tupleFmt.regionMatches(true, index + 1, "INCR", 0, 4)) 
                    {
                        if (offset < index)
                            Cdl.append(tupleFmt.substring(offset, index));

                        Cdl.append(Integer.toString(incrBase));
                        offset = index + 5;
                    } 
                    else if (tupleFmt.regionMatches(true, index + 1, "VAR", 0, 3)) 
                    {
                        if (offset < index)
                            Cdl.append(tupleFmt.substring(offset, index));
                        Cdl.append("null");                        
                        offset = index + 4;
                    }
                    // a '$' that starts no token is kept as literal text
                    index = tupleFmt.indexOf("$", Math.max(offset, index + 1));
                }
                Cdl.append(tupleFmt.substring(offset));
                Cdl.append(")");
            }
            // The semicolon ends this assignment, so several assignments can share one buffer.
            Cdl.append(";");
            return Cdl;
        } catch (Error err) {
            debug("Error in running query from generateCDLTuples(): " + err);
            return new StringBuffer(debugStr);
        } catch (Exception ex) {
            debug("Exception in running Query from generateCDLTuples(): " + ex);
            return new StringBuffer(debugStr);
        }
    } // generateCDLTuples2 


    /**
     * Appends paramName=v1,v2,...; flattening all sets in order: numeric text is written bare,
     * other text is wrapped in double quotes, and a null cell becomes a bare null. For example
     * {{1,"a"},{null,2}} in ROW order gives data=1,"a",null,2;.
     */
    private StringBuffer generateCDLVector2( String paramName, 
    					     				 String ordBy, 
    					     				 Object[][] rsData, 
    					     				 StringBuffer Cdl) 
    {	
	try{
	    if (Cdl == null) Cdl  = new StringBuffer();
	    Cdl.append(paramName + "=");
	    int nrows = 0;
	    int ncols = 0;
	    int cols = 0;
	    int rows = 0;
	    
	    debug("paramName is " + paramName);
	    if (rsData.length != 0) {
		nrows = rsData.length;
		ncols = rsData[0].length;
		if (ordBy.equalsIgnoreCase("COLUMN")) {
		    cols = ncols;
		    rows = nrows; 
		}
		else {
		    cols = nrows;
		    rows = ncols; 
		}
	  
	        String val;
                Object val1;
        
		for (int col = 0; col < cols; col++) {
		    
		    // Ragged rows are handled by taking each row's own length.
		    if (ordBy.equalsIgnoreCase("ROW"))
			rows = rsData[col].length;
		    
		    for (int row = 0; row < rows; row++) {
		        try {
		            
		            if (ordBy.equalsIgnoreCase("COLUMN"))
		    	        val1 = rsData[row][col];
		    	    else 
		                val1 = rsData[col][row];
		            val = (val1 == null) ? "null" : val1.toString();
		        } catch (Exception ex) {
		            // A short or null row ends the current set; values already appended stay in
		            // the output.
		            break;
		        }
				boolean parseError = false;
				try {
					// Parsed only to test whether the text is numeric, and the result is
					// discarded; text such as NaN or 1e3 also passes and stays unquoted.
					double dv = Double.valueOf(val).doubleValue();
				}
				catch (NumberFormatException nfe) {
					parseError = true;
				}
				if (parseError && val1 != null)
					val = "\"" + val + "\"";
				// A comma goes before every value except the first one of the whole list.
				if( col > 0 || row > 0)
					Cdl.append(",");
				Cdl.append(val);
		    } // for rows
		} // for cols
	    }
	    else  {
		// No rows yields paramName=null;.
		Cdl.append("null");
	    }
	    Cdl.append(";");
	    return Cdl;	    

	}catch(Error err){
	    debug("Error in running query from generateCDLVector(): " + err);
	    return new StringBuffer(debugStr);
	}
	catch(Exception ex){
	    debug("Exception in running Query from generateCDLVector(): " + ex);
	    return new StringBuffer(debugStr);
	}
	
    }

    /**
     * Parses a prefix of rate that precedes the last lch as an integer; any parse or index failure
     * is logged and returns 0.
     */
    private int getRate2(String rate, String lch)
    {
	try{
	    return Integer.parseInt(rate .substring(0, rate.lastIndexOf(lch) - 1));
	}catch(Error err){
	    debug("getRate() Error: " + err);
	    return  0;
	}
	catch(Exception ex){
	    debug("getRate() Exception: " + ex);
	    return 0;
	}
    }

    /**
     * Returns the current time plus the span named by rate's suffix: d adds 24 hours per unit, h
     * adds 60 minutes per unit, m adds 60 seconds per unit; any other suffix, or a count of 0 from
     * getRate2, leaves the current time.
     */
    private Date computeExpiryDate(String rate)
    {
	Calendar cal = Calendar.getInstance();

	if (rate.endsWith("d") || rate.endsWith("D")){
	    cal.add(Calendar.HOUR, 24 * getRate2(rate, "d"));
	}
	else if (rate.endsWith("h") || rate.endsWith("H")){		    
	    cal.add(Calendar.MINUTE, 60 * getRate2(rate, "h"));
	}
	else if (rate.endsWith("m") || rate.endsWith("M")){		    
	    cal.add(Calendar.SECOND, 60 * getRate2(rate, "m"));
	}    

	return cal.getTime();

    }

    private void cleanCache()
    {
    // Number of entries to remove: cacheLimit * evictFraction truncated to int, 20 with the field
    // values.
    int removedEl = (int)(cacheLimit * evictFraction);
    Hashtable lasttimes = new Hashtable();   
    Vector v = new Vector();
    String key = null;
    String ckey = null;
    
    // Collect lasttimes
    for( Enumeration e = cacheTable.keys(); e.hasMoreElements();) {
    	key = (String)e.nextElement();
    	v = (Vector)cacheTable.get(key);
    	ckey = (String)v.elementAt(1);
    	lasttimes.put(ckey, key);
    	v.addElement(ckey);
    }
    
    // Sort lasttimes
    NFSort.qsort(v);
     
    // Evict elements
    for (int i = 0; i < removedEl; i++){
    	ckey = (String)v.elementAt(i);
    	key = (String)lasttimes.get(ckey);
    	cacheTable.remove(key);
    }
    debug("Cleaned cache " + cacheTable.size() + "elements remaining");
    
    } // cleanCache()
    

	/**
	 * Loads the data, from the cache when a cacheKey is given,
	 * otherwise through retrieveData.
	 * @param defaults	A Hashtable of default parameter values
	 * @param params	A Hashtable of request parameters
	 * @return the rows of data
	 */
	@Override
	public Object[][] loadData(URL contextURL, Hashtable defaults, Hashtable params) 
	{
		Hashtable tableProps = params;
		Hashtable hardDefaults = defaults;
		
		debug("loadData");

 		Object[][] rsData = null;
 		DataCache.CacheElement cel = null;

 		// Checking in cache...
 		String cacheKey = getParam(tableProps, hardDefaults, "cacheKey");
	   
		// With a cacheKey, the DataCache element is looked up using the cacheLifeSpan and
		// cacheRefresh parameters, and its data is used when non-null.
		if (cacheKey != null) {
    		// look for rsData in cache.
 			cel = DataCache.getCache(cacheKey, getParam(tableProps, hardDefaults, "cacheLifeSpan"), getParam(tableProps, hardDefaults, "cacheRefresh"));
 			rsData = cel.data;
    	}
		// Without a cacheKey, retrieveData runs on every request.
		if(rsData == null){
 			debug("no data in cache or cache not used. call retrieve data");
    	 
			rsData = retrieveData(contextURL, hardDefaults, tableProps);
        	// On a miss the freshly retrieved rows are stored in the cache element, so the next
        	// request with this cacheKey can reuse them.
        	if(cel != null){
        		cel.data = rsData;
        	}
		}else{
		    debug("Using cached data");
		}

		return rsData;
	}


	/**
	 * Synchronized, so requests to one instance are built one at a time. The format parameter
	 * selects the output: table goes to buildTable, stats to buildStats, and anything else,
	 * including no format, to buildParamData. The builders catch their own failures and return
	 * debugStr; anything that escapes here, such as a failure in retrieveData, is printed and
	 * rethrown as a RuntimeException carrying only the message.
	 */
	@Override
	public synchronized byte[] getData(URL contextURL, Hashtable defaults, Hashtable params) 
	{
            try {
	 		debug("getData");
 			Hashtable hardDefaults = defaults;
 			Hashtable tableProps = params;

			Object[][] rsData = loadData(contextURL,hardDefaults,tableProps);
			if(rsData == null || rsData.length < 1){
 				debug("loadData returned no data");
			}else{
			    debug("loadData set returned with " + rsData.length + " rows and " + rsData[0].length + " columns");
			}
 			String format = getParam(tableProps, hardDefaults, "format");
 			if(format == null){
 				format = "parm";
 			}
 			if(format.equalsIgnoreCase("table")){
 				return buildTable(rsData, hardDefaults, tableProps);
 			} else if(format.equalsIgnoreCase("stats")){
 			    return buildStats(rsData,hardDefaults,tableProps);    
 			} else {
 				return buildParamData(rsData, hardDefaults, tableProps);
 			}
	
		} catch (Error err) {
		    	err.printStackTrace();
	    		throw new RuntimeException("Error: " + err.getMessage());
		} catch (Exception ex) {
		    	ex.printStackTrace();
	    		throw new RuntimeException(ex.getMessage());
		}

	}


	/**
	 * Prefixes each message with the runtime class name so subclass output can be told apart, then
	 * passes it to NFDebug.print with a fixed 1048576L argument.
	 */
	protected void debug(String output) {
	    NFDebug.print(1048576L, getClass().getName() + ": " + output);
	}


    /**
     * Reply with the content type
     */
    @Override
    public String getContentType(URL context, Hashtable defaults, Hashtable params) 
    {
 		// Mirrors getData's format choice: table output, and stats output with statsFormat absent
 		// or table, are text/html; everything else is text/plain.
 		String format = getParam(params, defaults, "format");
		if(format == null){
			format = "parm";
		}
		if(format.equalsIgnoreCase("table")){
			return("text/html");
		}else if(format.equalsIgnoreCase("stats")){
		    String fmt = getParam(params, defaults, "statsFormat");
		    if (fmt == null) fmt = "table";
		    if (fmt.equalsIgnoreCase("table"))
		        return("text/html");
		    else
		        return("text/plain");
	    }
		return("text/plain");
    }

    protected String getServiceUnavailableMessage(String service) {
        // The reply text begins with CLOSE and ends with the service name.
        return "CLOSE This copy of the @PRODNAME@ is not licensed for the plug in " + service;
    }
}
