package com.elronor.events2.filter;

import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;

/**
 * Decides which events (or event types) a subscription lets through.
 */
public interface EventFilter {
  boolean doesPass(EventType eventType);

  boolean doesPass(Event event);
}
