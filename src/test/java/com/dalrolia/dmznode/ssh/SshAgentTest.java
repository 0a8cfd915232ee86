package com.dalrolia.dmznode.ssh;

import static org.junit.Assert.assertEquals;

import com.dalrolia.dmznode.DmzNode;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A MINA SSH server on loopback plays the DMZ host. */
public class SshAgentTest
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
		dmzHost.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		dmzHost.start();
	}

	@After
	public void resetAgent()
	{
		SshAgent.getInstance().resetInstance();
	}

	@AfterClass
	public static void stopDmzHost() throws Exception
	{
		dmzHost.stop();
	}

	private static DmzNode node(String hostKey)
	{
		return new DmzNode("127.0.0.1", dmzHost.getPort(), "127.0.0.1", hostKey, 6811, 6820, 6821, 1, null);
	}

	// Handshake and host-key check pass; the agent key file name is blanked, so the client credentials cannot be loaded.
	@Test(timeout = 60000)
	public void registeredNodeConnectsUpToClientAuthentication() throws Exception
	{
		String hostKey = PublicKeyEntry.toString(dmzHost.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
		DmzNode node = node(hostKey);
		SshAgent.getInstance().registerDmzNode(node);
		assertEquals(ConnectResult.Status.CLIENT_CREDENTIALS_REJECTED, SshAgent.getInstance().getConnectResult(node).getStatus());
	}

	@Test(timeout = 60000)
	public void nodeWithoutHostKeyAsksForServerKey()
	{
		DmzNode node = node(null);
		SshAgent.getInstance().registerDmzNode(node);
		assertEquals(ConnectResult.Status.NEED_SERVER_KEY, SshAgent.getInstance().getConnectResult(node).getStatus());
	}
}
