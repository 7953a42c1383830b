package telnovan.es.plugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.InitialContext;

import branorel.server.configuration.RuntimeProperties;
import branorel.util.NFDate;
import branorel.util.NFDebug;

/**
 * This class can be used as a data plugin.  You can also run it as a standalone
 * application, as with this example: java telnovan.es.plugin.GetJdbcData
 * 
 * There are two ways of specifying a connection to a JDBC Data Source:
 * using a driver class directly (serverURLBase followed by dbName), or a
 * JNDI lookup of a data source.
 * 
 * Connection properties are given as name:value pairs separated by &&.
 */
public class GetJdbcData 
{

  public static final String JDBC_ODBC_DRIVER_NAME = "JDBC-ODBC Bridge";

  protected static Hashtable openConnections = new Hashtable();

  protected String jndiInitialContextFactory = null;
  protected String jndiLookupName = null;
  protected boolean driverLoaded = false;
  protected String serverURLBase = "jdbc:odbc:";
  protected String driverName = "sun.jdbc.odbc.JdbcOdbcDriver";
  protected String dbName = "NOT_DEFINED";
  protected String login = null;
  protected String password = null;
  protected String dateFormat = "%L";
  protected boolean skipNulls = true;
  protected boolean stayAlive = false;
  protected boolean multipleResults = false;
  protected Properties properties = null;
  protected String propertiesStr = null;
  protected String nullString = "null";
  protected boolean stdoutDebuggingOn = false;
  protected boolean includeColumnNames = false;
  protected SimpleDateFormat simpleDateFormat = null;
  protected int maxResultSets = 50;
  protected int maximumRows = -1;

  /**
   * Reads MaxResultSets from the runtime properties; if the entry is missing or not a number, the
   * default of 50 stays.
   */
  public GetJdbcData () {
    Properties props = RuntimeProperties.getNewProperties();
    if (props != null) {
      String maxRS = (String) props.get("MaxResultSets");
      setMaxResultSets(maxRS);
    }
  }

  /**
	 * Queries the database and returns the result set to a string buffer.  This
	 * is more of a convenience method for running this app standalone.
	 * @param dbName databse identifier String
	 * @param sql SQL string
	 * @return StringBuffer
	 */
  public StringBuffer stringQuery(String dbName, String sql) {
    StringWriter out = new StringWriter();
    printQuery(dbName, sql, new PrintWriter(out));
    return out.getBuffer();
  }

  /**
	 * Queries the database and prints the result rows to the given writer,
	 * one comma separated line per row.
	 * @param dbName databse identifier String
	 * @param sql SQL string
	 * @param out writer that receives the rows
	 */
  public void printQuery(String dbName, String sql, PrintWriter out) {
    // Rows are collected in full before anything is written, so a failed query prints nothing to
    // out.
    Vector v = new Vector();
    try {
      executeJdbc(dbName, sql, v);
    } 
    catch (Exception e) {
      e.printStackTrace();
      debug("print query failed ");
      return;
    }

    // Values are printed with their toString form and nothing is quoted, so one line has one entry
    // per kept column.
    for (int i = 0; i < v.size(); ++i) {
      Vector inner = (Vector) v.elementAt(i);
      for (int j = 0; j < inner.size(); ++j) {
        if (j > 0) {
          out.print(",");
        }
        out.print(inner.elementAt(j));
      }
      out.println("");
    }
  }

  public void setServerURLBase(String sb) {
    if (sb == null) {
      debug("Attempting to set serverURLBase to null!");
      return;
    }
    serverURLBase = sb;
  }

  public void setNullString(String sb) {
    if (sb == null) {
      debug("Attempting to set nullString to null!");
      return;
    }
    nullString = sb;
  }

  public void setDriverName(String driverName) {
    if (driverName == null) {
      debug("Attempting to set driverName to null!");
      return;
    }
    this.driverName = driverName;
  }

  public void setDBName(String db) {
    if (db == null) {
      debug("Attempting to set dbName to null!");
      return;
    }
    this.dbName = db;
  }

  /**
	 * Sets the JNDIInitialContextFactory, which is the name of the class that
	 * creates the initial context for the JNDI lookup.
	 * @param context String fully qualified classname
	 */
  public void setJNDIInitialContextFactory(String context) {
    if (context == null) {
      debug("Attempting to set jndiInitialContextFactory to null!");
      return;
    }
    this.jndiInitialContextFactory = context;
  }

