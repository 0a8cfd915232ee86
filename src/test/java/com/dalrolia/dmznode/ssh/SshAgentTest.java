package com.dalrolia.dmznode.ssh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.dalrolia.dmznode.DmzAgentFactory;
import com.dalrolia.dmznode.DmzAgentStarter;
import com.dalrolia.dmznode.DmzNode;
import com.dalrolia.dmznode.ForwardingRule;
import com.dalrolia.dmznode.ssh.maverick.SshKeyAuth;
import com.maverick.ssh.PublicKeyAuthentication;
import com.maverick.ssh.components.SshKeyPair;
import com.sshtools.publickey.SshKeyPairGenerator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPairGenerator;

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
	public void resetAgent() throws Exception
	{
		SshAgent.getInstance().resetInstance();
		setKeyAuth(null);
	}

	// By reflection: the key file's and password file's names are blank, so SshKeyAuth reads the keys folder itself
	// and the program gives no other way to hand it a key pair.
	private static void setKeyAuth(PublicKeyAuthentication auth) throws Exception
	{
		Field f = SshKeyAuth.class.getDeclaredField("instance");
		f.setAccessible(true);
		Constructor<SshKeyAuth> c = SshKeyAuth.class.getDeclaredConstructor(PublicKeyAuthentication.class);
		c.setAccessible(true);
		f.set(null, auth == null ? null : c.newInstance(auth));
	}

	private static String hostKey() throws Exception
	{
		return PublicKeyEntry.toString(dmzHost.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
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
		DmzNode node = node(hostKey());
		SshAgent.getInstance().registerDmzNode(node);
		assertEquals(ConnectResult.Status.CLIENT_CREDENTIALS_REJECTED, SshAgent.getInstance().getConnectResult(node).getStatus());
	}

	// The host key check refuses the DMZ host: the node asks for its key when it has none, else the key is untrusted.
	@Test(timeout = 60000)
	public void nodeWithoutOrWithOtherHostKeyIsRefused() throws Exception
	{
		DmzNode node = node(null);
		SshAgent.getInstance().registerDmzNode(node);
		assertEquals(ConnectResult.Status.NEED_SERVER_KEY, SshAgent.getInstance().getConnectResult(node).getStatus());
		SshAgent.getInstance().resetInstance();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		node = node(PublicKeyEntry.toString(generator.generateKeyPair().getPublic()));
		SshAgent.getInstance().registerDmzNode(node);
		assertEquals(ConnectResult.Status.SERVER_KEY_UNTRUSTED, SshAgent.getInstance().getConnectResult(node).getStatus());
	}

	// With the key pair the blanked key file would hold, the agent signs in and its remote forward carries bytes.
	@Test(timeout = 60000)
	public void remoteForwardCarriesBytesOnceSignedIn() throws Exception
	{
		SshKeyPair pair = SshKeyPairGenerator.generateKeyPair("ssh-rsa", 1024);
		PublicKeyAuthentication auth = new PublicKeyAuthentication();
		auth.setPrivateKey(pair.getPrivateKey());
		auth.setPublicKey(pair.getPublicKey());
		setKeyAuth(auth);
		DmzNode node = node(hostKey());
		SshAgent.getInstance().registerDmzNode(node);
		assertEquals(ConnectResult.Status.RUNNING, SshAgent.getInstance().getConnectResult(node).getStatus());
		try (ServerSocket internal = new ServerSocket(0); ServerSocket probe = new ServerSocket(0))
		{
			ForwardingRule rule = new ForwardingRule("127.0.0.1", probe.getLocalPort(), "127.0.0.1", internal.getLocalPort());
			probe.close();
			SshAgent.getInstance().requestForwarding(rule, true, null, false);
			try (Socket outside = new Socket("127.0.0.1", rule.getFromPort()))
			{
				outside.getOutputStream().write("ping".getBytes());
				try (Socket inside = internal.accept())
				{
					inside.getOutputStream().write(inside.getInputStream().readNBytes(4));
					assertEquals("ping", new String(outside.getInputStream().readNBytes(4)));
				}
			}
			finally
			{
				SshAgent.getInstance().cancelForwarding(rule, true);
			}
		}
	}

	// Start-up stops at the licence (no licence file here). Behind it the factory picks the SSH agent: the XSR
	// switch's key is blanked and reads as unset.
	@Test
	public void starterNeedsLicenceAndFactoryPicksSshAgent() throws Exception
	{
		new DmzAgentStarter().start();
		assertFalse(DmzAgentStarter.isLicensed());
		assertSame(SshAgent.getInstance(), DmzAgentFactory.getInstance().getAgent());
		DmzAgentFactory.resetInstance();
	}
}
