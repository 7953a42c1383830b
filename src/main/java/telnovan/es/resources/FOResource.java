/*
 * Serves a file holding XSL-FO markup either as stored or rendered by Apache FOP into the format
 * named by the request's type parameter. It also offers static helpers that wrap an fo:block body
 * in a one-page-master FO document. get checks the type against the types table, and render maps
 * it to an output MIME type. The fo type, unknown types and null return the input bytes unchanged.
 * Other types pass through scaleFontSizes and then a FOP instance built from the configuration
 * that getFOPConfiguration loads once into fopCfg, all inside renderLock so these renders run one
 * at a time.
 */
package telnovan.es.resources;

import telnovan.es.server.AgentContext;
import telnovan.es.util.HTTPException;
import telnovan.es.util.Reply;
import telnovan.es.util.ReplyUtil;
import telnovan.es.util.Request;
import telnovan.es.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import branorel.markup.html.HTML;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * A <code>FileResource</code> contains information about any generic file.
 *
 * <br>FOResource provides additional support for getting content as
 * <i>text/fo</i> or possibly as one of the render types.
 *
 * @see Request
 * @see ResourceFactory
 * @see Resource
 */
public class FOResource extends FileResource implements MimeConstants
{
  /**
   * Maps a file extension to the MIME output format handed to FOP; isValidType and getRenderer
   * lowercase the key first, so "PDF" and "pdf" behave alike.
   */
  protected static Hashtable types = new Hashtable();
  protected static final String RENDER_FO  ="text/fo";
  protected static final String RENDER_CSV  ="text/csv";

  static
  {
      types.put("xml",         "image/svg+xml");
      types.put("mif",         "application/mif");
      types.put("pcl",         "application/x-pcl");
      types.put("pdf",         "application/pdf");
      types.put("ps",         "application/postscript");
      types.put("svg",         "image/svg+xml");
      types.put("txt",         "text/plain");
      // fo maps to RENDER_FO, which render treats as no rendering, so type=fo returns the stored
      // FO bytes unchanged.
      types.put("fo",         RENDER_FO);
      types.put("csv",         RENDER_CSV);
  }

  public FOResource( )
  {
    debug("FOResource started");
    debugName="FOResource";
    debugFlags = 1048576L;
  }

  public static boolean isValidType(String strType)
  {
      if(strType==null)
          return false;
      // Only a non-null table entry counts: "Pdf" lowercases to "pdf" and is valid, while "doc"
      // has no entry and is not.
      return types.get(strType.toLowerCase())!=null;
  }
  
  /**
   * Renders only when the type parameter is non-blank and in the types table; anything else,
   * including no parameter, falls back to FileResource.get and serves the file as stored.
   */
  public void get(Request request, Reply reply) throws HTTPException
  {
    String type = request.getParameter("type");
    if (type!=null &&
      type.trim().length()!=0 &&
      isValidType(type))
    {
      acquireReadLock();
      try
      {
        type = type.toLowerCase();
        byte[] b;
          
          debug("FOResource rendering");
          // Renders the stored contents with no resolution override; the reply gets the MIME type
          // from MimeTypeTable and a file name passed through StringUtil.replaceFileExtension with
          // the type.
          b=render(agentContext, type,
          getContents(),
          null);
        addHeaders(reply, MimeTypeTable.getMimeType(agentContext, type), 
          StringUtil.replaceFileExtension(name, type));
        reply.setContent(b);
        debug("FOResource sending reply");
        // Released here on success and in the catch on failure, where a render error becomes an
        // internal server error reply.
        releaseReadLock();
      }
      catch (Exception e)
      {
        releaseReadLock();
        ReplyUtil.internalServerError(reply, e);
      }
    }
    else super.get(request, reply);
  }
    
    public static final String PX_PAGE_WIDTH= "pageWidth";
    
    /**
     * Parallel to LAYOUT_OPTIONS: index i holds the fallback for option i, so page-height 11in and
     * page-width 8.5in give a portrait letter page with 1in margins.
     */
    public static final String[] LAYOUT_DEFAULTS={"11in" ,"8.5in" ,"1in" ,"1in" ,"1in" ,"1in"};
    public static final String[] LAYOUT_OPTIONS={"page-height" ,"page-width" ,"margin-top" ,"margin-bottom" ,"margin-left" ,"margin-right"};
    
