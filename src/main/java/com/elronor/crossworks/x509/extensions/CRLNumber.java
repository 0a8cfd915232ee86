package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.ObjectID;

import java.math.BigInteger;

/**
 * <B>CRLNumber</B> Extension.
 * <PRE>
 * CRLNumber ::= INTEGER (LEN 0..MAX)</PRE>
 * <P>
 * The CRL Number is a non-critical extension that conveys a monotonically
 * increasing sequence number for a given CRL scope and CRL issuer.  This
 * extension allows users to easily determine when a particular CRL
 * supersedes another CRL.
 * <BR><I>RFC3280</I>
 */
public class CRLNumber extends V3Extension
{


    private ASN1 parsed;
    private BigInteger crlNumber = BigInteger.valueOf(0);

    /**
     * Decode the ASN1Object into an CRLNumber.
     * @param value The ASN1Object to be decoded.
     */
    public void decode(ASN1Object value)
            throws CodingException
    {
        this.parsed = new ASN1(value);
        this.crlNumber = ((BigInteger) this.parsed.toASN1Object().getValue());
    }

    /**
     * Retrieve the ObjectID associated with the
     * <B>CRLNumber</B> Extension.
     * @return The ObjectID associated with the
     * <BCRLNumber</B> Extension.
     */
    public ObjectID getObjectID()
    {
        return ObjectID.crlNumber;
    }

    /**
     * Retrieve the ASN1Object representing the
     * <B>CRLNumber</B> Extension.  This method is used to
     * encode the string into a binary form.
     * @return The ASN1Object representing the
     * <B>CRLNumber</B> Extension.
     */
    public ASN1Object toASN1Object()
            throws CodingException
    {
        return new INTEGER(this.crlNumber);
    }

    /**
     * Set the CRL number
     * @param serial The sequence number.
     */
    public void setCRLNumber(int serial)
    {
        crlNumber = BigInteger.valueOf(serial);
    }

    /**
     * Retrieve the CRL Number
     * @return The sequence number of the CRL.
     */
    public int getCRLNumber()
    {
        return crlNumber.intValue();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(crlNumber.toString(16));
        return sb.toString();
    }

}
