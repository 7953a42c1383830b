// Stand-in of the chart engine: a fill color with a border line, on when either is set.
package branorel.util;

import java.awt.Color;

import branorel.graphics.IFillBorder;
import branorel.graphics.ILine;

public class NFFillBorder implements IFillBorder {

  protected Color fillColor;
  protected ILine border;

  public NFFillBorder (Color fillColor, ILine border) {
    this.fillColor = fillColor;
    this.border = border;
  }

  public Color getFillColor () {
    return fillColor;
  }

  public ILine getBorder () {
    return border;
  }

  public boolean isOn () {
    return fillColor != null || border != null;
  }
}
