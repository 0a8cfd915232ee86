package com.elronor.events2;

import com.elronor.events2.event.Event;

/**
 * Receives the events of the subscriptions it is registered with at the <code>EventManager</code>.
 */
public interface EventSubscriber
{
    void onEvent(Event event);
}
