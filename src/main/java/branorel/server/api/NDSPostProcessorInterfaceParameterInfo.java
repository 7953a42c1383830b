/*
 * Describes one post-processor parameter: its kind (TEXT, OPTION or CUSTOM from the constants
 * below), key, label, description, default, allowed option values and an optional validator.
 */
package branorel.server.api;

/**
 * Post Processor Parameter Interface
 *
 * Option, Text, or Custom
 */
public interface NDSPostProcessorInterfaceParameterInfo {

	/** Types */
	public static final int TEXT = 0 ;
	public static final int OPTION = 1 ;
	public static final int CUSTOM = 2 ;

	/**
	 *
	 * @return  type
	 */
	int getType() ;

	String getParameter() ;

	String getDisplayName() ;

	String getDescription() ;

	String getDefaultValue() ;

	String[] getOptionValues() ;

	boolean removeParameterIfEmpty() ;

	NDSPostProcessorInterfaceParameterValidator getValidator() ;



}