  /**
	 * Sets the lookup name to be used to retrieve the name of the datasource to be
	 * used in a JDBC connection.  This is only used if the JNDI technique of 
	 * recovering connections is being used.
	 * @param lookupName String - the name of the datasource to lookup.
	 */
  public void setJNDILookupName(String lookupName) {
    if (lookupName == null) {
      debug("Attempting to set jndiLookupName to null!");
      return;
    }
    this.jndiLookupName = lookupName;
  }

  public void setLoginAndPassword(String login, String password) {
    this.login = login;
    this.password = password;
  }

  public void setSkipNulls(String s) {
    // Only the exact lowercase string "true" turns this on; null and any other text turn it off.
    // The other String setters follow the same rule.
    if (s != null && s.equals("true")) {
      skipNulls = true;
    } 
    else {
      skipNulls = false;
    }
  }

  public void setSkipNulls(boolean b) {
    skipNulls = b;
  }

  public void setMultipleResults(String s) {
    if (s != null && s.equals("true")) {
      multipleResults = true;
    } 
    else {
      multipleResults = false;
    }
  }

  public void setMultipleResults(boolean b) {
    multipleResults = b;
  }

  public void setStayAlive(String s) {
    if (s != null && s.equals("true")) {
      stayAlive = true;
    } 
    else {
      stayAlive = false;
    }
  }

  public void setStayAlive(boolean b) {
    stayAlive = b;
  }

  public void setProperties(String props) {
    if (props == null) {
      return;
    }
    Properties propTable = new Properties();
    // Each pair must have a name and a value after ':'. A pair without a value makes nextToken
    // throw NoSuchElementException, and the previous properties stay in place.
    StringTokenizer st = new StringTokenizer(props, "&&");
    while (st.hasMoreTokens()) {
      String nameAndValueString = st.nextToken();
      StringTokenizer l = new StringTokenizer(nameAndValueString, ":");
      String name = l.nextToken();
      String value = l.nextToken();
      debug("putting " + name + " into prop table");
      propTable.put(name, value);
    }
    // propertiesStr is part of the pool key, so a different property string gets its own pooled
    // connection.
    properties = propTable;
    propertiesStr = props;
  }

  /* Only used if simpleDateFormat is null */
  public void setDateFormat(String df) {
    // null restores the default format rather than being ignored.
    if (df == null) {
      dateFormat = "%L";
    } 
    else {
      dateFormat = df;
    }
  }

    /* Only used if simpleDateFormat is not null. */
    public void setSimpleDateFormat(String df) {
        // null leaves any earlier pattern in place, so once a pattern is set it keeps priority
        // over dateFormat. An invalid pattern throws IllegalArgumentException here.
        if (df != null) {
            simpleDateFormat = new SimpleDateFormat(df);
        }
    }

    public void setStdoutDebuggingOn(String s) {
    if (s != null && s.equals("true")) {
      stdoutDebuggingOn = true;
    } 
    else {
      stdoutDebuggingOn = false;
    }
  }
  public void setStdoutDebuggingOn(boolean b) {
    stdoutDebuggingOn = b;
  }

  public void setIncludeColumnNames(String s) {
    if (s != null && s.equals("true")) {
      includeColumnNames = true;
    } 
    else {
      includeColumnNames = false;
    }
  }


    /**
	 * Sets the max number of result sets to iterate through in case a driver ends 
	 * up returning an infinite stream of them.
	 * @param s - the number of result sets to iterate through before giving up.
	 */
  public void setMaxResultSets(String s) {
    try {
      if (s != null) {
        // A value of zero or less makes the first result trip the emergency brake, so no rows are
        // read at all.
        maxResultSets = Integer.parseInt(s);
      }
    } 
    catch (NumberFormatException nfe) {}
  }

    /**
   * Sets the max number of rows that may be returned.  Note, that not all underlying
   * drivers / data sources may enforce the maximum.  Those that don't may need to be handled in
   * subclasses.  A negative value means no limit.
   * @param maximumRows the maximum number of rows to return, negative for no limit
   */
  public void setMaximumRows (int maximumRows) {
      this.maximumRows = maximumRows;
  }


