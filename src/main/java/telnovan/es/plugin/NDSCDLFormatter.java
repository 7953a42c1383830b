package telnovan.es.plugin;

import telnovan.es.plugin.nds.ParamInfo;
import telnovan.es.resources.DataAggregate;
import telnovan.es.resources.NDSResource;
import telnovan.es.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import branorel.graphics.NFAxis;
import branorel.pro.common.NFLegendItem;
import branorel.pro.common.NFVector;
import branorel.pro.common.lineset.NFLineSet;
import branorel.util.NFDebug;

/**
Class to format the result set of Chart Works
NDS query to be used by Chart Works CDL processor.
Includes knowledge of CDL structure for particular
chart types and individual parameters.

*/

public class NDSCDLFormatter{
	

/**
 * Filled once by the static block. Keys are lowercase generic names or chart type plus base name,
 * e.g. barchart_dataset_p.
 */
private static Hashtable paramInfos = null;
	
static
{
    initParamInfos();
}

/**
 * Placed between the column number and the group number in point set names, e.g. Dataset1P2.
 * getBaseNameStrippingP removes the same letter.
 */
private String getPointSuffix()
{
    return "P";
}


/**
Formats the results from the specified query of
an NDS database according to the struture of CDL.
The parameters should include the "param" name.
@param data the data 2-dim data object. Each row the query is represented as
row in the matrix (element 0 = first column). Elements can be of any type - the toString method
        will invoked on each one.
@param params the formatting options
@return the formatted CDL as bytes
*/
public byte[] formatData(Object[][] data, Hashtable params)
{
    // Every params value read here is cast to String, so each must be a String or absent. A
    // missing entry reads as null.
    debug("formatting data");
    
    // check if caller specifies chart type
    String chartType = (String) params.get("chartType");
    
    String paramName = (String) params.get("param");
    
    // check if caller specifies data go by row
    String orderBy = (String) params.get("orderBy");
    // Only the value row, in any case, selects row order.
    boolean orderByRow = (orderBy != null && orderBy.equalsIgnoreCase("row"));
 
     // check if caller want NDS driver to compute scales
    String computeScales = (String) params.get("computeScales");
    boolean canComputeScales = true;
    // Scales are computed unless computeScales is the text false, in any case.
    if (computeScales != null && computeScales.equalsIgnoreCase("false"))
    {
        canComputeScales = false;
    }
    
    // do basic validation
    if (paramName == null || paramName.length() < 1)
    {
        // Without a param name, the data is written as one bare vector with default param info and
        // no name=.
        return StringUtil.getBytes(buildCdl(data, orderByRow, null ));
    }
    // Both entries are written into the caller's own params table.
    params.put("parameterName", paramName);
    
    params.put("orderByRow", new Boolean(orderByRow));
    
    // check if we can work out what to do from supplied param info
    ParamInfo in = createParamInfo(params);
    // A complete description in params wins. Otherwise the built-in table supplies one, and any
    // explicit flags override it field by field.
    boolean wasGenerated = (in != null);
    if (!wasGenerated)
    {
        // lookup default info on param; a copy, so the overrides below leave the shared table alone
        in = (ParamInfo) lookupParamInfo( chartType, paramName ).clone();
        
                
        // override as necessary
        if (params.containsKey("parameterHasTuples"))
        {
            in.setHasTuples( Boolean.valueOf((String)params.get("parameterHasTuples")).booleanValue() );
        }
        if (params.containsKey("parameterIsQuoted"))
        {
            in.setIsQuoted( Boolean.valueOf((String)params.get("parameterIsQuoted")).booleanValue() );
        }
        if (params.containsKey("parameterIsIndexed"))
        {
            in.setIsIndexed( Boolean.valueOf((String)params.get("parameterIsIndexed")).booleanValue() );
        }
        if (params.containsKey("parameterDimensions"))
        {
            in.setDimensions(Integer.parseInt((String)params.get("parameterDimensions")));
        }
        if (params.containsKey("parameterHasPoints"))
        {        
            in.setHasPoints( Boolean.valueOf((String)params.get("parameterHasPoints")).booleanValue() );
        }
        
    }
    
    // override order by row if parameter is point-based
    if (in.hasPoints())
    {
        // Point data is always read by column, whatever orderBy says.
        orderByRow = false;
    }

    String result;
    // Scales are only derived for table-supplied info. An explicit description from params always
    // takes the paths below.
    if (!wasGenerated && paramName.equals("RadialAxes")) // axes can be defined via scales if not via params
    {
        // result in form RadialAxes=("Axis1",0.0,100.0,10.0),("Axis2",0.0,100.0,10.0)
        result = joinKeyValue(paramName, makeAxisScales(data, orderByRow));        
    }
    else if (!wasGenerated && canComputeScales && (in.isScale()))
    {
        result = joinKeyValue(paramName, makeScaleFromData(data, orderByRow));
    }
    else if (!paramName.equals("Sectors") && !paramName.equals("SectorData") 
        && !paramName.equals("SectorColors") && !paramName.equals("HandActiveLabels")
        && !paramName.equals("SectorActiveLabels") && !paramName.equals("DialActiveLabels")
        && !paramName.equals("HandData") && !paramName.equals("SliceLabels") 
        && !paramName.equals("GridBlockActiveLabels")
    )
    {
        // Every param except the dial, sector, hand, slice and grid block names listed above
        // reaches here. Those listed names are written as one "param =" line of unnamed sets.
        if (shouldUseIndexedSets(in, data, orderByRow ))
        {
            // result will be in the following form: param{id}{sub-index} 
            // e.g. dataset1=(1,2,3,4,5);dataset2=(2,4,6,8)
            boolean isDataSourcePropertyName = 
                (paramName.startsWith("ActiveLabel") || paramName.startsWith("ColorTable")
                    || paramName.startsWith("LineLabels")
                || (chartType != null && chartType.toLowerCase().equals("timechart")));
                
            // Labels on the four axes are written under the param name alone, without numbered
            // sets. No array naming the sets is written for active labels, color tables, line
            // labels, time chart params or axis labels.
            boolean isAxisLabel = 
                ((paramName.startsWith("BottomLabels") || paramName.startsWith("TopLabels")
             || paramName.startsWith("RightLabels") || paramName.startsWith("LeftLabels")));
            
            // no array of set names is generated for these parameters
            boolean dontMakeParamsForVars = 
                (isDataSourcePropertyName || isAxisLabel);
                
            if (in.hasPoints())
            {
                // make sets for points in each series AND for series
                result = formatPointSets(paramName, data, in, !dontMakeParamsForVars);
            }
            else
            {
                result = formatSeriesCdl(paramName, data, orderByRow, in, !dontMakeParamsForVars, isAxisLabel);
            }
        }
        else
        {
            // a scalar param (or array) e.g. HorizontalLines=(1,2,3)
            // DialTicLabels are output with the tuple options enabled
            if (paramName.equals("DialTicLabels"))
            {
                // Only DialTicLabels has its elements regrouped into tuples before the prefixes
                // are added.
                result = joinKeyValue(paramName, buildCdlWithOptions(data, orderByRow, in, true));
            }
            else
            {        
                result = joinKeyValue(paramName, buildCdl(data, orderByRow, in));
            }
        }
    }
    else
    {
        // has dial chart-type syntax
        result = formatMultipleSets(paramName, data, orderByRow, in, null, null, null);
    }
    
    debug("returning " +result);
    // The no-data message is prepended, followed by CRLF, only when there are no rows and
    // informNoData is the text true.
    if ( (data == null || data.length == 0) 
        && Boolean.valueOf((String)params.get("informNoData")).booleanValue()
    )
    {
        result = new StringBuffer( NDSResource.createNoDataMessage(paramName))
            .append("\r\n").append(result).toString();
    }
    return StringUtil.getBytes(result);
}


//=======
// methods for creating param info
//=======

protected ParamInfo createParamInfo(Hashtable params)
{
    // Returns null unless hasTuples, isQuoted, isIndexed and dimensions are all given and
    // dimensions parses as an int. hasPoints is optional, and a missing one reads as false. A flag
    // is true only for the text true, in any case.
    String hasTuples = (String) params.get("parameterHasTuples");
    String isQuoted = (String) params.get("parameterIsQuoted");
    String isIndexed = (String) params.get("parameterIsIndexed");
    String dimensions = (String) params.get("parameterDimensions");
    String hasPoints = (String) params.get("parameterHasPoints");
    if (hasTuples == null || isQuoted == null || isIndexed == null || dimensions == null)
    {
        return null;
    }
    int dim;
    try
    {
        dim = Integer.parseInt(dimensions);
    }
    catch (Exception e)
    {
        return null;
    }
    
    return new ParamInfo(Boolean.valueOf(hasTuples).booleanValue(),
        Boolean.valueOf(isQuoted).booleanValue(),
         Boolean.valueOf(isIndexed).booleanValue(),
          dim,
            Boolean.valueOf(hasPoints).booleanValue()
          );
}


//=======
// private methods
//=======

/**
Formats the passed Object[][] of data as a number of indexed sets
for this parameter.
@param param the name of the param, e.g. Dataset
@param data the Object[][] array
@param orderByRow the byRow flag
@param in the ParamInfo object for this param
@param useParamNames if true, also output an array naming each set
@param isAxis if true, the sets are output under the param name only instead of
param1, param2, param3
@return the formatted string
*/
private String formatSeriesCdl(String param, Object[][] data, boolean orderByRow, ParamInfo in, boolean useParamNames, boolean isAxis)
{
    // look for index in core name
    String arrayName = null;
    String coreParamName = getBaseNameStrippingP(param, in.hasPoints());
    String paramFormat = null;
    if (useParamNames)
    {
        // StockData sets are listed in StockSets, not under the usual core name plus s such as
        // Datasets.
        if (param.startsWith("StockData"))
        {
            arrayName = "StockSets";
        }
        else
        {
            arrayName = coreParamName + "s";            
        }
    }
    
    // wrap param names with null labels (the bits wrapped in {}
    // are pattern replaced with format specified below)
    String lastChars = "(\"{0}\"";
    // NoteSet entries carry only the name. Other entries take a null second item, e.g.
    // ("Dataset1",null).
    if (!param.startsWith("NoteSet"))
    {
        lastChars += ",null";
    }
    lastChars += ")";
    paramFormat = lastChars;

    // For Dataset with two sets this gives Datasets
    // =("Dataset1",null),("Dataset2",null);Dataset1=...;Dataset2=...;. With isAxis the set names
    // are dropped and the output is "param =" followed by the sets.
    return formatMultipleSets(param, data, orderByRow, in, arrayName, paramFormat, 
        isAxis ? null : coreParamName + "{0}" 
    );
}


/**
Outputs the passed set of data as list of series of points.
The name of the point set is taken from column 1, the values
from column 2 onwards.
@param param the param name
@param data the 2-dim array of data
@param in the param info. for param
@param useNames =false if names are not to be allocated otherwise point sets have
dataset1= dataset2= etc. style name 
*/
private String formatPointSets(String param, Object[][] data, ParamInfo in, boolean useNames)
{
    // Column 1 holds the series name and the columns from 2 onwards hold values. Each distinct
    // name becomes a group of point sets.
    debug("processing multiple points");
    StringBuffer result = new StringBuffer();
    String arrayName = null;
    String paramFormat = null;

    //--- should now write out dataset1=(...)...
    String coreParamName = getBaseNameStrippingP(param, in.hasPoints());

    if (useNames)
    {
        arrayName = coreParamName + "s";
        paramFormat = "(\""+coreParamName+"{0}\", null)"; 
    }

    if (arrayName != null)
    {
        result.append(arrayName).append(" = ");
    }
    ArrayList setNames = new ArrayList();
    
    // Names are kept in first-seen order, which fixes the group numbers. Rows with a null name are
    // left out of every group.
    for (int i = 0; i < data.length; i++)
    {
        Object setName = data[i][1];
        if (setName != null && !setNames.contains(setName))
        {
            setNames.add(setName);
        }
    }
    debug("found "+setNames.size() + " point sets");
    
    // extract each point from the result set and handle separately
    // (taking into account per point naming)
    StringBuffer tmpResult = new StringBuffer();
 
    for (int i = 0; i < setNames.size(); i++)
    {
        StringBuffer thisSet = new StringBuffer();
        // Collects the row indices of this group as a list such as 0,3,4 for the row filter.
        for (int j = 0; j < data.length; j++)
        {
            if (data[j][1] != null && setNames.get(i).equals(data[j][1]))
            {
                if (thisSet.length() > 0)
                {
                    thisSet.append(",");
                }
                thisSet.append(j);
            }
        }
        debug("extracting next group using range " + thisSet.toString());
        Object[][] filteredData = new NDSDataFilter(thisSet.toString(), "2*").filterData(data);
        
        // Each value column of the group becomes one set named core name, column number, P, group
        // number. For example, Dataset2P1 is the second value column of the first group.
        String rangeOfSets = formatMultipleSets(null, filteredData, false, in, null, 
            null, getBaseNameStrippingP(param, in.hasPoints())+"{0}"+getPointSuffix()+(i+1)
        );
        tmpResult.append(rangeOfSets);
    }
    
    if (arrayName != null)
    {
        // auto-generate names            
        for (int i = 0; i < data.length; i++)
        {
            // The naming array is sized from the first non-null row, assuming every row has as
            // many columns. Column 2 becomes entry 1.
            if (data[i] == null)
            {
                continue;
            }
            for (int j = 2; j < data[i].length; j++)
            {
                if (j > 2)  
                {
                    result.append(",");
                }
                result.append(StringUtil.format(paramFormat, new Object[]{ new Integer(j-1) } ));
            }
            break; // assume same for all
        }
    }
        
    // Here the naming array follows the point sets in the output, whereas formatMultipleSets puts
    // it first.
    if (arrayName != null)
    {
        result.append(";");
        tmpResult.append(result.toString());
    }
    
    return tmpResult.toString();
    
}


/**
Formats a result set which in turn contains a number of
sets, each with a specified number of returned rows or
columns. The arrangement is determined by the ParamInfo object.
For example, used for scatter/line chart where X values for X-Y pair
returned in the first column and Y values in the second.
It not only outputs a set of data but, if an array name is given,
also inserts an array with names for each data set before the sets.
@param paramName the param name used when no set name format is given
@param data the 2-dim data array
@param orderByRow flag specifying whether data is passed by row or 
column. If "ORDER BY ROW" specified before "WITH" statement in query,
then should specify orderByRow as TRUE
@param in the param info. for param
@param arrayName the name of the array of set names or null
@param paramFormat the format of each entry in the array of set names
@param paramSetFormat the format of each set name or null
*/
private String formatMultipleSets(String paramName, Object[][] data, 
    boolean orderByRow, ParamInfo in, String arrayName, String paramFormat, String paramSetFormat
)
{
    debug("processing multiple sets");
    StringBuffer result = new StringBuffer();
    StringBuffer finalResult = new StringBuffer();
    if (paramSetFormat == null)
    {
        finalResult.append(paramName).append(" =");
    }
    if (arrayName != null)
    {
        result.append(arrayName).append(" =");
    }

    int ptNum = 0;


    // use default range to get sets
    String colRange = null;
    String rowRange = null;
    int numItems = getFirstRowLength(data);
    int setLength = in.getDimensions();
    // calculate get number of sets based on length of each set and number of rows / cols
    int numSets = 0;
    // Going by row, each row is a set. Going by column, the columns are cut into sets of
    // getDimensions columns: 7 columns of dimension 2 give 3 sets, and column 6 is left out. Fewer
    // columns than one set still make one set. With dimension -1 going by column, numSets is not
    // positive and no set is written.
    if (orderByRow)
    {
        numSets = data.length;
    }
    else
    {
        numSets = numItems/setLength;
        if (numSets == 0 && numItems > 0)
        {
            numSets = 1;
        }
    
    }
    // process each set
    int currColProcessed = 0;
    StringBuffer dataSetBuf = new StringBuffer();
    for (int i = 0; i < numSets; ++i)
    {
        String  paramSetName = null;
        
        if (paramSetFormat != null)
        {
            paramSetName = StringUtil.format(paramSetFormat, new Object[]{ new Integer(i+1) });
        }
        
        if (paramSetName != null && arrayName != null && paramFormat != null)
        {
            // add to param list 
            if (i > 0)
            {
                result.append(",");
            }
            
            // paramFormat receives the set name, the 1-based set index and the 1-based point
            // index, in that order.
            result.append(StringUtil.format(paramFormat,
                new Object[]{ (paramSetName == null) ? "" : paramSetName, 
                    new Integer(i+1),   // param name index
                    new Integer(ptNum+1)  // point index
                }
            ));
        }
        
        // look for the appropriate range of columns (or rows
        // if orderByRow
        if (orderByRow)
        {
            rowRange = ""+i;
        }
        else
        {
            if (setLength > 1)
            {
                // With dimension 2, set 0 takes columns 0-1 and set 1 takes columns 2-3.
                colRange = currColProcessed+"-"+(currColProcessed+setLength - 1);
            }
            else
            {
                colRange = ""+currColProcessed;
            }
            debug("extracting next set using range " + colRange );
        }
            
        // extract the appropriate data
        Object[][] subData = new NDSDataFilter(rowRange, colRange).filterData(data);
        
        // for non template (i.e. query-derived) data output the data
        dataSetBuf.setLength(0);//-- clear buffer
       
        boolean useTuples = false;
        // ptNum is passed so that tuple prefixes keep counting across sets.
        NFVector vector = buildVector(dataSetBuf,subData,orderByRow,in, i,ptNum, useTuples);
        int nvectorElements = vector == null ? 0 : vector.size();
        
        // if there are are template values output for the param, add it 
        // to the param array
        if (paramSetName == null && paramFormat != null)
        {
            // Binding needs to keep group (set) and (point) indices in parallel, so each set
            // (vector in this case) must have the same number of items (can be blank though)
            for (int p = 0; p < nvectorElements; p++)
            {
                if (i > 0 || p > 0)
                {
                    result.append(",");
                }
                result.append(StringUtil.format(paramFormat,
                    new Object[]{ "", // null param label 
                        new Integer(i+1),   // param name index
                        new Integer(p + ptNum +1) // point index
                    } 
                ));
            }
        }
        
        
        // ptNum is the running count of elements in all earlier sets. After sets of 3 and 4
        // elements, the next point index starts at 8.
        ptNum += nvectorElements;
        // A named set is written as name=cdl;. Unnamed sets are appended back to back after "param
        // =", and a single ; closes the line.
        finalResult.append((paramSetName != null ? joinKeyValue(paramSetName, dataSetBuf.toString())+";" : dataSetBuf.toString()));
        
	
       	currColProcessed += setLength;
    }
    
    if (paramSetFormat == null)
    {
        finalResult.append(";");
    }

    StringBuffer tmpResult = finalResult;

    // When there is a naming array, it goes before the sets.
    if (arrayName != null)
    {
        result.append(";");
        
        result.append(finalResult.toString());
        tmpResult = result;
    }
    
    return tmpResult.toString();
}


/**
Returns true if the passed value indicates param should
be output as multiple sets. This is determined by checking
if the number of items in the ResultSet is more that would normally
be returned for the specified param.
@param in the ParamInfo object
@param data the 2-dim data array
@param orderByRow flag specifying whether data is passed by row or 
column. If "ORDER BY ROW" specified before "WITH" statement in query,
then should specify orderByRow as TRUE.
*/
private boolean shouldUseIndexedSets(ParamInfo in, Object[][] data, boolean orderByRow)
{
    if (!in.isIndexed())
    {
        return false;
    }
    // Going by row, any second row makes a second set.
    if (orderByRow)
    {
        if (data == null)
        {
            return false;
        }
        return (data.length > 1);
    }
    
    int numItems = getFirstRowLength(data);
    int maxItems= in.getDimensions();
    if (maxItems == -1)
    {
        // will not use indexed sets param if defined as variable-sized array
        return false;
    }
    // not enough items for more than one set
    if (maxItems >= numItems)
    {
        return false;
    }
    // Column data needs room for two full sets, that is at least twice the dimension. With
    // dimension 2, 3 columns stay one set and 4 columns split.
    if ((numItems - maxItems < maxItems))
    {
        // the remaining items would not fill a second set
        return false;
    }        
    return true;
}


/**
Gets the length of first row. Used by
methods that pull out the data in the ResultSet.
@param data the 2-dim data array
@return the length of the first row or 0 if the data is null or 0 length
*/
private int getFirstRowLength(Object[][] data)
{
    return (data != null && data.length >= 1) ? data[0].length : 0;
}


/**
Returns a formatted string for the cdl data (important for how Chart Works
interprets certain data series such as ones involving tuples with null 1st
argument
@param in this object contains information about the param to format
*/
private String buildCdl(Object[][] data, boolean orderByRow, ParamInfo in)
{
    return buildCdlWithOptions(data, orderByRow, in, false);
}

/**
Returns a formatted string for the cdl data (important for how Chart Works
interprets certain data series such as ones involving tuples with null 1st
argument
@param in this object contains information about the param to format
@param useTuplesForBlanks if true and the data is not ordered by row, the elements
are regrouped into tuples before tuple prefixes are added
*/
private String buildCdlWithOptions(Object[][] data, boolean orderByRow, ParamInfo in, boolean useTuplesForBlanks)
{
    StringBuffer vectorString = new StringBuffer();
    buildVector(vectorString,  data, orderByRow, in, 0, 0, useTuplesForBlanks);
    return vectorString.toString();
}


/**
Ouputs the given data to the specified string buffer
@param iin this object contains information about the param to format

@param nSetsProcessed number of sets processed before this one (will be 0 in general)
@param nPointsProcessed number of points processed before this one (will be 0 if NDS template bindings not going to be used in invocation)
@param useTuplesForBlanks see note in buildCdlWithOptions
@return the NFVector created or null if there is no data
*/
private NFVector buildVector(StringBuffer vectorString, Object data[][], 
    boolean orderByRow, ParamInfo iin, 
    int nSetsProcessed, int nPointsProcessed, boolean useTuplesForBlanks
)
{
    // Null data writes nothing and returns null.
    if (data == null)
    {
        return null;
    }
    // A null param info is replaced with a default ParamInfo.
    if (iin == null)
    {
        iin = new ParamInfo();
    }
    // save typing
    final ParamInfo in = iin;
    
    
    NFVector vector;
    // A vector held by the param info, such as the 2D line sets in the table, is reused by every
    // call instead of a new one being made.
    if (in.getVector() != null)
    {
        vector = in.getVector();
    }
    else
    {
        vector = new NFVector();
        vector.setCDLHasTuples(in.hasTuples());
        vector.setQuoteStrings(in.isQuoted());
        vector.setEmptyStringAsNull(in.isEmptyStringAsNull());
    }
    // The data array's monitor is held while the model loads, so other code synchronizing on the
    // same array cannot interleave with the load.
    synchronized (data)
    {
        NDSDataModel model;
        if (in.getTemplateObject() != null)
        {
            model = new NDSDataModel(data, orderByRow, in.getTemplateObject(), in.getMethod(), in.getDimensions());
        }
        else
        {
            model = new NDSDataModel(data, orderByRow, in.getDimensions());
        }
        
        model.setUnquoteStrings(in.isQuoted());
        model.setConditionalEscapeStrings(in.isQuoted());
        vector.loadDataModel(model);
    }
    String[] prefix = in.getTuplePrefixFormats();
    if (prefix != null)
    {
        // add an initial 0 to the passed data, inc it with each
        // element and enclose it in the new vector.
        // NB modifying the existing vector is a bit hacky

        if (!orderByRow && useTuplesForBlanks)
        {
            // regroup the elements into tuples: the n-th tuple holds
            // the n-th item of each element
            int nDim = 1;
            // nDim is the longest tuple, and at least 1. For example, elements (a,b), (c) and x
            // give the tuples (a,c,x) and (b,null,null): a scalar only fills the first tuple, and
            // a short tuple leaves nulls.
            for (int i = 0; i < vector.size(); i++)
            {
                Object e = vector.elementAt(i);
                if (e != null && e instanceof Object[])
                {
                    nDim = Math.max(nDim, ((Object [])e).length);
                }
            }
            
            // create a new vector going by tuples
            NFVector mimicedVector;
            if (in.getVector() != null)
            {
                mimicedVector = in.getVector();
            }
            else
            {
                mimicedVector = new NFVector();
                mimicedVector.setCDLHasTuples(in.hasTuples());
                mimicedVector.setQuoteStrings(in.isQuoted());
            }
            // we now have dimension, build up the tuples
            for (int i = 0; i < nDim; i++)
            {
                // new data tuple to add
                Object newTuple[] = new Object[vector.size()];
                for (int j = 0; j < vector.size(); j++)
                {
                    // item to add to the tuple
                    Object o = vector.elementAt(j);
                    if (o != null && (! (o instanceof Object[]))&& i == 0)
                    {
                        newTuple[j] = o;
                    }
                    else if (o != null && o instanceof Object[])
                    {
                        Object[] os = (Object[]) o;
                        if (os.length > i)
                        {
                            newTuple[j] = os[i];
                        }
                    }
                }
                mimicedVector.addElement(newTuple);
            }
            vector = mimicedVector;
        }
        
        
        // add 1 to each element to each tuple in the vector adding them to the 
        // start of the vector. NOTE: these are strings as they are not
        // simply numbers but also baseparamname+number bits
        for (int i = 0; i < vector.size(); i++)
        {
            Object e = vector.elementAt(i);
            Object[] os = null;
            // A scalar is wrapped as a one-item tuple of its text. A null element gets no prefix.
            if (e != null && !(e instanceof Object[]))
            {
                os = new Object[1];
                os[0] = e.toString();
            }
            else if (e != null && e instanceof Object[])
            {
                os = (Object[])e;
            }
            if (os != null)
            {
                // create a new temp tuple including new elements and existing 
                Object[] temp = new Object[os.length + prefix.length];
                System.arraycopy(os, 0, temp, prefix.length, os.length);

                // add in the sub index and set index
                for (int j = 0; j < prefix.length; j++)
                {
                    // {0} becomes the point number counted across sets, and {1} the set number.
                    // With the sector prefixes Sector{0}, null, Dial1, element 0 holding 10,20
                    // becomes Sector1, null, Dial1, 10, 20. If an earlier set had 3 elements, the
                    // first element of this set becomes Sector4.
                    temp[j] = StringUtil.format(prefix[j], new Object[]{new Integer(i + nPointsProcessed + 1), new Integer(nSetsProcessed + 1) } );
                }
                vector.setElementAt(temp, i);
                
                // if only one element add new element to NFVector
                if (vector.getMaxDimensions() == 1)
                {
                    // scalar, add nested Tuple just in case...
                    vector.addElement(temp);
                    // The add and the remove together leave the element count as it was.
                    vector.removeElementAt(vector.size() - 1);
                }
            }
        }
    }
    vectorString.append(vector.getCDL());
    return vector;
}



/**
 * Number of series: the row count when going by row, otherwise the length of the first row.
 * Returns 0 for null or empty data.
 */
private int countItems(Object[][] data, boolean orderByRow)
{
    if (data == null || data.length == 0)
    {
        return 0;
    }
    else if (orderByRow)
    {
        return data.length;
    }
    else
    {
        return data[0].length;
    }
}


/**
 * Number of entries per series, which is the other dimension to countItems.
 */
private int countItemsInverted(Object[][] data, boolean orderByRow)
{
    return countItems(data, !orderByRow);
}

/**
Returns the cell value at the specified coords
optionally, coords are in (col, row) order
*/
private Object getCell(Object[][] data, int a, int b, boolean orderByRow)
{
    if (data == null)
    {
        return null;
    }
    
    int i, j;
    if (orderByRow)
    {
        i = b;
        j = a;
    }
    else
    {
        i = a;
        j = b;
    }
    
    if (i < data.length && data[i] != null && j < data[i].length)
    {
        return data[i][j];
    }
    else
    {
        return null;
    }
}




/**
Outputs the list of items as a list of numbered scales
e.g. ("Axis1",0.0,100.0,10.0),("Axis2",0.0,100.0,10.0)
*/
private String makeAxisScales(Object[][] data, boolean orderByRow)
{
    return makeNamedScales(data, orderByRow, "Axis", true);
}


/**
 * Writes one ("name",min,max,step) entry per axis. Going by column, each column is an axis with
 * its header in row 0. Going by row, each row is an axis with its header in column 0. Empty data
 * yields the fixed (0,100,100).
 */
private String makeNamedScales(Object[][] data, boolean orderByRow, String axisLabel, boolean trySubLabelWithName)
{
    if (data == null || data.length < 1)
    {
        return "(0,100,100)";
    }
    StringBuffer scales = new StringBuffer();
    for (int i = 0; i < countItems(data, orderByRow); i++)
    {
        
        if (i > 0) 
        {
            scales.append(",");
        }
        
        // if first entry in column is numeric output your own name for it
        Object header = getCell(data, 0, i, orderByRow);
        boolean gotNamedAxis = false;
        String axisName = axisLabel + (i+1);

        if (trySubLabelWithName && header != null)
        {
            try
            {
                // throws if the header is not numeric
                new Double(header.toString());
            }
            catch (Exception e)
            {
                gotNamedAxis = true;
                axisName = header.toString();
            }
        }
        
        scales.append("(\"");
        scales.append(axisName);
        scales.append("\"");
        
        // The defaults 0..100 stand when the axis has no numeric cell. Otherwise the first number
        // seeds both ends. Null and non-numeric cells are skipped.
        double min = 0.0;
        double max = 100.0;
        boolean foundFirstData = false;   
        for (int j =  (gotNamedAxis ? 1 : 0); j < countItemsInverted(data, orderByRow); j++)
        {
            Object cell = getCell(data, j, i, orderByRow);
            
            if (cell == null)
            {
                continue;
            }
            try 
            { 
                Double val = new Double(cell.toString()); 
                if (!foundFirstData)
                {
                    min = max = val.doubleValue();
                    foundFirstData = true;
                }
                else if (val.doubleValue() > max)
                {
                    max = val.doubleValue();		
                }
                else if (val.doubleValue() < min)
                {
                    min = val.doubleValue();		
                }
            }
            catch (Exception e)
            {
                // not a double
            }
        }
        Double[] range = computeAxisRange(min, max);
        scales.append(",").append(range[0].doubleValue()).append(",")
            .append(range[1].doubleValue()).append(",").append(range[2].doubleValue())
            .append(")");
    }
    return scales.toString();
}


private String makeScaleFromData(Object[][] data, boolean orderByRow)
{
    String scales = "";
        
    // The same codes are passed to pickExtreme below, which takes MAX (2) as the largest value
    // and any other code as the smallest.
    Object[] rowMin = DataAggregate.aggregate(data, !orderByRow, null, DataAggregate.MIN);   
    Object[] rowMax = DataAggregate.aggregate(data, !orderByRow, null, DataAggregate.MAX);
    
    if (rowMin == null || rowMin.length < 1 
        || rowMax == null || rowMax.length < 1
    )
    {
        // On failure the method returns an empty string, so the caller writes the param with
        // nothing after "=".
        debug("aggregate function to make scale failed");
    }
    else
    {
        // take min of mins and max of maxs
        Object min = pickExtreme(rowMin, DataAggregate.MIN);
        Object max = pickExtreme(rowMax, DataAggregate.MAX);
        double vmin = 0.0;
        double vmax = 0.0;
        if (min == null || max == null)
        {
            // better give at least some sensible value to max/min in this case?
            if (min == null)
            {
                vmin = 0.0;	
            }
            if (max == null)
            {
                vmax = 0.0;	
            }
        }
        
        // pickExtreme returns a lone value unchanged whatever its type. So a Date is taken as
        // epoch milliseconds here, and a String as 0.
        if (min instanceof Date)
        {
            vmin = ((Date)min).getTime();				
        }
        if (max instanceof Date)
        {
            vmax = ((Date)max).getTime();				
        }
        if (min instanceof String)
        {
            vmin = 0.0;				
        }
        if (max instanceof String)
        {
            vmax = 0.0;				
        }
        if (min instanceof Number)
        {
            vmin = ((Number)min).doubleValue();				
        }
        if (max instanceof Number)
        {
            vmax = ((Number)max).doubleValue();				
        }
            
        // Equal extremes would give an empty range. A positive value becomes 0..value, so 50 and
        // 50 give 0 to 50. A negative value gets a range 100 below it, so -20 gives -120 to -20.
        // Zero is left as is.
        if (vmin == vmax)
        {
            // round axes such that always zero based
            if (vmin > 0.0)
            {
                vmin = 0.0;
            }
            if (vmin < 0.0)
            {
                vmin = vmax - 100.0;
            }
        }

        Double[] range = computeAxisRange(vmin, vmax);
        // Only min and max are written, e.g. (0.0,90.0). The step from computeAxisRange is
        // dropped, unlike in the named scales.
        scales = "(" + range[0].doubleValue() + "," 
            + range[1].doubleValue() + ")";
    }
    
    return scales;
}


/**
Makes a scale for the axis range
@param approxMin minimum value for data on that axis
@param approxMax maximum value on that axis
@return Double[] array containing (min, max, step)
*/
private Double[] computeAxisRange(double approxMin, double approxMax)
{    
    Double[] range = new Double[3];

    // get a reasonable step for range of values
    NFAxis ax = NFAxis.defaultAxis("Left");
    double step = ax.reasonableStep(approxMin, approxMax);
    
    // create a scale using step
    double min = 0; //round min to multiple of step
    double max = 0; // round max to be multiple of step
    // min and max both start at zero and move by whole steps, so the range ends on multiples of
    // step that enclose the data. With approxMin 13, approxMax 87 and step 5, min climbs 0,5,10,15
    // and then steps back to 10, and max climbs to 90. With approxMin -7, min falls to -10. The
    // loops end only for a positive step.
    if (min > approxMin)
    {
        // round down to multiple
        while (min > approxMin)
        {
            min -= step;
        }
    }
    else
    {
        while (min < approxMin)
        {
            min += step;
        }
        if (min > approxMin)
        {
            min -= step;
        }
    }
    if (max < approxMax)
    {
        while (max < approxMax)
        {
            max += step;
        }
    }
    else
    {
        while (max > approxMax)
        {
            max -= step;
        }
        if (max < approxMax)
        {
            max += step;
        }
    }
    range[0] = new Double(min);
    range[1] = new Double(max);
    range[2] = new Double(step);
    return range;
}


/**
Gets the min or max value in a set
@param vals the values to scan
@param minOrMax DataAggregate.MAX (2) to pick the largest number, any other value to pick the smallest
@return the only value if there is just one, else the min/max or null if no number found
*/
private Object pickExtreme(Object[] vals, int minOrMax)
{
    // A lone value is returned as is, even when it is not a Number. With more values, non-Numbers
    // are skipped, and null means no value was numeric.
    if (vals.length == 1)
    {
        return vals[0];
    }
    Number ext = null;
    for (int i = 0; i < vals.length; i++)
    {
        if (vals[i] instanceof Number)
        {
            Number n = (Number)vals[i];
            if (ext == null)
            {
                ext = n;
                continue;
            }
            // Only MAX (2) selects the maximum. Every other code selects the minimum.
            if (minOrMax == DataAggregate.MAX)
            {
                if (n.doubleValue() > ext.doubleValue())
                {
                    ext = n;
                }
                continue;
            }
            if (n.doubleValue() < ext.doubleValue())
            {
                ext = n;
                continue;
            }
        }
    }
    return (ext == null) ? null : ext;
}


private String joinKeyValue(String key, String value)
{
    return key + "=" + value;
}


protected void debug(String msg)
{
    NFDebug.print(1048576L, this.getClass().getName() + ": " + msg);
}


    
//=======
// private methods for looking up param info
//=======

/**
Method uses knowledge of CDL hard-coded into 
Chart Works to work out the format for various CDL parameters.
@param chartType the type of chart
@param param the param name such as "DataSource1" to look for the param info
*/
private ParamInfo lookupParamInfo(String chartType, String param)
{
    // getBaseName keeps a trailing P, so point params such as DatasetP reach the endsWith p tests
    // below.
    String baseParamName = getBaseName(param);
    // The checks run in order and the first match wins. chartType is upper case, e.g. BARCHART,
    // or null when the request names none. It is lowercased to build keys such as
    // barchart_dataset_p.
    debug("lookup "+baseParamName);
    if (chartType == null) chartType = "";
    // stock labels are weird 
    if (baseParamName.toLowerCase().endsWith("linelabels"))
    {        
        return (ParamInfo) paramInfos.get( "stockchart_linelabels" );
    }
    else if (baseParamName.toLowerCase().endsWith("stocklabels"))
    {        
        return (ParamInfo) paramInfos.get( "stockchart_stocklabels" );
    }
    // look for parameters as points (psets)
    else if (baseParamName.toLowerCase().startsWith("activelabels") 
        && baseParamName.toLowerCase().endsWith("p")
    )
    {
        return (ParamInfo) paramInfos.get( "activelabels_p" );
    }
    else if (chartType.equals("BARCHART") 
        || chartType.equals("HISTOGRAM")
        || chartType.equals("COMBOCHART") 
        || chartType.equals("STOCKCHART") 
        || chartType.equals("PARETOCHART")
    )
    {
        // Only the five bar-style types get here. Each of them has _dataset_p, _barcolortable_p
        // and _baractivelabels_p entries, so these lookups find an entry.
        if (baseParamName.toLowerCase().startsWith("dataset") && 
            baseParamName.toLowerCase().endsWith("p")
        )
        {
            return (ParamInfo) paramInfos.get( chartType.toLowerCase()+"_dataset_p" );
        }
        else if (baseParamName.toLowerCase().startsWith("barcolortable") && 
            baseParamName.toLowerCase().endsWith("p")
        )
        {
            return (ParamInfo) paramInfos.get( chartType.toLowerCase()+"_barcolortable_p" );
        }
        else if (baseParamName.toLowerCase().startsWith("baractivelabels") && 
            baseParamName.toLowerCase().endsWith("p")
        )
        {
            return (ParamInfo) paramInfos.get( chartType.toLowerCase()+"_baractivelabels_p" );
        }
    }
  
    // recognize special cases
    if (!chartType.equals("DIALCHART"))
	{
        // Dial charts skip these generic label and scale rules and fall through to their own
        // dialchart_ keys. activelabels must be tested before labels, since it ends with labels
        // too.
        if (baseParamName.toLowerCase().startsWith("toplabels") 
            || baseParamName.toLowerCase().startsWith("bottomlabels") 
            || baseParamName.toLowerCase().startsWith("leftlabels") 
            || baseParamName.toLowerCase().startsWith("rightlabels")
        )
        {
            return (ParamInfo) paramInfos.get( "axislabels" );
        }
        else if (baseParamName.toLowerCase().endsWith("scale"))
        {
            return (ParamInfo) paramInfos.get( "scale" );
        }
        else if (baseParamName.toLowerCase().endsWith("activelabels"))
        {
            return (ParamInfo) paramInfos.get( "activelabels" );
        }
        else if (baseParamName.toLowerCase().endsWith("labels"))
        {
            return (ParamInfo) paramInfos.get( "labels" );
        }
	}
	// axistitle is tested before title, which it also ends with.
	if (baseParamName.toLowerCase().endsWith("axistitle"))
    {
        return (ParamInfo) paramInfos.get( "axistitle" );
    }
    else if (baseParamName.toLowerCase().endsWith("title"))
    {
        return (ParamInfo) paramInfos.get( "title" );
    }
    else if (baseParamName.toLowerCase().endsWith("header"))
    {
        return (ParamInfo) paramInfos.get( "header" );
    }
    else if (baseParamName.toLowerCase().endsWith("footer"))
    {
        return (ParamInfo) paramInfos.get( "footer" );
    }
    else if (baseParamName.toLowerCase().endsWith("legenditems"))
    {
        return (ParamInfo) paramInfos.get( "legenditems" );
    }
    else if (baseParamName.toLowerCase().equals("colortable"))
    {
        // Only the exact name matches here. Prefixed tables such as BarColorTable use their
        // chart-specific keys.
        return (ParamInfo) paramInfos.get( "colortable" );
    }
    else if (baseParamName.toLowerCase().endsWith("ticlocations"))
    {
        return (ParamInfo) paramInfos.get( "ticlocations" );
    }
    else if (baseParamName.toLowerCase().endsWith("noteset"))
    {
        return (ParamInfo) paramInfos.get( "noteset" );
    }
    
    // look for defaults for chart type
    ParamInfo in = (ParamInfo) paramInfos.get( chartType.toLowerCase()+"_"+baseParamName.toLowerCase());
    // The key is the lowercased chart type and base name, so XYCHART with LineSet2 gives
    // xychart_lineset. A name without an entry falls back to default.
    if (in != null)
    {
        return in;
    }
    
    // default is string
    return  (ParamInfo) paramInfos.get( "default" );
}


/**
Returns the base name of the param i.e. strips any digits from the end.
@param baseParamName the name of the param such as "dataset".
*/
private String getBaseName(String baseParamName)
{
    return getBaseNameStrippingP(baseParamName, false);
}


/**
 * With stripPSuffix, one trailing uppercase P and the digits before it are also removed.
 * ActiveLabels2P3 gives ActiveLabels2P, then ActiveLabels2, then ActiveLabels.
 */
private String getBaseNameStrippingP(String baseParamName, boolean stripPSuffix)
{
	String str = stripTrailingDigits(baseParamName);
	if (stripPSuffix)// extract core name from points
	{
	    if (str.endsWith("P"))
	    {
	        str = str.substring(0, str.length()-1);
	    }
	    str = stripTrailingDigits(str);	      
	}
    return str;
}


/**
 * Removes every trailing digit, so Dataset12 gives Dataset. A name made only of digits becomes
 * empty.
 */
private String stripTrailingDigits(String baseParamName)
{
	// looking to see if name ends in number. If so, we stripe the trailing numbers.
    int endPt = baseParamName.length();
    boolean strippedSomething = false;
    
    while (endPt > 0)
    { 
        if (endPt > 0 && Character.isDigit(baseParamName.charAt(endPt-1)))
        {
            endPt--;
        }
        else
        {// found a non-digit chr
            break;
        } 
        strippedSomething = true;   	            	
    }
    if (strippedSomething)
    {
        baseParamName = baseParamName.substring(0, endPt);
    }	
	return baseParamName;
}

/**
Initializes the  CDL parameter information
*/
private static void initParamInfos()
{
    // Runs from the static initializer. The guard stops a second fill.
    if (paramInfos != null)
    {
        return;
    }
    
    paramInfos = new Hashtable();
    paramInfos.put("scale", new ParamInfo());
	paramInfos.put("default", new ParamInfo(true, true, 1));
	paramInfos.put("axislabels", new ParamInfo(false, true, true, 1));
	paramInfos.put("labels", new ParamInfo(false, true, 1));
	paramInfos.put("activelabels", new ParamInfo(true, true, true, 1));
	// Five-argument entries ending in a boolean follow createParamInfo's order: hasTuples,
	// isQuoted, isIndexed, dimensions, hasPoints.
	paramInfos.put("activelabels_p", new ParamInfo(true, true, true, 1, true));
	paramInfos.put("axistitle", new ParamInfo(false, false, 1));
	paramInfos.put("title", new ParamInfo(false, true, 1));
	paramInfos.put("header", new ParamInfo(false, true, 1));
	paramInfos.put("footer", new ParamInfo(false, true, 1));
	paramInfos.put("ticlocations", new ParamInfo(false, false, true, 1));
	NFLegendItem legendItems = new NFLegendItem(null, 2, null);
	// The NFLegendItem and setText are handed to NDSDataModel as the template object and method.
	paramInfos.put("legenditems", new ParamInfo(false, true, 1, legendItems, "setText"));
	paramInfos.put("colortable", new ParamInfo(false, true, 1));
	
	// points
	paramInfos.put("noteset", new ParamInfo(true, true, true, 3));


	//	bar chart support
	paramInfos.put("barchart_dataset", new ParamInfo(false, true, true, 1, false, true));
	paramInfos.put("barchart_dataset_p", new ParamInfo(false, true, true, 1, true, true));
    paramInfos.put("combochart_dataset_p", new ParamInfo(false, true, true, 1, true, true));
	paramInfos.put("stockchart_dataset_p", new ParamInfo(false, true, true, 1, true, true));
	paramInfos.put("paretochart_dataset_p", new ParamInfo(false, true, true, 1, true, true));
	paramInfos.put("histogram_dataset_p", new ParamInfo(false, true, true, 1, true, true));
	// points for active labels in various charts
	paramInfos.put("barchart_baractivelabels_p", new ParamInfo(true, true, true, 1, true));
    paramInfos.put("combochart_baractivelabels_p", new ParamInfo(true, true, true, 1, true));
	paramInfos.put("stockchart_baractivelabels_p", new ParamInfo(true, true, true, 1, true));
	paramInfos.put("paretochart_baractivelabels_p", new ParamInfo(true, true, true, 1, true));
    paramInfos.put("heatmapchart_baractivelabels_p", new ParamInfo(true, true, true, 1, true));
	paramInfos.put("histogram_baractivelabels_p", new ParamInfo(true, true, true, 1, true));
	
	// box chart
	paramInfos.put("boxchart_dataset", new ParamInfo(false, true, true, 1));

    // pie chart support
    paramInfos.put("piechart_slicedata", new ParamInfo(false, true, 1));
    
    // heat map support
    paramInfos.put("heatmapchart_gridblockvalues", new ParamInfo(false, true, 1));        
	
	// arrays of 2D data support
	paramInfos.put("linechart_lineset", new ParamInfo(false, true, true, 1, false, true));
	paramInfos.put("stripchart_dataset", new ParamInfo(false, true, true, 1, false, true));
	
	// arrays of xy pairs support
	paramInfos.put("xychart_lineset", new ParamInfo(true, true, true, 2)); 
	paramInfos.put("polarchart_lineset", new ParamInfo(true, true, true, 2));
    
    // arrays of 3d points
    paramInfos.put("bubblechart_bubbleset", new ParamInfo(true, true, true, 3));
    
    // an array of radar chart axes with scales etc. for axes
	paramInfos.put("radarchart_lineset", new ParamInfo(true, true, true, -1));
	// Dimension -1 marks a variable-size array. shouldUseIndexedSets never splits such params
	// going by column.
	paramInfos.put("radarchart_radialaxes", new ParamInfo(true, false, true, -1));
	
	paramInfos.put("combochart_dataset", new ParamInfo(false, true, true, 1, false, true));
	paramInfos.put("paretochart_dataset", new ParamInfo(false, true, true, 1, false, true));
	paramInfos.put("histogram_dataset", new ParamInfo(false, true, true, 1, false, true));
    
    paramInfos.put("multipiechart_sliceset", new ParamInfo(false, true, true, 1));
    // special line sets for combo chart
	NFLineSet xy = new NFLineSet()
	{
	    // buildVector writes getCDL, so these line sets always output their 2D form.
	    @Override
	    public String getCDL()
	    {
	        return super.getCDLAs2D();
	    }
	};
	xy.setQuoteStrings(true);
	// This single instance is shared by every call that resolves combochart_lineset.
	paramInfos.put("combochart_lineset", new ParamInfo(true, true, true, 1, xy));
	
	paramInfos.put("stockchart_dataset", new ParamInfo(false, true, true, 1, false, true));
	NFLineSet xy2 = new NFLineSet()
	{
	    @Override
	    public String getCDL()
	    {
	        return super.getCDLAs2D();
	    }
	};
	xy2.setQuoteStrings(true);
	paramInfos.put("stockchart_lineset", new ParamInfo(true, true, true, 1, xy2));
    paramInfos.put("stockchart_stockdata", new ParamInfo(true, true, true, 4));
       
    
	//===== weird array params
	paramInfos.put("timechart_dataset",  new ParamInfo(true, true, true, 2));
	paramInfos.put("stockchart_stocklabels",  new ParamInfo(true, true, true, 1));
	paramInfos.put("stockchart_linelabels",  new ParamInfo(true, true, true, 1));

	// diagram parameters
	paramInfos.put("diagram_nodes", new ParamInfo(true, true, false, 4));
	paramInfos.put("diagram_edges", new ParamInfo(true, true, false, 2));
	paramInfos.put("diagram_polyset", new ParamInfo(true, true, false, -1));
	paramInfos.put("diagram_polycolor", new ParamInfo(true, true, false, 2));
	paramInfos.put("diagram_polyexpr", new ParamInfo(true, true, false, 4));
	paramInfos.put("diagram_polydataset", new ParamInfo(true, true, false, 2));

	// disconnected array params and scalars (dimensions of 1) 
	paramInfos.put("dialchart_legendlabels", new ParamInfo(false, true, 1));
	// Dials only represented by separate params
	paramInfos.put("dialchart_dials", new ParamInfo(true, true, false, 3, new String[]{"Dial{0}"}));
	// {0} in these prefixes becomes the 1-based point number, giving Dial1, Dial2 and so on.
	paramInfos.put("dialchart_dialscale", new ParamInfo(true, false, false, 3, new String[]{"Dial{0}"}));
	paramInfos.put("dialchart_dialticlabels", new ParamInfo(true, true, false, -1, new String [] { "Dial{0}"}));
	paramInfos.put("dialchart_dialactivelabels", new ParamInfo(true, true, false, 1, new String [] { "Dial{0}"}));
	// Sector embedded in Dial
	paramInfos.put("dialchart_sectors", new ParamInfo(true, true, false, 2,new String[]{"Sector{0}","null","Dial1"}));
	paramInfos.put("dialchart_sectordata", new ParamInfo(true, true, false, 2, new String[]{"Sector{0}"}));
	paramInfos.put("dialchart_sectorcolors", new ParamInfo(true, true, false, 1, new String[]{"Sector{0}"}));
	paramInfos.put("dialchart_sectoractivelabels", new ParamInfo(true, true, false, 1, new String[]{"Sector{0}"}));
	// Hand embedded in Dial
	paramInfos.put("dialchart_handdata", new ParamInfo(true, true, false, 2, new String[]{"Hand{0}"}));
	paramInfos.put("dialchart_handactivelabels", new ParamInfo(true, true, false, 1, new String[]{"Hand{0}"}));


	 // Radial axes
	paramInfos.put("polarchart_radialaxesangles",  new ParamInfo(false, false, true, -1));
	paramInfos.put("polarchart_radialaxescolors",  new ParamInfo(false, true, -1));
	paramInfos.put("radarchart_radialaxestitles",  new ParamInfo(false, true, -1));
	paramInfos.put("radarchart_radialaxesscales",  new ParamInfo(true, false, 3));
	paramInfos.put("radarchart_radialaxescolors",  new ParamInfo(false, true, -1));


	// color tables
	paramInfos.put("barchart_barcolortable", new ParamInfo(false, false, true, 1));
	paramInfos.put("barchart_barcolortable_p", new ParamInfo(false, false, true, 1, true));
    paramInfos.put("combochart_barcolortable", new ParamInfo(false, false, true, 1));
	paramInfos.put("combochart_barcolortable_p", new ParamInfo(false, false, true, 1, true));
	paramInfos.put("stockchart_barcolortable", new ParamInfo(false, false, true, 1));
	paramInfos.put("stockchart_barcolortable_p", new ParamInfo(false, false, true, 1, true));
	paramInfos.put("paretochart_barcolortable", new ParamInfo(false, false, true, 1));
	paramInfos.put("paretochart_barcolortable_p", new ParamInfo(false, false, true, 1, true));
	paramInfos.put("histogram_barcolortable", new ParamInfo(false, false, true, 1));
	paramInfos.put("histogram_barcolortable_p", new ParamInfo(false, false, true, 1, true));
	paramInfos.put("xychart_linecolortable", new ParamInfo(false, false, true, 1));
	paramInfos.put("linechart_linecolortable", new ParamInfo(false, false, true, 1));
	paramInfos.put("combochart_linecolortable", new ParamInfo(false, false, true, 1));
	paramInfos.put("stockchart_linecolortable", new ParamInfo(false, false, true, 1));
	paramInfos.put("stripchart_linecolortable", new ParamInfo(false, false, true, 1));
	paramInfos.put("polarchart_linecolortable", new ParamInfo(false, false, true, -1));
	paramInfos.put("radarchart_linecolortable", new ParamInfo(true, false, true, -1));
	
	paramInfos.put("bubblechart_bubblecolortable",  new ParamInfo(false, false, true, 1));
	paramInfos.put("stockchart_stockcolortable", new ParamInfo(false, false, true, 1));
	paramInfos.put("timechart_taskcolortable", new ParamInfo(false, false, true, 1));	
	paramInfos.put("multipiechart_slicecolors", new ParamInfo(false, true, 1));
	paramInfos.put("piechart_slicecolors", new ParamInfo(false, true, 1));
	paramInfos.put("heatmapchart_gridblockcolortable", new ParamInfo(false, false, true, 1));
	 
}

}
