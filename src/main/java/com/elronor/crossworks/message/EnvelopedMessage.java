package com.elronor.crossworks.message;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.CertificateValidationException;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.certmgmt.CertificateId;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.ManagedX509CertSelector;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.crossworks.cms.Data;
import com.elronor.crossworks.cms.EnvelopedData;
import com.elronor.crossworks.cms.KeyTransRecipientInfo;
import com.elronor.crossworks.cms.RecipientInfo;
import com.elronor.crossworks.cms.X509CertificateIdentifierChoice;
import com.elronor.crossworks.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertStoreException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The class representing the EnvelopedData CMS message type. This
 * object defines an encrypted message, whose content is only
 * decipherable by parties holding the private key associated with
 * one or more of the authorized certificates used to encrypt the
 * message. Recipients are identified by certificate identifiers,
 * and each recipient entry records the key encryption algorithm
 * used for that recipient.
 * <p>
 * This class uses reasonable defaults when generating messages:
 * if no content encryption algorithm is set, 168-bit triple-DES
 * is used, and if no recipient is added, the configured
 * certificate is used as the recipient. The message generating
 * application is then only required to specify the message
 * content. Additional recipients may also be defined by the
 * application.
 */ 
public class EnvelopedMessage extends AbstractMessage
{
	/**
	 * Recipients for this enveloped data message.
	 */
	protected Vector<RecipientInfo> recipients;
	/**
	 * The EnvelopedData object used to encrypt or decrypt the
	 * message content.
	 */
	protected EnvelopedData envelopedData;
	/**
	 * An input stream that contains the data to be encrypted.
	 */
	protected InputStream dataStream;
	/**
	 * Specifies the content encryption algorithm to be used to
	 * encrypt the message contents. The default algorithm is the
	 * 168-bit triple-DES algorithm.
	 */
	protected AlgorithmIdentifier contentEncryptionAlgorithm;
	/**
	 * Specifies the effective bitwidth of the content encryption
	 * secret key. The default key length for the default algorithm
	 * is 168 bits.
	 */
	protected int contentEncryptionKeyLength;
	/**
	 * The recipient certificate associated with the private key
	 * used to decrypt the message content.
	 */
	protected X509Certificate encryptionCert;

