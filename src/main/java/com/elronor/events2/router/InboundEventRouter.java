package com.elronor.events2.router;

/**
 * A router that brings events into the event system.
 */
public abstract class InboundEventRouter extends AbstractEventRouter {

	@Override
	public boolean isInbound() {
		return true;
	}
}
