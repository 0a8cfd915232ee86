/*
 * Creates, updates, imports, exports, lists, deletes and reorders key and certificate entries in a
 * keystore-backed personal security environment, and also issues certificates from requests,
 * builds signed certificate requests and prints PKCS#12 contents. The constructor initialises the
 * Crossworks singleton, sets defaults, fills the option fields through parseArguments and then
 * dispatches on the command field to exactly one handler. Handlers share state only through those
 * instance fields, so each reads the options it needs, and many check them with the require
 * methods before opening the store through CycloneKeyStore.getInstance. Command names, option
 * names and most messages are strings built at class load by decodeString.
 */
package com.elronor.crossworks.tools;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.certmgmt.CMPCertificateParameters;
import com.elronor.crossworks.certmgmt.CMPCertificateUpdateParameters;
import com.elronor.crossworks.certmgmt.CertificateStore;
import com.elronor.crossworks.certmgmt.CertificateUsage;
import com.elronor.crossworks.certmgmt.PersonalCertificateParameters;
import com.elronor.crossworks.certmgmt.SelfIssuedCertificateParameters;
import com.elronor.crossworks.certmgmt.ValidityPeriod;
import com.elronor.crossworks.certmgmt.X509CertificatePathValidator;
import com.elronor.crossworks.cms.IssuerAndSerialNumber;
import com.elronor.crossworks.message.CertificatesOnly;
import com.elronor.crossworks.pkcs.pkcs10.CertificateRequest;
import com.elronor.crossworks.pkcs.pkcs12.PKCS12;
import com.elronor.crossworks.pki.CertificateAuthorityException;
import com.elronor.crossworks.pki.CertificateAuthorityFactory;
import com.elronor.crossworks.pki.HostPort;
import com.elronor.crossworks.pki.SingleSelfCertificateAuthority;
import com.elronor.crossworks.pse.CycloneKeyStore;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.GeneralName;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.X509CertificateBuilder;
import com.elronor.crossworks.x509.X509CertificatePath;
import com.elronor.crossworks.x509.extensions.SubjectAltName;
import com.elronor.crossworks.x509.extensions.SubjectKeyIdentifier;
import com.elronor.crossworks.x509.extensions.X509Extensions;
import com.elronor.util.codec.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Manages Crossworks personal security environment.
 */
public class Pse
{
	/**
	 * Printed between entries by the list, import and printCerts paths.
	 */
	static final String separator = decodeString(toXorChars(""));

	/**
	 * isCommand accepts an argument as the command only when it equals one of these, and the
	 * constructor compares the chosen command against them in turn.
	 */
	static final String deleteEntryCommand = decodeString(toXorChars(""));
	static final String exportP12Command = decodeString(toXorChars(""));
	static final String importP12Command = decodeString(toXorChars(""));
	static final String importCertsCommand = decodeString(toXorChars(""));
	static final String listCommand = decodeString(toXorChars(""));
	static final String listTrustedCommand = decodeString(toXorChars(""));

	static final String exportUserCertsCommand = decodeString(toXorChars(""));

	static final String createCommand = decodeString(toXorChars(""));
	static final String updateCommand = decodeString(toXorChars(""));

	static final String printP12Command = decodeString(toXorChars(""));
	static final String parseCertIdCommand = decodeString(toXorChars(""));
	static final String selfSignCommand = decodeString(toXorChars(""));
	static final String orderCertChainCommand = decodeString(toXorChars(""));
	static final String issueCertCommand = decodeString(toXorChars(""));
	static final String certReqCommand = decodeString(toXorChars(""));

	static final String helpCommand = decodeString(toXorChars(""));

	/**
	 * Values stored in usageSelector by parseArguments; the field starts at 0, which matches none
	 * of them, and the export methods then fall back to the entry named by alias.
	 */
	static final int signingUsage = 1;
	static final int encryptionUsage = 2;
	static final int anyUsage = 3;

	/**
	 * Values for aliasMethod, compared case-insensitively in deriveAlias to choose how an imported
	 * certificate's alias is computed.
	 */
	static final String issuerSerialType = decodeString(toXorChars(""));
	static final String issuerSerialFingerprintType = decodeString(toXorChars(""));
	static final String fingerprintType = decodeString(toXorChars(""));
	static final String subjectType = decodeString(toXorChars(""));
	static final String keyIdentifierType = decodeString(toXorChars(""));

	String command;
	/**
	 * One of signingUsage, encryptionUsage or anyUsage, or 0 when no usage flag was given.
	 */
	int usageSelector;
	String filePath;
	String password;
	String keyStorePath;
	String alias;
	String keyStorePassword;
	String keyPassword;
	String host;
	int port;
	String cmpUsername;
	String cmpPassword;
	String subjectDn;
	/**
	 * Chooses exportUserChain over exportUserCert in exportUserCerts.
	 */
	boolean exportChain;
	/**
	 * When set, exported and imported certificates are also added to the global certificate store,
	 * and exportUserCerts no longer requires a file path.
	 */
	boolean addToCertStore;
	/**
	 * True by default; when cleared, importP12 passes no path validator to importKey.
	 */
	boolean pathValidation;

	String algorithm;
	int validityDays;
	boolean force;
	boolean verbose;
	/**
	 * Read only when alias is null; see deriveAlias.
	 */
	String aliasMethod;
	/**
	 * Passed to CertificateAuthorityFactory.getInstance by createPse and updatePse and matched by
	 * name in buildCertificateParameters.
	 */
	String caType;
	/**
	 * Set by getCertificateUsage; when null, self-issued certificates get no key usage extension
	 * unless the algorithm is dsaWithSHA1, which forces VERIFICATION.
	 */
	CertificateUsage certificateUsage;
	int keySize;

	String subjectAltName;


	/**
	 * Initialises the library, installs an empty observer descriptor list before any store is
	 * opened, applies defaults, parses the arguments and runs the selected command.
	 */
	public Pse( String[] args ) throws Exception
	{
		Crossworks.getInstance().initialize();
		Crossworks.getInstance().setPSEObserverDescriptors( new ArrayList() );
		
		// printUsage ends with System.exit(0), so with no arguments the process stops here and
		// nothing below runs.
		if( args.length == 0 )
		{
			printUsage();
		}

		// Defaults are assigned before parseArguments so that options can override them: port 709,
		// a key size of 1024, 90 validity days, and an algorithm string that getSignatureAlgorithm
		// maps to sha1WithRSAEncryption.
		verbose = false;
		pathValidation = true;
		exportChain = false;
		addToCertStore = false;

		force = false;
		command = stringTable[86];
		port = 709;
		algorithm = stringTable[85];
		keySize = 1024;
		validityDays = 90;

		parseArguments( args );

		// Exactly one branch runs; a command matched by none of them falls through to printUsage,
		// which exits.
		if( command.equals( helpCommand ) )
		{
			printUsage();
		}
		else if( command.equals( createCommand ) )
		{
			createPse();
		}
		else if( command.equals( updateCommand ) )
		{
			updatePse();
		}
		else if( command.equals( exportP12Command ) )
		{
			exportP12();
		}
		else if( command.equals( exportUserCertsCommand ) )
		{
			exportUserCerts();
		}
		else if( command.equals( importP12Command ) )
		{
			importP12();
		}
		else if( command.equals( importCertsCommand ) )
		{
			// Import checks its arguments here; alias and key password are not required because
			// deriveAlias can compute an alias from each certificate.
			if( keyStorePath == null )
			{
				throw new Exception( stringTable[46] );
			}

			if( keyStorePassword == null )
			{
				throw new Exception( stringTable[44] );
			}

			if( filePath == null )
			{
				throw new Exception( stringTable[83] );
			}

			FileInputStream fis = new FileInputStream( filePath );

			// PKCS#7 versus single certificate is decided only by whether the file name ends with
			// one of two table suffixes; any other name is read as one certificate.
			boolean isPkcs7 = filePath.endsWith( stringTable[84] ) || filePath.endsWith( stringTable[82] ) ;
			importCerts( fis, isPkcs7 );

			fis.close();
		}
		else if( command.equals( listCommand ) )
		{
			list();
		}
		else if( command.equals( listTrustedCommand ) )
		{
			listTrustedCerts();
		}
		else if( command.equals( printP12Command ) )
		{
			printP12();
		}
		else if( command.equals( parseCertIdCommand ) )
		{
			parseCertificateId();
		}
		else if( command.equals( selfSignCommand ) )
		{
			selfSign();
		}
		else if( command.equals( orderCertChainCommand ) )
		{
			orderCertChain();
		}
		else if( command.equals( issueCertCommand ) )
		{
			issueCert();
		}
		else if( command.equals( certReqCommand ) )
		{
			certReq();
		}
		else if( command.equals( deleteEntryCommand ) )
		{
			deleteEntry();
		}
		else
		{
			printUsage();
		}
	}


