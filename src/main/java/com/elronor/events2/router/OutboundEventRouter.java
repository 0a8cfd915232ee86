package com.elronor.events2.router;

import com.elronor.events2.EventSubscriber;

/**
 * A router that takes events out of the event system: the <code>EventManager</code> subscribes it with its filter.
 */
public abstract class OutboundEventRouter extends AbstractEventRouter implements EventSubscriber {
}
