package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;

/**
 * Netscape certificate type extension, held as a BIT STRING.
 */
public class NetscapeCertType extends V3Extension {

	/**
	 *
	 * @param ext the value from Extension.toASN1Object()
	 * @exception CodingException thrown if a major problem was found decoding
	 * ASN.1.
	 *
	 */
	@Override
	public void decode(final ASN1Object ext)
			throws CodingException {
		encodedForm = new ASN1(ext);
		certType = (BIT_STRING) encodedForm.toASN1Object();
	}


	/**
	 * Return the oid for this extension.
	 *
	 * @return The <code>ObjectID</code> of this extension.
	 */
	@Override
	public ObjectID getObjectID() {
		return ObjectID.netscapeCertType;
	}


	/**
	 * Generates the object suitable for toASN1Object to put inside of
	 * Extension.
	 *
	 * @return The decoded certificate type BIT STRING.
	 * @exception CodingException Thrown if a error occurred encoding.
	 */
	@Override
	public ASN1Object toASN1Object()
			throws CodingException {
		return certType;
	}


	/**
	 * Generates a printable form of this extension.
	 *
	 * @return The certificate type as a String.
	 */
	@Override
	public String toString() {
		final StringBuffer p = new StringBuffer();
		p.append(certType.toString());
		return p.toString();
	}


	///////////////////////////////////// PRIVATE DATA /////////////////////////////
	private ASN1 encodedForm;
	private BIT_STRING certType;
}
