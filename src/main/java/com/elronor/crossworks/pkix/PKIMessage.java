/*
 * Holds a complete PKI message: header, a body chosen by its explicit tag, and optional protection
 * and extra certificates. It can be decoded from DER bytes or ASN.1 and encoded back, and getBytes
 * is what goes on the wire. protect and verify both work over protectedPart, the re-encoded header
 * and body; protect stores the algorithm in the header first, and verify reads it back from there.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.SecretKey;

/**
 * PKIMessage ::= SEQUENCE { header PKIHeader, body PKIBody, protection [0] PKIProtection OPTIONAL,
 * extraCerts [1] SEQUENCE OF Certificate OPTIONAL }; the body is the explicitly tagged CHOICE of PKIBody.
 */
public class PKIMessage implements ASN1Type {
	private PKIHeader header;
	private int bodyTag;
	private PKIBody body;
	private BIT_STRING protection;
	private ASN1Object extraCerts;

	public PKIMessage(PKIHeader header, int bodyTag, PKIBody body) {
		this.header = header;
		this.bodyTag = bodyTag;
		this.body = body;
	}

	public PKIMessage(ASN1Object obj) throws CodingException {
		decode(obj);
	}

	public PKIMessage(byte[] encoding) throws CodingException {
		// Used for bytes from the transport, for example those returned by receive.
		decode(DerCoder.decode(encoding));
	}

	public void decode(ASN1Object obj) throws CodingException {
		header = new PKIHeader(obj.getComponentAt(0));
		ASN1Object tagged = obj.getComponentAt(1);
		// The explicit tag number is the CHOICE index that chooses the body class in decodeBody.
		bodyTag = tagged.getAsnType().getTag();
		body = decodeBody(bodyTag, (ASN1Object) tagged.getValue());
		for (int i = 2; i < obj.countComponents(); i++) {
			ASN1Object comp = obj.getComponentAt(i);
			// Among the trailing components, tag 0 is the protection and any other tag is stored
			// as extraCerts.
			if (comp.getAsnType().getTag() == 0) protection = (BIT_STRING) comp.getValue();
			else extraCerts = (ASN1Object) comp.getValue();
		}
	}

	/**
	 * Request tags decode to CertReqMessages and reply tags to CertRepMessage. An unknown tag
	 * keeps the raw value in an anonymous body that returns it unchanged, so re-encoding
	 * reproduces it.
	 */
	private static PKIBody decodeBody(int tag, final ASN1Object value) throws CodingException {
		switch (tag) {
		case PKIBody.IR: case PKIBody.CR: case PKIBody.KUR:
			return new CertReqMessages(value);
		case PKIBody.IP: case PKIBody.CP: case PKIBody.KUP:
			return new CertRepMessage(value);
		case PKIBody.CONF:
			return new NULLBody();
		case PKIBody.ERROR:
			return new ErrorMsgContent(value);
		case PKIBody.CERT_CONF:
			return new CertConfirmContent(value);
		default:
			return new PKIBody() {
				public ASN1Object toASN1Object() {
					return value;
				}
			};
		}
	}

	/** header and body, the part the protection covers */
	private byte[] protectedPart() throws CodingException {
		// The coverage is built from re-encoding header and body, not from the received bytes, so
		// verify depends on that encoding matching the sender's.
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(header.toASN1Object());
		seq.addComponent(new ContextSpecific(bodyTag, body.toASN1Object()));
		return DerCoder.encode(seq);
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(header.toASN1Object());
		seq.addComponent(new ContextSpecific(bodyTag, body.toASN1Object()));
		if (protection != null) seq.addComponent(new ContextSpecific(0, protection));
		if (extraCerts != null) seq.addComponent(new ContextSpecific(1, extraCerts));
		return seq;
	}

	public byte[] getBytes() throws CodingException {
		return DerCoder.encode(toASN1Object());
	}

	/**
	 * Protects the message: a password-based MAC for a secret key, a signature for a private key.
	 */
	public void protect(AlgorithmIdentifier alg, Key key) throws GeneralSecurityException {
		// Setting the algorithm first puts it inside the protected header; computing before this
		// would cover a header that verify then cannot reproduce.
		header.setProtectionAlg(alg);
		protection = new BIT_STRING(computeProtection(alg, key, protectedPart()));
	}

	private static byte[] computeProtection(AlgorithmIdentifier alg, Key key, byte[] data) throws GeneralSecurityException {
		// A secret key selects the password-based MAC with the algorithm's parameters; any other
		// key is cast to PrivateKey and signs with the algorithm's transformation.
		if (key instanceof SecretKey) {
			PasswordBasedMac pbm = new PasswordBasedMac();
			pbm.init((SecretKey) key, alg.getAlgorithmParameterSpec());
			return pbm.calculate(data);
		}
		Signature sig = Signature.getInstance(alg.getTransformation());
		sig.initSign((PrivateKey) key);
		sig.update(data);
		return sig.sign();
	}

	/**
	 * Checks the protection with the shared secret key or the sender's public key.
	 */
	public void verify(Key key) throws GeneralSecurityException {
		// A message without protection or without a protection algorithm fails like a bad
		// signature.
		if (protection == null || header.getProtectionAlg() == null) throw new SignatureException();
		AlgorithmIdentifier alg = header.getProtectionAlg();
		byte[] value = (byte[]) protection.getValue();
		if (key instanceof PublicKey) {
			Signature sig = Signature.getInstance(alg.getTransformation());
			sig.initVerify((PublicKey) key);
			sig.update(protectedPart());
			if (!sig.verify(value)) throw new SignatureException();
		} else if (!MessageDigest.isEqual(value, computeProtection(alg, key, protectedPart()))) {
			throw new SignatureException();
		}
	}

	public PKIHeader getHeader() {
		return header;
	}

	public PKIBody getBody() {
		return body;
	}

	public int getBodyTag() {
		return bodyTag;
	}
}
