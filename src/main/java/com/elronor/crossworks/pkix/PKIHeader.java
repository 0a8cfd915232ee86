/*
 * Holds the PKI message header: version, sender and recipient, plus nine optional fields, each
 * carried under an explicit context tag 0 to 8. decode reads the three fixed fields and then
 * dispatches every later component by its tag; toASN1Object writes them back in tag order and
 * leaves out null fields. PKIMessage sets the protection algorithm here before signing, so the
 * algorithm is part of what the protection covers.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.ChoiceOfTime;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.GeneralName;

import java.math.BigInteger;

/**
 * PKIHeader ::= SEQUENCE { pvno INTEGER, sender GeneralName, recipient GeneralName,
 * messageTime [0] GeneralizedTime OPTIONAL, protectionAlg [1] AlgorithmIdentifier OPTIONAL,
 * senderKID [2] KeyIdentifier OPTIONAL, recipKID [3] KeyIdentifier OPTIONAL, transactionID [4] OCTET STRING OPTIONAL,
 * senderNonce [5] OCTET STRING OPTIONAL, recipNonce [6] OCTET STRING OPTIONAL, freeText [7] PKIFreeText OPTIONAL,
 * generalInfo [8] SEQUENCE OF InfoTypeAndValue OPTIONAL } (all tags explicit)
 */
public class PKIHeader implements ASN1Type {
	private int pvno;
	private GeneralName sender;
	private GeneralName recipient;
	private ChoiceOfTime messageTime;
	private AlgorithmIdentifier protectionAlg;
	private byte[] senderKID;
	private byte[] recipKID;
	private byte[] transactionID;
	private byte[] senderNonce;
	private byte[] recipNonce;
	private PKIFreeText freeText;
	private ASN1Object generalInfo;

	public PKIHeader(int pvno, GeneralName sender, byte[] senderKID, GeneralName recipient) {
		// Nonces and transaction id stay null and are therefore left out on encode.
		this(pvno, sender, senderKID, null, recipient, null, null);
	}

	public PKIHeader(int pvno, GeneralName sender, byte[] senderKID, byte[] senderNonce, GeneralName recipient,
			byte[] recipNonce, byte[] transactionID) {
		this.pvno = pvno;
		this.sender = sender;
		this.senderKID = senderKID;
		this.senderNonce = senderNonce;
		this.recipient = recipient;
		this.recipNonce = recipNonce;
		this.transactionID = transactionID;
	}

	public PKIHeader(ASN1Object obj) throws CodingException {
		decode(obj);
	}

	public void decode(ASN1Object obj) throws CodingException {
		pvno = ((BigInteger) obj.getComponentAt(0).getValue()).intValue();
		sender = new GeneralName(obj.getComponentAt(1));
		recipient = new GeneralName(obj.getComponentAt(2));
		// The optional fields may arrive in any order or be missing, because each is matched by
		// tag instead of by position.
		for (int i = 3; i < obj.countComponents(); i++) {
			ASN1Object comp = obj.getComponentAt(i);
			// The explicit tag wraps the real value, which is unwrapped here before use.
			ASN1Object value = (ASN1Object) comp.getValue();
			switch (comp.getAsnType().getTag()) {
			case 0: messageTime = new ChoiceOfTime(value); break;
			case 1: protectionAlg = new AlgorithmIdentifier(value); break;
			// For the key ids, nonces and transaction id, the OCTET STRING contents are kept as
			// bytes.
			case 2: senderKID = (byte[]) value.getValue(); break;
			case 3: recipKID = (byte[]) value.getValue(); break;
			case 4: transactionID = (byte[]) value.getValue(); break;
			case 5: senderNonce = (byte[]) value.getValue(); break;
			case 6: recipNonce = (byte[]) value.getValue(); break;
			case 7: freeText = new PKIFreeText(value); break;
			case 8: generalInfo = value; break;
			// A tag above 8 is not defined for this header, so decoding stops with
			// CodingException.
			default: throw new CodingException(String.valueOf(comp.getAsnType()));
			}
		}
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(new INTEGER(pvno));
		seq.addComponent(sender.toASN1Object());
		seq.addComponent(recipient.toASN1Object());
		// Optional fields are written in ascending tag order, whatever order they were decoded in.
		if (messageTime != null) seq.addComponent(new ContextSpecific(0, messageTime.toASN1Object()));
		if (protectionAlg != null) seq.addComponent(new ContextSpecific(1, protectionAlg.toASN1Object()));
		addOctets(seq, 2, senderKID);
		addOctets(seq, 3, recipKID);
		addOctets(seq, 4, transactionID);
		addOctets(seq, 5, senderNonce);
		addOctets(seq, 6, recipNonce);
		if (freeText != null) seq.addComponent(new ContextSpecific(7, freeText.toASN1Object()));
		if (generalInfo != null) seq.addComponent(new ContextSpecific(8, generalInfo));
		return seq;
	}

	/**
	 * Wraps the bytes in an OCTET STRING under the given explicit tag, and writes nothing for
	 * null.
	 */
	private static void addOctets(SEQUENCE seq, int tag, byte[] value) {
		if (value != null) seq.addComponent(new ContextSpecific(tag, new OCTET_STRING(value)));
	}

	public AlgorithmIdentifier getProtectionAlg() {
		return protectionAlg;
	}

	public void setProtectionAlg(AlgorithmIdentifier protectionAlg) {
		// Must be set before the protected part is encoded, or the encoded header will not contain
		// the algorithm.
		this.protectionAlg = protectionAlg;
	}

	public byte[] getSenderNonce() {
		// Returns the stored array itself, so changes by the caller affect the header.
		return senderNonce;
	}

	public byte[] getRecipientNonce() {
		return recipNonce;
	}

	public void setFreeText(PKIFreeText freeText) {
		this.freeText = freeText;
	}
}
