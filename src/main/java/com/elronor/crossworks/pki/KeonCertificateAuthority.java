package com.elronor.crossworks.pki;

/**
 * A KeonCertificateAuthority is a CMP CA that uses
 * the CMP2000 protocol.
 */
public class KeonCertificateAuthority extends CMPCertificateAuthority {

	@Override
	protected CertificateMgmtProtocol getDefaultProtocol() {
		return new CMP2000Protocol();
	}
}
