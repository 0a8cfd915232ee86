package com.dalrolia.transport.ioservers.x25server;

import com.dalrolia.transport.ioclients.x25client.X25IoClientImpl;
import com.dalrolia.transport.ioservers.IoServer;
import com.dalrolia.transport.ioservers.IoServerJob;
import com.dalrolia.transport.ioservers.IoServerJobFactory;
import com.dalrolia.transport.ioservers.IoServerJobThreadPool;
import com.dalrolia.transport.x25.X25Brick;
import com.dalrolia.util.EventedThread;
import com.dalrolia.util.NetUtil;

import de.dalrolia.lib.tlib.TlibException;
import de.dalrolia.lib.tlib.X25ListenInfo;
import de.dalrolia.tlib.server.TLibServer;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The server implementation for X.25 using XOT and a prebuilt library.
 * 
 * This the actual socket server implementation. It takes care of all aspects of listening on a socket and accepting
 * incoming connections then handing them to a job thread pool for processing.
 * 
 */
public final class X25IoServerImpl implements IoServer {
	/**
	 * The Log category.
	 */
	private static final Logger log = Logger
			.getLogger(decode(""));

	/**
	 * The accept thread.
	 */
	private AcceptThread acceptThread;

	/**
	 * Thread pool for communication connections to partners.
	 */
	private IoServerJobThreadPool jobThreadPool;

	/**
	 * The settings for the server. It contains configuration parameters such as port number and local address.
	 */
	private X25IoServerSettings settings;

	/**
	 * The TLib server to listen on for connections from the partners.
	 */
	private TLibServer tlibServer;

	/**
	 * The accept loop keeps running while this is true.
	 */
	private volatile boolean running = true;

	/**
	 * Millis to wait before retrying after an accept failure with rc 26.
	 */
	private static final int retryDelayMillis = 30000;

	/**
	 * The factory to use when getting new server jobs.
	 */
	private IoServerJobFactory jobFactory;

	public X25IoServerImpl(X25IoServerSettings serverSettings, IoServerJobFactory jobFac) {
		settings = serverSettings;
		jobFactory = jobFac;

		jobThreadPool = new IoServerJobThreadPool(settings.getMinServerJobThreads(),
				settings.getMaxServerJobThreads(), resolveServerName());
	}

	public void start() throws IOException, GeneralSecurityException {
		if (log.isDebugEnabled())
			log.debug(decode("") + resolveServerName()
					+ decode("") + settings.toString());

		// Only use the first host
		List<X25Brick> bricks = settings.getBricks();
		X25Brick host = bricks.get(0);

		tlibServer = new TLibServer(buildListenInfo(0),
				host.getSnmpCommunityPassword(), host.getSnmpPort(),
				host.getSyslogTableId());

		try {
			tlibServer.init();
			if (log.isDebugEnabled())
				log.debug(decode(""));
		} catch (TlibException ex) {
			IOException ioex;
			if (ex.getRc() == 22) {
				ioex = new IOException(decode(""));
			} else {
				ioex = new IOException(decode(""));
			}
			ioex.initCause(ex);
			throw ioex;
		}
		acceptThread = new AcceptThread(resolveServerName() + decode(""));
		acceptThread.start();
	}

	public void stop() throws IOException {
		running = false;

		tlibServer.stop();

		jobThreadPool.stopAllThreads();
	}

	/**
	 * The server accept thread. This thread listens for incoming connections from partners and hands them to the job
	 * thread pool.
	 */
	private class AcceptThread extends EventedThread {

		/**
		 * Creates a new instance of AcceptThread
		 */
		public AcceptThread(String threadName) {
			super(threadName);
		}

		/**
		 * The run method for this Thread. On an accept error with rc 26, sleep a bit before trying again.
		 */
		public void primRun() {
			while (running) {
				Socket socket = null;
				try {
					// Wait for a connection.
					socket = tlibServer.accept();
				} catch (IOException ioe) {
					if (running) {
						log.error(decodeThreadString("") + settings.getServerName()
								+ decodeThreadString(""), ioe);

						// Whenever the TlibException cause has rc 26, sleep before looping again
						if (ioe.getCause() != null
								&& ioe.getCause() instanceof TlibException
								&& ((TlibException) ioe.getCause()).getRc() == 26) {
							try {
								Thread.sleep(retryDelayMillis);
							} catch (InterruptedException ie) {
								// Ignore, no action needed
							}
						}
						continue;
					} else
						break;// Log iff we haven't been shutdown.
				}

				try {
					handleConnection(socket);
				} catch (Exception ex) {
					log.error(decodeThreadString("") + settings.getServerName()
							+ decodeThreadString(""), ex);
					// Have to put a catch all for Exception here because if one connection fails we don't want to kill
					// the server,
					// So here we want to gobble up any exception and log it.
				}
			}
		}

