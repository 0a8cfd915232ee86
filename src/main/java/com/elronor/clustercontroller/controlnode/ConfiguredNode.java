package com.elronor.clustercontroller.controlnode;

import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.management.NodeDefinition;

/**
 * A wrapper for the com.dalrolia.cluster.management.NodeDefinition
 * interface.
 */
public class ConfiguredNode {
    private String name;
    private String hostName;
    private String typeName;
    private boolean autoRestart;

    /**
     * Constructor
     * @param nodeDefinition The object from which information is derived
     */
    public ConfiguredNode(NodeDefinition nodeDefinition) {
        name = nodeDefinition.getName();
        hostName = nodeDefinition.getHostName();
        typeName = nodeDefinition.getType().toString();
        autoRestart = nodeDefinition.isStarted();
    }

    /**
     * This is the name by which the node is referenced.
     * @return The name of the node
     */
    public String getName() { return name;}

    /**
     * Gets the hostname for the node.
     * @return The host name for the node
     */
    public String getHostName() {return hostName; }

    /**
     * Gets the node type for the node.
     * @return The node type for the service node
     */
    public NodeType getType() {return NodeType.getType(typeName);}

    /**Determines whether the node will start with the ControlNode.  If autoStart is
     * enabled the node will be started with the ControlNode and when the node 
     * dies it should start up again.
     */
    public boolean getAutoRestart() {return autoRestart;}
    
    /**
     * Determines whether the node will start with the ControlNode.  If autoStart is
     * enabled the node will be started with the ControlNode and when the node 
     * dies it should start up again.
     * @param autoRestart The boolean indicating if the node will auto restart.
     */
    public  void setAutoStart(boolean autoRestart) { this.autoRestart = autoRestart; }

    /**
     * A convenience method to make the class printable.
     * @return A String describing the object.
     */
    @Override
    public String toString() {
        return messages[1] + name +
            messages[2] + typeName +
            messages[3] + hostName +
            messages[0] + autoRestart;
    }

    static {
        String [] s = new String[4];
        s[0] = decodeString(toCharArray(""));
        s[1] = decodeString(toCharArray(""));
        s[2] = decodeString(toCharArray(""));
        s[3] = decodeString(toCharArray(""));
        messages = s;
    }



    private static String[] messages;

    private static char[] toCharArray(String s) {
        char[] charArray = s.toCharArray();
        if(charArray.length == 1) {charArray[0] = (char)(charArray[0] ^ '\u0017');}
        return charArray;
    }

    private static String decodeString(char[] charArray) {
        for(int i = 0, length = charArray.length; i < length; i++) {
            charArray[i] = (char)(charArray[i] ^ (char)(i % 5 == 0 ? '_'
                        : i % 5 == 1 ? '~' : i % 5 == 2 ? '?' : i % 5 == 3 ? 'F' : '\u0017'));
        }
        return new String(charArray).intern();
    }

}
