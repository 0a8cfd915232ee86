/*
 * Computes a reference tag with the JDK's PBE MAC, then recomputes it by deriving a key from each
 * spec's encoded bytes and running plain HmacSHA1; both specs must match the JDK.
 */
package com.elronor.crossworks.provider.pkcs12;

import static org.junit.Assert.assertArrayEquals;

import com.elronor.crossworks.jce.pkcs12.PBE;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class PKCS12PBEKeySpecTest
{
	/** The password bytes give the MAC key that the JDK's own PKCS#12 MAC derives, for characters above 255 too. */
	@Test
	public void passwordBytesMatchTheJdkAboveLatin1() throws Exception
	{
		// Mixes a Latin-1 letter with a Cyrillic and a CJK character, so characters both below and
		// above 255 are encoded.
		final char[] password = "p\u00e4ss \u0416\u4e2d".toCharArray();
		byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
		byte[] data = {9, 8, 7};
		Mac jdk = Mac.getInstance("HmacPBESHA1");
		// Salt and count come from the PBEParameterSpec passed alongside the key, and must match
		// the salt and the 100 iterations used in the loop.
		jdk.init(new PBEKey() {
			public char[] getPassword() { return password.clone(); }
			public byte[] getSalt() { return null; }
			public int getIterationCount() { return 0; }
			public String getAlgorithm() { return "PBE"; }
			public String getFormat() { return "RAW"; }
			public byte[] getEncoded() { return null; }
		}, new PBEParameterSpec(salt, 100));
		byte[] expected = jdk.doFinal(data);

		for (SecretKey spec : new SecretKey[] {new PKCS12PBEKeySpec(password), new EmptyPasswdPKCS12PBEKeySpec(password)}) {
			Mac mac = Mac.getInstance("HmacSHA1");
			// The final 160 is the key length in bits, which equals SHA-1's 20-byte output.
			mac.init(new SecretKeySpec(PBE.generateMacKey(spec.getEncoded(), "SHA-1", salt, 100, 160), "HmacSHA1"));
			assertArrayEquals(expected, mac.doFinal(data));
		}
	}
}