	/**
	 * Removes the entry under alias: a certificate entry goes through deleteCertificateEntry, and
	 * anything else is deleted as a key; store() then saves the change.
	 */
	private void deleteEntry() throws Exception
	{
		CycloneKeyStore store = CycloneKeyStore.getInstance(
			keyStorePath, alias, keyStorePassword.toCharArray() );

		if( store.isCertificateEntry( alias ) )
		{
			System.out.println( stringTable[108] + alias );
			store.deleteCertificateEntry( alias );
		}
		else
		{
			System.out.println( stringTable[107] + alias );
			store.deleteKey( alias );
		}

		store.store();
	}


	/**
	 * Signs the certificate request read from filePath with the keystore's signing certificate and
	 * key, appends the new certificate to the signing chain, writes that path to a file named
	 * after filePath and prints it in order.
	 */
	public void issueCert() throws Exception
	{
		ValidityPeriod validity =
			new ValidityPeriod( 2, 1 );
		AlgorithmIdentifier signatureAlgorithm =
			getSignatureAlgorithm();

		CycloneKeyStore store = CycloneKeyStore.getInstance(
			keyStorePath, alias, keyStorePassword.toCharArray() );

		X509Certificate signingCert = (X509Certificate) store.getSigningCertificate();
		PrivateKey signingKey = store.getSigningKey( keyStorePassword.toCharArray() );

		CertificateRequest request = new CertificateRequest( Util.readFile( filePath ) );

		X509Certificate cert = new X509CertificateBuilder().issueCertificate(
			request,
			signingCert,
			signingKey,
			signatureAlgorithm,
			validity,
			null );

		// The new certificate is added to a path built from the issuer's signing chain, so the
		// written file carries the whole chain, not only the new certificate.
		X509Certificate[] path = (X509Certificate[]) store.getSigningCertificateChain();
		X509CertificatePath certPath = new X509CertificatePath( path );
		certPath.addCertificate( cert );

		// The output name is filePath cut at the index lastIndexOf returns, or the whole path when
		// it returns -1, followed by suffix stringTable[84], which the import command also treats
		// as PKCS#7.
		int lastDotIndex = filePath.length();
		int dotIndex = filePath.lastIndexOf( "" );
		if( dotIndex != -1 )
		{
			lastDotIndex = dotIndex;
		}
		String outputFileName =
			filePath.substring( 0, lastDotIndex ) + stringTable[84];

		FileOutputStream fos = new FileOutputStream( outputFileName );
		certPath.writeTo( fos );
		fos.close();

		System.out.println( stringTable[118] + outputFileName );

		printCerts( certPath.getOrderedCertificatesAsArray(), System.out, verbose );
	}


	/**
	 * Generates and stores a self-signed key pair through generateSelfSigned, then builds a
	 * request from that certificate's public key and subject, signs it with the matching private
	 * key and writes its encoding to filePath.
	 */
	public void certReq() throws Exception
	{
		CertificateAndPrivateKey signer = generateSelfSigned();

		X509Certificate signerCert = signer.getCertificate();
		CertificateRequest request = new CertificateRequest(
			signerCert.getPublicKey(), signerCert.getSubject() );

		// The signature algorithm defaults to sha1WithRSAEncryption and switches to dsaWithSHA1
		// only when the key's algorithm name matches stringTable[60] ignoring case.
		AlgorithmIdentifier signatureAlgorithm = AlgorithmIdentifier.sha1WithRSAEncryption;
		if( signerCert.getPublicKey().getAlgorithm().equalsIgnoreCase( stringTable[60] ) )
		{
			signatureAlgorithm = AlgorithmIdentifier.dsaWithSHA1;
		}
		request.sign( signatureAlgorithm, signer.getPrivateKey() );

		Util.saveToFile( request.getEncoded(), filePath );
		System.out.println( stringTable[61] + filePath );
	}


	/**
	 * Requires the keystore options, builds self-issued parameters, and asks the authority named
	 * stringTable[49] (the name buildCertificateParameters also maps to self-issued parameters) to
	 * register. Only the first result is saved and returned, so certReq can reuse its key.
	 */
	private CertificateAndPrivateKey generateSelfSigned() throws Exception
	{
		requireKeyStoreArgs();

		System.out.println( stringTable[68] + alias );
		CycloneKeyStore store = CycloneKeyStore.getInstance( keyStorePath, alias, keyStorePassword.toCharArray() );

		SelfIssuedCertificateParameters params = ( SelfIssuedCertificateParameters ) getSelfIssuedCertificateParameters();

		Collection certsAndKeys = ( ( SingleSelfCertificateAuthority ) CertificateAuthorityFactory.getInstance( stringTable[49], params ) ).register();
		Iterator i = certsAndKeys.iterator();
		// An empty result throws with its size, 0, in the message; results after the first are
		// ignored.
		if( !i.hasNext() )
		{
			throw new CertificateAuthorityException( stringTable[67] + certsAndKeys.size() );
		}
		CertificateAndPrivateKey certAndKey =
			( CertificateAndPrivateKey ) i.next();

		saveKeyPair( certAndKey, store );

		return certAndKey;
	}


	/**
	 *	Creates keys and certificates through the configured certificate
	 *  authority and saves them in the keystore under the given alias.
	 */
	public void createPse() throws Exception
	{
		// Every pair returned by register is saved; if the authority returns one encryption pair
		// and one verification pair, saveKeyPair fills both slots of the store.
		CycloneKeyStore store = CycloneKeyStore.getInstance(
			keyStorePath, alias, keyStorePassword.toCharArray() );
		PersonalCertificateParameters parameters = buildCertificateParameters();

		Collection certsAndKeys = CertificateAuthorityFactory.getInstance( caType, parameters ).register();
		if( certsAndKeys.size() < 1 )
		{
			throw new CertificateAuthorityException( stringTable[67] + certsAndKeys.size() );
		}
		Iterator i = certsAndKeys.iterator();
		while( i.hasNext() )
		{
			CertificateAndPrivateKey certAndKey =
				( CertificateAndPrivateKey ) i.next();
			saveKeyPair( certAndKey, store );
		}

		System.out.println( stringTable[69] + alias );
	}

	/**
	 * The checks run in the order encryption, verification, any, and the first match wins; ANY
	 * puts the same key and path in both the encryption and the signing slot. The store is written
	 * and the certificate printed on every call, even when no branch matched.
	 */
	protected void saveKeyPair( CertificateAndPrivateKey certAndKey, CycloneKeyStore store ) throws KeyStoreException
	{
		if( certAndKey.getCertificateUsage().isEncryption() )
		{
			store.setEncryptionKey( certAndKey.getPrivateKey(), keyStorePassword.toCharArray(), certAndKey.getPathAsArray() );
		}
		else if( certAndKey.getCertificateUsage().isVerification() )
		{
			store.setSigningKey( certAndKey.getPrivateKey(), keyStorePassword.toCharArray(), certAndKey.getPathAsArray() );
		}
		else if( certAndKey.getCertificateUsage().isAny() )
		{
			store.setEncryptionKey( certAndKey.getPrivateKey(), keyStorePassword.toCharArray(), certAndKey.getPathAsArray() );
			store.setSigningKey( certAndKey.getPrivateKey(), keyStorePassword.toCharArray(), certAndKey.getPathAsArray() );
		}
		store.store();
		System.out.println( stringTable[80] + alias );
		printCert( certAndKey.getCertificate(), System.out, verbose );
		System.out.println();
	}


