/*
 * Service starter hook that registers and deregisters the event purge cluster singleton through
 * EventPurge.startup and shutdown.
 */
package com.elronor.events2.purge;

import com.elronor.clustercontroller.controlnode.startup.ServiceStarter;

public class EventPurgeStarter implements ServiceStarter
{

    public EventPurgeStarter()
    {
    }

    public void start()
    {
        EventPurge.startup();
    }

    public void stop()
    {
        EventPurge.shutdown();
    }
}
