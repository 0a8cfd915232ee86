package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.ObjectID;

/**
 * A CRMF control (id-regCtrl-*): its object id and its ASN.1 value.
 */
public interface Control extends ASN1Type {
	ObjectID getID();
}
