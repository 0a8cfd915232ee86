package com.elronor.events2;

import com.elronor.monitoring.mbean.AbstractCycloneMBean;

/**
 * MBean wrapper for the embedded EventQueue. Provides a
 * means to query the queue's size through JMX.
 *
 */
public class EventQueueMBean extends AbstractCycloneMBean {

	/**
	 * Returns the event queue depth as reported by the EventManager.
	 *
	 * @return the event queue depth
	 */
	public Integer getEventQueueDepth() {
		return EventManager.getInstance().getQueueDepth();
	}

}
