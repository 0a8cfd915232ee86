package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.PrintableString;

/**
 * A class to represent the DEA-BC Verification Method Information reg.no.
 * <H3>Syntax</H3>
 * <OL>
 * [A]<PRE>
 * DeaRegNumber ::= PrintableString
 * </PRE>
 * </OL>
 */
public class DeaRegNumber extends V3Extension
{


    String registrantName;

    public DeaRegNumber()
    {
    }

    public DeaRegNumber(String regName)
    {
        this.registrantName = regName;
    }


    /**
     * @inheritDoc
     */
    public ObjectID getObjectID()
    {
        return ObjectID.id_dea_RegNumber;
    }

    /**
     * @return the registrantName
     */
    public String getRegistrantName()
    {
        return registrantName;
    }

    /**
     * @param registrantName the registrantName to set
     */
    public void setRegistrantName(String registrantName)
    {
        this.registrantName = registrantName;
    }

    /**
     * @inheritDoc
     */
    public void decode(ASN1Object value) throws CodingException
    {
        this.registrantName = (String) value.getValue();
    }

    /**
     * @inheritDoc
     */
    public ASN1Object toASN1Object() throws CodingException
    {
        return new PrintableString(registrantName);
    }

    public String toString()
    {
        return registrantName;
    }
}
