/*
 * Serves 2D row data from a JDBC source for each request. Connection and formatting settings are
 * pulled from the two parameter tables into a fresh GetJdbcData, and the request is rejected
 * unless License approves the driver. When the ReadOnlyNDS parameter is true, the SQL text is
 * screened by a whole-word keyword check before execution. The rows that GetJdbcData fills into a
 * Vector of Vectors are copied into an Object[][]. A static row cap, shared by all instances, is
 * pushed into each retriever unless it is UNLIMITED_ROWS.
 */
package telnovan.es.plugin;

import telnovan.es.util.License;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is a subclass of NDSPlugInAdapter for JDBC data. <BR>
 * <BR>
 * This plugin will retrieve data from JDBC data sources using a JDBC driver.
 * The driver classes must be loaded somewhere on the CLASSPATH of your
 * BranoRel AM chart server.
 */

public class JdbcPlugIn extends NDSPlugInAdapter {
   /**
    * Only used to number the debug messages of successive retrieveData calls.
    */
   private int callCount = 0;

   public static final int UNLIMITED_ROWS = -1;

   /**
    * Static, so setMaximumRows changes the cap for every instance and every later query.
    */
   protected static int maximumRows = UNLIMITED_ROWS;

   /**
    * Set a limit on the number of rows this plugin will return back to the
    * BranoRel AM server. Set this to UNLIMITED_ROWS for no limit.
    */
   public static void setMaximumRows(int maximumRows) {
      JdbcPlugIn.maximumRows = maximumRows;
   }

   public JdbcPlugIn(String name) {
      super(name);
      debug("Loading plugin " + name);
   }

   /**
    * Overrides <CODE>NDSPlugInAdapter.retrieveData</CODE> to return a 2D
    * array with JDBC data.
    */
   @Override
   public Object[][] retrieveData(
       java.net.URL theURL, Hashtable query, Hashtable options) {
      String sqlStatement = null;

      Vector v = new Vector();

      Object[][] rowData = null;

      debug("getData()" + callCount++);

      // The options table is passed to getParam as the first table and query as the second, under
      // these names.
      Hashtable htCombinedParams = options;
      Hashtable htOptions = query;
      GetJdbcData db = getDataRetriever(htCombinedParams, htOptions);

      // Fails the whole request with RuntimeException when License.isAvailable returns false for
      // the configured driver name.
      if (!License.isAvailable(null, db.driverName))
         throw new RuntimeException("Unlicensed for data access using "
             + db.driverName);

      sqlStatement = getParam(htCombinedParams, htOptions, "sql");

      v.setSize(0);
      // Boolean.valueOf yields true only for "true" in any case. A missing or other value leaves
      // the keyword check off.
      boolean readOnly = Boolean.valueOf(
          getParam(htCombinedParams, htOptions, "ReadOnlyNDS")).booleanValue();
      if (readOnly) {
         // Lower-casing makes the keyword search case-insensitive.
         String testOp = sqlStatement.toLowerCase().trim();
         boolean selectFirst = false;
         int opSelect = indexOfKeyword(testOp, "select");
         int opInto = indexOfKeyword(testOp, "into");

         // SELECT ... INTO ... FROM writes to a table
         if ((opSelect > -1) && (opInto > -1)) {
            // SELECT ... INTO ... FROM is rejected. For example, "select a into t from s" has
            // "into" before "from", so selectFirst becomes true. When "from" is absent its index
            // is -1, so selectFirst stays false.
            selectFirst = (opInto < indexOfKeyword(testOp, "from") ? true : false);
         }
         // Matches are whole words only, because \b treats letters, digits and '_' as word
         // characters. "update_time" and "created" pass, but "last-update" matches "update" and is
         // rejected.
         if ((indexOfKeyword(testOp, "alter") > -1)
             || (indexOfKeyword(testOp, "call") > -1)
             || (indexOfKeyword(testOp, "exec") > -1)
             || (indexOfKeyword(testOp, "execute") > -1)
             || (indexOfKeyword(testOp, "merge") > -1)
             || (indexOfKeyword(testOp, "truncate") > -1)
             || (indexOfKeyword(testOp, "commit") > -1)
             || (indexOfKeyword(testOp, "create") > -1)
             || (indexOfKeyword(testOp, "delete") > -1)
             || (indexOfKeyword(testOp, "drop") > -1)
             || (indexOfKeyword(testOp, "grant") > -1)
             || (indexOfKeyword(testOp, "insert") > -1)
             || (indexOfKeyword(testOp, "rename") > -1)
             || (indexOfKeyword(testOp, "revoke") > -1)
             || (indexOfKeyword(testOp, "rollback") > -1)
             || (indexOfKeyword(testOp, "update") > -1) || (selectFirst == true)

         ) {

            String msg = "NDS operations are currently READ-ONLY."
                + "  Invalid SQL statement.";
            debug(msg);
            throw new RuntimeException(msg);
         }
      }

      debug("Executing SQL statement: " + sqlStatement);

      // Any failure during execution is rethrown as RuntimeException carrying only the message.
      try {
         db.executeJdbc(sqlStatement, v);
      } catch (Exception e) {
         throw new RuntimeException(e.getMessage());
      }
      // Each inner Vector becomes one row array, and row lengths are kept as they come, so the
      // result can be jagged.
      rowData = new Object[v.size()][];
      Vector rowVector;
      for (int i = 0; i < v.size(); i++) {
         rowVector = (Vector) v.elementAt(i);
         rowData[i] = new Object[rowVector.size()];
         for (int j = 0; j < rowVector.size(); j++) {
            rowData[i][j] = rowVector.elementAt(j);
         }

      }

      return rowData;
   }

