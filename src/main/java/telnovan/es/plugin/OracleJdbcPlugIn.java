package telnovan.es.plugin;

import java.util.Hashtable;

public class OracleJdbcPlugIn extends JdbcPlugIn
{

    public OracleJdbcPlugIn(String name)
    {
        super( name );
        debug("Loading plugin " + name);
    }

    /**
     * Creates a specific data retriever to use
     * in this plugin.
     * @return The data retriever created.
     */

    @Override
    protected GetJdbcData createDataRetriever(){
        // getDataRetriever below casts to GetOracleJdbcData and relies on this type.
        return new GetOracleJdbcData();
    }


    /**
     * Get the data retriever used in this plugin.
     *
     * @param data   The local servlet properties
     * @param serverRep The global servlet properties
     * @return A JdbcData retriever object.
     */
    @Override
    protected GetJdbcData getDataRetriever(Hashtable data, Hashtable serverRep){
        // The cast fails unless the superclass's retriever is a GetOracleJdbcData. Missing
        // parameters are passed on as null.
        GetOracleJdbcData dataRetriever = (GetOracleJdbcData)super.getDataRetriever(data,serverRep);
        dataRetriever.setResultSetIndex(getParam(data,serverRep,"resultSetIndex"));
        dataRetriever.setProcedure(getParam(data,serverRep,"procedure"));
        return dataRetriever;
    }

}
