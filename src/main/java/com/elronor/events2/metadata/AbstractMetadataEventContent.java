package com.elronor.events2.metadata;

import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;

/** An abstract base clase for {@link MetadataEventContent} classes that
 * implements the {@link MetadataEventContent#preProcessEvent(EventType,
 * ExtendedEventContent) preProcessEvent} method as a no-op.  The
 * {@link MetadataEventContent#takeSnapshot()} method is still left unimplemented.
 * <p>NOTE:  This class <u>is</u> thread-safe.</p>
 */
public abstract class AbstractMetadataEventContent implements MetadataEventContent {
    /** Implementation is a no-op! */
    public void preProcessEvent(EventType eventType, ExtendedEventContent content) {
        ;
    }
}
