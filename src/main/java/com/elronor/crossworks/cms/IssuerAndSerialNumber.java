package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;

import java.math.BigInteger;

/**
 * IssuerAndSerialNumber is an implementation of the IssuerAndSerialNumber ASN.1 type. This class
 * wraps the appropriate encoding and decoding operations when dealing with the various forms
 * of the IssuerAndSerialNumber.
 * 
 *
 */
public class IssuerAndSerialNumber implements ASN1Type {

    private X500Name issuer;
    private BigInteger serialNumber;

    /**
     * Default constructor.
     *
     */
    public IssuerAndSerialNumber() {
    }

    /**
     * Constructor which accepts the X500Name and serial number to set immediately.
     *
     * @param issuer The issuer.
     * @param serialNumber The serial number.
     */
    public IssuerAndSerialNumber(X500Name issuer, BigInteger serialNumber) {
        this.issuer = issuer;
        this.serialNumber = serialNumber;
    }

    /**
     * Constructor which accepts the valid X509Certificate.
     *
     * @param cert Valid instance of <code>X509Certificate</code>
     */
    public IssuerAndSerialNumber(X509Certificate cert) {
        this.issuer = cert.getIssuer();
        this.serialNumber = cert.getSerialNumber();
    }

    /**
     * Constructor which accepts the encoded ASN1 representation of the ASN1 object.
     *
     * @param asn1 The encoded form of the ASN1 object.
     * @exception CodingException
     */
    public IssuerAndSerialNumber(byte[] asn1) throws CodingException
    {
        ASN1 asn = new ASN1(asn1);
        if(asn != null)
        	decode(asn.toASN1Object());
    }

    /**
     * Constructor which accepts the ASN1Object representation of the ASN1 object.
     *
     * @param asn1Object The decoded form of the ASN1 object.
     *
     * @exception CodingException
     */

    public IssuerAndSerialNumber(ASN1Object asn1Object) throws CodingException {
        decode(asn1Object);
    }
    /**
     * Decodes this instance from its ASN1 representation.
     *
     * @param asn1Object The ASN1 representation of this ASN1 type.
     */
    public void decode(ASN1Object asn1Object) throws CodingException {
        issuer = new X500Name(asn1Object.getComponentAt(0));
        serialNumber = (BigInteger) asn1Object.getComponentAt(1).getValue();
    }

    /**
     * Returns the <code>ASN1Object</code> representation of this class.
     *
     * @return ASN1Object The ASN1 representation of this ASN1 type.
     * @exception CodingException
     */
    public ASN1Object toASN1Object() throws CodingException {
        SEQUENCE sequence = new SEQUENCE();
        sequence.addComponent(issuer.toASN1Object());
        sequence.addComponent(new INTEGER(serialNumber));
        return sequence;
    }

    /**
     * Encodes this ASN.1 type into a byte array using the <code>DerCoder</code>.
     *
     * @return byte[] ASN.1 encoded form of this instance.
     * @exception CodingException through
     * DerCoder.encode(com.elronor.crossworks.asn1.ASN1Object)
     */
    public byte[] getEncoded() throws CodingException {
        return DerCoder.encode(toASN1Object());
    }

    /**
     * Returns a string representation of this ASN1 type suitable for printing.
     *
     * @return String Printable version of this ASN.1 type.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(serialNumber + "\n");
        buffer.append(issuer + "\n");
        return buffer.toString();
    }

    /**
     * Returns the issuer.
     *
     * @return X500Name X500Name which is the issuer.
     */
    public X500Name getIssuer() {
        return issuer;
    }

    /**
     * Returns the serial number.
     *
     * @return BigInteger The serial number.
     */
    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    /**
     * Determines if the issuer and serial number coupled in the instance match with the given
     * X509Certificate of equal issuer and serial number.
     *
     * @param cert The cert to use to check for an issuer and serial number
     *        match.
     * @return boolean Whether or not the issuer and serial number match.
     */
    public boolean isMatch(X509Certificate cert) {

        if (issuer.equals(cert.getIssuer()) && serialNumber.compareTo(cert.getSerialNumber()) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the fingerprint of this class' ASN.1 encoding, for purposes of uniquely identifying
     * instances of this class.
     *
     * @return byte[] Fingerprint based on the ASN.1 encoding of this class, or <code>null</code>
     * if encoding fails.
     */
    public byte[] getFingerprint() {
        byte[] fingerprint = null;
        try {
            fingerprint = new ASN1(toASN1Object()).fingerprint();
        } catch (CodingException e) { }
        return fingerprint;
    }
    
    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null || (obj.getClass() != getClass()))
            return false;

        IssuerAndSerialNumber isn = (IssuerAndSerialNumber) obj;
        return issuer.equals(isn.getIssuer()) && serialNumber.equals(isn.getSerialNumber());
    }
}
