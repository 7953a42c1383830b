/*
 * SVG settings: the font embedding flag read by SVGImageExtension.
 */
package branorel.common.image.svg;

import branorel.common.image.ImageParams;

/**
 * Settings of SVG images: whether the fonts of the text are embedded as SVG fonts.
 */
public class SVGImageParams extends ImageParams {
  /**
   * On by default, which matches getImage's treatment of foreign settings.
   */
  protected boolean embeddedFontsEnabled = true;

  public boolean isEmbeddedFontsEnabled() { return embeddedFontsEnabled; }

  public void setEmbeddedFontsEnabled(boolean embeddedFontsEnabled) { this.embeddedFontsEnabled = embeddedFontsEnabled; }
}
