package com.elronor.clustercontroller.executive.clustered;

/**
 * NodeKiller shuts down the NodeMonitor on a thread of its own.
 */
public class NodeKiller extends Thread
{
    private NodeMonitor monitor;

    /**
     * Constructor.
     */
    public NodeKiller(NodeMonitor monitor)
    {
    	this.monitor = monitor;
    }
    
    @Override
    public void run()
    {
    	monitor.shutdown();
    }
}
