/*
 * Page for non-raster types. An object tag loads the image URL with the chart's MIME type and
 * optional size, and the description is placed inside as fallback content.
 */
package branorel.common.page;

import branorel.common.image.ImageParams;
import branorel.server.api.ServerGeneratedImage;

/**
 * The page of a document image (SVG, PDF): an object tag of the image's type and size, with
 * the description as fallback text.
 */
public class EmbeddedPageExtension extends PageExtension {

  /**
   * No rollover script is needed, since an object has no image map.
   */
  public String getScript(PageParams params) {
    return "";
  }

  public String getPage(ServerGeneratedImage chart, PageParams params) throws Exception {
    ImageParams imageParams = params.getImageParams();
    String description = imageParams.getDescription();
    StringBuffer page = new StringBuffer();
    page.append("<object data=\"").append(attribute(getImageURL(params.getServletName(), chart.getUniqueID())))
        .append("\" type=\"").append(attribute(chart.getMimeType())).append('"');
    // Width and height are written only when positive, so a zero size lets the browser size the
    // object itself.
    if (chart.getWidth() > 0)
      page.append(" width=\"").append(chart.getWidth()).append('"');
    if (chart.getHeight() > 0)
      page.append(" height=\"").append(chart.getHeight()).append('"');
    // The description is inserted as given, while a null description leaves the object empty.
    page.append('>').append(description == null ? "" : description).append("</object>");
    return page.toString();
  }
}
