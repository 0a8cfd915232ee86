package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1Choice;
import com.elronor.crossworks.asn1.ASN1ChoiceMap;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.SubjectKeyIdentifier;

/**
 * KeyAgreeRecipientIdentifier is an implementation of the
 * KeyAgreeRecipientIdentifier ASN.1 type. This class wraps the appropriate encoding
 * and decoding operations when dealing with the various forms of the
 * KeyAgreeRecipientIdentifier.
 *
 */
public class KeyAgreeRecipientIdentifier extends ASN1Choice {

    /**
     * Constructor which accepts the ASN1Object representation of the ASN1 object.
     *
     * @param asn1Object The decoded form of the ASN1 object.
     * @exception CodingException
     */
    public KeyAgreeRecipientIdentifier(ASN1Object asn1Object) throws CodingException {
        super(asn1Object);
    }

    /**
     * Convenience constructor.
     *
     * @param issuerAndSerialNumber Recipient issuer and serial number.
     */
    public KeyAgreeRecipientIdentifier(IssuerAndSerialNumber issuerAndSerialNumber) {
        super(issuerAndSerialNumber);
    }

    /**
     * Convenience constructor.
     *
     * @param recipientKeyIdentifier Recipient key identifier.
     */
    public KeyAgreeRecipientIdentifier(RecipientKeyIdentifier recipientKeyIdentifier) {
        super(recipientKeyIdentifier);
    }

    /**
     * Convenience constructor.
     *
     * @param subjectKeyIdentifier Subject key identifier.
     */
    public KeyAgreeRecipientIdentifier(SubjectKeyIdentifier subjectKeyIdentifier) {
        super(new RecipientKeyIdentifier(subjectKeyIdentifier));
    }

    /**
     * Convenience constructor.
     *
     * @param cert Recipient certificate.
     */
    public KeyAgreeRecipientIdentifier(X509Certificate cert) {
        this(new IssuerAndSerialNumber(cert));
    }
    /**
     * Creates the {@link ASN1ChoiceMap} for the choices
     * of <code>IssuerAndSerialNumber</code> and {@link RecipientKeyIdentifier}.
     *
     * @return ASN1ChoiceMap Map of the choices of this type.
     */
    @Override
    protected ASN1ChoiceMap getDefaultChoiceMap() {
        return new ASN1ChoiceMap(IssuerAndSerialNumber.class, new Class[] { RecipientKeyIdentifier.class }, true);
    }

    /**
     * Determines if this <code>KeyAgreeRecipientIdentifier</code> matches the specified
     * <code>X509Certificate</code>.
     *
     * @param certificate <code>X509Certificate</code> with which to attempt a match.
     */
    public boolean isMatch(X509Certificate certificate) {
        if (getChoice() instanceof IssuerAndSerialNumber) {
            return ((IssuerAndSerialNumber) getChoice()).isMatch(certificate);
        } else {
            return ((RecipientKeyIdentifier) getChoice()).isMatch(certificate);
        }
    }
}
