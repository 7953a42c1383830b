/*
 * Fetches a named table from a project as FO and returns it as a DOM node. process reads the
 * element's name and project, merges its variables with the caller's parameters and forces type
 * "fo". It then fetches the content, converts it to a string and transforms it through the shared
 * fo.xsl template. A non-element input returns null, and errors go to Util.handleException.
 */
package branorel.server.xsl.page;

import java.util.Hashtable;

import javax.xml.transform.Templates;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Table
{
  protected static final String NAME            = "name";
  protected static final String PROJECT         = "project";
  /**
   * Loaded once; STYLESHEET_FILE is a compile-time constant, so it is available despite the
   * declaration order.
   */
  protected static       Templates STYLESHEET  = Util.loadTemplate( Table.class, Table.STYLESHEET_FILE);
  protected static final String STYLESHEET_FILE = "fo.xsl";

  protected static final String TYPE            = "type";
  protected static final String FO              = "fo";                    // Parameter value

  public static Node process(Node inNode, Hashtable inParameters)
  {
    if ( (inNode != null) && (inNode instanceof Element))
    {
      Element   lElement = (Element)inNode;
      String    lName    = lElement.getAttribute( NAME);
      String    lProject = lElement.getAttribute( PROJECT);
      Hashtable lParams  = Util.getVariables( lElement, inParameters);

      // Overwrites any type variable supplied by the element or the caller.
      lParams.put( TYPE, FO);

      try
      {
        String lTable = telnovan.es.util.StringUtil.newString( Util.getContent( lProject, lName, lParams));

        return Util.transformToDOM( lTable, STYLESHEET);
      }
      catch ( Exception inException)
      {
        return Util.handleException( inNode, inException);
      }
    }
    return null;
  }
}
