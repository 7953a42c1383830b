package branorel.server.api;

import java.util.Hashtable;

/**
 * NDS Post Processor Parameter Validator Interface
 */
public interface NDSPostProcessorInterfaceParameterValidator {

	/**
	 * Validate that the parameter value is valid?
	 * @param parameterValue
	 * @param currentValues
	 */
	boolean validate(String parameterValue, Hashtable currentValues) ;


	/**
	 * Enable when should the parameter be available (can be regex validation or any logic)
	 * @param parameterValue
	 * @param currentValues
	 */
	boolean enable(String parameterValue, Hashtable currentValues) ;

}
