package com.dalrolia.cluster.clusterbus;

import java.io.Serializable;

/**
 * A message sent over the cluster bus; executed on the receiving node.
 */
public interface Message extends Serializable {
    void execute();
}
