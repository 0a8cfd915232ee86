package com.elronor.crossworks.pkcs.pkcs10;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.Attribute;
import com.elronor.crossworks.asn1.Attributes;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.PublicKeyInfo;
import com.elronor.crossworks.x509.X500Name;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * This class implements the PKCS #10 CertificationRequest message
 * format, which is the mechanism used to provide the necessary
 * subject information to a Certificate Authority so that a
 * Certificate can be created with the appropriate contents.
 */
public class CertificateRequest{
	protected ASN1 certificateRequest;
	protected int version;
	protected X500Name subject;
	protected PublicKey publicKey;
	protected Attributes attributes;
	protected AlgorithmIdentifier signatureAlgorithm;
	protected Signature signature;


	protected boolean isNotSigned;


	protected CertificateRequest(){

		isNotSigned = true;
		version = 0;
	}

	/**
	 * Constructs a new CertificateRequest from the asn-1/der data in the specified stream.
	 * @param is a data stream containing the certificate request
	 */
	public CertificateRequest(InputStream is) throws IOException, CodingException{
		this();
		certificateRequest = new ASN1(is);
		parse();
	}
	
	/**
	 * Constructs a new CertificateRequest from the asn-1/der encoded certificate request.
	 * @param enccert an array containing the asn-1/der encoded certificate request
	 */
	public CertificateRequest(byte[] enccert) throws CodingException{
		this();
		certificateRequest = new ASN1(enccert);
		parse();
	}


	/**
	 * Constructs a new CertificateRequest from the specified public key and subject name information.
	 * @param pk the public key
	 * @param subject the subject name information
	 */
	public CertificateRequest(PublicKey pk, X500Name subject){
		this();
		this.publicKey = pk;
		this.subject = subject;
	}


	/**
	 * Adds the specified authenticated attribute to this request.
	 * @param attr the attribute
	 */
	public void addAttribute(Attribute attr){
		if(attributes == null){
			attributes = new Attributes();
		}
		attributes.add(attr);
		isNotSigned = true;
	}


	/**
	 * Sets the value of the authenticated attributes field.
	 * @param attributes the authenticated attributes
	 */
	public void setAttributes(Attributes attributes){
		this.attributes = attributes;
		isNotSigned = true;
	}

	/**
	 * Returns the value of the authenticated attributes field.
	 * @return the authenticated attributes
	 */
	public Attributes getAttributes(){
		return attributes;
	}

	/**
	 * Returns the digest fingerprint of the certificate request. 
	 * The default digest algorithm is one-way hash algorithm md5.
	 * The binary encoding of the <em>signed</em> certificate 
	 * request is what is hashed to create the fingerprint.
	 * @return the received fingerprint
	 * @throws NoSuchAlgorithmException if the specified algorithm is unknown
	 */
	public byte[] getFingerprint() throws NoSuchAlgorithmException{
		return getFingerprint(AlgorithmIdentifier.md5);
	}


	/**
	 * Returns the digest fingerprint of the certificate request.
	 * The digest algorithm to be used is passed in as an 
	 * algorithm identifier. The binary encoding of the 
	 * <em>signed</em> certificate request is what is hashed to 
	 * create the fingerprint.
	 * @param algid the specified algorithm identifier
	 * @return the received fingerprint
	 * @throws NoSuchAlgorithmException if the specified algorithm is unknown
	 */
	public byte[] getFingerprint(AlgorithmIdentifier algid) throws NoSuchAlgorithmException{
		if(isNotSigned){
			throw new RuntimeException(strings[10]);
		}

		MessageDigest md = MessageDigest.getInstance(algid.getTransformation());
		md.update(certificateRequest.getBytes());

		return md.digest();
	}


	/**
	 * Returns the value of the Public Key field.
	 * @return the public key
	 */
	public PublicKey getPublicKey(){
		return publicKey;
	}


	/**
	 * Returns the signature algorithm which was used to 
	 * sign this certificate request.
	 * @return the signature algorithm
	 */
	public AlgorithmIdentifier getSignatureAlgorithmID(){
		return signatureAlgorithm;
	}

	/**
	 * Returns the subject information of the CertificateRequest.
	 * @return the subject information
	 */
	public X500Name getSubject(){
		return subject;
	}

	/**
	 * Returns the version number of the certification request.
	 * @return the version number
	 */
	public int getVersion(){
		return version;
	}

	/**
	 * Returns the asn-1/der encoded certificate request
	 * @return the asn-1/der encoded certificate request.
	 */
	public byte[] getEncoded(){
		if(isNotSigned){
			throw new RuntimeException(strings[4]);
		}
		return certificateRequest.getBytes();
	}


	/**
	 * Signs the CertificateRequest using the specified signature algorithm and
	 * private key.
	 * @param algid the signature algorithm identifier
	 * @param privkey a private key
	 * @throws InvalidKeyException if the private key is known to be invalid
	 * @throws NoSuchAlgorithmException if a transformation from the algorithm ID cannot be found
	 */
	public void sign(AlgorithmIdentifier algid, PrivateKey privkey) 
		throws SignatureException, InvalidKeyException, NoSuchAlgorithmException{

		if(privkey == null){
			throw new IllegalArgumentException(strings[14]);
		}

		if(algid == null){
			throw new IllegalArgumentException(strings[12]);
		}

		signatureAlgorithm = algid;
		signature = Signature.getInstance(algid.getTransformation());

		try{
			ASN1Object certreqinfo = buildRequestInfo();

			signature.initSign(privkey);
			signature.update(DerCoder.encode(certreqinfo));
			byte[] sig = signature.sign();

			BIT_STRING signature = new BIT_STRING(sig);

			SEQUENCE seq = new SEQUENCE();
			seq.addComponent(certreqinfo);
			seq.addComponent(algid);
			seq.addComponent(signature);

			certificateRequest = new ASN1(seq);
			isNotSigned = false;
		}
		catch(CodingException e){
			throw (SignatureException)new SignatureException(strings[13]).initCause(e);
		}
	}


