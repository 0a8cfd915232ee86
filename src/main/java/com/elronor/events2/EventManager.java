package com.elronor.events2;

import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.filter.EventFilter;
import com.elronor.events2.router.EventRouter;
import com.elronor.events2.router.InboundEventRouter;
import com.elronor.events2.router.OutboundEventRouter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Fans out events to the set of subscribers.
 */
public class EventManager
{
	/** Lowest priority. */
	public static final int MIN_PRIORITY = Integer.MAX_VALUE;
	/** Medium priority. */
	public static final int MID_PRIORITY = Integer.MAX_VALUE / 2;
	/** Highest priority. */
	public static final int MAX_PRIORITY = 1;
	/** Default priority = MID_PRIORITY */
	public static final int DEF_PRIORITY = MID_PRIORITY;

	private SubscriptionList subscriptions = new SubscriptionList();
	private Set<EventRouter> inboundRouters = Collections.synchronizedSet(new HashSet<EventRouter>());
	private EventQueue eventQueue = new EventQueue();
	private EventDispatcher dispatcher = null;
	private boolean started = false;
	/** Caches event types that have subscribers. */
	private Map<EventType, Boolean> hasSubscriberCache = null;

	/*
	 * Singleton methods and instance
	 */

	private static EventManager instance = null;

	/** Log4j Logger */
	private static final Logger logger = Logger.getLogger(unscrambleChars(scrambleChars("")));

	private static String[] strings = new String[]{
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
	};


	private EventManager()
	{
		initialize();
	}

	public static synchronized EventManager getInstance()
	{
		if (instance == null)
		{
			instance = new EventManager();
			try
			{
				instance.start();
			}
			catch (EventSystemException e)
			{
				// a failed start is only logged
				EventManager.logger.warn(strings[20], e);
			}
		}
		return instance;
	}

	/**
	 * Shutdown the singleton instance and set the reference to null for
	 * garbage collection.
	 */
	public static void resetInstance()
	{
		if (instance != null)
		{
			instance.shutdown();
			instance = null;
		}
	}



	/*
	 * public methods
	 */

	/**
	 * Starts the event routers and the dispatcher, and waits until the
	 * dispatcher is dispatching.
	 */
	public synchronized void start() throws EventSystemException
	{
		if (started)
		{
			return;
		}

		logger.info(EventManager.strings[3]);

		startRouters();

		dispatcher.start();
		// wait for the dispatcher to start
		try
		{
			while (!dispatcher.isDispatching())
			{
				Thread.sleep(500);
			}
		}
		catch (InterruptedException e)
		{
			// don't really care if it is interrupted
		}

		started = true;

		logger.info(EventManager.strings[4]);
	}

	/**
	 * Stops the event dispatcher's processing thread after waiting
	 * for the remaining events to be dispatched.
	 * <p><em>This method blocks.</em>
	 */
	public void stop()
	{
		stop(false);
	}

	/**
	 * Optionally stops the event dispatcher immediately or after waiting
	 * for the remaining events in the event queue to be dispatched.
	 * <p><em>This method blocks</em>.
	 * @param immediate If true, the dispatcher thread is stopped immediately.
	 * If false, the caller waits for the event queue to empty before the
	 * dispatcher is stopped.
	 */
	public synchronized void stop(boolean immediate)
	{
		if (!started)
		{
			return;
		}
		if (logger.isInfoEnabled())
		{
			logger.info(EventManager.strings[5]);
		}

		if (immediate)
		{
			dispatcher.stop();
		}
		else
		{
			awaitShutdown();
		}
		stopRouters();

		started = false;
	}

	/**
	 * Blocks the caller while the event queue empties and the dispatcher
	 * thread stops, waiting up to 30 seconds for each. This method first waits
	 * for the current event queue to have no more items, and then waits for the
	 * dispatch thread to stop.
	 */
	private void awaitShutdown()
	{
		if (!dispatcher.isDispatching())
		{
			return;
		}

		/*
		 * Wait for the event queue to be empty before shutting
		 * down the dispatcher.
		 */
		try
		{
			logger.debug(strings[9]);
			int sanity = 0;
			while (sanity++ < 60 && !eventQueue.isEmpty())
			{
				Thread.sleep(500);
			}
			if (!eventQueue.isEmpty())
			{
				logger.warn(EventManager.strings[12] + eventQueue.size() + EventManager.strings[16]);
			}
		}
		catch (InterruptedException e)
		{
			logger.warn(strings[14], e);
			logger.warn(EventManager.strings[13] + eventQueue.size() + EventManager.strings[16]);
		}

		try
		{
			dispatcher.stop();

			logger.debug(strings[7]);
			int sanity = 0;
			while (sanity++ < 60 && dispatcher.isDispatching())
			{
				Thread.sleep(500);
			}
			if (dispatcher.isDispatching())
			{
				logger.warn(EventManager.strings[8]);
			}
		}
		catch (InterruptedException e)
		{
			logger.warn(strings[15], e);
			logger.warn(EventManager.strings[11] + (dispatcher.isDispatching() ? EventManager.strings[6] : EventManager.strings[10]));
		}
	}


