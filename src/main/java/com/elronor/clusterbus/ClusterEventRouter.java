package com.elronor.clusterbus;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.dalrolia.cluster.clusterbus.BroadcastException;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.clusterbus.impl.BusManager;
import com.elronor.events2.EventManager;
import com.elronor.events2.EventSystemException;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventLevel;
import com.elronor.events2.event.EventType;
import com.elronor.events2.filter.EventFilter;
import com.elronor.events2.router.OutboundEventRouter;
import com.elronor.util.file.FileRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Routes events to communication nodes: <i>CN</i>.
 * <p>
 * Events of type {@link EventType#TX_Alerts_Document_Store} and of the event types read from the
 * configuration file are broadcast. {@link EventType#Messaging_Message} and
 * {@link EventType#Messaging_Transport} events at or above {@link EventLevel#ERROR} are broadcast
 * as well.
 */
public class ClusterEventRouter extends OutboundEventRouter
{
    private static String[] strings = new String[]
    {
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
    };

    private static final Logger log =  Logger.getLogger(decrypt(prepare("")));
    
    
    /**
     * Start the routing of events into nodes in the cluster. Only predefined eventypes will be broadcasted from this JVM.
     * 
     * @throws EventSystemException
     */
    public static void startup() throws EventSystemException
    {
        EventManager.getInstance().addRouter(new ClusterEventRouter(),
                        new EventTypeFilter(loadEventTypes()));
    }

    /**
     * Does nothing; the router stays registered.
     */
    public static void shutdown()
    {
    }

    /**
     * Broadcast a single event to the CNs.
     */
    public synchronized void onEvent(Event event)
    {
        try
        {
            ClusteredEventMessage clusteredEventMsg = new ClusteredEventMessage(event);
            BusManager.getInstance().exclusiveBroadcast(NodeType.CN, clusteredEventMsg);
        }
        catch (BroadcastException e)
        {
            log.error(strings[7], e);
        }
    }

    /**
     * Read broadcast event types from the configuration file. Only
     * messaging message and messaging transport types are kept.
     * 
     * @return a set of valid <code>EventType</code>s to be broadcasted
     */
    private static Set<EventType> loadEventTypes()
    {
        File file = FileRegistry
                        .getInstance()
                        .getFile(
                                        strings[0],
                                        System.getProperties().getProperty(strings[2],
                                                        strings[6])
                                                        + strings[0]);
        Set<EventType> eventTypes = new HashSet<EventType>();

        try
        {
            SAXReader reader = new SAXReader();
            disableExternalEntities(reader);
            Document document = reader
                            .read(new FileInputStream(file));
            if (document == null)
            {
                throw new DocumentException();
            }

            List broadcastedEventTypeElemList = document
                            .selectNodes(strings[1]);

            if (broadcastedEventTypeElemList != null
                            && !broadcastedEventTypeElemList.isEmpty())
            {
                EventType eventType;
                for (Element eventTypeElem : (List<Element>) broadcastedEventTypeElemList)
                {
                    // policy is read event type and skip errors
                    eventType = EventType.getType(eventTypeElem
                                    .attributeValue(strings[5]));
                    if (eventType != null
                                    && (eventType
                                                    .isOneOf(EventType.Messaging_Message) || eventType
                                                    .isOneOf(EventType.Messaging_Transport)))
                    {
                        eventTypes.add(eventType);
                    }
                }
            }
        }
        catch (DocumentException e)
        {
            log.warn(strings[4]);
        }
        catch (FileNotFoundException e)
        {
            log.warn(strings[3]);
        }

        return eventTypes;
    }

    /**
     * Keeps the parser from resolving external entities; parsers that do not
     * support these features are left as they are.
     */
    private static void disableExternalEntities(SAXReader reader)
    {
        try
        {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e)
        {
            // feature not supported by the underlying parser
        }
    }

    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) 
        {
            chars[0] ^= 116;
        }
        return chars;
    }

    private static String decrypt(char[] chars)
    {
        // XOR each char with a key chosen by its position.
        for (int i = 0, len = chars.length; i < len; i ++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 105; break;
                case 1: key = 106; break;
                case 2: key = 30; break;
                case 3: key = 32; break;
                default: key = 116; break;
            }
            chars[i] ^= key;
        }
        
        return (new String(chars)).intern();
    }

    /**
     * Broadcastable clustered event.
     * 
     */
    private static class ClusteredEventMessage extends AbstractMessage
    {
        private byte[] serializedEvent;

        private transient Event event;

        static final long serialVersionUID = -1158203189899820738L;

        private static String[] strings = new String[]
        {
                    decrypt(prepare("")),
                    decrypt(prepare("")),
        };

        public ClusteredEventMessage(Event event)
        {
            super();
            this.event = event;
            try
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(event);
                oos.close();
                serializedEvent = baos.toByteArray();
            }
            catch (IOException e)
            {
                log.error(strings[1], e);
                throw (IllegalArgumentException) new IllegalArgumentException(
                                strings[1]).initCause(e);
            }
        }

        @Override
        public void execute()
        {
            // publish event
            Event event = getEvent();
            event.setLocal(false);
            event.publish();
        }

        private Event getEvent()
        {
            if (event == null)
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(
                                serializedEvent);
                try
                {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    event = (Event) ois.readObject();
                    ois.close();
                }
                catch (Exception e)
                {
                    throw (IllegalStateException) new IllegalStateException(
                                    strings[0]).initCause(e);
                }
            }
            return event;
        }
        
        private static char[] prepare(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length == 1) 
            {
                chars[0] ^= 125;
            }
            return chars;
        }

        private static String decrypt(char[] chars)
        {
            // XOR each char with a key chosen by its position.
            for (int i = 0, len = chars.length; i < len; i ++)
            {
                int key;
                switch (i % 5)
                {
                    case 0: key = 25; break;
                    case 1: key = 15; break;
                    case 2: key = 112; break;
                    case 3: key = 31; break;
                    default: key = 125; break;
                }
                chars[i] ^= key;
            }
            
            return (new String(chars)).intern();
        }
    }

    /**
     * Filter used to decide whether an event should be delegated to a CN.
     */
    private static class EventTypeFilter implements EventFilter
    {
        /**
         * Creates a event filter.
         */
        public EventTypeFilter(Set<EventType> broadcastedEventTypes)
        {
            super();
            this.eventTypes = broadcastedEventTypes;
        }

        /**
         * Checks if <code>eventType</code> should be forwarded to a CN. It is
         * forwarded if it is {@link EventType#TX_Alerts_Document_Store}, one
         * of the configured event types, or a
         * {@link EventType#Messaging_Message} or
         * {@link EventType#Messaging_Transport} type at or above
         * {@link EventLevel#ERROR}.
         * 
         * @return <code>true</code> if event should be forwarded into
         *         delegate; <code>false</code> if the event should be skipped.
         */
        public boolean doesPass(EventType eventType)
        {
            return eventType != null
                            && (eventType
                                            .isOneOf(EventType.TX_Alerts_Document_Store)
                                            || eventTypes.contains(eventType) || (eventType
                                            .getLevel().isAtOrAbove(EventLevel.ERROR) && (eventType
                                            .isOneOf(EventType.Messaging_Message) || eventType
                                            .isOneOf(EventType.Messaging_Transport))));

        }

        /**
         * Delegates the check to {@link #doesPass(EventType)}.
         * 
         * @see EventFilter
         */

        public boolean doesPass(Event event)
        {
            return this.doesPass(event.getEventType());
        }

        private Set<EventType> eventTypes = new HashSet<EventType>();
    }
}
