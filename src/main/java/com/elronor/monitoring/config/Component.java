/*
 * Holds a monitored component. The name, description and JMX name pattern are fixed at
 * construction, the attributes map is mutable, and copy makes a deep copy.
 */
package com.elronor.monitoring.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A monitored component: its name, description, the JMX name pattern of its MBeans, and its attributes.
 */
public class Component implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String description;
    private final String jmxName;
    /**
     * Starts empty. setAttributes replaces the map reference itself, so the component then shares
     * and changes the caller's map.
     */
    private Map<String, ComponentAttribute> attributes = new HashMap<String, ComponentAttribute>();

    public Component(String name, String description, String jmxName) {
        this.name = name;
        this.description = description;
        this.jmxName = jmxName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getJmxName() {
        return jmxName;
    }

    public Map<String, ComponentAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, ComponentAttribute> attributes) {
        this.attributes = attributes;
    }

    public Component copy() {
        Component c = new Component(name, description, jmxName);
        // Each attribute is duplicated through its own copy method, so the new component never
        // shares attribute objects with this one. A null attribute value throws
        // NullPointerException here.
        for (Map.Entry<String, ComponentAttribute> e : attributes.entrySet()) c.attributes.put(e.getKey(), e.getValue().copy());
        return c;
    }
}