    /**
	 * Sets the database name, executes the sql query against this database,
	 * and loads all return rows into the passed vector. All queries execute
	 * serially (thread-safe)
	 * @param dbName String
	 * @param sql String
	 * @param v Vector
	 * @exception Exception
	 */
  public void executeJdbc(String dbName, String sql, Vector v) 
    throws Exception {
    

    setDBName(dbName);
    executeJdbc(sql, v);
  }


    
    /**
     * This is a small class refactoring to allow a subclass to use a different way of getting a statement
     * @param conn
     * @param sql
     * @return Statement - some subclasses override this to prepare/close a procedure
     */
    protected Statement executeStatement (Connection conn, String sql) throws Exception {

        debug("Getting statement from JDBCPlugin");
        Statement s = conn.createStatement();  
        try {
        // JDBC treats setMaxRows(0) as "no limit", so a limit of 0 is sent as 1. The read loop
        // enforces rowLimit on its own, which is why a failure here is only logged.
        if (this.maximumRows >= 0) 
          s.setMaxRows(this.maximumRows == 0 ? 1 : this.maximumRows);
        }
        catch (Exception e) {    
          debug("Could not set maximum rows on statement. " + e.getMessage());
        }


        debug("Executing statement from JDBCPlugin");
        s.execute(sql);
        return s;
    }

    /**
     * This is a small class refactoring to allow a subclass to use a different way of getting a result set from a statement
     * @param s
     * @return ResultSet - by default this is just s.getResultSet(), some subclasses override
     */
    protected ResultSet getResultSet(Statement s) throws Exception {
        return s.getResultSet();
    }

  /**
	 * Executes the sql query and loads all rows into the passed vector.  All 
	 * queries execute serially (thread-safe).
	 * @param sql String
	 * @param v Vector
	 * @exception Exception
	 */
  public synchronized void executeJdbc(String sql, Vector v) throws Exception {
      synchronized (openConnections) {
          _executeJdbc(sql, v);
      }
  }

