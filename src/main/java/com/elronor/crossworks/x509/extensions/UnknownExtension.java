/*
 * Handles any extension id that has no registered class. decode re-encodes the value to DER and
 * keeps those bytes, and toASN1Object parses them back. The getExtnValue and setExtnValue
 * overrides read and write the bytes directly, bypassing the parse step in V3Extension, so bytes
 * set this way are first parsed by toASN1Object.
 */
package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.util.Util;

/**
 * An extension with no class of its own; it keeps the raw value bytes.
 */
public class UnknownExtension extends V3Extension
{
    private final ObjectID oid;
    private byte[] value;

    public UnknownExtension(ObjectID oid)
    {
        this.oid = oid;
    }

    public ObjectID getObjectID()
    {
        return oid;
    }

    public void decode(ASN1Object obj) throws CodingException
    {
        value = DerCoder.encode(obj);
    }

    public ASN1Object toASN1Object() throws CodingException
    {
        return DerCoder.decode(value);
    }

    public byte[] getExtnValue()
    {
        return value;
    }

    public void setExtnValue(byte[] value)
    {
        this.value = value;
    }

    public String toString()
    {
        return value == null ? "" : Util.toString(value);
    }
}
