/*
 * Static helper that turns a Vector of Strings into a String array.
 */
package telnovan.es.db;

import java.util.Vector;

// ==============================================================================
/**
* This class provides static methods to work with records.
*/
public class RecordUtil
{
	// --------------------------------------------------------------------------
	/**
	* utility method to convert a vector to a string array
	* @param v vector which contains string objects
	* @return string version of original vector
	*/
	public static String[] vectorToStringArray(Vector v)
	{
		// A null or empty vector gives a zero-length array, never null.
		if ((null != v) && (v.size() != 0))
		{
			String[] s = new String[v.size()];
			// copyInto throws ArrayStoreException if an element is not a String.
			v.copyInto(s);
			return s;
		}
		else
			return new String[0];
	}

} // RecordUtil
