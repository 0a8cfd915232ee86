package com.elronor.clustercontroller.controlnode.webservice;

import java.io.Serializable;

/**
 * <p>
 * Represents a control node that has been configured
 * </p>
 */
public class ConfiguredNode implements Serializable {

    /**
     * Flag indicating whether the node should automatically restart
     */
    private boolean autoRestart;

    /** Host name of the node */
    private java.lang.String hostName;

    /** Logical name for the node */
    private java.lang.String name;

    /** Node type */
    private java.lang.String type;

    /** used internally */
    private java.lang.Object __equalsCalc = null;

    /** used internally */
    private boolean __hashCodeCalc = false;

    /** used internally */
    private static org.apache.axis.description.TypeDesc typeDesc = new org.apache.axis.description.TypeDesc(
            ConfiguredNode.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")),
                decodeString(stringToKeyedChars(""))));
        org.apache.axis.description.ElementDesc fieldDesc = new org.apache.axis.description.ElementDesc();
        fieldDesc.setFieldName(decodeString(stringToKeyedChars("")));
        fieldDesc.setXmlName(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")),
                decodeString(stringToKeyedChars(""))));
        fieldDesc.setXmlType(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")),
                decodeString(stringToKeyedChars(""))));
        fieldDesc.setNillable(false);
        typeDesc.addFieldDesc(fieldDesc);
        fieldDesc = new org.apache.axis.description.ElementDesc();
        fieldDesc.setFieldName(decodeString(stringToKeyedChars("")));
        fieldDesc.setXmlName(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")),
                decodeString(stringToKeyedChars(""))));
        fieldDesc.setXmlType(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")),
                decodeString(stringToKeyedChars(""))));
        fieldDesc.setNillable(true);
        typeDesc.addFieldDesc(fieldDesc);
        fieldDesc = new org.apache.axis.description.ElementDesc();
        fieldDesc.setFieldName(decodeString(stringToKeyedChars("")));
        fieldDesc.setXmlName(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")),
                decodeString(stringToKeyedChars(""))));
        fieldDesc.setXmlType(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")),
                decodeString(stringToKeyedChars(""))));
        fieldDesc.setNillable(true);
        typeDesc.addFieldDesc(fieldDesc);
        fieldDesc = new org.apache.axis.description.ElementDesc();
        fieldDesc.setFieldName(decodeString(stringToKeyedChars("")));
        fieldDesc.setXmlName(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")),
                decodeString(stringToKeyedChars(""))));
        fieldDesc.setXmlType(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")),
                decodeString(stringToKeyedChars(""))));
        fieldDesc.setNillable(true);
        typeDesc.addFieldDesc(fieldDesc);
    }

    /** Serial Version UID. */
    static final long serialVersionUID = 3463642626501793003L;

    /**
     * Creates ConfiguredNode
     */
    public ConfiguredNode() {}

    /**
     * Creates ConfiguredNode with the specified parameters
     *
     * @param autoRestart
     *            Flag indicating whether the node should automatically restart
     * @param hostName
     *            Host name of the node
     * @param name
     *            Logical name for the node
     * @param type
     *            Node type
     */
    public ConfiguredNode(boolean autoRestart, java.lang.String hostName, java.lang.String name, java.lang.String type) {
        this.autoRestart = autoRestart;
        this.hostName = hostName;
        this.name = name;
        this.type = type;
    }

    /**
     * Gets the autoRestart value for this ConfiguredNode
     *
     * @return autoRestart Flag indicating whether the node should
     *         automatically restart
     */
    public boolean isAutoRestart() {
        return autoRestart;
    }

    /**
     * Sets the autoRestart value for this ConfiguredNode
     *
     * @param autoRestart
     *            Flag indicating whether the node should automatically restart
     */
    public void setAutoRestart(boolean autoRestart) {
        this.autoRestart = autoRestart;
    }

    /**
     * Gets the hostName value for this ConfiguredNode
     *
     * @return hostName Host name of the node
     */
    public java.lang.String getHostName() {
        return hostName;
    }

    /**
     * Sets the hostName value for this ConfiguredNode
     *
     * @param hostName Host name of the node
     */
    public void setHostName(java.lang.String hostName) {
        this.hostName = hostName;
    }

    /**
     * Gets the name value for this ConfiguredNode
     *
     * @return name Logical name for the node
     */
    public java.lang.String getName() {
        return name;
    }

    /**
     * Sets the name value for this ConfiguredNode
     *
     * @param name Logical name for the node
     */
    public void setName(java.lang.String name) {
        this.name = name;
    }

    /**
     * Gets the type value for this ConfiguredNode
     *
     * @return type Node type
     */
    public java.lang.String getType() {
        return type;
    }

    /**
     * Sets the type value for this ConfiguredNode
     *
     * @param type Node type
     */
    public void setType(java.lang.String type) {
        this.type = type;
    }

    /**
     * Compares all properties with another ConfiguredNode
     *
     * @param obj
     *            object to compare with
     * @return true if equal
     */
    @Override
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof ConfiguredNode))
            return false;
        ConfiguredNode other = (ConfiguredNode) obj;
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (__equalsCalc != null)
            return (__equalsCalc == obj);
        __equalsCalc = obj;
        boolean _equals;
        _equals = true
                && this.autoRestart == other.isAutoRestart()
                && ((this.hostName == null && other.getHostName() == null) || (this.hostName != null && this.hostName
                        .equals(other.getHostName())))
                && ((this.name == null && other.getName() == null) || (this.name != null && this.name.equals(other
                        .getName())))
                && ((this.type == null && other.getType() == null) || (this.type != null && this.type.equals(other
                        .getType())));
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Sums the hash codes of all properties
     *
     * @return hash code
     */
    @Override
    public synchronized int hashCode() {
        if (__hashCodeCalc)
            return 0;
        __hashCodeCalc = true;
        int _hashCode = 1;
        _hashCode += (isAutoRestart() ? Boolean.TRUE : Boolean.FALSE).hashCode();
        if (getHostName() != null)
            _hashCode += getHostName().hashCode();
        if (getName() != null)
            _hashCode += getName().hashCode();
        if (getType() != null)
            _hashCode += getType().hashCode();
        __hashCodeCalc = false;
        return _hashCode;
    }
    
    /**
     * Get Type Meta Data
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(java.lang.String mechType, Class _Class,
            javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanSerializer(_Class, _xmlType, typeDesc);
    }
    

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(java.lang.String mechType, Class _Class,
            javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanDeserializer(_Class, _xmlType, typeDesc);
    }
    private static char[] stringToKeyedChars(String value) {
        char[] result = value.toCharArray();
        if (result.length == 1) result[0] ^= 'Y';
        return result;
    }
    
    private static String decodeString(char[] value) {
        char key;
        for (int i = 0, len = value.length; i < len; i++) {
            switch (i % 5) {
            case 0:  key = 0x04;  break;
            case 1:  key = 0x72;  break;
            case 2:  key = '!';   break;
            case 3:  key = '<';   break;
            default: key = 0x59;
            }
            value[i] ^= key;
        }
        return new String(value).intern();
    }
}
