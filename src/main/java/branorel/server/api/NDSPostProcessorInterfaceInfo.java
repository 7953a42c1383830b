/*
 * Describes a post-processor to the code that configures it: its display name and description,
 * whether it handles indexed data, a descriptor for each parameter it accepts, and extra
 * configuration entries it needs.
 */
package branorel.server.api;

import java.util.Hashtable;

/**
 * NDS Post Processor Config Interface
 *
 *     plugin name
 *     plugin description
 *     indexed data aware
 *     plugin parameter information
 *     parameters that need to be added to a configuration, but not used by the ui
 */
public interface NDSPostProcessorInterfaceInfo {

	/**
	 *  Get name for the post-processor
	 * @return  name
	 */
	String getName() ;

	/**
	 * Get description of post-processor
	 * @return  description
	 */
	String getDescription() ;

	boolean getIsIndexed() ;

	NDSPostProcessorInterfaceParameterInfo[] getParameters() ;

	/**
	 * Allow the plugin to declare additional parameter/value combos that it needs added to the configuration
	 */
	Hashtable getAdditionalParameters() ;

}