	/**
	 * caType is matched case-insensitively. The first two branches each require cmpPassword, then
	 * cmpUsername, and build CMP parameters with host and port, the self-issued name delegates,
	 * and any other value throws with caType in the message.
	 */
	private PersonalCertificateParameters buildCertificateParameters()
			throws Exception
	{
		PersonalCertificateParameters result = null;
		if( caType.equalsIgnoreCase( stringTable[56] ) || caType.equalsIgnoreCase( stringTable[50] ) )
		{
			if( cmpPassword == null )
			{
				throw new IllegalArgumentException( stringTable[51] );
			}
			if( cmpUsername == null )
			{
				throw new IllegalArgumentException( stringTable[53] );
			}
			result = new CMPCertificateParameters( cmpUsername, cmpPassword, new HostPort( host, port ) );
		}
		else if( caType.equalsIgnoreCase( stringTable[54] ) )
		{
			if( cmpPassword == null )
			{
				throw new IllegalArgumentException( stringTable[51] );
			}
			if( cmpUsername == null )
			{
				throw new IllegalArgumentException( stringTable[53] );
			}
			result = new CMPCertificateParameters( cmpUsername, cmpPassword, new HostPort( host, port ) );
		}
		else if( caType.equalsIgnoreCase( stringTable[49] ) )
		{
			result = getSelfIssuedCertificateParameters();
		}
		else
		{
			throw new Exception( stringTable[52] + caType + stringTable[55] );
		}
		return result;
	}

	/**
	 * Needs subjectDn. Validity comes from validityDays and the constant 5, the key usage
	 * extension from certificateUsage when set, and a subject alternative name from subjectAltName
	 * when given.
	 */
	protected PersonalCertificateParameters getSelfIssuedCertificateParameters() throws Exception
	{
		PersonalCertificateParameters result;
		if( subjectDn == null )
		{
			throw new IllegalArgumentException( stringTable[91] );
		}
		// This assigns the certificateUsage field itself, so the forced VERIFICATION usage stays
		// in place for anything that reads the field afterwards.
		if( algorithm.equalsIgnoreCase( AlgorithmIdentifier.dsaWithSHA1.getName() ) )
		{
			certificateUsage = CertificateUsage.VERIFICATION;
		}
		ValidityPeriod validity = new ValidityPeriod( validityDays, 5 );
		X500Name subject = X500Name.getInstance( subjectDn );

		X509Extensions extensions = new X509Extensions();
		if( certificateUsage != null )
		{
			extensions.addExtension(certificateUsage.toKeyUsage() );
		}
		if( subjectAltName != null )
		{
			SubjectAltName san = new SubjectAltName( new GeneralName( 1, subjectAltName ) );
			extensions.addExtension( san );
		}

		result = new SelfIssuedCertificateParameters( algorithm, keySize, extensions, validity, subject );
		return result;
	}

	/**
	 * Requests an update to an X509Certificates contained within the PSE.
	 * <P> All arguments must be set appropriately.
	 */
	public void updatePse() throws Exception
	{
		// The signing certificate, the previous certificate and the key all come from the signing
		// entry, and the key is read with keyPassword. With an encryption usage only the
		// certificate to update switches to the encryption certificate.
		CycloneKeyStore store = CycloneKeyStore.getInstance(
			keyStorePath, alias, keyStorePassword.toCharArray() );
		X509Certificate cert = ( X509Certificate ) store.getSigningCertificate();
		X509Certificate oldCert = ( X509Certificate ) store.getSigningCertificate();
		PrivateKey key = store.getSigningKey( keyPassword.toCharArray() );
		if( certificateUsage.isEncryption() )
		{
			cert = ( X509Certificate ) store.getEncryptionCertificate();
		}
		CMPCertificateUpdateParameters params = new CMPCertificateUpdateParameters(
			cert, oldCert, key, new HostPort( host, port ));
		// The authority's update result is saved through saveKeyPair, which chooses the store slot
		// from the usage of the returned pair.
		CertificateAndPrivateKey certAndKey = CertificateAuthorityFactory.getInstance( caType, params ).update();
		saveKeyPair( certAndKey, store );
	}


	/**
	 * Imports a private key and certificate chain from a pkcs-12 file
	 * into the keystore.
	 */
	public void importP12() throws Exception
	{
		// requireExportArgs checks the file path, keystore path, alias and both passwords before
		// the file is opened.
		requireExportArgs();
		FileInputStream fis = new FileInputStream( filePath );
		CycloneKeyStore store = CycloneKeyStore.getInstance(
			keyStorePath, alias, keyStorePassword.toCharArray() );

		// validator stays null when path validation was switched off, so importKey receives none.
		X509CertificatePathValidator validator = null;
		if( pathValidation )
		{
			validator = new X509CertificatePathValidator();
		}

		// Without a file password option, an empty char array is passed as the PKCS#12 password.
		char[] filePassword = "".toCharArray();
		if( password != null )
		{
			filePassword = password.toCharArray();
		}

		// The imported key is protected in the store with keyPassword; store() is called only
		// after the input stream is closed.
		store.importKey( fis, filePassword, keyPassword.toCharArray(), validator );

		fis.close();
		store.store();
	}


	/**
	 * Exports a private key and certificate chain from the keystore into
	 * a pkcs-12 file.
	 */
	public void exportP12() throws Exception
	{
		// usageSelector chooses the key to export; 0 and anyUsage both reach the last branch,
		// which exports the entry named by alias. finally closes the stream even when the export
		// throws, by which time the output file already exists.
		requireExportArgs();
		CycloneKeyStore store = CycloneKeyStore.getInstance(
			keyStorePath, alias, keyStorePassword.toCharArray() );

		FileOutputStream fos = new FileOutputStream( filePath );
		try
		{
			if( usageSelector == encryptionUsage )
			{
				store.exportEncryptionKey( fos, password.toCharArray(),
					keyPassword.toCharArray() );
			}
			else if( usageSelector == signingUsage )
			{
				store.exportSigningKey( fos, password.toCharArray(),
					keyPassword.toCharArray() );
			}
			else
			{
				store.exportKey( alias, fos, password.toCharArray(),
					keyPassword.toCharArray() );
			}
		}
		finally
		{
			fos.close();
		}
	}


	/**
	 * Exports the user certificate or its chain from the PSE to a file
	 * and/or the certificate store.
	 */
	public void exportUserCerts() throws Exception
	{
		// At least one destination is needed: filePath may be missing only when addToCertStore is
		// set.
		if( keyStorePath == null )
		{
			throw new Exception( stringTable[46] );
		}

		if ( alias == null )
		{
		    throw new Exception( stringTable[47] );
		}

		if( keyStorePassword == null )
		{
			throw new Exception( stringTable[44] );
		}

		if( filePath == null && !addToCertStore )
		{
			throw new Exception( stringTable[72] );
		}

		CycloneKeyStore store = CycloneKeyStore.getInstance(
			keyStorePath, alias, keyStorePassword.toCharArray() );

		if( exportChain )
		{
			exportUserChain( store, usageSelector );
		}
		else
		{
			exportUserCert( store, usageSelector );
		}
	}

