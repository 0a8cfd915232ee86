package com.elronor.common.security;

import com.elronor.clustercontroller.controlnode.startup.ServiceStarter;

/**
 * Service starter that starts the CycloneApp cluster singleton.
 *
 */
public class CycloneAppStarter implements ServiceStarter {

    public void stop() throws Exception {}

    public void start() throws Exception
    {
        CycloneApp.startClusterSingleton();
    }

}
