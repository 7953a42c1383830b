// Stand-in of the chart engine: shape helpers.
package branorel.graphics;

import java.awt.Shape;
import java.awt.geom.Area;
import java.util.List;

public class NF12GraphicsUtil {

  /** The union of the shapes in the list. */
  public static Shape add (List shapes) {
    Area area = new Area ();
    for (int i = 0; i < shapes.size (); i++) {
      area.add (new Area ((Shape) shapes.get (i)));
    }
    return area;
  }
}
