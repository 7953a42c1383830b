/*
 * Looks up the writer of a MIME type and asks it for a fresh settings object of the matching
 * subclass.
 */
package branorel.common.image;

/**
 * Gives the image settings of a MIME type.
 */
public class ImageParamsFactory {

  /**
   * @return new settings for the type, or null if the type cannot be written
   */
  public static ImageParams getImageParams(String mimeType) {
    ImageExtension extension = ImageExtensionFactory.getImageExtension(mimeType);
    // A new object is made on each call, so callers may change it freely.
    return extension == null ? null : extension.getImageParamsInstance();
  }
}