   /** Returns the position of the keyword as a whole word, or -1. */
   private static int indexOfKeyword(String text, String keyword) {
      // The keyword is put into the regex unescaped, so callers pass plain letters.
      Matcher m = Pattern.compile("\\b" + keyword + "\\b").matcher(text);
      return m.find() ? m.start() : -1;
   }

   /** Allow subclasses to override and use their own GetJdbcData */
   protected GetJdbcData createDataRetriever() {
      return new GetJdbcData();
   }

   /** Get a Database object. Called once for each query */
   protected GetJdbcData getDataRetriever(Hashtable htCombinedParams,
       Hashtable htOptions) {
      // A new retriever is built and configured on every call, so settings never carry over
      // between queries.
      GetJdbcData db = createDataRetriever();

      db.setDBName(getParam(htCombinedParams, htOptions, "dbName"));
      db.setServerURLBase(getParam(htCombinedParams, htOptions, "serverURLBase"));

      db.setDriverName(getParam(htCombinedParams, htOptions, "driverName"));
      db.setLoginAndPassword(getParam(htCombinedParams, htOptions, "login"),
          getParam(htCombinedParams, htOptions, "password"));

      db.setProperties(getParam(htCombinedParams, htOptions, "properties"));
      db.setSkipNulls(getParam(htCombinedParams, htOptions, "skipNulls"));
      db.setMultipleResults(getParam(htCombinedParams, htOptions,
          "multipleResults"));
      db.setDateFormat(getParam(htCombinedParams, htOptions, "dateFormat"));
      db.setNullString(getParam(htCombinedParams, htOptions, "nullString"));

      db.setStayAlive(getParam(htCombinedParams, htOptions, "stayAlive"));
      db.setSimpleDateFormat(getParam(htCombinedParams, htOptions,
          "simpleDateFormat"));
      db.setIncludeColumnNames(getParam(htCombinedParams, htOptions,
          "includeColumnNames"));

      // With UNLIMITED_ROWS, setMaximumRows is never called and the retriever keeps its own
      // default.
      if (maximumRows != UNLIMITED_ROWS)
         db.setMaximumRows(maximumRows);

      db.setJNDILookupName(getParam(htCombinedParams, htOptions,
          "jndiLookupName"));
      db.setJNDIInitialContextFactory(getParam(htCombinedParams, htOptions,
          "jndiInitialContextFactory"));

      return db;
   }
}
