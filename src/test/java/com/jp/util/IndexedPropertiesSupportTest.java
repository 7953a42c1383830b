/*
 * Writes one indexed entry through one IndexedPropertiesSupport and reads it through a second over
 * the same Properties, so everything the reader needs must be stored in the Properties.
 */
package com.jp.util;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

public class IndexedPropertiesSupportTest
{
    /** The indexed entries and their count land in the Properties object and are read back from it. */
    @Test
    public void indexedEntriesLiveInTheProperties()
    {
        Properties props = new Properties();
        IndexedPropertiesSupport writer = new IndexedPropertiesSupport(props);
        writer.setIndexName("feature");
        writer.setItemCount(2);
        writer.setIndex(1);
        writer.setProperty("name", "charts");
        // The full key is taken from the writer and not spelled out, so the test does not fix the
        // key format.
        String key = writer.getIndexedPropertyName("name");
        assertEquals("charts", props.getProperty(key));

        IndexedPropertiesSupport reader = new IndexedPropertiesSupport(props);
        reader.setIndexName("feature");
        reader.setIndex(1);
        // The reader never sets the count; the 2 comes from what the writer stored.
        assertEquals(2, reader.getItemCount());
        assertEquals("charts", reader.getProperty("name"));

        // Setting null removes the key instead of storing an empty value.
        writer.setProperty("name", null);
        assertFalse(props.containsKey(key));
    }
}
