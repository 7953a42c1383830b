/*
 * Builds an SVG DOM document with batik, paints the graph through an SVGGraphics2D sized to the
 * clamped graph size, and streams the result as UTF-8 bytes.
 */
package branorel.common.image.svg;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

import branorel.common.image.ImageExtension;
import branorel.common.image.ImageParams;
import branorel.graphics.NFGraph;

/**
 * Writes a chart as an SVG document (UTF-8) through batik's SVG generator.
 */
public class SVGImageExtension extends ImageExtension {

  public static final String SVG_NAMESPACE = "http://www.w3.org/2000/svg";

  public ImageParams getImageParamsInstance() {
    return new SVGImageParams();
  }

  public byte[] getImage(NFGraph graph, ImageParams params) throws Exception {
    Dimension size = getSize(graph);
    // The document only serves as the DOM factory for the generator context. The tree itself is
    // produced by stream below.
    Document document = GenericDOMImplementation.getDOMImplementation().createDocument(SVG_NAMESPACE, "svg", null);
    SVGGeneratorContext context = SVGGeneratorContext.createDefault(document);
    // Fonts are embedded unless SVGImageParams explicitly turns this off. Settings of any other
    // class keep embedding on.
    context.setEmbeddedFontsOn(!(params instanceof SVGImageParams) || ((SVGImageParams) params).isEmbeddedFontsEnabled());
    SVGGraphics2D g = new SVGGraphics2D(context, false);
    // The canvas size sets the root element's width and height. Without it the SVG would have no
    // declared size.
    g.setSVGCanvasSize(size);
    graph.paint(g);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // An explicit UTF-8 writer keeps the bytes in the same encoding whatever the platform default
    // is.
    Writer writer = new OutputStreamWriter(out, "UTF-8");
    // true: styles as CSS style attributes
    g.stream(writer, true);
    // Closing flushes the writer's buffered characters into out. toByteArray would miss them
    // otherwise.
    writer.close();
    return out.toByteArray();
  }
}
