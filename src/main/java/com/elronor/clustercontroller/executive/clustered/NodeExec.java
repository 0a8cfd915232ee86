package com.elronor.clustercontroller.executive.clustered;

import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.util.NetUtil;
import com.dalrolia.util.StringUtil;
import com.elronor.clustercontroller.controlnode.Node;
import com.elronor.clustercontroller.controlnode.NodeFactory;

import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * NodeExec encapsulates the details of starting a node in its own VM
 * and of running the node inside that VM.
 */
public class NodeExec
{
    private static Logger log = Logger.getLogger( decrypt(prepareKey("")) );

    /** The counter used for debugging */
    private static int debugVmCounter = 0;
    
    /** node name */
    private String nodeName;
    
    /** node type */
    private String nodeType;

    private static String[] strings = { decrypt(prepareKey("")),
                                        decrypt(prepareKey("")), decrypt(prepareKey("")),
                                        decrypt(prepareKey("")), decrypt(prepareKey("")), decrypt(prepareKey("")),
                                        decrypt(prepareKey("")), decrypt(prepareKey("")),
                                        decrypt(prepareKey("")),
                                        decrypt(prepareKey("")),
                                        decrypt(prepareKey("")), decrypt(prepareKey("")),
                                        decrypt(prepareKey("")), decrypt(prepareKey("")), decrypt(prepareKey("")),
                                        decrypt(prepareKey("")),
                                        decrypt(prepareKey("")),
                                        decrypt(prepareKey("")),
                                        decrypt(prepareKey("")), decrypt(prepareKey("")),
                                        decrypt(prepareKey("")), decrypt(prepareKey("")),
                                        decrypt(prepareKey("")), decrypt(prepareKey("")),
                                        decrypt(prepareKey("")),
                                        decrypt(prepareKey("")),
                                        decrypt(prepareKey("")), decrypt(prepareKey("")),
                                        decrypt(prepareKey("")), decrypt(prepareKey("")),
                                        decrypt(prepareKey("")),
                                        decrypt(prepareKey("")),
                                        decrypt(prepareKey("")),
                                        decrypt(prepareKey("")),
                                        decrypt(prepareKey("")),
                                        decrypt(prepareKey("")), decrypt(prepareKey("")),
                                        decrypt(prepareKey("")), decrypt(prepareKey("")),
                                        decrypt(prepareKey("")), decrypt(prepareKey("")) };

    /**
     * Contructor.
     *
     * @param nodeName the name of the node
     * @param nodeType the type of node, such as TX
     */
    public NodeExec( String nodeName, String nodeType )
    {
        this.nodeName = nodeName.toLowerCase();
        this.nodeType = nodeType;
    }

    /**
     * Contructor 
     */
    public NodeExec()
    {
        this.nodeName = System.getProperties().getProperty( strings[40] ).toLowerCase();
        this.nodeType = System.getProperties().getProperty( strings[39] );
    }

    /**
     * Builds the command line for the node's VM and starts it
     * through the NodeMonitor.
     * @param monitor a reference to the NodeMonitor.
     */
    public void exec(NodeMonitor monitor)
    {
        StringBuffer buff = new StringBuffer();
        // create node JVM String
        buff.append( System.getProperties().getProperty(strings[30]) );
        buff.append( " " + getNodeTypeArgs() );
        buff.append( " "+ getNextDebugVM() );

        if ( !StringUtil.isNullEmptyOrBlank( System.getProperties().getProperty(strings[23])) )
        {
            buff.append(
                " " + System.getProperties().getProperty(strings[23])+ nodeName + strings[11] );
        }
        buff.append( " " + System.getProperties().getProperty(strings[32], "") );
        buff.append(strings[10] + System.getProperties().getProperty(strings[28]) );
        NetUtil nu = NetUtil.getInstance();
        buff.append(strings[27] + nu.getMachineName() );
        buff.append(strings[25] + nu.getShortNetworkName());
        buff.append(strings[9] + nu.getLongNetworkName());
        buff.append(strings[8] + nu.getNetworkName());
        buff.append(strings[16]);
        buff.append(strings[33]+nodeName);
        buff.append(strings[24]+nodeType);
        if ( System.getProperties().getProperty(strings[21]) != null )
        {
            buff.append(strings[18]+System.getProperties().getProperty(strings[21]));
        }
        buff.append(strings[17] + System.getProperties().getProperty(strings[26]));
        buff.append(strings[20] + System.getProperties().getProperty(strings[19]));
        if (!StringUtil.isNullEmptyOrBlank(
                System.getProperties().getProperty( strings[31] ) ) )
        {
            buff.append(strings[34] + System.getProperties().getProperty( strings[31] ));
        }
        
        Enumeration propNames = System.getProperties().propertyNames();
        String propName = "";
        // Pass the matching system properties on to this node.
        while ( propNames.hasMoreElements() )
        {
            propName = (String) propNames.nextElement();
            // filter only system properties for this node
            if ( propName.startsWith( strings[29] ) )
            {
                buff.append( strings[22] + propName + "" +
                    System.getProperties().getProperty(propName) );
            }
        }
        
        buff.append(strings[35] + System.getProperties().getProperty( strings[13] ));
        buff.append(strings[12] + System.getProperties().getProperty( strings[14] ));
        buff.append(strings[15]);

        //spawn the process.
        monitor.startProcess(
            StringUtil.consolidateSpaces(buff.toString()), nodeName, nodeType);
    }

