package branorel.server.api;

/**
 * Adds a custom configuration class for the parameter.
 */
public interface NDSPostProcessorInterfaceParameterInfoV2 extends NDSPostProcessorInterfaceParameterInfo {

	/**
	 * Get the name of a class for custom handling of the ui.
	 * @return the class name
	 */
	String getCustomConfigurationClass(String fullPathToOptions) ;

}
