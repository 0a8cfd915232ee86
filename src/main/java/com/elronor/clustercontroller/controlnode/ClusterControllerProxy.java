package com.elronor.clustercontroller.controlnode;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.management.NodeNotFoundException;
import com.elronor.clustercontroller.api.ClusterController;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * The proxy object that is for use by a ClusterController client.
 */
public class ClusterControllerProxy
    implements ClusterController, Serializable {



    private static final Logger logger = Logger.getLogger(
        decodeString(toCharArray("")));
    private NodeId implNode;

    /**
     * Constructor
     *
     * @param implNode The identifier of the instance that this proxy
     *    represents
     */
    public ClusterControllerProxy(NodeId implNode) {
        this.implNode = implNode;
    }

    /**
     * Starts a service node on the cluster.
     *
     * @param nodeName The logical name of the node
     * @exception NodeNotFoundException if either the node that is not
     *   found or if the control node cannot access the node definition manager
     */
    public void startServiceNode(final String nodeName) throws NodeNotFoundException {
        NodeNotFoundException nodeNotFoundException =
            (NodeNotFoundException)sendMessage(new AbstractMessage() {
                        static final long serialVersionUID = 6546308322645424643L;
                        @Override
                        public void execute() {
                            Exception ex = null;
                            try {
                                ClusterControllerImpl.getInstance().startServiceNode(nodeName);
                            }
                            catch(Exception e) {
                                ex = e;
                            }
                            try {
                                respond(ex);
                            }
                            catch(Exception e) {}
                        }
                    });
        if(nodeNotFoundException != null) {
            throw nodeNotFoundException;
        }
    }

    /**
     * Stops a service node on the cluster.
     *
     * @param nodeName The logical name of the node
     * @exception NodeNotFoundException if either the node that is not
     *    found or if the control node cannot access the node definition manager
     */
    public void stopServiceNode(final String nodeName) throws NodeNotFoundException {
        NodeNotFoundException nodeNotFoundException =
            (NodeNotFoundException)sendMessage(new AbstractMessage() {
                        static final long serialVersionUID = -944984653011159565L;
                        @Override
                        public void execute() {
                            Exception ex = null;
                            try {
                                ClusterControllerImpl.getInstance().stopServiceNode(nodeName);
                            }
                            catch(Exception e) {
                                ex = e;
                            }
                            try {
                                respond(ex);
                            }
                            catch(Exception e) {}
                        }
                    });
        if(nodeNotFoundException != null) {
            throw nodeNotFoundException;
        }
    }

    /**
     * Restarts a service node on the cluster.
     *
     * @param nodeName The logical name of the node
     * @exception NodeNotFoundException if either the node that is not
     *    found or if the control node cannot access the node definition manager
     */
    public void restartServiceNode(final String nodeName) throws NodeNotFoundException {
        NodeNotFoundException nodeNotFoundException =
            (NodeNotFoundException)sendMessage(new AbstractMessage() {
                        static final long serialVersionUID = -4509586450158689663L;
                        @Override
                        public void execute() {
                            Exception ex = null;
                            try {
                                ClusterControllerImpl.getInstance().restartServiceNode(nodeName);
                            }
                            catch(Exception e) {
                                ex = e;
                            }
                            try {
                                respond(ex);
                            }
                            catch(Exception e) {}
                        }
                    });
        if(nodeNotFoundException != null) {
            throw nodeNotFoundException;
        }
    }

    /**
     * Starts the service nodes configured for the cluster.
     */
    public void startServiceNodes() {
        sendMessage(new AbstractMessage() {
                        static final long serialVersionUID = 8833449225771039045L;
                        @Override
                        public void execute() {
                            ClusterControllerImpl.getInstance().startServiceNodes();
                            try {
                                respond(null);
                            }
                            catch(Exception e) {}
                        }
                    });
    }

    /**
     * Stops the service nodes configured for the cluster.
     */
    public void stopServiceNodes() {
        sendMessage(new AbstractMessage() {
                        static final long serialVersionUID = -2793817048304324821L;
                        @Override
                        public void execute() {
                             ClusterControllerImpl.getInstance().stopServiceNodes();
                            try {
                                respond(null);
                            }
                            catch(Exception e) {}
                        }
                    });
    }

    /**
     * Restarts the service nodes configured for the cluster.
     */
    public void restartServiceNodes() {
        sendMessage(new AbstractMessage() {
                        static final long serialVersionUID = 4093181668630964084L;
                        @Override
                        public void execute() {
                             ClusterControllerImpl.getInstance().restartServiceNodes();
                            try {
                                respond(null);
                            }
                            catch(Exception e) {}
                        }
                    });
    }

    /**
     * Stops the complete cluster.
     */
    public void stopCluster() {
        sendMessage(new AbstractMessage() {
                        static final long serialVersionUID = 2287259981113978059L;
                        @Override
                        public void execute() {
                            ClusterControllerImpl.getInstance().stopCluster();
                            try {
                                respond(null);
                            }
                            catch(Exception e) {}
                        }
                    });
    }

    /**
     * Restarts the complete cluster.
     */
    public void restartCluster() {
        sendMessage(new AbstractMessage() {
                        static final long serialVersionUID = 5636947638496257718L;
                        @Override
                        public void execute() {
                            ClusterControllerImpl.getInstance().restartCluster();
                            try {
                                respond(null);
                            }
                            catch(Exception e) {}
                        }
                    });
    }

    /**
     * Determines whether a type of service node can be added to a membership
     * @param type The type of node.
     * @return The boolean indicating if the service node add is allowed.
     */
    public boolean canAddServiceNode(final NodeType type) {
        return ((Boolean)sendMessage(new AbstractMessage() {
                        static final long serialVersionUID = -3439572442672912682L;
                        @Override
                        public void execute() {
                            Boolean canAdd =
                                ClusterControllerImpl.getInstance().canAddServiceNode(type);
                            try {
                                respond(canAdd);
                            }
                            catch(Exception e) {}
                        }
                    })).booleanValue();
    }

    /**
     * Adds a service node to the cluster based on the host name and node type.
     *
     * @param hostName The machine that is to host the node.
     * @param type The type of node.
     * @return The logial name of the node
     */
    public String addServiceNode(final String hostName, final NodeType type) {
        return ((String)sendMessage(new AbstractMessage() {
                        static final long serialVersionUID = 748378528157742958L;
                        @Override
                        public void execute() {
                            String nodeName =
                                ClusterControllerImpl.getInstance().addServiceNode(hostName, type);
                            try {
                                respond(nodeName);
                            }
                            catch(Exception e) {}
                        }
                    }));
    }

    /**
     * Removes a service node from the cluster using the name of the node.
     *
     * @param nodeName The logical name of the node to remove
     * @exception NodeNotFoundException if either the node that is not
     *    found or if the control node cannot access the node definition manager
     */
    public void removeServiceNode(final String nodeName) throws NodeNotFoundException {
        NodeNotFoundException nodeNotFoundException =
            (NodeNotFoundException)sendMessage(new AbstractMessage() {
                        static final long serialVersionUID = -5190313955021382562L;
                        @Override
                        public void execute() {
                            Exception ex = null;
                            try {
                                ClusterControllerImpl.getInstance().removeServiceNode(nodeName);
                            }
                            catch(Exception e) {
                                ex = e;
                            }
                            try {
                                respond(ex);
                            }
                            catch(Exception e) {}
                        }
                    });
        if(nodeNotFoundException != null) {
            throw nodeNotFoundException;
        }
    }

    private Serializable sendMessage(AbstractMessage message) {
        try {
            return ClusterBus.getBusManager().sendWithResponse(message, implNode);
        }
        catch(Exception e) {
            logger.error(messages[0] +
                        implNode.getName(),  e);
            throw new IllegalStateException(messages[2] +
                implNode.getName() + messages[1]);
        }
    }

    static {
        String [] s = new String[3];
        s[0] = decodeString(toCharArray(""));
        s[1] = decodeString(toCharArray(""));
        s[2] = decodeString(toCharArray(""));
        messages = s;
    }

    static final long serialVersionUID = -4823735823334323485L;

    private static String[] messages;

    private static char[] toCharArray(String s) {
        char[] charArray = s.toCharArray();
        if(charArray.length == 1) {charArray[0] = (char)(charArray[0] ^ '\u004a');}
        return charArray;
    }

    private static String decodeString(char[] charArray) {
        for(int i = 0, length = charArray.length; i < length; i++) {
            charArray[i] = (char)(charArray[i] ^ (char)(i % 5 == 0 ? 'o'
                        : i % 5 == 1 ? '\u0006' : i % 5 == 2 ? '*' : i % 5 == 3 ? 'v' : 'J'));
        }
        return new String(charArray).intern();
    }

}
