package branorel.server.api;

import java.util.Hashtable;

import org.xml.sax.InputSource;

/**
   * Allows external parsing of XML data (in order to do transformations or anything else).
   * @param document in the form of an InputSource
   * @param tableData hashtable of data parsed from the XML request
   * @return a 3-dimensional array of data values.
   * Each data value is in the form
   * data[first series][x or y][first data point]
   * <p><b>Example</b> NetStorage example</p>
   * <pre>
   * output[0][0][0]=1; //first value of first series
   * output[0][0][1]=2; //second value of first series
   * output[0][0][2]=3; //third value of the first series
   * output[0][1][0]=10; //first value of first series (y-value)
   * output[0][1][1]=11; //second value of first series (y-value)
   * output[0][1][2]=12; //third value of first series (y-value)
   * output[1][0][0]=1; //first value of second series
   * output[1][0][1]=2; //second value of second series
   * output[1][0][2]=3; //third value of the second series
   * output[1][1][0]=15; //first value of second series (y-value)
   * output[1][1][1]=16; //second value of second series (y-value)
   * output[1][1][2]=17; //third value of second series (y-value)
   * </pre>
   * <p>
   * <b>Example</b> non-NetStorage example<br>
   * Note that the x and y tags are still used.
   * </p>
   * <pre>
   * output[0][0][0]=10; first data point
   * output[0][0][1]=15; second data point
   * </pre>
   */
public interface XMLParserInterface {
   /**
    * The return type is Object[][], so each element of the second level holds the array of points.
    * In the example, output[1][1][2]=17 is the y-value of the third point in the second series.
    */
   Object[][] parse(InputSource document, Hashtable tableData);
}
