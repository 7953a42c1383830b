package telnovan.es.plugin.nds;

import branorel.pro.common.NFVector;

/**
 * A form of the CDL parameter writer that allows setting of the data values.
 */
public class DataSettableCDLParamWriter extends FormattedCDLParamWriter 
{
	public DataSettableCDLParamWriter(String parameterName, ParamInfo paramInfo) 
	{
		super(parameterName, paramInfo);
	}
	
	/**
	 * Replaces one element of each row of the data model with a value from the data.
	 */
	@Override
	protected NFVector performDataOverrides(NFVector dataModel, Object[] [] data, boolean rowWise, ParamInfo paramInfo)
	{		
		if (data==null)
			return dataModel;

		// Only a DataSettableParamInfo carries the indexes; any other info leaves the model as
		// loaded.
		if (paramInfo instanceof DataSettableParamInfo)
		{
			DataSettableParamInfo settableParamInfo = (DataSettableParamInfo) paramInfo;

			int parameterIndex = settableParamInfo.getParamIndexToReplace();
			int dataIndex = settableParamInfo.getDataElementToReplaceWith();

			for (int row=0; row<data.length; row++)
			{
				// Rows missing from the model, null data rows and data rows too short for
				// dataIndex are skipped. Model rows are two wide plus any tuple prefixes, so
				// parameterIndex must fall inside that.
				if (dataModel.size()>row && 
					data[row]!=null &&
					data[row].length > dataIndex)
				{
					Object[] changeRow = (Object[]) dataModel.elementAt(row);
					changeRow[parameterIndex] = data[row][dataIndex];
					dataModel.setElementAt(changeRow, row);
				}
			}
		}

		return dataModel;
	}
	
	
	/**
	 * Loads the given data into an NFVector.
	 */
	@Override
	protected NFVector loadDataModel(Object[] [] data, ParamInfo paramInfo, boolean rowWise)
	{
		NFVector dataModel = super.loadDataModel(data, paramInfo, rowWise);
		//	keep only the first two elements of each row

		if (dataModel!=null && dataModel.size()>0)
		{
			for (int row=0; row<dataModel.size(); row++)
			{
				Object[] rowData = (Object[]) dataModel.elementAt(row);
				// Every loaded row needs at least two elements, or arraycopy throws
				// IndexOutOfBoundsException.
				Object[] newRowData = new Object[2];
				System.arraycopy(rowData, 0, newRowData, 0, 2);
				dataModel.setElementAt(newRowData, row);			
			}
		}
		
		return dataModel;
	}	
}
