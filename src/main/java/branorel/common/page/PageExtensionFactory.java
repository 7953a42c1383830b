/*
 * Chooses the page writer from the image writer's class. Raster writers, including the PNG and
 * JPEG subclasses, get the img and map page, and every other writable type gets the object page.
 */
package branorel.common.page;

import branorel.common.image.ImageExtension;
import branorel.common.image.ImageExtensionFactory;
import branorel.common.image.raster.RasterImageExtension;

/**
 * Finds the PageExtension that shows images of a MIME type: raster images get an img tag with
 * image map, other written types (SVG, PDF) an object tag.
 */
public class PageExtensionFactory {

  /**
   * Both instances hold no state, so one of each is shared by all callers.
   */
  protected static final PageExtension RASTER = new RasterPageExtension();
  protected static final PageExtension EMBEDDED = new EmbeddedPageExtension();

  /**
   * @return the extension, or null for a type no image is written for
   */
  public static PageExtension getPageExtension(String mimeType) {
    ImageExtension imageExtension = ImageExtensionFactory.getImageExtension(mimeType);
    if (imageExtension == null)
      return null;
    // The test is instanceof, so any subclass of RasterImageExtension also gets the raster page.
    return (imageExtension instanceof RasterImageExtension) ? RASTER : EMBEDDED;
  }
}
