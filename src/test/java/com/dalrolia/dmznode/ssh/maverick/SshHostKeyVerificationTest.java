package com.dalrolia.dmznode.ssh.maverick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshConnector;
import com.maverick.ssh.SshException;
import com.sshtools.net.SocketTransport;

import java.security.KeyPairGenerator;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SSH handshake of a DMZ node connection (as DmzNodeConnection.connect makes it) against a loopback MINA SSH server. */
public class SshHostKeyVerificationTest
{
	private static SshServer dmzHost;

	@BeforeClass
	public static void startDmzHost() throws Exception
	{
		dmzHost = SshServer.setUpDefaultServer();
		dmzHost.setHost("127.0.0.1");
		dmzHost.setPort(0);
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
		keys.setAlgorithm("RSA");
		dmzHost.setKeyPairProvider(keys);
		dmzHost.setPublickeyAuthenticator((user, key, session) -> true);
		dmzHost.start();
	}

	@AfterClass
	public static void stopDmzHost() throws Exception
	{
		dmzHost.stop();
	}

	private static SshClient connect(String encodedHostKey) throws Exception
	{
		SshConnector con = SshConnector.getInstance();
		con.setSupportedVersions(2);
		con.setKnownHosts(new SshHostKeyVerification(encodedHostKey));
		return con.connect(new SocketTransport("127.0.0.1", dmzHost.getPort()), "", true);
	}

	@Test(timeout = 60000)
	public void configuredHostKeyIsTrusted() throws Exception
	{
		SshClient client = connect(PublicKeyEntry.toString(dmzHost.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()));
		assertTrue(client.isConnected());
		client.disconnect();
	}

	// Reason 8 is what DmzNodeConnection maps to NEED_SERVER_KEY / SERVER_KEY_UNTRUSTED.
	@Test(timeout = 60000)
	public void otherHostKeyIsRefused() throws Exception
	{
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		try
		{
			connect(PublicKeyEntry.toString(gen.generateKeyPair().getPublic()));
			fail();
		}
		catch (SshException e)
		{
			assertEquals(8, e.getReason());
		}
	}
}
