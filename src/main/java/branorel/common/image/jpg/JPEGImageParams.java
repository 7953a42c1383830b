/*
 * Raster settings plus a JPEG quality value.
 */
package branorel.common.image.jpg;

import branorel.common.image.raster.RasterImageParams;

/**
 * Settings of JPEG images: the quality from 0 (smallest) to 100 (best), or -1 for the
 * writer's default.
 */
public class JPEGImageParams extends RasterImageParams {
  /**
   * Any negative value also leaves the writer's default, because only quality >= 0 is applied.
   */
  protected int quality = -1;

  public int getQuality() { return quality; }

  public void setQuality(int quality) { this.quality = quality; }
}
