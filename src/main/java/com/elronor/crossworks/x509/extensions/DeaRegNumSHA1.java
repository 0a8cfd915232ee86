/*
 * Stores a SHA-1 digest of a registration name as an OCTET STRING extension value. The String
 * constructor encodes the name through StringUtil.encode and hashes it, while decode and setValue
 * take digest bytes as given. toASN1Object and toString both wrap whatever array is held. No
 * hashing happens after construction, so a new name needs a new instance.
 */
package com.elronor.crossworks.x509.extensions;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;

import java.security.NoSuchAlgorithmException;

/**
 * A class to represent the DEA-BC Verification Method Information reg.no.
 * as a SHA-1 digest.
 * <H3>Syntax</H3>
 * <OL>
 * [A]<PRE>
 * DeaRegNumSHA1 ::= OCTET STRING
 * </PRE>
 * </OL>
 */
public class DeaRegNumSHA1 extends V3Extension
{


    byte[] digest;

    public DeaRegNumSHA1()
    {
    }

    public DeaRegNumSHA1(String regName)
    {
        try
        {
            // The digest is computed once here. A missing SHA-1 algorithm surfaces as an unchecked
            // RuntimeException carrying the strings message, so callers need not catch
            // NoSuchAlgorithmException.
            digest = AlgorithmIdentifier.sha1.getMessageDigest().digest(StringUtil.encode(regName));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException(strings);
        }
    }


    /**
     * @inheritDoc
     */
    public ObjectID getObjectID()
    {
        return ObjectID.id_dea_RegNumSHA1;
    }

    /**
     * @return the digest
     */
    public byte[] getValue()
    {
        // Hands out the held array itself, so changes the caller makes to it alter what
        // toASN1Object later encodes.
        return digest;
    }

    /**
     * @param digest the digest to set
     */
    public void setValue(byte[] digest)
    {
        this.digest = digest;
    }

    /**
     * @inheritDoc
     */
    public void decode(ASN1Object value) throws CodingException
    {
        // Any byte length is accepted here; only the String constructor produces the 20-byte SHA-1
        // size.
        this.digest = (byte[]) value.getValue();
    }

    /**
     * @inheritDoc
     */
    public ASN1Object toASN1Object() throws CodingException
    {
        return new OCTET_STRING(digest);
    }

    public String toString()
    {
        return new OCTET_STRING(digest).toString();
    }

    private static char[] seedChars(String s)
    {
        // Only a one-character input is altered, by XORing it with a fixed mask; longer input
        // passes through unchanged to decodeString.
        char[] ca = s.toCharArray();
        if (ca.length == 1)
        {
            ca[0] = (char) (ca[0] ^ 'p');
        }
        return ca;
    }

    private static String decodeString(char[] ca)
    {
        char keyMask;
        char a[] = ca;
        for (int i = 0, len = a.length; i < len; i++)
        {
            switch (i % 5)
            {
                case 0:
                {
                    keyMask = '\u0016';
                    break;
                }
                case 1:
                {
                    keyMask = '\b';
                    break;
                }
                case 2:
                {
                    keyMask = '|';
                    break;
                }
                case 3:
                {
                    keyMask = '\u0014';
                    break;
                }
                default:
                {
                    keyMask = 'p';
                    break;
                }
            }
            ca[i] = (char) (a[i] ^ keyMask);
        }
        String obfuStr = new String(ca);
        return obfuStr.intern();
    }

    private static String strings = decodeString(seedChars(""));

}
