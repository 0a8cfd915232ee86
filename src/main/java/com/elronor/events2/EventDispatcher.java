/*
 * Runs a background loop that drains a shared EventQueue and hands each event to every subscriber
 * in a SubscriptionList whose subscription accepts it. start() launches a daemon EventedThread
 * that executes run(). run() takes events until the queue is empty, then waits on the queue's
 * monitor, which EventQueue.enqueue wakes with notifyAll. stop() clears the running flag under
 * that same monitor and notifies, so a waiting loop wakes, sees the flag and exits. The queue and
 * list are supplied once at construction and shared with the code that enqueues events and edits
 * subscriptions.
 */
package com.elronor.events2;

import com.dalrolia.util.EventedThread;
import com.elronor.events2.event.Event;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * The EventDispatcher handles taking appropriate action upon receipt of
 * an Event for dispatch. It assumes that events fed to it will never be
 * null.
 *
 */
class EventDispatcher
    implements Runnable
{
    /**
     * If true and created thread is online, thread will stay online.
     */
    private volatile boolean running = true;
    /**
     * True only while run() is executing on the dispatcher thread; isDispatching reports it.
     */
    private volatile boolean dispatching = false;

    private SubscriptionList subscriptions;

    private EventQueue queue;

    private static final Logger logger;

    private static String[] strings = {
        /*0*/    decode( toCharArray( "" ) ),
        /*1*/    decode( toCharArray( "" ) ),
        /*2*/    decode( toCharArray( "" ) ),
        /*3*/    decode( toCharArray( "" ) ),
        /*4*/    decode( toCharArray( "" ) ),
        /*5*/    decode( toCharArray( "" ) ),
        /*6*/    decode( toCharArray( "" ) ),
        /*7*/    decode( toCharArray( "" ) ),

        /*8*/    decode( toCharArray( "" ) )

    };

    static
    {
        logger = Logger.getLogger( decode( toCharArray( "" ) ) );
    }

    public EventDispatcher( SubscriptionList subscrips, EventQueue eventQ )
    {
        // Both collaborators are required; a null fails construction before any field is set.
        if( ( subscrips == null ) || ( eventQ == null ) )
        {
            String msg = strings[5];
            logger.error( msg );
            throw new IllegalArgumentException( msg );
        }

        this.subscriptions = subscrips;
        this.queue         = eventQ;
    }

    public void run()
    {
        dispatching = true; // this flag is a bit sketchy
        try
        {
            while( running )
            {
                // Drains without holding the queue lock, since each take locks only briefly, so
                // producers can keep enqueuing while subscribers are being called.
                while( !queue.isEmpty() )
                {
                    // After each event the current thread's stop hooks run, which requires run()
                    // to execute on an EventedThread as start() arranges.
                    dispatch( queue.take() );
                    
                    // run any hooks this thread may have
                    ((EventedThread)Thread.currentThread()).runStopHooks();
                }

                synchronized( queue )
                {
                    // Running and emptiness are re-checked while holding the lock that enqueue and
                    // stop also take, so a notify that comes between the drain loop and this wait
                    // is not lost.
                    if( running && queue.isEmpty() ) queue.wait();
                }
            }
        }
        catch( InterruptedException ie )
        {
            // An interrupt while waiting ends the loop for good; it is logged and the dispatching
            // flag is still cleared.
            logger.error( strings[0], ie );
        }

        dispatching = false; // still sketchy, but closer
    }

    //---------------------------------------------
    // accessors
    //---------------------------------------------
    //

    protected boolean isDispatching()
    {
        return dispatching;
    }

    //---------------------------------------------
    // mutators
    //---------------------------------------------
    //

    protected void start()
    {
        logger.info( strings[4] );

        // Resetting the flag lets a dispatcher stopped earlier be started again on a fresh thread.
        running = true;

        Thread thread = new EventedThread( this );
        // As a daemon, the dispatcher thread does not keep the JVM alive on its own.
        thread.setDaemon( true );
        thread.setName( strings[2] );
        thread.setPriority( Thread.NORM_PRIORITY + 2 );
        thread.start();

        // Gives the new thread a chance to begin running before the second log line.
        Thread.yield();

        logger.info( strings[3] );
    }

    protected void stop()
    {
        logger.info( strings[1] );

        synchronized( queue )
        {
            // Changed inside the queue lock so the loop cannot check the flag, miss this change
            // and then wait forever.
            running = false;

            queue.notifyAll();
        }
    }

    //---------------------------------------------
    // routines
    //---------------------------------------------
    //

    protected void dispatch( Event event )
    {
        if( logger.isDebugEnabled() )
            logger.debug( strings[7] + event.toAbbreviatedString() );

        // To ensure our list of subscriptions doesnt change underneath
        // us while processing, create a new list and add all the ones
        // from the current subscriptions list.
        SubscriptionList origSubscriptions = new SubscriptionList();
        // The snapshot is rebuilt through add, so it keeps ascending priority order and
        // subscribers are called lowest priority value first.
        origSubscriptions.addAll( subscriptions );

        Iterator it = origSubscriptions.iterator();
        while( it.hasNext() )
        {
            Subscription subscript = (Subscription)it.next();
            if( subscript.accepts( event ) )
            {
                EventSubscriber target = subscript.getSubscriber();

                try
                {
                    if( logger.isDebugEnabled() )
                        logger.debug( strings[7] + event.toAbbreviatedString() +
                                strings[8] + target );

                    target.onEvent( event );
                }
                catch( Throwable throwable )
                {
                    // Any Throwable from a subscriber is caught and logged, so one failing
                    // subscriber neither blocks delivery to the rest nor kills the dispatcher
                    // thread.
                    logger.error( strings[6] + target, throwable );
                }
            }
        }
    }
    
    // decoding of the obfuscated string constants
    private static char[] toCharArray(String str)
    {
        char[] values = str.toCharArray();
        if (values.length == 1)
            values[0] ^= 'T';
        return values;
    }
    
    /**
     * XORs each char with a key char chosen by its index modulo 5, then interns the resulting
     * string.
     */
    private static String decode(char[] values)
    {
        for (int i = 0, n = values.length; i < n; ++i)
    values[i] ^= (char) ((i % 5 == 0) ? 'n' : ((i % 5 == 1) ? 'P' : ((i % 5 == 2) ? 'l' : ((i % 5 == 3) ? '^' : 'T'))));
        return new String(values).intern();
    }
    
}
