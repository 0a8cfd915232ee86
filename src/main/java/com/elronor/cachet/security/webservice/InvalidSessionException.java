/*
 * A SOAP fault that the session service throws when a session token is refused by logout, refresh
 * or a permission lookup. It extends AxisFault, and every constructor forwards to the matching
 * AxisFault constructor and then clears the guard fields that equals and hashCode use. A static
 * TypeDesc, given its XML qualified name once at class load, is shared by the bean serializer and
 * deserializer factories. writeDetails serializes the fault itself as its detail.
 */
package com.elronor.cachet.security.webservice;

import java.io.IOException;
import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BeanDeserializer;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.w3c.dom.Element;

public class InvalidSessionException extends AxisFault  implements Serializable {
    /**
     * Set to the compared object only during an equals call, so that a nested call made meanwhile
     * falls back to an identity check.
     */
    private Object __equalsCalc;
    /**
     * Marks a hashCode call in progress; a reentrant call sees true and returns 0.
     */
    private boolean __hashCodeCalc;
    private static TypeDesc typeDesc;
    static final long  serialVersionUID = -3312252661020206922L;

    public InvalidSessionException(String faultCode, String faultString, String actor, Element[] details) {
        super(faultCode, faultString, actor, details);
        this.__equalsCalc = null;
        this.__hashCodeCalc = false;
    }

    public InvalidSessionException(QName faultCode, String faultString, String actor, Element[] details) {
        super(faultCode, faultString, actor, details);
        this.__equalsCalc = null;
        this.__hashCodeCalc = false;
    }

    public InvalidSessionException(QName faultCode, QName subCodes[], String faultString, String actor, String node,
                                   Element[] details) {
        super(faultCode, subCodes, faultString, actor, node, details);
        this.__equalsCalc = null;
        this.__hashCodeCalc = false;
    }

    /**
     * Protected wrapping constructor, open only to subclasses and this package, that turns another
     * exception into this fault.
     */
    protected InvalidSessionException(Exception target) {
        super(target);
        this.__equalsCalc = null;
        this.__hashCodeCalc = false;
    }

    public InvalidSessionException(String message) {
        super(message);
        this.__equalsCalc = null;
        this.__hashCodeCalc = false;
    }

    /**
     * Creates a fault with every AxisFault field left at its default.
     */
    public InvalidSessionException() {
        this.__equalsCalc = null;
        this.__hashCodeCalc = false;
    }

    public InvalidSessionException(String message, Throwable cause) {
        super(message, cause);
        this.__equalsCalc = null;
        this.__hashCodeCalc = false;
    }

    /**
     * Null and objects of other types fail the instanceof test and give false; the same reference
     * gives true, and any other instance of this class also gives true, since no fields are
     * compared.
     */
    @Override
    public synchronized boolean equals(Object other) {
        if(!(other instanceof InvalidSessionException)) {
            return false;
        } else {
            InvalidSessionException otherException = (InvalidSessionException)other;
            if(other == null) {
                return false;
            }

            if(this == other) {
                return true;
            } else if(this.__equalsCalc != null) {
                return this.__equalsCalc == other;
            } else {
                this.__equalsCalc = other;
                boolean result = true;
                this.__equalsCalc = null;
                return result;
            }
        }
    }

    /**
     * Every instance returns 1 outside a reentrant call, so instances that equals treats as equal
     * share a hash.
     */
    @Override
    public synchronized int hashCode() {
        if(this.__hashCodeCalc) {
            return 0;
        } else {
            this.__hashCodeCalc = true;
            byte result = 1;
            this.__hashCodeCalc = false;
            return result;
        }
    }

    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * The mechanism type is not used; each call builds a new BeanSerializer from the shared
     * typeDesc.
     */
    public static Serializer getSerializer(String mechType, Class javaType, QName xmlType) {
        return new BeanSerializer(javaType, xmlType, typeDesc);
    }

    /**
     * Like getSerializer, but builds a BeanDeserializer from the same typeDesc.
     */
    public static Deserializer getDeserializer(String mechType, Class javaType, QName xmlType) {
        return new BeanDeserializer(javaType, xmlType, typeDesc);
    }

    /**
     * Passes this fault, under the given qname and with no attributes, to the context for
     * serialization.
     */
    public void writeDetails(QName qname, SerializationContext context) throws IOException {
        context.serialize(qname, null, this);
    }

    static {
        // Runs once when the class loads, so typeDesc is never null by the time the static
        // accessors run.
        typeDesc = new TypeDesc(InvalidSessionException.class, true);
        typeDesc.setXmlType(new QName(decodeString(decodeChars("")), decodeString(decodeChars(""))));
    }
    /**
     * A one-character input is XORed here and then again at index 0 in decodeString; other lengths
     * are returned unchanged.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x7);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] chars) {
        // Each character is XORed in place with a key selected by its index modulo 5; for example,
        // index 9 gives 9 % 5 = 4 and falls to the default case.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 0x5B);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 0x16);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 0x37);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 0x3);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 0x7);
                    break;
            }
        }
        return (new String(chars)).intern();
    }
}
