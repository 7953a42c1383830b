package telnovan.es.plugin.nds;

import java.util.Hashtable;

/**
 * A parameter information object factory.
 */
public class ParamInfoFactory {
	
	/**
	 * Create a {@link ParamInfo} object initialized with values in a hashtable and returns it. 
	 */
	public static ParamInfo createParamInfo(Hashtable table)
	{	
		ParamInfo paramInfo = null;
		
		String tuplesValue = (String) table.get("parameterHasTuples");
		String quotedValue = (String) table.get("parameterIsQuoted");
		String indexedValue = (String) table.get("parameterIsIndexed");	
		String dimensionsValue = (String) table.get("parameterDimensions");
		String pointsValue = (String) table.get("parameterHasPoints");
		
		// All four keys must be present or null is returned. "parameterHasPoints" may be missing
		// and then reads as false, since Boolean.valueOf gives true only for "true" in any case.
		if (tuplesValue!=null && 
			quotedValue!=null &&
			indexedValue!=null &&
			dimensionsValue!=null)
		{
			int dimensions = -1;
			
			try {
				// A dimensions value that is not an integer gives null rather than an exception.
				dimensions = Integer.parseInt(dimensionsValue);
			}catch(Exception e) {
				return null;
			}
			// The info class follows the table's "parameterName", while createCDLParamWriter
			// follows its own argument. If they differ, a DataSettableCDLParamWriter gets a plain
			// ParamInfo and makes no overrides.
			if (isDataSettableParameter((String) table.get("parameterName")))
			{
				paramInfo = new DataSettableParamInfo(Boolean.valueOf(tuplesValue).booleanValue(),
									  Boolean.valueOf(quotedValue).booleanValue(),			
									  Boolean.valueOf(indexedValue).booleanValue(),				
									  dimensions,
									  Boolean.valueOf(pointsValue).booleanValue());
			}
			else
			{
				paramInfo = new ParamInfo(Boolean.valueOf(tuplesValue).booleanValue(),
									  Boolean.valueOf(quotedValue).booleanValue(),			
									  Boolean.valueOf(indexedValue).booleanValue(),				
									  dimensions,
									  Boolean.valueOf(pointsValue).booleanValue());
			}
		}
		return paramInfo;			
	}
	
	/**
	 * Create a {@link CDLParamWriter} object initialized with a parameter name and paramInfo and return it.
	 */
	public static CDLParamWriter createCDLParamWriter(String parameterName, ParamInfo paramInfo)
	{
		CDLParamWriter writer = null;
		
		if (isDataSettableParameter(parameterName))
		{
			writer = new DataSettableCDLParamWriter(parameterName, paramInfo);
		}
		else
		{
			writer = new FormattedCDLParamWriter(parameterName, paramInfo);
		}
		return writer;
	}
	
	//	only the Sectors parameter has settable data values
	protected static boolean isDataSettableParameter(String parameterName)
	{
		// The match is case-sensitive; null gives false.
		if ("Sectors".equals(parameterName))
			return true;
		
		return false;
	}
}
