package com.elronor.crossworks.pki;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.certmgmt.CertificateUsage;
import com.elronor.crossworks.certmgmt.PersonalCertificateParameters;
import com.elronor.crossworks.certmgmt.SelfIssuedCertificateParameters;
import com.elronor.crossworks.certmgmt.ValidityPeriod;
import com.elronor.crossworks.x509.extensions.KeyUsage;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.util.ArrayList;
import java.util.Collection;

/**
 * SingleSelfCertificateAuthority This class represents an implementation of a
 * Certificate Authority that issues a single self signed certificate.
 * Methods: initialize, register
 */

public class SingleSelfCertificateAuthority
	extends SelfCertificateAuthority
{
	private int keyLength = 2048;

	private AlgorithmIdentifier signatureAlgorithm =
		(AlgorithmIdentifier) AlgorithmIdentifier.sha256WithRSAEncryption.clone();

	private AlgorithmIdentifier keyAlgorithm = 
		getKeyAlgorithmFrom(signatureAlgorithm);

	private ValidityPeriod validityPeriod = new ValidityPeriod(2, 1);

	private int keyUsage =	KeyUsage.keyEncipherment |
												KeyUsage.digitalSignature;

	private X509Extensions extensions;

	private static String[] strings = new String[]{
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	/**
	 * initialize Description: Initialize the CA
	 * 
	 * @param params
	 *            A structure holding the fields necessary for a personal cert
	 */
	public void initialize(PersonalCertificateParameters params)
		throws CertificateAuthorityException
	{
		if( !(params instanceof SelfIssuedCertificateParameters) ) {
			throw new IllegalArgumentException(
				strings[2] + params.getClass().getName()
			);
		}
		SelfIssuedCertificateParameters p =
			(SelfIssuedCertificateParameters) params;
		// Get the cert lifetime
		this.validityPeriod = p.getValidityPeriod();
		// Get the key length
		this.keyLength = p.getKeyLength();
		// Get the key usage
		CertificateUsage cs = p.getCertUsage();
		this.keyUsage = (cs == null) ? -1 : cs.toKeyUsage().get();
		// Get the extensions
		this.extensions = p.getExtensions();

		// Get the signature algorithm
		this.signatureAlgorithm = AlgorithmIdentifier
			.getInstance(p.getSigAlg());
		this.keyAlgorithm = AlgorithmIdentifier.getKeyAlgorithmFrom(this.signatureAlgorithm);

		setUserName(p.getSubjectName());
	}

	/**
	 * register Description: Generate a new self signed certificate
	 * 
	 * @return A collection of CertificateAndPrivatKey instances
	 */
	public Collection<CertificateAndPrivateKey> register() throws CertificateAuthorityException
	{
		try{
			if( this.extensions == null ) {
				this.extensions = new X509Extensions();
			}
			if( this.extensions.getExtension(ObjectID.keyUsage) == null &&
				this.keyUsage > 0 )
			{
				this.extensions.addExtension(new KeyUsage(this.keyUsage));
			}
			// A subject with this particular common name gets no extensions
			if( strings[0].equals(getUserName().getCommonName()) ) {
				this.extensions = null;
			}

			// Generate and return a new self signed cert
			CertificateAndPrivateKey cap =
				generateCertificate(
					this.keyAlgorithm,
					this.keyLength,
					this.validityPeriod,
					getUserName(),
					this.signatureAlgorithm,
					this.extensions
				);

			Collection certs = new ArrayList(1);
			certs.add(cap);
			return certs;
		} catch(Exception e) {
			throw (CertificateAuthorityException) new CertificateAuthorityException(
				strings[1]
			).initCause(e);
		}
	}

	public void setExtensions(X509Extensions extensions)
	{
		this.extensions = extensions;
	}

	public void setKeyLength(int bits)
	{
		this.keyLength = bits;
	}

	public void setKeyLifetime(int years, int months)
	{
		this.validityPeriod = new ValidityPeriod(months, years);
	}

	/**
	 * setSignatureAlgorithm Description: Sets the signature algorithm that can
	 * be used.
	 * 
	 * @param sigAlg
	 *            AlgorithmIdentifier; only SHA1 or MD5 with RSA encryption is
	 *            accepted
	 */
	public void setSignatureAlgorithm(AlgorithmIdentifier sigAlg)
	{
		if( sigAlg.equals(AlgorithmIdentifier.sha1WithRSAEncryption)
				|| sigAlg.equals(AlgorithmIdentifier.md5WithRSAEncryption) )
		{
			this.signatureAlgorithm = sigAlg;
		} else {
			throw new IllegalArgumentException(strings[3] + sigAlg);
		}
	}

	protected AlgorithmIdentifier getSignatureAlgorithmFrom(AlgorithmIdentifier keyAlg)
	{
		if( keyAlg.equals(AlgorithmIdentifier.rsaEncryption)
				|| keyAlg.equals(AlgorithmIdentifier.rsa) )
		{
			return (AlgorithmIdentifier) AlgorithmIdentifier.sha256WithRSAEncryption
				.clone();
		} else if( keyAlg.equals(AlgorithmIdentifier.dsa) ) {
			return (AlgorithmIdentifier) AlgorithmIdentifier.dsaWithSHA1
				.clone();
		} else {
			throw new IllegalArgumentException(strings[3] + keyAlg);
		}
	}

	private static char[] toXorChars(String str){
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x31;
		return chars;
	}

	private static String xorDecode(char[] chars){
		for(int i=0, l=chars.length; i<l; i++){
			switch(i%5){
				case 0:
					chars[i] ^= '5';
					break;
				case 1:
					chars[i] ^= 'd';
					break;
				case 2:
					chars[i] ^= '\n';
					break;
				case 3:
					chars[i] ^= '\u0013';
					break;
				default:
					chars[i] ^= '1';
			}
		}
		return new String(chars).intern();
	}
}
