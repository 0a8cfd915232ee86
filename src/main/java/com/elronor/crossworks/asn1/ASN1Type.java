package com.elronor.crossworks.asn1;

/**
 * A type that can be built from and turned into an ASN.1 object.
 */
public interface ASN1Type {
	void decode(ASN1Object obj) throws CodingException;

	ASN1Object toASN1Object() throws CodingException;
}
