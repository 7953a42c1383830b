package telnovan.es.util;

import java.util.Properties;

/**
 * Extends Properties so that put, remove and containsKey and so on 
 * map keys in an case-insensitive way. Only String objects
 * are case-insensitive.
 */
public class CaseInsensitiveProperties extends Properties
{

    /**
     * Lower-case the key before delegating the call
     */
    public Object put(Object key, Object value)
    {
        // Stored String keys are always lowercase, so listing the keys yields lowercase names
        // whatever case was used to set them.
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
    /**
     * Lower-case the key before delegating the call
     */
    public String getProperty(String key)
    {
        // getProperty is lowercased as well, so getProperty("Color") finds a value stored under
        // "color". A null key is passed through unchanged.
        return super.getProperty( key==null? key :key.toLowerCase());
    }

    /**
     * Lower-case the key before delegating the call
     */
    public String getProperty(String key , String defaultValue)
    {
        return super.getProperty( key==null? key :key.toLowerCase() , defaultValue);
    }

    /**
     * Lower-case the key before delegating the call
     */
    public Object setProperty(String key , String value)
    {
        // setProperty lowercases too, so values set here and values set through put share one key
        // space.
        return super.setProperty( key==null? key :key.toLowerCase() , value);
    }
    
}
