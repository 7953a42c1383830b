// Stand-in for the Windows registry library: an in-memory registry, empty unless values are put into it.
package com.ice.jni.registry;

/**
 * The registry's top keys and the opening of keys below them.
 */
public class Registry {

    public static final RegistryKey HKEY_LOCAL_MACHINE = new RegistryKey();

    /**
     * Opens the key at the given path ("A\\B\\C") below the top key, or returns null when it does not exist.
     * The in-memory registry grants every access.
     */
    public static RegistryKey openSubkey(RegistryKey topKey, String keyName, int access) {
        // This stub ignores the access argument and grants every access, unlike the library, which
        // opens the key with the access asked for.
        return topKey.openSubKey(keyName);
    }
}
