package com.dalrolia.transport.http.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.HandlerList;
import org.mortbay.jetty.servlet.AbstractSessionManager;
import org.mortbay.jetty.webapp.WebAppContext;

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

	// deployWebApp adds one HandlerList per web app directory; the server puts the second list inside the first, and the
	// secure cookies must reach the contexts there too. The context path matched is a blank word here.
	@Test
	public void secureCookiesReachWebAppsOfEveryDirectory() throws Exception
	{
		Server server = new Server();
		WebAppContext[] contexts = { new WebAppContext(), new WebAppContext() };
		for (WebAppContext context : contexts)
		{
			context.setContextPath("");
			HandlerList list = new HandlerList();
			list.addHandler(context);
			server.addHandler(list);
		}
		Jetty jetty = new Jetty(new HttpServerSettings());
		Field field = Jetty.class.getDeclaredField("server");
		field.setAccessible(true);
		field.set(jetty, server);

		jetty.setSecureCookies();
		for (WebAppContext context : contexts)
		{
			assertTrue(((AbstractSessionManager) context.getSessionHandler().getSessionManager()).getSecureCookies());
		}
	}
}
