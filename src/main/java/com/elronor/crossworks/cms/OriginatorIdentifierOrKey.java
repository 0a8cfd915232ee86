package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1Choice;
import com.elronor.crossworks.asn1.ASN1ChoiceMap;
import com.elronor.crossworks.x509.extensions.SubjectKeyIdentifier;

/**
 * OriginatorIdentifierOrKey is an implementation of the OriginatorIdentifierOrKey ASN.1 type. This
 * class wraps the appropriate encoding and decoding operations when dealing with the various
 * forms of the OriginatorIdentifierOrKey.
 *
 */
public class OriginatorIdentifierOrKey extends ASN1Choice {
    /**
     * Convenience constructor.
     * 
     * @param originatorIdentifier Originator issuer and serial number.
     */
    public OriginatorIdentifierOrKey(IssuerAndSerialNumber originatorIdentifier) {
        super(originatorIdentifier);
    }

    /**
     * Convenience constructor.
     * 
     * @param originatorPublicKey Originator public key.
     */
    public OriginatorIdentifierOrKey(OriginatorPublicKey originatorPublicKey) {
        super(originatorPublicKey);
    }

    /**
     * Convenience constructor.
     * 
     * @param subjectKeyIdentifier Originator key identifier.
     */
    public OriginatorIdentifierOrKey(SubjectKeyIdentifier subjectKeyIdentifier) {
        super(subjectKeyIdentifier);
    }

    /**
     * Creates the {@link ASN1ChoiceMap} for the choices
     * of {@link IssuerAndSerialNumber}, {@link OriginatorPublicKey}, and {@link SubjectKeyIdentifier}.
     * 
     * @return ASN1ChoiceMap Map of the choices of this type.
     */
    @Override
    protected ASN1ChoiceMap getDefaultChoiceMap() {
        return new ASN1ChoiceMap(IssuerAndSerialNumber.class, new Class[] { SubjectKeyIdentifier.class, OriginatorPublicKey.class });
    }
}
