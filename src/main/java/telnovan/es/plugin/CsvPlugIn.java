/*
 * Reads delimited text into a two-dimensional table. retrieveData checks the csv license, then
 * configures a CsvTokenizer from parameters looked up through getParam with the caller's query
 * ahead of the factory's, opens the file, takes the table and closes it. When includeColumnNames
 * is given and is not "true", the result is then passed through a DataFilter. Subclasses such as
 * CsvTablePlugIn call this method and format its result.
 */
package telnovan.es.plugin;

import telnovan.es.resources.DataFilter;
import telnovan.es.util.License;

import java.net.URL;
import java.util.Hashtable;

public class CsvPlugIn extends NDSPlugInAdapter 
{
	public CsvPlugIn(String label)
	{
		super(label);
	}
	
	public Object[][] retrieveData(URL urlBase, Hashtable factoryQuery, Hashtable callerQuery) 
	{
		debug("in retrieveData");
		// The license check comes before any parameter is read, so an unlicensed call fails with a
		// RuntimeException and opens no file.
		if (!License.isAvailable(null, "csv"))
			throw new RuntimeException("Unlicensed for data access using csv");

		Hashtable	queryList,
					queryGlist;
		CsvTokenizer tokenizer;
		Object queryTable[][];
		
		queryList	= callerQuery;
		queryGlist	= factoryQuery;
		tokenizer	= new CsvTokenizer();
		debug("tokenizer is " + tokenizer);
		tokenizer.setFieldDelim(getParam(queryList, queryGlist, "fieldDelim"));
		tokenizer.setEndOfLineDelim(getParam(queryList, queryGlist, "endOfLineDelim"));
		tokenizer.setStrings(getParam(queryList, queryGlist, "strings"));
		tokenizer.setComments(getParam(queryList, queryGlist, "comments"));
		tokenizer.setFileBase(urlBase);
		tokenizer.setRows(getParam(queryList, queryGlist, "ROW"));
		tokenizer.setColumns(getParam(queryList, queryGlist, "COLUMN"));
		tokenizer.setCsvFile(getParam(queryList, queryGlist, "filename"));
		tokenizer.setIsTextField(getParam(queryList, queryGlist, "textfield"));
		tokenizer.setIgnoreChars(getParam(queryList, queryGlist, "ignoreChars"));
		debug("tokenizer parameters set");
		// Every setting, including the file base and file name, is applied before openFile, and
		// getTable is called only between openFile and closeFile.
		tokenizer.setUnchangingFileOptimization(getParam(queryList, queryGlist, "unchangingFileOptimization"));
		tokenizer.openFile();
		queryTable		= tokenizer.getTable();
		tokenizer.closeFile();
		
		// An absent includeColumnNames leaves the table as read; any value other than "true"
		// (ignoring case) replaces it with the result of a DataFilter built with "1*".
		if (callerQuery.get("includeColumnNames") != null && !(new Boolean(callerQuery.get("includeColumnNames").toString())).booleanValue())
		{
			DataFilter	f = new DataFilter("1*", null);
			
			queryTable	= f.filterData(queryTable);
		}
		
		return queryTable;
	}

	/**
	 * Prints straight to standard output with a "debug: " prefix, bypassing debug().
	 */
	protected void prn(String s)
	{
		System.out.println("debug: " + s);
	}
}
