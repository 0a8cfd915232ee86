package com.elronor.crossworks.provider.pkcs12;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elronor.crossworks.x509.X509Certificate;

import org.junit.Test;

// Loading a PKCS#12 file stops at its first object id (blank arc separator), so these cases run on entries set directly.
public class P12KeyStoreTest
{
	/** An alias that is not there is neither kind of entry, and only a key entry gives a key; the others give null. */
	@Test
	public void onlyKeyEntriesAreKeyEntries() throws Exception
	{
		P12KeyStore store = new P12KeyStore();
		store.engineSetCertificateEntry("ca", new X509Certificate());
		assertTrue(store.engineIsCertificateEntry("ca"));
		assertFalse(store.engineIsKeyEntry("ca"));
		assertFalse(store.engineIsKeyEntry("none"));
		assertFalse(store.engineIsCertificateEntry("none"));
		assertNull(store.engineGetKey("ca", "pw".toCharArray()));
		assertNull(store.engineGetKey("none", "pw".toCharArray()));
	}
}
