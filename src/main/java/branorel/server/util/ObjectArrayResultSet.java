/*
 * Presents a two-dimensional Object array to JDBC code as a forward-reading ResultSet. The
 * constructor fixes the column count from the first row, reads column names from it when it is a
 * header, and places the cursor before the first data row. next and beforeFirst move a row index
 * that getString reads, and the inner MetaData class reads the same count and names. The array is
 * held by reference and read at call time, so the result always reflects the array's current
 * contents.
 */
package branorel.server.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A read-only, scrollable-to-start ResultSet over a 2-dimensional Object array, as returned by
 * Util.convertObjectArrayToResultSet. Values are read as strings (toString of each cell).
 * Only cursor movement (next, beforeFirst), getString by index and the column count and names
 * of the metadata are supported; every other operation throws SQLFeatureNotSupportedException.
 */
public class ObjectArrayResultSet implements ResultSet {

  /**
   * Held by reference; its rows are read at the moment getString is called.
   */
  private final Object[][] data;
  private final String[] columnNames;
  /**
   * 1 with a header row and 0 without; every row check and the starting cursor are measured from
   * it.
   */
  private final int firstRow;
  /**
   * Taken from the first row only, so extra cells in a longer later row can't be reached and
   * missing cells in a shorter row read as null.
   */
  private final int columnCount;
  /** index into data of the current row; firstRow - 1 is before the first row */
  private int row;

  /**
   * @param data the rows; must not be null
   * @param headerRow true if the first row of data holds the column names
   */
  public ObjectArrayResultSet(Object[][] data, boolean headerRow) {
    this.data = data;
    this.firstRow = headerRow ? 1 : 0;
    // An empty array or a null first row gives zero columns, so every getString call throws the
    // out-of-range error. For data {{"a","b"},{1,2}} with headerRow true, columnCount is 2, names
    // are "a" and "b", and firstRow is 1.
    this.columnCount = (data.length > 0 && data[0] != null) ? data[0].length : 0;
    this.columnNames = new String[columnCount];
    for (int i = 0; i < columnCount; i++) {
      // Without a header every name is the empty string, never null, and a null header cell also
      // becomes "".
      Object name = headerRow ? data[0][i] : null;
      columnNames[i] = (name == null) ? "" : name.toString();
    }
    // The cursor starts at -1 without a header and at 0 with one; index 0 is then the header row,
    // which getString refuses because it lies below firstRow.
    this.row = firstRow - 1;
  }

  /**
   * The index stops at data.length, so calls after the end keep returning false without moving
   * further. Three rows without a header take row from -1 to 0, 1, 2, 3, returning true, true,
   * true, false, then row stays at 3. A header-only array returns false on the first call.
   */
  public boolean next() throws SQLException {
    if (row < data.length)
      row++;
    return row < data.length;
  }

  /**
   * The only backward move; it allows a second pass over the same rows from the top.
   */
  public void beforeFirst() throws SQLException {
    row = firstRow - 1;
  }

  /**
   * @return the cell of the current row as a string; null for a null cell or a cell missing
   * from a short row
   */
  public String getString(int columnIndex) throws SQLException {
    // Thrown before the first next call and after next has returned false.
    if (row < firstRow || row >= data.length)
      throw new SQLException("No current row");
    // Column indexes are 1-based as in JDBC and are checked against the first row's width, not the
    // current row's.
    if (columnIndex < 1 || columnIndex > columnCount)
      throw new SQLException("Column index out of range: " + columnIndex);
    Object[] values = data[row];
    // The null check on the row comes first, so a null row reads as null cells rather than failing
    // on values.length.
    Object value = (values == null || columnIndex > values.length) ? null : values[columnIndex - 1];
    // Conversion is toString of the stored object, so an Integer 2 reads as "2" and any other type
    // shows its own toString.
    return (value == null) ? null : value.toString();
  }

