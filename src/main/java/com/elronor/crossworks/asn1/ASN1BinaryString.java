package com.elronor.crossworks.asn1;

/**
  *     Abstract class ASN1BinaryString.
  *
  *
  *     This abstract class provide a base structure for other ASN1binarystring
  *     objects.
  */

public abstract class ASN1BinaryString extends ASN1Object {

    protected byte[] value;

    public ASN1BinaryString()  {
    }

    public ASN1BinaryString(byte[] newValue)  {
        this();
        value = newValue;
    }
    /**
     *      Return the ASN1BinaryString's  Contents
     *
     *
     @return Object
     containing the contents of the string
     */

    public Object getValue()  {
        return value;
    }

    /**
     *      Set the ASN1BinaryString's value
     *
     *
     @param newValue
     containing the contents of the string
     */

    public void setValue(Object newValue) {
        checkValue(newValue, (new byte[0]).getClass());
        value = (byte[]) newValue;
    }
}
