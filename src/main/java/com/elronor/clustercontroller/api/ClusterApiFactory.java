package com.elronor.clustercontroller.api;

import com.dalrolia.cluster.clusterbus.BusManager;
import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.elronor.clustercontroller.controlnode.ClusterControllerImpl;
import com.elronor.clustercontroller.controlnode.ClusterControllerProxy;
import com.elronor.clustercontroller.controlnode.ClusterControllerStub;
import com.elronor.clustercontroller.controlnode.ClusterInfoImpl;

import java.util.Arrays;
import java.util.List;

/**
 * Factory that creates Cluster APIs.
 */
public class ClusterApiFactory
{
    /** Cached stub to the control node. */
    private static ClusterController controller;

    /** Cached instance of the cluster info. */
    private static ClusterInfo clusterInfo;

    /** Currently selected control node id. */
    private static NodeId controlNodeId;

    private static String[] encodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Returns a cluster controller stub. If an instance already exists that
     * instance will be returned, otherwise a new one will be created.
     *
     * @return a cluster controller stub
     */
    public static synchronized ClusterController getClusterController()
    {
        if(Boolean.getBoolean(encodedStrings[1]) && (controller == null || isControlNodeMissing()))
        {
            // If there's no known control node to use, select one. Otherwise
            // check if the selected control node is still running, so we're
            // not using a dead node.
            selectControlNode();
        }
        else if(controller == null)
        {
            controller = ClusterControllerStub.getInstance();
        }
        return controller;
    }

    /**
     * Returns a cluster information stub. If an instance already exists that
     * instance will be returned, otherwise a new one will be created.
     * @return a cluster info stub
     */
    public static synchronized ClusterInfo getClusterInfo()
    {
        if(clusterInfo == null)
        {
            clusterInfo = new ClusterInfoImpl();
        }
        return clusterInfo;
    }

    /**
     * Returns true if the control node is missing in the cluster. A check
     * against the control node id will be performed.
     * @return true if the control node is missing
     */
    private static boolean isControlNodeMissing()
    {
        final List<NodeId> members = Arrays.asList(BusManager.getInstance()
            .getMembership(NodeType.CN));
        return !members.contains(controlNodeId);
    }

    /**
     * Select a node to act as the control node. The first node in the bus
     * membership list will be used as the control node.
     */
    private static void selectControlNode()
    {
        controlNodeId = findFirstControlNode();

        if(BusManager.getInstance().getLocalNodeId().equals(controlNodeId))
        {
            controller = ClusterControllerImpl.getInstance();
        }
        else
        {
            controller = new ClusterControllerProxy(controlNodeId);
        }
    }

    /**
     * Returns the first control node in the cluster bus membership. If no
     * control nodes is found an <code>IllegalStateException</code> will be
     * thrown.
     *
     * @return the first control node in the <code>NodeId</code> array
     * @throws IllegalStateException if no control nodes are found
     */
    private static NodeId findFirstControlNode()
    {
        final NodeId[] nodes = BusManager.getInstance()
            .getMembership(NodeType.CN);
        if(nodes.length < 1)
        {
            throw new IllegalStateException(encodedStrings[0]);
        }
        return nodes[0];
    }

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ (char) 80);
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            chars[i] = (char) (chars[i] ^ (char) ((i%5 == 0 ? 97 : (i%5 == 1 ? 42 :(i%5 == 2 ? 18 : (i%5 == 3 ? 33 : 80))))));
        }
        return new String(chars).intern();
    }

}
