/*
 * Fetches a named chart from a project as SVG and returns it as a DOM node. process reads the
 * element's name, project and redraw attributes and merges the element's variables with the
 * caller's parameters. It then drops drilldown, forces SVG output and appends a script that turns
 * off build animation. Finally it fetches the content, strips its DOCTYPE and transforms it
 * through the shared svg.xsl template; a non-element input returns null, and any failure goes to
 * Util.handleException.
 */
package branorel.server.xsl.page;

import telnovan.es.util.StringUtil;

import java.util.Hashtable;

import javax.xml.transform.Templates;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Chart
{
  protected static final String    NAME            = "name";
  protected static final String    PROJECT         = "project";
  /**
   * Loaded once at class initialization; STYLESHEET_FILE is a compile-time constant, so its value
   * is already set here even though it is declared below.
   */
  protected static       Templates STYLESHEET      = Util.loadTemplate( Chart.class, Chart.STYLESHEET_FILE);
  protected static final String    STYLESHEET_FILE = "svg.xsl";

  protected static final String    DRILLDOWN       = "drilldown";
  protected static final String    REDRAW          = "redraw";
  protected static final String    TYPE            = "type";
  protected static final String    SVG             = "svg";                   // Parameter value
  
  private static final String      ANIMATION_OFF_SCRIPT = "BuildAnimationEnabled = OFF;";

  public static Node process(Node inNode, Hashtable inParameters)
  {
    // Only element nodes carry the attributes read below; anything else, null included, returns
    // null.
    if ( (inNode != null) && (inNode instanceof Element))
    {
      Element   lElement = (Element)inNode;
      String    lName    = lElement.getAttribute( NAME);
      String    lProject = lElement.getAttribute( PROJECT);
      String    lRedraw  = lElement.getAttribute( REDRAW);
      Hashtable lParams  = Util.getVariables( lElement, inParameters);

      // Any drilldown variable from the element or the caller is dropped, so it never reaches
      // getContent.
      lParams.remove( DRILLDOWN);  // Remove the drilldown flag.
      lParams.put( TYPE, SVG);     // Request SVG output.

      // Disable SVG build animations by appending the script to any existing "append" value.
      String lCurrentAppend = (String)lParams.get( "append");
      // For example, an existing append of "x();" becomes "x();BuildAnimationEnabled = OFF;", and
      // an absent one becomes just the script.
      lParams.put( "append", ((lCurrentAppend != null) ? lCurrentAppend : "")+ANIMATION_OFF_SCRIPT);
      
      // DOM getAttribute returns an empty string rather than null for a missing attribute, so this
      // copies the element's redraw value, possibly empty, over any inherited one.
      if ( lRedraw != null)
      {
        lParams.put( REDRAW, lRedraw);
      }

      try
      {
        String lSVG = StringUtil.newString( Util.getContent( lProject, lName, lParams));

        // Strip the DOCTYPE declaration.
        lSVG = Util.strip( lSVG, "<!DOCTYPE", ">");

        // The same compiled Templates is shared by every call.
        return Util.transformToDOM( lSVG, STYLESHEET);
      }
      catch ( Exception inException)
      {
        // Errors from fetching, stripping or transforming are all passed to the handler together
        // with the original node.
        return Util.handleException( inNode, inException);
      }
    }
    return null;
  }
}
