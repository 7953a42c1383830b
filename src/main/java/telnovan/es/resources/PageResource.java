package telnovan.es.resources;

import telnovan.es.server.AgentContext;
import telnovan.es.util.HTTPException;
import telnovan.es.util.Reply;
import telnovan.es.util.ReplyUtil;
import telnovan.es.util.Request;
import telnovan.es.util.StringUtil;
import telnovan.es.util.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import branorel.server.xsl.page.XSLUtil;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

//
// Extends FileResource with PageModel transformation awareness.
//
public class PageResource extends FileResource {

    /**
     * Stylesheet key for every type that is not one of the page types below, so all FO output
     * formats share the transform compiled for "fo".
     */
    static protected String DEFAULT_TYPE = "fo";
    /**
     * Page types are stored in lower case, and isValidType lowercases its argument before looking
     * here.
     */
    static protected Vector types = new Vector();
    /**
     * Compiled Templates keyed by type, written only while transformLock is held. Templates can be
     * shared between threads because each render makes its own Transformer.
     */
    static protected Hashtable transforms = new Hashtable();
    static protected Object transformLock = new Object();
    /**
     * Inches per centimetre (1 cm ≈ 0.3937 in), applied to layout values ending in "cm".
     */
    static protected double conversionFactor = 0.393700787;
    /* Minimum content width in pixels used for the page count computation */
    static protected int defaultPagePixels = 1000;

    // cache document object when not modified.
    protected long pageStamp = -1;
    /**
     * Parsed page cached for this resource, copied for each request. It is reused only while pageStamp
     * equals lastModified.
     */
    protected Document page = null;

    static {
        types.addElement("asp");
        types.addElement("cfm");
        types.addElement("jsp");
        types.addElement("jsptag");
        types.addElement("aspx");
        types.addElement("aspx.vb");
    }

    public PageResource() {
        debug("PageResource started");
        debugName = "PageResource";

        // Set the debugging flags
        debugFlags = 1048576L;
    }

    //
    // Static methods
    //
    public static boolean isValidType(String type) {
        return isValidType(type, true);
    }

    /**
     * With fo false only the page types count. render uses that form to choose between returning
     * the raw transform output and passing it on to FOResource.
     */
    public static boolean isValidType(String type, boolean fo) {

        // No type given
        if (type == null)
            return false;

        // Check for FOType 
        if (fo && FOResource.isValidType(type))
            return true;

        // Valid Type
        return types.contains(type.toLowerCase());
    }

    //
    // Protected Methods
    //

    //
    // Returns the compiled stylesheet for the type, cached once per type.
    //
    protected Templates getTransform(String type) {

        // Force a valid (reasonable default) type
        if (!isValidType(type, false))
            type = DEFAULT_TYPE;

        // One template per type.
        Templates transform = (Templates)transforms.get(type);

        // Test synchronously
        if (transform == null) {
            // Checked again under the lock so that concurrent first requests compile the
            // stylesheet only once.
            synchronized (transformLock) {

                // Now we know
                transform = (Templates)transforms.get(type);
                if (transform == null) {
                    try {

                        // Create a new factory
                        TransformerFactory factory = TransformerFactory.newInstance();

                        // Read XSLT file (default in html directory)
                        String xslFile = agentContext.getProperty("PageTransform-"+type,
                                                                  "page-"+type+".xsl");
                        // Stylesheet names resolve against HtmlDir, default "html". The
                        // PageTransform-<type> property overrides the default name
                        // page-<type>.xsl.
                        String htmlDir = getProp("HtmlDir", "html");
                        String xslPath = new File(new File(htmlDir), xslFile).toString();
                        Source source = new StreamSource(new File(xslPath));

                        // Compile transform
                        transform = factory.newTemplates(source);

                    } catch (Exception excp) {
                        // A failed compile is not cached, so the next request for the type tries
                        // again. The null return makes render throw, and get then replies with an
                        // internal server error.
                        excp.printStackTrace();
                        transform = null;
                    }
                } 

                if (transform != null) {
                    transforms.put(type, transform);
                }
            }
        }

        return transform;
    }


