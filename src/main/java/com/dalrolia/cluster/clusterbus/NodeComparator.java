/*
 * Orders nodes by start time, earliest first, so the oldest node sorts first; nodes started in the
 * same millisecond are ordered by name.
 */
package com.dalrolia.cluster.clusterbus;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders nodes oldest first, then by name.
 */
public class NodeComparator implements Comparator<NodeId>, Serializable {

    private static final long serialVersionUID = 1L;

    public int compare(NodeId a, NodeId b) {
        // Example: start times 1000 and 2000 give a negative result, so the first node counts as
        // older.
        int c = Long.compare(a.getStartTime(), b.getStartTime());
        return c != 0 ? c : a.getName().compareTo(b.getName());
    }
}
