/*
 * Parses reply bytes into a DOM tree and reads values out of it. parseDocument builds the Document
 * with external entity and DTD loading turned off where the parser supports this. getChildElement
 * then walks down one level at a time, and getElementBody reads the text of the element it
 * reaches.
 */
package branorel.server.util;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for the XML replies of the server (server.chart, server.table).
 */
public class XMLUtil {

  /**
   * Parses an XML document. External entities and DTDs are not loaded.
   * @param data the XML bytes; the encoding is taken from the XML declaration
   * @return the parsed document
   * @throws Exception if the data is not well-formed XML
   */
  public static Document parseDocument(byte[] data) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Each feature is named by a URI, and a parser that does not know one throws. The three calls
    // share one try, so after a failure the remaining features also keep their defaults.
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (ParserConfigurationException e) {
      // the parser does not support these features; keep its defaults
    }
    DocumentBuilder builder = factory.newDocumentBuilder();
    return builder.parse(new ByteArrayInputStream(data));
  }

  /**
   * @return the first child element of parent with the given tag name, or null
   */
  public static Element getChildElement(Element parent, String name) {
    if (parent == null)
      return null;
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      // The factory is not set namespace-aware, so getNodeName is the qualified tag, prefix
      // included. Text, comments and other non-element children are skipped.
      if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
        return (Element) n;
    }
    return null;
  }

  /**
   * @return the text and CDATA content directly inside the element ("" if none)
   */
  public static String getElementBody(Element element) {
    StringBuffer body = new StringBuffer();
    // Only direct children count, so text inside nested elements is left out: <a>x<b>y</b>z</a>
    // gives "xz".
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
        body.append(n.getNodeValue());
    }
    return body.toString();
  }
}
