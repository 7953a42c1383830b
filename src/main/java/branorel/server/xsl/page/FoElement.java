/*
 * Computes a width for a text, table or image node inside an fo cell and writes it as a width
 * attribute on a separate target node. The constructor stores both nodes, the names, the current
 * width and the XSLUtil. It also reads default widths from the XSLUtil properties and maps the
 * source node's name onto the private enum. updateElement acts only when the parent is not a
 * header or footer, the type matched, the outer name is "fo" and the element name is "cell".
 * Tables and text fall back to the defaults when no width was given. Images are fetched through
 * getImageBytes, measured, and cached in the XSLUtil under the resolved URL's key.
 */
package branorel.server.xsl.page;

import telnovan.es.server.ServerReplyUtil;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * Sets the width of a top level FO element on its translated node.
 */
public class FoElement
{

  /**
   * The only accepted outer name is "fo".
   */
  private static final Set<String> FO_ROOT_NAMES = new HashSet<>(Arrays.asList("fo"));
  
  /**
   * Parent element names whose children are left unchanged.
   */
  private static final Set<String>    HEADER_FOOTER_NAMES = new HashSet<>( Arrays.asList( "header", "footer"));

  /**
   * updateElement runs only when elementName is "cell".
   */
  private static final Set<String>    CELL_NAMES          = new HashSet<>( Arrays.asList( "cell"));

  private Node    sourceNode             = null;
  private Node    targetNode             = null;
  private String  outerName              = "";
  private String  elementName            = "";
  private String  width                  = "";
  /**
   * This is the private enum declared below, not the DOM Element; it stays null when the source
   * node's name is not text, table or image, and then updateElement does nothing.
   */
  private Element elementType            = null;
  private String  defaultTableWidth      = "";
  private String  defaultTextWidth       = ""; 
  private XSLUtil xslUtil                = null;

  /**
   * Constructor
   * 
   * @param inSourceNode
   *          Input node we are reading.
   * @param inTargetNode
   *           Node that receives the width attribute.
   * @param inOuterName
   *          Name of element outside us we are nested within.
   * @param inElementName
   *          Our name
   * @param inWidth
   *          Current width
   * @param inXslUtil
   *          XSLUtil we should use to resolve image URLs and cache images.
   */
  public FoElement(Node inSourceNode, Node inTargetNode, String inOuterName, String inElementName, String inWidth, XSLUtil inXslUtil)
  {
    sourceNode             = inSourceNode;
    targetNode             = inTargetNode;
    outerName              = inOuterName;
    elementName            = inElementName;
    width                  = inWidth;
    xslUtil                = inXslUtil;
    // Read once per instance, and inXslUtil must be non-null here; each default is "400" when its
    // property is unset.
    defaultTableWidth      = xslUtil.getProperties().getProperty("PDFDefaultTableWidth", "400");
    defaultTextWidth       = xslUtil.getProperties().getProperty("PDFDefaultTextWidth", "400");

    try
    {
      // valueOf needs an exact, case-sensitive match, so "table" matches but "Table" throws
      // IllegalArgumentException; a null name throws NullPointerException, and both leave
      // elementType null.
      elementType   = Enum.valueOf(Element.class, inSourceNode.getNodeName());
    }
    catch(NullPointerException | IllegalArgumentException inEx)
    {
      //We do nothing
    }
  }

  /**
   * Sets the width attribute on the target node and caches image bytes
   * for later use in the PDF rendering process.
   */
  public void updateElement()
  {
    // All four conditions must hold, and sourceNode must have a parent, because getParentNode() is
    // dereferenced first.
    if ( (!HEADER_FOOTER_NAMES.contains( sourceNode.getParentNode().getNodeName())) 
        && (elementType != null) && (FoElement.FO_ROOT_NAMES.contains(outerName)) 
        && FoElement.CELL_NAMES.contains(elementName))
    {
      //Set the width on the translated node.
      Attr lWidthAttr = sourceNode.getOwnerDocument().createAttribute( "width");
      
      switch (elementType)
      {
        // An empty width becomes defaultTableWidth, for example "400" when the property is unset;
        // any non-empty width passes through unchanged.
        case table:
          //Check the main attr for the width
          width = (width.equals( "") ? defaultTableWidth : width);
          break;
        case text:
          //Check the main attr for the width
          width = (width.equals( "") ? defaultTextWidth : width);
          break;
        // Images ignore the incoming width: the url attribute is resolved against the base URL,
        // and the width is taken from the fetched bytes.
        case image:
          //Save off the image for later use in pdf generation
          byte[] lImageBytes = null;
          String lUrl        = sourceNode.getAttributes().getNamedItem("url").getNodeValue();
          XSLUtil.TypedURL lNewUrl = xslUtil.resolveUrl(xslUtil.getBaseUrl(), lUrl);
          
          try
          {
            // Any failure leaves lImageBytes null, and the width and caching steps below still run
            // with that value.
            lImageBytes = getImageBytes(lNewUrl.getUrl(), lNewUrl.isLocalResource());
          }
          catch (Exception inEx)
          {
            //We do nothing here
          }
          
          //Get the new width for the image
          width = Util.getImageWidth(lImageBytes);
          // Stores the bytes and their width under the resolved URL's key, so PDF rendering can
          // reuse them without fetching again.
          xslUtil.put(lNewUrl.getKey(), lImageBytes, width);
          break;
        default:
          break;
      }
      
      // The attribute is created in the source node's document but attached to targetNode; DOM
      // setNamedItem requires both nodes to belong to the same document.
      lWidthAttr.setNodeValue( width);
      targetNode.getAttributes().setNamedItem( lWidthAttr);
    }
    else
    {
      return;
    }
  }

  /**
   * Retrieve the image from the server or its URL and get the bytes of the image.
   * 
   * @param inUrl
   *          URL of the image to retrieve
   * @param inIsLocalResource
   *          Is this image local to the server or do we need to open the URL?
   * @return Image in byte form.
   * @throws Exception
   *           Something went wrong
   */
  public byte[] getImageBytes(URL inUrl, boolean inIsLocalResource) throws Exception
  {
    // Remote images are read fully from the URL's stream, while local ones are served through
    // ServerReplyUtil using the URL's file part, which is the path plus any query.
    if (!inIsLocalResource)
    {
      return branorel.server.util.Util.readBytesFully(inUrl.openStream());
    }
    else
    {
      return ServerReplyUtil.getServerReply(inUrl.getFile()).getContent();
    }
  }
  
  /**
   * An enum of elements that we match on.
   */
  private static enum Element
  {
    /**
     * Constant names must match source node names exactly, because the constructor uses
     * Enum.valueOf.
     */
    text,
    table,
    image
  }

}