	/**
	 * Selects a chain by usage; for anyUsage it concatenates the signing chain and then the
	 * encryption chain, and a null result throws after the selection.
	 */
	public void exportUserChain( CycloneKeyStore store, int usageSelector ) throws Exception
	{

		X509Certificate[] certs = null;
		if( usageSelector == encryptionUsage )
		{
			certs = ( X509Certificate[] ) store.getEncryptionCertificateChain();
		}
		else if( usageSelector == signingUsage )
		{
			certs = ( X509Certificate[] ) store.getSigningCertificateChain();
		}
		else if( usageSelector == anyUsage )
		{
			X509Certificate[] encryptCerts = ( X509Certificate[] ) store.getEncryptionCertificateChain();
			X509Certificate[] signingCerts = ( X509Certificate[] ) store.getSigningCertificateChain();
			// When both chains are absent, a message is printed and certs stays null, which leads
			// to the exception below.
			if( encryptCerts == null && signingCerts == null )
			{
				System.err.println( stringTable[64] );
			}
			else if( encryptCerts == null )
			{
				certs = new X509Certificate[ signingCerts.length ];
				System.arraycopy( signingCerts, 0, certs, 0, signingCerts.length );
			}
			else if( signingCerts == null )
			{
				certs = new X509Certificate[ encryptCerts.length ];
				System.arraycopy( encryptCerts, 0, certs, 0, encryptCerts.length );
			}
			else
			{
				// Example: a signing chain of 2 and an encryption chain of 3 give 5 entries,
				// signing at 0 and 1, encryption at 2 to 4; certificates common to both chains
				// appear twice.
				certs = new X509Certificate[ signingCerts.length + encryptCerts.length ];
				System.arraycopy( signingCerts, 0, certs, 0, signingCerts.length );
				System.arraycopy( encryptCerts, 0, certs, signingCerts.length, encryptCerts.length );
			}
		}
		else
		{
			// A usageSelector of 0 ends here and uses the chain of the entry named by alias.
			certs = ( X509Certificate[] ) store.getCertificateChain( alias );
		}

		if( certs == null )
		{
			throw new Exception( stringTable[64] );
		}
		System.out.println( stringTable[66] + certs.length );
		for( int i = 0; i < certs.length; ++i )
		{
			System.out.println( stringTable[65] );
			System.out.println( "\t" + certs[i].getSubject() );
			// Serials are printed in base 16, so a serial of 255 prints as ff.
			System.out.println( "\t" + certs[i].getSerialNumber().toString( 16 ) );
		}

		// The chain is written as a certificates-only PKCS#7 message.
		if( filePath != null )
		{
			FileOutputStream fos = new FileOutputStream( filePath );
			CertificatesOnly pkcs7 = new CertificatesOnly( certs );
			pkcs7.writeTo( fos );
			fos.close();
		}

		// Unlike exportToDb, the chain is added as one path rather than certificate by
		// certificate.
		if( addToCertStore )
		{
			Crossworks.getInstance().getCertificateStore().addCertificates(
				new X509CertificatePath( certs ) );
		}
	}

	/**
	 * Selects a single certificate the same way, except that anyUsage is not handled separately
	 * and falls through to the alias lookup. The certificate's own encoding is written to
	 * filePath, and exportToDb applies addToCertStore.
	 */
	public void exportUserCert( CycloneKeyStore store, int usageSelector ) throws Exception
	{
		X509Certificate cert = null;

		if( usageSelector == encryptionUsage )
		{
			cert = ( X509Certificate ) store.getEncryptionCertificate();
		}
		else if( usageSelector == signingUsage )
		{
			cert = ( X509Certificate ) store.getSigningCertificate();
		}
		else
		{
			cert = ( X509Certificate ) store.getCertificate(alias);
		}

		if( cert == null )
		{
			throw new Exception( stringTable[64] );
		}

		System.out.println( stringTable[65] );
		System.out.println( "\t" + cert.getSubject() );
		System.out.println( "\t" + cert.getSerialNumber().toString( 16 ) );

		if( filePath != null )
		{
			FileOutputStream fos = new FileOutputStream( filePath );
			cert.writeTo( fos );
			fos.close();
		}

		X509Certificate[] exportCerts = new X509Certificate[]{ cert };
		exportToDb( exportCerts );
	}

	/**
	 * Imports X509Certificates into the PSE.
	 * The input is read either as a PKCS-7 certs only message or as a
	 * single certificate.
	 * <P> All arguments must be set appropriately.
	 */
	public void importCerts( InputStream inputStream, boolean isPkcs7 ) throws Exception
	{
		// The one-element array is replaced by whichever import method runs, and exportToDb then
		// adds those certificates to the certificate store when addToCertStore is set.
		X509Certificate[] importedCerts = new X509Certificate[ 1 ];
		CycloneKeyStore store = CycloneKeyStore.getInstance(
			keyStorePath, alias, keyStorePassword.toCharArray() );
		if( isPkcs7 )
		{
			importedCerts = importPkcs7Certs( inputStream, store );
		}
		else
		{
			importedCerts = importCert( inputStream, store );
		}

		exportToDb( importedCerts );
	}

	/**
	 * Reads one certificate, stores it as a certificate entry under the derived alias and saves
	 * the store. Any failure, including an alias error, is printed with its stack trace and
	 * rethrown as a plain Exception that carries only the message.
	 */
	protected X509Certificate[] importCert(InputStream inputStream, CycloneKeyStore store) throws Exception
	{
		X509Certificate[] certs = new X509Certificate[ 1 ];
		try
		{
			certs[0] = new X509Certificate( inputStream );
			String alias = deriveAlias( certs[0] );
			System.out.println( stringTable[63] + alias + "\n" );
			printCert( certs[0], System.out, verbose );
			store.setCertificateEntry( alias, certs[0] );
			store.store();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new Exception( stringTable[116] + e.getMessage() );
		}
		return certs;
	}

	/**
	 * Each certificate from the PKCS#7 message is set under its derived alias, and store() is
	 * called once after the loop. Failures are wrapped the same way as in importCert.
	 */
	protected X509Certificate[] importPkcs7Certs( InputStream inputStream, CycloneKeyStore store ) throws Exception
	{
		X509Certificate[] certs;
		try
		{
			CertificatesOnly pkcs7 = new CertificatesOnly( inputStream );
			certs = pkcs7.getCertificates();
			System.out.println( separator );
			for( int i = 0; i < certs.length; ++i )
			{
				String alias = deriveAlias( certs[i] );
				store.setCertificateEntry( alias, certs[i] );
				System.out.println( stringTable[63] + alias + "\n" );
				printCert( certs[i], System.out, verbose );
				System.out.println( separator );
			}
			store.store();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new Exception( stringTable[62] + e.getMessage() );
		}
		return certs;
	}

	/**
	 * Does nothing unless addToCertStore is set; otherwise adds each certificate to the global
	 * certificate store one at a time.
	 */
	public void exportToDb( X509Certificate[] exportCerts )
			throws NoSuchAlgorithmException,
				InvalidAlgorithmParameterException,
				CertStoreException
	{
		if( addToCertStore )
		{
			CertificateStore certStore =
				Crossworks.getInstance().getCertificateStore();

			for( int i = 0; i < exportCerts.length; ++i )
			{
				certStore.addCertificate( exportCerts[i] );
			}
		}
	}

	/**
	 * With an alias, only that entry is shown through listEntry, which also reads keyPassword;
	 * without one, every entry is listed.
	 */
	public void list() throws Exception
	{
		if( keyStorePath == null )
		{
			throw new Exception( stringTable[46] );
		}

		if( keyStorePassword == null )
		{
			throw new Exception( stringTable[44] );
		}

		if( alias != null )
		{
			listEntry();
		}
		else
		{
			listCerts();
		}
	}

	/**
	 * Entries are numbered from 1. Certificate entries print their single certificate and the
	 * others print their chain. certChain is reset after each entry so one key entry's chain is
	 * not printed again for the next entry.
	 */
	protected void listCerts() throws Exception
	{
		CycloneKeyStore store = CycloneKeyStore.getInstance(
			keyStorePath, alias, keyStorePassword.toCharArray() );
		X509Certificate cert = null;
		X509Certificate[] certChain = null;
		String type = null;

		int i = 1;
		System.out.println( separator );
		for( Enumeration en = store.aliases(); en.hasMoreElements();)
		{
			String entryAlias = ( String ) en.nextElement();
			if( store.isCertificateEntry( entryAlias ) )
			{
				type = stringTable[75];
				cert = ( X509Certificate ) store.getCertificate( entryAlias );
			}
			else
			{
				type = stringTable[73];
				certChain = ( X509Certificate[] ) store.getCertificateChain( entryAlias );
			}
			System.out.println( "" + i++ + stringTable[106] );
			System.out.println( stringTable[76] + type );
			System.out.println( stringTable[79] + entryAlias + "" );
			System.out.println( );
			if( certChain != null )
			{
				System.out.println( stringTable[74] + certChain.length );
				printCerts( certChain, System.out, verbose );
			}
			else if( cert != null )
			{
				printCert( cert, System.out, verbose );
			}
			else
			{
				System.out.println( stringTable[78] );
			}
			System.out.println( separator );
			certChain = null;
		}
	}

