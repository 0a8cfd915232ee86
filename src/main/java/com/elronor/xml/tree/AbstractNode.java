package com.elronor.xml.tree;

import java.io.Serializable;

import org.dom4j.Namespace;

/**
 * AbstractNode
 * This is the abstract base class that all custom xml nodes and/or elements
 * should inherit from.
 */
public abstract class AbstractNode implements Serializable {

 	static final long serialVersionUID = -5022908893309261105L;

 	/**
     * getSchemaLocation
     * Used for XML generation. Determines the schema location
     * for a class.
     *
     * @return The full path to the instances schema file if one is available.
     */
    public abstract String getSchemaLocation();

    /**
     * Return the namespace associated with this object.
     *
     * @return the namespace of this object.
     */
    public abstract Namespace getNamespace();
}
