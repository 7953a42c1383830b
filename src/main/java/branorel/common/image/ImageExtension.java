/*
 * Base of the image writers. A subclass gives its own settings object and turns a graph into
 * encoded bytes. The shared helpers clamp the drawing size and paint the graph, always releasing
 * the graphics afterwards.
 */
package branorel.common.image;

import java.awt.Dimension;
import java.awt.Graphics2D;

import branorel.graphics.NFGraph;

/**
 * Writes a chart as an image of one MIME type.
 */
public abstract class ImageExtension {

  /**
   * @return new settings for this image type, to be passed to getImage
   */
  public abstract ImageParams getImageParamsInstance();

  /**
   * Draws the graph at its size and returns the encoded image.
   */
  public abstract byte[] getImage(NFGraph graph, ImageParams params) throws Exception;

  /**
   * @return the size of the graph, at least one pixel each way
   */
  protected static Dimension getSize(NFGraph graph) {
    Dimension size = graph.getSize();
    // Each side is clamped to at least 1, so a graph sized 0x300 gives 1x300. Image buffers and
    // documents can then always be created.
    return new Dimension(Math.max(1, size.width), Math.max(1, size.height));
  }

  protected static void draw(NFGraph graph, Graphics2D g) {
    try {
      graph.paint(g);
    }
    finally {
      // The context is released in finally, so it is freed even when paint throws. Callers must
      // not use g after this call.
      g.dispose();
    }
  }
}
