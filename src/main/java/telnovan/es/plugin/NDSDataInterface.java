package telnovan.es.plugin;

import java.net.URL;
import java.util.Hashtable;

/**<b> Interface BranoRel server extensions to retrieve data.</b> <BR>
This interface is implemented by classes that allow the retrieval of data from
an arbitrary source. The only method that requires implementation is loadData.
 */
public interface NDSDataInterface{
 /**Load a 2D array of data.
@param url is the URL, if any.
@param params is a Hashtable of parameters.
@param options is a Hashtable of options.
@return A two dimensional array of data objects.
*/
 public Object[][] loadData(URL url, Hashtable params, 
							Hashtable options);
}