	/**
	 * Subscribes the given subscriber with the given filter at the default priority.
	 * @param subscriber
	 * @param filter
	 */
	public void subscribe(EventSubscriber subscriber, EventFilter filter)
	{
		subscribe(subscriber, filter, DEF_PRIORITY);
	}

	/**
	 * Subscribes the given subscriber with the given filter and priority.
	 * @param subscriber
	 * @param filter
	 * @param priority
	 */
	public void subscribe(EventSubscriber subscriber, EventFilter filter, int priority)
	{
		if ((subscriber == null) || (filter == null))
		{
			String errMsg = EventManager.strings[25] + subscriber + EventManager.strings[26] + filter + "";
			logger.error(errMsg);
			throw new IllegalArgumentException(errMsg);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug(EventManager.strings[24] + subscriber + EventManager.strings[17] + filter);
		}

		subscriptions.add(subscriber, filter, priority);
		resetHasSubscriberCache();
	}

	/**
	 * <p>Unregisters a previously-subscribed event handler.</p>
	 * @param subscriber
	 */
	public void unsubscribe(EventSubscriber subscriber)
	{
		if (subscriber == null)
		{
			String errMsg = EventManager.strings[1];
			logger.error(errMsg);
			throw new IllegalArgumentException(errMsg);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug(EventManager.strings[0] + subscriber);
		}

		if (subscriptions.remove(subscriber))
		{
			resetHasSubscriberCache();
		}
	}

    /**
     * Adds an event router to the running event system. If the event system
     * was previously started and the router is active, the event router is started.
     * @param router
     * @param filter
     * @throws EventSystemException
     */
    public void addRouter(EventRouter router, EventFilter filter) throws EventSystemException
    {
        if (router == null)
        {
            String errMsg = EventManager.strings[18];
            EventManager.logger.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }
        if (EventManager.logger.isDebugEnabled())
        {
            EventManager.logger.debug(EventManager.strings[19] + router + EventManager.strings[17] + filter);
        }

        // start the router if the event manager had previously been started
        if (started && router.isActive())
        {
            router.start();
        }

        if (router instanceof OutboundEventRouter)
        {
            subscribe((OutboundEventRouter) router, filter, router.getPriority());
        }
        else if (router instanceof InboundEventRouter)
        {
            inboundRouters.add(router);
        }
    }

    /**
     * Removes an event router from the running event system. The router
     * is stopped and, if outbound, un-subscribed.
     * @param router
     */
    public void removeRouter(EventRouter router)
    {
        if (router == null)
        {
            String errMsg = EventManager.strings[22];
            EventManager.logger.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }
        if (EventManager.logger.isDebugEnabled())
        {
            EventManager.logger.debug(EventManager.strings[21] + router);
        }

        router.stop();
        if (router instanceof OutboundEventRouter)
        {
            this.unsubscribe((OutboundEventRouter) router);
        }
        else if (router instanceof InboundEventRouter)
        {
            inboundRouters.remove(router);
        }
    }

	/**
	 * Returns true if any event subscription accepts the given event type.
	 * The result is cached per event type.
	 * @param type
	 */
	public boolean hasSubscriber(EventType type)
	{
		if (type == null)
		{
			EventManager.logger.warn(EventManager.strings[23]);
			return false;
		}
		Boolean hasSub = hasSubscriberCache.get(type);
		if (hasSub != null)
		{
			return hasSub.booleanValue();
		}
		boolean result = false;
		Iterator it = subscriptions.iterator();
		while (it.hasNext() && !result)
		{
			Subscription sub = (Subscription)it.next();
			result = sub.acceptsType(type);
		}
		hasSubscriberCache.put(type, result);
		return result;
	}