	/**
	 * For a key entry the key is fetched with keyPassword only to report that it is present; its
	 * value is not printed.
	 */
	protected void listEntry() throws Exception
	{
		CycloneKeyStore store = CycloneKeyStore.getInstance(
			keyStorePath, alias, keyStorePassword.toCharArray() );
		X509Certificate cert = null;
		X509Certificate[] certChain = null;
		PrivateKey key = null;
		String type;
		if( store.isCertificateEntry( alias ) )
		{
			type = stringTable[75];
			cert = ( X509Certificate ) store.getCertificate( alias );
		}
		else
		{
			type = stringTable[73];
			certChain = ( X509Certificate[] ) store.getCertificateChain( alias );
			key = store.getKey( alias,
				keyPassword.toCharArray() );
		}
		System.out.println( stringTable[76] + type );
		System.out.println( stringTable[79] + alias + "" );
		if( key != null )
		{
			System.out.println( stringTable[77] );
		}
		System.out.println( );
		if( certChain != null )
		{
			System.out.println( stringTable[74] + certChain.length );
			printCerts( certChain, System.out, verbose );
		}
		else if( cert != null )
		{
			printCert( cert, System.out, verbose );
		}
		else
		{
			System.out.println( stringTable[78] );
		}
	}


	/**
	 * List those certificates that this Personal Security Environment
	 * trusts.
	 */
	public void listTrustedCerts() throws Exception
	{
		// Only certificate entries are printed and numbered from 1; key entries are skipped
		// without using a number.
		if( keyStorePath == null )
		{
			throw new Exception( stringTable[46] );
		}

		if( keyStorePassword == null )
		{
			throw new Exception( stringTable[44] );
		}

		CycloneKeyStore store = CycloneKeyStore.getInstance(
			keyStorePath, alias, keyStorePassword.toCharArray() );

		X509Certificate cert = null;
		int i = 1;
		System.out.println( separator );
		for( Enumeration en = store.aliases(); en.hasMoreElements();)
		{
			String entryAlias = ( String ) en.nextElement();
			if( store.isCertificateEntry( entryAlias ) )
			{
				cert = ( X509Certificate ) store.getCertificate( entryAlias );
				System.out.println( stringTable[79] + entryAlias + "" );
				System.out.println( );
				System.out.println( "" + i++ + stringTable[117] );
				printCert( cert, System.out, verbose );
				System.out.println( separator );
			}
		}
	}

	/**
	 * Collects every certificate entry; a store with none gives a zero-length array, whose runtime
	 * type is X509Certificate[] although the declared type is Certificate[].
	 */
	public Certificate[] getTrustedCerts( CycloneKeyStore store ) throws KeyStoreException
	{
		Vector certVector = new Vector();
		for( Enumeration en = store.aliases(); en.hasMoreElements();)
		{
			String alias = ( String ) en.nextElement();
			if( store.isCertificateEntry( alias ) )
			{
				certVector.addElement( store.getCertificate( alias ) );
			}
		}
		X509Certificate[] certs = new X509Certificate[certVector.size()];
		certVector.copyInto( certs );
		return certs;
	}


	/**
	 * Rewrites the key entry under alias with the same key and key password and with its chain
	 * reordered so that the user certificate comes first, then saves the store.
	 */
	public void orderCertChain() throws Exception
	{
		requireKeyStoreArgs();

		CycloneKeyStore store = CycloneKeyStore.getInstance( keyStorePath, alias, keyStorePassword.toCharArray() );

		Certificate[] certs = store.getCertificateChain( alias );

		PrivateKey key = store.getKey( alias, keyPassword.toCharArray() );

		X509CertificatePath certPath = new X509CertificatePath( ( X509Certificate[] ) ( certs ) );
		certPath.orderCertificatesUserFirst();
		Collection x509CertList = certPath.getOrderedCertificates();
		// Collection.toArray(T[]) fills certs in place when the ordered collection fits in it,
		// setting the slot after the last element to null if there is room; otherwise it returns a
		// new array.
		certs = ( Certificate[] ) x509CertList.toArray( certs );

		store.setKey( alias, key, keyPassword.toCharArray(), certs );
		store.store();
	}


	/**
	 * Prints the PKCS#12 structure before and after unprotect, then parses the file again into a
	 * certificate and key and prints the private key.
	 */
	public void printP12() throws Exception
	{
		if( password == null )
		{
			throw new Exception( stringTable[44] );
		}

		if( filePath == null )
		{
			throw new Exception( stringTable[87] );
		}

		InputStream inputStream = new FileInputStream( filePath );
		PKCS12 pkcs12 = new PKCS12( inputStream );
		System.out.println( stringTable[89] );
		System.out.println( pkcs12 );
		System.out.println( stringTable[89] );
		pkcs12.unprotect( password.toCharArray() );
		System.out.println( stringTable[88] );
		System.out.println( pkcs12 );
		System.out.println( stringTable[88] );
		inputStream.close();

		// The file is opened again because the first stream was already read by the PKCS12
		// constructor.
		inputStream = new FileInputStream( filePath );
		System.out.println( stringTable[90] );
		CertificateAndPrivateKey certAndKey = new CertificateAndPrivateKey( inputStream, password );
		System.out.println( certAndKey.getPrivateKey() );
		System.out.println( stringTable[90] );
		inputStream.close();
	}


	/**
	 * The file text is decoded with StringUtil's encoding and split at the index indexOf returns:
	 * the part before it is read as an X.500 name and the part after it as a serial number.
	 */
	private void parseCertificateId() throws Exception
	{
		byte[] encoded = Util.readFile( filePath );
		String certIdString = new String( encoded, StringUtil.getEncodingName() );
		int i = certIdString.indexOf( "" );
		String serialString = certIdString.substring( i+1 );
		BigInteger serial = null;
		// try decimal, then hexadecimal, then base64-encoded binary
		try
		{
			serial = new BigInteger( serialString, 10 );
			System.out.println( stringTable[110] );
		}
		catch( NumberFormatException nfe )
		{
			try
			{
				serial = new BigInteger( serialString, 16 );
				System.out.println( stringTable[109] );
			}
			catch( NumberFormatException nfe2 )
			{
				try
				{
					// BigInteger(byte[]) reads the bytes as big-endian two's complement, so a
					// first byte of 0x80 or above gives a negative serial.
					byte[] binSerial = Base64.decode( serialString );
					serial = new BigInteger( binSerial );
					System.out.println( stringTable[112] );
				}
				catch( IOException ioe2 )
				{
					System.out.println( stringTable[114] + serialString + '"' );
				}
			}
		}
		System.out.println( stringTable[113] + serial.toString( 16 ) );
		System.out.println( stringTable[115] + serial.toString( 10 ) );
		X500Name dnName = X500Name.getInstance( certIdString.substring( 0, i ) );
		System.out.println( stringTable[111] + dnName );
	}

	/**
	 * Prints the count and a separator, then each certificate numbered from 1 and followed by a
	 * separator.
	 */
	public static void printCerts( X509Certificate[] certChain, PrintStream out, boolean verbose ) throws Exception
	{
		X509Certificate cert = null;
		out.println( stringTable[71] + certChain.length );
		out.println( separator );
		for( int i = 0; i < certChain.length; ++i )
		{
			cert = certChain[i];
			out.println( "" + ( i + 1 ) + "" + stringTable[70] );
			printCert( cert, out, verbose );
			out.println( separator );
		}
	}

	/**
	 * Copies the collection into an array of its own size; an element that is not an
	 * X509Certificate makes toArray throw ArrayStoreException.
	 */
	public static void printCerts( Collection c, PrintStream out, boolean verbose ) throws Exception
	{
		X509Certificate[] certChain = ( X509Certificate[] )
			c.toArray( new X509Certificate[c.size()] );
		printCerts( certChain, out, verbose );
	}