	/**
	 * Verifies the signature on the CertificateRequest.
	 * 
	 * @return <kbd>true</kbd> if the signature is valid<br>
	 *         <kbd>false</kbd> if the signature is not valid<br>
	 * @exception RuntimeException if the CertificateRequest is not signed
	 * @exception SignatureException if a signature error occurs
	 */
	public boolean verify() throws SignatureException{

		if(isNotSigned){
			throw new RuntimeException(strings[0]);
		} 
		try{
			signatureAlgorithm = new AlgorithmIdentifier(certificateRequest.getComponentAt(1));
			signature = Signature.getInstance(signatureAlgorithm.getTransformation());

			byte[] sig = (byte[])((BIT_STRING)certificateRequest.getComponentAt(2)).getValue();
			byte[] data = certificateRequest.getFirstObject();

			signature.initVerify(publicKey);
			signature.update(data);

			return signature.verify(sig);
		}
		catch(CodingException e){
			throw (SignatureException)new SignatureException(strings[1]).initCause(e);
		}
		catch(NoSuchAlgorithmException e){
			throw (SignatureException)new SignatureException(strings[1]).initCause(e);
		}
		catch(InvalidKeyException e){
			throw (SignatureException)new SignatureException(strings[1]).initCause(e);
		}
	}


	/**
	 * Returns a string representation of the CertificationRequest.
	 * @return a string representation of this CertificationRequest
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();

		sb.append(strings[9]).append(version)
		.append("\n"); //$NON-NLS-1$
		if(subject != null){
			sb.append(strings[8]).append(subject)
			.append("\n"); //$NON-NLS-1$
		}
		if(publicKey != null){
			sb.append(publicKey.toString());
		}
		if(signatureAlgorithm != null){
			sb.append(strings[5]).append(signatureAlgorithm)
			.append("\n"); //$NON-NLS-1$
		}
		sb.append("\n"); //$NON-NLS-1$
		if(attributes != null){
			sb.append(strings[6]);
		}
		if(!isNotSigned){
			try{
				sb.append(strings[7]).append(Util.toString(getFingerprint()))
				.append("\n"); //$NON-NLS-1$
			}
			catch(NoSuchAlgorithmException e){
				//Placeholder, nothing to add for unknown algorithm.
			}
		}
		return sb.toString();
	}


	/**
	 * Writes the asn-1/der encoded certificate request to the OutputStream.
	 * @param os the OutputStream to write to
	 * @throws IOException if not signed or an I/O exception occurs
	 */
	public void writeTo(OutputStream os) throws IOException{

		if(isNotSigned){
			throw new IOException(strings[11]);
		}
		os.write(getEncoded());
	}


	private void parse() throws CodingException{

		ASN1Object requestinfo = certificateRequest.getComponentAt(0);
		version = ((BigInteger)requestinfo.getComponentAt(0).getValue()).intValue();
		subject = new X500Name(requestinfo.getComponentAt(1));
		try{
			publicKey = new PublicKeyInfo(requestinfo.getComponentAt(2)).toPublicKey();
		}
		catch(KeyException e){
			throw (CodingException)new CodingException(strings[3]).initCause(e);
		}
		if(requestinfo.countComponents() > 3 ){
			ASN1Object attrs = requestinfo.getComponentAt(3);
			((ContextSpecific)attrs).getValueAsSequence();
			if(attrs.getAsnType().getTag() != 0 ){
				throw new CodingException((strings[2]) + attrs.getAsnType().getTag());
			}
			attributes = new Attributes((ASN1Object)attrs.getValue());
		}
		isNotSigned = false;
	}


	private ASN1Object buildRequestInfo() throws CodingException{
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(new INTEGER(version));
		seq.addComponent(subject.toASN1Object());
		seq.addComponent(DerCoder.decode(publicKey.getEncoded()));

		if(attributes != null ){
			seq.addComponent(new ContextSpecific(0, attributes.toASN1Object(), true));
		}
		return seq;
	}
	
	// Reverses the XOR mask applied to the embedded strings.
	private static char[] toChars(String text){
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= (char)0x44;
		}
		return chars;
	}

	private static String decode(char[] words){
		int index = 0;
		char[] buffer = words;
		int length = buffer.length;
		while(length > index){
			char current = buffer[index];
			int key = index % 5;
			switch(key){
			case 0:
				key = 12;
				break;
			case 1:
				key = 105;
				break;
			case 2:
				key = 117;
				break;
			case 3:
				key = 51;
				break;
			default:
				key = 68;
				break;
			}
			buffer[index] = (char)(current^key);
			index++;
			length = buffer.length;
		}
		return new String(buffer).intern();
	}

	private static String[] strings = { 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")) };

}
