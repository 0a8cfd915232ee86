/*
 * Checks that TcpIoServerImpl keeps accepting after handling one client socket fails. A subclass
 * swaps in a runner thread that closes the first accepted socket and still passes it to the normal
 * handling, so that handling throws. A latch that the job counts down shows the second connection
 * was served.
 */
package com.dalrolia.transport.ioservers.tcpserver;

import static org.junit.Assert.assertTrue;

import com.dalrolia.transport.ioclients.IoClient;
import com.dalrolia.transport.ioservers.IoServerJob;
import com.dalrolia.transport.ioservers.IoServerJobFactory;
import com.dalrolia.util.EventedThread;
import com.dalrolia.util.NetUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TcpIoServerImplTest
{
	// The first client is gone before the server sets its read timeout (the accepted socket is closed, so
	// setSoTimeout throws a SocketException); the server still accepts and serves the next client.
	@Test(timeout = 60000)
	public void serverKeepsAcceptingAfterOneClientFails() throws Exception
	{
		TcpIoServerSettings settings = new TcpIoServerSettings();
		try (ServerSocket probe = new ServerSocket(0)) { settings.setPort(probe.getLocalPort()); }
		final CountDownLatch served = new CountDownLatch(1);
		IoServerJobFactory jobs = new IoServerJobFactory() {
			public IoServerJob getNewInstance() {
				return new IoServerJob() {
					public void setIoClient(IoClient ioClient) { }
					public void execute() { served.countDown(); }
				};
			}
		};
		// Overriding newServerRunnerThread lets the test wrap the per-socket handling of the
		// runner.
		TcpIoServerImpl server = new TcpIoServerImpl(settings, jobs) {
			protected EventedThread newServerRunnerThread() {
				return new TcpIoServerRunnerThread("runner") {
					private boolean first = true;
					protected void handleClientSocketConnection(Socket s) throws IOException, GeneralSecurityException {
						// Only the first socket is closed. super is still called so that the
						// failure happens inside the real handling.
						if (first) { first = false; s.close(); }
						super.handleClientSocketConnection(s);
					}
				};
			}
		};
		server.start();
		InetAddress bound = NetUtil.getInstance().getBindAddress();
		// Connects to whatever address the server bound, or to loopback when NetUtil reports none.
		InetAddress host = bound == null ? InetAddress.getLoopbackAddress() : bound;
		// Both sockets stay open while the test waits. The first fails only because the server
		// closed its own end.
		try (Socket gone = new Socket(host, settings.getPort()); Socket next = new Socket(host, settings.getPort()))
		{
			assertTrue(served.await(10, TimeUnit.SECONDS));
		}
		finally
		{
			// Stopping in finally frees the port whether or not the latch was reached.
			server.stop();
		}
	}
}
