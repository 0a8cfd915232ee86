package com.elronor.clustercontroller.executive.clustered;

import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.executive.Executive;
import com.dalrolia.cluster.management.Status;
import com.elronor.clustercontroller.controlnode.ControlNode;
import com.elronor.clustercontroller.controlnode.startup.LogHelper;
import com.elronor.clustercontroller.executive.clustered.communication.ExecutiveServer;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * ClusterController specific implementation for Executive.
 */
public class ClusteredExecutive extends Executive
{
   private static final Logger log = Logger.getLogger( decrypt(prepareKey("")) );
   private static ClusteredExecutive instance = null;

   private NodeMonitor monitor;
   
   private static String[] strings = { decrypt(prepareKey("")),
                                       decrypt(prepareKey("")),
                                       decrypt(prepareKey("")),
                                       decrypt(prepareKey("")),
                                       decrypt(prepareKey("")),
                                       decrypt(prepareKey("")),
                                       decrypt(prepareKey("")),
                                       decrypt(prepareKey("")) };
    
   /**
    * Constructor.
    */
    private ClusteredExecutive()
    {
    }

    /**
     * @return the instance of this.
     */
    public static synchronized ClusteredExecutive getInstance()
    {
        if ( instance == null )
        {
            instance = new ClusteredExecutive();
        }
        
        return instance;
    }

    /**
     * @see com.dalrolia.cluster.executive.Executive#start()
     */
    @Override
    public void start()
    {
        LogHelper.initializeLogging();

        log.info( strings[1] );
        log.info( strings[4] );
        log.info( strings[1] );

        try
        {
            // Create access to the Node List.
            monitor = new NodeMonitor(this);
            
            // Start the Executive server.
            ExecutiveServer.getInstance().start();
            
            // Create the Control Node.
            startNode( ControlNode.getControlNodeName(), NodeType.CN.toString() );
            
        }
        catch(Exception e)
        {
            log.error( strings[3], e );
            System.out.println();
            System.out.println(strings[5]+e.toString());
        }
    }

    /**
     * @see com.dalrolia.cluster.executive.Executive#stop()
     */
    @Override
    public void stop()
    {
        log.info( strings[1] );
        log.info(strings[2]);
        log.info( strings[1] );
        
        monitor.shutdown();
        
        System.exit(0);
    }
    
    /**
     * Create a new Node.
     */
    public void startNode( String nodeName, String nodeType )
    {
        log.debug( strings[7] + nodeName );

        new NodeExec( nodeName, nodeType ).exec(monitor);

    }
    
    /**
     * Method invoked when a given node has started.
     * 
     * @param nodeId  The ID of the node that has started.
     */
    public void nodeStarted( NodeId nodeId )
    {
    	log.debug( strings[6] + nodeId );
        monitor.nodeStarted(nodeId);
    }
    
    /**
     * This method exists to allow other components of the system
     * to query on the current status of the running nodes.
     * 
     * @return  A HashMap containing the statuses of the nodes.
     */
    public HashMap<String, Status> getNodeStatuses()
    {
    	log.debug( strings[0] + monitor.getNodeStatuses() );
    	return monitor.getNodeStatuses();
    }

    private static char[] prepareKey(String baseKey) {
       char[] baseChars = baseKey.toCharArray();
       if(baseChars.length == 1) {
           baseChars[0] = (char)(baseChars[0] ^ 0x19);
       } 
       return baseChars;
   }

   private static String decrypt(char[] chars) {
       for(int i = 0, length = chars.length; i < length; i++) {
           switch(i % 5) {
           case 0: chars[i] = (char)(chars[i] ^ 0x7f);break;
           case 1: chars[i] = (char)(chars[i] ^ 0x49);break;
           case 2: chars[i] = (char)(chars[i] ^ 0x30);break;
           case 3: chars[i] = (char)(chars[i] ^ 0x48);break;
           default: chars[i] = (char)(chars[i] ^ 0x19);
           }
       }
       return new String(chars).intern();
    }

}
