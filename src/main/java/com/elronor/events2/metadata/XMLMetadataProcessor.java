package com.elronor.events2.metadata;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A <code>MetadataProcessor</code> rendering the metadata as a node of a DOM document.
 */
public interface XMLMetadataProcessor extends MetadataProcessor
{
    Node toXML(Document document);
}
