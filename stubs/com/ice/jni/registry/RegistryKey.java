// Stand-in for the Windows registry library: an in-memory registry, empty unless values are put into it.
package com.ice.jni.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A key of the in-memory registry: named subkeys and string values, names compared without case as in the
 * Windows registry.
 */
public class RegistryKey {

    private final Map subKeys = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    private final Map values = new LinkedHashMap();

    /**
     * Returns the key at the given path below this one, or null when a part of it does not exist.
     */
    public RegistryKey openSubKey(String path) {
        RegistryKey key = this;
        String[] parts = path.split("\\\\");
        for (int i = 0; key != null && i < parts.length; i++) {
            synchronized (key.subKeys) {
                key = (RegistryKey) key.subKeys.get(parts[i]);
            }
        }
        // A path with a missing part gives null here, unlike the library's openSubKey, which
        // throws NoSuchKeyException for a key that does not exist.
        return key;
    }

    /**
     * Returns the key at the given path below this one, making the parts that do not exist.
     */
    public RegistryKey createSubKey(String path) {
        RegistryKey key = this;
        String[] parts = path.split("\\\\");
        for (int i = 0; i < parts.length; i++) {
            synchronized (key.subKeys) {
                RegistryKey sub = (RegistryKey) key.subKeys.get(parts[i]);
                if (sub == null) {
                    sub = new RegistryKey();
                    key.subKeys.put(parts[i], sub);
                }
                key = sub;
            }
        }
        return key;
    }

    /**
     * Puts a string value under the given value name, replacing any value of that name.
     */
    public void setValue(String valueName, String data) {
        synchronized (values) {
            values.put(valueName, data);
        }
    }

    /**
     * Returns the names of this key's values, in the order they were first put.
     */
    public Enumeration valueElements() {
        synchronized (values) {
            return Collections.enumeration(new ArrayList(values.keySet()));
        }
    }
}
