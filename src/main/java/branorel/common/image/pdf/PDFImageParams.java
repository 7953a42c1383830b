/*
 * PDF settings: an optional Avalon configuration handed to FOP's PDF graphics configurator.
 */
package branorel.common.image.pdf;

import org.apache.avalon.framework.configuration.Configuration;

import branorel.common.image.ImageParams;

/**
 * Settings of PDF images: the FOP configuration (fonts, PDF filters) of the encoder, or null
 * for FOP's defaults.
 */
public class PDFImageParams extends ImageParams {
  /**
   * Null means the configurator is never called.
   */
  protected Configuration encoderConfiguration;

  public Configuration getEncoderConfiguration() { return encoderConfiguration; }

  public void setEncoderConfiguration(Configuration encoderConfiguration) { this.encoderConfiguration = encoderConfiguration; }
}
