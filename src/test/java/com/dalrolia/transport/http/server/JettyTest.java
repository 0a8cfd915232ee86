package com.dalrolia.transport.http.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import org.junit.Test;

public class JettyTest
{
	// A key store whose store and key passwords differ: both SSL connectors read the key (the key manager is built)
	// and stop at the SSL context, whose protocol name is a blank word.
	@Test(timeout = 60000)
	public void sslConnectorsReadTheKeyWithTheKeyPassword() throws Exception
	{
		File file = File.createTempFile("jetty", ".jks");
		file.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-alias", "k", "-dname", "CN=localhost", "-storetype", "JKS", "-keystore", file.getPath(),
				"-storepass", "store-password", "-keypass", "key-password").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, keytool.waitFor());
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(file)) { keyStore.load(in, "store-password".toCharArray()); }
		file.delete();

		for (boolean useNio : new boolean[] { true, false })
		{
			HttpsServerSettings settings = new HttpsServerSettings(keyStore, "store-password".toCharArray(), "key-password".toCharArray());
			settings.setTransportType("https");
			settings.setBindAddress(InetAddress.getLoopbackAddress());
			settings.setUseNio(useNio);
			try
			{
				HttpServletEngine.createServer(settings).start();
				fail();
			}
			catch (HttpServerException e)
			{
				// the BIO connector hands on the factory's stop in its message only
				assertTrue(e.getMessage(), e.getMessage().endsWith(NoSuchAlgorithmException.class.getName() + ":  SSLContext not available"));
			}
		}
	}
}
