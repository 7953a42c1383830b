/*
 * Settings the page extensions read while writing HTML.
 */
package branorel.common.page;

import branorel.common.image.ImageParams;

/**
 * Settings of the HTML page around a chart image: the servlet that serves the image and the
 * page's resources, whether the HTML stands alone (and so carries its script), whether it is
 * written with accessibility in mind, and the settings of the image.
 */
public class PageParams {
  /**
   * Used to build the image and resource URLs. It must not be null, because getImageURL calls
   * indexOf on it.
   */
  protected String servletName;
  /**
   * When true, RasterPageExtension puts its script tag before the chart.
   */
  protected boolean fullPage;
  /**
   * When true, the raster page HTML-escapes the area text and also uses the description as the
   * image title.
   */
  protected boolean accessible;
  /**
   * Read without a null check by both page extensions, so it must be set before getPage.
   */
  protected ImageParams imageParams;

  public String getServletName() { return servletName; }

  public void setServletName(String servletName) { this.servletName = servletName; }

  public boolean isFullPage() { return fullPage; }

  public void setFullPage(boolean fullPage) { this.fullPage = fullPage; }

  public boolean isAccessible() { return accessible; }

  public void setAccessible(boolean accessible) { this.accessible = accessible; }

  public ImageParams getImageParams() { return imageParams; }

  public void setImageParams(ImageParams imageParams) { this.imageParams = imageParams; }
}
