package telnovan.es.plugin.nds;

/**
	Interface that defines the API for an object that writes CDL for a parameter.
 */
public interface CDLParamWriter {

	/**
	 * Writes the parameter's CDL and returns it.
	 */
	public String writeCDL(ParamInfo paramInfo, Object[] [] data, boolean rowWise);
}