  /**
   * A new MetaData is made on every call; it holds no state of its own and reads the outer count
   * and names.
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    return new MetaData();
  }

  /**
   * Throws, so try-with-resources on this object raises SQLFeatureNotSupportedException when the
   * block ends; the object holds only the array and has nothing to release.
   */
  public void close() throws SQLException {
    throw new SQLFeatureNotSupportedException("close");
  }
  /**
   * A null cell shows directly as a null return from getString, so no separate null check is
   * needed.
   */
  public boolean wasNull() throws SQLException {
    throw new SQLFeatureNotSupportedException("wasNull");
  }
  /**
   * This and the typed getters below give no conversions; read the text with getString and parse
   * it, for example Integer.parseInt(rs.getString(1)).
   */
  public boolean getBoolean(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBoolean");
  }
  public byte getByte(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getByte");
  }
  public short getShort(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getShort");
  }
  public int getInt(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getInt");
  }
  public long getLong(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getLong");
  }
  public float getFloat(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getFloat");
  }
  public double getDouble(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getDouble");
  }
  /**
   * The scaled form likewise offers nothing; build a BigDecimal from the getString text and set
   * its scale there.
   */
  public java.math.BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBigDecimal");
  }
  public byte[] getBytes(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBytes");
  }
  public java.sql.Date getDate(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getDate");
  }
  public java.sql.Time getTime(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTime");
  }
  public java.sql.Timestamp getTimestamp(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTimestamp");
  }
  /**
   * For stream access, read the text with getString and wrap it in a reader or byte stream.
   */
  public java.io.InputStream getAsciiStream(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getAsciiStream");
  }
  public java.io.InputStream getUnicodeStream(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getUnicodeStream");
  }
  public java.io.InputStream getBinaryStream(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBinaryStream");
  }
  /**
   * All lookups by column label throw; map a name to its index by looping
   * getMetaData().getColumnName from 1 to getColumnCount, bearing in mind names may be empty or
   * repeated.
   */
  public String getString(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getString");
  }
  public boolean getBoolean(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBoolean");
  }
  public byte getByte(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getByte");
  }
  public short getShort(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getShort");
  }
  public int getInt(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getInt");
  }
  public long getLong(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getLong");
  }
  public float getFloat(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getFloat");
  }
  public double getDouble(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getDouble");
  }
  public java.math.BigDecimal getBigDecimal(String p0, int p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBigDecimal");
  }
  public byte[] getBytes(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBytes");
  }
  public java.sql.Date getDate(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getDate");
  }
  public java.sql.Time getTime(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTime");
  }
  public java.sql.Timestamp getTimestamp(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTimestamp");
  }
  public java.io.InputStream getAsciiStream(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getAsciiStream");
  }
  public java.io.InputStream getUnicodeStream(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getUnicodeStream");
  }
  public java.io.InputStream getBinaryStream(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBinaryStream");
  }
  /**
   * No warnings are kept, and asking for them throws instead of returning null.
   */
  public java.sql.SQLWarning getWarnings() throws SQLException {
    throw new SQLFeatureNotSupportedException("getWarnings");
  }
  public void clearWarnings() throws SQLException {
    throw new SQLFeatureNotSupportedException("clearWarnings");
  }
  /**
   * No cursor name exists; the cursor is only the row index.
   */
  public String getCursorName() throws SQLException {
    throw new SQLFeatureNotSupportedException("getCursorName");
  }
  /**
   * Cells come back only as text, so their stored types are not visible through this class.
   */
  public Object getObject(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getObject");
  }
  public Object getObject(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getObject");
  }
  /**
   * Same as the other label lookups: compare getColumnName values to find the index yourself.
   */
  public int findColumn(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("findColumn");
  }
  public java.io.Reader getCharacterStream(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getCharacterStream");
  }
  public java.io.Reader getCharacterStream(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getCharacterStream");
  }
  /**
   * No number conversion here either; parse the getString text.
   */
  public java.math.BigDecimal getBigDecimal(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBigDecimal");
  }
  public java.math.BigDecimal getBigDecimal(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBigDecimal");
  }
  /**
   * The only position signal is the boolean result of next; a caller needing these answers tracks
   * them from that result.
   */
  public boolean isBeforeFirst() throws SQLException {
    throw new SQLFeatureNotSupportedException("isBeforeFirst");
  }
  public boolean isAfterLast() throws SQLException {
    throw new SQLFeatureNotSupportedException("isAfterLast");
  }
  public boolean isFirst() throws SQLException {
    throw new SQLFeatureNotSupportedException("isFirst");
  }
  public boolean isLast() throws SQLException {
    throw new SQLFeatureNotSupportedException("isLast");
  }
  /**
   * Movement is limited to next and beforeFirst; to reach data row n, call beforeFirst then next n
   * times.
   */
  public void afterLast() throws SQLException {
    throw new SQLFeatureNotSupportedException("afterLast");
  }
  public boolean first() throws SQLException {
    throw new SQLFeatureNotSupportedException("first");
  }
  public boolean last() throws SQLException {
    throw new SQLFeatureNotSupportedException("last");
  }
  /**
   * Count next calls instead: after k calls from the start, row is firstRow - 1 + k, so data index
   * k with a header and k - 1 without.
   */
  public int getRow() throws SQLException {
    throw new SQLFeatureNotSupportedException("getRow");
  }
  public boolean absolute(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("absolute");
  }
  /**
   * Relative jumps are done by calling next the wanted number of times.
   */
  public boolean relative(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("relative");
  }
  /**
   * Going back one row needs beforeFirst and a fresh count of next calls.
   */
  public boolean previous() throws SQLException {
    throw new SQLFeatureNotSupportedException("previous");
  }
  /**
   * All rows are already in memory, so fetch direction and size have no meaning here.
   */
  public void setFetchDirection(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("setFetchDirection");
  }
  public int getFetchDirection() throws SQLException {
    throw new SQLFeatureNotSupportedException("getFetchDirection");
  }
  public void setFetchSize(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("setFetchSize");
  }
  public int getFetchSize() throws SQLException {
    throw new SQLFeatureNotSupportedException("getFetchSize");
  }
  /**
   * Type and concurrency are not reported; the behaviour is forward reading with rewind and no
   * updates.
   */
  public int getType() throws SQLException {
    throw new SQLFeatureNotSupportedException("getType");
  }
  public int getConcurrency() throws SQLException {
    throw new SQLFeatureNotSupportedException("getConcurrency");
  }
  /**
   * No change tracking exists, since no row can be changed through this object.
   */
  public boolean rowUpdated() throws SQLException {
    throw new SQLFeatureNotSupportedException("rowUpdated");
  }
  public boolean rowInserted() throws SQLException {
    throw new SQLFeatureNotSupportedException("rowInserted");
  }
  public boolean rowDeleted() throws SQLException {
    throw new SQLFeatureNotSupportedException("rowDeleted");
  }
  /**
   * Every update by column index throws; to change a value, change the array held by its owner,
   * which getString reads at call time.
   */
  public void updateNull(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNull");
  }
  public void updateBoolean(int p0, boolean p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBoolean");
  }
  public void updateByte(int p0, byte p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateByte");
  }
  public void updateShort(int p0, short p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateShort");
  }
  public void updateInt(int p0, int p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateInt");
  }
  public void updateLong(int p0, long p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateLong");
  }
  public void updateFloat(int p0, float p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateFloat");
  }
  public void updateDouble(int p0, double p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateDouble");
  }
  public void updateBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBigDecimal");
  }
  public void updateString(int p0, String p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateString");
  }
  public void updateBytes(int p0, byte[] p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBytes");
  }
  public void updateDate(int p0, java.sql.Date p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateDate");
  }
  public void updateTime(int p0, java.sql.Time p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateTime");
  }
  public void updateTimestamp(int p0, java.sql.Timestamp p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateTimestamp");
  }
  public void updateAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }
  public void updateBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }
  public void updateCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }
  public void updateObject(int p0, Object p1, int p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateObject");
  }
  public void updateObject(int p0, Object p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateObject");
  }
  /**
   * Updates by column label throw in the same way as those by index.
   */
  public void updateNull(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNull");
  }
  public void updateBoolean(String p0, boolean p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBoolean");
  }
  public void updateByte(String p0, byte p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateByte");
  }
  public void updateShort(String p0, short p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateShort");
  }
  public void updateInt(String p0, int p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateInt");
  }
  public void updateLong(String p0, long p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateLong");
  }
  public void updateFloat(String p0, float p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateFloat");
  }
  public void updateDouble(String p0, double p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateDouble");
  }
  public void updateBigDecimal(String p0, java.math.BigDecimal p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBigDecimal");
  }
  public void updateString(String p0, String p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateString");
  }
  public void updateBytes(String p0, byte[] p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBytes");
  }
  public void updateDate(String p0, java.sql.Date p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateDate");
  }
  public void updateTime(String p0, java.sql.Time p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateTime");
  }
  public void updateTimestamp(String p0, java.sql.Timestamp p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateTimestamp");
  }
  public void updateAsciiStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }
  public void updateBinaryStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }
  public void updateCharacterStream(String p0, java.io.Reader p1, int p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }
  public void updateObject(String p0, Object p1, int p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateObject");
  }
  public void updateObject(String p0, Object p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateObject");
  }
  /**
   * Rows can't be inserted, changed or deleted; the row count is always the array's length.
   */
  public void insertRow() throws SQLException {
    throw new SQLFeatureNotSupportedException("insertRow");
  }
  public void updateRow() throws SQLException {
    throw new SQLFeatureNotSupportedException("updateRow");
  }
  public void deleteRow() throws SQLException {
    throw new SQLFeatureNotSupportedException("deleteRow");
  }
  public void refreshRow() throws SQLException {
    throw new SQLFeatureNotSupportedException("refreshRow");
  }
  public void cancelRowUpdates() throws SQLException {
    throw new SQLFeatureNotSupportedException("cancelRowUpdates");
  }
  public void moveToInsertRow() throws SQLException {
    throw new SQLFeatureNotSupportedException("moveToInsertRow");
  }
  public void moveToCurrentRow() throws SQLException {
    throw new SQLFeatureNotSupportedException("moveToCurrentRow");
  }
  /**
   * No Statement produced these rows, so none can be returned.
   */
  public java.sql.Statement getStatement() throws SQLException {
    throw new SQLFeatureNotSupportedException("getStatement");
  }
  /**
   * Type maps are not applied; cells are plain Java objects read as text.
   */
  public Object getObject(int p0, java.util.Map<String, Class<?>> p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getObject");
  }
  /**
   * No SQL object types are exposed; the Ref, Blob, Clob and Array getters below all throw.
   */
  public java.sql.Ref getRef(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRef");
  }
  public java.sql.Blob getBlob(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBlob");
  }
  public java.sql.Clob getClob(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getClob");
  }
  public java.sql.Array getArray(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getArray");
  }
  public Object getObject(String p0, java.util.Map<String, Class<?>> p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getObject");
  }
  public java.sql.Ref getRef(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRef");
  }
  public java.sql.Blob getBlob(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBlob");
  }
  public java.sql.Clob getClob(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getClob");
  }
  public java.sql.Array getArray(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getArray");
  }
  /**
   * Calendar-aware date and time reads are not offered; parse the getString text with the calendar
   * instead.
   */
  public java.sql.Date getDate(int p0, java.util.Calendar p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getDate");
  }
  public java.sql.Date getDate(String p0, java.util.Calendar p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getDate");
  }
  public java.sql.Time getTime(int p0, java.util.Calendar p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTime");
  }
  public java.sql.Time getTime(String p0, java.util.Calendar p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTime");
  }
  public java.sql.Timestamp getTimestamp(int p0, java.util.Calendar p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTimestamp");
  }
  public java.sql.Timestamp getTimestamp(String p0, java.util.Calendar p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTimestamp");
  }
  /**
   * For URLs, build one from the getString text.
   */
  public java.net.URL getURL(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getURL");
  }
  public java.net.URL getURL(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getURL");
  }
  /**
   * The object-typed updates below throw like every other update.
   */
  public void updateRef(int p0, java.sql.Ref p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateRef");
  }
  public void updateRef(String p0, java.sql.Ref p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateRef");
  }
  public void updateBlob(int p0, java.sql.Blob p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }
  public void updateBlob(String p0, java.sql.Blob p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }
  public void updateClob(int p0, java.sql.Clob p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }
  public void updateClob(String p0, java.sql.Clob p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }
  public void updateArray(int p0, java.sql.Array p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateArray");
  }
  public void updateArray(String p0, java.sql.Array p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateArray");
  }
  /**
   * Rows have no identifier other than their array position.
   */
  public java.sql.RowId getRowId(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRowId");
  }
  public java.sql.RowId getRowId(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRowId");
  }
  public void updateRowId(int p0, java.sql.RowId p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateRowId");
  }
  public void updateRowId(String p0, java.sql.RowId p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateRowId");
  }
  /**
   * Holdability is not reported; the data lives as long as the array does.
   */
  public int getHoldability() throws SQLException {
    throw new SQLFeatureNotSupportedException("getHoldability");
  }
  /**
   * Throws instead of answering, so open or closed state can't be asked.
   */
  public boolean isClosed() throws SQLException {
    throw new SQLFeatureNotSupportedException("isClosed");
  }
  /**
   * National-character updates throw like the others.
   */
  public void updateNString(int p0, String p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNString");
  }
  public void updateNString(String p0, String p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNString");
  }
  public void updateNClob(int p0, java.sql.NClob p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }
  public void updateNClob(String p0, java.sql.NClob p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }
  /**
   * NClob and SQLXML reads are not offered; cell text comes only through getString.
   */
  public java.sql.NClob getNClob(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNClob");
  }
  public java.sql.NClob getNClob(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNClob");
  }
  public java.sql.SQLXML getSQLXML(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getSQLXML");
  }
  public java.sql.SQLXML getSQLXML(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getSQLXML");
  }
  public void updateSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateSQLXML");
  }
  public void updateSQLXML(String p0, java.sql.SQLXML p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateSQLXML");
  }
  /**
   * getString gives the same text that a national-string read would be asked for.
   */
  public String getNString(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNString");
  }
  public String getNString(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNString");
  }
  public java.io.Reader getNCharacterStream(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNCharacterStream");
  }
  public java.io.Reader getNCharacterStream(String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNCharacterStream");
  }
  /**
   * Stream updates with long or no length throw like the int-length forms above.
   */
  public void updateNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNCharacterStream");
  }
  public void updateNCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNCharacterStream");
  }
  public void updateAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }
  public void updateBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }
  public void updateCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }
  public void updateAsciiStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }
  public void updateBinaryStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }
  public void updateCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }
  /**
   * Blob and Clob updates from streams throw as well.
   */
  public void updateBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }
  public void updateBlob(String p0, java.io.InputStream p1, long p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }
  public void updateClob(int p0, java.io.Reader p1, long p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }
  public void updateClob(String p0, java.io.Reader p1, long p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }
  public void updateNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }
  public void updateNClob(String p0, java.io.Reader p1, long p2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }
  /**
   * The forms without a length throw too.
   */
  public void updateNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNCharacterStream");
  }
  public void updateNCharacterStream(String p0, java.io.Reader p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNCharacterStream");
  }
  public void updateAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }
  public void updateBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }
  public void updateCharacterStream(int p0, java.io.Reader p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }
  public void updateAsciiStream(String p0, java.io.InputStream p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }
  public void updateBinaryStream(String p0, java.io.InputStream p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }
  public void updateCharacterStream(String p0, java.io.Reader p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }
  public void updateBlob(int p0, java.io.InputStream p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }
  public void updateBlob(String p0, java.io.InputStream p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }
  public void updateClob(int p0, java.io.Reader p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }
  public void updateClob(String p0, java.io.Reader p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }
  public void updateNClob(int p0, java.io.Reader p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }
  public void updateNClob(String p0, java.io.Reader p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }
  /**
   * Typed getObject does no conversion; read the text and convert it yourself.
   */
  public <T> T getObject(int p0, Class<T> p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getObject");
  }
  public <T> T getObject(String p0, Class<T> p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getObject");
  }

  /**
   * No wrapped object exists, and isWrapperFor throws rather than answering false.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw new SQLFeatureNotSupportedException("unwrap");
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw new SQLFeatureNotSupportedException("isWrapperFor");
  }

  /**
   * Column count and names of the array; the names come from the header row, or are empty.
   */
  protected class MetaData implements ResultSetMetaData {

    /**
     * Both methods read the outer columnCount and columnNames, so the count is the first row's
     * width even if later rows differ.
     */
    public int getColumnCount() throws SQLException {
      return columnCount;
    }

    /**
     * 1-based like getString; a name is "" where there is no header row or the header cell was
     * null.
     */
    public String getColumnName(int column) throws SQLException {
      if (column < 1 || column > columnCount)
        throw new SQLException("Column index out of range: " + column);
      return columnNames[column - 1];
    }

    /**
     * No column attributes are tracked beyond count and name; every other query throws.
     */
    public boolean isAutoIncrement(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("isAutoIncrement");
    }
    public boolean isCaseSensitive(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("isCaseSensitive");
    }
    public boolean isSearchable(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("isSearchable");
    }
    public boolean isCurrency(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("isCurrency");
    }
    public int isNullable(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("isNullable");
    }
    public boolean isSigned(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("isSigned");
    }
    public int getColumnDisplaySize(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("getColumnDisplaySize");
    }
    /**
     * getColumnLabel throws even though names exist; use getColumnName for the header text.
     */
    public String getColumnLabel(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("getColumnLabel");
    }
    public String getSchemaName(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("getSchemaName");
    }
    public int getPrecision(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("getPrecision");
    }
    public int getScale(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("getScale");
    }
    public String getTableName(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("getTableName");
    }
    public String getCatalogName(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("getCatalogName");
    }
    /**
     * Cell types can differ from row to row and are not reported; values are only available as
     * text.
     */
    public int getColumnType(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("getColumnType");
    }
    public String getColumnTypeName(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("getColumnTypeName");
    }
    /**
     * No updates are possible through this result set, yet isReadOnly throws rather than reporting
     * that.
     */
    public boolean isReadOnly(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("isReadOnly");
    }
    public boolean isWritable(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("isWritable");
    }
    public boolean isDefinitelyWritable(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("isDefinitelyWritable");
    }
    public String getColumnClassName(int p0) throws SQLException {
      throw new SQLFeatureNotSupportedException("getColumnClassName");
    }

    /**
     * Metadata wraps nothing either; unwrap and isWrapperFor both throw.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
      throw new SQLFeatureNotSupportedException("unwrap");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
      throw new SQLFeatureNotSupportedException("isWrapperFor");
    }
  }
}
