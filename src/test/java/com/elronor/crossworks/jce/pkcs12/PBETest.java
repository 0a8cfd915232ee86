package com.elronor.crossworks.jce.pkcs12;

import static org.junit.Assert.assertArrayEquals;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

// PKCS#12 MAC key derivation (RFC 7292 B.2, ID 3), checked against Bouncy Castle's generator; a key longer
// than one hash output also runs the block adjustment between rounds.
public class PBETest
{
	@Test
	public void macKeyMatchesReference() throws Exception
	{
		char[] password = "smeg".toCharArray();
		byte[] salt = {0x0a, 0x58, (byte) 0xcf, 0x64, 0x53, 0x0d, (byte) 0x82, 0x3f};
		PKCS12ParametersGenerator gen = new PKCS12ParametersGenerator(new SHA1Digest());
		gen.init(PBEParametersGenerator.PKCS12PasswordToBytes(password), salt, 1000);
		CipherParameters ref = gen.generateDerivedMacParameters(320);

		byte[] key = PBE.generateMacKey(PBEParametersGenerator.PKCS12PasswordToBytes(password), "SHA-1", salt, 1000, 320);
		assertArrayEquals(((KeyParameter) ref).getKey(), key);
	}
}
