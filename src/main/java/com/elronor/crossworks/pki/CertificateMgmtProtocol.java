package com.elronor.crossworks.pki;

/**
 * Marker of a certificate management protocol (CMPProtocol and its variants).
 */
public interface CertificateMgmtProtocol {
}
