package com.elronor.crossworks.certmgmt.certificatebag;

/**
 * The owner of {@link CertificateBagItem}s.
 */
public class CertificateBag {
}
