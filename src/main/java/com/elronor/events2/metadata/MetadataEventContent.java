package com.elronor.events2.metadata;

import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;

/** An interface for <code>EventContent</code> objects that contain
 * metadata <code>EventContent</code> objects.
 * 
 * @see MetadataProcessor
 */
public interface MetadataEventContent {
    /** Takes a statistical snapshot of the
     * metadata <code>EventContent</code> at a particular point in time.
     * This method should return a new metadata <code>EventContent</code>
     * object containing statistical data gathered between now and
     * the next snapshot.
     * @return a {@link MetadataEventContent} object
     */
    public MetadataEventContent takeSnapshot();

    /** Allows the <code>MetadataEventContent</code>
     * object to perform any necessary processing against the metadata
     * <code>EventContent</code> objects of the passed event based
     * on it's <code>EventType</code>.
     * @param eventType the <code>EventType</code> classification of
     * the event this metadata is related to
     * @param metaDataEvent the metadata event this object contains
     */
    public void preProcessEvent(EventType eventType, ExtendedEventContent metaDataEvent);
}
