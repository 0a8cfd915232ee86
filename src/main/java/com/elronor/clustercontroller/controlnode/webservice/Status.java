/*
 * Wraps one status string as a serializable bean that Apache Axis maps to and from XML, and serves
 * as the value type held by NodeStatus. A static block registers an XML type and one nillable
 * element description in a shared TypeDesc that both factory methods pass to Axis. equals and
 * hashCode depend only on the string and use the same re-entrancy flags as NodeStatus.
 */
package com.elronor.clustercontroller.controlnode.webservice;

import java.io.Serializable;

/**
 * <p>
 * The Status class has one <code>String</code> property that is
 * used to identify the status.
 * </p>
 * 
 * <p>Status is a Javabean</p>
 */

public class Status implements Serializable {
    
    /** Status value. */
    private String status;

    /**
     * Set while equals or hashCode runs on this instance, so a call that loops back returns early
     * instead of recursing.
     */
    private java.lang.Object __equalsCalc = null;
    private boolean __hashCodeCalc = false;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Status.class, true);

    static {
        // Runs once at class load; every name given to QName and setFieldName is produced by
        // decodeString from a keyed literal.
        typeDesc.setXmlType(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")), decodeString(stringToKeyedChars(""))));
        org.apache.axis.description.ElementDesc elemFieldDesc = new org.apache.axis.description.ElementDesc();
        elemFieldDesc.setFieldName(decodeString(stringToKeyedChars("")));
        elemFieldDesc.setXmlName(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")), decodeString(stringToKeyedChars(""))));
        elemFieldDesc.setXmlType(new javax.xml.namespace.QName(decodeString(stringToKeyedChars("")), decodeString(stringToKeyedChars(""))));
        // Nillable, so a null status string can be carried in the XML form.
        elemFieldDesc.setNillable(true);
        typeDesc.addFieldDesc(elemFieldDesc);
    }
    static final long serialVersionUID = -3610135003197669994L;

    /**
     * Constructs <code>Status</code>.
     */
    public Status() {
    }
    
    /** Creates type Status. */
    public Status(String status){
    	this.status = status;
	}
    
    /** Gets status. */
    public String getStatus(){
    	return status;
	}
	
	/** Sets status. */
    public void setStatus(String status){
    	this.status = status;
	}
    
    @Override
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof Status)) return false;
        Status other = (Status) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Already comparing this instance, so only identity with the object under comparison
        // decides the result.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Two null strings count as equal, so two instances built with the no-argument constructor
        // are equal.
        _equals = true && 
            ((status==null && other.getStatus()==null) || 
             (status!=null && status.equals(other.getStatus())));
        __equalsCalc = null;
        return _equals;
    }

    @Override
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds the string's hash when present: a Status holding "a" hashes to 1 +
        // 97 = 98, and one with a null string hashes to 1.
        int _hashCode = 1;
        if (getStatus() != null) {
            _hashCode += getStatus().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           Class _Class, 
           javax.xml.namespace.QName _xmlType) {
        // mechType is ignored; a fresh BeanSerializer is built on each call around the shared
        // TypeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanSerializer(
            _Class, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
           java.lang.String mechType, 
           Class _Class, 
           javax.xml.namespace.QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _Class, _xmlType, typeDesc);
    }
    private static char[] stringToKeyedChars(String value) {
        char[] result = value.toCharArray();
        // Only a one-character input is pre-keyed; inputs of any other length pass through
        // unchanged.
        if (result.length == 1) result[0] ^= 'X';
        return result;
    }
    
    /**
     * XORs each character in place with a key chosen by its index modulo 5 and returns the
     * interned string.
     */
    private static String decodeString(char[] value) {
        char key;
        for (int i = 0, len = value.length; i < len; i++) {
            switch (i % 5) {
            case 0:  key = '`';   break;
            case 1:  key = 'g';   break;
            case 2:  key = ']';   break;
            case 3:  key = 'K';   break;
            default: key = 'X';
            }
            value[i] ^= key;
        }
        return new String(value).intern();
    }
}
