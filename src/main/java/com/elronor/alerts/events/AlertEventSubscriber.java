package com.elronor.alerts.events;

import com.dalrolia.util.StringUtil;
import com.elronor.alerts.Alert;
import com.elronor.events2.EventManager;
import com.elronor.events2.EventSubscriber;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventLevel;
import com.elronor.events2.event.EventType;
import com.elronor.events2.filter.EventFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Listens for events of a specified type and persists the corresponding <code>Alert</code> when an
 * event that matches the specified event type(s) occurs.
 */
public class AlertEventSubscriber implements EventSubscriber
{

    /**
     * The kinds of events we are interested in.
     */
    private EventTypeFilter filter = new EventTypeFilter();


    /**
     * The name of this alert.
     */
    private String alertName = null;
    
    private static String nullArgMessage = xorToString(toXorChars(""));
    
    /**
     * Creates an object for the purpose of listenening to specific events and persisting the
     * corresponding <code>Alert</code> upon specified events occurring.
     *
     * @param name The name of the alert when persisted.
     */
    public AlertEventSubscriber(final String name)
    {
        if (StringUtil.isNullEmptyOrBlank(name))
        {
            throw new IllegalArgumentException(nullArgMessage);
        }

        alertName = name;
    }


    /**
     * Subscribes to events with the <code>EventManager</code>.
     */
    public void start()
    {
        EventManager.getInstance().subscribe(this, filter);
    }


    /**
     * For the specified <code>Event</code> create and store an alert.
     *
     * @param event The event.
     *
     * @see com.elronor.events2.EventSubscriber#onEvent(Event)
     */
    public void onEvent( final Event event )
    {
        Alert alert = createAlert(event);
        saveAlert(alert);
    }


    /**
     * Subscribe to receive notification when an event of the specified event type occurs.
     *
     * @param eventType The type of event you are interested in.
     */
    public void registerForEventType(final EventType eventType)
    {
        filter.eventTypes.add(eventType);
    }

    /**
     * Changes the minimum <code>EventLevel</code> (inclusive) of events that pass the filter
     * from the default <code>EventLevel.HIGH</code>.
     * 
     * @param level the new minimum <code>EventLevel</code>.
     */
    public void setMinimumEventLevel(final EventLevel level)
    {
        filter.minimumLevel = level;
    }


    /**
     * Unregister for receiving events with the <code>EventManager</code>
     */
    public void close()
    {
        (EventManager.getInstance()).unsubscribe(this);
    }


    /**
     * Creates a <code>Alert</code> for the purpose of storing a particular event.
     *
     * @param event The event.
     *
     * @return Alert If it was created.
     */
    protected Alert createAlert(final Event event)
    {
        if ( null == event )
		{
			return null;
		}
        else
		{
		    return new Alert(alertName, event.getEventType().toString());
		}
    }

    
    /**
     * Saves the specified <code>Alert</code>.
     *
     * @param alert The alert.
     */
    protected void saveAlert( final Alert alert )
    {
        if ( alert != null )
        {
            alert.store();
        }
    }

    private static char[] toXorChars(String inStr)
    {
      char[] charArray = inStr.toCharArray();
      if (charArray.length == 1) charArray[0] = (char) (charArray[0] ^ (byte) 27);
      return charArray;
    }

    private static String xorToString(char[] inStr)
    {
        for(int i=0, len = inStr.length; i < len; ++i)
        {
          inStr[i] = (char) (inStr[i] ^ (byte) (i % 5 == 3 ? 86 :
                                                i % 5 == 2 ? 89 :
                                                i % 5 == 1 ? 108 :
                                                i % 5 == 0 ? 42 : 27));
        }
        return new String(inStr).intern();
    }

    
    /**
     * These event types need to be registered by anyone interested in receiving events of that
     * type.
     */
    class EventTypeFilter implements EventFilter
    {
        public Collection eventTypes = new ArrayList();
        public EventLevel minimumLevel = EventLevel.HIGH;


        /**
         * Check if an event type should pass this filter. Pass is defined as whether or not the
         * <code>EventType</code> is one of the <code>EventType</code>s contained by this filter and the
         * <code>EventType</code>'s <code>EventLevel</code> is at or above a minimum
         * <code>EventLevel</code>.
         * 
         * @see com.elronor.events2.filter.EventFilter#doesPass(EventType)
         */
        public boolean doesPass(final EventType eventType)
        {
            if (eventType == null)
            {
                return false;
            }

            if (!eventType.getLevel().isAtOrAbove( minimumLevel ))
            {
                return false;
            }

            boolean matches = false;
            for (Iterator it = eventTypes.iterator(); it.hasNext() && !matches;)
            {
                EventType type = (EventType) it.next();
                matches = eventType.isOneOf(type);
            }

            return matches;
        }


        /**
         * Check if an event should pass this filter (checks the <code>EventType</code> of the event).
         *
         * @see com.elronor.events2.filter.EventFilter#doesPass(Event)
         */
        public boolean doesPass(final Event event)
        {
            if (event == null)
            {
                return false;
            }

            return doesPass(event.getEventType());
        }
    }
}
