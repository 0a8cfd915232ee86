package com.elronor.crossworks.pki;

import com.elronor.crossworks.pkix.AuthorizationCode;
import com.elronor.crossworks.pkix.EntrustAuthorizationCode;

/**
 * An EntrustSEPCertificateAuthority is a CMP CA that uses the entrust
 * authorization code and the SEP protocol.
 * 
 * @see EntrustAuthorizationCode
 */
public class EntrustSEPCertificateAuthority extends CMPCertificateAuthority {
	
	/**
	 * Generates an EntrustAuthorizationCode
	 */
	@Override
	protected AuthorizationCode createAuthorizationCode(String p) {
		return new EntrustAuthorizationCode(p);
	}

	/**
	 * Gets an admin protocol built specifically for sep 
	 * use with entrust systems. This default protocol
	 * can be retrieved and modified before being set
	 * as the current protocol on the certificate
	 * authority instance. 
	 * @return 	SEPProtocol
	 */
	@Override
	protected CertificateMgmtProtocol getDefaultProtocol() {
		
		SEPProtocol protocol = new SEPProtocol();
		protocol.setCMPVersion(0);
		protocol.setRegistrationMessage(new DualCertificateSEPRegisterMessage(protocol));
		protocol.setUpdateMessage(new SEPUpdateMessage(protocol));
		return protocol;
	}	
}
