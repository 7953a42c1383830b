/*
 * Provides null-tolerant string checks and ${name} macro expansion over a map.
 */
package dev.util;

import java.util.Iterator;
import java.util.Map;

/**
 * String helpers.
 */
public class StringUtils {
	// Flags the callers test and flip in their loops.
	public static boolean flag = false;
	public static boolean toggleFlag = false;
	public static boolean verbose = false;

	/**
	 * @return true for null or an empty string
	 */
	public static boolean noValue(String value) {
		// A string of blanks still counts as a value.
		return value == null || value.length() == 0;
	}

	/**
	 * @return true when both are null or equal
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Replaces every <code>${name}</code> whose name is a key of the context by the
	 * context value (an empty string for null). Unknown macros stay as they are.
	 */
	public static String expandMacro(String text, Map context) {
		if (text == null || context == null)
			return text;
		String result = text;
		for (Iterator it = context.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object value = entry.getValue();
			// String.replace swaps every literal occurrence without regular expressions; for
			// example, context {user=admin} turns "Hi ${user} ${x}" into "Hi admin ${x}". Entries
			// apply in map order, so text inserted by one entry may be expanded by a later one.
			result = result.replace("${" + entry.getKey() + "}", value == null ? "" : value.toString());
		}
		return result;
	}
}
