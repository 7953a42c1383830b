package telnovan.es.plugin;

import telnovan.es.resources.DataAggregate;
import telnovan.es.resources.DataCache;
import telnovan.es.resources.DataFilter;
import telnovan.es.resources.DataPivot;
import telnovan.es.resources.DataPostProcessor;
import telnovan.es.resources.DataSort;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import branorel.util.NFDebug;

/**
 * An adapter class which can be used by any plug-ins which simply need to
 * retrieve data and produce CDL for that data
 */

public abstract class NDSPlugInAdapter extends NDSPlugIn implements NDSDataInterface
{
    public NDSPlugInAdapter(String name)
    {
        super(name);
    }

    public abstract Object[][] retrieveData(URL source, Hashtable data, Hashtable serverRep);

    protected String getParam(Hashtable data, Hashtable serverRep, String name )
    {
        // Local data wins over serverRep for the same name. The result is null when neither has
        // it.
        String s = ( String ) data.get( name );
        if ( s == null ) s = ( String ) serverRep.get( name );

        return s;
    }

   protected Hashtable mergeHashtables(Hashtable prioritized, Hashtable secondary) 
    {
        // The clone is shallow. Entries from prioritized replace those of secondary, and
        // prioritized values must be Strings.
        Hashtable result = (Hashtable) secondary.clone();
        
        for (Enumeration keys = prioritized.keys(); keys.hasMoreElements();) 
        {
            String currentKey = (String) (keys.nextElement());   
            result.put(currentKey, (String) prioritized.get(currentKey));
        }

        return result;
    }

    @Override
    public Object[][] loadData( URL source, Hashtable data, Hashtable serverRep )
    {
        // Because serverRep is passed as prioritized, its values override data for the same key
        // here, the opposite of getParam.
        final Hashtable mergedData = mergeHashtables(serverRep, data);
        
        debug("loadData");

        //first check cache, if asked to do so
        Object[][] result = null;
        DataCache.CacheElement el = null;
        String cacheKey = "";

        //Retrieve cache key from inline data, if it exists
        Object s = mergedData.get("cacheKey");
        // A missing or blank cacheKey disables caching entirely.
        if (s != null) cacheKey = ( (String) s).trim();

        //if we are caching, then we should use the cache
        if (cacheKey.length() > 0)
        {
            el = DataCache.getCache(mergedData);
            // A null el.data means a cache miss, and the freshly retrieved result is stored back
            // into el below.
            result = el.data;
        }

        //if we didn't get cached data, then we need to retrieve the data ourselves
        if (result == null)
        {
            debug("no data in cache or cache not used. call retrieve data");
            // The unmerged tables are passed, so retrieveData sees data and serverRep separately.
            Object[][] data2 = retrieveData(source, data, serverRep);

            //take care of any filtering first, so the filtered results are cached
            final String rawRowFilter = (String) mergedData.get("rawRowFilter");
            final String rawColumnFilter = (String) mergedData.get("rawColumnFilter");
            DataFilter filter = new DataFilter(rawRowFilter, rawColumnFilter);
            // The raw filters run before caching, so cached entries are already filtered. The
            // post-processing below runs on every call, cached or not.
            result = filter.filterData(data2);

            //if we are caching, store the cache data
            if (el != null)
            {
                debug("store cache data");
                el.data = result;
            }
        }
        else
        {
            debug("Using cached data");
        }

        //do all data postprocessing
        result = processData(result, mergedData);

        if (result == null || result.length < 1)
        {
            debug("loadData returned no data");
        }
        else
        {
            debug("loadData set returned with " + result.length + " rows and " + result[0].length + " columns");
        }

        return result;
    }
    /*
     * DATA POST PROCESSSING
     */
    public Object[][] processData(Object[][] data, Hashtable serverRep)
    {
        //Turn on and off transposing via properties
        String pivotTable = (String) serverRep.get("pivotData");
        String transposeData = (String) serverRep.get("transposeData");
        boolean transpose = false;
        // Either flag set to "true", in any case, turns the transpose on.
        if (pivotTable != null && pivotTable.equalsIgnoreCase("true")) transpose = true;
        if (transposeData != null && transposeData.equalsIgnoreCase("true")) transpose = true;

        if (transpose)
        {
            debug("doing transpose data");
            data = pivotData(data);
        }


        //Turn on and off sorting via properties
        String sort = (String) serverRep.get("columnSort");

        if (sort != null)
        {
            debug("Sort data");

            DataSort sorter = new DataSort(); //create single sorter

            //only sort a portion of the rows
            String sortSkipFirstRow = (String) serverRep.get("skipFirstRowSort");
            String sortSkipLastRow = (String) serverRep.get("skipLastRowSort");

            //only sort a portion of the rows
            int startSort = 0;
            // The sort range is inclusive. For 5 rows with both skip flags set, rows 1 to 3 are
            // sorted.
            int endSort = data.length - 1;

            if (sortSkipFirstRow != null && sortSkipFirstRow.equalsIgnoreCase("true"))
                startSort = 1;
            if (sortSkipLastRow != null && sortSkipLastRow.equalsIgnoreCase("true"))
                if (data.length > 1) endSort = data.length - 2;

            String simpleDateFormat = (String) serverRep.get("simpleDateFormat");

            if (simpleDateFormat != null)
            {
                data = sorter.sortData(data, sort, startSort, endSort, simpleDateFormat, true);
            }
            else
            {
                data = sorter.sortData(data, sort, startSort, endSort);
            }
        }

        //do a pivot table if asked for
        String pivotFunction = (String) serverRep.get("pivotFunction");
        // The steps run in a fixed order: transpose, sort, pivot, aggregate, modules, then
        // filters. Each step works on the previous step's output.
        if (pivotFunction != null &&
            pivotFunction.equalsIgnoreCase("true"))
        {
            debug("doing pivot function");
            DataPivot pivot = new DataPivot();
            data = pivot.getPivotTable(data, serverRep);
        }

        String aggregateFunction = (String) serverRep.get("aggregateFunction");
        if (aggregateFunction != null)
        {
            debug("doing aggregate function " + aggregateFunction);
            DataAggregate aggregate = new DataAggregate();
            data = aggregate.aggregateData(data, serverRep);
        }

        //do any dataprocessing modules
        String processData = (String) serverRep.get("processModules");
        if (processData != null)
        {
            debug("doing process modules");
            DataPostProcessor pp = new DataPostProcessor();
            data = pp.postProcess(data, serverRep);
        }

        //Do data filtering according to the properties
        String rowFilter = (String) serverRep.get("rowFilter");
        String columnFilter = (String) serverRep.get("columnFilter");
        data = filterData(data, rowFilter, columnFilter);

        return data;
    }

