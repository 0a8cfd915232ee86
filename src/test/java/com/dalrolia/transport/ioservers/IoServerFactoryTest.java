package com.dalrolia.transport.ioservers;

import static org.junit.Assert.assertEquals;

import com.dalrolia.transport.ioclients.IoClient;
import com.dalrolia.transport.ioservers.tcpserver.TcpIoServerSettings;
import com.dalrolia.transport.ioservers.tcptlsserver.TcpTLSIoServerSettings;
import com.dalrolia.util.NetUtil;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class IoServerFactoryTest
{
	private static IoServerJobFactory echoJobs()
	{
		return new IoServerJobFactory() {
			public IoServerJob getNewInstance() {
				return new IoServerJob() {
					private IoClient client;
					public void setIoClient(IoClient ioClient) { client = ioClient; }
					public void execute() {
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
		try (ServerSocket probe = new ServerSocket(0)) { settings.setPort(probe.getLocalPort()); }
		IoServer server = IoServerFactory.getIoServer(1, settings, echoJobs());
		server.start();
		InetAddress bound = NetUtil.getInstance().getBindAddress();
		try (Socket peer = new Socket(bound == null ? InetAddress.getLoopbackAddress() : bound, settings.getPort()))
		{
			peer.getOutputStream().write("ping".getBytes());
			InputStream in = peer.getInputStream();
			assertEquals("ping", new String(in.readNBytes(4)));
			assertEquals(-1, in.read());
		}
		finally
		{
			server.stop();
		}
	}

	// A TLS server needs its personal certificate from the certificate store; without one the factory refuses the settings.
	@Test(expected = IoServerFactoryException.class)
	public void tlsServerNeedsPersonalCertificate() throws Exception
	{
		TcpTLSIoServerSettings settings = new TcpTLSIoServerSettings();
		settings.setPort(1);
		IoServerFactory.getIoServer(2, settings, echoJobs());
	}
}
