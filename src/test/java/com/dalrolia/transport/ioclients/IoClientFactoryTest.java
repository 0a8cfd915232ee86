package com.dalrolia.transport.ioclients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalrolia.transport.ioclients.tcpclient.TcpIoClientSettings;
import com.dalrolia.transport.ioclients.tcptlsclient.TcpTLSIoClientSettings;
import com.elronor.common.StopPoint;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.junit.Test;

public class IoClientFactoryTest
{
	// The client first reads the outbound-proxy switch from the data store: its key is blanked, so it reads as unset
	// and the client connects directly.
	@Test(timeout = 60000)
	public void tcpClientCarriesBytesOnLoopback() throws Exception
	{
		try (ServerSocket peer = new ServerSocket(0))
		{
			TcpIoClientSettings settings = new TcpIoClientSettings();
			settings.setHost("127.0.0.1");
			settings.setPort(peer.getLocalPort());
			IoClient client = IoClientFactory.getIoClient(1, settings);
			client.connect();
			try (Socket s = peer.accept())
			{
				client.send(ByteBuffer.wrap("ping".getBytes()));
				s.getOutputStream().write(s.getInputStream().readNBytes(4));
				assertEquals("ping", new String(client.read(4).array()));
			}
			client.disconnect();
		}
	}

	// send writes all remaining bytes of a heap buffer and consumes them, so a caller's send-until-empty loop ends.
	@Test(timeout = 60000)
	public void tcpClientSendConsumesHeapBuffer() throws Exception
	{
		try (ServerSocket peer = new ServerSocket(0))
		{
			TcpIoClientSettings settings = new TcpIoClientSettings();
			settings.setHost("127.0.0.1");
			settings.setPort(peer.getLocalPort());
			IoClient client = IoClientFactory.getIoClient(1, settings);
			client.connect();
			try (Socket s = peer.accept())
			{
				ByteBuffer buf = ByteBuffer.wrap("ping".getBytes());
				assertEquals(4, client.send(buf));
				assertEquals(0, buf.remaining());
				assertEquals("ping", new String(s.getInputStream().readNBytes(4)));
			}
			client.disconnect();
		}
	}

	// The TLS client builds its SSL security from the PSE of its settings before it connects; there is none.
	@Test(timeout = 60000)
	public void tlsClientStopsWithoutPse() throws Exception
	{
		TcpTLSIoClientSettings settings = new TcpTLSIoClientSettings();
		settings.setHost("127.0.0.1");
		settings.setPort(1);
		settings.setIntegration(true);
		settings.setSSLEnabled(true);
		try
		{
			IoClientFactory.getIoClient(2, settings).connect();
			fail();
		}
		catch (IllegalArgumentException e)
		{
			StopPoint.assertStopsIn(e, "SSLSecurity.<init>");
		}
	}
}
