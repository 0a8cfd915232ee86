/*
 * SOAP fault type that the cluster info binding throws for lookup failures. It extends AxisFault
 * and carries bean type metadata, and Axis uses that metadata through getSerializer,
 * getDeserializer and writeDetails to marshal the fault. The XML type QName is set once in a
 * static block from decoded strings. equals and hashCode compare no fields, and each uses a guard
 * field against re-entry during a call.
 */
package com.elronor.clustercontroller.controlnode.webservice;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BeanDeserializer;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.w3c.dom.Element;

public class ClusterServiceException extends AxisFault  implements java.io.Serializable {
    private java.lang.Object __equalsCalc = null;
    private boolean __hashCodeCalc = false;
    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ClusterServiceException.class, true);

    /**
     * Runs after typeDesc is created, because static initializers execute in textual order.
     */
    static
  {
    typeDesc.setXmlType(new QName(xorDecode(
      toXorChars("")),

      xorDecode(
        toXorChars(""))));
  }

    static final long serialVersionUID = -8707950213661040428L;
      
    public ClusterServiceException(String faultString, String faultCode, String category, Element[] details) {
        super(faultString, faultCode, category, details);
    }

    public ClusterServiceException(javax.xml.namespace.QName faultCode, String faultString, String actor, Element[] details) {
        super(faultCode, faultString, actor, details);
    }

    public ClusterServiceException(javax.xml.namespace.QName faultCode, javax.xml.namespace.QName[] faultSubcodes, String faultString, String category, String faultActor, Element[] details) {
        super(faultCode, faultSubcodes, faultString, category, faultActor, details);
    }

    /**
     * Protected, yet callable from the binding implementation in the same package, which wraps
     * SQLException and NodeNotFoundException through it.
     */
    protected ClusterServiceException(Exception target) {
        super(target);
    }

    public ClusterServiceException(String message) {
        super(message);
    }

    public ClusterServiceException(String message, Throwable target) {
        super(message, target);
    }

    public ClusterServiceException() {
    }

    /**
     * Any two instances of this class compare equal, because no fields are compared. __equalsCalc
     * only matters if equals re-enters while a comparison is in progress, in which case only the
     * same object counts as equal.
     */
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof ClusterServiceException)) return false;
    ClusterServiceException other = (ClusterServiceException) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        _equals = true;
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Returns 1. The flag makes a re-entrant call during computation return 0 instead.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = 1;
        __hashCodeCalc = false;
        return _hashCode;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Bean serializer driven by this class's typeDesc; mechType is not used.
     */
    public static Serializer getSerializer(String mechType, Class _javaType, javax.xml.namespace.QName _xmlType)
  {
    return
      new BeanSerializer(
        _javaType, _xmlType, typeDesc);
  }

  public static Deserializer getDeserializer(String mechType, Class _javaType, javax.xml.namespace.QName _xmlType)
  {
    return
      new BeanDeserializer(
        _javaType, _xmlType, typeDesc);
  }

/**
 * Writes this fault as the detail element under qname using the context's serializer lookup for
 * this type.
 */
public void writeDetails(javax.xml.namespace.QName qname, SerializationContext context)

    throws IOException
  {
    context.serialize(qname, null, this);
  }


  private static char[] toXorChars(String encodedMessage)
  {
    char[] buffer;

    buffer = encodedMessage.toCharArray();
    // A one-character input gets an extra XOR with 0x54 before xorDecode.
    if (buffer.length == 1) buffer[0] ^= 0x54;

    return buffer;
  }

  private static String xorDecode(char[] buffer)
  {
    // The key cycles by i % 5 through 77, 19, 108, 52, 0x54; for example, index 5 wraps back to
    // 77.
    for (int i = 0; i < buffer.length; i++)
      buffer[i] ^= ((char) (i % 5 == 0 ? 77
          : i % 5 == 1 ? 19
          :  i % 5 == 2 ? 108
          : i % 5 == 3 ? 52
              : 0x54));

    return (new String(buffer)).intern();
  }

}
