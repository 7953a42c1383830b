/*
 * JPEG writer built on the raster path. Its only change is the ImageIO write parameter, which it
 * sets from the quality in JPEGImageParams.
 */
package branorel.common.image.jpg;

import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

import branorel.common.image.ImageParams;
import branorel.common.image.raster.RasterImageExtension;

/**
 * Writes a chart as a JPEG image of the quality in its settings.
 */
public class JPEGImageExtension extends RasterImageExtension {

  public JPEGImageExtension() {
    super("jpeg");
  }

  public ImageParams getImageParamsInstance() {
    return new JPEGImageParams();
  }

  protected ImageWriteParam getWriteParam(ImageWriter writer, ImageParams params) {
    ImageWriteParam writeParam = writer.getDefaultWriteParam();
    // Settings of any other class are treated like -1, so the writer's defaults stay in effect.
    int quality = (params instanceof JPEGImageParams) ? ((JPEGImageParams) params).getQuality() : -1;
    if (quality >= 0) {
      writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      // The 0–100 quality is scaled to ImageIO's 0–1 range, with values above 100 capped. For
      // example, 80 gives 0.8f and 150 gives 1.0f.
      writeParam.setCompressionQuality(Math.min(100, quality) / 100f);
    }
    return writeParam;
  }
}
