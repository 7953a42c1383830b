/*
 * Settings shared by all raster types, read by RasterImageExtension (font metrics) and
 * RasterPageExtension (image map).
 */
package branorel.common.image.raster;

import branorel.common.image.ImageParams;

/**
 * Settings of raster images: whether the page includes the image map of the chart, and
 * whether text is laid out with printer-matched (fractional) font metrics.
 */
public class RasterImageParams extends ImageParams {
  /**
   * On by default. RasterPageExtension still writes a map only when the chart actually has one.
   */
  protected boolean mapIncluded = true;
  /**
   * When on, getImage turns on fractional font metrics.
   */
  protected boolean printerMatchedFontsEnabled = false;

  public boolean isMapIncluded() { return mapIncluded; }

  public void setMapIncluded(boolean mapIncluded) { this.mapIncluded = mapIncluded; }

  public boolean isPrinterMatchedFontsEnabled() { return printerMatchedFontsEnabled; }

  public void setPrinterMatchedFontsEnabled(boolean printerMatchedFontsEnabled) { this.printerMatchedFontsEnabled = printerMatchedFontsEnabled; }
}
