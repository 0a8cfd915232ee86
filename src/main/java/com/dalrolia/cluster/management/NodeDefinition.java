/*
 * One row of the node definitions table: node name, host, node type and a started flag. All fields
 * but the flag are fixed at construction, and NodeDefinitionManager reads and writes these
 * objects.
 */
package com.dalrolia.cluster.management;

import java.io.Serializable;

import com.dalrolia.cluster.clusterbus.NodeType;

/**
 * A configured cluster node: its name, the machine it runs on, its type, and whether it is to run.
 */
public class NodeDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String hostName;
    private final NodeType type;
    private boolean started;

    public NodeDefinition(String name, String hostName, String type) {
        // A new definition starts as not started.
        this(name, hostName, type, false);
    }

    public NodeDefinition(String name, String hostName, String type, boolean started) {
        this.name = name;
        this.hostName = hostName;
        // Parsed by name with case ignored; an unknown or null type name leaves type null.
        this.type = NodeType.getType(type);
        this.started = started;
    }

    public String getName() {
        return name;
    }

    public String getHostName() {
        return hostName;
    }

    public NodeType getType() {
        return type;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    @Override
    public String toString() {
        // Example: "n1@hostA(CN)", or "(null)" when the type name was not recognized.
        return name + "@" + hostName + "(" + type + ")";
    }
}
