package branorel.server.api;

import java.util.Hashtable;

/**
 * NDS Post Processor Interface
 */
public interface NDSPostProcessorInterface {
	
	/**
	 *  process data post-NDS
	 * @param   data (series then data)
	 * @param   parameters 
	 * @param   maxSize max rows/cols of data to process
	 * @return  resulting data
	 */
	Object[][] processNDS( Object[][] data, Hashtable parameters, int maxSize ) ;
}
