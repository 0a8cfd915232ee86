package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;

import java.util.Iterator;
import java.util.Vector;

/**
 * <B>CertificatePolicies</B> Extension.
 * <PRE>
 * certificatePolicies ::= SEQUENCE SIZE (1..MAX) OF AlgorithmIdentifier
 *
 * AlgorithmIdentifier ::= SEQUENCE  {
 * &nbsp;&nbsp;&nbsp;algorithm    OBJECT IDENTIFIER,
 * &nbsp;&nbsp;&nbsp;parameters   ANY DEFINED BY algorithm OPTIONAL }</PRE>
 * <P>This extension identifies the PKI corporate policies regarding a certificate.</P>
 * <P><I>RFC3280</I>
 */
public class CertificatePolicies extends V3Extension
{


    private ASN1 parsed;
    private ASN1Object policySequence;
    private Vector policies = new Vector();

    /**
     * Construct an empty <B>CertificatePolicies</B> instance.
     */
    public CertificatePolicies()
    {
        super();
    }

    /**
     * Decode the ASN1Object into an CertificatePolicies.
     * @param value The ASN1Object to be decoded.
     */
    public void decode(ASN1Object value)
            throws CodingException
    {
        this.parsed = new ASN1(value);
        this.policySequence = this.parsed.toASN1Object();
        ObjectID policyVal;
        for (int ii = 0; ii < this.policySequence.countComponents(); ii++)
        {
            ASN1Object policy = this.policySequence.getComponentAt(ii);
            policyVal = (ObjectID) policy.getComponentAt(0);
            if (policy.countComponents() == 2)
            {
                // Policy qualifiers are read but not kept.
                policy.getComponentAt(1);
            }
            this.policies.addElement(policyVal);
        }
    }

    /**
     * Retrieve the ObjectID associated with the
     * <B>CertificatePolicies</B> Extension.
     * @return The ObjectID associated with the
     * <B>CertificatePolicies</B> Extension.
     */
    public ObjectID getObjectID()
    {
        return ObjectID.certificatePolicies;
    }

    /**
     * Retrieve the ASN1Object representing the
     * <B>CertificatePolicies</B> Extension.  This method is used to
     * encode the string into a binary form.
     * @return The ASN1Object representing the
     * <B>CertificatePolicies</B> Extension.
     */
    public ASN1Object toASN1Object()
            throws CodingException
    {
        return this.policySequence;
    }

    /**
     * Returns a string representation for this object.
     * @return A string representative of this object.
     */
    public String toString()
    {
        int count = this.policies.size() - 1;
        StringBuffer sb = new StringBuffer();
        Iterator i = this.policies.iterator();
        sb.append("{");
        for (int ii = 0; ii <= count; ii++)
        {
            sb.append(i.next().toString());
            if (ii < count)
            {
                sb.append(strings);
            }
        }
        sb.append("}");
        return sb.toString();
    }

    private static char[] seedChars(String s)
    {
        char[] ca = s.toCharArray();
        if (ca.length == 1)
        {
            ca[0] = (char) (ca[0] ^ ':');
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
                    keyMask = '\u000b';
                    break;
                }
                case 1:
                {
                    keyMask = 'E';
                    break;
                }
                case 2:
                {
                    keyMask = '%';
                    break;
                }
                case 3:
                {
                    keyMask = '^';
                    break;
                }
                default:
                {
                    keyMask = ':';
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
