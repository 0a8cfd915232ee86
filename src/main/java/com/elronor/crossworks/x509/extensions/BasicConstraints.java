package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.BOOLEAN;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * <B>BasicConstraints</B> Extension.
 * <PRE>
 * BasicConstraints ::= SEQUENCE {
 * &nbsp;&nbsp;&nbsp;&nbsp;cA                             BOOLEAN DEFAULT FALSE,
 * &nbsp;&nbsp;&nbsp;&nbsp;pathLenConstraint    INTEGER (0..MAX) OPTIONAL }</PRE>
 * <P>
 * The BasicConstraints extension indicates whether a certificate belongs to
 * a certificate authority, and to what depth they can sign subordinate
 * certificates.  With the pathLenConstraint field, we can limit the depth of
 * certificates signed by a CA.  This can be used to limit the length of
 * certification paths.  The CA boolean, indicates that the the certified
 * public key may be used to verify certificate signatures.
 * A certification path is terminated by a certificate that does not contain
 * the BasicConstraints extension or by a certificate that contains the CA
 * boolean value set to FALSE.
 * <BR><I>RFC3280</I>
 */
public class BasicConstraints extends V3Extension
{


    private ASN1 parsed;
    private boolean ca;
    private int pathLenConstraint;

    /**
     * Construct an empty <B>BasicConstraints</B> instance.
     */
    public BasicConstraints()
    {
        this(false, -1);
    }

    /**
     * Construct an <B>BasicConstraints</B> instance with the
     * boolean cA flag on and path length constraint.
     * @param caVal Whether or not this is a certifying authority.
     * @param pathLen Path length constraint.
     */
    public BasicConstraints(boolean caVal, int pathLen)
    {
        super();
        this.ca = caVal;
        this.pathLenConstraint = pathLen;
    }

    /**
     * Construct an <B>BasicConstraints</B> instance with the
     * boolean cA specified).  The path length constraint is set to -1,
     * meaning there is no constraint.
     * @param caVal Whether or not this is a certifying authority.
     */
    public BasicConstraints(boolean caVal)
    {
        this(caVal, -1);
    }

    /**
     * Decode the ASN1Object into an BasicConstraints.
     * @param value The ASN1Object to be decoded.
     */
    public void decode(ASN1Object value)
            throws CodingException
    {
        this.parsed = new ASN1(value);
        for (int ii = 0; ii < this.parsed.countComponents(); ii++)
        {
            ASN1Object asn1Val = this.parsed.getComponentAt(ii);
            if (asn1Val.isA(ASN.BOOLEAN))
            {
                this.ca = ((Boolean) asn1Val.getValue()).booleanValue();
            }
            else if (asn1Val.isA(ASN.INTEGER))
            {
                BigInteger value2 = (BigInteger) asn1Val.getValue();
                this.pathLenConstraint = value2.intValue();
            }
        }
    }

    /**
     * Retrieve the ObjectID associated with the
     * <B>BasicConstraints</B> Extension.
     * @return The ObjectID associated with the
     * <BasicConstraints</B> Extension.
     */
    public ObjectID getObjectID()
    {
        return ObjectID.basicConstraints;
    }

    /**
     * Retrieve the ASN1Object representing the
     * <B>BasicConstraints</B> Extension.  This method is used to
     * encode the string into a binary form.
     * @return The ASN1Object representing the
     * <B>BasicConstraints</B> Extension.
     */
    public ASN1Object toASN1Object()
            throws CodingException
    {
        SEQUENCE seq = new SEQUENCE();
        if (this.ca)
        {
            seq.addComponent(new BOOLEAN(this.ca));
            if (this.pathLenConstraint != -1)
            {
                seq.addComponent(new INTEGER(this.pathLenConstraint));
            }
        }
        return seq;
    }

    /**
     * Set the pathLenConstraint for this extension.
     * @param pathLConst The pathLenConstraint for this extension.
     */
    public void setPathLenConstraint(int pathLConst)
    {
        this.pathLenConstraint = pathLConst;
    }

    /**
     * Retrieve the pathLenConstraint for this extension.
     * @return The pathLenConstraint for this extension.
     */
    public int getPathLenConstraint()
    {
        return this.pathLenConstraint;
    }

    /**
     * Set the isCA boolean for this extension.
     * @param caVal The isCA boolean for this extension.
     */
    public void setCa(boolean caVal)
    {
        this.ca = caVal;
    }

    /**
     * Retrieve the isCA boolean for this extension.
     * @return The isCA boolean for this extension.
     */
    public boolean isCA()
    {
        return this.ca;
    }

    /**
     * Returns a string representation for this object.
     * @return A string representative of this object.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]).append(this.ca ? strings[2] : strings[1]);
        if (this.pathLenConstraint >= 0)
        {
            sb.append(strings[3]);
            sb.append(new Integer(this.pathLenConstraint).toString());
        }

        return sb.toString();
    }

    private static char[] seedChars(String s)
    {
        char[] ca = s.toCharArray();
        if (ca.length == 1)
        {
            ca[0] = (char) (ca[0] ^ '0');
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
                    keyMask = '\'';
                    break;
                }
                case 1:
                {
                    keyMask = '\u0013';
                    break;
                }
                case 2:
                {
                    keyMask = '0';
                    break;
                }
                case 3:
                {
                    keyMask = '\u000b';
                    break;
                }
                default:
                {
                    keyMask = '0';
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
