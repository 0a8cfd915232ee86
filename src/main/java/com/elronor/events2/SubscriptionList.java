/*
 * Holds subscriptions ordered by ascending priority, with at most one per subscriber as judged by
 * Subscription.equals. Adding a subscription for a subscriber already present either swaps the new
 * filter into the existing entry when priorities match, or removes the old entry and re-inserts
 * the new one at its sorted position. Mutators and iterator() lock the list, and iterator() walks
 * a copy, so EventDispatcher can iterate while other threads add or remove.
 */
package com.elronor.events2;

import com.elronor.events2.filter.EventFilter;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * SubscriptionList
 *
 * Keeps subscriptions in ascending priority order.
 *
 */
class SubscriptionList
{
    /**
     * Every insertion goes through insertSorted, which keeps this list in ascending priority
     * order.
     */
    private LinkedList subscriptions = new LinkedList();

    private static final Logger logger;

    private static String[] strings = {
        /*0*/    decode( toCharArray( "" ) ),

        /*1*/    decode( toCharArray( "" ) ),
        /*2*/    decode( toCharArray( "" ) )
    };

    static
    {
        logger = Logger.getLogger( decode( toCharArray( "" ) ) );
    }

    public SubscriptionList()
    {
        super();
    }

    //---------------------------------------------
    // mutators
    //---------------------------------------------
    //

    /**
     * Adds a subscription for the subscriber with the given filter and
     * the default priority.
     */
    public synchronized void add( EventSubscriber subscriber,
            EventFilter filter )
    {
        add( new Subscription( subscriber, filter ) );
    }

    public synchronized void add( EventSubscriber subscriber,
            EventFilter filter, int filterType )
    {
        add( new Subscription( subscriber, filter, filterType ) );
    }

    public synchronized void add( Subscription newSubscription )
    {
        // indexOf uses Subscription.equals, so this finds any entry for the same subscriber
        // whatever its filter.
        int index = subscriptions.indexOf( newSubscription );

        if( index > -1 )
        {
            Subscription existingSubscription =
                (Subscription) subscriptions.get( index );

            // With the same priority the existing object keeps its position and takes the new
            // filter; the new Subscription is dropped, and any other list holding the existing
            // object sees the change.
            if( existingSubscription.getPriority() ==
                newSubscription.getPriority() )
            {
                existingSubscription.setFilter(
                    newSubscription.getFilter() );
                if( logger.isDebugEnabled() )
                    logger.debug( strings[0] + existingSubscription );
                return;
            }

            // With a different priority the old entry is removed so the re-insert lands at the
            // position for the new priority.
            subscriptions.remove( index );
        }

        insertSorted( newSubscription );
    }

    public synchronized void addAll( SubscriptionList subscrips )
    {
        Iterator it = subscrips.iterator();
        while( it.hasNext() )
        {
            // Each entry is re-added one at a time through add, so duplicates merge and sorted
            // order is rebuilt.
            this.add( (Subscription) it.next() );
        }
    }

    public synchronized boolean remove( EventSubscriber subscriber )
    {
        // The key matches by subscriber only; a null subscriber makes the Subscription constructor
        // throw IllegalArgumentException.
        return( remove( new Subscription( subscriber ) ) );
    }

    public synchronized boolean remove( Subscription subscription )
    {
        if( logger.isDebugEnabled() )
            logger.debug( strings[2] + subscription );
        // Returns false when no entry for that subscriber exists.
        return( subscriptions.remove( subscription ) );
    }

    public int size()
    {
        return( subscriptions.size() );
    }

    /**
     * Removing through the returned iterator changes only the copy, never this list.
     */
    public synchronized Iterator iterator()
    {
        // create a copy of the list to guard against
        // concurrent modification
        return( new LinkedList( subscriptions ).iterator() );
    }

    /**
     * Called only from the synchronized add, so the list lock is already held.
     */
    private void insertSorted( Subscription subscription )
    {
        if( logger.isDebugEnabled() )
            logger.debug( strings[1] + subscription );

        for( int i = 0; i < subscriptions.size(); i++ )
        {
            // Using <= puts a new entry before existing ones of equal priority: inserting 5 into
            // [1, 5, 9] stops at index 1, giving [1, new 5, 5, 9].
            if( subscription.getPriority() <= ( (Subscription)
                    subscriptions.get( i ) ).getPriority() )
            {
                subscriptions.add( i, subscription );
                return;
            }
        }

        // Appended at the end when the list is empty or every existing priority is lower.
        subscriptions.add( subscription );
    }
    
    // decoding of the obfuscated string constants
    private static char[] toCharArray(String str)
    {
        char[] values = str.toCharArray();
        if (values.length == 1)
            values[0] ^= '6';
        return values;
    }
    
    /**
     * XORs each char with a key char chosen by its index modulo 5, then interns the resulting
     * string.
     */
    private static String decode(char[] values)
    {
        for (int i = 0, n = values.length; i < n; ++i)
    values[i] ^= (char) ((i % 5 == 0) ? '}' : ((i % 5 == 1) ? '\27' : ((i % 5 == 2) ? 'K' : ((i % 5 == 3) ? '0' : '6'))));
        return new String(values).intern();
    }
    
}
