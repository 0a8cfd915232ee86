/*
 * Copies the name, description and persistence flag of a component, or of one of its attributes,
 * out of the configuration objects into a plain Serializable holder. isAttribute records which
 * constructor built the wrapper and decides what toString returns.
 */
package com.elronor.monitoring.server;

import com.elronor.monitoring.config.Component;
import com.elronor.monitoring.config.ComponentAttribute;

import java.io.Serializable;

/**
 * Wraps a monitoring component or one of its attributes, together with its description
 * and whether it is persisted.
 * 
 *
 */
public class StatWrapper implements Serializable {

    static final long serialVersionUID = 5641025683837638442L;

    private String componentName, attributeName;
    private String description;
    private boolean isPersisted;
    private boolean isAttribute;
    
    /**
     * Component-level form: attributeName stays null and isPersisted is false, because persistence
     * is read only from attributes.
     */
    public StatWrapper(Component component) {
        componentName = component.getName();
        description = component.getDescription();
        isPersisted = false;
        isAttribute = false;
    }
    
    public StatWrapper(Component component, ComponentAttribute attribute) {
        componentName = component.getName();
        attributeName = attribute.getName();
        description = attribute.getDescription();
        isPersisted = attribute.shouldPersistToDb();
        isAttribute = true;
    }
    
    public boolean isAttribute() {
        return isAttribute;
    }
    
    public boolean isPersisted() {
        return isPersisted;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getComponent() {
        return componentName;
    }
    
    public String getAttribute() {
        return attributeName;
    }
    
    @Override
    public String toString() {
        // For example, a wrapper for attribute load of component cpu prints load, while the
        // component-only wrapper for cpu prints cpu.
        return isAttribute ? attributeName : componentName;
    }
}
