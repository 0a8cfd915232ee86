package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.UTF8String;

/**
 * A class to represent the DEA-BC Physical Location Extension.
 * <H3>Syntax</H3>
 * <OL>
 * [A]<PRE>
 * PostalAddress ::= UTF8String
 * </PRE>
 * </OL>
 */
public class DeaPostalAddress extends V3Extension
{


    String address;

    public DeaPostalAddress()
    {
    }

    public DeaPostalAddress(String address)
    {
        this.address = address;
    }


    /**
     * @inheritDoc
     */
    public ObjectID getObjectID()
    {
        return ObjectID.id_dea_postalAddress;
    }

    /**
     * @return the address
     */
    public String getAddress()
    {
        return address;
    }

    /**
     * @param address the address to set
     */
    public void setAddress(String address)
    {
        this.address = address;
    }

    /**
     * @inheritDoc
     */
    public void decode(ASN1Object value) throws CodingException
    {
        this.address = (String) value.getValue();
    }

    /**
     * @inheritDoc
     */
    public ASN1Object toASN1Object() throws CodingException
    {
        return new UTF8String(address);
    }

    public String toString()
    {
        return address;
    }
}
