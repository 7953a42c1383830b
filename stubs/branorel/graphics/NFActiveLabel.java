// Stand-in of the chart engine: a drawn area of a chart with a tooltip and a link.
package branorel.graphics;

import java.awt.Rectangle;
import java.net.URL;
import java.util.Vector;

public class NFActiveLabel {

  public String label;
  public URL url;
  public String target;
  public String selectedItemParam;
  public int selectedItemIndex = -1;
  /** Name and value pairs (String[2]) of the selected item. */
  public Vector selectedItemLabels;
  public int xmin, ymin, xmax, ymax;

  protected Rectangle bounds;

  public NFActiveLabel (String label, URL url, String target, Rectangle bounds) {
    this.label = label;
    this.url = url;
    this.target = target;
    this.bounds = bounds;
    xmin = bounds.x;
    ymin = bounds.y;
    xmax = bounds.x + bounds.width;
    ymax = bounds.y + bounds.height;
  }

  /** A label is valid when it covers an area. */
  public boolean isValid () {
    return xmax > xmin && ymax > ymin;
  }

  public Rectangle getBounds () {
    return bounds;
  }
}
