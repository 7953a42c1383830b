/*
 * Writes the HTML of a raster chart: an optional script tag, then a div with the chart's dwell and
 * highlight styles as data attributes. Inside the div goes either ImageMapGenerator's img and map
 * or a plain img. getDwellStyle, appendHighlight and rgba turn the chart's colours and fonts into
 * CSS values.
 */
package branorel.common.page;

import java.awt.Color;

import branorel.common.image.ImageParams;
import branorel.common.image.raster.RasterImageParams;
import branorel.common.sgi.FillBorder;
import branorel.common.sgi.ImageMapGenerator;
import branorel.server.api.ServerGeneratedImage;

/**
 * The page of a raster image: an img tag with the chart's image map, inside a div that carries
 * the chart's dwell and highlight styles for the rollover script.
 */
public class RasterPageExtension extends PageExtension {

  /**
   * Resource name requested through getResourceURL, so the servlet must serve it under this name.
   */
  public static final String ROLLOVER_SCRIPT = "rollover.js";

  public String getScript(PageParams params) {
    // The URL is quoted with attribute, so a double quote in the servlet name cannot end the src
    // value.
    return "<script type=\"text/javascript\" src=\""
        + attribute(getResourceURL(params.getServletName(), ROLLOVER_SCRIPT)) + "\"></script>\n";
  }

  /**
   * A full page carries the rollover script. With accessibility in mind, the text of the areas
   * is HTML-escaped and the image gets its description as title too.
   */
  public String getPage(ServerGeneratedImage chart, PageParams params) throws Exception {
    ImageParams imageParams = params.getImageParams();
    String imageURL = getImageURL(params.getServletName(), chart.getUniqueID());
    String description = imageParams.getDescription();
    // A map is written only if the chart has one and the settings do not turn it off. Settings
    // that are not RasterImageParams count as allowing it.
    boolean mapIncluded = chart.getMap() != null
        && (!(imageParams instanceof RasterImageParams) || ((RasterImageParams) imageParams).isMapIncluded());

    StringBuffer page = new StringBuffer();
    if (params.isFullPage())
      page.append(getScript(params));
    // The id "bn_" plus the unique id ties this div to its chart. The unique id is not quoted
    // here.
    page.append("<div class=\"bnchart\" id=\"bn_").append(chart.getUniqueID()).append('"');
    page.append(" style=\"position:relative;display:inline-block\"");
    if (chart.getUseAjax())
      page.append(" data-ajax=\"true\"");
    // Always written, even as an empty value when the chart has no dwell style.
    page.append(" data-dwell=\"").append(attribute(getDwellStyle(chart))).append('"');
    appendHighlight(page, "data-dwellhighlight", chart.getDwellHighlight());
    appendHighlight(page, "data-legendhighlight", chart.getLegendHighlight());
    page.append(">\n");
    if (mapIncluded) {
      // Without a map name the unique id is used, so several charts on one page get distinct maps.
      String mapName = chart.getMapName() != null ? chart.getMapName() : chart.getUniqueID();
      // With no link target, IE 6 mode off and one-shot off, the accessible flag both supplies the
      // image title and turns on HTML-escaping of area text.
      page.append(ImageMapGenerator.createImageMap(chart.getMap(), attribute(imageURL), description,
          params.isAccessible() ? description : null, mapName, null, imageParams.getDefaultHref(),
          imageParams.getAltTemplate(), false, params.isAccessible(), false));
    }
    else {
      // Without a map this plain img mirrors the one ImageMapGenerator writes, minus usemap. The
      // description is written as given.
      page.append("<img src=\"").append(attribute(imageURL)).append("\" alt=\"").append(description == null ? "" : description).append('"');
      if (params.isAccessible() && description != null)
        page.append(" title=\"").append(description).append('"');
      page.append(" border=\"0\"/>");
    }
    page.append("\n</div>");
    return page.toString();
  }

  /**
   * @return the CSS of the dwell label of the chart, "" if it has none
   */
  protected static String getDwellStyle(ServerGeneratedImage chart) {
    // Each property is added only when set, so a chart with no dwell settings gives "". With font
    // "Arial" and size 12 this gives "font-family:'Arial';font-size:12px;".
    StringBuffer css = new StringBuffer();
    if (chart.getDwellFont() != null)
      css.append("font-family:'").append(chart.getDwellFont()).append("';");
    if (chart.getDwellFontSize() > 0)
      css.append("font-size:").append(chart.getDwellFontSize()).append("px;");
    if (chart.getDwellFontColor() != null)
      css.append("color:").append(rgba(chart.getDwellFontColor())).append(';');
    if (chart.getDwellAlignment() != null)
      css.append("text-align:").append(chart.getDwellAlignment()).append(';');
    if (chart.getDwellColor() != null)
      css.append("background:").append(rgba(chart.getDwellColor())).append(';');
    // A border needs both a positive size and a colour. Either alone writes nothing.
    if (chart.getDwellBorderSize() > 0 && chart.getDwellBorderColor() != null)
      css.append("border:").append(chart.getDwellBorderSize()).append("px solid ")
         .append(rgba(chart.getDwellBorderColor())).append(';');
    return css.toString();
  }

  /** Writes a highlight style as "fill;stroke;width" (colors as CSS rgba). */
  protected static void appendHighlight(StringBuffer page, String name, FillBorder fb) {
    if (fb == null)
      return;
    // Empty parts keep their place. A red fill, no border colour and thickness 2 give
    // "rgba(255,0,0,1.0);;2".
    page.append(' ').append(name).append("=\"")
        .append(fb.getFillColor() == null ? "" : rgba(fb.getFillColor())).append(';')
        .append(fb.getColor() == null ? "" : rgba(fb.getColor())).append(';')
        .append(fb.getThickness()).append('"');
  }

  protected static String rgba(Color c) {
    // Alpha is scaled from 0–255 to 0–1. For example, Color(255,0,0,128) gives
    // "rgba(255,0,0,0.5019608)".
    return "rgba(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + (c.getAlpha() / 255f) + ")";
  }
}
