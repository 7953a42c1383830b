/*
 * PNG writer on the raster path. It only chooses an ARGB buffer when alpha is asked for, so the
 * transparent background survives encoding.
 */
package branorel.common.image.png;

import java.awt.image.BufferedImage;

import branorel.common.image.ImageParams;
import branorel.common.image.raster.RasterImageExtension;

/**
 * Writes a chart as a PNG image, with an alpha channel when the settings ask for one.
 */
public class PNGImageExtension extends RasterImageExtension {

  public PNGImageExtension() {
    super("png");
  }

  public ImageParams getImageParamsInstance() {
    return new PNGImageParams();
  }

  /**
   * The ARGB type also makes RasterImageExtension skip its white fill, leaving the background
   * transparent.
   */
  protected int getImageType(ImageParams params) {
    if (params instanceof PNGImageParams && ((PNGImageParams) params).isAlphaEncoded())
      return BufferedImage.TYPE_INT_ARGB;
    return BufferedImage.TYPE_INT_RGB;
  }
}
