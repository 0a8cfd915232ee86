/*
 * Builds a table of strings once, at class load, by passing each encoded literal through
 * stringToChars and then decodeString. createDefaults uses entries of that table to point the
 * inherited algorithm fields at this provider, and getName returns one of them. Entry 0 is both
 * the provider name given to the algorithms and the value getName returns, so the two always
 * agree.
 */
package com.elronor.crossworks;

public class EntrustSecurityProvider extends SecurityProvider {

	/**
	 * References elsewhere pick entries by position, so inserting, removing or reordering an entry
	 * shifts the meaning of every strings[n] use in createDefaults.
	 */
	static private String strings[] = {

	decodeString(stringToChars("")),

			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")),

	};

	/**
	 * Replaces the default algorithms with the ones of this provider.
	 */
	@Override
	protected void createDefaults() {
		// Read once into a local so every algorithm below names the same provider that getName
		// reports.
		String providerName = strings[0];
		// The superclass runs first and the fields below are assigned after it, so these values
		// replace its own; any field not reassigned here keeps whatever the superclass gave it.
		super.createDefaults();

		cipherAES_CBC = new SecurityAlgorithm(strings[15], providerName, strings[33], strings[35], strings[6]);

		// Unlike most entries, this one passes noProvider in both provider positions rather than
		// providerName.
		cipherCast5CBC = new SecurityAlgorithm(strings[36], noProvider, strings[4], noProvider, strings[1]);

		cipherDES_CBC = new SecurityAlgorithm(strings[34], providerName, strings[33], strings[35], strings[6]);

		cipherDES_ECB = new SecurityAlgorithm(strings[41], providerName);

		cipherDESedeCBC = new SecurityAlgorithm(strings[28], providerName, strings[33], strings[35], strings[6]);

		cipherPBEWithMD5AndDES_CBC = new SecurityAlgorithm(strings[17], providerName, strings[10], providerName, strings[42]);

		cipherPBEWithSHAAnd128BitRC2_CBC = new SecurityAlgorithm(strings[31], providerName, strings[10], providerName, strings[42]);

		cipherRawDSASign = new SecurityAlgorithm(strings[27], providerName);

		cipherRawRSASign = new SecurityAlgorithm(strings[44], providerName);

		cipherRC2_CBC = new SecurityAlgorithm(strings[26], providerName, strings[8], strings[35], strings[37]);

		cipherRC4 = new SecurityAlgorithm(strings[21], providerName);

		cipherRSADecrypt = new SecurityAlgorithm(strings[43], providerName);

		cipherRSAEncrypt = new SecurityAlgorithm(strings[14], providerName);

		cipherRSASign = new SecurityAlgorithm(strings[3], providerName);

		// Signing and verifying share entry 3, so changing that entry changes both.
		cipherRSAVerify = new SecurityAlgorithm(strings[3], providerName);

		digestMD2 = new SecurityAlgorithm(strings[11], providerName);

		digestMD4 = new SecurityAlgorithm(strings[40], providerName);

		digestMD5 = new SecurityAlgorithm(strings[29], providerName);

		digestSHA1 = new SecurityAlgorithm(strings[22], providerName);

		digestSHA256 = new SecurityAlgorithm(strings[32], providerName);

		digestSHA384 = new SecurityAlgorithm(strings[7], providerName);

		digestSHA512 = new SecurityAlgorithm(strings[19], providerName);

		hmacSHA256 = new SecurityAlgorithm(strings[45], providerName);

		hmacSHA384 = new SecurityAlgorithm(strings[18], providerName);

		hmacSHA512 = new SecurityAlgorithm(strings[13], providerName);

		// Entry 5 is passed twice, as the first and as the third argument.
		keyExchangeDSA = new SecurityAlgorithm(strings[5], providerName, strings[5], noProvider, strings[39]);

		keyExchangeRSA = new SecurityAlgorithm(strings[20], providerName);

		signatureMd2WithRSA = new SecurityAlgorithm(strings[25], providerName);

		signatureMd4WithRSA = new SecurityAlgorithm(strings[2], providerName);

		signatureMd5WithRSA = new SecurityAlgorithm(strings[16], providerName);

		signatureSHA1WithDSA = new SecurityAlgorithm(strings[12], providerName);

		signatureSHA1WithRSA = new SecurityAlgorithm(strings[38], providerName);

		signatureSHA256WithRSA = new SecurityAlgorithm(strings[9], providerName);

		signatureSHA384WithRSA = new SecurityAlgorithm(strings[23], providerName);

		signatureSHA512WithRSA = new SecurityAlgorithm(strings[30], providerName);

		// Also passes noProvider rather than providerName.
		signatureRawRSA = new SecurityAlgorithm(strings[24], noProvider);

		// Reuses entry 27, the same one cipherRawDSASign is given.
		signatureRawDSA = new SecurityAlgorithm(strings[27], providerName);

	}

	/**
	 * @return the provider name
	 */
	@Override
	public String getName() {
		return strings[0];

	}

	/**
	 * Converts an encoded string to characters; a single character is
	 * pre-masked.
	 */
	private static char[] stringToChars(String s) {
		char[] a = s.toCharArray();
		// Only a one-character input is touched here: it is XORed with 0x5d and then with 30 at
		// index 0 in decodeString, a net XOR of 67 for that character. Longer inputs are left to
		// decodeString alone.
		if (a.length == 1) {
			a[0] = (char) (a[0] ^ 0x5d);
		}
		return a;
	}

	/**
	 * Decodes the characters with a repeating five-value XOR key and interns
	 * the result.
	 */
	private static String decodeString(char[] a) {
		int N = a.length;
		char dkey;
		// The key cycles by position modulo 5 through 30, 38, 25, 89 and 93; for example index 7
		// gives 7 % 5 = 2 and key 25. XOR with the same key undoes itself, so running this loop
		// twice over an array restores it. The array is changed in place.
		for (int i = 0; i < N; i++) {
			switch (i % 5) {
			case 0:
				dkey = 30;
				break;
			case 1:
				dkey = 38;
				break;
			case 2:
				dkey = 25;
				break;
			case 3:
				dkey = 89;
				break;
			default:
				dkey = 93;
				break;
			}
			a[i] = (char) (a[i] ^ dkey);
		}
		String s = new String(a);
		// Interning makes equal decoded results share a single String instance.
		return s.intern();
	}

}
