/*
 * A do-nothing metadata processor returned whenever no real processor applies. It reports isNull
 * true, no metadata content, empty text and an empty property map.
 */
package com.elronor.events2.metadata;

import java.util.LinkedHashMap;

public class NullMetadataProcessor implements MetadataProcessor, TextMetadataProcessor
{
    private static NullMetadataProcessor instance = null;

    private NullMetadataProcessor()
    {
    }

    /**
     * Created lazily on first call, and then the same object is returned each time.
     */
    public static NullMetadataProcessor getInstance()
    {
        if (instance == null)
        {
            instance = new NullMetadataProcessor();
        }
        return instance;
    }

    public MetadataEventContent getMetadata()
    {
        return null;
    }

    public boolean isNull()
    {
        return true;
    }

    /**
     * Builds a new empty map on each call, so changes a caller makes to it never reach other
     * callers.
     */
    public LinkedHashMap getProperties()
    {
        return new LinkedHashMap();
    }

    public String getText()
    {
        return "";
    }

    public String getMultiLineText()
    {
        return "";
    }

    public String getMultiLineText(String indent)
    {
        return "";
    }
}
