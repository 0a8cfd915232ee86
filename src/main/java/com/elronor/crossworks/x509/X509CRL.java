package com.elronor.crossworks.x509;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.extensions.AuthorityKeyIdentifier;
import com.elronor.crossworks.x509.extensions.V3Extension;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRLEntry;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;

public class X509CRL extends java.security.cert.X509CRL implements ASN1Type {
	private ASN1 asn1;
	private TBSCertList tbsCertList;
	private AlgorithmIdentifier sigAlgorithm;
	private BIT_STRING signatureValue;
	
	/** Create a new, empty X509CRL */
	public X509CRL() {
		tbsCertList = new TBSCertList();
	}
	
	/**
	 * Constructor for a decoded X.509 CRL.
	 * @param is stream from which the DER-encoded data is read
	 * @exception CodingException an encoding error occurred
	 */
	public X509CRL(InputStream is) throws IOException, CodingException {
		asn1 = new ASN1(is);
		if (asn1 != null) init();
	}
	
	/**
	 * Constructor for a decoded X.509 CRL.
	 * @param encoding byte array from which the DER-encoded data is read
	 * @exception CodingException an encoding error occurred
	 */
	public X509CRL(byte[] encoding) throws CodingException {
		asn1 = new ASN1(encoding);
		if (asn1 != null) init();
	}
	
	/**
	 * Constructor for a decoded X.509 CRL.
	 * @param obj ASN.1 object from which the CRL data is read
	 * @exception CodingException an encoding error occurred
	 */
	public X509CRL(ASN1Object obj) throws CodingException {
		asn1 = new ASN1(obj);
		if (asn1 != null) init();
	}
	

	public void init() throws CodingException {
		tbsCertList = new TBSCertList(asn1.getComponentAt(0));
		sigAlgorithm = new AlgorithmIdentifier(asn1.getComponentAt(1));
		signatureValue = (BIT_STRING) asn1.getComponentAt(2);;
	}
	
	/**
	 * Decodes an object into a CRL.
	 * This method (like ASN1Object) will only partially decode the ASN.1 DER structure.
	 * To build from a BER-encoded ASN.1 structure, use <tt>DerCoder.decode</tt>
	 * first and call <tt>decode(ASN1Object)</tt>.
	 * @throws CodingException if the object cannot be decoded
	 */
	public void decode(ASN1Object obj) throws CodingException {
		asn1 = new ASN1(obj);
		if (asn1 != null) init();
	}	

	
	/**
	 * Signs the CRL with the private key of its issuer.
	 * @param pk the issuer's private key.
	 * @exception CRLException encoding or signing failed
	 */

    public void sign(PrivateKey pk) throws CRLException
    {
        try
        {
            String transformation = sigAlgorithm.getTransformation();

            Signature signature = Signature.getInstance(transformation);
            signature.initSign(pk);
            signature.update(tbsCertList.getEncoded());
            signatureValue = new BIT_STRING(signature.sign());

            SEQUENCE sequence = new SEQUENCE();
            sequence.addComponent(tbsCertList.toASN1Object());
            sequence.addComponent(sigAlgorithm.toASN1Object());
            sequence.addComponent(signatureValue);

            asn1 = new ASN1(sequence);
        }
        catch(CodingException codingexception)
        {
            throw new CRLException(codingexception.getMessage());
        }
        catch(GeneralSecurityException generalsecurityexception)
        {
            throw new CRLException(generalsecurityexception.getMessage());
        }
    }

