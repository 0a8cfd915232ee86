package com.elronor.crossworks.certmgmt.certificatefilters;

/**
 * The kinds a certificate filter selects on.
 */
public class CertificateFilterUtils {

    /** Place of a certificate in its chain. */
    public enum CertificateType { rootCA, selfSigned, intermediary, endEntity }

    /** What the key of a certificate may be used for. */
    public enum KeyUsages { signing, encryption, signingAndEncryption, unknown }

    /** State of a managed certificate. */
    public enum States { pending, operational, expired, failed, revoked, unknown }

    /** How a certificate is held in a PSE. */
    public enum UsageType { personal, trusted }

    private CertificateFilterUtils() {
    }
}
