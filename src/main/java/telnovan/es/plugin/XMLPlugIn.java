/*
 * Supplies rows by parsing XML with a parser class chosen at run time. retrieveData first checks
 * the xml licence, then merges params and defaults and reads every option from the merged table:
 * parserClassName picks the parser through createParser, a non-empty xmlString is parsed inline,
 * and otherwise fileName is resolved against the context URL and opened as a stream. The parser's
 * parse result is returned unchanged as the row array.
 */
package telnovan.es.plugin;

import telnovan.es.util.License;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Hashtable;

import branorel.server.api.XMLParserInterface;
import branorel.util.NFUtil;

import org.xml.sax.InputSource;

public class XMLPlugIn extends NDSPlugInAdapter {
	private int parserCount = 0;

	public XMLPlugIn(String name){
		super(name);
		debug("Loading plugin " + name);
	}


	@Override
	public Object[][] retrieveData(URL contextURL, Hashtable defaults, Hashtable params) {

		// Without the licence nothing is read and a RuntimeException is thrown.
		if (!License.isAvailable(null, "xml")) {
			throw new RuntimeException("Unlicensed for data access using xml");
		}

		Hashtable prop = mergeHashtables(params,defaults);

     	XMLParserInterface xmlpi = createParser( (String) prop.get("parserClassName") );
   	
		InputSource  source = null;

		String xmlString = (String) prop.get("xmlString");
		if(xmlString != null && xmlString.length() > 0 ){
			debug("attempting to use inline xml string");
			StringReader sread = new StringReader( xmlString );
			source = new InputSource( sread );
		} else {
			String filename = (String) prop.get("fileName");
			URL filenameURL;
			try{ 
				filenameURL= NFUtil.getFileURL(filename, contextURL.toString());
				String switchFn = filenameURL.toExternalForm();
				debug("attempting to open XML file " + switchFn);
				InputStream fileIs = filenameURL.openStream();
				source = new InputSource( fileIs );
			} catch (Exception e){
				e.printStackTrace();
				debug("Can't open XML filename " + filename );
			}

		}

     	if (source == null) throw new  RuntimeException("No source data for XMLPlugin"); 

     	Object obj[][] = xmlpi.parse(source,prop);
     	return obj;
	}

    /* Now create a parser
     *
     */
    
    private XMLParserInterface createParser(String parserClass) {

      try{
      		if (parserClass == null) 
      			parserClass = "telnovan.es.plugin.NCXMLParser";
      		
      		// The class is loaded by name and built with its no-argument constructor; any failure,
      		// including a class that is not an XMLParserInterface, becomes a RuntimeException.
      		Class xmlpiClass = Class.forName( parserClass );
      		Object obj  = xmlpiClass.newInstance();
      		return ( (XMLParserInterface) obj);
      	
      }catch (Exception e){
		  e.printStackTrace();
		  throw new RuntimeException("XML Parser not instantiated");
      }
    }
    
    
}
