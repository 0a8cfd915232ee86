/*
 * Covers three PKCS#12 paths: reading a store written by the JDK, building an AuthenticatedSafe
 * from a bag holding an RSA private key, and refusing a PFX whose version is 2. The first two
 * expect the exception to come from the named method; the third expects the rejected version as
 * the message.
 */
package com.elronor.crossworks.pkcs.pkcs12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elronor.common.StopPoint;
import com.elronor.crossworks.asn1.CodingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.security.KeyStore;

import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

// PKCS#12: reading a PFX stops at its first object id (blank arc separator); building stops in KeyBag, whose
// accepted key-format names are blank.
public class PKCS12Test
{
	@BeforeClass
	public static void quietLogs()
	{
		// Raising the root logger to INFO keeps debug logging from the code under test out of the
		// test output.
		Logger.getRootLogger().setLevel(Level.INFO);
	}

	@Test
	public void readStopsAtFirstObjectId() throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// A JDK PKCS12 keystore holding one AES secret entry yields a real PFX; the same password
		// protects the entry and the store.
		ks.setEntry("k", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")), new KeyStore.PasswordProtection("pw".toCharArray()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, "pw".toCharArray());
		try {
			new PKCS12(new ByteArrayInputStream(out.toByteArray()), "pw".toCharArray());
			fail();
		} catch (RuntimeException e) {
			StopPoint.assertStopsIn(e, "ObjectID.createEncodedValue");
		}
	}

	@Test
	public void buildStopsAtKeyBag() throws Exception
	{
		SafeBag[] bags = {new SafeBag(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate())};
		try {
			new AuthenticatedSafe(AuthenticatedSafe.UNENCRYPTED, bags);
			fail();
		} catch (CodingException e) {
			StopPoint.assertStopsIn(e, "KeyBag.toASN1Object");
		}
	}

	@Test
	public void onlyVersionThreeIsRead() throws Exception
	{
		try {
			// SEQUENCE of length 3 holding only INTEGER 2, so the version read is 2 and nothing
			// else in the PFX is present.
			new PKCS12(new byte[] {0x30, 3, 2, 1, 2});
			fail();
		} catch (CodingException e) {
			assertEquals("2", e.getMessage());
		}
	}
}
