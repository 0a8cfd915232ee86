/*
 * Holds the key identifier bytes of this extension. They are read from and written as an OCTET
 * STRING, or computed from a public key by set.
 */
package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.util.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/**
 * SubjectKeyIdentifier ::= KeyIdentifier (OCTET STRING).
 */
public class SubjectKeyIdentifier extends V3Extension
{
    private byte[] keyIdentifier;

    public SubjectKeyIdentifier()
    {
    }

    public SubjectKeyIdentifier(ASN1Object obj) throws CodingException
    {
        decode(obj);
    }

    public void decode(ASN1Object obj) throws CodingException
    {
        keyIdentifier = (byte[]) obj.getValue();
    }

    public ASN1Object toASN1Object()
    {
        return new OCTET_STRING(keyIdentifier);
    }

    public ObjectID getObjectID()
    {
        return ObjectID.subjectKeyIdentifier;
    }

    public byte[] get()
    {
        // Returns the stored array itself, so changing it changes this extension.
        return keyIdentifier;
    }

    /** Sets the identifier to the SHA-1 hash of the subjectPublicKey bits (RFC 5280 4.2.1.2 method 1). */
    public void set(PublicKey key) throws CodingException
    {
        // Parses the key's encoding as a SubjectPublicKeyInfo, whose component 1 is the
        // subjectPublicKey BIT STRING; the algorithm identifier in component 0 stays out of the
        // hash.
        ASN1Object spki = DerCoder.decode(key.getEncoded());
        byte[] bits = (byte[]) ((BIT_STRING) spki.getComponentAt(1)).getValue();
        try
        {
            // SHA-1 yields a 20-byte identifier.
            keyIdentifier = MessageDigest.getInstance("SHA-1").digest(bits);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new CodingException(e);
        }
    }

    public String toString()
    {
        return Util.toString(keyIdentifier);
    }
}
