/*
 * Renders a graph into encoded image bytes, picking the encoder from the MIME type looked up for
 * the requested type string. Four encoder settings are read from the context once and cached in
 * static fields that every later call shares. For each call a fresh observer is attached to the
 * graph while it is converted, then detached in a finally block. After detaching, its too-small
 * flag is checked so that an undersized graph ends in an exception instead of returned bytes. The
 * two shorter overloads pass default arguments on to the full one.
 */
package telnovan.es.resources;

import telnovan.es.server.AgentContext;

import java.awt.Dimension;
import java.awt.Graphics;

import branorel.common.image.ImageExtension;
import branorel.common.image.ImageExtensionFactory;
import branorel.common.image.ImageParams;
import branorel.common.image.jpg.JPEGImageParams;
import branorel.common.image.pdf.PDFImageParams;
import branorel.common.image.png.PNGImageParams;
import branorel.common.image.raster.RasterImageParams;
import branorel.common.image.svg.SVGImageParams;
import branorel.graphics.NFGraph;
import branorel.graphics.NFGraphObserver;

/**
 * A utility class to simplify Snapshot operations.
 */
public class Snapshot {

  /**
   * Each setting is paired with a flag marking that it has been read; once the flag is set, later
   * calls keep the cached value whatever context they pass.
   */
  protected static boolean ENCODE_ALPHA = false;
  protected static boolean gotAlphaProperty = false;
  protected static boolean SVG_EMBED_FONTS = true;
  protected static boolean gotSVGEmbedProperty = false;
  protected static boolean PRINTER_MATCHED_FONTS = true;
  protected static boolean printerMatchedFont = false;
  /**
   * Stays -1 until the first call reads JPGQuality (default "75"); a non-numeric value makes
   * Integer.parseInt throw NumberFormatException, which propagates out of saveImage.
   */
  protected static int JPG_QUALITY = -1;
  protected static boolean gotJPGQualityProperty = false;

 /**
  * Renders the graph into an image of the given type.
  */
   public static byte[] saveImage(NFGraph graph, String type, AgentContext context) throws Exception
   {
     // Defaults to no streaming, no output file, not an agent directive, and no default link.
     return saveImage (graph, type, context, false, null, false);

   } // saveImage

 /**
  * Renders the graph into an image of the given type.
  */
   public static byte[] saveImage(NFGraph graph, String type, AgentContext context, boolean streaming, String outFile, boolean isAgentDirective) throws Exception
   {
     // A null href is passed on so no default link is set.
     return saveImage (graph, type, context, streaming, outFile, isAgentDirective, null);

   } // saveImage

 /**
  * Renders the graph into an image of the given type, using href as the default link.
  */
   public static byte[] saveImage(NFGraph graph, String type, AgentContext context, boolean streaming, String outFile, boolean isAgentDirective, String href) throws Exception
   {
     if (!gotAlphaProperty) {
       // cache the PNGAlphaEncoding property
       ENCODE_ALPHA = Boolean.valueOf(context.getProperty("PNGAlphaEncoding", "false")).booleanValue();
       gotAlphaProperty = true;
     }

     if (!gotSVGEmbedProperty) {
       // cache the SVGEmbedFonts property
       SVG_EMBED_FONTS = Boolean.valueOf(context.getProperty("SVGEmbedFonts", "true")).booleanValue();
       gotSVGEmbedProperty = true;
     }

     if (!printerMatchedFont) {
       // cache the PrinterMatchedFonts property
       PRINTER_MATCHED_FONTS = Boolean.valueOf(context.getProperty("PrinterMatchedFonts", "false")).booleanValue();
       printerMatchedFont = true;
     }

     if (!gotJPGQualityProperty) {
       // cache the JPGQuality property
       JPG_QUALITY = Integer.parseInt(context.getProperty("JPGQuality", "75"));
       gotJPGQualityProperty = true;
     }

     // determine MIME type
     String mimeType = MimeTypeTable.getMimeType(context, type);

     // register snapshot graph observer
     SnapshotGraphObserver observer = new SnapshotGraphObserver();
     graph.addObserver(observer);

     // retrieve corresponding ImageExtension
     ImageExtension imageExtension = ImageExtensionFactory.getImageExtension(mimeType);
     // A type whose MIME type has no registered extension is rejected here.
     if (imageExtension == null)
       throw new Exception("Chart type " + type + " is not supported");

     ImageParams imageParam = imageExtension.getImageParamsInstance();
     byte[] imageData = null;

     // configure image parameters
     if (imageParam instanceof JPEGImageParams)
       ((JPEGImageParams)imageParam).setQuality(JPG_QUALITY);
     else if (imageParam instanceof SVGImageParams)
       ((SVGImageParams)imageParam).setEmbeddedFontsEnabled(SVG_EMBED_FONTS);
     else if (imageParam instanceof PNGImageParams)
       ((PNGImageParams)imageParam).setAlphaEncoded(ENCODE_ALPHA);
     else if (imageParam instanceof PDFImageParams)
       ((PDFImageParams)imageParam).setEncoderConfiguration(FOResource.getFOPConfiguration(context));

     // This test is separate from the else-if chain above, so params that match one of those types
     // and are also RasterImageParams get both settings.
     if (imageParam instanceof RasterImageParams)
        ((RasterImageParams)imageParam).setPrinterMatchedFontsEnabled(PRINTER_MATCHED_FONTS);

     imageParam.setDefaultHref(href);

     // The finally block detaches the observer even when getImage throws, so the graph does not
     // keep this call's observer.
     try
     {
       // convert phase
       imageData = imageExtension.getImage(graph, imageParam);
     }
     finally
     {
       // de-register snapshot graph observer
       graph.removeObserver(observer);
     }

     // Checked only after conversion and detachment; when the graph reported too small, the bytes
     // already produced are dropped and an exception is thrown.
     if (observer.isTooSmall())
        throw new Exception("Graph size too small.");

     return imageData;

   } // saveImage

 /**
  * An observer of graph drawn/too-small events.
  */
   public static class SnapshotGraphObserver implements branorel.graphics.NFGraphObserver {

     /**
      * Set by graphDrawn; saveImage reads only tooSmall.
      */
     protected boolean drawn = false;
     protected boolean tooSmall = false;

     public SnapshotGraphObserver() {  }
     public void graphDrawn(Graphics g) { drawn = true; }
     public void graphTooSmall(Dimension currentSize) { tooSmall = true; }

     public boolean isDrawn() { return drawn; }
     public boolean isTooSmall() { return tooSmall; }

   } // nested class SnapshotGraphObserver

} // Snapshot
