package branorel.server.configuration;

import telnovan.es.util.PropertiesLoader;

import java.util.Properties;

/**
 * Runtime properties for the chart engine.
 */
public class RuntimeProperties {
	/** Indicates if there is a property that is to be dynamically added or updated. */
	public static boolean propertiesToModify = false;
	
	/** properties that are used to dynamically add or update runtime properties values. */
	protected static Properties properties = new Properties();
	
	/**
	 * return the Properties object
	 * @return new Properties
	 */
	public static Properties getNewProperties() {
		// Reading clears the flag, so the next check sees false until modifyProperty or load runs
		// again. The clone keeps caller changes out of the shared table.
		propertiesToModify = false;
		return (Properties)properties.clone();
	}
	
	/**
	 * Allows to dynamically add or update runtime properties value.
	 * @param property the property name
	 * @param value the property value
	 */
	public static void modifyProperty(String property, String value) {
		properties.setProperty(property, value);
		propertiesToModify = true;
	}

	public static void reset() {
		properties.clear();
		propertiesToModify = false;
	}

	public static void load(String propertiesFile) {
		// The flag is set before loading and stays set even if loading fails. A null or empty file
		// name leaves it unchanged.
		if (propertiesFile != null && propertiesFile.length() > 0)
			propertiesToModify = true;
		try {
			PropertiesLoader.load (properties, propertiesFile);
		}
		catch (Exception e){
			System.err.println("ERROR: Error loading chart engine runtime properties.  Error: " + e.getMessage());
		}

	}
	
}
