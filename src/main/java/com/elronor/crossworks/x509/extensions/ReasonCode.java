package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;

/**
 * The CRL entry reason (ENUMERATED), also used for ReasonFlags (BIT STRING); the value is kept as decoded.
 */
public class ReasonCode extends V3Extension
{
    private ASN1Object reason;

    public ReasonCode()
    {
    }

    public ReasonCode(ASN1Object obj) throws CodingException
    {
        decode(obj);
    }

    public void decode(ASN1Object obj) throws CodingException
    {
        reason = obj;
    }

    public ASN1Object toASN1Object()
    {
        return reason;
    }

    public ObjectID getObjectID()
    {
        return ObjectID.reasonCode;
    }

    public String toString()
    {
        return String.valueOf(reason);
    }
}
