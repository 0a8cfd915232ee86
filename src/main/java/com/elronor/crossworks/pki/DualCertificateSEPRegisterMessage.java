/*
 * Builds and handles the SEP form of a dual certificate request. buildPKIBody sends two full
 * certificate templates: a signing template with ID 0 that holds the requested public key and a
 * signed proof of possession, and an encryption template with ID 1 that holds no public key and
 * asks for private key archiving. It also sends the public half of a protocol key pair. The CA
 * returns the encryption private key encrypted, and handleEncryptionCertResponse decrypts it with
 * the private half of that same pair, so buildPKIBody must run on the instance before the response
 * is handled.
 */
package com.elronor.crossworks.pki;

import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.pkix.CertRepMessage;
import com.elronor.crossworks.pkix.CertResponse;
import com.elronor.crossworks.pkix.CertTemplate;
import com.elronor.crossworks.pkix.EncryptedValue;
import com.elronor.crossworks.pkix.FullCertTemplate;
import com.elronor.crossworks.pkix.FullCertTemplates;
import com.elronor.crossworks.pkix.InitReqContent;
import com.elronor.crossworks.pkix.PKIArchiveOptionsVersionOne;
import com.elronor.crossworks.pkix.PKIBody;
import com.elronor.crossworks.pkix.PKIMessage;
import com.elronor.crossworks.pkix.PKIPublicationInfo;
import com.elronor.crossworks.pkix.PKIStatus;
import com.elronor.crossworks.pkix.POPOSigningKey;
import com.elronor.crossworks.pkix.POPOSigningKeyInputVersionOne;
import com.elronor.crossworks.pkix.POPOSigningKeyVersionOne;
import com.elronor.crossworks.provider.RSAPrivateKey;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.PublicKeyInfo;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.X509CertificatePath;
import com.elronor.crossworks.x509.extensions.KeyUsage;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import javax.crypto.SecretKey;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A DualCertificateSEPRegisterMessage is used to request a SEP dual certificate.
 */
public class DualCertificateSEPRegisterMessage extends DualCertificateRegisterMessage implements CMPMessage {
    
