package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.PrintableString;

/**
 * A class to represent the DEA-BC registrant name extension.
 * <H3>Syntax</H3>
 * <OL>
 * [A]<PRE>
 * DeaRegName ::= PrintableString
 * </PRE>
 * </OL>
 */
public class DeaRegistrantName extends V3Extension
{


    String registrantName;

    public DeaRegistrantName()
    {
    }

    public DeaRegistrantName(String registrantName)
    {
        this.registrantName = registrantName;
    }


    /**
     * @inheritDoc
     */
    public ObjectID getObjectID()
    {
        return ObjectID.id_dea_RegistrantName;
    }

    /**
     * @return the name of the registrant.
     */
    public String getRegistrantName()
    {
        return registrantName;
    }

    /**
     * @param name of the registrant.
     */
    public void setRegistrantName(String name)
    {
        this.registrantName = name;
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
        return new PrintableString(this.registrantName);
    }

    public String toString()
    {
        return registrantName;
    }
}
