/*
 * Turns an XML document of <r> row elements containing <c v="..."/> cells into a 2D array. It acts
 * as its own SAX content and error handler. parse() configures a SAXParser with validation and
 * external entity loading turned off, then runs it over the source. startElement and endElement
 * build one ArrayList per <r> and track the widest row. convertData() then pads shorter rows with
 * nulls to that width. Parse failures of any kind are printed to System.err and make parse()
 * return null.
 */
package telnovan.es.plugin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import branorel.server.api.XMLParserInterface;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class NCXMLParser extends DefaultHandler implements XMLParserInterface {

   /**
    * Rows collected during the current parse, recreated by startDocument().
    */
   private Vector rows = null;

   private ArrayList currentRow = null;

   /**
    * Widest row seen, counted in <c> elements, which sets the width of every output row.
    */
   private int maxColumns = 0;

   /**
    * Counts every <c> in the current row, even one whose attributes are absent and so adds no
    * value.
    */
   private int columnCount = 0;

   // handler methods

   /**
    * Start document.
    */
   @Override
   public void startDocument() {
      rows = new Vector();
   } // startDocument()

   /**
    * Start element.
    */
   @Override
   public void startElement(String uri, String localName, String qName,
       Attributes attrs) {

      if (qName.equalsIgnoreCase("cache")) {

      }
      if (qName.equalsIgnoreCase("data")) {
      }

      // rows look like <r><c v="..."/><c v="..."/></r>
      if (qName.equalsIgnoreCase("r")) {
         // Each <r> starts a new row. Cells are appended to currentRow until the matching end tag.
         columnCount = 0;
         currentRow = new java.util.ArrayList();
      }

      if (qName.equalsIgnoreCase("c")) {
         columnCount++;
         if (null != attrs) {
            // A <c> without a v attribute adds null, so the cell position is still held.
            String v = attrs.getValue("v");
            currentRow.add(v);
         }

      }
   } // startElement(String,String,String,Attributes)

   /**
    * End element.
    */
   @Override
   public void endElement(String uri, String localName, String qName) {
      if (qName.equalsIgnoreCase("r")) {
         // The row is stored and the widest width updated only when </r> is reached.
         if (columnCount > maxColumns)
            maxColumns = columnCount;
         rows.add(currentRow);
      }
   } // endElement(String,String,String)

   /**
    * End document.
    */
   @Override
   public void endDocument() {
   } // endDocument()

   //
   // ErrorHandler methods
   //

   /** Warning. */
   @Override
   public void warning(SAXParseException ex) {
      System.err.println("[Warning] " + formatLocation(ex) + ": "
          + ex.getMessage());
   }

   /** Error. */
   @Override
   public void error(SAXParseException ex) {
      System.err.println("[Error] " + formatLocation(ex) + ": "
          + ex.getMessage());
   }

   /** Fatal error. */
   @Override
   public void fatalError(SAXParseException ex) throws SAXException {
      System.err.println("[Fatal Error] " + formatLocation(ex) + ": "
          + ex.getMessage());
      // Rethrowing stops the parse. Warnings and recoverable errors are only printed, and the
      // parse goes on.
      throw ex;
   }

   //
   // Private methods
   //

   /** Returns a string of the location. */
   private String formatLocation(SAXParseException ex) {
      StringBuffer str = new StringBuffer();

      String systemId = ex.getSystemId();
      if (systemId != null) {
         int index = systemId.lastIndexOf('/');
         if (index != -1)
            systemId = systemId.substring(index + 1);
         str.append(systemId);
      }
      str.append(':');
      str.append(ex.getLineNumber());
      str.append(':');
      str.append(ex.getColumnNumber());

      return str.toString();

   } // formatLocation(SAXParseException):String

   /**
    * Sets the specified feature on the parser, ignoring exceptions if the
    * parser does not recognise the feature.
    */
   protected static void setFeature(XMLReader parser, String uri, boolean value) {
      // Features this parser does not recognize are skipped, so parsing runs with whatever subset
      // was accepted.
      try {
         parser.setFeature(uri, value);
      } catch (Exception exception) {
         /* This parser does not support this feature */
      }
   } // setFeature(XMLReader,String,boolean)

   public Object[][] parse(InputSource source) {

      Object[][] data = null;
      try {

         SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
         XMLReader reader = parser.getXMLReader();

         // Instantiate a SAX parser to parse the passed base XML file and
         // delegate parsing to the registered ContentHandler.
         //
         NCXMLParser.setFeature(reader,
             "http://xml.org/sax/features/validation", false);
         NCXMLParser.setFeature(reader,
             "http://xml.org/sax/features/namespaces", false);
         NCXMLParser.setFeature(reader,
             "http://apache.org/xml/features/validation/schema", false);
         NCXMLParser.setFeature(reader,
             "http://apache.org/xml/features/validation/schema-full-checking",
             false);
         // Do not resolve external entities or external DTDs
         NCXMLParser.setFeature(reader,
             "http://xml.org/sax/features/external-general-entities", false);
         NCXMLParser.setFeature(reader,
             "http://xml.org/sax/features/external-parameter-entities", false);
         NCXMLParser.setFeature(reader,
             "http://apache.org/xml/features/nonvalidating/load-external-dtd",
             false);

         // This object receives both the content callbacks and the error callbacks.
         reader.setContentHandler(this);
         reader.setErrorHandler(this);
         reader.parse(source);
      } catch (Exception ex) {
         // Any exception, including the one rethrown by fatalError, ends here, and the caller gets
         // null instead of partial data.
         ex.printStackTrace(System.err);
         return null;

      }

      data = convertData();
      return data;
   }

   @Override
   public Object[][] parse(InputSource source, java.util.Hashtable params) {
      // The params table is ignored, and parsing is the same as the single-argument form.
      return parse(source);
   }

   /** Converts the collected rows to a 2D array padded to the widest row. */
   protected Object[][] convertData() {
      Object[] r;
      Object[][] rows2d = new Object[rows.size()][];

      for (int i = 0; i < rows.size(); i++) {

         r = ((java.util.ArrayList) rows.elementAt(i)).toArray();
         // Example: rows with 3 values and 1 value give maxColumns 3, so the second row becomes
         // [v, null, null].
         if (r.length == this.maxColumns) {
            rows2d[i] = r;
         } else {
            Object[] r2 = new Object[this.maxColumns];

            for (int j = 0; j < r.length; j++) {
               r2[j] = r[j];
            }
            rows2d[i] = r2;
         }

      }

      return rows2d;
   }
}
