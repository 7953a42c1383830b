/*
 * Maps MIME types to the shared writer instances. A lookup first strips parameters, spaces and
 * case from the type. Aliases share one writer, so one extension object can serve several type
 * names. Types missing from the table give null, which the settings and page factories pass on as
 * "cannot be written".
 */
package branorel.common.image;

import java.util.Hashtable;

import branorel.common.image.jpg.JPEGImageExtension;
import branorel.common.image.pdf.PDFImageExtension;
import branorel.common.image.png.PNGImageExtension;
import branorel.common.image.raster.RasterImageExtension;
import branorel.common.image.svg.SVGImageExtension;

/**
 * Finds the ImageExtension that writes a MIME type.
 */
public class ImageExtensionFactory {

  /**
   * Filled once by the static block below. All keys are stored in lower case without parameters,
   * which getImageExtension relies on when it normalises its argument.
   */
  protected static Hashtable extensions = new Hashtable();

  static {
    // One instance per format is put under all of that format's aliases. The raster types below
    // each get their own RasterImageExtension bound to a javax.imageio format name.
    ImageExtension png = new PNGImageExtension();
    ImageExtension jpeg = new JPEGImageExtension();
    ImageExtension svg = new SVGImageExtension();
    extensions.put("image/png", png);
    extensions.put("image/x-png", png);
    extensions.put("image/jpeg", jpeg);
    extensions.put("image/jpg", jpeg);
    extensions.put("image/pjpeg", jpeg);
    extensions.put("image/gif", new RasterImageExtension("gif"));
    extensions.put("image/bmp", new RasterImageExtension("bmp"));
    extensions.put("image/x-ms-bmp", new RasterImageExtension("bmp"));
    extensions.put("image/tiff", new RasterImageExtension("tiff"));
    extensions.put("image/vnd.wap.wbmp", new RasterImageExtension("wbmp"));
    extensions.put("image/svg+xml", svg);
    extensions.put("image/svg-xml", svg);
    extensions.put("image/svg", svg);
    extensions.put("application/pdf", new PDFImageExtension());
  }

  /**
   * @param mimeType the type, in any case, parameters such as a charset ignored
   * @return the extension, or null if the type cannot be written
   */
  public static ImageExtension getImageExtension(String mimeType) {
    if (mimeType == null)
      return null;
    // Only the part before the first ';' is looked up. For example, " Image/PNG; charset=x"
    // becomes " Image/PNG", and then "image/png" after trim and lower-casing.
    int semicolon = mimeType.indexOf(';');
    if (semicolon != -1)
      mimeType = mimeType.substring(0, semicolon);
    // An empty or unknown type finds no entry and yields null, not an exception.
    return (ImageExtension) extensions.get(mimeType.trim().toLowerCase());
  }
}
