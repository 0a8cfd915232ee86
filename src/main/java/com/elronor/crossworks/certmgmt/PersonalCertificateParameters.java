package com.elronor.crossworks.certmgmt;

/**
 * Marks the parameters a certificate authority needs to issue a personal certificate.
 */
public interface PersonalCertificateParameters {
}
