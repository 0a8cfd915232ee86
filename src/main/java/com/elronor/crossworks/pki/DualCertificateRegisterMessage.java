/*
 * Drives a two-certificate initialization exchange with a CA. buildRequest wraps the subclass body
 * in an IR message, sets the subclass free text on the header (null by default) and protects the
 * message with the protocol's algorithm and key. handleResponse checks the reply against the same
 * key and expects exactly two responses, verification first and encryption second. It returns one
 * CertificateAndPrivateKey for each, with an ordered chain built from the CA certificates in the
 * reply, and it stores an issuer on the protocol.
 */
package com.elronor.crossworks.pki;

import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.pkix.CertRepMessage;
import com.elronor.crossworks.pkix.CertResponse;
import com.elronor.crossworks.pkix.PKIBody;
import com.elronor.crossworks.pkix.PKIFreeText;
import com.elronor.crossworks.pkix.PKIMessage;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.X509CertificatePath;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A DualCertificateRegisterMessage is used to request a dual certificate.
 * This class is extended for a specific CMP protocol, such as
 * CMP and SEP.
 */
public abstract class DualCertificateRegisterMessage extends BaseCMPMessage {
	
	private static String[] strings = { 
    		decode(toChars("")),
   			decode(toChars("")),
   			decode(toChars("")) };

	/**
	 * Generic construction of a CMP dual certificate request message
	 * @param parentProtocol	the issuing CertificateMgmtProtocol
	 */
	public DualCertificateRegisterMessage(CMPProtocol parentProtocol) {			
		super(parentProtocol);
	}

	public PKIMessage buildRequest() throws GeneralSecurityException {
		// Protection is applied only after the body is built and the header free text is set.
		PKIMessage result = buildPKIMessage(PKIBody.IR, buildPKIBody());
		result.getHeader().setFreeText(getFreeText());
		result.protect(protocol.getProtectionAlg(), protocol.getProtectionKey());
		return result;
	}
	
	/**
	 * Returns null unless a subclass overrides it, and buildRequest passes the value to the header
	 * as it is.
	 */
	protected PKIFreeText getFreeText()
	{
		return null;
	}

	protected abstract PKIBody buildPKIBody() 
		throws GeneralSecurityException;

	public Collection handleResponse(PKIMessage message)
			throws GeneralSecurityException {
		try {
			// The reply is checked against the protocol's protection key before any part of its
			// body is read or cast.
			message.verify(protocol.getProtectionKey());
			CertRepMessage certRepMessage = (CertRepMessage) message.getBody();
			CertResponse[] responses = certRepMessage.getResponsesAsArray();
			// Exactly two responses are accepted, and the count found is appended to the message;
			// a reply with 3 responses fails with strings[1] followed by 3.
			if (responses.length != 2)
				throw new CertificateAuthorityException(strings[1]
			                  + responses.length);
			// Position fixes the meaning: responses[0] must carry request ID 0 (verification) and
			// responses[1] must carry ID 1 (encryption), and any other ID throws with that ID
			// appended.
			if (responses[0].getCertReqID() != 0)
				throw new CertificateAuthorityException(strings[0]
				                    + responses[0].getCertReqID());
			X509Certificate verificationCert = handleVerificationCertResponse(responses[0]);
			
			if (responses[1].getCertReqID() != 1)
				throw new CertificateAuthorityException(strings[2]
				                   + responses[1].getCertReqID());
			CertificateAndPrivateKey encryptionKeyPair = handleEncryptionCertResponse(responses[1]);
			// Each path starts from the CA certificates carried in the reply and then gets its own
			// certificate added, so both chains share the same CA part.
			X509CertificatePath v = new X509CertificatePath(
					certRepMessage.getCaPubs());
			v.addCertificate(verificationCert);
			X509CertificatePath e = new X509CertificatePath(
					certRepMessage.getCaPubs());
			e.addCertificate(encryptionKeyPair.getCertificate());
			Collection finalCertkeys = new ArrayList(2);
			// The verification entry pairs its chain with the private key the protocol holds for
			// the request, while the encryption entry uses the private key that came back in the
			// CA response.
			finalCertkeys.add(new CertificateAndPrivateKey(protocol.getRequestedPrivateKey(), v
					.getOrderedCertificates()));
			finalCertkeys.add(new CertificateAndPrivateKey(encryptionKeyPair.getPrivateKey(), e
					.getOrderedCertificates()));
			
			// The last element of the verification path is read, and its issuer is stored on the
			// protocol.
			X509Certificate verificationCertificate = v.elementAt(v.size() - 1);
			protocol.setIssuer(verificationCertificate.getIssuer());	
			
			return finalCertkeys;
		} catch (GeneralSecurityException ex) {
			throw ex;
		}
	}
	
	private static char[] toChars(final String name) {
		char[] result = name.toCharArray();
		if(result.length == 1){ result[0] ^= ')'; }
		return result;
	}
	
	/**
	 * Same scheme as the other decode helpers, but with this file's five key chars: each char is
	 * XORed by index mod 5 from the end backward, and the result is interned.
	 */
	private static String decode(final char[] chars) {
		char[] result = chars;
		int i = result.length;
		for(char c, m;i>0;){ 
			c = result[--i];
			switch(i%5){
				case 0: m = 'X'; break;
				case 1: m = 'A'; break;
				case 2: m = '*'; break;
				case 3: m ='V'; break;
				default: m = ')'; break;
			}
			result[i]= (char)(c ^ m);
		}
		return (new String(result)).intern();
	}
	
}