    //
    // Load the page (as a DOM Document), but reuse the previous parse
    // if the file has not been modified.
    //
    protected synchronized Document loadPage(Request httpRequest) throws Exception {
    
        // Parse XML Page query
        if (pageStamp > 0 &&
            (pageStamp == lastModified)) {
            debug("USING CACHED: "+url);
        } else {
            debug("PARSING: "+url);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Reader reader = new StringReader (getContentString());
            page = builder.parse (new InputSource (reader));
            // A stamp of -1 or 0 never counts as cached, so the first call always parses.
            pageStamp = lastModified;
        }

        // Each caller gets its own copy, made under the lock, so renders never share one DOM.
        return (Document) page.cloneNode(true);
    }

    //
    // If a valid "type" parameter is given, transform the page with the
    // stylesheet for that type and reply the rendered content.
    //
    // Forward the call to the base class (to fetch ordinary files) if no
    // valid type is given.
    //
    @Override
    public void get(Request httpRequest, Reply httpReply)
        throws HTTPException
    {
        String type = httpRequest.getParameter("type");

        // No valid type: serve as an ordinary file.
        if (type == null ||
            type.trim().length() == 0 ||
            !isValidType(type)) {
            // Requests without a usable type get the plain file bytes.
            super.get(httpRequest, httpReply);
            return;
        }

        // The read lock is released on both the success path and the exception path below.
        acquireReadLock();
        try {

            // The content
            type = type.toLowerCase();

            // Render using FULL Path name
            debug("PageResource rendering");

            // Prepare parameters
            Hashtable params = new Hashtable();
            params.put("baseURL", httpRequest.getURL());

            // Prepare variables for url parameters
            Hashtable variables = new Hashtable();
            variables.put("pglFilePath",url);
            // Request parameters join pglFilePath in the "variables" table, and computePageCount
            // later reads the layout options from it.
            URLUtil.addParametersToHashtable(httpRequest, variables);
            params.put("variables", variables);

            //Convenience object to use in stylesheets
            XSLUtil xslUtil =  new XSLUtil();
            xslUtil.setBaseUrl(httpRequest.getURL());
            xslUtil.setProperties(agentContext);
            // The FO branch of render reads "util" and "variables" back from this table, so both
            // must stay present.
            params.put("util", xslUtil);

            // Remove the type parameter
            params.remove("type");

            // Create XHTML/FO stylesheet transform (after checking param type)
            byte content[] = render(agentContext, type, getTransform(type), loadPage(httpRequest), params);

            // Set the content header type
            String mimeType = MimeTypeTable.getMimeType(agentContext, type);
            String name = StringUtil.replaceFileExtension(this.name, type);
            addHeaders(httpReply, mimeType, name);

            // Set output stream and send it off
            httpReply.setContent(content);
            debug("PageResource sending reply");

            releaseReadLock();

        } catch (Exception excp) {

            releaseReadLock();
            ReplyUtil.internalServerError(httpReply, excp);
        }
    }

