/*
 * Checks that IoServerFactory builds working servers by echoing four bytes through each one. A
 * shared job factory makes jobs that read four bytes from their IoClient, send them back and
 * disconnect. The TCP test talks to the server over a plain socket. The X.25 and ISDN tests pass
 * the same type number to both factories and run the pair through assertEchoes, which starts the
 * server and stops it in a finally block. The TLS test expects the factory to reject settings that
 * have no personal certificate.
 */
package com.dalrolia.transport.ioservers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalrolia.transport.ioclients.IoClient;
import com.dalrolia.transport.ioclients.IoClientFactory;
import com.dalrolia.transport.ioclients.isdnclient.IsdnIoClientSettings;
import com.dalrolia.transport.ioclients.x25client.X25IoClientSettings;
import com.dalrolia.transport.ioservers.isdnserver.IsdnIoServerSettings;
import com.dalrolia.transport.ioservers.tcpserver.TcpIoServerSettings;
import com.dalrolia.transport.ioservers.tcptlsserver.TcpTLSIoServerSettings;
import com.dalrolia.transport.ioservers.x25server.X25IoServerSettings;
import com.dalrolia.transport.isdn.IsdnLink;
import com.dalrolia.transport.x25.X25Brick;
import com.dalrolia.util.NetUtil;
import com.elronor.common.StopPoint;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.junit.Test;

public class IoServerFactoryTest
{
	private static IoServerJobFactory echoJobs()
	{
		// Each getNewInstance returns a fresh job, so the client field belongs to one connection
		// only. A peer must write four bytes before it gets a reply.
		return new IoServerJobFactory() {
			public IoServerJob getNewInstance() {
				return new IoServerJob() {
					private IoClient client;
					public void setIoClient(IoClient ioClient) { client = ioClient; }
					public void execute() {
						// execute declares no checked exceptions here, so a failure in read, send
						// or disconnect is rethrown wrapped in a RuntimeException.
						try { client.send(client.read(4)); client.disconnect(); } catch (Exception e) { throw new RuntimeException(e); }
					}
				};
			}
		};
	}

	// The server binds NetUtil's bind address (this machine's network name); each accepted socket goes to a pooled job.
	@Test(timeout = 60000)
	public void tcpServerCarriesBytesOnLoopback() throws Exception
	{
		TcpIoServerSettings settings = new TcpIoServerSettings();
		// Port 0 makes the OS pick a free port. The probe closes at the end of the try so the
		// server can bind that port.
		try (ServerSocket probe = new ServerSocket(0)) { settings.setPort(probe.getLocalPort()); }
		IoServer server = IoServerFactory.getIoServer(1, settings, echoJobs());
		server.start();
		InetAddress bound = NetUtil.getInstance().getBindAddress();
		// When NetUtil reports no bind address, the test connects to loopback instead.
		try (Socket peer = new Socket(bound == null ? InetAddress.getLoopbackAddress() : bound, settings.getPort()))
		{
			peer.getOutputStream().write("ping".getBytes());
			InputStream in = peer.getInputStream();
			assertEquals("ping", new String(in.readNBytes(4)));
			// The -1 shows that the job's disconnect closed the connection right after the echo.
			assertEquals(-1, in.read());
		}
		finally
		{
			// Stopping in finally releases the port even when an assertion fails.
			server.stop();
		}
	}

	private static int freePort() throws Exception
	{
		try (ServerSocket probe = new ServerSocket(0)) { return probe.getLocalPort(); }
	}

	/**
	 * The server starts before the client connects so that something is listening. The comparison
	 * uses the buffer's whole backing array, so read(4) must return exactly four bytes.
	 */
	private static void assertEchoes(IoServer server, IoClient client) throws Exception
	{
		server.start();
		try
		{
			client.connect();
			client.send(ByteBuffer.wrap("ping".getBytes()));
			assertEquals("ping", new String(client.read(4).array()));
			client.disconnect();
		}
		finally
		{
			server.stop();
		}
	}

	// X.25 over TCP: the server listens at this node's network address (loopback here) on its local port; the client
	// calls its brick at the port the brick's settings hand on, here the server's.
	@Test(timeout = 60000)
	public void x25ServerAndClientCarryBytesOnLoopback() throws Exception
	{
		X25Brick brick = new X25Brick();
		brick.setHost("127.0.0.1");
		brick.setSnmpCommunityPassword("public");
		X25IoServerSettings serverSettings = new X25IoServerSettings();
		serverSettings.addBrick(brick);
		// The client's remote NUA below is set to this same value, 12345.
		serverSettings.setListenAddress("12345");
		serverSettings.setLocalPort(freePort());
		// Following the comment above, the brick hands this port on to the client, so the client
		// calls the server's local port.
		brick.setSnmpPort(serverSettings.getLocalPort());
		X25IoClientSettings clientSettings = new X25IoClientSettings();
		clientSettings.addBrick(brick);
		clientSettings.setRemoteNUA("12345");
		assertEchoes(IoServerFactory.getIoServer(3, serverSettings, echoJobs()), IoClientFactory.getIoClient(3, clientSettings));
	}

	// ISDN: the server listens at its link's CAPI host and port; the client calls the same link.
	@Test(timeout = 60000)
	public void isdnServerAndClientCarryBytesOnLoopback() throws Exception
	{
		IsdnLink link = new IsdnLink();
		link.setHost("127.0.0.1");
		// The link is shared by server and client, so both use this CAPI port.
		link.setCapiPort(freePort());
		link.setController(1);
		IsdnIoServerSettings serverSettings = new IsdnIoServerSettings();
		serverSettings.addIsdnLink(link);
		serverSettings.setServerMSN("12345");
		IsdnIoClientSettings clientSettings = new IsdnIoClientSettings();
		clientSettings.addIsdnLink(link);
		// Matches the server MSN, 12345.
		clientSettings.setRemoteNumber("12345");
		assertEchoes(IoServerFactory.getIoServer(4, serverSettings, echoJobs()), IoClientFactory.getIoClient(4, clientSettings));
	}

	// A TLS server needs its personal certificate from the certificate store; without one the factory refuses the settings.
	@Test
	public void tlsServerNeedsPersonalCertificate() throws Exception
	{
		TcpTLSIoServerSettings settings = new TcpTLSIoServerSettings();
		settings.setPort(1);
		try
		{
			// Only the port is set and no certificate is given, so the factory is expected to
			// throw.
			IoServerFactory.getIoServer(2, settings, echoJobs());
			fail();
		}
		catch (IoServerFactoryException e)
		{
			// The exception must come from TcpTLSIoServerSettings.validate.
			StopPoint.assertStopsIn(e, "TcpTLSIoServerSettings.validate");
		}
	}
}
