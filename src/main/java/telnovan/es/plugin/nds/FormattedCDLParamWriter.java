package telnovan.es.plugin.nds;

import telnovan.es.plugin.NDSDataFilter;
import telnovan.es.plugin.NDSDataModel;
import telnovan.es.util.StringUtil;

import branorel.pro.common.NFVector;

/**
 * Writes CDL for a parameter.  The parameter information is passed
 * in using a ParamInfo object.
 */
public class FormattedCDLParamWriter extends BaseCDLParamWriter
{
	public FormattedCDLParamWriter(String parameterName, ParamInfo paramInfo) 
	{
		super(parameterName, paramInfo);		
	}

	/**
	 * Writes the parameter's CDL and returns it.
	 */
	@Override
	public String writeCDL(ParamInfo paramInfo, Object[] [] data, boolean rowWise)
	{
		// The ParamInfo held by this writer is used, not the argument. With no group or name
		// formats, the result is one "name =" assignment ending in ";".
		return formatMultipleSets(getParameterName(), 
			data, rowWise, getParamInfo(), null, null, null);
	}	
	
	/**
	 * Processes the parameter's data as multiple sets.
	 */
	private String formatMultipleSets(String parameterName, Object[] [] data, boolean rowWise,
		ParamInfo paramInfo, String groupName, String itemNameFormatString, 
		String setNameFormatString)
	{
		debug("processing multiple sets");
		StringBuffer multiSetCDLString = new StringBuffer();
		StringBuffer setCDLString = new StringBuffer();
		if (setNameFormatString==null)
		{
			setCDLString.append(parameterName);
			setCDLString.append(" =");
		}
		if (groupName!=null)
		{
			multiSetCDLString.append(groupName);
			multiSetCDLString.append(" =");
		}

		String rowRange = null;
		String columnRange = null;	  
		int totalElements = getDataDimension(data);  
		int dimensions = paramInfo.getDimensions();

		//	figure out the number of sets by taking the total number of
		//	elements and dividing by the number of dimensions
		int points = 0;
		// Row-wise, each row is a set and data must not be null. Column-wise, each run of
		// dimensions columns is a set: 6 columns with dimensions 2 give 3 sets, and 7 columns
		// still give 3, leaving column 6 out.
		if (rowWise)
			points = data.length;
		else
		{
			points = totalElements / dimensions;
			// For example, 1 column with dimensions 3 gives one set over range "0-2".
			if (points==0 && totalElements>0)
			{
				//	is the total elements less than the dimension, then
				//	we must only have one point.  This is a case where the
				//	parameter is more than a point, but the data width is only
				//	1 element wide
				points=1;
			}
		}

		StringBuffer dataCDLString = new StringBuffer();
		int contextID = 0;
		int columnIncrement = 0;
		for (int i=0; i<points; i++)
		{
			String setName = 
				(setNameFormatString==null ? null : StringUtil.format(setNameFormatString,
				new Object[] {new Integer(i+1)}));
			if (setName!=null && groupName!=null && itemNameFormatString!=null)
			{
				if (i>0) multiSetCDLString.append(",");
				multiSetCDLString.append(
					StringUtil.format(itemNameFormatString,
					new Object[] 
					{setName==null ? "" : setName, new Integer(i+1), 
					new Integer(contextID+1)}));
			}

			if (rowWise)
				rowRange = i + "";
			else
			{
				String workingRange;
				// columnIncrement 4 with dimensions 3 gives "4-6"; dimensions 1 gives "4".
				if (dimensions>1)
					workingRange = columnIncrement + "-" + 
					(columnIncrement + dimensions-1);
				else
					workingRange = columnIncrement + "";

				columnRange = workingRange;
				debug("extracting next set using range " + workingRange);
			}

			NDSDataFilter filter = new NDSDataFilter(rowRange, columnRange);
			Object[] [] filteredData = filter.filterData(data);

			// The buffer is shared across sets, so it is emptied before each one.
			dataCDLString.setLength(0);
			NFVector dataModel = appendDataCDL(
			dataCDLString, filteredData, rowWise, paramInfo, i, contextID);

			//	store the index of the last count so we can track context
			int size = dataModel==null ? 
				0 : dataModel.size();

			if (setName==null && itemNameFormatString!=null)
			{
				//	we need to put the item name format in for each
				//	item in this parameter			
				for (int j=0; j<size; j++)
				{
					// A comma goes before every item but the very first.
					if (i>0 || j>0) multiSetCDLString.append(",");
					multiSetCDLString.append(StringUtil.format(itemNameFormatString, 
						new Object[] 
					{"", new Integer(i+1), new Integer(j+contextID+1)}));
				}
			}

			// contextID counts the rows of earlier sets, so numbering continues: if set 1 has 3
			// rows, set 2 starts at 4.
			contextID += size;

			// Named sets each become "name=cdl;"; unnamed ones are joined with no separator.
			setCDLString.append(
			setName!=null ?
				makeParameter(setName, dataCDLString.toString()) + ";" :
				dataCDLString.toString());    

			//	add to the column increment the number of dimensions
			//	so we can extract the next set
			columnIncrement += dimensions;
		}

		if (setNameFormatString==null)
			setCDLString.append(";");

		String setNamePhrase = "";
		String completeCDLString;
		if (groupName!=null)
		{
			multiSetCDLString.append(";");
			completeCDLString = 
				multiSetCDLString.toString() + setCDLString.toString();
		}
		else
			completeCDLString = setCDLString.toString();

		return completeCDLString;
	}

	
	/**
	 * Appends the given data's CDL to the stringBuffer.
	 * This method accounts for tuplePrefixes.
	 */
	private NFVector appendDataCDL(StringBuffer stringBuffer, Object[] [] data, boolean rowWise, ParamInfo paramInfo, 
		int set, int contextPosition)
	{
		// Null filtered data writes nothing and counts as zero rows.
		if (data==null)
			return null;  
			
		NFVector dataModel = 
			loadDataModel(data, paramInfo, rowWise);
							  
		String[] tuplePrefixFormatStrings = paramInfo==null ?
			null : paramInfo.getTuplePrefixFormats();

		if (tuplePrefixFormatStrings!=null) 
		{
			//	prefix each row with the formatted tuple prefixes
			for (int row=0; row<dataModel.size(); row++)
			{
				Object objectRow = dataModel.elementAt(row);
					
				// A non-array row is wrapped as a one-element array of its string.
				if (objectRow!=null && !(objectRow instanceof Object[]))
				{
					objectRow = new Object[] {objectRow.toString()};
				}

				if (objectRow!=null && objectRow instanceof Object[])
				{
					Object[] objectArray = (Object[]) objectRow;

					//	a new array with the prefixes and old values included
					Object[] newRow = 
						new Object[objectArray.length + tuplePrefixFormatStrings.length];

					System.arraycopy(objectArray, 0, newRow, 
						tuplePrefixFormatStrings.length, 
						objectArray.length);

					// Prefixes go before the values and get {row + contextPosition + 1, set + 1}.
					// The third row of set 2, after 3 earlier rows, gets 6 and 2.
					for (int i=0; i<tuplePrefixFormatStrings.length; i++)
					{
						newRow[i] = StringUtil.format(tuplePrefixFormatStrings[i],
							new Object[] {new Integer(row + contextPosition+1), new Integer(set+1)});
					}

					dataModel.setElementAt(newRow, row);

					// Adding the widened row and removing it again leaves the elements as they
					// were; any effect is on the vector's own state.
					if (dataModel.getMaxDimensions()==1)
					{
						dataModel.addElement(newRow);
						dataModel.removeElementAt(dataModel.size()-1);
					}
				}
			}
		}

		// Overrides run after the prefixes are added, so their indexes count the prefix columns.
		// The return value is ignored, so overrides must change the model in place.
		performDataOverrides(dataModel, data, rowWise, paramInfo);		    										 
		stringBuffer.append(dataModel.getCDL());

		return dataModel;
	}

	
	/**
	 * Loads the data into a vector and returns it.
	 */
	protected NFVector loadDataModel(Object[][] data, ParamInfo paramInfo, boolean rowWise)
	{		
		NFVector vector;
		// A vector held by ParamInfo is reused as is; its tuple and quoting settings are not
		// reset.
		if (paramInfo!=null)
		{
			if (paramInfo.getVector()!=null)
				vector = paramInfo.getVector();
			else
			{
				vector = new NFVector();
				vector.setCDLHasTuples(paramInfo.hasTuples());
				vector.setQuoteStrings(paramInfo.isQuoted());
			}
		}
		else
			vector = new NFVector();

		// Loading holds the data array's lock, which excludes only code that locks the same array.
		synchronized (data)
		{
			NDSDataModel dataModel;
			if (paramInfo.getTemplateObject()!=null)
				dataModel = new NDSDataModel(data, rowWise,
			paramInfo.getTemplateObject(), paramInfo.getMethod(), paramInfo.getDimensions());
			else
				dataModel = new NDSDataModel(data, rowWise, paramInfo.getDimensions());	
			
			// The quoted flag drives both unquoting and conditional escaping.
			dataModel.setUnquoteStrings(paramInfo.isQuoted());
			dataModel.setConditionalEscapeStrings(paramInfo.isQuoted());	
			
			vector.loadDataModel(dataModel);
		}
		
		return vector;
	}
	
	
	/**
	 * Perform an overrides to the data model.
	 * The default implementation does nothing.
	 */
	protected NFVector performDataOverrides(NFVector dataModel, Object[] [] data, boolean rowWise, ParamInfo paramInfo)
	{		
		return dataModel;
	}
}
