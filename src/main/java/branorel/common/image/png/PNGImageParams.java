/*
 * Raster settings plus the PNG alpha flag.
 */
package branorel.common.image.png;

import branorel.common.image.raster.RasterImageParams;

/**
 * Settings of PNG images: whether the alpha channel (transparency) is written.
 */
public class PNGImageParams extends RasterImageParams {
  /**
   * Off by default, so PNGs come out opaque on white.
   */
  protected boolean alphaEncoded = false;

  public boolean isAlphaEncoded() { return alphaEncoded; }

  public void setAlphaEncoded(boolean alphaEncoded) { this.alphaEncoded = alphaEncoded; }
}