    protected Object[][] filterData(Object[][] data, String rowFilter, String columnFilter)
    {
        if (rowFilter != null || columnFilter != null)
        {
            debug("filtering data");
            DataFilter filter = new DataFilter(rowFilter, columnFilter);
            final Object[][] filteredData = filter.filterData(data);
            data = filteredData;
        }
        return data;
    }

    /**
     * Return pivoted Object[][] array.
     * @param data source data.
     * @return pivoted data.
     */
    public synchronized Object[][] pivotData(Object[][] data)
    {
        if (data == null || data.length < 1 || data[0] == null || data[0].length < 1)
        {
            return data;
        }

        // The output is sized from the first row. A longer row loses its extra cells, and a
        // shorter or null row leaves nulls. For example, 2x3 becomes 3x2.
        final Object[][] ndata = new Object[data[0].length][data.length];

        for (int i = 0; i < data.length; i++)
        {
            for (int j = 0; data[i] != null && j < data[i].length; j++)
            {
                if (j < ndata.length && i < ndata[j].length)
                {
                    ndata[j][i] = data[i][j];
                }
            }
        }

        return ndata;
    }

    /*
     * Standard NDSDataInterface implementation.
     */

    @Override
    public synchronized byte[] getData(URL source, Hashtable data, Hashtable serverRep)
    {
        debug("getData");
        final Hashtable mergedData = mergeHashtables(serverRep, data);

        //retrieve the data using this datasource's unique way of retrieving
        Object[][] result = loadData(source, data, serverRep);

        //Do data formatting using CDL formatter
        NDSCDLFormatter formatter = new NDSCDLFormatter();
        // The formatter gets the merged properties, in which serverRep values win.
        return formatter.formatData(result, mergedData);
    }

    @Override
    public String getContentType(URL source, Hashtable data, Hashtable serverRep)
    {
        // Generated CDL is served as plain text.
        return "text/plain";
    }

    protected void debug( String str )
    {
        NFDebug.print( 1048576L, this.getClass().getName() + ": " + str );
    }

}
