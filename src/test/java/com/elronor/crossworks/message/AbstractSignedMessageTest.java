/*
 * Checks that a signed message is reported untrusted when verify gets a null path validator, even
 * though the signer certificate is found and its signature check passes.
 */
package com.elronor.crossworks.message;

import static org.junit.Assert.assertFalse;

import com.elronor.crossworks.cms.SignedData;
import com.elronor.crossworks.x509.X509Certificate;

import org.junit.Test;

public class AbstractSignedMessageTest
{
	@Test
	public void noPathValidatorIsNotTrusted() throws Exception
	{
		final X509Certificate signer = new X509Certificate();
		SignedMessage message = new SignedMessage();
		// The anonymous SignedData returns a fixed certificate and verify does nothing, so only
		// the missing validator can cause the untrusted result.
		message.signedData = new SignedData() {
			@Override
			public X509Certificate getSignersCertificate(int signerIndex) { return signer; }
			@Override
			public void verify(X509Certificate signersCert) { }
		};
		assertFalse(message.verify(null).isTrusted());
	}
}
