/*
 * Extends the JDK selector with criteria it cannot match on its own: the subject's and issuer's
 * common names and the subject's e-mail address, each compared ignoring case, and a subject key
 * identifier check that can let certificates without that extension through. match applies these
 * extra tests first and then hands the certificate to the JDK's own matching. Subject and issuer
 * are kept as Crossworks X500Names and also set on the base class as X500Principals, so both forms
 * describe the same criterion.
 */
package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.SubjectKeyIdentifier;

import java.security.cert.Certificate;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

/**
 * The JDK's X.509 certificate selector, extended with Crossworks names, the subject's common
 * name and e-mail address, and a subject key identifier that need not be present.
 */
public class X509CertSelector extends java.security.cert.X509CertSelector {

    /**
     * Kept as given, so the getters return the Crossworks form; the base class holds the principal
     * form.
     */
    private X500Name subjectName;
    private X500Name issuerName;
    private String subjectCommonName;
    private String subjectEmailAddress;
    private String issuerCommonName;
    private byte[] subjectKeyIdentifier;
    /**
     * True by default, so once an identifier is set, certificates lacking the extension are
     * rejected.
     */
    private boolean mustMatchSubjectKeyIdentifier = true;

    public void setSubject(X500Name name) {
        subjectName = name;
        // A null name maps to a null principal, which also clears the base class subject
        // criterion.
        super.setSubject(toPrincipal(name));
    }

    public X500Name getSubjectAsX500Name() {
        return subjectName;
    }

    public X500Name getIssuerAsX500Name() {
        return issuerName;
    }

    public void setIssuer(X500Name name) {
        issuerName = name;
        super.setIssuer(toPrincipal(name));
    }

    public String getSubjectCommonName() {
        return subjectCommonName;
    }

    public void setSubjectCommonName(String commonName) {
        subjectCommonName = commonName;
    }

    public String getSubjectEmailAddress() {
        return subjectEmailAddress;
    }

    public void setSubjectEmailAddress(String emailAddress) {
        subjectEmailAddress = emailAddress;
    }

    public String getIssuerCommonName() {
        return issuerCommonName;
    }

    public void setIssuerCommonName(String commonName) {
        issuerCommonName = commonName;
    }

    /** The key identifier itself, not its DER encoding. */
    @Override
    public void setSubjectKeyIdentifier(byte[] keyIdentifier) {
        // Stored only here and never passed to the base class, so the JDK selector does not check
        // it. The copy keeps later changes to the caller's array from altering the criterion.
        subjectKeyIdentifier = keyIdentifier == null ? null : keyIdentifier.clone();
    }

    @Override
    public byte[] getSubjectKeyIdentifier() {
        // Returns a copy, so callers cannot change the stored identifier.
        return subjectKeyIdentifier == null ? null : subjectKeyIdentifier.clone();
    }

    /**
     * @param mustMatch false lets certificates without a subject key identifier match
     */
    public void setMustMatchSubjectKeyIdentifier(boolean mustMatch) {
        mustMatchSubjectKeyIdentifier = mustMatch;
    }

    public boolean mustMatchSubjectKeyIdentifier() {
        return mustMatchSubjectKeyIdentifier;
    }

    @Override
    public boolean match(Certificate cert) {
        // Anything that is not an X.509 certificate never matches.
        if (!(cert instanceof java.security.cert.X509Certificate)) {
            return false;
        }
        // The certificate is converted once, so the name and extension checks below use the
        // Crossworks accessors.
        X509Certificate x = X509Certificate.from(cert);
        // When a common name is set, a certificate with no common name fails, because
        // equalsIgnoreCase(null) is false.
        if (subjectCommonName != null && !subjectCommonName.equalsIgnoreCase(x.getSubject().getCommonName())) {
            return false;
        }
        if (subjectEmailAddress != null && !subjectEmailAddress.equalsIgnoreCase(x.getSubject().getEmailAddress())) {
            return false;
        }
        if (issuerCommonName != null && !issuerCommonName.equalsIgnoreCase(x.getIssuer().getCommonName())) {
            return false;
        }
        if (subjectKeyIdentifier != null) {
            SubjectKeyIdentifier ski = x.getSubjectKeyIdentifier();
            // If the extension is missing, the flag decides: true rejects and false accepts. If it
            // is present, the bytes must be equal; e.g. a selector holding 01 02 rejects a
            // certificate whose identifier is 01 03.
            if (ski == null ? mustMatchSubjectKeyIdentifier : !Arrays.equals(subjectKeyIdentifier, ski.get())) {
                return false;
            }
        }
        // The converted certificate then goes through the JDK's checks for every criterion set on
        // the base class, such as subject, issuer and serial number.
        return super.match(x);
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null.
     */
    public static boolean equalObjects(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof X509CertSelector)) {
            return false;
        }
        X509CertSelector other = (X509CertSelector) o;
        // Compares every extra field, but of the base class criteria only the serial number,
        // subject and issuer. Any other base criteria do not affect equality.
        return equalObjects(subjectName, other.subjectName) && equalObjects(issuerName, other.issuerName)
                && equalObjects(subjectCommonName, other.subjectCommonName)
                && equalObjects(subjectEmailAddress, other.subjectEmailAddress)
                && equalObjects(issuerCommonName, other.issuerCommonName)
                && Arrays.equals(subjectKeyIdentifier, other.subjectKeyIdentifier)
                && mustMatchSubjectKeyIdentifier == other.mustMatchSubjectKeyIdentifier
                && equalObjects(getSerialNumber(), other.getSerialNumber())
                && equalObjects(getSubject(), other.getSubject()) && equalObjects(getIssuer(), other.getIssuer());
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals also compares, so equal selectors always get equal
        // hashes.
        return Arrays.hashCode(new Object[] { subjectName, issuerName, subjectCommonName, getSerialNumber() });
    }

    /**
     * A name that cannot be encoded is reported as an unchecked IllegalArgumentException, which is
     * why the setters declare no checked exception.
     */
    private static X500Principal toPrincipal(X500Name name) {
        try {
            return name == null ? null : name.asX500Principal();
        } catch (CodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
