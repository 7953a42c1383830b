// Stand-in of the chart engine: a chart value vector that loads from a data model and writes itself as CDL.
package branorel.pro.common;

import java.util.Vector;

import branorel.pro.datamodel.NFDataModelAdapter;

/**
 * Elements are single values or tuples (Object[]). As CDL the vector is a
 * parenthesised list of its values, "(1,2,3)", tuples flattened into it; with
 * CDL tuples it is a list of tuples, "(1,2),(3,4)", a single value making a
 * tuple of one. Values: null is null, an NFCDLGenerator writes its own CDL,
 * numbers and booleans are written as they are, other values as text, quoted
 * when strings are quoted (their escaping is the data model's), and an empty
 * text as null when asked.
 */
public class NFVector extends Vector implements NFCDLGenerator {

  protected boolean cdlHasTuples = false;
  protected boolean quoteStrings = false;
  protected boolean emptyStringAsNull = false;
  protected int maxDimensions = 0;

  public void setCDLHasTuples (boolean cdlHasTuples) {
    this.cdlHasTuples = cdlHasTuples;
  }

  public void setQuoteStrings (boolean quoteStrings) {
    this.quoteStrings = quoteStrings;
  }

  public void setEmptyStringAsNull (boolean emptyStringAsNull) {
    this.emptyStringAsNull = emptyStringAsNull;
  }

  /** The most values held by one element added (1 for a single value). */
  public int getMaxDimensions () {
    return maxDimensions;
  }

  public synchronized void addElement (Object obj) {
    maxDimensions = Math.max (maxDimensions, obj instanceof Object[] ? ((Object[]) obj).length : 1);
    super.addElement (obj);
  }

  /**
   * Replaces the elements with the rows of the model: single values for a
   * model of one dimension, else a tuple per row.
   */
  public synchronized void loadDataModel (NFDataModelAdapter model) {
    removeAllElements ();
    maxDimensions = 0;
    int dimensions = model.getDataDimensions ();
    for (int row = 0; row < model.getNRows (); row++) {
      if (dimensions <= 1) {
        addElement (model.elementAt (row));
      }
      else {
        Object[] tuple = new Object[dimensions];
        for (int i = 0; i < dimensions; i++) {
          tuple[i] = model.elementAt (row, i);
        }
        addElement (tuple);
      }
    }
  }

  public synchronized String getCDL () {
    StringBuffer buf = new StringBuffer ();
    if (!cdlHasTuples) {
      buf.append ("(");
    }
    for (int i = 0; i < size (); i++) {
      if (i > 0) {
        buf.append (",");
      }
      Object e = elementAt (i);
      if (!cdlHasTuples && e instanceof Object[]) {
        appendValues (buf, (Object[]) e);
      }
      else if (cdlHasTuples && !(e instanceof Object[]) && !(e instanceof NFCDLGenerator)) {
        buf.append ("(");
        appendValue (buf, e);
        buf.append (")");
      }
      else {
        appendValue (buf, e);
      }
    }
    if (!cdlHasTuples) {
      buf.append (")");
    }
    return buf.toString ();
  }

  protected void appendValues (StringBuffer buf, Object[] values) {
    for (int i = 0; i < values.length; i++) {
      if (i > 0) {
        buf.append (",");
      }
      appendValue (buf, values[i]);
    }
  }

  protected void appendValue (StringBuffer buf, Object value) {
    if (value instanceof Object[]) {
      buf.append ("(");
      appendValues (buf, (Object[]) value);
      buf.append (")");
    }
    else if (value instanceof NFCDLGenerator) {
      buf.append (((NFCDLGenerator) value).getCDL ());
    }
    else if (value == null || (emptyStringAsNull && "".equals (value))) {
      buf.append ("null");
    }
    else if (value instanceof Number || value instanceof Boolean || !quoteStrings) {
      buf.append (value);
    }
    else {
      buf.append ('"').append (value).append ('"');
    }
  }
}
