package com.elronor.events2.metadata;

import java.util.LinkedHashMap;

/**
 * A <code>MetadataProcessor</code> rendering the metadata as text.
 */
public interface TextMetadataProcessor extends MetadataProcessor
{
    String getText();

    String getMultiLineText();

    String getMultiLineText(String indent);

    LinkedHashMap getProperties();
}
