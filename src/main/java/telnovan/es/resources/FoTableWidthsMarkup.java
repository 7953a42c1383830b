/*
 * Acts as an XMLNodeMarkup whose markup step relocates a width attribute: the width is removed
 * from the source node, and a new attribute with the same value is set on the table that
 * findTargetTable finds. When no table is found, width is removed only if
 * Util.getElementsByTagName returns non-null for fo:block-container under the node.
 */
package telnovan.es.resources;

import branorel.server.xsl.page.Util;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Moves a node's width attribute to the first table nested two blocks deep,
 * or drops it when there is no such table.
 */
public class FoTableWidthsMarkup extends XMLNodeMarkup{

    public FoTableWidthsMarkup(
        String name,
        String value,
        boolean    matchValue,
        boolean    searchNode,
        boolean    searchAttribute,
        boolean    searchStyleAttribute){
         super(name, value, matchValue,
            searchNode, searchAttribute, searchStyleAttribute);
    }
    
    public void markup(Node srcNode){
        // Nodes with no attributes or no width attribute are left unchanged.
        if (srcNode.getAttributes() == null || srcNode.getAttributes().getLength() < 1)
            return;
        Node widthNode = srcNode.getAttributes().getNamedItem("width");
        if (widthNode == null)
            return;
            
            
        Node targetNode = findTargetTable(srcNode);
        if (targetNode == null)
        {
            //Markup div only if it contains a block-container
            if (Util.getElementsByTagName(srcNode, "fo:block-container") != null)
                srcNode.getAttributes().removeNamedItem("width");
            return;
        }
        String widthVal = widthNode.getNodeValue();
        srcNode.getAttributes().removeNamedItem("width");
        // A new Attr created from the source node's document carries the value, so the removed
        // attribute node is not reused.
        Attr newAttr = srcNode.getOwnerDocument().createAttribute("width");
        newAttr.setValue(widthVal);
        targetNode.getAttributes().setNamedItem(newAttr);
    }
    
        private Node findTargetTable(Node srcNode)
        {
        
        // Each step takes the first match: the first fo:block, then the first fo:block inside it,
        // then the first fo:table inside that; an empty list at any step returns null.
        NodeList blockList = Util.getElementsByTagName(srcNode, "fo:block");
        if (blockList.getLength() < 1)
            return null;
            
            blockList = Util.getElementsByTagName(blockList.item(0), "fo:block");
        if (blockList.getLength() < 1)
            return null;

            NodeList tableList = Util.getElementsByTagName(blockList.item(0), "fo:table");
            if (tableList.getLength() < 1)
            return null;
            
        return tableList.item(0);
        }
    
}
