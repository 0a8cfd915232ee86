/*
 * Service-start hook that runs VirtualDataInitializer.initialize and passes its IOException on to
 * the caller. stop does nothing.
 */
package com.elronor.clusterbus.startup;

import com.elronor.clustercontroller.controlnode.startup.ServiceStarter;

import java.io.IOException;

public class VirtualDataStarter
    implements ServiceStarter
{

    public VirtualDataStarter()
    {
    }

    public void start()
        throws IOException
    {
        VirtualDataInitializer.getInstance().initialize();
    }

    public void stop()
    {
    }
}
