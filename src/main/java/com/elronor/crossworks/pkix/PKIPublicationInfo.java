/*
 * Holds the registration control that tells a certification authority whether to publish a
 * certificate, as an action integer plus an optional list of publication targets. decode reads
 * component 0 as the action and keeps any component 1 undecoded. toASN1Object writes both back in
 * the same order, so decoding and re-encoding reproduces both parts.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * PKIPublicationInfo ::= SEQUENCE { action INTEGER { dontPublish(0), pleasePublish(1) }, pubInfos SEQUENCE OF SinglePubInfo OPTIONAL }
 */
public class PKIPublicationInfo implements Control {
	/**
	 * Starts at 1, pleasePublish, unless a constructor or the setter changes it.
	 */
	private int publishStatus = 1;
	private ASN1Object pubInfos;

	public PKIPublicationInfo() {
	}

	public PKIPublicationInfo(int publishStatus) {
		this.publishStatus = publishStatus;
	}

	public PKIPublicationInfo(ASN1Object obj) throws CodingException {
		decode(obj);
	}

	public void decode(ASN1Object obj) throws CodingException {
		publishStatus = ((BigInteger) obj.getComponentAt(0).getValue()).intValue();
		// With only one component, pubInfos is reset to null, so a later toASN1Object emits just
		// the action.
		pubInfos = obj.countComponents() > 1 ? obj.getComponentAt(1) : null;
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(new INTEGER(publishStatus));
		if (pubInfos != null) seq.addComponent(pubInfos);
		return seq;
	}

	public ObjectID getID() {
		return ObjectID.id_regCtrl_pkiPublicationInfo;
	}

	public void setPublishStatus(int publishStatus) {
		this.publishStatus = publishStatus;
	}

	public String toString() {
		// Only the action number is shown; the publication targets are left out.
		return String.valueOf(publishStatus);
	}
}
