/*
 * Draws a graph into a BufferedImage and encodes it with the first ImageIO writer of a format
 * name. Subclasses change the buffer type (getImageType) and writer settings (getWriteParam).
 * getImage sets the background and rendering hints, paints through ImageExtension.draw, then calls
 * encode. Encoding turns the image to one bit per pixel when the writer cannot take it as is.
 */
package branorel.common.image.raster;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import branorel.common.image.ImageExtension;
import branorel.common.image.ImageParams;
import branorel.graphics.NFGraph;

/**
 * Writes a chart as a raster image through the javax.imageio writer of a format
 * (e.g. "gif", "bmp", "tiff", "wbmp").
 */
public class RasterImageExtension extends ImageExtension {

  /** javax.imageio format name */
  protected String formatName;

  /**
   * The name must be one ImageIO knows. If not, the error only shows up in encode as an
   * IOException.
   */
  public RasterImageExtension(String formatName) {
    this.formatName = formatName;
  }

  public ImageParams getImageParamsInstance() {
    return new RasterImageParams();
  }

  public byte[] getImage(NFGraph graph, ImageParams params) throws Exception {
    Dimension size = getSize(graph);
    int type = getImageType(params);
    // The clamped size ensures the BufferedImage constructor gets positive dimensions.
    BufferedImage image = new BufferedImage(size.width, size.height, type);
    Graphics2D g = image.createGraphics();
    // Only an ARGB buffer keeps an unpainted background transparent. Other types start black, so
    // they are filled white first.
    if (type != BufferedImage.TYPE_INT_ARGB) {
      // no alpha: start from white, as a transparent background cannot be written
      g.setColor(Color.white);
      g.fillRect(0, 0, size.width, size.height);
    }
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    // Fractional metrics are set only for RasterImageParams with printer-matched fonts on, so that
    // text is laid out as on a printer.
    if (params instanceof RasterImageParams && ((RasterImageParams) params).isPrinterMatchedFontsEnabled())
      g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    // draw disposes g, so all hints and the fill must be set before this call.
    draw(graph, g);
    return encode(image, params);
  }

  /**
   * @return the BufferedImage type to draw into
   */
  protected int getImageType(ImageParams params) {
    // Subclasses override this. Any non-ARGB type gets the white background in getImage.
    return BufferedImage.TYPE_INT_RGB;
  }

  /**
   * @return the settings of the writer for this image
   */
  protected ImageWriteParam getWriteParam(ImageWriter writer, ImageParams params) {
    return writer.getDefaultWriteParam();
  }

  protected byte[] encode(BufferedImage image, ImageParams params) throws IOException {
    // Only the first writer returned is used.
    Iterator writers = ImageIO.getImageWritersByFormatName(formatName);
    if (!writers.hasNext())
      throw new IOException("No image writer for " + formatName);
    ImageWriter writer = (ImageWriter) writers.next();
    // The image is redrawn into a TYPE_BYTE_BINARY buffer of the same size. Colours are reduced to
    // black and white by drawImage, which is the form WBMP can take.
    if (!writer.getOriginatingProvider().canEncodeImage(image)) {
      // e.g. WBMP takes black and white images only
      BufferedImage binary = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
      Graphics2D g = binary.createGraphics();
      g.drawImage(image, 0, 0, null);
      g.dispose();
      image = binary;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The stream wraps the in-memory buffer. The bytes are complete only after the stream is
    // closed in finally.
    ImageOutputStream stream = ImageIO.createImageOutputStream(out);
    try {
      writer.setOutput(stream);
      // A null stream metadata and null image metadata leave the writer's defaults. getWriteParam
      // is where JPEG quality enters.
      writer.write(null, new IIOImage(image, null, null), getWriteParam(writer, params));
    }
    finally {
      // The writer and stream are released even when write throws, and then the exception
      // propagates.
      writer.dispose();
      stream.close();
    }
    return out.toByteArray();
  }
}
