// Stand-in of the chart engine: the base of the chart's value objects, which can be cloned.
package branorel.pro.common;

public class NFBaseClass implements Cloneable {

  /** A shallow copy. */
  public Object clone () {
    try {
      return super.clone ();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError (e.toString ());
    }
  }
}
