package telnovan.es.util;

import java.util.Hashtable;

/**
 * Extends Hashtable so that get, put, containsKey, and remove map keys
 * in an asymmetric and case-insensitive way. Only String objects
 * are case-insensitive.
 */
public class CaseInsensitiveHashtable extends Hashtable
{

    /**
     * Lower-case the key before delegating the call
     */
    public Object put(Object key, Object value)
    {
        // Only String keys are lowercased, using the default locale. Keys returned by keys() are
        // therefore the lowercased forms.
        if(key instanceof String)
        {
            key = ((String)key).toLowerCase();
        }
        return super.put(key, value);
    }

    /**
     * Lower-case the key before delegating the call
     */
    public Object get(Object key)
    {
        // Lookups lowercase the same way, so "Color", "COLOR" and "color" all find one entry.
        if(key instanceof String)
        {
            key = ((String)key).toLowerCase();
        }
        return super.get(key);
    }

    /**
     * Lower-case the key before delegating the call
     */
    public boolean containsKey(Object key)
    {
        if(key instanceof String)
        {
            key = ((String)key).toLowerCase();
        }
        return super.containsKey(key);
    }

    /**
     * Lower-case the key before delegating the call
     */
    public Object remove(Object key)
    {
        if(key instanceof String)
        {
            key = ((String)key).toLowerCase();
        }
        return super.remove(key);
    }
}