	/**
	 * Verifies the CRL's signature.
	 * NOTE: This does not perform any additional validation such as path validation or revocation checking.
	 * @param pk the public key of the entity who signed the CRL with his/her private key. <font color="red">You must ensure that the certificate for the public key you use can be trusted!</font>
	 * @param provider the name of the provider which creates Signature objects or <tt> null</tt> for default provider
	 * @exception SignatureException could not verify signature
	 */
    public void verify(PublicKey pk, String provider) throws CRLException, NoSuchAlgorithmException, 
		InvalidKeyException, SignatureException, NoSuchProviderException 
    {

		// check to see if we have something to verify (encoded values)
		if (asn1 == null) throw new SignatureException(strings[2]);

		byte[] signatureBytes;
		byte[] encodedSig;
		try {
			encodedSig = tbsCertList.getEncoded();
		}
		catch (CodingException coding) {
			throw new SignatureException(coding.getMessage()); 
		}
		
        
 
    signatureBytes = (byte[]) this.signatureValue.getValue();
    String transformation = sigAlgorithm.getTransformation();
    Signature signature;
    if(provider == null)
        signature = Signature.getInstance(transformation);
    else
        signature = Signature.getInstance(transformation, provider);
    signature.initVerify(pk);
    signature.update(encodedSig);
    if(!signature.verify(signatureBytes))
        throw new SignatureException(strings[1]);
	}

	public void verify(PublicKey pk) throws CRLException, NoSuchAlgorithmException, 
		InvalidKeyException, SignatureException, NoSuchProviderException {
		verify(pk, (String) null);
	}
	
	public boolean isRevoked(BigInteger serial) {
		return tbsCertList.isRevoked(serial);
	}

	public RevokedCertificate containsCertificate(X509Certificate cert) {
		return tbsCertList.containsCertificate(cert);
	}
	
	public boolean isRevoked(Certificate cert) {
		return tbsCertList.isRevoked(cert);	
	}

	public RevokedCertificate containsCertificate(BigInteger cert) {
		return tbsCertList.containsCertificate(cert);	
	}


	
	/** 
	 * Returns the X.509 CRL as an ASN.1 object.
	 */
	public ASN1Object toASN1Object() throws CodingException {
		if (asn1 != null) {
			return asn1.toASN1Object();	
		}
		SEQUENCE encodedCert = new SEQUENCE();
		encodedCert.addComponent(tbsCertList.toASN1Object());
		encodedCert.addComponent(sigAlgorithm.toASN1Object());
		encodedCert.addComponent(signatureValue);	
		
		asn1 = new ASN1(encodedCert);

		return encodedCert;	
	}
	
	/**
	 * Returns the X.509 CRL as a byte array. 
	 */
	public byte[] toByteArray() throws CodingException {
		if (asn1 == null) toASN1Object();
		return asn1.getBytes();
	}

		/** Adds a revoked certificate to the internal reference list */
	public void addCertificate(X509Certificate cert, Date date) {
		tbsCertList.addCertificate(cert,date);	
	}	

	/** Adds a revoked certificate to the internal reference list */
	public void addCertificate(RevokedCertificate revCert) {
		tbsCertList.addCertificate(revCert);	
	}
	/** List all revoked certificates */
	public Enumeration<RevokedCertificate> listCertificates() {
		return tbsCertList.listCertificates();
	}


	/** Remove a revoked certificate from the list. */
	public boolean removeCertificate(BigInteger serial) {
		return tbsCertList.removeCertificate(serial);	
	}
	
	/** Remove all revoked certificates */
	public void removeAllCertificates() {
		tbsCertList.removeAllCertificates();	
	}

	/** 
		Returns the number of revoked certificate in this CRL.
	*/
	public int getCertCount() {
		return tbsCertList.getCertCount();	
	}

	/** Set the signature algorithm */
	public void setSignatureAlgorithm(AlgorithmIdentifier sigAlg) throws NoSuchAlgorithmException {
		sigAlgorithm = sigAlg;
		tbsCertList.setSignatureAlgorithm(sigAlg);
	}
	
	/** Set the signature algorithm */
	public void setSignatureAlgorithm(ObjectID oid) throws NoSuchAlgorithmException {
		sigAlgorithm = new AlgorithmIdentifier(oid);
		tbsCertList.setSignatureAlgorithm(oid);
	}

	/** Set the X.500 name of the entity who issued this CRL */
	public void setIssuer(X500Name issuer) {
		tbsCertList.setIssuer(issuer);
	}

	/** Set the thisUpdate value */
	public void setThisUpdate(Date thisUpdate) {
		tbsCertList.setThisUpdate(thisUpdate);
	}
	
