package com.elronor.crossworks.pki;

import com.elronor.crossworks.pkix.AuthorizationCode;
import com.elronor.crossworks.pkix.EntrustAuthorizationCode;

/**
 * An EntrustCMPCertificateAuthority is a CMP CA that uses the entrust
 * authorization code and the entrust cmp protocol.
 * 
 * @see EntrustAuthorizationCode
 */
public class EntrustCMPCertificateAuthority extends CMPCertificateAuthority {
	
	/**
	 * Generates an EntrustAuthorizationCode
	 */
	@Override
	protected AuthorizationCode createAuthorizationCode(String p) {
		return new EntrustAuthorizationCode(p);
	}

	/**
	 * Gets an admin protocol built specifically for
	 * use with entrust systems. This default protocol
	 * can be retrieved and modified before being set
	 * as the current protocol on the certificate
	 * authority instance.
	 * @return 	CMPProtocol
	 */
	@Override
	protected CertificateMgmtProtocol getDefaultProtocol() {
		
		CMPProtocol protocol = new CMPProtocol();
		protocol.setCMPVersion(1);
		protocol.setRegistrationMessage(new DualCertificateCMPRegisterMessage(protocol));
		protocol.setUpdateMessage(new CMPUpdateMessage(protocol));
		return protocol;
	}	
}
