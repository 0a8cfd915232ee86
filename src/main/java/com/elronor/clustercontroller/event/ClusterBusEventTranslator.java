package com.elronor.clustercontroller.event;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusEvent;
import com.dalrolia.cluster.clusterbus.ClusterBusEventListener;
import com.elronor.events2.EventManager;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;

import org.apache.log4j.Logger;

/**
 * This class will listen for events from the ClusterBus and translate those events
 * into buex events and publish them.
 */
public class ClusterBusEventTranslator implements ClusterBusEventListener
{

   private static boolean started = false;
   private static ClusterBusEventTranslator instance = null;
   
   private static String[] strings = { decrypt(prepareKey("")), 
                                       decrypt(prepareKey("")), 
                                       decrypt(prepareKey("")), 
                                       decrypt(prepareKey("")), 
                                       decrypt(prepareKey("")), 
                                       decrypt(prepareKey("")), 
                                       decrypt(prepareKey("")) };
   
   private static Logger log = Logger.getLogger(decrypt(prepareKey("")));
   
    /**
     * Start the ClusterBusEventTranslator.
     */
    public static synchronized void start()
    {
        //only need to do this if we are not already started.
        if ( !started )
        {
            ClusterBus.getBusManager().registerEventListener( getInstance() );
            started = true;

            log.debug(strings[6]);
        }
    }
    
    /**
     * Stop the ClusterBusEventTranslator.
     */
    public static synchronized void stop()
    {
        if ( started )
        {
            ClusterBus.getBusManager().deregisterEventListener( getInstance() );
            
            started = false;

            log.debug(strings[4]);
        }
    }

    /**
     * @return the instance
     */
    private static ClusterBusEventTranslator getInstance()
    {
        if ( instance == null )
        {
            instance = new ClusterBusEventTranslator();
        }
        return instance;
    }

    /**
     * Constructor.
     */
    private ClusterBusEventTranslator() 
    {
        // nothing to do
    }

    /**
     * This will translate the event into a buex event and publish it to the buex event bus.
     * @param event the clusterbus event to be handled.
     */
    public void handleEvent( ClusterBusEvent event )
    {
        if (event.getType() == ClusterBusEvent.Type.WARNING)
        {
            translateAndPublish(event, EventType.Administration_System_ClusterBus_WarningEvent);
        }
        else if (event.getType() == ClusterBusEvent.Type.ERROR)
        {
            translateAndPublish(event, EventType.Administration_System_ClusterBus_ErrorEvent);
        }
        else if (event.getType() == ClusterBusEvent.Type.FATAL)
        {
            translateAndPublish(event, EventType.Administration_System_ClusterBus_FatalEvent);
            EventManager.getInstance().stop();
            System.exit(1);
        }
        else
        {
            log.warn(strings[5] + event.getType());
        }
    }
    
    /**
     * This will ask the EventType if it is viable and then build and publish the
     * correct information.
     * @param event to be translated
     * @param type of the event.
     */
    protected void translateAndPublish(ClusterBusEvent event, EventType type)
    {
     if (!Event.isViable(type))
        return;
     
     // Now that the event is viable we will get to work and translate it.
     Event.publish(type,
             new ExtendedEventContent(strings[0]).add(strings[3], event.getType())
             .add(strings[1], event.getMessage()).add(strings[2], event.getError()));
    }
    
    
    private static char[] prepareKey(String baseKey) {
       char[] baseChars = baseKey.toCharArray();
       if(baseChars.length == 1) {
           baseChars[0] = (char)(baseChars[0] ^ 0x48);
       } 
       return baseChars;
   }

   private static String decrypt(char[] chars) {
       for(int i = 0, length = chars.length; i < length; i++) {
           switch(i % 5) {
           case 0: chars[i] = (char)(chars[i] ^ 0x16);break;
           case 1: chars[i] = (char)(chars[i] ^ 0x48);break;
           case 2: chars[i] = (char)(chars[i] ^ 0x45);break;
           case 3: chars[i] = (char)(chars[i] ^ 0x31);break;
           default: chars[i] = (char)(chars[i] ^ 0x48);
           }
       }
       
       return new String(chars).intern();
    }
}
