/*
 * Pairs one EventSubscriber with an EventFilter and an integer priority, and decides whether a
 * given event should reach that subscriber. An event is accepted only when the subscriber counts
 * as started, the filter passes the event's type, and, for an OutboundEventRouter, the event is
 * local. Equality and hash code depend on the subscriber alone, which SubscriptionList relies on
 * to keep one subscription per subscriber and to remove by subscriber. The filter can be replaced
 * later; subscriber and priority are fixed at construction.
 */
package com.elronor.events2;

import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.filter.AllFilter;
import com.elronor.events2.filter.EventFilter;
import com.elronor.events2.router.EventRouter;
import com.elronor.events2.router.OutboundEventRouter;

import org.apache.log4j.Logger;

/**
 * Container of the subscriber and its filter. The subscriber should be
 * an EventSubscriber implementing entity, whereas the filter should be
 * an implementation of the EventFilter interface.
 *
 */
class Subscription
{
    private EventSubscriber subscriber;
    private EventFilter     filter;
    /**
     * Lower values sort earlier in SubscriptionList and are therefore dispatched first.
     */
    private int             priority;

    private static final Logger logger;

    private static String[] strings = {
        /*0*/    decode( toCharArray( "" ) ),
        /*1*/    decode( toCharArray( "" ) ),

        /*2*/    decode( toCharArray( "" ) ),
        /*3*/    decode( toCharArray( "" ) ),

        /*4*/    decode( toCharArray( "" ) ),
        /*5*/    decode( toCharArray( "" ) ),
        /*6*/    decode( toCharArray( "" ) )
    };

    static
    {
        logger = Logger.getLogger( decode( toCharArray( "" ) ) );
    }

    public Subscription( EventSubscriber subscriber, EventFilter filter,
            int filterType )
    {
        // Both nulls are reported in one message before anything is stored; the third argument
        // becomes the priority unchecked.
        if( ( subscriber == null ) || ( filter == null ) )
        {
            String msg = strings[5] + subscriber + strings[6] + filter + ')';
            logger.error( msg );
            throw new IllegalArgumentException( msg );
        }

        this.subscriber = subscriber;
        this.filter     = filter;
        this.priority   = filterType;
    }

    public Subscription( EventSubscriber subscriber, EventFilter filter )
    {
        // Fixed default priority used by this constructor and so by
        // SubscriptionList.add(subscriber, filter).
        this( subscriber, filter, 1073741823 );
    }
    
    public Subscription( EventSubscriber subscriber )
    {
        // An AllFilter subscription; SubscriptionList.remove builds one of these only as a lookup
        // key.
        this( subscriber, AllFilter.getInstance() );
    }

    //---------------------------------------------
    // accessors
    //---------------------------------------------
    //

    public EventSubscriber getSubscriber()
    {
        return subscriber;
    }

    public void setFilter( EventFilter filter )
    {
        // The filter is never allowed to become null, so acceptsType can call it without a check.
        if( filter == null )
        {
            String msg = strings[4] + subscriber;
            logger.error( msg );
            throw new IllegalArgumentException( msg );
        }

        this.filter = filter;
    }

    public EventFilter getFilter()
    {
        return filter;
    }

    public int getPriority()
    {
        return priority;
    }
    
    /**
     * This is really a weak means of determining if a subscriber has been
     * structurally stopped. Really, the only objects that can be stopped are
     * EventRouters.
     */
    public boolean isSubscriberStarted()
    {
        // Only EventRouter subscribers can report being stopped; any other subscriber is treated
        // as started.
        if (subscriber instanceof EventRouter)
        {
            return ((EventRouter)subscriber).isStarted();
        }
        else return true;
    }

    public boolean acceptsType( EventType type )
    {
        return isSubscriberStarted() && filter.doesPass( type );
    }

    public boolean accepts( Event event )
    {
        // For example, a non-local event is rejected for an OutboundEventRouter even when its
        // filter passes the event type.
        return (acceptsType( event.getEventType() ) && (subscriber instanceof OutboundEventRouter ? event.isLocal() : true));
    }

    //---------------------------------------------
    // routines
    //---------------------------------------------
    //

    public boolean equals( Object obj )
    {
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // Subscription.
        if( ( obj == null ) || !obj.getClass().equals( this.getClass() ) )
            return false;

        if( this == obj )
            return true;

        // Filter and priority are ignored: two subscriptions for one subscriber with different
        // filters are equal.
        return( subscriber.equals( ( (Subscription) obj ).subscriber ) );
    }

    public int hashCode()
    {
        // Hashes the subscriber only, matching equals.
        return subscriber.hashCode();
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( strings[2] );
        buf.append( strings[3] ).append( subscriber );
        buf.append( strings[0] ).append( filter );
        buf.append( strings[1] ).append( priority );
        buf.append( ')' );

        return buf.toString();
    }
    
    // decoding of the obfuscated string constants
    private static char[] toCharArray(String str)
    {
        char[] values = str.toCharArray();
        if (values.length == 1)
            values[0] ^= 'k';
        return values;
    }
    
    /**
     * XORs each char with a key char chosen by its index modulo 5, then interns the resulting
     * string.
     */
    private static String decode(char[] values)
    {
        for (int i = 0, n = values.length; i < n; ++i)
    values[i] ^= (char) ((i % 5 == 0) ? '/' : ((i % 5 == 1) ? 'd' : ((i % 5 == 2) ? 'o' : ((i % 5 == 3) ? 'x' : 'k'))));
        return new String(values).intern();
    }
    
}
