/*
 * Writes an img tag that uses a named map, followed by that map with one area per outline of each
 * MapElement. For each element the text, href and target are resolved once. Its highlight shapes
 * are joined once into a data attribute, then copied onto every area the element's outline gives.
 * Outlines come from MapElement.getAreas, so rectangles become rect areas and everything else poly
 * areas.
 */
package branorel.common.sgi;

import java.awt.Shape;
import java.util.List;

import branorel.common.util.Util;

/**
 * Writes the HTML of an image with its image map: an img tag using the map, and a map with one
 * area per outline of each MapElement.
 */
public class ImageMapGenerator {

  /**
   * Areas without a link still need an href to be clickable and focusable. This one does nothing
   * when followed.
   */
  public static final String DEFAULT_HREF = "javascript://";
  public static final String LABEL_VAR = "@label@";
  public static final String DEFAULT_MAP_NAME = "imagemap";

  /**
   * Areas without a link lead to "javascript://" and show the element's own text.
   * @see #createImageMap(MapElement[], String, String, String, String, String, String, String, boolean, boolean, boolean)
   */
  public static String createImageMap(MapElement[] elements, String imageURL, String imageAlt, String imageTitle,
                                      String mapName, String linkTarget, boolean ie6, boolean escapeAltText, boolean oneShot) {
    // The defaults are passed as null and filled in by the full method.
    return createImageMap(elements, imageURL, imageAlt, imageTitle, mapName, linkTarget, null, null,
        ie6, escapeAltText, oneShot);
  }

  /**
   * @param elements the regions; null entries are skipped
   * @param imageURL src of the img tag
   * @param imageAlt alt text of the image (written as given)
   * @param imageTitle title of the image, or null for none
   * @param mapName name of the map; null gives "imagemap"
   * @param linkTarget target of areas that have none of their own, or null
   * @param defaultHref href of areas without a link; null gives "javascript://"
   * @param altTemplate text of each area with "@label@" standing for the element's text; null
   *          gives the element's text alone
   * @param ie6 true to put the text in alt only (IE 6 shows alt as tooltip), false for alt and title
   * @param escapeAltText true to HTML-escape the area text, false to escape double quotes only
   * @param oneShot true to let each area be followed once only
   */
  public static String createImageMap(MapElement[] elements, String imageURL, String imageAlt, String imageTitle,
                                      String mapName, String linkTarget, String defaultHref, String altTemplate,
                                      boolean ie6, boolean escapeAltText, boolean oneShot) {
    // The img's usemap and the map's name must agree, so the default is applied before either is
    // written.
    if (mapName == null)
      mapName = DEFAULT_MAP_NAME;
    if (defaultHref == null)
      defaultHref = DEFAULT_HREF;
    StringBuffer html = new StringBuffer();
    // Alt is always present, empty when null. The image URL and alt go in as given.
    html.append("<img src=\"").append(imageURL).append("\" alt=\"").append(imageAlt == null ? "" : imageAlt).append('"');
    if (imageTitle != null)
      html.append(" title=\"").append(imageTitle).append('"');
    html.append(" border=\"0\" usemap=\"#").append(mapName).append("\"/>\n");
    // Both name and id carry the map name, so lookups by either attribute find it.
    html.append("<map name=\"").append(mapName).append("\" id=\"").append(mapName).append("\">\n");
    // A null array writes an empty map after the img, not an error.
    for (int i = 0; elements != null && i < elements.length; i++) {
      MapElement e = elements[i];
      if (e == null)
        continue;
      // Each area shows the element's own text, with "" when it has none.
      String text = e.getAlt() == null ? "" : e.getAlt();
      if (altTemplate != null)
        text = Util.replaceVar(altTemplate, LABEL_VAR, text, true);
      // Without full escaping only double quotes are replaced. Either way the text can then sit
      // inside the double-quoted alt and title.
      text = escapeAltText ? Util.formatForHtml(text, true) : Util.replaceVar(text, "\"", "&quot;", true);
      // A link is written in its external form, and elements without one get the default href.
      String href = e.getLink() != null ? e.getLink().toExternalForm() : defaultHref;
      // An empty element target counts as none and falls back to linkTarget.
      String target = (e.getTarget() != null && e.getTarget().length() > 0) ? e.getTarget() : linkTarget;
      // Computed once per element and repeated on each of its areas.
      String highlight = getHighlight(e.getHighlightGeometries());
      // A shape with several closed parts yields several areas sharing the same text and link. A
      // null or degenerate shape yields none.
      for (String[] area : MapElement.getAreas(e.getGeometry())) {
        html.append("<area shape=\"").append(area[0]).append("\" coords=\"").append(area[1]).append('"');
        html.append(" href=\"").append(Util.formatForHtml(href, false)).append('"');
        if (target != null && target.length() > 0)
          html.append(" target=\"").append(Util.formatForHtml(target, false)).append('"');
        html.append(" alt=\"").append(text).append('"');
        if (!ie6)
          html.append(" title=\"").append(text).append('"');
        // The class is written as given, without quoting.
        if (e.getHighlightClass() != null)
          html.append(" class=\"").append(e.getHighlightClass()).append('"');
        if (highlight != null)
          html.append(" data-highlight=\"").append(highlight).append('"');
        // The first click sets a flag on the area and is followed. Later clicks return false and
        // are cancelled.
        if (oneShot)
          html.append(" onclick=\"if(this.bnUsed)return false;this.bnUsed=true;return true;\"");
        html.append("/>\n");
      }
    }
    html.append("</map>");
    return html.toString();
  }

  /**
   * @return the outlines as "type:coords" entries joined by ';', or null for no shapes
   */
  protected static String getHighlight(List<Shape> shapes) {
    // Null and empty lists both give null, so no data-highlight attribute is written.
    if (shapes == null || shapes.isEmpty())
      return null;
    StringBuffer buf = new StringBuffer();
    for (Shape s : shapes) {
      for (String[] area : MapElement.getAreas(s)) {
        if (buf.length() > 0)
          buf.append(';');
        // Entries look like "rect:1,2,12,7;poly:0,0,10,0,5,8", one per outline of every shape.
        buf.append(area[0]).append(':').append(area[1]);
      }
    }
    return buf.toString();
  }
}
