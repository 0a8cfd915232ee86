package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.GeneralString;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;

public class EntrustVersionInfo extends V3Extension {

	private ASN1 root;
	private GeneralString versionName;
	private BIT_STRING versionData;

	public EntrustVersionInfo() throws CodingException {

	}

	/*
	 * decode must be overriden for the parsing of the Extension value
	 */
	public void decode(ASN1Object asn1Object) throws CodingException {

		root = new ASN1(asn1Object);
		versionName = (GeneralString) root.getComponentAt(0);
		versionData = (BIT_STRING) root.getComponentAt(1);

	}

	/*
	 * getObjectID() must be overridden to return an ObjectID for this extension
	 */
	@Override
	public ObjectID getObjectID() {
		return ObjectID.entrustVersionInfo;
	}

	/*
	 * toASN1Object() should be overriden to return the asn1 structure that
	 * represents the extension
	 */
	public ASN1Object toASN1Object() throws CodingException {
		ASN1Object ret = null;
		SEQUENCE sequence = new SEQUENCE();

		sequence.addComponent(versionName);
		sequence.addComponent(versionData);
		return sequence;
	}

	/*
	 * @see V3Extension#toString method
	 */
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append((String) versionName.getValue());
		stringBuffer.append(Util.toString((byte[]) versionData.getValue()));

		return stringBuffer.toString();
	}
}
