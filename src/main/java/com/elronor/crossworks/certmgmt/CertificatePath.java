package com.elronor.crossworks.certmgmt;

/**
 * An ordered chain of certificates, from a user's certificate up to its trust anchor.
 */
public interface CertificatePath {
}