    //
    // Convert XML file into other kinds of files ...
    //
    public static byte[] render(AgentContext agentContext,
                                String type,
                                String rawTransform,
                                String rawContent, 
                                Hashtable params) throws Exception {

        // Both strings are parsed on every call, and nothing is cached on this path.
        return render(agentContext, type,
                      new StreamSource(new StringReader(rawTransform)),
                      new DOMSource(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(rawContent)))),
                      params);
    }

    public static byte[] render(AgentContext agentContext,
                                String type,
                                Templates transform,
                                Document content, 
                                Hashtable params) throws Exception {

        // A new Transformer is made per call because one Transformer must not be used by two
        // threads, while the Templates can be shared.
        return render(agentContext, type, transform.newTransformer(), new DOMSource(content), params);
    }

    //
    // Render XML content with the given stylesheet source
    // 
    public static byte[] render(AgentContext agentContext,
                                String type,
                                Source xslSource,
                                Source xmlSource, 
                                Hashtable params) throws Exception {


        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transform = factory.newTransformer(xslSource);
        return render(agentContext, type, transform, xmlSource, params);

    }

    public static byte[] render(AgentContext agentContext,
                                String type,
                                Transformer transform,
                                Source xmlSource, 
                                Hashtable params) throws Exception {


        // The whole result is buffered in memory before FO processing or return.
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        Result result = new StreamResult(output);


        // Pass the parameters to the stylesheet
        Enumeration keys = params == null ? null : params.keys();
        while (keys != null && keys.hasMoreElements()) {

            // Pull Key/Value
            String key  = (String)keys.nextElement();
            Object value = params.get(key);

            // Skip empty
            if (key != null && value != null) {
                transform.setParameter(key, value);
            }
        }


        // Force encoding
        transform.setOutputProperty(OutputKeys.ENCODING, StringUtil.getIANAEncoding());

        // The encoding is set before transform() so that it applies to this output.
        transform.transform(xmlSource, result);

        // Non-FO page types return the transformed output directly,
        // FO types are rendered further by FOResource.
        if (isValidType(type, false)) {

            // Reply XML
            return output.toByteArray();

        } else {

            // Calculate page count
            //   1) Lookup values for calculation
            Hashtable variables = (Hashtable) params.get("variables");

            // FO types require a params table holding a "util" XSLUtil and a "variables"
            // Hashtable. A null params table or a missing entry throws here or in
            // computePageCount.
            XSLUtil xslUtil = (XSLUtil) params.get("util");
            double pixWidth = xslUtil.getPageContentPixelValue();

            //   2) Get numerical value and compute page count ...
            double pageCount = new Double(computePageCount(pixWidth, variables));

            // Parse again to add fo-table-cell widths
            reformatFoMarkup(output);

            // Use FO to convert to other pagetypes
            return FOResource.render(agentContext, type, output.toByteArray(), Double.valueOf(pageCount));
        }
    }

    private static void reformatFoMarkup(ByteArrayOutputStream output) throws Exception{
        
        // Parse the output into a DOM
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Reader reader = new StringReader (StringUtil.newString(output.toByteArray()));
        Document page = builder.parse (new InputSource (reader));

        // Cleared only after the bytes were parsed, so the marked-up DOM replaces the original
        // output instead of being appended to it.
        output.reset();
        
        // Marks every fo:table-cell element before the tree is written back.
        FoTableWidthsMarkup markup = new FoTableWidthsMarkup("fo:table-cell","", false, true,false, false);
        markup.traverseNode(page);
        Source source = new DOMSource(page);
        Result result = new StreamResult(output);

        // Write the marked-up DOM back into the output
        Transformer transform = TransformerFactory.newInstance().newTransformer();
        // A transformer made without a stylesheet copies the tree unchanged.
        transform.transform(source, result);

    }

    private static double computePageCount(double pixWidth, Hashtable variables){
        
        // Missing layout values fall back to FOResource.LAYOUT_DEFAULTS at the same index: 1 is
        // the page width, 4 the left margin and 5 the right margin.
        String pwidth = (String) variables.get(FOResource.LAYOUT_OPTIONS[1]);
        pwidth = (pwidth==null) ? FOResource.LAYOUT_DEFAULTS[1] : (String) variables.get(FOResource.LAYOUT_OPTIONS[1]);
        
        String lmargin = (String)variables.get(FOResource.LAYOUT_OPTIONS[4]);
        lmargin = (lmargin==null) ? FOResource.LAYOUT_DEFAULTS[4] : (String) variables.get(FOResource.LAYOUT_OPTIONS[4]);
        
        String rmargin = (String) variables.get(FOResource.LAYOUT_OPTIONS[5]);
        rmargin = (rmargin==null) ? FOResource.LAYOUT_DEFAULTS[5] : (String) variables.get(FOResource.LAYOUT_OPTIONS[5]);
        
        // Each value ends in a two-letter unit that is cut off. A "cm" value is scaled by
        // conversionFactor, and any other suffix is used as is. For example, "21cm" gives 21 ×
        // 0.3937 ≈ 8.27. A value shorter than two characters throws.
        double pageWidth = Double.parseDouble(pwidth.substring(0, pwidth.length() - 2)) * ((pwidth.endsWith("cm"))?conversionFactor:1);
        double lmarginVal = Double.parseDouble(lmargin.substring(0, lmargin.length() - 2)) * ((lmargin.endsWith("cm"))?conversionFactor:1);
        double rmarginVal = Double.parseDouble(rmargin.substring(0, rmargin.length() - 2)) * ((rmargin.endsWith("cm"))?conversionFactor:1);
        double contentWidth = pageWidth - (lmarginVal + rmarginVal);
        // A width below defaultPagePixels is raised to it, and the quotient is rounded down. A
        // zero content width yields Infinity.
        double pageCount  = Math.floor(((pixWidth<defaultPagePixels)?defaultPagePixels:pixWidth)/contentWidth);

        return pageCount;
    }

}
