package telnovan.es.resources;

import org.w3c.dom.Node;

/**
 * Basic node markup interface.
 */
public interface XMLMarkupInterface {

 /**
  * Returns true if specified Node meets the conditions specified by the implementor of this method.
  */
  public boolean testNode (Node node);

 /**
  * Traverses through the Node tree finding the Nodes defined by the
  * implementor of this method.
  * 
  */
  public void traverseNode (Node node);

} // XMLMarkupInterface
