/*
 * Builds prefixed copies of Properties and leaves the input unchanged.
 */
package dev.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Helpers for java.util.Properties.
 */
public class PropertiesUtil {

	/**
	 * @return new properties holding the entries of the given ones, each key preceded by the prefix
	 */
	public static Properties addPrefix(Properties properties, String prefix) {
		Properties result = new Properties();
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// Example: {a=1} with prefix "x." gives {x.a=1}. Only the table's own entries are
			// copied, not its defaults.
			result.put(prefix + entry.getKey(), entry.getValue());
		}
		return result;
	}
}
