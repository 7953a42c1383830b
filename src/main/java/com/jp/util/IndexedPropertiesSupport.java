/*
 * Lets the indexed-entry logic of IndexedPreferencesSupport work on a plain Properties object by
 * wrapping it in a root Preferences node. Every put, get and remove on the node goes through
 * AbstractPreferences to the matching Spi method, which reads or writes the Properties directly,
 * so changes appear in the object at once.
 */
package com.jp.util;

import dev.util.prefs.IndexedPreferencesSupport;

import java.util.Properties;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * The Properties form of {@link IndexedPreferencesSupport}: indexed entries kept in a
 * java.util.Properties object, which a flat preferences node stands for.
 */
public class IndexedPropertiesSupport extends IndexedPreferencesSupport {

	public IndexedPropertiesSupport(Properties aProperties) {
		super(new PropertiesPreferences(aProperties));
	}

	/**
	 * A preferences node without children whose entries are those of a Properties object.
	 */
	static class PropertiesPreferences extends AbstractPreferences {
		protected Properties fProperties;

		PropertiesPreferences(Properties aProperties) {
			// A null parent and an empty name are what AbstractPreferences requires of a root
			// node.
			super(null, "");
			fProperties = aProperties;
		}

		protected void putSpi(String key, String value) {
			fProperties.setProperty(key, value);
		}

		protected String getSpi(String key) {
			return fProperties.getProperty(key);
		}

		protected void removeSpi(String key) {
			fProperties.remove(key);
		}

		protected void removeNodeSpi() throws BackingStoreException {
			throw new BackingStoreException("properties have no child nodes");
		}

		/**
		 * stringPropertyNames lists only keys whose key and value are both Strings, and includes
		 * those of the object's defaults.
		 */
		protected String[] keysSpi() {
			return fProperties.stringPropertyNames().toArray(new String[0]);
		}

		protected String[] childrenNamesSpi() {
			return new String[0];
		}

		protected AbstractPreferences childSpi(String name) {
			throw new UnsupportedOperationException("properties have no child nodes");
		}

		/**
		 * There is nothing to sync or flush, because every write already lands in the Properties
		 * object.
		 */
		protected void syncSpi() {
		}

		protected void flushSpi() {
		}
	}
}
