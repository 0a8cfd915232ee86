package com.elronor.crossworks.certmgmt;

import java.security.cert.Certificate;

/**
 * Decides whether a certificate may be deleted from the certificate store.
 */
public interface CertificateTester {

    boolean isDeletable(Certificate cert);
}
