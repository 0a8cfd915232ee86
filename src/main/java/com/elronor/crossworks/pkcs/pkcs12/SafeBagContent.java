package com.elronor.crossworks.pkcs.pkcs12;

import com.elronor.crossworks.asn1.ASN1Type;

/**
 * The content of a SafeBag (key, shrouded key, certificate ...).
 */
public interface SafeBagContent extends ASN1Type {
}
