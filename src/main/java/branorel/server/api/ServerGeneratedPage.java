package branorel.server.api;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import branorel.server.util.Base64;
import branorel.server.util.Util;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds one generated chart: image bytes, MIME type, HTML, alt text, chart file name and unique
 * ID. save() writes them as XML, and load() reads that XML back.
 */
public class ServerGeneratedPage {
  byte imageData[] = null;
  String error = null;
  String mimeType = null;
  String uniqueID = null;
  String altText = null;
  String chartFile = null;
  String html = null;
  private static final long serialVersionUID = 20L;
  /**
   * Creates a ServerGeneratedPage object.
   */
  public ServerGeneratedPage() {
    this(null, null, null, null, null, null);
  }

  /**
   * Creates a ServerGeneratedPage object.
   * @param imageData image data
   * @param mimeType mimetype of the file
   * @param html HTML data
   */
  public ServerGeneratedPage(byte[] imageData,String mimeType,String html)
  {
    this(imageData,mimeType,html, null, null, null);
  }
	
	/**
	 * Creates a ServerGeneratedPage object.
	 * 
	 */
	public ServerGeneratedPage(byte[] imageData,String mimeType,String html, String altText, String chartFile) {
	this(imageData, mimeType, html, altText, chartFile, null);
  }
	
  /**
   * Creates a ServerGeneratedPage object.
   * @param imageData image data
   * @param mimeType mimetype of the file
   * @param html HTML data
   * @param altText ALT tag
   * @param chartFile template file name
   * @param uniqueID unique ID of the page
   */
  public ServerGeneratedPage(byte[] imageData,String mimeType,String html, String altText, String chartFile, String uniqueID) {
    this.imageData = imageData;
    this.mimeType = mimeType;
    this.html = html;
    this.altText = altText;
		this.uniqueID = uniqueID;
		this.chartFile = chartFile;
    // The error starts as an empty string rather than null, so getError() returns "" when nothing
    // has failed.
    error = "";
  }

  /**
   * Loads a page that was created by a save() on another ServerGeneratedPage object.
   * @param xml byte array of XML data
   * @return true if the page was loaded, false otherwise (see getError())
   */
  public boolean load(byte[] xml)
  {

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // All three settings share one try block. If the parser rejects one, the settings after it are
    // not applied.
    try {
      // do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (ParserConfigurationException e) {
      // the parser does not support these features; keep its defaults
    }
    DocumentBuilder builder = null;
    try {
      builder = factory.newDocumentBuilder();
    }
    catch (ParserConfigurationException e) {
      error = e.getMessage();
      return false;
    }
    Document document = null;
    try {
      // When parsing fails, the parser message goes into error and every field keeps its old
      // value.
      document = builder.parse(new ByteArrayInputStream(xml));
    }
    catch (SAXException e) {
      error = e.getMessage();
      return false;
    }
    catch (IOException e) {
      error = e.getMessage();
      return false;
    }
    // Only the first html element is read. If it is missing, html keeps its current value and this
    // is not an error.
    NodeList list = document.getElementsByTagName(new String("html"));
    if (list.getLength() != 0) {
      Node data = list.item(0);
      if (data.getFirstChild() != null)
        setHTML(data.getFirstChild().getNodeValue());
    }
    list = document.getElementsByTagName(new String("image"));
    if (list.getLength() == 0) {
      error = "No Image found";
      return false;
    }
    Node n = list.item(0);
    if (n == null) {
      error = "No Image found";
      return false;
    }
    NamedNodeMap map = n.getAttributes();
    //check the mime encoding type if specified
    Attr attribute = (Attr)map.getNamedItem("encoding");
    if (attribute == null) {
      error = "Unable to determine image encoding";
      return false;
    }
    // The match ignores case, so the "Base64" written by serializeImage is accepted.
    if (attribute.getNodeValue().equalsIgnoreCase("base64")) { //Base64
      try {
        // Each field is set as soon as its attribute is read. A later false return can leave the
        // image replaced but the MIME type or chart file still old.
        setImage(Base64.decode(n.getFirstChild().getNodeValue().getBytes()));
      }
      catch (IOException e) {
        error = "Unable to decode image data (" + e.getMessage() + ")";
        return false;
      }
      Attr mimetype = (Attr)map.getNamedItem("mimetype");
      if (mimetype == null) {
        error = "Unable to determine image MIME Type";
        return false;
      }
      setMimeType(mimetype.getNodeValue());

      // altText is optional. If it is absent, the previous alt text stays.
      Attr altTextAttr = (Attr)map.getNamedItem("altText");
      if (altTextAttr != null) {
        setAltText(altTextAttr.getNodeValue());
      }

			// chartFile is required, even though the image has already been decoded and stored.
			Attr chartFileName = (Attr)map.getNamedItem("chartFile");
			if(chartFileName == null) {
				error = "No Chart Template file specified";
				return false;
			}
			setChartFile(chartFileName.getNodeValue());
      // The ID is not stored in the XML. It is rebuilt from the loaded HTML each time.
      createUniqueID();
    }
    else { //we don't recognize this encoding type
      error = "Unknown encoding scheme";
      return false;
    }
    return true;
  }

