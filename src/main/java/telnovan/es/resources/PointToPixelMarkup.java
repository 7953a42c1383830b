package telnovan.es.resources;

import org.apache.xmlgraphics.util.UnitConv;
import org.w3c.dom.Node;

/** 
 * A XMLNodeMarkup with a method to violate that base class of not changing the markup 
 * of the node value. This is useful when adding css markup that needs to be converted 
 * according to current natural font size. This method will only work on changes stored 
 * in points.
 *
 **/

public class PointToPixelMarkup extends XMLNodeMarkup
{

  //by default 110 dpi is used
  private int dpi = 110;

  /**
   * Creates a XMLNodeMarkup with the given parameters.
   * @param name the tag or attribute of interest
   * @param value the tag or attribute value of interest Set to null if this should not be checked for a match.
   * @param matchValue whether a node must also have the given value to match, not only the name.
   * @param searchNode whether nodes whose name matches are marked up.
   * @param searchAttribute whether attributes whose name matches are marked up.
   * @param searchStyleAttribute whether attributes whose value contains the name (CSS style
   * attributes) are marked up.
   * @param dpiSetting the resolution used for the point to pixel conversion
   */
  public PointToPixelMarkup(String name, String value, boolean matchValue, boolean searchNode, boolean searchAttribute, boolean searchStyleAttribute, int dpiSetting){
    super (name, value, matchValue, searchNode, searchAttribute, searchStyleAttribute);
    this.dpi = dpiSetting;
  }

  /**
   * Creates the mark ups to be placed on the node in a settable manner
   * as defined by the methods specified above.
   * @param node the Node to check and possibly markup
   */
  @Override
  public void markup (Node node)
  {
    // Only attribute nodes are changed; other node types pass through untouched.
    String nodeValue = node.getNodeValue();

    //if attribute, just match the name
    if (node.getNodeType() == Node.ATTRIBUTE_NODE){

      if (getName().equals(node.getNodeName())){
        if (nodeValue.endsWith("pt")){
          // mpt2px takes millipoints, hence the factor 1000. At 110 dpi "12pt" becomes 12 × 110 /
          // 72 ≈ 18.33. The new value is a bare number with no unit suffix.
          double pxVal = UnitConv.mpt2px ((Double.parseDouble(nodeValue.substring(0, nodeValue.lastIndexOf("pt")))*1000), dpi);
          node.setNodeValue(String.valueOf(pxVal));
        }
      }
      //a style attribute may contain the value for the name given
      else{
        //get position of name
        int namePos = nodeValue.indexOf(getName());
        if (namePos == -1){
          return;
        }
        //skip 'tag:'
        int valPos  = nodeValue.indexOf(":", namePos)+1;
        //set the ending position to the first ';' or length of string if it doesn't contain it
        int endPos  = (nodeValue.indexOf(";", valPos)==-1)?nodeValue.length():nodeValue.indexOf(";", valPos);
        String value = nodeValue.substring(valPos, endPos).trim();
        if (value.endsWith("pt")){
          double pxVal = UnitConv.mpt2px ((Double.parseDouble(value.substring(0, value.lastIndexOf("pt")))*1000), dpi);
          // Text before and after the value is kept, so other declarations in the style survive.
          // Only the span between the ':' and the next ';' is replaced.
          String newValue = nodeValue.substring(0, valPos) + String.valueOf(pxVal) + nodeValue.substring(endPos);
          node.setNodeValue(newValue);

        }
      }
    }

  }

}
