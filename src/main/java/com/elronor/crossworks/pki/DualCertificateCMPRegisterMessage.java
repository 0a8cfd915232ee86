/*
 * Builds the CMP form of a dual certificate request. The body holds two certificate request
 * messages, the verification request first and the encryption request second, and the header free
 * text holds two decoded strings. The parent class builds, protects and answers the request, and
 * it calls buildPKIBody and getFreeText while putting the initialization request together.
 */
package com.elronor.crossworks.pki;

import com.elronor.crossworks.pkix.CertReqMessages;
import com.elronor.crossworks.pkix.CertReqMsg;
import com.elronor.crossworks.pkix.PKIBody;
import com.elronor.crossworks.pkix.PKIFreeText;

import java.security.GeneralSecurityException;
import java.util.Vector;

/**
 * A DualCertificateCMPRegisterMessage is used to request a CMP dual certificate.
 */
public class DualCertificateCMPRegisterMessage extends DualCertificateRegisterMessage {

	private static String[] strings = { 
    		decode(toChars("")),
   			decode(toChars("")) };

	/**
	 * Generic construction of a CMP dual certificate request message
	 * @param parentProtocol	the issuing CertificateMgmtProtocol
	 */
	public DualCertificateCMPRegisterMessage(CMPProtocol parentProtocol) {			
		super(parentProtocol);
	}

	@Override
	protected PKIBody buildPKIBody() 
		throws GeneralSecurityException {
		// The verification request is added before the encryption request because the parent's
		// handleResponse reads responses[0] as the verification certificate and responses[1] as
		// the encryption one.
		CertReqMsg sig = this.buildCertReqMsgForVerificationCert();
		CertReqMsg enc = this.buildCertReqMsgForEncryptionCert();
		CertReqMessages certReqMessages = new CertReqMessages();
		certReqMessages.addCertReqMsg(sig);
		certReqMessages.addCertReqMsg(enc);
		return certReqMessages;
	}

	@Override
	protected PKIFreeText getFreeText() {
		// The vector holds strings[1] and then strings[0], and it is handed to PKIFreeText
		// together with the value 1.
		Vector vector = new Vector();
		vector.add(strings[1]);
		vector.add(strings[0]);
		return new PKIFreeText(1, vector);
	}

	private static char[] toChars(final String name) {
		char[] result = name.toCharArray();
		if(result.length == 1){ result[0] ^= '-'; }
		return result;
	}
	
	/**
	 * Walks the array from the last char to the first and XORs each char with one of five key
	 * chars chosen by index mod 5, then interns the result; the input array is changed in place.
	 */
	private static String decode(final char[] chars) {
		char[] result = chars;
		int i = result.length;
		for(char c, m;i>0;){ 
			c = result[--i];
			switch(i%5){
			case 0: m = '/'; break;
			case 1: m = 'q'; break;
			case 2: m = 'U'; break;
			case 3: m ='r'; break;
			default: m = '-'; break;
			}
			result[i]= (char)(c ^ m);
		}
		return (new String(result)).intern();
	}
}
