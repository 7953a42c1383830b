/*
 * A clickable region of a chart with its link, text, selected-item data and highlight outlines.
 * Shapes are stored only in serializable form: the constructor converts any non-serializable shape
 * to a Path2D.Double. getAreas turns a shape into HTML area outlines, and toShape builds a shape
 * back from such outlines.
 */
package branorel.common.sgi;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A clickable region of a generated image: its outline, the link and target it leads to, the
 * text shown over it, the chart item it stands for (index, parameter and labels of the selected
 * item) and, for highlighting, the shapes to outline and the CSS class of that highlight.
 * Shapes are kept in a serializable form, as images are cached with Java serialization.
 */
public class MapElement implements Serializable {
  /**
   * A fixed version, so serialized elements stay readable as long as fields change compatibly.
   */
  private static final long serialVersionUID = 30L;

  protected String alt;
  protected URL link;
  protected String target;
  protected Shape geometry;
  /**
   * -1 is what the constructors without an index pass, meaning no selected item.
   */
  protected int selectedItemIndex = -1;
  protected String selectedItemParam;
  protected String selectedItemLabels;
  /**
   * Null when the constructor got null. Otherwise it is a new list of serializable copies.
   */
  protected List<Shape> highlightGeometries;
  protected String highlightClass;

  public MapElement() {
  }

  public MapElement(String alt, URL link, String target, Shape geometry) {
    // All shorter constructors delegate to the full one, so the serializable conversion always
    // applies.
    this(alt, link, target, geometry, -1, null, null, null, null);
  }

  public MapElement(String alt, URL link, String target, Shape geometry, int selectedItemIndex, String selectedItemParam) {
    this(alt, link, target, geometry, selectedItemIndex, selectedItemParam, null, null, null);
  }

  public MapElement(String alt, URL link, String target, Shape geometry, int selectedItemIndex, String selectedItemParam, String selectedItemLabels) {
    this(alt, link, target, geometry, selectedItemIndex, selectedItemParam, selectedItemLabels, null, null);
  }

  /**
   * @param highlightGeometries shapes outlined while the pointer is over the region, or null
   * @param highlightClass CSS class of that highlight (e.g. "dwellHighlight")
   */
  public MapElement(String alt, URL link, String target, Shape geometry, int selectedItemIndex, String selectedItemParam,
                    String selectedItemLabels, List<Shape> highlightGeometries, String highlightClass) {
    this.alt = alt;
    this.link = link;
    this.target = target;
    // Non-serializable shapes are copied as a path, so serializing the element does not fail on
    // its geometry.
    this.geometry = serializable(geometry);
    this.selectedItemIndex = selectedItemIndex;
    this.selectedItemParam = selectedItemParam;
    this.selectedItemLabels = selectedItemLabels;
    // The caller's list is never kept, only a new list with converted shapes.
    if (highlightGeometries != null) {
      this.highlightGeometries = new ArrayList<Shape>();
      for (Shape s : highlightGeometries)
        this.highlightGeometries.add(serializable(s));
    }
    this.highlightClass = highlightClass;
  }

  public String getAlt() { return alt; }

  public URL getLink() { return link; }

  public String getTarget() { return target; }

  public Shape getGeometry() { return geometry; }

  public int getSelectedItemIndex() { return selectedItemIndex; }

  public String getSelectedItemParam() { return selectedItemParam; }

  public String getSelectedItemLabels() { return selectedItemLabels; }

  public List<Shape> getHighlightGeometries() { return highlightGeometries; }

  public String getHighlightClass() { return highlightClass; }

  public void setHighlightClass(String highlightClass) { this.highlightClass = highlightClass; }

  /**
   * Returns the HTML area outlines of a shape: {"rect", "x1,y1,x2,y2"} for a rectangle, else
   * one {"poly", "x1,y1,x2,y2,..."} per closed part of the flattened outline.
   */
  public static List<String[]> getAreas(Shape shape) {
    // A null shape gives an empty list, so callers write no area.
    List<String[]> areas = new ArrayList<String[]>();
    if (shape == null)
      return areas;
    // Rectangles are written from their integer bounds, which round outward. For example,
    // Rectangle2D.Double(1.5, 2, 10, 5) gives "1,2,12,7".
    if (shape instanceof Rectangle2D) {
      Rectangle r = shape.getBounds();
      areas.add(new String[] {"rect", r.x + "," + r.y + "," + (r.x + r.width) + "," + (r.y + r.height)});
      return areas;
    }
    double[] c = new double[6];
    StringBuffer coords = new StringBuffer();
    int points = 0;
    // A flatness of 1.0 turns curves into line segments within one pixel, so the iterator yields
    // only moveto, lineto and close.
    for (PathIterator it = shape.getPathIterator(null, 1.0); !it.isDone(); it.next()) {
      int type = it.currentSegment(c);
      // A moveto starts a new part, so the part collected so far is finished first.
      if (type == PathIterator.SEG_MOVETO) {
        addPolygon(areas, coords, points);
        coords.setLength(0);
        points = 0;
      }
      // Close segments add no point, since HTML poly areas close themselves.
      if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
        if (points > 0)
          coords.append(',');
        // Coordinates are rounded to whole pixels, as area coords are integers.
        coords.append(Math.round(c[0])).append(',').append(Math.round(c[1]));
        points++;
      }
    }
    // The last part has no following moveto, so it is flushed here.
    addPolygon(areas, coords, points);
    return areas;
  }

  /**
   * Two points make a line and one a dot, so such parts are dropped rather than written as poly.
   */
  private static void addPolygon(List<String[]> areas, StringBuffer coords, int points) {
    // fewer than three points enclose nothing
    if (points >= 3)
      areas.add(new String[] {"poly", coords.toString()});
  }

  /**
   * Builds a shape back from area outlines as getAreas gives them.
   */
  public static Shape toShape(List<String[]> areas) {
    // A single rect becomes a Rectangle again. For example, "1,2,12,7" gives Rectangle(1,2,11,5),
    // the inverse of getAreas.
    if (areas.size() == 1 && "rect".equals(areas.get(0)[0])) {
      int[] v = parseCoords(areas.get(0)[1]);
      return new Rectangle(v[0], v[1], v[2] - v[0], v[3] - v[1]);
    }
    Path2D.Double path = new Path2D.Double();
    for (String[] area : areas) {
      int[] v = parseCoords(area[1]);
      if ("rect".equals(area[0])) {
        // false keeps each rectangle as a separate subpath, not joined to the previous part.
        path.append(new Rectangle(v[0], v[1], v[2] - v[0], v[3] - v[1]), false);
        continue;
      }
      path.moveTo(v[0], v[1]);
      // Pairs after the first point become lines, and an odd trailing value is ignored.
      for (int i = 2; i + 1 < v.length; i += 2)
        path.lineTo(v[i], v[i + 1]);
      // Each poly is closed, as an area outline implies.
      path.closePath();
    }
    return path;
  }

  private static int[] parseCoords(String coords) {
    // Values may carry spaces around them. A non-integer value throws NumberFormatException from
    // parseInt.
    String[] parts = coords.split(",");
    int[] values = new int[parts.length];
    for (int i = 0; i < parts.length; i++)
      values[i] = Integer.parseInt(parts[i].trim());
    return values;
  }

  private static Shape serializable(Shape shape) {
    if (shape == null || shape instanceof Serializable)
      return shape;
    // Path2D.Double is serializable and keeps the outline and winding rule of the shape it copies.
    return new Path2D.Double(shape);
  }
}
