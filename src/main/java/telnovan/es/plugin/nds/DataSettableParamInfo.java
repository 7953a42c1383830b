package telnovan.es.plugin.nds;

/**
 * A parameter information object that allows settable data values.
 */
public class DataSettableParamInfo extends ParamInfo
{
	/**
	 * Both constructors pass straight to ParamInfo.
	 */
	public DataSettableParamInfo(boolean hasTuples, boolean isQuoted, boolean isIndexed, int dimensions, String[] tuplePrefixFormat) 
	{
		super(hasTuples, isQuoted, isIndexed, dimensions, tuplePrefixFormat);
	}	

	public DataSettableParamInfo(boolean hasTuples, boolean isQuoted, boolean isIndexed, int dimensions, boolean hasPoints) 
	{
		super(hasTuples, isQuoted, isIndexed, dimensions, hasPoints);
	}

	/**
	 * Original index and data values used for tokens substitution.
	 */
	private int paramIndexToReplace = -1;
	/**
	 * -1 means unset. DataSettableCDLParamWriter uses both indexes directly as array indexes, so
	 * they must be set before writing.
	 */
	private int dataElementToReplaceWith = -1;
	private String tokenToReplace = null;
	
	/**
	 * original index and data values used for tokens substitution
	 */
	public int getParamIndexToReplace() {
		return paramIndexToReplace;
	}

	public void setParamIndexToReplace(int paramIndexToReplace) {
		this.paramIndexToReplace = paramIndexToReplace;
	}
	
	/**
	 *  data values used for tokens replacement
	 */
	public int getDataElementToReplaceWith() {
		return dataElementToReplaceWith;
	}

	public void setDataElementToReplaceWith(int dataElementToReplaceWith) {
		this.dataElementToReplaceWith = dataElementToReplaceWith;
	}

	/**
	 *  Original token purpose
	 */
	public String getTokenToReplace() {
		return tokenToReplace;
	}

	public void setTokenToReplace(String tokenToReplace) {
		this.tokenToReplace = tokenToReplace;
	}
}
