package com.elronor.clustercontroller.controlnode.startup;

/**
 * A service that a node starts by class name during its start-up (see ServiceStarterItem).
 */
public interface ServiceStarter {
    void start() throws Exception;

    void stop() throws Exception;
}