  /**
   * Serializes the object to a string (XML).
   * Default values for character set are used.
   * @return the XML text
   */
  public String save() {
    return save(null);
  }

  /**
   * Serializes the object to a string (XML).
   * @param encoding character set encoding
   * @return the XML text
   */
  public String save(String encoding) {
	try {
	  // load finds elements by tag name, so their order here is not needed for reading them back.
	  return  "<?xml version=\"1.0\" " + Util.getEncodingForXMLPI(encoding) +"?>" +
			"<server.chart>" +
			serializeHTML() +
			serializeImage(encoding) +
			"</server.chart>";
	}
	catch (Exception e) {
	  // The fallback is still a server.chart document. Loading it returns false with "Unable to
	  // determine image encoding", because the image element has no encoding attribute.
	  return  "<?xml version=\"1.0\" " + Util.getEncodingForXMLPI(encoding) +"?>" +
			"<server.chart>" +
			"<html />" +
			"<image error=\"" + Util.formatForXML(e.getMessage()) + "\" />" +
			"</server.chart>";
	}

  }

  /**
   * For caching of object.
   * @param newURL the new image source
   * @return true if the source attribute was replaced
   */
  public boolean setImageSourceTag(String newURL)
  {
    // Only the first src=" is changed, and the match is case-sensitive.
    if (html == null || html.length() == 0)
      return false;
    if (html.indexOf("src=\"") == -1)
      return false;
    int indexStart = html.indexOf("src=\"");
    int indexEnd = html.indexOf("\"", indexStart + "src=\"".length());
    String newHTML = html;
    if (indexStart != -1) {
      newHTML = html.substring(0, indexStart + "src=\"".length()) + newURL +
          html.substring(indexEnd+1, html.length());
    }
    else return false;
    html = newHTML;
    return true;
  }
  /**
   * Creates the HTML tag containing the mapped image.
   * @return the HTML element, or an empty string if there is no HTML
   */
  protected String serializeHTML()
  {
    // With no HTML, no html element is written, and load then leaves the target's HTML unchanged.
    if (html == null)
      return "";
    try {
      StringBuilder out = new StringBuilder();
      out.append("<html>");
      // CDATA keeps the HTML markup from being escaped.
      out.append("<![CDATA[").append( html ).append("]]>");
      out.append("</html>");
      return out.toString();
    }
    catch (Exception e) {
      return "<html error=\"" + Util.formatForXML(e.getMessage()) + "\" />";
    }
  }

