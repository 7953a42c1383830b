/*
 * Holds one generated image as plain mutable bean state. It is a serializable value whose fields
 * all start null and are filled through the setters, while createUniqueID draws a fresh random id.
 */
package branorel.common.sgi;

import java.io.Serializable;
import java.util.UUID;

/**
 * An image generated on the server: its bytes, MIME type, alt text and the unique id under
 * which it is kept (e.g. in the HTTP session) until the browser fetches it.
 */
public class ServerGeneratedImage implements Serializable {
  private static final long serialVersionUID = 30L;

  protected byte[] image = null;
  protected String mimeType = null;
  protected String uniqueID = null;
  protected String altText = null;

  public ServerGeneratedImage() {
  }

  /**
   * Gives the image a new id, made of letters and digits only, so it can serve as a session
   * key, a URL parameter and an HTML map name.
   */
  public void createUniqueID() {
    // A random UUID's text is 32 hex digits plus four hyphens. Dropping the hyphens and prefixing
    // "sgi" gives a 35-character id that starts with a letter whatever the first hex digit is.
    uniqueID = "sgi" + UUID.randomUUID().toString().replace("-", "");
  }

  public String getUniqueID() { return uniqueID; }

  public void setUniqueID(String uniqueID) { this.uniqueID = uniqueID; }

  public byte[] getImage() { return image; }

  public void setImage(byte[] image) { this.image = image; }

  public String getMimeType() { return mimeType; }

  public void setMimeType(String mimeType) { this.mimeType = mimeType; }

  public String getAltText() { return altText; }

  public void setAltText(String altText) { this.altText = altText; }
}