    private static PkiLogger logger = PkiLogger.getLogger(DualCertificateSEPRegisterMessage.class);
    private static String  strings[] = {
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars(""))
    };
    	
	public DualCertificateSEPRegisterMessage(CMPProtocol parentProtocol) {
		super(parentProtocol);
	}

	@Override
	protected PKIBody buildPKIBody() 
		throws GeneralSecurityException {
		FullCertTemplates templates = new FullCertTemplates();
		// The signing template goes in first, and handleResponse relies on it being request ID 0
		// and on the encryption template being ID 1.
		templates.addFullCertTemplate(createSigningCertTemplate(protocol.getRequestedKeyPair()));
		templates.addFullCertTemplate(createEncryptionCertTemplate());
		InitReqContent message = new InitReqContent();
		// The pair is kept in the inherited protocolKeyPair field because
		// handleEncryptionCertResponse later needs its private key, so the public key sent here
		// and the key used to decrypt must come from the same pair.
		protocolKeyPair = getProtocolKeyPair();
		message.setProtocolEncryptionKey(new PublicKeyInfo(protocolKeyPair.getPublic()));
		message.setFullCertTemplates(templates);
		return message;
	}

	/**
	 * Create a full template for the encryption certificate.
	 * 
	 * @return	the full template for the encryption certificate
	 * @throws GeneralSecurityException
	 */
	protected FullCertTemplate createEncryptionCertTemplate()
			throws GeneralSecurityException {
		// Unlike the signing template, no public key is set here; key usage is keyEncipherment,
		// archiving of the private key is on and publish status is 1, while the signing template
		// uses digitalSignature, false and 0.
		CertTemplate template = new CertTemplate(0);
		X509Extensions extensions = new X509Extensions();
		extensions.addExtension(new KeyUsage(KeyUsage.keyEncipherment));
		template.setExtensions(extensions);
		FullCertTemplate fullTemplate = new FullCertTemplate();
		fullTemplate.setCertRequestID(1);
		fullTemplate.setCertTemplate(template);
		PKIArchiveOptionsVersionOne archiveOptions = new PKIArchiveOptionsVersionOne();
		archiveOptions.setArchivePrivateKey(true);
		fullTemplate.setArchiveOptions(archiveOptions);
		PKIPublicationInfo info = new PKIPublicationInfo();
		info.setPublishStatus(1);
		fullTemplate.setPublicationInfo(info);
		return fullTemplate;
	}

	/**
	 * Create a full template for the signing certificate.
	 * @param	keyPair		the KeyPair for the signing cert to be request
	 * @return	the full template for the signing certificate
	 * @throws GeneralSecurityException
	 */
	private FullCertTemplate createSigningCertTemplate(KeyPair keyPair)
			throws GeneralSecurityException {
		// The template takes the public key in encoded form, while the proof-of-possession input
		// below takes the key object itself.
		PublicKeyInfo pk = new PublicKeyInfo(keyPair.getPublic().getEncoded());
		CertTemplate template = new CertTemplate(0);
		template.setPublicKey(pk);
		X509Extensions extensions = new X509Extensions();
		extensions.addExtension(new KeyUsage(KeyUsage.digitalSignature));
		template.setExtensions(extensions);
		FullCertTemplate fullTemplate = new FullCertTemplate();
		fullTemplate.setCertRequestID(0);
		fullTemplate.setCertTemplate(template);
		// The proof-of-possession input ties the public key to the protocol's protection algorithm
		// and key, and it is then signed with the requested private key; the cast means a
		// protection key that is not a SecretKey fails here with ClassCastException.
		POPOSigningKeyInputVersionOne in = new POPOSigningKeyInputVersionOne(
				keyPair.getPublic(), protocol.getProtectionAlg(),
				(SecretKey) protocol.getProtectionKey());
		POPOSigningKey key = new POPOSigningKeyVersionOne(in);
		key.sign(keyPair.getPrivate());
		fullTemplate.setPOPOSigningKey(key);
		PKIArchiveOptionsVersionOne archiveOptions = new PKIArchiveOptionsVersionOne();
		archiveOptions.setArchivePrivateKey(false);
		fullTemplate.setArchiveOptions(archiveOptions);
		PKIPublicationInfo info = new PKIPublicationInfo();
		info.setPublishStatus(0);
		fullTemplate.setPublicationInfo(info);
		return fullTemplate;
	}

	/**
	 * Performs the same checks, chain building and issuer update as the parent's handleResponse,
	 * but the error messages come from this class's strings.
	 */
	@Override
	public Collection handleResponse(PKIMessage message)
			throws GeneralSecurityException {
		try {
			message.verify(protocol.getProtectionKey());
			CertRepMessage certRepMessage = (CertRepMessage) message.getBody();
			CertResponse[] responses = certRepMessage.getResponsesAsArray();
			// Exactly two responses are expected, verification at index 0 with ID 0 and encryption
			// at index 1 with ID 1; for example, responses[1] with ID 0 fails with strings[8]
			// followed by 0.
			if (responses.length != 2)
				throw new CertificateAuthorityException(strings[7]
				              + responses.length);
			if (responses[0].getCertReqID() != 0)
				throw new CertificateAuthorityException(strings[6]
			              + responses[0].getCertReqID());
			X509Certificate sig = handleVerificationCertResponse(responses[0]);
			if (responses[1].getCertReqID() != 1)
				throw new CertificateAuthorityException(strings[8]
					              + responses[1].getCertReqID());
			CertificateAndPrivateKey enc = handleEncryptionCertResponse(responses[1]);
			X509CertificatePath v = new X509CertificatePath(
					certRepMessage.getCaPubs());
			v.addCertificate(sig);
			X509CertificatePath e = new X509CertificatePath(
					certRepMessage.getCaPubs());
			e.addCertificate(enc.getCertificate());
			Collection finalCertkeys = new ArrayList(2);
			// The signing entry reuses the protocol's requested private key, while the encryption
			// entry uses the key decrypted from the response.
			finalCertkeys.add(new CertificateAndPrivateKey(protocol.getRequestedPrivateKey(), v
					.getOrderedCertificates()));
			finalCertkeys.add(new CertificateAndPrivateKey(enc.getPrivateKey(), e
					.getOrderedCertificates()));
			
			X509Certificate verificationCertificate = v.elementAt(v.size() - 1);
			protocol.setIssuer(verificationCertificate.getIssuer());
			
			return finalCertkeys;
		} catch (GeneralSecurityException ex) {
			throw ex;
		}
	}

	/**
	 * Import an X509Certificate and associated PrivateKey from the CertifiedKeyPair.
	 * 
	 * @param	response	the CertResponse from a CertRepMessage
	 * @return	a CertificateAndPrivateKey containing the X509Certificate and associated PrivateKey.
	 */
	@Override
	protected CertificateAndPrivateKey handleEncryptionCertResponse(
			CertResponse response) throws GeneralSecurityException {

		// A status other than granted is only logged at debug level, and processing goes on to
		// read the certified key pair anyway.
		if (!response.getStatusInfo().getStatus().equals(PKIStatus.granted)) {
			logger.debug(strings[9]
					+ response.getStatusInfo().getStatus());
		}
		X509Certificate x509Cert = response.getCertifiedKeyPair().getCertificate();

		EncryptedValue encryptedPrivateKey = response.getCertifiedKeyPair()
				.getPrivateKey();
		// Without an encrypted private key there is nothing to decrypt, so the call throws instead
		// of returning the certificate alone.
		if (encryptedPrivateKey == null) {
			throw new CertificateAuthorityException(strings[10]);
		}
		// Decryption uses the private key of protocolKeyPair, which buildPKIBody sets on this
		// instance.
		byte[] decryptedPrivateKeyBytes = encryptedPrivateKey
				.decryptValue(protocolKeyPair.getPrivate());
		// The decrypted bytes are read as an RSA private key and then passed through the key
		// factory of the security provider's RSA key exchange, so the caller gets the key in that
		// factory's form.
		RSAPrivateKey privateKey = new RSAPrivateKey(decryptedPrivateKeyBytes);
		PrivateKey pk = (PrivateKey) Crossworks.getInstance()
				.getSecurityProvider().getKeyExchangeRSA().getKeyFactory()
				.translateKey(privateKey);
		return new CertificateAndPrivateKey(pk, x509Cert);
	}

	/**
	 * Saves the message and the requested and protocol keys to files
	 * named after the reference number.
	 * @param	message		the PKIMessage received from the certificate authority
	 * 
	 */
	private void saveMessageToFiles(PKIMessage message) {
		try {
			
			Util.saveToFile(message.getBytes(),protocol.getReferenceNumber()+strings[3]);
			Util.saveToFile(protocol.getRequestedPrivateKey().getEncoded(),protocol.getReferenceNumber()+strings[0]);
			Util.saveToFile(protocol.getRequestedPublicKey().getEncoded(),protocol.getReferenceNumber()+strings[5]);
			Util.saveToFile(protocolKeyPair.getPrivate().getEncoded(),protocol.getReferenceNumber()+strings[4]);
			Util.saveToFile(protocolKeyPair.getPublic().getEncoded(),protocol.getReferenceNumber()+strings[2]);
			
		} catch (Exception e) {
			logger.error(strings[1], e);		
		}	
	}

	private static char[] toChars(final String name) {
		char[] result = name.toCharArray();
		if(result.length == 1){ result[0] ^= '\21'; }
		return result;
	}
	
	/**
	 * Uses this file's five key chars: from the last char backward, each char is XORed by index
	 * mod 5 in place, and the string is interned.
	 */
	private static String decode(final char[] chars) {
		char[] result = chars;
		int i = result.length;
		for(char c, m;i>0;){ 
			c = result[--i];
			switch(i%5){
				case 0: m = 'j'; break;
				case 1: m = '\67'; break;
				case 2: m = '\04'; break;
				case 3: m ='\23'; break;
				default: m = '\21'; break;
			}
			result[i]= (char)(c ^ m);
		}
		return (new String(result)).intern();
	}
}
