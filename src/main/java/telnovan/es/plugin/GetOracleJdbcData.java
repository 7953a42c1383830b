/*
 * Lets the JDBC plugin call a stored procedure: when isProcedure is set, each '?' in the SQL
 * becomes an out parameter of type -10 and rows are read from the out parameter at resultSetIndex;
 * otherwise statement and result set handling fall back to the parent. executeJdbc here runs
 * _executeJdbc without also locking the shared connection table as the parent does.
 */
package telnovan.es.plugin;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class GetOracleJdbcData extends GetJdbcData {

    protected boolean isProcedure = false;
    protected int resultSetIndex;


    /**
     * So procedures can use a calleable statement
     */
    @Override
    protected Statement executeStatement (Connection conn, String sql) throws Exception {
        Statement s = null;
        debug("Getting statement from OracleJDBCPlugin:" + isProcedure + ":" + getResultSetIndex());
        
        if (isProcedure) {
             int numParams = 0;
             String remaining = sql;
             // Counts placeholders by cutting the string after each '?'; for "{call p(?,?)}" the
             // loop runs twice, giving two out parameters.
             while (remaining.indexOf("?") > 0) {
                 numParams++;
                 remaining = remaining.substring(remaining.indexOf("?")+1);
             }
             CallableStatement cs = conn.prepareCall(sql);
              for (int i=1; i<=numParams; i++) {
                  // Oracle cursor type
                  cs.registerOutParameter(i, -10);
              }
              
            // Same rule as the parent: a limit of zero is sent as one row.
            if (this.maximumRows >= 0) 
                cs.setMaxRows(this.maximumRows == 0 ? 1 : this.maximumRows);
            
            cs.execute();
             s = cs;
        }
        else {
            s = super.executeStatement(conn, sql);
        }
        
        return s;
    }
    
    @Override
    protected ResultSet getResultSet(Statement st) throws Exception {
        ResultSet rs = null;
    
         if (isProcedure) {
            // The procedure's cursor comes back as an out parameter value, so the index must match
            // one registered above.
            rs = (ResultSet) ((CallableStatement)st).getObject (getResultSetIndex());
         }
         else {
             rs = st.getResultSet();
         }
         return rs;
     }
     
    @Override
    public synchronized void executeJdbc(String sql, Vector v) throws Exception {
        _executeJdbc(sql, v);
    }

    public boolean isProcedure() {
        return isProcedure;
    }
    public void setProcedure(String s) {
        if (s != null && s.equals("true")) {
            isProcedure = true;
        } 
        else {
            isProcedure = false;
        }

    }

    public int getResultSetIndex() {
        return resultSetIndex;
    }
    public void setResultSetIndex(String s) {
        if (s == null) {
            this.resultSetIndex = 0;
        }
        else {
            // A non-numeric string throws NumberFormatException here rather than being ignored.
            this.resultSetIndex = Integer.parseInt(s);
        }
    }

}
