package com.elronor.crossworks.pki;

import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.pkix.CertRepMessage;
import com.elronor.crossworks.pkix.CertResponse;
import com.elronor.crossworks.pkix.PKIBody;
import com.elronor.crossworks.pkix.PKIFreeText;
import com.elronor.crossworks.pkix.PKIMessage;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.X509CertificatePath;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collection;

public abstract class UpdateMessage
	extends BaseCMPMessage
{
	/** no update type set */
	protected final static int UPDATE_STATE_UNDEFINED = 0;

	/** key signing request */
	protected final static int UPDATE_STATE_SIGN = 1;

	/** key encryption request */
	protected final static int UPDATE_STATE_ENCRYPT = 2;

	/** keeps the state of what we're create so we know which KeyPair to use */
	protected int updateState;

	private static String[] strings = new String[]{
		decode(toChars("")),
		decode(toChars(""))
	};

	/**
	 * UpdateMessage constructor Description:
	 * 
	 * @param protocol(CMPProtocol)
	 *            The supporting protocol instance.
	 */
	public UpdateMessage(CMPProtocol protocol)
	{
		super(protocol);
	}

	/**
	 * buildRequest Description: Creates an encoded PKIMessage for
	 * this request
	 * 
	 * @return A ready to send PKIMessage request
	 */
	public PKIMessage buildRequest() throws CodingException,
			GeneralSecurityException
	{
		PKIMessage req = buildPKIMessage(PKIBody.KUR,
				buildPKIBody());

		req.getHeader().setFreeText(getFreeText());

		// Protect the request using the configured protection algorithm and
		// signing key.
		req.protect(this.protocol.getProtectionAlg(), this.protocol
				.getSigningKey());

		return req;
	}

	/**
	 * getFreeText Description: Get any free text that we might wish to add to
	 * this request
	 * 
	 * @return PKIFreeText
	 */
	protected PKIFreeText getFreeText()
	{
		return null;
	}

	protected abstract PKIBody buildPKIBody()
			throws GeneralSecurityException;

	public Collection handleResponse(PKIMessage message)
			throws CertificateAuthorityException
	{
		try{

			CertRepMessage rep = (CertRepMessage) message.getBody();

			CertResponse response[] = rep.getResponsesAsArray();

			PrivateKey privateKey = null;

			Collection certificateAndPrivateKey = null;

			// find the generated private key we created when creating
			// certificate
			X509CertificatePath certificatePath = null;

			X509Certificate topCertificate = null;

			if( this.updateState == UPDATE_STATE_ENCRYPT ) {
				// only the first CertResponse is handled
				CertificateAndPrivateKey capkey = handleEncryptionCertResponse(response[0]);

				privateKey = capkey.getPrivateKey();

				certificatePath = new X509CertificatePath(rep.getCaPubs());

				certificatePath.addCertificate(capkey.getCertificate());

				topCertificate = certificatePath.elementAt(certificatePath.size() - 1);

			} else if( this.updateState == UPDATE_STATE_SIGN ) {

				// the private key is the requested one; build the certificate path
				X509Certificate returnCertificate = handleVerificationCertResponse(response[0]);

				privateKey = this.protocol.getRequestedPrivateKey();

				certificatePath = new X509CertificatePath(rep.getCaPubs());

				certificatePath.addCertificate(returnCertificate);

				topCertificate = certificatePath.elementAt(certificatePath.size() - 1);
			} else {
				throw new CertificateAuthorityException(strings[1]);

			}

			certificateAndPrivateKey = new ArrayList(1);

			certificateAndPrivateKey.add(new CertificateAndPrivateKey(
					privateKey, certificatePath.getOrderedCertificates()));
			
			this.protocol.setIssuer(topCertificate.getIssuer());

			return certificateAndPrivateKey;
		} catch(CertificateAuthorityException e) {
			throw e;
		} catch(Exception e) {
			throw (CertificateAuthorityException) new CertificateAuthorityException(
				strings[0]
			).initCause(e);
		}
	}
	private static char[] toChars(String str){
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x52;
		return chars;
	}

	private static String decode(char[] chars){
		for(int i=0, l=chars.length; i<l; i++){
			switch(i%5){
				case 0:
					chars[i] ^= 'J';
					break;
				case 1:
					chars[i] ^= '\u0007';
					break;
				case 2:
					chars[i] ^= '<';
					break;
				case 3:
					chars[i] ^= '\b';
					break;
				default:
					chars[i] ^= 'R';
			}
		}
		return new String(chars).intern();
	}
}