    /**
     * getNodeTypeArgs - used to find extra node args for a specific node type.
     *
     * @return the String representation of the extra node args.
     */
    private String getNodeTypeArgs()
    {
        String nodeTypeArgs = "";

        if (NodeType.CN.toString().equals(nodeType) )
        {
            nodeTypeArgs = System.getProperties().getProperty(strings[7], "");
        }
        else if (NodeType.TE.toString().equals(nodeType) )
        {
            nodeTypeArgs = System.getProperties().getProperty(strings[5], "");
        }
        else if (NodeType.TX.toString().equals(nodeType) )
        {
            nodeTypeArgs = System.getProperties().getProperty(strings[6], "");
        }

        return nodeTypeArgs;
    }

    /**
     * Returns the next debug VM string to be used.
     *
     * @return the next debug VM string to be used.
     */
    public String getNextDebugVM()
    {
        /* get the debug VM to use */
        String debugVM = "";
        debugVM = System.getProperties().getProperty(strings[37], "");
      
        /* validate property */
        if ( null == debugVM || (0 == debugVM.length()) )
        {
            return "";
        }
        
        /* normalize the property */
        String normalized = debugVM.replaceAll("", strings[36]);
        String lowerCase = normalized.toLowerCase();

        /* locate the port number in the debug string */
        int index = lowerCase.indexOf(
            strings[38]);

        if (index == -1)
        {
            return "";
        }
        int startPort = index + 8;
        int endPort = startPort + 4;
        // Check to see if endPort is past the end of the string
        if ( lowerCase.length() < endPort )
        {
            return normalized;
        }
        String counterStr = normalized.substring(startPort, endPort);

        if ((null != counterStr) && (0 != counterStr.length()))
        {
            /* check if need to init counter */
            if ( 0 == debugVmCounter )
            {
                try
                {
                    /* get int value so have initial counter value */
                    debugVmCounter = Integer.valueOf(counterStr).intValue();
                }
                catch(NumberFormatException nfe)
                {
                    return "";
                }
            }

            /* up the counter by one, call toString, replace in string, return string */
            debugVmCounter += 1;

            return normalized.replaceFirst( counterStr, Integer.toString(debugVmCounter) );
        }

        return normalized;
    }
    
    
    /**
     * Stop the node.
     */
    public void stopNode()
    {
        log.info( strings[1] );
        log.info(strings[0]);
        log.info( strings[1] );

        // call exit with runtime flag indicating successful shutdown
        System.exit(0);
    }
    
    /**
     * Run the node.
     */
    public void runNode()
    {
        System.getProperties().setProperty( strings[2], strings[4] );
        Node node = NodeFactory.createNode(NodeType.getType(nodeType));

        log.debug( strings[3] + node );
        
        node.start();
    }
    
    /**
     * Main method of the Node execution; the node is taken from
     * the system properties.
     * 
     * @param   args  not used.
     */
    public static void main(String[] args) throws Exception
    {
        new NodeExec().runNode();
    }
    
    private static char[] prepareKey(String baseKey) {
       char[] baseChars = baseKey.toCharArray();
       if(baseChars.length == 1) {
           baseChars[0] = (char)(baseChars[0] ^ 0x18);
       } 
       return baseChars;
   }

   private static String decrypt(char[] chars) {
       for(int i = 0, length = chars.length; i < length; i++) {
           switch(i % 5) {
           case 0: chars[i] = (char)(chars[i] ^ 0x27);break;
           case 1: chars[i] = (char)(chars[i] ^ 0x56);break;
           case 2: chars[i] = (char)(chars[i] ^ 0x10);break;
           case 3: chars[i] = (char)(chars[i] ^ 0x6b);break;
           default: chars[i] = (char)(chars[i] ^ 0x18);
           }
       }
       return new String(chars).intern();
    }

}
