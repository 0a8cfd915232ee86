package com.elronor.xml.util;

import com.dalrolia.util.StringUtil;

/**
 * Class <code>NodeName</code> represents an XML 1.0 element or attribute name.
 */
public class NodeName {
    protected String name;

    protected String qualifiedName;

    protected Namespace namespace;

    private int hashValue;

    /**
     * Constructor which initializes the non-namespace aware node name.
     */
    public NodeName(String name) {
        this.name = (name == null) ? "" : name;
        this.namespace = new Namespace("", "");
    }

    /**
     * Constructor which initializes a namespace aware node name.
     */
    public NodeName(String name, Namespace namespace) {
        this.name = (name == null) ? "" : name;
        this.namespace = (namespace == null) ? new Namespace("", "") : namespace;
    }

    /**
     * Constructor that splits and assigns a given qualified name into separate prefix and local
     * name components. The given name will be qualified using the given URI.
     * 
     * @param qualifiedName
     *            The qualified name of the node.
     * @param uri
     *            The URI to associate with the resulting Namespace object.
     */
    public NodeName(String qualifiedName, String uri) {
        String prefix = "";
        this.qualifiedName = (qualifiedName == null) ? "" : qualifiedName;
        int colon = this.qualifiedName.indexOf(':');
        if (colon != -1) {
            prefix = this.qualifiedName.substring(0, colon);
            name = this.qualifiedName.substring(colon + 1, this.qualifiedName.length());
        } else {
            name = this.qualifiedName;
        }
        this.namespace = new Namespace(prefix, uri);
    }

    /**
     * Constructor that assigns the node name and namespace components separately.
     */
    public NodeName(String localName, String prefix, String uri) {
        this.name = (localName == null) ? "" : localName;
        this.namespace = new Namespace(prefix, uri);
        getQualifiedName();
    }

    /**
     * Get the value of <code>name</code>.
     * 
     */
    public String getLocalName() {
        return name;
    }

    /**
     * Set the value of <code>name</code>.
     * 
     */
    public void setLocalName(String localName) {
        this.name = localName;
        String qualifier = namespace.getPrefix();
        if (!StringUtil.isNullEmptyOrBlank(qualifier))
            this.qualifiedName = qualifier + ':' + localName;
        else
            this.qualifiedName = localName;
    }

    /**
     * Return the prefix part of this object or an empty string if no prefix is set.
     * 
     */
    public String getPrefix() {
        return namespace.getPrefix();
    }

    /**
     * Set the prefix part of this object.
     * 
     */
    public void setPrefix(String prefix) {
        namespace.setPrefix(prefix);
    }

    /**
     * Returns the URI part of this object.
     * 
     */
    public String getURI() {
        return namespace.getURI();
    }

    /**
     * Set the URI part of this object.
     * 
     */
    public void setURI(String uri) {
        namespace.setURI(uri);
    }

    /**
     * Returns the fully qualified name of this object.
     * 
     */
    public String getQualifiedName() {
        if (qualifiedName == null) {
            String pfix = namespace.getPrefix();
            if ((pfix != null) && (pfix.length() > 0))
                qualifiedName = pfix + ':' + name;
            else
                qualifiedName = name;
        }
        return qualifiedName;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    /**
     * Returns a hash code for this object.
     */
    public int hashCode() {
        if (hashValue == 0) {
            this.hashValue = getQualifiedName().hashCode() ^ getURI().hashCode();
            if (hashValue == 0) {
                hashValue = 0x0000BABE;
            }
        }
        return this.hashValue;
    }

    /**
     * Return true if the specified object is equal to this object.
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == this) {
            result = true;
        } else if (obj instanceof NodeName) {
            NodeName other = (NodeName) obj;
            if (this.hashCode() == other.hashCode()) {
                /*
                 * We have to compare some string values in order to avoid collisions.
                 */
                result = getQualifiedName().equals(other.getQualifiedName())
                        && getURI().equals(other.getURI());
            }
        }
        return result;
    }

}
