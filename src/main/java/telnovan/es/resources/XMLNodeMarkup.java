package telnovan.es.resources;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides Node tree traversal and value evaluation functionality.
 * The following conditions are supported:
 * <DL>
 * <DT>Node exists</DT>
 * <DD>Defined by <CODE>searchNode</CODE>, <CODE>searchAttribute</CODE>,
 *      <CODE>searchStyleAttribute</CODE></DD>
 * <DT>Node and value exists</DT>
 * <DD>Defined by <CODE>matchValue</CODE></DD>
 * </DL>
 * The <EM>markup</EM> method is implemented by a subclass.
 */
public abstract class XMLNodeMarkup implements XMLMarkupInterface {

  /** Name of Node/attribute/style attribute. */
  private String name;

  /** Value of Node/attribute/style attribute. */
  private String value;

  /**
   * Find a Node/attribute/style name-value pair, otherwise only the Node name
   * check is performed.
   */
  private boolean matchValue = false;

  /** Find a Node with matching name. */
  private boolean searchNode = false;

  /** Find an attribute with matching name (node attribute). */
  private boolean searchAttribute = true;

  /** Find a style attribute with matching name (CSS). */
  private boolean searchStyleAttribute = true;

  /**
   * Constructor requires the Node name to find. The value of the Node can also
   * be specified. matchValue <CODE>true</CODE> enables a Node value search,
   * <CODE>false</CODE> disables it.
   */
  public XMLNodeMarkup(String name, String value, boolean matchValue,
                       boolean searchNode, boolean searchAttribute,
                       boolean searchStyleAttribute) {
    this.name = name;
    this.value = value;
    this.matchValue=matchValue;
    this.searchAttribute=searchAttribute;
    this.searchNode = searchNode;
    this.searchStyleAttribute = searchStyleAttribute;
  }

  /**
   * Traverses through the Node tree finding the Nodes defined by other methods
   * in this class.
   */
  public void traverseNode(Node nd) {
    Node node = null;
    NodeList nodelist = nd.getChildNodes();
    // The root passed in is never tested itself; only its descendants are.
    if (nodelist == null) return;
    // getLength is read on every pass, so if markup adds or removes children here, the iteration
    // changes with them.
    for (int i = 0; i < nodelist.getLength(); i++) {
      node = nodelist.item(i);
      // Pre-order: a node is tested before its attributes, and both come before its children.
      if (isSearchNode() && testNode(node)) markup(node);
      if (isSearchAttribute()) {
        NamedNodeMap attributes = node.getAttributes();
        // Only element nodes have attributes; other node types give null here.
        if (attributes != null && attributes.getLength() > 0)
          for (int x = 0; x < attributes.getLength(); x++) {
            Node attribute = attributes.item(x);
            if (testNode(attribute)) markup(attribute);
          }
      }
      // Recursion depth equals the depth of the tree.
      traverseNode(node);
    }
  }

  /**
   * Returns true if specified Node meets the conditions specified by other
   * methods in this class.
   */
  public boolean testNode(Node node) {
    // When matchValue is set, a node whose name matches must have a non-null value; elements
    // return null from getNodeValue.
    String nodeName = node.getNodeName();
    String nodeValue = node.getNodeValue();
    boolean isTargetName = nodeName.equals(getName());
    if (isMatchValue()) {
      // XML attribute value can also be checked (all in one pass)
      if (isTargetName && nodeValue != null && nodeValue.equals(getValue())) return true;
    } else {
      if (isTargetName) return true;
    }
    // CSS attribute should be checked as well
    if (node.getNodeType() == Node.ATTRIBUTE_NODE && isSearchStyleAttribute() &&
        nodeValue.indexOf(getName()) !=-1 ) return true;
    return false;
  }

  /**
   * Called for every Node that passes {@link #testNode}.
   */
  public abstract void markup(Node node);

  /**
  * @return the flag that indicates if this class will search Nodes
  */
  public boolean isSearchNode() {return searchNode;}

  /**
  * @return the flag that indicates if this class will search attributes in
  * Node tree
  */
  public boolean isSearchAttribute() {return searchAttribute;}

  /**
   * @return the flag that indicates if this class will search CSS attributes
   * (the name within an attribute value) in Node tree.
   */
  public boolean isSearchStyleAttribute() { return searchStyleAttribute; }

  /**
   * @return the name of the element/ATTRIBUTE/attribute of STYLE that needs to be found
   */
  public String getName () { return name; }

  public String getValue () { return value;}

  public boolean isMatchValue () { return matchValue;}
}