	/** Set the nextUpdate value */
	public void setNextUpdate(Date nextUpdate) {
		tbsCertList.setNextUpdate(nextUpdate);
	}
	
	/**
	 * Gets the encoded form of the X.509 CRL.
	 */
	 public byte[] getEncoded() throws java.security.cert.CRLException {
		try {
			return toByteArray();
		}
		catch (CodingException coding) {
			throw new java.security.cert.CRLException(coding.getMessage());
		}
	}
	
	/** Get the CRL version */
	public int getVersion() {
		return tbsCertList.getVersion();	
	}
	
	/** 
	 * Gets the signature algorithm this CRL uses.
	 */
	public AlgorithmIdentifier getSignatureAlgorithm() {
		return sigAlgorithm;
	}

	/** 
	 * Gets the X.500 name of the entity who issued this CRL.
	 */
	public X500Name getIssuer() { 
		return tbsCertList.getIssuer();	
	}

	/** 
	 * Gets the issuer X.500 name
	 */
	public Principal getIssuerDN()  {
		return tbsCertList.getIssuer();
	}
	
	/**
	 * Returns the "this update" value.
	 */
	public Date getThisUpdate() {
		return tbsCertList.getThisUpdate();
	}
	
	/**
	 * Returns the "next update" value--the date by which the next CRL will be issued.
	 */
	public Date getNextUpdate() {
		return tbsCertList.getNextUpdate();
	}
	