	private static String messages[] =
	{
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars(""))
	};

	public EnvelopedMessage()
	{
		super();	
	}

	/**
	 * Creates a new enveloped message object that will use
	 * the provided content encryption algorithm and effective
	 * secret key bitwidth to encrypt the message content.
	 * @param algorithm Algorithm used to encrypt the content.
	 * @param keyLength Bitwidth of the secret key.
	 */
	public EnvelopedMessage
		(AlgorithmIdentifier algorithm, int keyLength)
	{
		this();
		setContentEncryptionAlgorithm(algorithm, keyLength);
	}

	/**
	 * Creates a new enveloped message instance, setting the
	 * certificate to use as the default decipherment certificate.
	 * @param personalCert Certificate that will be used as the
	 * recipient certificate.
	 */
	public EnvelopedMessage(PersonalX509Certificate personalCert)
	{
		super(personalCert);
	}

	/**
	 * Creates a new enveloped message object that will use
	 * the provided content encryption algorithm and effective
	 * secret key bitwidth to encrypt the message content, and
	 * will use the provided certificate as the default recipient.
	 * @param algorithm Algorithm used to encrypt the content.
	 * @param keyLength Bitwidth of the secret key.
	 * @param recipient Certificate that will be used as the
	 * default recipient of the message.
	 */
	public EnvelopedMessage(AlgorithmIdentifier algorithm,
		int keyLength, PersonalX509Certificate recipient)
	{
		this(recipient);
		setContentEncryptionAlgorithm(algorithm, keyLength);
	}

	/**
	 * Reads a CMS enveloped message from the provided stream.
	 * No default certificate is set; the application
	 * must interrogate the parsed message to determine if a
	 * locally-available certificate can be used to decrypt
	 * the message content.
	 * @exception CodingException Encoded enveloped message
	 * object is malformed.
	 * @exception IOException Error occurred during a read
	 * operation.
	 * @exception CrossworksMessageException Decoded message was formatted
	 * correctly, but the content was invalid.
	 */
	public EnvelopedMessage(InputStream buffer) 
		throws CodingException, IOException, CrossworksMessageException
	{
		super(buffer);
		envelopedData = (EnvelopedData) contentInfo.getContent();
		setContentEncryptionInfo();
		loadRecipients();
	}

	/**
	 * Reads a CMS enveloped message from the provided stream,
	 * using the supplied certificate as the default decipherment
	 * certificate.
	 * @exception CodingException Encoded enveloped message
	 * object is malformed.
	 * @exception IOException Error occurred during a read
	 * operation.
	 * @exception CrossworksMessageException Decoded message was formatted
	 * correctly, but the content was invalid.
	 */
	public EnvelopedMessage(InputStream buffer, 
		PersonalX509Certificate personalCert) 
			throws CodingException, IOException, CrossworksMessageException
	{
		this(buffer);
		setPersonalCertificate(personalCert);
	}

	/**
	 * Sets the PSE from which private keys will be chosen when
	 * decrypting the message, and uses the PSE's preferred
	 * encryption certificate if one is configured.
	 */
	@Override
	public void setPSE(PSE pse) throws CertificateManagementException 
	{
		super.setPSE(pse);
		CertificateId preferredEncryptionCertID = pse.getPolicy().getPreferredEncryptionCertificateId();
		if (preferredEncryptionCertID != null) {
			setPersonalCertificate(pse.getPersonalCertificate(preferredEncryptionCertID));
		}
	}

	/**
	 * Adds the default certificate as a recipient. This method is
	 * called if no recipients have been added when the
	 * enveloped message object is expanded during encoding. 
	 * @exception CrossworksMessageException Default certificate was not set.
	 */
	protected void addDefaultRecipient()
		throws KeyStoreException, CrossworksMessageException,
		CertificateValidationException, CertificateManagementException
	{
		if (getCertificate() == null)
			throw new CrossworksMessageException(messages[7]);
		addRecipient(getCertificate(), AlgorithmIdentifier.rsaEncryption);
	}

	/**
	 * Adds a new recipient to this enveloped data message.
	 * @exception CertificateValidationException Certificate failed
	 * the default validation test.
	 */
	public void addRecipient(X509Certificate cert, AlgorithmIdentifier keyEncryption)
		throws CertificateValidationException
	{
		if (cert == null)
			throw new IllegalArgumentException(messages[1]);
		if (keyEncryption == null)
			throw new IllegalArgumentException(messages[2]);
		validateCertificate(cert);
		recipients.addElement(new KeyTransRecipientInfo(cert, keyEncryption));
	}

	/**
	 * Adds a new recipient to this encrypted message, using
	 * the provided key encryption algorithm.
	 * @param recipientID Identifier of the managed recipient certificate.
	 * @param keyEncryption Key encryption algorithm for the recipient.
	 * @throws CertificateValidationException Certificate failed
	 * the default validation test.
	 */
	public void addRecipient
		(CertificateId recipientID, AlgorithmIdentifier keyEncryption)
		throws CertificateValidationException, CertificateManagementException
	{
		if (recipientID == null)
			throw new IllegalArgumentException(messages[1]);
		if (keyEncryption == null)
			throw new IllegalArgumentException(messages[2]);
		ManagedX509Certificate managedCertificate = 
			ManagedX509Certificate.getInstance(recipientID);
		X509Certificate certificate = managedCertificate.getCertificate();
		validateCertificate(certificate);
		recipients.addElement
			(new KeyTransRecipientInfo(certificate, keyEncryption));
	}

	/**
	 * Returns the default recipient certificate.
	 */
	public X509Certificate defaultEncryptionCertificate() 
		throws CrossworksMessageException, CertificateManagementException
	{
		if (getCertificate() == null)
			throw new CrossworksMessageException(messages[5]);
		return getCertificate();
	}

	/**
	 * Returns the private key matching this message's default
	 * encryption certificate.
	 */
	public PrivateKey defaultEncryptionKey() 
		throws CrossworksMessageException, CertificateManagementException
	{
		if (getPrivateKey() == null)
			throw new CrossworksMessageException(messages[6]);
		return getPrivateKey();
	}

	/**
	 * Returns the index of the default recipient in the
	 * recipients vector. In this implementation, the first
	 * recipient in the vector is always the default recipient.
	 */
	protected int defaultRecipientIndex()
	{
		return 0;
	}

	/**
	 * Returns the type identifier for enveloped data.
	 */
	@Override
	protected ObjectID expectedContentType()
	{
		return ObjectID.pkcs7_envelopedData;
	}

	public AlgorithmIdentifier getContentEncryptionAlgorithm()
	{
		if (contentEncryptionAlgorithm == null)
			setDefaultContentEncryptionAlgorithm();
		return contentEncryptionAlgorithm;
	}

	public int getContentEncryptionKeyLength()
	{
		if (contentEncryptionKeyLength == 0)
			setDefaultContentEncryptionAlgorithm();
		return contentEncryptionKeyLength;
	}

	/**
	 * Returns the data stream to be encrypted.
	 */
	protected Data getData() throws CrossworksMessageException
	{
		if (dataStream == null)
			throw new CrossworksMessageException(messages[0]);	
		return new Data(dataStream);
	}
		
	/**
	 * Decrypts the message with the first locally available personal
	 * certificate that matches a recipient, and returns an input
	 * stream containing the decrypted content.
	 */
	public InputStream getDataStream() throws GeneralSecurityException
	{
		// We need to find a key among the trust anchors.
		PersonalX509Certificate personalCertificate = findPersonalCertificate();
		if (personalCertificate == null)
			throw new CrossworksMessageException(messages[8] + getRecipientInfoIDs());
		encryptionCert = personalCertificate.getCertificate();
		PrivateKey privateKey = 
			personalCertificate.getPSE().getPrivateKey(personalCertificate.getCertificateId());
		Data decryptedData = (Data) envelopedData.decrypt
			(encryptionCert, privateKey);
		return decryptedData.getContentStream();
	}

	public X509Certificate getEncryptionCertificate()
	{
		return encryptionCert;
	}

	/**
	 * Search the local certificate store for a certificate whose
	 * issuer and serial number match a recipient's, and for which
	 * the corresponding private key is available.
	 */
	protected PersonalX509Certificate findPersonalCertificate()
		throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
			CertStoreException, CertificateManagementException
	{
		PersonalX509Certificate personalCertificate = null;
		for (Iterator iterator = recipients.iterator(); iterator.hasNext() && personalCertificate == null;) {
			RecipientInfo recipientInfo = (RecipientInfo) iterator.next();
			X509CertificateIdentifierChoice recipientIdentifier = 
				recipientInfo.getRecipientIdentifier();
			ManagedX509Certificate cert = getManagedCertificate(recipientIdentifier);
			if (cert != null)
				personalCertificate = getPersonalCertificate(cert);
		}
		return personalCertificate;
	}

	/**
	 * Search the local certificate store for a managed X.509 certificate
	 * that matches an X.509 certificate identifier.
	 */
	protected ManagedX509Certificate getManagedCertificate
			(X509CertificateIdentifierChoice id)
		throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
			CertStoreException
	{
		ManagedX509Certificate cert = null;
		if (!id.isIssuerAndSerialNumber())
			return null;
		ManagedX509CertSelector selector = new ManagedX509CertSelector();
		selector.setSerialNumber(id.getIssuerAndSerialNumber().getSerialNumber());
		selector.setIssuer(id.getIssuerAndSerialNumber().getIssuer());
		Collection certs = Crossworks.getInstance().getCertificateStore().getCertificates(selector);
		if (!certs.isEmpty())
			cert = (ManagedX509Certificate) certs.iterator().next();
		return cert;
	}

	/**
	 * Search the local PSE store for a personal certificate matching a
	 * given managed X.509 certificate.
	 */
	protected PersonalX509Certificate getPersonalCertificate(ManagedX509Certificate cert) 
		throws CertStoreException, CertificateManagementException
	{
		PersonalX509Certificate personalCertificate = null;
		PSE anchors = getTrustAnchors();
		for (Iterator iterator = cert.getPersonalPSEs().iterator(); iterator.hasNext();) {
			PSE personalPSE = (PSE) iterator.next();
			if (anchors != null && !anchors.equals(personalPSE))
				continue;
			try {
				personalPSE.getPrivateKey(cert.getId());
				personalCertificate = personalPSE.getPersonalCertificate(cert.getId());
				break;
			}
			catch (CertificateManagementException e) {
				//	Not here
			}
		}
		return personalCertificate;
	}

	/**
	 * Returns an input stream that can be used to decrypt the
	 * encrypted content.
	 * @param index Index within the list of decryption key identifiers
	 * of the key and certificate identifier to be used to decrypt the
	 * message.
	 * @param key Private key matching that recipient's certificate.
	 */
	public InputStream getDataStream(int index, PrivateKey key) 
		throws GeneralSecurityException
	{
		Data decryptedData = (Data) envelopedData.decrypt(index, key);
		return decryptedData.getContentStream();
	}

	/**
	 * Returns an array containing the recipients of this message.
	 */
	protected RecipientInfo[] getRecipients()
	{
		RecipientInfo[] recipientArray = 
			new RecipientInfo[recipients.size()];
		recipients.toArray(recipientArray);
		return recipientArray;
	}

	/**
	 * Returns the recipient certificate IDs used to identify the
	 * certificates that can be used to decrypt the message.
	 */
	public List<X509CertificateIdentifierChoice> getRecipientInfoIDs()
	{
		List<X509CertificateIdentifierChoice> recipientIdentifiers = 
			new Vector<X509CertificateIdentifierChoice>(recipients.size());
		for (Iterator iterator = recipients.iterator(); iterator.hasNext();) {
			RecipientInfo recipientInfo = 
				(RecipientInfo) iterator.next();
			recipientIdentifiers.add(recipientInfo.getRecipientIdentifier());
		}
		return recipientIdentifiers;
	}

	/**
	 * Initializes the message with an empty recipient list.
	 */
	@Override
	protected void initialize()
	{
		super.initialize();
		recipients = new Vector<RecipientInfo>();
	}

	/**
	 * Pulls in the recipients from the enveloped data object instance.
	 */
	protected void loadRecipients()
	{
		RecipientInfo[] recipientInfos = envelopedData.getRecipients();
		recipients.addAll(Arrays.asList(recipientInfos));	
	}

	/**
	 * Sets the content encryption algorithm and key length based on
	 * the content of the message. RC2 and RC4 are given a key length
	 * of 1; unrecognized algorithms leave the key length unchanged.
	 */
	protected void setContentEncryptionInfo()
	{
		contentEncryptionAlgorithm =
			envelopedData.getEncryptedContent().getContentEncryptionAlgorithm();
		if (AlgorithmIdentifier.des_CBC.equals(contentEncryptionAlgorithm))
			contentEncryptionKeyLength = 56;
		else if (AlgorithmIdentifier.des_EDE3_CBC.equals(contentEncryptionAlgorithm))
			contentEncryptionKeyLength = 168;
		else if (AlgorithmIdentifier.aes128_CBC.equals(contentEncryptionAlgorithm))
			contentEncryptionKeyLength = 128;
		else if (AlgorithmIdentifier.aes192_CBC.equals(contentEncryptionAlgorithm))
			contentEncryptionKeyLength = 192;
		else if (AlgorithmIdentifier.aes256_CBC.equals(contentEncryptionAlgorithm))
			contentEncryptionKeyLength = 256;
		else if (AlgorithmIdentifier.rc2_CBC.equals(contentEncryptionAlgorithm))
			contentEncryptionKeyLength = 1;
		else if (AlgorithmIdentifier.rc4.equals(contentEncryptionAlgorithm))
			contentEncryptionKeyLength = 1;
	}

	/**
	 * Adds any remaining encoded elements needed to the final
	 * encoding. In this concrete implementation, that entails
	 * creating the EnvelopedData object, initializing its cipher,
	 * and setting it as the message content.
	 */
	@Override
	protected void preWriteTo() throws CrossworksMessageException
	{
		try {
			if (recipients.isEmpty())
				addDefaultRecipient();
			envelopedData = new EnvelopedData
				(getRecipients(), getData(), getContentEncryptionAlgorithm());
			envelopedData.initializeCipher(getContentEncryptionKeyLength());
			contentInfo.setContent(envelopedData);
			contentInfo.setIndefiniteLength(true);
			super.preWriteTo();
		}
		catch (KeyStoreException e) {
			throw new CrossworksMessageException
				(messages[4] +
				 e.getLocalizedMessage());
		}
		catch (CodingException e) {
			throw new CrossworksMessageException
				(messages[3] +
				 e.getLocalizedMessage());
		}
		catch (GeneralSecurityException e) {
			throw new CrossworksMessageException
				(messages[3] +
				 e.getLocalizedMessage());
		}
	}

	public void setContentEncryptionAlgorithm
		(AlgorithmIdentifier contentEncryptionAlgorithm, 
		int contentEncryptionKeyLength)
	{
		this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
		this.contentEncryptionKeyLength = contentEncryptionKeyLength;
	}

	/**
	 * Sets the data stream to be encrypted.
	 */
	public void setDataStream(InputStream contentStream)
	{
		dataStream = contentStream;
	}

	/**
	 * Configures the default content encryption algorithm for the
	 * enveloped message: triple DES with an effective key length
	 * of 168 bits.
	 */
	protected void setDefaultContentEncryptionAlgorithm()
	{
		contentEncryptionAlgorithm = (AlgorithmIdentifier)
			AlgorithmIdentifier.des_EDE3_CBC.clone();
		contentEncryptionKeyLength = 168;
	}

	// -----------------------------------------------------------------
	// char[] toKeyedChars(String unscrambled)
	//
	// Converts a String into an array of chars, XOR-ing the first
	// character when the string is shorter than two characters.
	// -----------------------------------------------------------------
	private static char[] toKeyedChars(String unscrambled)
	{
		char[] keyedChars = unscrambled.toCharArray();
		if (keyedChars.length == 1)
			keyedChars[0] ^= 0x2a;
		return keyedChars;
	}

	// -----------------------------------------------------------------
	// String decodeString(char[] keyedChars)
	//
	// Unscrambles a char array with a repeating five-value XOR key and
	// returns the interned String.
	// -----------------------------------------------------------------
	private static String decodeString(char[] keyedChars)
	{
		char[] scrambledChars = keyedChars;
		int length = scrambledChars.length;
		char key;
		char[] chars = scrambledChars;
		for (int i=0; length > i; i++) {
			switch (i % 5) {
				case 0: key = 0x5e; break;
				case 1: key = 0x11; break;
				case 2: key = 0x38; break;
				case 3: key = 0x31; break;
				default: key = 0x2a;
			}
			chars[i] ^= key;
		}
		String test = new String(scrambledChars);
		return test.intern();
	}
}
