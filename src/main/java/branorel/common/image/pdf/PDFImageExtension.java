/*
 * Writes the graph into a one-page PDF of the graph's clamped size through FOP's PDF Graphics2D.
 * The document is set up on an in-memory stream, then the graph is painted and the document
 * finished. If a FOP configuration is given, it is applied first, after narrowing to the PDF
 * renderer section of a full user configuration.
 */
package branorel.common.image.pdf;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.fop.svg.PDFDocumentGraphics2D;
import org.apache.fop.svg.PDFDocumentGraphics2DConfigurator;
import org.apache.xmlgraphics.java2d.GraphicContext;

import branorel.common.image.ImageExtension;
import branorel.common.image.ImageParams;
import branorel.graphics.NFGraph;

/**
 * Writes a chart as a one-page PDF document of its size through FOP's PDF graphics.
 */
public class PDFImageExtension extends ImageExtension {

  public static final String PDF_MIME_TYPE = "application/pdf";

  public ImageParams getImageParamsInstance() {
    return new PDFImageParams();
  }

  public byte[] getImage(NFGraph graph, ImageParams params) throws Exception {
    Dimension size = getSize(graph);
    PDFDocumentGraphics2D g = new PDFDocumentGraphics2D(false);
    g.setGraphicContext(new GraphicContext());
    // Settings that are not PDFImageParams, or a null configuration, skip configuring, leaving
    // FOP's defaults.
    Configuration configuration = (params instanceof PDFImageParams) ? ((PDFImageParams) params).getEncoderConfiguration() : null;
    if (configuration != null)
      new PDFDocumentGraphics2DConfigurator().configure(g, getRendererConfiguration(configuration), false);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The document must be set up with its page size before painting. Otherwise paint has no page
    // to draw on.
    g.setupDocument(out, size.width, size.height);
    graph.paint(g);
    // Finishing writes out the document, so the byte array is read only after it.
    g.finish();
    return out.toByteArray();
  }

  /**
   * A FOP user configuration holds the PDF settings in renderers/renderer[@mime=application/pdf];
   * any other configuration is taken to be those settings itself.
   */
  protected static Configuration getRendererConfiguration(Configuration configuration) {
    // Avalon's getChild returns an empty configuration when no "renderers" element exists. The
    // loop then finds nothing and the whole configuration is used.
    Configuration[] renderers = configuration.getChild("renderers").getChildren("renderer");
    for (int i = 0; i < renderers.length; i++) {
      if (PDF_MIME_TYPE.equals(renderers[i].getAttribute("mime", null)))
        return renderers[i];
    }
    return configuration;
  }
}
