package com.elronor.crossworks.passport;

import com.elronor.crossworks.SecurityAlgorithm;
import com.elronor.crossworks.SecurityProvider;

import org.apache.log4j.Logger;

/**
 * Security provider which sets up the algorithm transformations
 * handled by the PassPort provider.
 **/
public class PassPortSecurityProvider extends SecurityProvider {
	
	private static final Logger logger = Logger.getLogger(decodeString(stringToChars(""))); //$NON-NLS-1$

	private static String[] strings = { 
		decodeString(stringToChars("")), 
		decodeString(stringToChars("")), 
		decodeString(stringToChars("")), 
		decodeString(stringToChars("")), 
		decodeString(stringToChars("")), 
		decodeString(stringToChars("")), 
		decodeString(stringToChars("")), 
		decodeString(stringToChars("")), 
		decodeString(stringToChars("")) };

	// Reverses the XOR mask applied to the embedded strings.
	private static char[] stringToChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= (char)0x52;
		}
		return chars;
	}
	private static String decodeString(char[] chars) {
		for (int index = 0, length = chars.length; index < length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 61;
				break;
			case 1:
				key = 53;
				break;
			case 2:
				key = 28;
				break;
			case 3:
				key = 126;
				break;
			default:
				key = 82;
				break;
			}
			chars[index] = (char)(chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	
	/**
	 * Prepare the basic JCA Provider with supplemental functionality.
	 */
	@Override
	protected void createDefaults() {
		String name = strings[1];

		super.createDefaults();

		signatureRawDSA = new SecurityAlgorithm(strings[8], name);
		
		// encryption
		cipherRSADecrypt = new SecurityAlgorithm(strings[3], name);
		cipherRSASign = new SecurityAlgorithm(strings[3], name);
		cipherRSAEncrypt = new SecurityAlgorithm(strings[3], name);

		// signing
		signatureMd5WithRSA = new SecurityAlgorithm(strings[2], name);
		signatureSHA1WithDSA = new SecurityAlgorithm(strings[4], name);
		signatureSHA1WithRSA = new SecurityAlgorithm(strings[0], name);
		signatureRawRSA = new SecurityAlgorithm(strings[6], name);

		// X509 Certificate and Certificate path handling
		x509CertStore = null;
		x509CertPathBuilder = new SecurityAlgorithm(strings[7], name);
		x509CertPathValidator = new SecurityAlgorithm(strings[5], name);

		return;
	}

	/**
	 * Returns the provider name.
	 *
	 * @return the provider name.
	 */
	@Override
	public String getName() {
		return strings[1];
	}
}