	/**
	 * Publishes the given event to the queue.
	 * @param event
	 */
	public synchronized void publishEvent(Event event)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug(EventManager.strings[2] + event.toAbbreviatedString());
		}

		eventQueue.enqueue(event);
	}

    /**
     * Returns an ArrayList of OutboundEventRouter instances registered
     * with the running event system.
     * @return <code>ArrayList</code> of OutboundEventRouter instances
     * registered with the running event system. The list may be empty,
     * but will never be null.
     */
    public Collection<EventRouter> getAllOutboundEventRouters()
    {
        List<EventRouter> routers = new java.util.ArrayList<EventRouter>();
        Iterator it = subscriptions.iterator();
        while (it.hasNext())
        {
            Subscription sub = (Subscription)it.next();
            if (sub.getSubscriber() instanceof OutboundEventRouter)
            {
                routers.add((OutboundEventRouter)sub.getSubscriber());
            }
        }
        return routers;
    }


    /**
     * Returns the synchronized set of InboundEventRouter instances registered
     * with the running event system.
     * @return <code>Set</code> of InboundEventRouter instances
     * registered with the running event system.
     */
    public Collection<EventRouter> getAllInboundEventRouters()
    {
        return inboundRouters;
    }


    /**
     * Resets the cache of EventTypes known to have subscribers.
     * The cache will be lazy-loaded starting with the next call
     * to <i>hasSubscriber(EventType)</i>.
     */
    public void resetHasSubscriberCache()
	{
		// Just drop the old cache and make a new one.
		hasSubscriberCache = new Hashtable<EventType, Boolean>();
	}


	public int getQueueDepth()
	{
		return eventQueue.size();
	}

	/*
	 * private methods
	 */

	/**
	 * Initializes instance variables.
	 */
	private void initialize()
	{
		dispatcher = new EventDispatcher(subscriptions, eventQueue);
		resetHasSubscriberCache();
		new EventQueueMBean().register();
	}

	/**
	 * Starts all the inbound and outbound EventRouter instances.
	 */
	private void startRouters() throws EventSystemException
	{
		startInboundRouters();
		startOutboundRouters();
	}

	/**
	 * Stops all the inbound and outbound EventRouter instances.
	 */
	private void stopRouters()
	{
		stopInboundRouters();
		stopOutboundRouters();
	}

	private void startInboundRouters() throws EventSystemException
	{
		this.startEach(this.getAllInboundEventRouters());
	}

	private void stopInboundRouters()
	{
		stopEach(this.getAllInboundEventRouters());
	}

	private void startOutboundRouters() throws EventSystemException
	{
		this.startEach(this.getAllOutboundEventRouters());
		// perhaps the event subscriptions changed, so reset the has subscriber cache
		this.resetHasSubscriberCache();
	}

	private void stopOutboundRouters()
	{
		stopEach(this.getAllOutboundEventRouters());
		// Reset the has subscriber cache, since the event subscriptions may have changed.
		this.resetHasSubscriberCache();
	}

	private void startEach(Collection<EventRouter> routers) throws EventSystemException
	{
		for (EventRouter router : routers)
		{
			if (router.isActive())
			{
				router.start();
			}
		}
	}

	private void stopEach(Collection<EventRouter> routers)
	{
		for (EventRouter router : routers)
		{
			router.stop();
		}
	}

	/** Called to shutdown the EventSystem. */
	private void shutdown()
	{
		stop();
	}


	/**
	 * Turns a string literal into its characters for {@link #unscrambleChars(char[])};
	 * the character of a one-character literal is flipped.
	 * 
	 * @param str String literal
	 * @return char array of the literal's characters
	 */
	private static final char[] scrambleChars(String str)
	{
		char[] data = str.toCharArray();
		if (data.length == 1)
		{
			data[0] = (char)(data[0] ^ 0x1a);
		}
		return data;
	}

	/**
	 * Unscrambles scrambled characters into an interned String.
	 * 
	 * @param data Character array of scrambled characters
	 * @return a String with unscrambled characters
	 */
	private static final String unscrambleChars(char[] data)
	{
		for (int i = 0, len = data.length; i < len; ++i)
		{
			data[i] = (char)(data[i] ^ (i % 5 == 0 ? 60 : i % 5 == 1 ? 84 : i % 5 == 2 ? 99 : i % 5 == 3 ? 27 : 26));
		}

		return new String(data).intern();
	}
}
