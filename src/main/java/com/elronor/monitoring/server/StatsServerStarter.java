/*
 * Adapts the StatsServer singleton to the ServiceStarter startup hook, forwarding start and stop
 * straight to it.
 */
package com.elronor.monitoring.server;

import com.elronor.clustercontroller.controlnode.startup.ServiceStarter;

/**
 * Starts and stops <tt>StatsServer</tt>.
 *
 * @see  com.elronor.clustercontroller.controlnode.startup.ServiceStarter
 */
public class StatsServerStarter implements ServiceStarter {

    /* (non-Javadoc)
     * @see com.elronor.clustercontroller.controlnode.startup.ServiceStarter#start()
     */
    public void start() throws Exception {
        // A second start while the server is already running returns at once, and a bind failure
        // is logged rather than thrown.
        StatsServer.getInstance().start();
    }

    /* (non-Javadoc)
     * @see com.elronor.clustercontroller.controlnode.startup.ServiceStarter#stop()
     */
    public void stop() throws Exception {
        StatsServer.getInstance().stop();
    }

}
