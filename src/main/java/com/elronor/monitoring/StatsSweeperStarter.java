package com.elronor.monitoring;

import com.elronor.clustercontroller.controlnode.startup.ServiceStarter;

/**
 * Start and stop method for the stats sweeper service. These methods point to stats sweeper services that are well
 * hidden inside the stats sweeper.
 */
public class StatsSweeperStarter implements ServiceStarter
{
    /* (non-Javadoc)
     * @see com.elronor.clustercontroller.controlnode.startup.ServiceStarter#start()
     */
    public void start()
    {
        StatsSweeper.startup();
    }

    /**
     * Shutdown the stats sweeper.
     */
    public void stop()
    {
        StatsSweeper.shutdown();
    }

}
