// Stand-in of the chart engine: a table of rows read as chart data.
package branorel.pro.datamodel;

/** Rows of values; the dimensions are the values a row gives. */
public class NFDataModelAdapter {

  protected Object[][] rows;

  public NFDataModelAdapter (Object[][] rows) {
    this.rows = rows;
  }

  public int getNRows () {
    return rows == null ? 0 : rows.length;
  }

  public int getDataDimensions () {
    return rows == null || rows.length == 0 ? 0 : rows[0].length;
  }

  public Object elementAt (int index) {
    return elementAt (index, 0);
  }

  public Object elementAt (int index, int which) {
    return rows[index][which];
  }
}
