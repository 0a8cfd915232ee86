/*
 * Holds one attribute as an object identifier plus a value left in raw ASN.1 form, decoding from
 * and encoding to a two-element SEQUENCE in the same order.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;

/**
 * AttributeTypeAndValue ::= SEQUENCE { type OBJECT IDENTIFIER, value ANY DEFINED BY type }
 */
public class AttributeTypeAndValue implements ASN1Type {
	private ObjectID type;
	private ASN1Object value;

	public AttributeTypeAndValue() {
	}

	public AttributeTypeAndValue(ASN1Object obj) throws CodingException {
		decode(obj);
	}

	public void decode(ASN1Object obj) throws CodingException {
		// A first component that is not an ObjectID throws ClassCastException; the value is kept
		// as is, without interpretation by type.
		type = (ObjectID) obj.getComponentAt(0);
		value = obj.getComponentAt(1);
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(type);
		seq.addComponent(value);
		return seq;
	}

	public void setType(ObjectID type) {
		this.type = type;
	}

	public void setValue(ASN1Object value) {
		this.value = value;
	}

	public String toString() {
		return type + " " + value;
	}
}
