package telnovan.es.plugin.nds;

import branorel.util.NFDebug;

/**
 * A base class for CDL parameter writer.
 */
public abstract class BaseCDLParamWriter implements CDLParamWriter
{
	public BaseCDLParamWriter(String parameterName, ParamInfo paramInfo) 
	{
		this.parameterName = parameterName;
		this.paramInfo = paramInfo;
	}
	
	/**
	 * Data name
	 */
	private String parameterName;

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}
	
	/**
	 * Parameter information data object
	 */
	private ParamInfo paramInfo;

	public ParamInfo getParamInfo() {
		return paramInfo;
	}

	public void setParamInfo(ParamInfo paramInfo) {
		this.paramInfo = paramInfo;
	}
	
	/**
	 * Returns the dimension (number of cells per row) of the data 2d array. 
	 */
	protected int getDataDimension(Object[] [] data)
	{
		// Only the first row is measured, so later rows of other widths are not seen; null or
		// empty data gives 0.
		return (data!=null && data.length>=1) ? data[0].length : 0;
	}
	
	/**
	 * Prints a debug message prefixed with this class's name.
	 */
	protected void debug(String s)
	{
		NFDebug.print(1048576L, getClass().getName() 
			+ ": " + s);      
	}
	
	/**
	 * Makes a parameter assignment out of the given parameters.
	 */
	protected String makeParameter(String name, String valueCDLString)
	{
		// No spaces are added; name "Set1" and value "(1,2)" give "Set1=(1,2)".
		return name + "=" + valueCDLString;
	}
}
