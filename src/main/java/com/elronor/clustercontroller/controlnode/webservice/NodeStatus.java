/*
 * Holds a node's logical name paired with a Status object as a serializable bean that Apache Axis
 * maps to and from XML. A static block fills one shared TypeDesc with an XML type and two element
 * descriptions when the class loads. The serializer and deserializer factories both hand that same
 * TypeDesc to Axis bean (de)serializers. equals and hashCode combine both properties and use
 * per-instance flags so that a re-entrant call on the same object returns early instead of
 * recursing.
 */
package com.elronor.clustercontroller.controlnode.webservice;

import java.io.Serializable;

/**
 * Status of a node
 */
public class NodeStatus implements Serializable {

    /** Logical name of the node. */
    private String name;

    /** Status of the node. */
    private Status status;

    /** Guards equals against recursion */
    private Object __equalsCalc = null;

    /** Guards hashCode against recursion */
    private boolean __hashCodeCalc = false;

    /**
     * Shared by getTypeDesc, getSerializer and getDeserializer, so what the static block below
     * registers is seen by all three.
     */
    private static org.apache.axis.description.TypeDesc typeDesc = new org.apache.axis.description.TypeDesc(
            NodeStatus.class, true);

    static {
        // Each namespace, local name and field name is rebuilt at class load by passing a literal
        // through stringToKeyedChars and then decodeString.
        typeDesc.setXmlType(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")),
                decodeString(stringToKeyedChars(""))));
        org.apache.axis.description.ElementDesc elemFieldDesc = new org.apache.axis.description.ElementDesc();
        elemFieldDesc.setFieldName(decodeString(stringToKeyedChars("")));
        elemFieldDesc.setXmlName(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")),
                decodeString(stringToKeyedChars(""))));
        elemFieldDesc.setXmlType(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")),
                decodeString(stringToKeyedChars(""))));
        // Nillable, so a null value for this property can be carried in the XML form.
        elemFieldDesc.setNillable(true);
        typeDesc.addFieldDesc(elemFieldDesc);
        elemFieldDesc = new org.apache.axis.description.ElementDesc();
        elemFieldDesc.setFieldName(decodeString(stringToKeyedChars("")));
        elemFieldDesc.setXmlName(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")),
                decodeString(stringToKeyedChars(""))));
        elemFieldDesc.setXmlType(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")),
                decodeString(stringToKeyedChars(""))));
        elemFieldDesc.setNillable(true);
        typeDesc.addFieldDesc(elemFieldDesc);
    }

    /** Serial version UID. */
    static final long serialVersionUID = 1108500189752640247L;

    /**
     * Creates Node status
     */
    public NodeStatus() {}

    /**
     * Creates node status
     *
     * @param name
     *            Logical name of the node
     * @param status
     *            Status of the node
     */
    public NodeStatus(String name, Status status) {
        this.name = name;
        this.status = status;
    }

    /**
     * Gets name
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets name
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets status
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Sets status
     *
     * @param status
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof NodeStatus))
            return false;
        NodeStatus other = (NodeStatus) obj;
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        // A non-null marker means this object is already inside an equals call, as when a
        // comparison loops back to it. The answer then falls back to identity with the object
        // being compared, so cycles end instead of overflowing the stack.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Two nulls count as equal for each property; status is compared through Status.equals,
        // which compares its string value.
        _equals = ((name == null && other.getName() == null) || (name != null && name.equals(other.getName())))
                && ((status == null && other.getStatus() == null) || (status != null && status.equals(other
                        .getStatus())));
        // Cleared before returning so the next call on this instance compares fully again.
        __equalsCalc = null;
        return _equals;
    }

    @Override
    public synchronized int hashCode() {
        // Returns 0 while a hash of this object is already in progress, which ends re-entrant
        // calls.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds each non-null property's hash: name "a" with a Status holding "a"
        // gives 1 + 97 + 98 = 196, and with both properties null the result stays 1.
        int _hashCode = 1;
        if (getName() != null)
            _hashCode += getName().hashCode();
        if (getStatus() != null)
            _hashCode += getStatus().hashCode();
        __hashCodeCalc = false;
        return _hashCode;
    }

    /**
     * Get type meta data
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get custom serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(java.lang.String mechType, Class _Class,
            javax.xml.namespace.QName _xmlType) {
        // mechType is not used; each call builds a new BeanSerializer around the shared TypeDesc.
        return new org.apache.axis.encoding.ser.BeanSerializer(_Class, _xmlType, typeDesc);
    }

    /**
     * Get custom deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(java.lang.String mechType, Class _Class,
            javax.xml.namespace.QName _xmlType) {
        // Mirrors getSerializer, so both directions use the same field descriptions.
        return new org.apache.axis.encoding.ser.BeanDeserializer(_Class, _xmlType, typeDesc);
    }
    /**
     * Only a one-character input is pre-keyed here; inputs of any other length reach decodeString
     * unchanged.
     */
    private static char[] stringToKeyedChars(String value) {
        char[] result = value.toCharArray();
        if (result.length == 1) result[0] ^= '$';
        return result;
    }
    
    /**
     * XORs each character in place with a key picked by its index modulo 5, then interns the
     * result so equal outputs share one String instance.
     */
    private static String decodeString(char[] value) {
        char key;
        for (int i = 0, len = value.length; i < len; i++) {
            switch (i % 5) {
            case 0:  key = 0x46;  break;
            case 1:  key = 0x48;  break;
            case 2:  key = 0x07;  break;
            case 3:  key = ';';   break;
            default: key = 0x24;
            }
            value[i] ^= key;
        }
        return new String(value).intern();
    }
}
