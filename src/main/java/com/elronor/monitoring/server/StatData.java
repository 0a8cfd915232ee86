/*
 * Holds one collected datapoint, set once through the constructor and never changed afterwards,
 * since there are no setters. StatsCollector fills lists of these from persisted entries and
 * realtime queries, and GetStatsMessage sends such lists back over the cluster bus, which is why
 * the class is Serializable.
 */
package com.elronor.monitoring.server;

import java.io.Serializable;

/**
 * Simple class wrapping all information about a datapoint.  Includes component
 * name, attribute name, node name, category, timestamp, and the actual value.
 * 
 *
 */
public class StatData implements Serializable {
    static final long serialVersionUID = -3825451431504770821L;
 
    private String component;
    private String attribute;
    private String node, category;
    private long timestamp;
    /**
     * Stored as text whatever was measured, so numeric readings must be parsed by whoever reads
     * them.
     */
    private String value;
    
    public StatData(String component, String attribute, String node, String category, long timestamp, String value) {
        this.component = component;
        this.attribute = attribute;
        this.node = node;
        this.category = category;
        this.timestamp = timestamp;
        this.value = value;
    }

    public String getComponent() {
        return component;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getNode() {
        return node;
    }
    
    public String getCategory() {
        return category;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getValue() {
        return value;
    }
    
    
}
