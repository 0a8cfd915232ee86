package com.elronor.events2;

import com.elronor.events2.event.Event;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * EventQueue provides a FIFO queue of Events, guaranteeing that instances
 * of this class will not permit the insertion of null events.
 *
 */
class EventQueue
{
    private LinkedList events = new LinkedList();

    private static final Logger logger;

    private static String[] strings = {
        /*0*/    decode( toCharArray( "" ) ),

        /*1*/    decode( toCharArray( "" ) )
    };

    static
    {
        logger = Logger.getLogger( decode( toCharArray( "" ) ) );
    }

    //---------------------------------------------------------------------
    // Mutators
    //---------------------------------------------------------------------
    //

    public synchronized void clear()
    {
        events.clear();
    }

    /**
     * Takes the event at the front of the queue. This does not block.
     * If the queue is empty it throws an EmptyEventQueueException.
     *
     * @return the event at the front of the queue
     *
     * @throws EmptyEventQueueException if the queue is empty
     */
    public synchronized Event take()
    {
        if( events.isEmpty() )
            throw new EmptyEventQueueException( strings[0] );

        return((Event) events.removeFirst() );
    }

    public synchronized boolean isEmpty()
    {
        return(events.isEmpty());
    }

    public synchronized int size()
    {
        return(events.size());
    }

    /**
     * Enqueues the specified event.
     *
     * @throws IllegalArgumentException if param is null
     * @return the number of events on the queue after insertion.
     */
    public synchronized int enqueue( Event event )
    {
        if( event == null )
        {
            String msg = strings[1];
            logger.error( msg );
            throw new IllegalArgumentException( msg );
        }

        events.addLast( event );

        this.notifyAll();

        return(events.size());
    }
    
    // decoding of the obfuscated string constants
    private static char[] toCharArray(String str)
    {
        char[] values = str.toCharArray();
        if (values.length == 1)
            values[0] ^= '\17';
        return values;
    }
    
    private static String decode(char[] values)
    {
        for (int i = 0, n = values.length; i < n; ++i)
    values[i] ^= (char) ((i % 5 == 0) ? '\r' : ((i % 5 == 1) ? 'h' : ((i % 5 == 2) ? 'q' : ((i % 5 == 3) ? '[' : '\17'))));
        return new String(values).intern();
    }
    
}
