// Stand-in of the chart engine: an area of a chart, its box style and its active labels.
package branorel.graphics;

import java.awt.Color;
import java.util.Vector;

public class NFRegion {

  protected Color color;
  protected int borderType;
  protected Color borderColor;
  protected int borderWidth;
  protected Vector activeLabels = new Vector ();

  /** borderType: 0 none, 1 and 2 a border of borderWidth. */
  public NFRegion (Color color, int borderType, Color borderColor, int borderWidth) {
    this.color = color;
    this.borderType = borderType;
    this.borderColor = borderColor;
    this.borderWidth = borderWidth;
  }

  public Color getColor () { return color; }

  public int getBorderType () { return borderType; }

  public Color getBorderColor () { return borderColor; }

  public int getBorderWidth () { return borderWidth; }

  /** The NFActiveLabel objects of this region. */
  public Vector getActiveLabels () {
    return activeLabels;
  }
}
