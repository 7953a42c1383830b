/*
 * A serializable value object holding a highlight's fill colour and border. RasterPageExtension
 * writes its colours and thickness into data attributes.
 */
package branorel.common.sgi;

import java.awt.Color;
import java.io.Serializable;

/**
 * How a highlighted region is drawn in the browser: a fill color and a border line (color,
 * thickness and line style). A null color draws nothing of that part.
 */
public class FillBorder implements Serializable {
  /**
   * A fixed version, so serialized forms stay readable as long as fields change compatibly.
   */
  private static final long serialVersionUID = 30L;

  protected Color fillColor;
  protected Color color;
  /**
   * Written as the third part of the highlight attribute, in pixels as the browser reads it.
   */
  protected int thickness;
  protected int style;

  public FillBorder() {
  }

  public Color getFillColor() { return fillColor; }

  public void setFillColor(Color fillColor) { this.fillColor = fillColor; }

  public Color getColor() { return color; }

  public void setColor(Color color) { this.color = color; }

  public int getThickness() { return thickness; }

  public void setThickness(int thickness) { this.thickness = thickness; }

  public int getStyle() { return style; }

  public void setStyle(int style) { this.style = style; }
}