	/**
	 * The verbose flag is passed straight to the certificate's toString.
	 */
	public static void printCert( X509Certificate cert, PrintStream out, boolean verbose )
	{
		out.println( cert.toString( verbose ) );
	}


	/**
	 * Creates a self-signed certificate and saves it with its key
	 * in the keystore.
	 */
	public void selfSign() throws Exception
	{
		// The returned pair is discarded; generateSelfSigned has already saved it in the keystore.
		generateSelfSigned();
	}

	/**
	 * Manages the Crossworks personal security environment.
	 * See {@link #printUsage} for a description of the options.
	 */
	public static void main( String[] args )
	{
		// Any exception from parsing or from a command is printed to standard error with its stack
		// trace and is not rethrown.
		try
		{
			Pse pse = new Pse( args );
		}
		catch( Exception e )
		{
			System.err.println( stringTable[48] + e );
			System.err.println( );
			e.printStackTrace();
		}
	}

	/**
	 * True when the argument equals any of the command constants.
	 */
	protected boolean isCommand( String command )
	{
		if( command.equals( deleteEntryCommand )
		 || command.equals( exportP12Command )
		 || command.equals( importP12Command )
		 || command.equals( importCertsCommand )
		 || command.equals( listCommand )
		 || command.equals( listTrustedCommand )
		 || command.equals( exportUserCertsCommand )
		 || command.equals( createCommand )
		 || command.equals( updateCommand )
		 || command.equals( printP12Command )
		 || command.equals( parseCertIdCommand )
		 || command.equals( selfSignCommand )
		 || command.equals( helpCommand )
		 || command.equals( orderCertChainCommand )
		 || command.equals( issueCertCommand )
		 || command.equals( certReqCommand )
		 || command.equals( helpCommand ) )
		{
			return true;
		}
		return false;
	}