  protected synchronized void _executeJdbc(String sql, Vector v) throws Exception {
    Connection con = null;
    Statement s = null;
    int totalRowsFinal = 0;
    debug("driver: " + driverName);
    debug("dbName: " + dbName);
    debug("jndiLookupName: " + jndiLookupName);
    debug("jndiInitialContextFactory: " + jndiInitialContextFactory);
    debug("Login: " + login);
    // The password is masked so it never reaches the debug output.
    debug("Password: " + (password == null ? null : "********"));
    debug("Properties: " + (properties == null ? null : properties.keySet()));
    debug("StayAlive: " + stayAlive);
    debug("MaximumRows: " + maximumRows);
    debug("SQL: " + sql);

        int rowLimit = -1;
        // The header row is stored in v as well, so it needs one extra slot. For example,
        // maximumRows 10 with column names gives rowLimit 11.
        if (maximumRows >= 0) 
            rowLimit = includeColumnNames ? this.maximumRows + 1 : this.maximumRows;
        
    try {
                     
      // Returns the pooled connection for getHashKey() when it is still usable, otherwise opens a
      // new one.
      con = openConnection();
      debug("Connection opened");
      debug("openConnections after openConnection():" + openConnections.size());
      s = executeStatement(con, sql);
      int resultCount = 0;
      int count;
      do {
          debug("Processing Results");
                resultCount++;

      /* emergency brake just in case BAD data sources return an infinite stream of result sets */
      if(resultCount > maxResultSets){
        debug("Bailing out of result loop - driver problem?");
        return;
      }

      // getUpdateCount is -1 only when the current result is a result set or there are no more
      // results.
      count = s.getUpdateCount();
      
      if (count != -1) {
        /* if count != -1 we have a dml stmt */
        debug("Update Count returned " + count);
      } 
      else {
          /* this is a query */
          ResultSet rs = getResultSet(s);
          ResultSetMetaData rsmd = rs.getMetaData();
          int columns = rsmd.getColumnCount();
          debug("Number of columns: " + columns);

        if (includeColumnNames) {
            Vector cv = new Vector();
            for (int i = 1; i <= columns; i++) {
                // The label is tried first so SQL aliases are used. An empty string keeps the
                // header as wide as the columns.
                String colName = rsmd.getColumnLabel(i);
                if (colName == null) {
                    colName = rsmd.getColumnName(i);
                }
                if (colName == null) {
                    colName = "";
                }
                cv.addElement(colName);
            }
            v.addElement(cv);
        }

        
        // The limit is measured against v.size(), which includes the header row, rows from earlier
        // result sets and anything already in v when the call started. Rows dropped as all-null do
        // not count.
        while ((rowLimit < 0 || v.size() < rowLimit) && rs.next()) {
          Vector rowVector = new Vector();
          boolean oneNonNullValue = false;
          for (int i = 1; i <= columns; i++) {
            Object value = null;
            String colVal;
            // Date, time and timestamp columns are formatted here. Any failure, including a null
            // column value, turns into a null value that then follows the skipNulls rule.
            if (isDate(rsmd, i)) {
                try {
                    if (simpleDateFormat != null) {
                        colVal = simpleDateFormat.format(getDate(rs, rsmd, i));
                    }
                    else {
                        colVal = new NFDate().format(dateFormat, getDate(rs, rsmd, i));
                    }
                }
                catch (Exception oops) {
                    colVal = null;
                }
            }
            else {
                    colVal = rs.getString(i);
            }
            value = colVal;
            // With skipNulls on, null columns are left out, so a row can have fewer entries than
            // there are columns and later values shift left. A row where every value is null is
            // dropped completely.
            if(value != null || !this.skipNulls){
              oneNonNullValue = true;
              if (value == null) {
                value = nullString;
              }
              rowVector.addElement(value);
            }
          }
          if(oneNonNullValue){
            v.addElement(rowVector);
          }
        }
        debug("Next Loop");
        rs.close();
      }
     } while(multipleResults
           && (s!=null && (s.getMoreResults() || s.getUpdateCount() != -1)) && (rowLimit < 0 || v.size() < rowLimit));
    } 
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    } 
    finally {
      if (s != null) {
          s.close();
      }

      /* JDBC ODBC Bridge connections are dropped from the pool and closed, even with stayAlive */
      if (con != null) {
        // For a bridge connection, closeConnection is skipped entirely. The connection is taken
        // out of the pool and closed, so the next call opens a new one.
        if (con.getMetaData().getDriverName().indexOf(JDBC_ODBC_DRIVER_NAME) != -1) {
          debug("********** openConnections removed connection");
          openConnections.remove(getHashKey()); // just get rid of the connection in the hash table.
          con.close();
        } else {
          debug("********** openConnections closed connection");
          closeConnection(con);
        }
      }
    }
  }

  /**
	 * Builds the key under which the connection for the current settings is
	 * kept in the connection pool.
	 * @return String key
	 */
  protected String getHashKey() {
    
      // The key identifies one connection per set of settings. null parts appear as "null", so the
      // defaults give "jdbc:odbc:-NOT_DEFINED-null-null-null". The JNDI key leaves out
      // serverURLBase, dbName and propertiesStr.
      StringBuffer sb = new StringBuffer();
      if (jndiLookupName != null) {
        sb.append(jndiLookupName);
        sb.append("-");
        sb.append(jndiInitialContextFactory);
        sb.append("-");
        sb.append(login);
        sb.append("-");
        sb.append(password);
      } else {
        sb.append(serverURLBase);
        sb.append("-");
        sb.append(dbName);
        sb.append("-");
        sb.append(login);
        sb.append("-");
        sb.append(password);
        sb.append("-");
        sb.append(propertiesStr);
      }
      return sb.toString();
      
  }

      
  protected synchronized void loadDriver() throws Exception {
    // The flag is per instance, so changing driverName after the first load does not load the new
    // class.
    if (driverLoaded) {
      return;
    }
    try {
      Class.forName(driverName);
      driverLoaded = true;
    } 
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }
  
  public boolean connectionIsValid(Connection con) {
      boolean bValid = false;
      try {
          // Setting auto-commit to its current value is a cheap round trip; a dead connection
          // throws SQLException here. Other exception types are not caught.
          con.setAutoCommit(con.getAutoCommit());
          bValid = true;
          debug("connection is valid");
      }
      catch (SQLException sec) {
          debug("warning: pooled connection is no longer valid");
      }
      return bValid;
  }

  /**
	 * Opens a connection for the current dbName.  Actually supports connection 
	 * pooling. This method should be called only from a method that is already
	 * synchronized.
	 * 
	 * @exception Exception
	 * @return SQLConnection is opened
	 */
  protected synchronized Connection openConnection() throws Exception {
      String hashKey = getHashKey();

      debug("get hashKey (" + hashKey.length() + ")");
      
      // openConnections is static and shared by every instance. The synchronized methods lock only
      // this instance, so each table access depends on Hashtable's own locking.
      Connection con = (Connection) openConnections.get(hashKey);
      
      debug("connection retrieved from hashTable: " + con);
          
      // con not null, but the connection has already been closed
      if (con != null) {
          // or the connection is no longer valid
          if (con.isClosed() || !connectionIsValid(con)) {
              debug("destroying closed/invalid pooled connection.");
              openConnections.remove(hashKey);
              debug("********** openConnections removed connection");
          
              con = null;
          }
          else {
              debug("using current connection");
              return con;
          }
      }
      
      if (jndiLookupName != null) {
        debug("getting connection for JNDI name \"" + jndiLookupName + "\" and context factory \"" + jndiInitialContextFactory + "\"");
        Properties props = new Properties();
        if (jndiInitialContextFactory != null) {
          props.setProperty("java.naming.factory.initial", jndiInitialContextFactory);
        }
        InitialContext ic = new InitialContext(props);

        Object objDataSource = ic.lookup(jndiLookupName);
        if (objDataSource != null) {
            if (login != null && password != null) {
              // getConnection is called by reflection, so the looked-up object only needs matching
              // methods and no DataSource cast. The two-argument form is used only when both login
              // and password are set.
              con = (Connection) objDataSource.getClass().getMethod("getConnection", new Class[]{String.class, String.class}).invoke(objDataSource, new Object[] {login, password});
            } else {
              con = (Connection) objDataSource.getClass().getMethod("getConnection", (Class[]) null).invoke(objDataSource, (Object[]) null);
            }
        }
      } else {
        loadDriver();
        debug("Driver loaded");
        debug("getting connection for " + serverURLBase + dbName);
        // When properties are given, login and password are not passed and the properties must
        // carry any credentials.
        if (properties == null || properties.isEmpty()) {
          if (login != null && password != null) {
            con = DriverManager.getConnection(serverURLBase + dbName, login, password);
          } else {
            con = DriverManager.getConnection(serverURLBase + dbName);
          }
        } else {
          debug("using properties");
          con = DriverManager.getConnection(serverURLBase + dbName, properties);
        }
      }
    
      // This is reached when the JNDI lookup returns null, or when the driver returns no
      // connection.
      if (con == null) {
        throw new Exception("Connect Failed");
      }

      // Only stayAlive connections go into the pool; the rest are closed after the query.
      if (stayAlive) {
        debug(" put hashKey  len: " + hashKey.length());
        openConnections.put(hashKey, con);
      }
      
      debug("openConnections: " + openConnections.size());
      debug("opening new connection " + con + " stayalive = " + stayAlive + "***");
      return con;
  }

  /**
	 * Closes the given SQLConnection. This method should be called only from a
	 * method already synchronized. 
   *
	 * @exception Exception
	 */
  protected synchronized void closeConnection(Connection con) throws Exception {
      String hashKey = getHashKey();
      
      if (con == null) {
          return;
      }
    
      // Pooled connections are kept open.
      if (stayAlive) {
          return;
      }

      debug("Closing connection " + con);
      if (!con.isClosed()) {
          con.close();
      }
      openConnections.remove(hashKey);
      debug("********** openConnections removed connection");
      debug("Connection Closed");

  }

  public static void main(String[] args) {
    // Example code
    GetJdbcData ex = new GetJdbcData();
    ex.setStdoutDebuggingOn(true);
    ex.setServerURLBase("jdbc:sybase:Tds:");
    ex.setDriverName("com.sybase.jdbc.SybDriver");
    ex.setDBName("dbhost.example:2638");
    ex.setProperties("user:dba&&password:YOUR_PASSWORD");
    StringBuffer v = ex.stringQuery("dbhost.example:2638", "select * from sales_order where region='Eastern'");
    System.out.println("->" + v.toString());

    System.exit(0);
  }

  protected void debug(String s) {
    NFDebug.print(8L, "GetJdbcData: " + s);
    if (stdoutDebuggingOn) {
      System.out.println("GetJdbcData: Thread:" + Thread.currentThread() + " " + s);
    }
  }


    
    /**
     * To support all kinds of time constructs (Date, Timestamp, and Time), this helper
     * method looks at the underlying resultset metadata to see if it needs 
     *   to call rs.getDate(?),
     *   rs.getTime(?), or 
     *   rs.getTimestamp(?)
     */
    static public boolean isDate (ResultSetMetaData rsmd, int col) throws SQLException 
    {
        boolean isDate = false;
        if (rsmd.getColumnType(col) == Types.TIMESTAMP
        || rsmd.getColumnType(col) == Types.TIME
        || rsmd.getColumnType(col) == Types.DATE) {
            isDate = true;
        }
        return isDate;
    }
    
    static public java.util.Date getDate (ResultSet rs, ResultSetMetaData rsmd, int col) 
        throws SQLException {
        // Returns null for any other column type and for a null column value.
        java.util.Date date = null;
        if (rsmd.getColumnType(col) == Types.TIMESTAMP) {
            date = rs.getTimestamp(col);
        }
        else if (rsmd.getColumnType(col) == Types.TIME) {
            date = rs.getTime(col);
        }
        else if (rsmd.getColumnType(col) == Types.DATE) {
            date = rs.getDate(col);
        }
        return date;
    }

}