  /**
   * Creates the file name and the image data encoded in ASCII Base64.
   * @param encoding character set encoding
   * @return the image element
   */
  protected String serializeImage(String encoding)
  {
    try {
      return "<image mimetype=\"" + Util.formatForXML(String.valueOf(mimeType)) + "\" chartFile=\"" + Util.formatForXML(String.valueOf(chartFile)) + "\" encoding=\"Base64\" altText=\"" + Util.formatForXML(String.valueOf(this.altText)) + "\">" +
          Util.newString(Base64.encode(imageData), encoding) +
          "</image>";
    }
    catch (Exception e) {
      return "<image error=\"" + e.getMessage() + "\" />";
    }
  }

  /**
   * Creates a unique ID by scanning the USEMAP tag of the HTML fragment.
   * If there is no HTML, the ID "Server-<x>" is assigned; if no USEMAP is defined,
   * the ID "BranoRelReportServer-<x>" is assigned, where "<x>" is the current millisecond.
   */
  public void createUniqueID()
  {
    // The match is case-sensitive. For example, html containing USEMAP="#map1" gives the ID
    // "map1", while a lowercase usemap falls back to a timestamp ID.
    if (html == null)
      setUniqueID("Server-" + String.valueOf(System.currentTimeMillis()));
    else {
      int indexStart = html.indexOf("USEMAP=\"#");
      if (indexStart != -1) {
        int indexEnd = html.indexOf("\"", indexStart + "USEMAP=\"#".length());
        setUniqueID(html.substring(indexStart + "USEMAP=\"#".length(), indexEnd));
        return;
      }
      else setUniqueID("BranoRelReportServer-" + String.valueOf(System.currentTimeMillis()));
    }
  }

  /**
   * Get the map and the image tag only.
   * @return the body content of the HTML
   */
  public String getHTMLFragment()
  {
    if (html == null)
      return null;
    // The match is case-sensitive. For example, "<html><body>X</body></html>" returns "X".
    int indexStart = html.indexOf("<body>");
    if (indexStart == -1)
      return html;
    int indexEnd = html.indexOf("</body>", indexStart + "<body>".length());
    return html.substring(indexStart + "<body>".length(), indexEnd);
  }
  /**
   * Sets the ImageData object.
   * @param img the image object
   */
  public void setImage(byte[] img) 
  {
    imageData = img;
  }

  /**
   * Returns the image object.
   * @return the image data
   */
  public byte[] getImage() { return imageData; }

  /**
   * Sets the MIME Type of the image.
   * @param t MIME Type
   */
  public void setMimeType(String t) { mimeType = t; }

  /**
   * Returns the MIME Type.
   * @return the MIME Type
   */
  public String getMimeType() {  return mimeType; }

  /**
   * Sets the Alt Text.
   * @param a Alt Text
   */
  public void setAltText(String a) { altText = a; }

  /**
   * Returns the Alt Text.
   * @return the Alt Text
   */
  public String getAltText() { return altText; }
	
	/**
	 * Set the chart filename
	 * @param cf filename
	 */
	 public void setChartFile(String cf) {chartFile = cf;}
	
	/**
	 * return the chart filename
	 * @return the chart filename
	 */
	 public String getChartFile() {return chartFile;}


  /**
   * Sets a unique ID for this object.
   * @param u ID
   */
  public void setUniqueID(String u) { uniqueID = u; }

  /**
   * Returns the unique ID for this object.
   * @return the unique ID
   */
  public String getUniqueID() { return uniqueID; }

  /**
   * Sets the HTML text.
   * @param h HTML Text
   */
  public void setHTML(String h) { html = h; }

  /**
   * Returns the HTML text.
   * @return the HTML text
   */
  public String getHTML() { return html; }

  /**
   * Sets the Error text.
   * @param e the error message.
   */
  public void setError(String e) {  error = e; }

  /**
   * Returns the Error text or an empty String if none.
   * @return the error text
   */
  public String getError() { return error; }
}