		/**
		 * Handle the connection from the partner system in a new thread.
		 * 
		 * @param socket
		 *            the socket to start the job with
		 * @throws java.io.IOException
		 *             if a communications error occurs
		 * @throws java.security.GeneralSecurityException
		 *             if a security error occurs
		 */
		protected void handleConnection(Socket socket) throws IOException, GeneralSecurityException {
			// Set the read timeout on the socket.
			socket.setSoTimeout(settings.getReadTimeout());

			if (log.isDebugEnabled()) {
				log.debug(resolveServerName() + decodeThreadString("") + socket.getRemoteSocketAddress());
			}

			startNewConnectionJob(socket);
		}
	}

	protected void startNewConnectionJob(Socket socket) throws IOException {
		// Get a new job and run the connection in the job thread pool.
		IoServerJob job = jobFactory.getNewInstance();
		job.setIoClient(new X25IoClientImpl(socket, settings.getMaximumDataSize()));
		jobThreadPool.executeJob(job);
	}

	/**
	 * Prepare the brick list structure that can be used to listen on this port.
	 * 
	 * @param index
	 *            the index of the data in the brick list.
	 * @return the x25brick listen info
	 */
	private X25ListenInfo buildListenInfo(int index) {
		X25ListenInfo listenInfo = new X25ListenInfo();
		// Host Name or IP Address set to the Interface name where we should listen
		listenInfo.setRfc1086HostNameOrIp(settings.getBricks().get(index).getHost());
		listenInfo.setX25OvertcpServerIp(NetUtil.getInstance().getIpForNetworkName());
		listenInfo.setPort(settings.getLocalPort());
		// Listen Address is our X121 Address that we listen for connections
		// on.
		listenInfo.setX121Address(settings.getListenAddress());
		if (settings.getWindowSize() > 0) {
			// if user specified then set the window size
			listenInfo.setX25ws(settings.getWindowSize());
		}
		if (settings.getPacketSize() > 0) {
			// if user specified then set the packet size
			listenInfo.setX25ps(settings.getPacketSize());
		}
		return listenInfo;
	}

	private String resolveServerName() {
		return settings.getServerName() == null ? getServerName() : settings.getServerName();
	}

	/**
	 * Return the server name.
	 * 
	 * @return the server name.
	 */
	public String getServerName() {
		return decode("");
	}

	/**
	 * Decodes an obfuscated string constant of this class.
	 */
	private static String decode(String s) {
		char[] cArray = stringToChars(s);
		for (int j = 0, length = cArray.length; j < length; j++) {
			cArray[j] ^= (j % 5) == 0 ? 'L' : (j % 5) == 1 ? 6 : (j % 5) == 2 ? 'H'
					: (j % 5) == 3 ? 7 : (j % 5) == 4 ? 11 : 106;
		}
		return new String(cArray).intern();
	}

	private static char[] stringToChars(String passwordStr) {
		char[] charArray = passwordStr.toCharArray();
		if (charArray.length == 1)
			charArray[0] ^= 11;
		return charArray;
	}

	/**
	 * Decodes an obfuscated string constant of the accept thread.
	 */
	private static String decodeThreadString(String s) {
		char[] cArray = threadStringToChars(s);
		for (int j = 0, length = cArray.length; j < length; j++) {
			cArray[j] ^= (j % 5) == 0 ? 52 : (j % 5) == 1 ? 53 : (j % 5) == 2 ? 55
					: (j % 5) == 3 ? 36 : 52;
		}
		return new String(cArray).intern();
	}

	private static char[] threadStringToChars(String str) {
		char[] charArray = str.toCharArray();
		if (charArray.length == 1)
			charArray[0] ^= 52;
		return charArray;
	}
}
