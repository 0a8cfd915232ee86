/*
 * Describes a router that the event system configures and drives. It is identified and ranked,
 * then given a dom4j configuration element and metadata processor descriptors, and then started
 * and stopped.
 */
package com.elronor.events2.router;

import com.elronor.events2.EventSystemException;
import com.elronor.events2.metadata.MetadataProcessorDescriptors;

import org.dom4j.Element;

/**
 * A router configured from the event system configuration and run by the <code>EventManager</code>.
 */
public interface EventRouter {

	String getId();

	void setId(String id);

	int getPriority();

	void setPriority(int priority);

	boolean isActive();

	void setActive(boolean isActive);

	boolean isStarted();

	/**
	 * InboundEventRouter answers true.
	 */
	boolean isInbound();

	void start() throws EventSystemException;

	void stop();

	void setConfiguration(Element configuration) throws EventSystemException;

	void setMetadataProcessors(MetadataProcessorDescriptors processors);
}