	/**
	 * Scans left to right, and each argument that passes the prefix test is compared against every
	 * command and option. Flag options set fields; value options take the next argument and
	 * advance i so the value is not parsed as an option, and a repeated option keeps its last
	 * value.
	 */
	void parseArguments( String[] args ) throws Exception
	{
		String arg = null;
		for( int i = 0; i < args.length; i++ )
		{
			arg = args[i];
			if( arg.startsWith( "" ) )
			{
				// check for command
				if( isCommand( arg ) )
				{
					command = arg;
				}
				// check for options
				if( arg.equals( stringTable[7] ) )
				{
					usageSelector = anyUsage;
				}
				if( arg.equals( stringTable[20] ) )
				{
					usageSelector = signingUsage;
				}
				if( arg.equals( stringTable[14] ) )
				{
					usageSelector = encryptionUsage;
				}
				if( arg.equals( stringTable[43] ) )
				{
					exportChain = true;
				}
				if( arg.equals( stringTable[22] ) )
				{
					addToCertStore = true;
				}
				if( arg.equals( stringTable[42] ) )
				{
					pathValidation = false;
				}
				if( arg.equals( stringTable[24] ) )
				{
					verbose = true;
				}
				// check for arguments
				if( arg.equals( stringTable[21] ) )
				{
					// Example: with three arguments, a value option at index 2 has i equal to
					// length minus 1 and throws, while one at index 1 takes args[2] and the loop
					// resumes at index 3.
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[13] );
					}
					filePath = args[++i];
				}
				if( arg.equals( stringTable[12] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[25] );
					}
					password = args[++i];
				}
				if( arg.equals( stringTable[11] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[40] );
					}
					keyStorePath = args[++i];
				}
				if( arg.equals( stringTable[37] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[18] );
					}
					keyStorePassword = args[++i];
				}
				if( arg.equals( stringTable[36] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[18] );
					}
					keyPassword = args[++i];
				}
				if( arg.equals( stringTable[3] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[16] );
					}
					// Sets both passwords to one value; a separate key password option appearing
					// later overrides keyPassword.
					keyStorePassword = args[++i];
					keyPassword = keyStorePassword;
				}
				if( arg.equals( stringTable[6] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[38] );
					}
					alias = args[++i];
				}
				if( arg.equals( stringTable[5] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[0] );
					}
					aliasMethod = args[++i];
				}
				if( arg.equals( stringTable[23] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[1] );
					}
					host = args[++i];
				}
				if( arg.equals( stringTable[34] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[29] );
					}
					// Integer.parseInt throws NumberFormatException for a non-numeric value, which
					// reaches main through the constructor.
					port = Integer.parseInt( args[++i] );
				}
				if( arg.equals( stringTable[19] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[9] );
					}
					cmpPassword = args[++i];
				}
				if( arg.equals( stringTable[15] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[39] );
					}
					cmpUsername = args[++i];
				}
				if( arg.equals( stringTable[35] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[30] );
					}
					subjectDn = args[++i];
				}
				if( arg.equals( stringTable[8] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[26] );
					}
					subjectAltName = args[++i];
				}
				if( arg.equals( stringTable[28] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[33] );
					}
					algorithm = args[++i];
				}
				if( arg.equals( stringTable[4] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[31] );
					}
					// Two different options both set algorithm, and the later one on the command
					// line wins.
					algorithm = args[++i];
				}
				if( arg.equals( stringTable[10] ) )
				{
					force = true;
				}
				if( arg.equals( stringTable[27] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[32] );
					}
					caType = args[++i];
				}
				if( arg.equals( stringTable[41] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[32] );
					}
					// getCertificateUsage throws IllegalArgumentException for an unknown name.
					certificateUsage = getCertificateUsage( args[++i] );
				}
				if( arg.equals( stringTable[2] ) )
				{
					if( i == args.length - 1 )
					{
						throw new Exception( stringTable[17] );
					}
					keySize = Integer.parseInt( args[++i] );
				}
			}
		}
	}

	/**
	 * Maps a name, compared case-insensitively against three table entries, to ENCRYPTION,
	 * VERIFICATION or ANY, and throws with the given text otherwise.
	 */
	protected CertificateUsage getCertificateUsage( String useString )
	{
		String encryption = stringTable[122];
		String signing = stringTable[120];
		String any = stringTable[121];

		if( encryption.equalsIgnoreCase( useString ) )
		{
			return CertificateUsage.ENCRYPTION;
		}
		else if( signing.equalsIgnoreCase( useString ) )
		{
			return CertificateUsage.VERIFICATION;
		}
		else if( any.equalsIgnoreCase( useString ) )
		{
			return CertificateUsage.ANY;
		}
		throw new IllegalArgumentException( stringTable[119] + useString );
	}

	/**
	 * Checks in a fixed order and throws for the first missing value, beginning with the file
	 * path.
	 */
	void requireExportArgs() throws Exception
	{
		if( filePath == null )
		{
			throw new Exception( stringTable[105] );
		}

		if( keyStorePath == null )
		{
			throw new Exception( stringTable[46] );
		}

		if ( alias == null )
		{
		    throw new Exception( stringTable[47] );
		}

		if( keyStorePassword == null )
		{
			throw new Exception( stringTable[44] );
		}

		if( keyPassword == null )
		{
			throw new Exception( stringTable[45] );
		}
	}

	/**
	 * Checks host, then the same keystore options as requireKeyStoreArgs.
	 */
	void requireHostAndKeys() throws Exception
	{
		if( host == null )
		{
			throw new Exception( stringTable[81] );
		}

		requireKeyStoreArgs();
	}

	/**
	 * Requires keystore path, alias, keystore password and key password, in that order.
	 */
	void requireKeyStoreArgs() throws Exception
	{
		if( keyStorePath == null )
		{
			throw new Exception( stringTable[46] );
		}

		if( alias == null )
		{
		    throw new Exception( stringTable[47] );
		}

		if( keyStorePassword == null )
		{
			throw new Exception( stringTable[44] );
		}

		if( keyPassword == null )
		{
			throw new Exception( stringTable[45] );
		}
	}

	/**
	 * A null algorithm gives sha1WithRSAEncryption. Each family accepts two or three names
	 * compared case-insensitively, and any other value throws IllegalArgumentException with the
	 * value in the message.
	 */
	AlgorithmIdentifier getSignatureAlgorithm()
	{
		if( algorithm == null )
		{
			return AlgorithmIdentifier.sha1WithRSAEncryption;
		}

		if( algorithm.equalsIgnoreCase( stringTable[85] ) ||
			algorithm.equalsIgnoreCase( stringTable[94] ) )
		{
			return AlgorithmIdentifier.sha1WithRSAEncryption;
		}
		else if( algorithm.equalsIgnoreCase( stringTable[92] ) ||
			algorithm.equalsIgnoreCase( stringTable[93] ) )
		{
			return AlgorithmIdentifier.sha256WithRSAEncryption;
		}
		else if( algorithm.equalsIgnoreCase( stringTable[99] ) ||
			algorithm.equalsIgnoreCase( stringTable[100] ) )
		{
			return AlgorithmIdentifier.sha384WithRSAEncryption;
		}
		else if( algorithm.equalsIgnoreCase( stringTable[95] ) ||
			algorithm.equalsIgnoreCase( stringTable[104] ) )
		{
			return AlgorithmIdentifier.sha512WithRSAEncryption;
		}
		else if( algorithm.equalsIgnoreCase( stringTable[103] ) || algorithm.equalsIgnoreCase( stringTable[98] ) )
		{
			return AlgorithmIdentifier.md5WithRSAEncryption;
		}
		else if( algorithm.equalsIgnoreCase( stringTable[102] ) || algorithm.equalsIgnoreCase( stringTable[97] ) || algorithm.equalsIgnoreCase( stringTable[101] ) )
		{
			return AlgorithmIdentifier.dsaWithSHA1;
		}
		throw new IllegalArgumentException( stringTable[96] + algorithm );
	}

	/**
	 * An explicit alias is returned unchanged for every certificate, so a multi-certificate import
	 * with alias set stores each one under the same name. Otherwise aliasMethod is required and
	 * chooses the derivation.
	 */
	String deriveAlias( X509Certificate cert ) throws Exception
	{
		if ( alias != null )
		{
			return alias;
		}

		String keyStoreAlias = null;

		if ( aliasMethod == null )
		{
		    throw new Exception( stringTable[57] );
		}

		if ( aliasMethod.equalsIgnoreCase( issuerSerialType ))
		{
			// The issuer name's encoding and the serial number's two's-complement bytes are each
			// Base64-encoded without a line suffix and then joined; a serial of 1 contributes the
			// single byte 0x01.
			String serialStr = Base64.encodeWithoutLineSuffix( cert.getIssuer().getEncoded() );
			String tagStr = Base64.encodeWithoutLineSuffix( cert.getSerialNumber().toByteArray() );

			keyStoreAlias = serialStr + "" + tagStr;

		}
		else if ( aliasMethod.equalsIgnoreCase( issuerSerialFingerprintType ))
		{
			IssuerAndSerialNumber ias = new IssuerAndSerialNumber( cert );
			keyStoreAlias = Util.toString( ias.getFingerprint() );
		}
		else if ( aliasMethod.equalsIgnoreCase( fingerprintType ))
		{
			keyStoreAlias = Util.toString( cert.getFingerprint() );
		}
		else if ( aliasMethod.equalsIgnoreCase( subjectType ))
		{
			X500Name dn = cert.getSubject();
			keyStoreAlias = dn.toString();
		}
		else if ( aliasMethod.equalsIgnoreCase( keyIdentifierType ))
		{
			// This method fails for a certificate that has no subject key identifier extension.
			SubjectKeyIdentifier identifier = cert.getSubjectKeyIdentifier();
			if ( identifier == null )
			{
				throw new Exception(stringTable[58]);
			}
			keyStoreAlias = identifier.toString();
		}
		else
		{
		    throw new Exception( stringTable[59] );
		}

		return keyStoreAlias;
	}
	/**
	 * Prints help message.
	 */
	void printUsage()
	{
		// Prints each command name followed by its option lines and then calls System.exit(0), so
		// every caller, including the constructor, ends the process here.
		String header = stringTable[145];
		System.out.println( );
		System.out.println( );
		System.out.println( header );
		System.out.println( );

		// help
		System.out.println( helpCommand );
		System.out.println( );

		// cert request
		System.out.println( certReqCommand );
		System.out.println( stringTable[123] );
		System.out.println( stringTable[130] );
		System.out.println( stringTable[132] );
		System.out.println( stringTable[137] );
		System.out.println( stringTable[125] );
		System.out.println( );

		// createcommand
		System.out.println( createCommand );
		System.out.println( stringTable[139] );
		System.out.println( stringTable[123] );
		System.out.println( stringTable[130] );
		System.out.println( stringTable[138] );
		System.out.println( stringTable[134] );
		System.out.println( stringTable[132] );
		System.out.println( stringTable[137] );
		System.out.println( );
		System.out.println( stringTable[142] );
		System.out.println( stringTable[130] );
		System.out.println( stringTable[124] );
		System.out.println( );

		// exportUserCertsCommand
		System.out.println( exportUserCertsCommand );
		System.out.println( stringTable[123] );
		System.out.println( stringTable[133] );
		System.out.println( stringTable[140] );
		System.out.println( );
		System.out.println( stringTable[141] );
		System.out.println( stringTable[130] );
		System.out.println( stringTable[131] );
		System.out.println( );

		// importCertsCommand
		System.out.println( importCertsCommand );
		System.out.println( stringTable[123] );
		System.out.println( stringTable[136] );
		System.out.println( stringTable[143] );
		System.out.println( stringTable[140] );
		System.out.println( );
		System.out.println( stringTable[129] );
		System.out.println( stringTable[128] );
		System.out.println( );

		// orderCertChainCommand
		System.out.println( orderCertChainCommand );
		System.out.println( stringTable[123] );
		System.out.println( stringTable[130] );
		System.out.println( );

		// selfSignCommand
		System.out.println( selfSignCommand );
		System.out.println( stringTable[123] );
		System.out.println( stringTable[135] );
		System.out.println( stringTable[127] );
		System.out.println( );
		
		// updateCommand
		System.out.println( updateCommand );
		System.out.println( stringTable[144] );
		System.out.println( stringTable[123] );
		System.out.println( stringTable[130] );
		System.out.println( stringTable[146] );
		System.out.println( );

		// parseCertIdCommand
		System.out.println( parseCertIdCommand );
		System.out.println( stringTable[126] );
		System.out.println( );
		System.exit(0);
	}
	/**
	 * Returns the characters of s; only a one-character string has that character XORed with 0x78,
	 * and longer strings are returned unchanged.
	 */
	private static char[] toXorChars( String s )
	{
		char[] thaiChars = s.toCharArray();
		if( thaiChars.length == 1 )
		{
			thaiChars[0]=(char) ( thaiChars[0] ^ 0x78 );
		}
		return thaiChars;
	}

	/**
	 * XORs each character in place with a mask chosen by its position modulo 5, so the five masks
	 * repeat; position 7, for example, uses the mask for remainder 2. The result is interned.
	 */
	private static String decodeString( char thaiChars[] )
	{
		for( int i=0, len=thaiChars.length; i < len; i++ )
		{
			int mask;
			switch(i%5)
			{
				case 0:mask=0x37;break;
				case 1:mask=0x6e;break;
				case 2:mask=0x14;break;
				case 3:mask=0x09;break;
				default:mask=0x78;break;
			};
			thaiChars[i]=(char) ( thaiChars[i] ^ mask );
		}
		return new String( thaiChars ).intern();
	}
	/**
	 * Indexed by fixed numbers throughout the class. The constants above it are initialised first,
	 * which does no harm because decodeString never reads this array, and the static block below
	 * fills every slot before any instance is built.
	 */
	private static String[] stringTable = new String[147];

	static
	{
		stringTable[0] = decodeString(toXorChars(""));
		stringTable[1] = decodeString(toXorChars(""));
		stringTable[2] = decodeString(toXorChars(""));
		stringTable[3] = decodeString(toXorChars(""));
		stringTable[4] = decodeString(toXorChars(""));
		stringTable[5] = decodeString(toXorChars(""));
		stringTable[6] = decodeString(toXorChars(""));
		stringTable[7] = decodeString(toXorChars(""));
		stringTable[8] = decodeString(toXorChars(""));
		stringTable[9] = decodeString(toXorChars(""));
		stringTable[10] = decodeString(toXorChars(""));
		stringTable[11] = decodeString(toXorChars(""));
		stringTable[12] = decodeString(toXorChars(""));
		stringTable[13] = decodeString(toXorChars(""));
		stringTable[14] = decodeString(toXorChars(""));
		stringTable[15] = decodeString(toXorChars(""));
		stringTable[16] = decodeString(toXorChars(""));
		stringTable[17] = decodeString(toXorChars(""));
		stringTable[18] = decodeString(toXorChars(""));
		stringTable[19] = decodeString(toXorChars(""));
		stringTable[20] = decodeString(toXorChars(""));
		stringTable[21] = decodeString(toXorChars(""));
		stringTable[22] = decodeString(toXorChars(""));
		stringTable[23] = decodeString(toXorChars(""));
		stringTable[24] = decodeString(toXorChars(""));
		stringTable[25] = decodeString(toXorChars(""));
		stringTable[26] = decodeString(toXorChars(""));
		stringTable[27] = decodeString(toXorChars(""));
		stringTable[28] = decodeString(toXorChars(""));
		stringTable[29] = decodeString(toXorChars(""));
		stringTable[30] = decodeString(toXorChars(""));
		stringTable[31] = decodeString(toXorChars(""));
		stringTable[32] = decodeString(toXorChars(""));
		stringTable[33] = decodeString(toXorChars(""));
		stringTable[34] = decodeString(toXorChars(""));
		stringTable[35] = decodeString(toXorChars(""));
		stringTable[36] = decodeString(toXorChars(""));
		stringTable[37] = decodeString(toXorChars(""));
		stringTable[38] = decodeString(toXorChars(""));
		stringTable[39] = decodeString(toXorChars(""));
		stringTable[40] = decodeString(toXorChars(""));
		stringTable[41] = decodeString(toXorChars(""));
		stringTable[42] = decodeString(toXorChars(""));
		stringTable[43] = decodeString(toXorChars(""));
		stringTable[44] = decodeString(toXorChars(""));
		stringTable[45] = decodeString(toXorChars(""));
		stringTable[46] = decodeString(toXorChars(""));
		stringTable[47] = decodeString(toXorChars(""));
		stringTable[48] = decodeString(toXorChars(""));
		stringTable[49] = decodeString(toXorChars(""));
		stringTable[50] = decodeString(toXorChars(""));
		stringTable[51] = decodeString(toXorChars(""));
		stringTable[52] = decodeString(toXorChars(""));
		stringTable[53] = decodeString(toXorChars(""));
		stringTable[54] = decodeString(toXorChars(""));
		stringTable[55] = decodeString(toXorChars(""));
		stringTable[56] = decodeString(toXorChars(""));
		stringTable[57] = decodeString(toXorChars(""));
		stringTable[58] = decodeString(toXorChars(""));
		stringTable[59] = decodeString(toXorChars(""));
		stringTable[60] = decodeString(toXorChars(""));
		stringTable[61] = decodeString(toXorChars(""));
		stringTable[62] = decodeString(toXorChars(""));
		stringTable[63] = decodeString(toXorChars(""));
		stringTable[64] = decodeString(toXorChars(""));
		stringTable[65] = decodeString(toXorChars(""));
		stringTable[66] = decodeString(toXorChars(""));
		stringTable[67] = decodeString(toXorChars(""));
		stringTable[68] = decodeString(toXorChars(""));
		stringTable[69] = decodeString(toXorChars(""));
		stringTable[70] = decodeString(toXorChars(""));
		stringTable[71] = decodeString(toXorChars(""));
		stringTable[72] = decodeString(toXorChars(""));
		stringTable[73] = decodeString(toXorChars(""));
		stringTable[74] = decodeString(toXorChars(""));
		stringTable[75] = decodeString(toXorChars(""));
		stringTable[76] = decodeString(toXorChars(""));
		stringTable[77] = decodeString(toXorChars(""));
		stringTable[78] = decodeString(toXorChars(""));
		stringTable[79] = decodeString(toXorChars(""));
		stringTable[80] = decodeString(toXorChars(""));
		stringTable[81] = decodeString(toXorChars(""));
		stringTable[82] = decodeString(toXorChars(""));
		stringTable[83] = decodeString(toXorChars(""));
		stringTable[84] = decodeString(toXorChars(""));
		stringTable[85] = decodeString(toXorChars(""));
		stringTable[86] = decodeString(toXorChars(""));
		stringTable[87] = decodeString(toXorChars(""));
		stringTable[88] = decodeString(toXorChars(""));
		stringTable[89] = decodeString(toXorChars(""));
		stringTable[90] = decodeString(toXorChars(""));
		stringTable[91] = decodeString(toXorChars(""));
		stringTable[92] = decodeString(toXorChars(""));
		stringTable[93] = decodeString(toXorChars(""));
		stringTable[94] = decodeString(toXorChars(""));
		stringTable[95] = decodeString(toXorChars(""));
		stringTable[96] = decodeString(toXorChars(""));
		stringTable[97] = decodeString(toXorChars(""));
		stringTable[98] = decodeString(toXorChars(""));
		stringTable[99] = decodeString(toXorChars(""));
		stringTable[100] = decodeString(toXorChars(""));
		stringTable[101] = decodeString(toXorChars(""));
		stringTable[102] = decodeString(toXorChars(""));
		stringTable[103] = decodeString(toXorChars(""));
		stringTable[104] = decodeString(toXorChars(""));
		stringTable[105] = decodeString(toXorChars(""));
		stringTable[106] = decodeString(toXorChars(""));
		stringTable[107] = decodeString(toXorChars(""));
		stringTable[108] = decodeString(toXorChars(""));
		stringTable[109] = decodeString(toXorChars(""));
		stringTable[110] = decodeString(toXorChars(""));
		stringTable[111] = decodeString(toXorChars(""));
		stringTable[112] = decodeString(toXorChars(""));
		stringTable[113] = decodeString(toXorChars(""));
		stringTable[114] = decodeString(toXorChars(""));
		stringTable[115] = decodeString(toXorChars(""));
		stringTable[116] = decodeString(toXorChars(""));
		stringTable[117] = decodeString(toXorChars(""));
		stringTable[118] = decodeString(toXorChars(""));
		stringTable[119] = decodeString(toXorChars(""));
		stringTable[120] = decodeString(toXorChars(""));
		stringTable[121] = decodeString(toXorChars(""));
		stringTable[122] = decodeString(toXorChars(""));
		stringTable[123] = decodeString(toXorChars(""));
		stringTable[124] = decodeString(toXorChars(""));
		stringTable[125] = decodeString(toXorChars(""));
		stringTable[126] = decodeString(toXorChars(""));
		stringTable[127] = decodeString(toXorChars(""));
		stringTable[128] = decodeString(toXorChars(""));
		stringTable[129] = decodeString(toXorChars(""));
		stringTable[130] = decodeString(toXorChars(""));
		stringTable[131] = decodeString(toXorChars(""));
		stringTable[132] = decodeString(toXorChars(""));
		stringTable[133] = decodeString(toXorChars(""));
		stringTable[134] = decodeString(toXorChars(""));
		stringTable[135] = decodeString(toXorChars(""));
		stringTable[136] = decodeString(toXorChars(""));
		stringTable[137] = decodeString(toXorChars(""));
		stringTable[138] = decodeString(toXorChars(""));
		stringTable[139] = decodeString(toXorChars(""));
		stringTable[140] = decodeString(toXorChars(""));
		stringTable[141] = decodeString(toXorChars(""));
		stringTable[142] = decodeString(toXorChars(""));
		stringTable[143] = decodeString(toXorChars(""));
		stringTable[144] = decodeString(toXorChars(""));
		stringTable[145] = decodeString(toXorChars(""));
		stringTable[146] = decodeString(toXorChars(""));
	}
}
