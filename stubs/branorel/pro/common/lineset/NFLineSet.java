// Stand-in of the chart engine: a line's points, also written as a list of 2D (x,y) tuples.
package branorel.pro.common.lineset;

import branorel.pro.common.NFVector;

public class NFLineSet extends NFVector {

  /**
   * The points as (x,y) tuples: a tuple gives its first two values, a single
   * value y (or a tuple of one) gives (null,y), null x meaning the point's
   * own position.
   */
  public synchronized String getCDLAs2D () {
    StringBuffer buf = new StringBuffer ();
    for (int i = 0; i < size (); i++) {
      if (i > 0) {
        buf.append (",");
      }
      Object e = elementAt (i);
      Object[] point = e instanceof Object[] ? (Object[]) e : new Object[] { e };
      buf.append ("(");
      appendValue (buf, point.length > 1 ? point[0] : null);
      buf.append (",");
      appendValue (buf, point.length > 1 ? point[1] : point.length == 1 ? point[0] : null);
      buf.append (")");
    }
    return buf.toString ();
  }
}