    /**
     * Each LAYOUT_OPTIONS attribute takes its value from props or else the matching default, so
     * props {margin-top=0.5in} yields margin-top="0.5in" with 1in for the other margins. The
     * string ends inside an open 10pt fo:block, so getPagePostamble must follow the body to close
     * block, flow, page-sequence and root. With bProvideDoctypeEntities, HTML entity declarations
     * go into an internal DOCTYPE so entity references in the body can parse.
     */
    public static String getPagePreamble(boolean bProvideDoctypeEntities, Hashtable props)
    {
        StringBuffer sbRet=new StringBuffer();
        sbRet.append("<?xml version=\"1.0\" " + StringUtil.getEncodingForXMLPI() + "?>\n");
        if(bProvideDoctypeEntities)
        {
            sbRet.append("<!DOCTYPE fo:root [\n");
            sbRet.append(HTML.getEntitiesList());
            sbRet.append("]>\n");
        }
        sbRet.append("<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">\n");
        sbRet.append("<!-- defines the layout master -->\n");
        sbRet.append("<fo:layout-master-set>\n" );
        
        sbRet.append("<fo:simple-page-master master-name=\"first\" \n" );
  
        for (int i=0; i<LAYOUT_OPTIONS.length; i++)
        {
            sbRet.append(LAYOUT_OPTIONS[i]);
            sbRet.append("=\"");
            sbRet.append(getValue(props, LAYOUT_OPTIONS[i], LAYOUT_DEFAULTS[i]));
            sbRet.append("\" ");
        }
    
        sbRet.append(">\n" );
        sbRet.append("<fo:region-body/>\n" );
        sbRet.append("</fo:simple-page-master>\n" );
        sbRet.append("</fo:layout-master-set>\n" );
        sbRet.append("<!-- starts actual layout -->\n" );
        sbRet.append("<fo:page-sequence master-reference=\"first\">\n" );
        sbRet.append("<fo:flow flow-name=\"xsl-region-body\">\n" );
        sbRet.append("<fo:block font-size=\"10pt\">\n" );
        return sbRet.toString();
    }
    
    /**
     * Falls back to strDefault when props or key is null or the key is absent; otherwise returns
     * the stored value's toString.
     */
    protected static String getValue(Hashtable props, String key, String strDefault)
    {
        Object objRet=null;
        if(props!=null && key!=null)
            objRet=props.get(key);
        return (objRet==null)? strDefault  :  objRet.toString();
    }
    
    public static String getPagePostamble(Hashtable props)
    {
        StringBuffer sbRet=new StringBuffer();
        sbRet.append("</fo:block>\n");
        sbRet.append("</fo:flow>\n" );
        sbRet.append("</fo:page-sequence>\n" );
        sbRet.append("</fo:root>");
        return sbRet.toString();
    }

     public static String createPage(String strBody, Hashtable props)	throws Exception
     {
       return createPage(strBody, false, props);
     }
    
    /**
     * Take a passed body, which should contain fo:blocks and use it as the body of a page.
     * @param strBody
     * @return
     * @throws Exception
     */
    public static String createPage(String strBody, boolean bProvideDoctypeEntities, Hashtable props)	throws Exception
    {
        // The result is well-formed only if strBody is; the two-argument overload passes false for
        // bProvideDoctypeEntities.
        return getPagePreamble(bProvideDoctypeEntities,props)
          +strBody
          +getPagePostamble(props);
    }

	public static byte[] render(AgentContext agentContext,
		String strType,
		String strXML)
		throws Exception
	{
		return render(agentContext, strType, StringUtil.getBytes(strXML), null);
	}

  /**
   * Shared by every render; it stays null until a load succeeds, so a failed load is tried again
   * on the next call.
   */
  protected static Configuration fopCfg=null;
  protected static final Object  renderLock  =new Object();
  /**
   *  get the FOP configuration once loaded from the FOPConfig from the config file
   */
  public static Configuration getFOPConfiguration(AgentContext agentContext) throws Exception
  {
    // The null check itself is not locked; when reached from render it runs under renderLock. The
    // file named by the FopConfigFile property is loaded with the $-prefixed properties from
    // getContextProperties for token substitution, then parsed into an Avalon Configuration.
    if(fopCfg  ==null)
    {
	  //the config file may contain context property tokens such as {$RootDir}
	  String fopCfgXml=HttpResource.loadServerFile(agentContext, null,
	  	agentContext.getProperty("FopConfigFile"), getContextProperties(agentContext), true).toString();

		try
		{
		  DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
		  fopCfg  =builder.build(new InputSource(new java.io.StringReader(fopCfgXml)));
		}
		  catch( Exception e )
		{
		  throw e;
		}
     }

    return fopCfg;
  }
  
  public static byte[] render(AgentContext agentContext,
  	String strType,
    byte[] inBuff,
    Double hres)
    throws Exception
  {
    // getRenderer falls back to RENDER_FO for null or unknown types, so those also return inBuff
    // without taking the lock.
    String strRender=getRenderer(strType);
    //if it's not a renderer but simply text/fo then just return the original
    if(strRender.equals(RENDER_FO))
        return inBuff;
        
    synchronized(renderLock){
      ByteArrayOutputStream out=new ByteArrayOutputStream();
      
      FopFactory fopFactory=FopFactory.newInstance();
      //Read configuration in
      fopFactory.setUserConfig(FOResource.getFOPConfiguration(agentContext));
        
    //convert point font sizes to pixels at the factory's source resolution
    double pageResolution = fopFactory.getSourceResolution();
    
    // Scaling uses the source resolution read before hres is applied, so hres changes only what
    // FOP uses, not the font-size conversion.
    byte[] b = scaleFontSizes(inBuff, pageResolution);        
          
    //setup a document handler
    if(hres!=null)
    {
      fopFactory.setSourceResolution(hres.floatValue());
    }
    
    Fop fop=fopFactory.newFop(strRender, out);
    
    // An identity transform streams the scaled FO text as SAX events into FOP's handler, which
    // writes the rendered bytes into out.
    Transformer transformer=TransformerFactory.newInstance().newTransformer();
    Source src=new StreamSource(new java.io.StringReader(StringUtil.newString(b)));
    Result res=new SAXResult(fop.getDefaultHandler());
    transformer.transform(src, res);
    return out.toByteArray();
    }
  }

    protected static String getRenderer(String strType)
    {
        String strRet=(strType==null)? null  :  (String)types.get(strType.toLowerCase());
        if(strRet==null)
            strRet=RENDER_FO;
        return strRet;
    }
	/**
	 * Get all dynamic properties for this context
	 * these should be prepended with $ e.g.: $RootDir
	 */
	private static Hashtable getContextProperties(AgentContext agentContext)
	{
		// Each property name gains a $ prefix, so RootDir becomes the key $RootDir.
		Hashtable ht  =new Hashtable();
		Enumeration e = agentContext.propertyNames();
		while (e.hasMoreElements())
		{
		  String strName = (String) e.nextElement();
		  ht.put("$" + strName, agentContext.getProperty(strName) );
		}
		return ht;
	}

    /**
     * Parses the FO bytes into a DOM with external general and parameter entities switched off.
     * PointToPixelMarkup then rewrites font-size values across the tree, and an identity
     * transformer serialises the changed DOM back to bytes. The resolution is truncated to an int,
     * so 96.7 becomes 96.
     */
    private static byte[] scaleFontSizes(byte[] foData, double pageResolution) throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(StringUtil.newString(foData))));
    
    //Transform from point to pixels
    PointToPixelMarkup fontSizeMarkup = new PointToPixelMarkup("font-size", "", false, false,  true, true, (new Double(pageResolution)).intValue());
    fontSizeMarkup.traverseNode(doc);
    
    DOMSource domSrc = new DOMSource(doc);
    StreamResult result = new StreamResult(baos);
    TransformerFactory tFactory = TransformerFactory.newInstance();
    Transformer transformer = tFactory.newTransformer();
    transformer.transform(domSrc, result);
    
    return baos.toByteArray();
  }
  
}
