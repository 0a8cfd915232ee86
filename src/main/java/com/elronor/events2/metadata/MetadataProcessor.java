package com.elronor.events2.metadata;

/**
 * Interprets the metadata of an event for a router; implementations have a constructor taking the
 * <code>MetadataEventContent</code>.
 */
public interface MetadataProcessor
{
    MetadataEventContent getMetadata();

    boolean isNull();
}
