package branorel.server.xsl.page;

import telnovan.es.resources.MimeTypeTable;
import telnovan.es.server.AgentContext;
import telnovan.es.util.StringUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import branorel.markup.html.HTML;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XSLUtil
{
	Properties properties;
    private double pageContentPixelValue = 0;
    private URL  baseUrl = null;
    private HashMap imageCache = new HashMap();

	public String replace(String orig, String newStr, String base)
	{
		return StringUtil.replace(orig, newStr, base);
	}

	public String getHTMLEntitiesList()
	{
		return HTML.getEntitiesList();
	}

	public String formatForXML( String s)
	{
		String value = branorel.server.util.Util.formatForXML(s);

		return value;
	}

	public Node processChart(Node node, Hashtable table)
	{
		return Chart.process(node, table);
	}

	public Node processTable(Node node, Hashtable table)
	{
		return Table.process(node, table);
	}

	public void resetPixelContentWidth()
	{
		// Zero is also the starting value, so this restores the initial state.
		pageContentPixelValue = 0;
	}

	public void setPageContentPixelValue(double pPixelContentWidth)
	{
		pageContentPixelValue = pPixelContentWidth;
	}

	public double getPageContentPixelValue()
	{
		return pageContentPixelValue;
	}

	public NodeList createTableColumns( Node layout, Node tableBody )
	{
		// The properties are passed as they stand and are null until setProperties is called.
		return Util.createTableColumns(layout, tableBody, properties, this);
	}

	/**
	 *
	 * @param value The string to make valid for CFM.
	 * @return A string safe for CFM
	 */
	public String escapeCFMStringLiteral( String value )
	{
		return Util.escapeCFMStringLiteral(value);
	}
	
	public String escapeJavaStringLiteral( String value )
	{
		return Util.escapeJavaStringLiteral(value);
	}
	
	public String escapeVBStringLiteral( String value )
	{
		return Util.escapeVBStringLiteral(value);		
	}
	

	public String generateCFMErrorText(String message, String expression, boolean quotes)
	{
		return Util.generateCFMErrorText(message, expression, quotes);
	}
	
	public String generateJavaErrorText(String message, String expression)
	{
		return Util.generateJavaErrorText(message, expression);
	}
	
	public String generateVBErrorText(String message, String expression)
	{
		return Util.generateVBErrorText(message, expression);
	}
	

	 public Node getCSSAttributes(Node pStyleNode, String projectUrl, String stylesheet, String markupStyle, String width, String element, String classId)
	 {
		// Util builds the attribute node first; FoElement then updates that same node, and
		// width is used only in this second step.
		Node returnVal = Util.getCSSAttributes(pStyleNode, projectUrl, stylesheet, markupStyle, element, classId);

		FoElement temp = new FoElement(pStyleNode, returnVal, markupStyle,element, width, this);

		temp.updateElement();

		return returnVal;
	 }
	
	 public String getCommentLine()
	 {
		return Util.getCommentLine();
	}
	

	 public String getValue(Hashtable table, String key)
	 {
		// Values must be Strings, or this cast throws ClassCastException.
		return (String)table.get(key);
	}

	 public void putValue(Hashtable table, String key, String value)
	 {
		table.put(key, value);
	 }

	 public boolean containsKey(Hashtable table, String key)
	 {
		 return table.containsKey(key);
	 }

	 public class TypedURL {
		 boolean localResource = false;
		 URL url = null;

		 TypedURL(URL url)
		 {
			this.url = url;
		 }

		 TypedURL(URL url, boolean localResource)
		 {
			 this.localResource = localResource;
			 this.url = url;
		 }

		 public boolean isLocalResource()
		 {
			 return localResource;
		 }

		 public URL getUrl()
		 {
			 return this.url;
		 }

		 public String getKey()
		 {
			 return getUrl().toExternalForm();
		 }
	 }

	 public class ImageRef
	 {
		 String width;
		 byte[] bytes;

		 ImageRef(String width, byte[] bytes)
		 {
			 this.width = width;
			 this.bytes = bytes;
		 }

		public String getWidth() {
			return width;
		}

		public byte[] getBytes() {
			return bytes;
		}
	 }

	 /**
	  * Get the contents of a cached image in Base64 format suitable for inclusion in an xhtml/html file.
	  * @param imageFileLocation String that can be converted to a URL location string or a relative fileName for an image file
	  * @return a data URI holding the Base64 encoded image, or only the data URI prefix if the image is not cached
	  */
	 public String getImageSource(URL sourceUrl, String imageFileLocation)
	 {
		 // The prefix is returned unchanged when nothing is cached, so callers always receive a
		 // data URI string.
		 String dataUri = "data:image/auto;base64,";

		 // The location must resolve, because getKey is called on the result directly; the cache
		 // key is the URL's external form, so images stored with put must use that same string to
		 // be found.
		 ImageRef imageRef = get(resolveUrl(sourceUrl, imageFileLocation).getKey());

		 if (imageRef == null)
		 {
			 return dataUri;
		 }
		 else
		 {
			 try
			 {
				 // If encoding fails, the caller still gets the bare data URI prefix, the same
				 // value it gets for an uncached image.
				 dataUri += new String(branorel.server.util.Base64.encode(imageRef.getBytes()),"UTF-8");
			 }
			 catch (Exception ex)
			 {
				 // Ignore; only the prefix is returned
			 }

			 return dataUri;
		 }
	 }
	 /**
	  * Get a URL for the given image location. An absolute location is used as is; otherwise
	  * it is resolved against the base URL of this object.
	  * @return the resolved URL, or null if the location could not be resolved
	  */
	 public TypedURL resolveUrl(URL sourceUrl, String imageFileLocation)
	 {
		 URL sourceFileUrl = null;

		 try
		 {
			 // An absolute location is tried first; only when it fails to parse is the base URL
			 // used.
			 sourceFileUrl = new URL(imageFileLocation);
		 }
		 catch (Exception ex)
		 {
			try
			{
				sourceFileUrl = new URL(getBaseUrl(), imageFileLocation);
				// Only locations resolved against the base URL are flagged as local; absolute ones
				// keep the default of false.
				return new TypedURL(sourceFileUrl, true);  // resolved relative to the base URL, so marked as a local resource
			}
			catch (Exception ex2)
			{
				// Ignore we'll just return null
			}
		 }

		 // Null here means both the absolute and the relative attempts failed.
		 return sourceFileUrl == null ? null : new TypedURL(sourceFileUrl);
	 }

	 public String getContentWidth(URL sourceUrl, String imageFileLocation)
	 {
		 String width;

		 // As in getImageSource, the location must resolve before the cache lookup.
		 ImageRef imageRef = get(resolveUrl(sourceUrl, imageFileLocation).getKey());

		 if ( imageRef == null )
		 {
			 // An empty string means no width is known for an uncached image.
			 width = "";
		 }
		 else
		 {
			 width = imageRef.getWidth();
		 }

		 return width;
	 }

	 public String getPageEncoding()
	 {
		return StringUtil.getIANAEncoding();
	}
	 
    /**
     * Get the project root directory for the given resource path.
     *
     * @param resourcePath String representing the resource path
     *
     * @return String containing the path to the project directory
     */
	 public String getProjectRootPath(String resourcePath)
    {
    	return branorel.server.util.Util.getProjectRootPath(resourcePath);
	}
	

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	 public String getMimeType(String filename)
	 {
		 // A null or empty filename falls back to PNG; any other name is lowercased before the
		 // table lookup.
		 String mimeType = "image/png";

		 if ( filename != null )
		 {
			 if ( filename.length() > 0)
			 {
				 mimeType = MimeTypeTable.getMimeType(new AgentContext(), filename.toLowerCase());
			 }
		 }

		return mimeType;
	}



	public URL getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(URL baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * A second put with the same key replaces the earlier image and width.
	 */
	public void put(String referenceUrl, byte[] bytes, String pixelValue)
	{
		imageCache.put(referenceUrl, new ImageRef(pixelValue, bytes));
	}

	public ImageRef get(String referenceUrl)
	{
		return (ImageRef)imageCache.get(referenceUrl);
	}
}
