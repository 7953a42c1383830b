/*
 * Serves a table from text held in the query parameters instead of reading a source: defaultData
 * and nullString are taken from the caller's query, else the factory's, an optional header line is
 * dropped, and StringUtil.splitData splits the rest at line breaks.
 */
package telnovan.es.plugin;

import telnovan.es.util.StringUtil;

import java.net.URL;
import java.util.Hashtable;

public class CachePlugIn extends NDSPlugInAdapter
{
	public CachePlugIn(String	label)
	{
		super(label);
	}

    public Object[][] retrieveData(URL fileBase, Hashtable factoryQuery, Hashtable callerQuery)
    {
    	debug("No data available for cache plugin.");
    	
    	String	defaultData;
    	String	nullString;
    	
    	defaultData	= (String) callerQuery.get("defaultData");
    	
    	if (defaultData == null)
    		defaultData	= (String) factoryQuery.get("defaultData");
    		
    	// With no defaultData in either query the method returns null rather than an empty table.
    	if (defaultData == null)
    		return (Object[][]) null;
    		
    	nullString	= (String) callerQuery.get("nullString");
    	
    	if (nullString == null)
    		nullString	= (String) factoryQuery.get("nullString");
    		
    	// new Boolean(...) is true only for "true" in any case, so a value like "no" drops
    	// everything up to the first newline, while an absent key keeps it.
    	if (callerQuery.get("includeColumnNames") != null && !(new Boolean(callerQuery.get("includeColumnNames").toString())).booleanValue() && defaultData.indexOf("\n") != -1)
    	{
    		defaultData	= defaultData.substring(defaultData.indexOf("\n") + 1);
    	}

    	return StringUtil.splitData(defaultData, "\r\n|\n\r|\n", nullString);
    }
}