	/**
	 * Get a X509CRLEntry for the given certificate serial number from the X509CRL.
	 * @param serialNumber the serial number of the entry you want to retrieve
	 * @return the X509CRLEntry.
	 */	
	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		return tbsCertList.getRevokedCertificate(serialNumber);
	}
	
	/**
	 * Get the set of X509CRLEntry objects for entries in the X509CRL.
	 * @return the Set of X509CRLEntry.
	 */
	public Set<RevokedCertificate> getRevokedCertificates() {
		return tbsCertList.getRevokedCertificates();
	}
	
	/**
	 * Returns the raw signature bits.
	 */
	public byte[] getSignature() { 
		return (byte[]) signatureValue.getValue();
	}
	
	/**
	 * Get the signature algorithm name for the CRL signature algorithm.
	 */
	public String getSigAlgName() {
		return sigAlgorithm.getName();	
	}
	
	public Set<String> getCriticalExtensionOIDs() {
		return tbsCertList.getCriticalExtensionOIDs();	
	}
	
	public Set<String> getNonCriticalExtensionOIDs() {
		return tbsCertList.getNonCriticalExtensionOIDs();	
	}

	/**
	 * Returns an octet string of an extension (or <tt>null</tt> if it is not present.)
	 */
	public byte[] getExtensionValue(String oid) {
		return tbsCertList.getExtensionValue(oid);
	}
	
	/**
	 * Gets the DER-encoded CRL information, the
	 * &quot;tbsCertList&quot; of the CRL.
	 */
	public byte[] getTBSCertList() throws java.security.cert.CRLException {
		try {
			return tbsCertList.getEncoded();
		}
		catch (CodingException coding) {
			throw new java.security.cert.CRLException(coding.getMessage());	
		}
	}



	
	
	/**
	 * Return an enumeration of all extensions in the CRL.
	 */
	public Enumeration listExtensions() {
		return tbsCertList.listExtensions();	
	}
	
	/**
	 * Determines whether the CRL has extensions.
	 */
	public boolean hasExtensions() {
		return tbsCertList.hasExtensions();
	}


	/**
	 * Determines whether the CRL has unsupported critical extensions.
	 */
	public boolean hasUnsupportedCriticalExtension() {
		return tbsCertList.hasUnsupportedCriticalExtension();
	}

	
	/**
	 * Get the number of extensions in the CRL.
	 */	
	public int countExtensions() {
		return tbsCertList.countExtensions();	
	}
	
	/**
	 * Get the X.509 v3 extensions for this CRL.
	 * 
	 */	
	public X509Extensions getExtensions() {
		return tbsCertList.getExtensions();
	}
	
	/**
	 * Get an X.509 v3 extension as an object, or <tt>null</tt> if the CRL has no extensions.
	 * 
	 */	
	public V3Extension getExtension(ObjectID extnId) {
		return hasExtensions() ? getExtensions().getExtension(extnId) : null;
	}

	public AuthorityKeyIdentifier getAuthorityKeyIdentifier() {
		return (AuthorityKeyIdentifier)getExtension(ObjectID.authorityKeyIdentifier);
	}
		
	/**
	 * Get the signature algorithm OID string from the CRL.
	 */
	public String getSigAlgOID() {
		return sigAlgorithm.getAlgorithm().getID();	
	}
	
    /** 
    Gets the encoded parameters associated with the signature algorithm or <tt>null</tt> if no parameters are present. 
    @return the encoded parameters for the signature algorithm.
    */
    public byte[] getSigAlgParams() {
        try {
            ASN1Object param = sigAlgorithm.getParameter();
            return param == null ? null : new ASN1(param).getBytes(); 
        }
        catch (CodingException coding) {
            throw new RuntimeException(strings[0], coding);
        }
    }

    /** 
    Writes the CRL to a file.
    @exception IOException an error occurred in accessing the file
    @exception CRLException the CRL could not be encoded
    */
    public void saveToFile(String f) throws java.security.cert.CRLException, IOException {
        Util.saveToFile(getEncoded(),f);
    }    

    /**
    * Return the fingerprint of this CRL
    */
    public byte[] getFingerprint() {
		return asn1.fingerprint();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[7]).append(getVersion()).append(strings[3]);
        sb.append(strings[9]).append(sigAlgorithm).append("\n");
        sb.append(strings[10]).append(getIssuer()).append("\n"); 
        sb.append(strings[8]).append(getThisUpdate()).append("\n");
        if (getNextUpdate() != null) {
            sb.append(strings[11]).append(getNextUpdate()).append("\n");
        }
        if (getExtensions() != null) {
            sb.append(strings[4]).append(getExtensions()).append("\n");
        }
        sb.append(strings[5]).append(Util.toString(getFingerprint())).append("\n");  
        sb.append(strings[6]).append(getCertCount());

        return sb.toString();
    } 

    /**
    * Tests the CRL for equality with an object
    * @param object an object
    * @return true if this equals the object
	*/
	public boolean equals(Object object)
	{
		if(this == object)
			return true;
		if(!(object instanceof X509CRL))
			return false;
		X509CRL cert = (X509CRL)object;
		try
		{
			return Arrays.equals(toByteArray(), cert.toByteArray());
		}
		catch(CodingException coding)
		{
			return false;
		}
	}


    /**
     * Writes the CRL to an output stream.
     */
    public void writeTo(OutputStream out) throws java.security.cert.CRLException, IOException {
		out.write(getEncoded());
	}

	/*
	* Determines if this certificate revocation list is effective at the current date.
	*/
	public boolean isEffective() {
		return isEffective(new Date());
	}

	/**
	 Determines if this certificate revocation list is effective for a given date.
	* @param inDate the effectivity date to test against.
	*/
	public boolean isEffective(Date inDate) {
		if (inDate == null) throw new IllegalArgumentException(strings[12]);
		if (getThisUpdate() != null && inDate.before(getThisUpdate())) return false;
		if (getNextUpdate() != null && inDate.after(getNextUpdate())) return false;
		return true;		
	}
	
	
	private static String[] strings = {decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars(""))}
;
    private static String decodeChars(char[] newString)
    {
        int j = newString.length;
        for(int i = 0; i < j; i++)
        {
            int b = 0;
            switch(i % 5)
            {
            case 0: // '\0'
                b = 98;
                break;

            case 1: // '\001'
                b = 121;
                break;

            case 2: // '\002'
                b = 38;
                break;

            case 3: // '\003'
                b = 75;
                break;

                case 4: // '\004'
                    b = 4;
                break;
            }
            newString[i] ^= (char)b;
        }

        return (new String(newString)).intern();
    }

    private static char[] encodeChars(String s)
    {
        char achar[] = s.toCharArray();
        if(achar.length == 1)
            achar[0] ^= 4;
        return achar;
    }
}
