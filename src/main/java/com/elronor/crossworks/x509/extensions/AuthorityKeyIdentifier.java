package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.GeneralName;

import java.math.BigInteger;

/**
 * <B>AuthorityKeyIdentifier</B> type.
 * The AuthorityKeyIdentifier extension provides methods
 * for identifying the public key to be used to verify the signature on
 * the certificate or CRL.  The following ASN.1 type represents this
 * value.
 * <PRE>
 * AuthorityKeyIdentifier ::= SEQUENCE {
 * &nbsp;&nbsp;&nbsp;&nbsp;keyIdentifier             [0] KeyIdentifier             OPTIONAL,
 * &nbsp;&nbsp;&nbsp;&nbsp;authorityCertIssuer       [1] GeneralNames              OPTIONAL,
 * &nbsp;&nbsp;&nbsp;&nbsp;authorityCertSerialNumber [2] CertificateSerialNumber   OPTIONAL }
 *
 * KeyIdentifier ::= OCTET STRING</PRE>
 * <P>
 * The keyIdentifier is composed of the 160-bit SHA-1 hash of the bit
 * string of the subject public key.  The field authorityCertIssuer
 * contains the issuer field (an X.500 name of the certificate issuer) of
 * the issuing certificate, and the authorityCertSerialNumber contains the
 * serial number of the issuing certificate.  If either
 * authorityCertIssuer or authorityCertSerial number is present, then both
 * MUST be present.
 * When this extension is present, conforming CAs SHOULD use the
 * keyIdentifier form of the extension.
 * <BR><I>RFC3280</I>
 */
public class AuthorityKeyIdentifier extends V3Extension
{


    private byte[] keyIdentifier;
    private GeneralName generalName;
    private BigInteger serialNumber;

    /**
     * Decode the <B>ASN1Object</B> into a <B>AuthorityKeyIdentifier</B>.
     * @param value the <B>ASN1Object</B> to be decoded.
     * @exception CodingException If an error is encountered during the decoding.
     */
    public void decode(ASN1Object value)
            throws CodingException
    {
        ASN1Object asn1Val;
        ASN1 asn1Sequence = new ASN1(value);

        for (int ii = 0; ii < asn1Sequence.countComponents(); ii++)
        {
            asn1Val = asn1Sequence.getComponentAt(ii);
            switch (asn1Val.getAsnType().getTag())
            {
                case 0:
                {
                    //KeyIdent [0]
                    ASN1Object adaptedVal = (ASN1Object) asn1Val.getValue();
                    this.keyIdentifier = (byte[]) adaptedVal.getValue();
                    break;
                }
                case 1:
                {
                    //AuthCertIssuer [1]
                    ASN1Object adaptedVal = (ASN1Object) asn1Val.getValue();
                    this.generalName = new GeneralName(adaptedVal);
                    break;
                }
                case 2:
                {
                    //AuthCertSerialNumber [2]
                    byte[] serivalVal = null;
                    if (asn1Val.isA(ASN.ContextSpecific))
                    {
                        ASN1Object adaptedVal = (ASN1Object) asn1Val.getValue();
                        serivalVal = (byte[]) adaptedVal.getValue();
                    }
                    else
                    {
                        serivalVal = (byte[]) asn1Val.getValue();
                    }
                    this.serialNumber = new BigInteger(1, serivalVal);
                    break;
                }
            }
        }
    }

    /**
     * Retrieve the ObjectID associated with the
     * <B>AuthorityKeyIdentifier</B> extension.
     * @return The ObjectID associated with the
     * <B>AuthorityKeyIdentifier</B> extension.
     */
    public ObjectID getObjectID()
    {
        return ObjectID.authorityKeyIdentifier;
    }

    /**
     * Retrieve the ASN1Object representing the
     * <B>AuthorityKeyIdentifier</B> extension.  This method is used to
     * encode the string into a binary form.
     * @return The ASN1Object representing the
     * <B>AuthorityKeyIdentifier</B> extension.
     * @exception CodingException If an error is encountered during the encoding.
     */
    public ASN1Object toASN1Object()
            throws CodingException
    {
        SEQUENCE gns = null;
        SEQUENCE seq = new SEQUENCE();

        if (this.keyIdentifier != null)
        {
            ASN1Object ko = new OCTET_STRING(this.keyIdentifier);
            seq.addComponent(new ContextSpecific(0, ko));
        }

        if (this.generalName != null)
        {
            seq.addComponent(new ContextSpecific(1, this.generalName.toASN1Object()));
        }

        if (this.serialNumber != null)
        {
            ASN1Object serial = new OCTET_STRING(this.serialNumber.toByteArray());
            seq.addComponent(new ContextSpecific(2, serial));
        }

        return seq;
    }

    /**
     * Set the keyIdentifier for this extension.
     * @param _key The keyIdentifier for this extension.
     */
    public void setKeyIdentifier(byte[] _key)
    {
        this.keyIdentifier = _key;
    }

    /**
     * Set the GeneralName portion for this extension.
     * @param _gn The GeneralName portion for this extension.
     */
    public void setGeneralName(GeneralName _gn)
    {
        this.generalName = _gn;
    }

    /**
     * Set the serial number portion for this extension.
     * @param _key The serial number portion for this extension.
     */
    public void setSerialNumber(BigInteger _key)
    {
        this.serialNumber = _key;
    }

    /**
     * Retrieve the keyIdentifier for this extension.
     * @return The keyIdentifier for this extension.
     */
    public byte[] getKeyIdentifier()
    {
        return this.keyIdentifier;
    }

    /**
     * Retrieve the GeneralName portion for this extension.
     * @return The GeneralName portion for this extension.
     */
    public GeneralName getGeneralName()
    {
        return this.generalName;
    }

    /**
     * Retrieve the serial number for this extension.
     * @return The serial number for this extension.
     */
    public BigInteger getSerialNumber()
    {
        return this.serialNumber;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder("");
        if (this.keyIdentifier != null)
        {
            sb.append(strings[0]).append(Util.toString(this.keyIdentifier));
        }
        if (this.generalName != null)
        {
            if (sb.length() > 1)
            {
                sb.append(strings[2]);
            }
            sb.append(strings[1]).append(this.generalName);
        }
        if (this.serialNumber != null)
        {
            if (sb.length() > 1)
            {
                sb.append(strings[2]);
            }
            sb.append(strings[3]).append((this.serialNumber.toString(16)));
        }
        sb.append("");
        return sb.toString();
    }

    private static char[] seedChars(String s)
    {
        char[] ca = s.toCharArray();
        if (ca.length == 1)
        {
            ca[0] = (char) (ca[0] ^ 'P');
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
                    keyMask = '~';
                    break;
                }
                case 1:
                {
                    keyMask = '~';
                    break;
                }
                case 2:
                {
                    keyMask = '<';
                    break;
                }
                case 3:
                {
                    keyMask = '\u001b';
                    break;
                }
                default:
                {
                    keyMask = 'P';
                    break;
                }
            }
            ca[i] = (char) (a[i] ^ keyMask);
        }
        String obfuStr = new String(ca);
        return obfuStr.intern();
    }

    private static String[] strings = { decodeString(seedChars("")), decodeString(seedChars("")), decodeString(seedChars("")), decodeString(seedChars("")) };

}
