package com.dalrolia.dmznode.cluster;

import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.management.NodeDefinition;
import com.dalrolia.cluster.management.NodeDefinitionManager;
import com.dalrolia.dmznode.ForwardingTarget;
import com.elronor.clusterbus.nodelifecycle.NodeLifecycleManager;

import java.sql.SQLException;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * A utility to provide access to the external hosts of a cluster
 */
public class HostsUtil {

    private static final Logger logger = Logger.getLogger(decode(toChars("")));

    /**
     * Static method for getting a unique list of hosts for the given node type.
     * The hosts are sorted alphabetically.
     * @param nodeType The type of node to return host names for.
     */
    public static SortedSet<String> getUniqueHostNames(NodeType nodeType) {
        assert nodeType != null;

        SortedSet<String> hosts = new TreeSet<String>();
        if (NodeType.CN.equals(nodeType)) {
            hosts = collectAllHostNames();
        } else {
            Collection<NodeDefinition> nodeDefinitions = null;
            try {
                nodeDefinitions = NodeDefinitionManager.getInstance().get(nodeType);
            } catch (Exception ex) {
                logger.error(strings[4] + nodeType);
            }

            for (NodeDefinition node : nodeDefinitions)
            {
                String hostName = node.getHostName();
                if(hostName != null && !"".equals(hostName))
                {
                    hosts.add(hostName);
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug(strings[2] + hosts.size() + strings[3] + nodeType);
        }

        return hosts;
    }

    /**
     * Static method for getting a unique list of hosts for the given forwarding target node type.
     * @param forwardingTarget The forwarding target to return the host name for.
     */
    public static SortedSet<String> getUniqueHostNames(ForwardingTarget forwardingTarget) {
        return getUniqueHostNames(forwardingTarget.getNodeType());
    }

    /**
     * Static method for getting a unique list of hosts to display for the given
     * forwarding target node type.
     * @param forwardingTarget The forwarding target to return the host name for.
     */
    public static String getUniqueHostNamesForDisplay(ForwardingTarget forwardingTarget) throws SQLException {
        StringBuilder hostNames = new StringBuilder();
        SortedSet<String> hosts = getUniqueHostNames(forwardingTarget);
        for (String host : hosts) {
            if(hostNames.length() != 0)
            {
                hostNames.append(strings[1]);
            }
            hostNames.append(host);
        }
        return hostNames.toString();
    }

    /**
     * Make a combined list of hosts from the node definitions and the currently
     * started nodes.  Get the host names from the node defs and the started nodes,
     * put them in a sorted set and return it
     */
    private static SortedSet<String> collectAllHostNames() {
        TreeSet hostNames = new TreeSet<String>();

        // collect all of the host name strings (and eliminate duplicates)
        for (NodeDefinition nodeDef : getAllNodeDefinitions()) {
            hostNames.add(nodeDef.getHostName());
        }
        for (NodeId nodeId : NodeLifecycleManager.getInstance().getStartedNodes()) {
            hostNames.add(nodeId.getHostName());
        }
        return hostNames;
    }

    /**
     * @return A list of all NodeDefinition objects
     */
    private static Collection<NodeDefinition> getAllNodeDefinitions() {

        try {
            return NodeDefinitionManager.getInstance().getAll();
        } catch (SQLException ex) {
            logger.error(strings[0], ex);
        }
        return new TreeSet<NodeDefinition>();
    }

    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= 0x10;
        }
        return ac;
    }

    private static String decode(char ac[]) {
        int i = ac.length;
        for(int j = 0; i > j; j++) {
            ac[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 16 : 119 : 9 : 11 : 11;
        }

        return (new String(ac)).intern();
    }

    private static String strings[] = {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };
}
