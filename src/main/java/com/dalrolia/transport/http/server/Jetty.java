/*
 * Builds and runs an embedded Jetty 6 server from the HttpServerSettings held by the base class.
 * doStart creates the Server, then in order sets its thread pool, adds one connector, registers a
 * deployer per web-app directory, and applies the optional XML file. It then starts the server,
 * hides the server version and, under SSL, marks session cookies secure. start and stop share the
 * single server field, so doStop relies on doStart having created it. Log and message text comes
 * from a static array built at class load by xorChars and decrypt.
 */
package com.dalrolia.transport.http.server;

import com.dalrolia.util.StringUtil;
import com.elronor.util.io.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.log4j.Logger;
import org.mortbay.jetty.AbstractConnector;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.deployer.WebAppDeployer;
import org.mortbay.jetty.handler.HandlerList;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.security.SslSelectChannelConnector;
import org.mortbay.jetty.security.SslSocketConnector;
import org.mortbay.jetty.servlet.AbstractSessionManager;
import org.mortbay.jetty.webapp.WebAppContext;
import org.mortbay.thread.QueuedThreadPool;
import org.mortbay.xml.XmlConfiguration;

/**
 * Jetty server impl.
 *
 */
public class Jetty extends HttpServletEngine {
	/**
	 * Null until doStart runs; once set, later doStart calls return at once, and doStop stops this
	 * same instance.
	 */
	private Server server;

	/**
	 * Message fragments used by index throughout the class, so inserting or removing an entry
	 * shifts every later reference.
	 */
	private static String[] strings = {
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		};

	private static Logger log = Logger.getLogger(decrypt(xorChars("")));

	/**
	 * Jetty server impl
	 *
	 * @param settings server settings
	 */
	public Jetty(HttpServerSettings settings) {
		super(settings);
	}

	/**
	 * Start.
	 */
	@Override
	protected void doStart() throws HttpServerException {
		super.doStart();
		
		// A second start on the same object is a no-op rather than building a second Server.
		if (this.server != null) {
			return;
		}

		try {
			this.server = new Server();
			// The thread pool must be set before the server starts, and the connector and
			// deployers are attached before the XML step so the file can adjust them.
			configureThreadPool();
			final Connector connector = createConnector();
			this.server.addConnector(connector);
			deployWebApps(server);
			// Runs after the code's own setup, so values the XML file sets on the same server
			// replace those set above.
			configureXml();
			StringBuilder message = new StringBuilder(strings[22] + this + strings[19]
					+ isSsl() + strings[21] + getSettings().useNio());

			if (getSettings().getWebAppDirs() != null) {
				message.append(strings[23]);
				message.append(StringUtil.toString(getSettings().getWebAppDirs()));
			}

			log.info(message.toString());
			this.server.start();
		} catch (Exception startException) {
			throw new HttpServerException(strings[20] + this + strings[7] + startException, startException);
		}
		
		if (this.server != null) {
			// do not advertise the server version
			this.server.setSendServerVersion(false);
			
			// Only SSL servers get secure cookies; plain and DMZ-terminated setups leave them as
			// they are.
			if ( this.isSsl() ) {
				this.setSecureCookies();
			}

		}	
	}
	
	/**
	 * Turn on secure cookies
	 */
	protected void setSecureCookies() {
		// Contexts are created by the deployers that deployWebApp registers as life cycles, which
		// only run when the server starts, so this lookup has to follow server.start(). The search
		// descends into the HandlerLists those deployers fill.
		Handler[] h = this.server.getChildHandlersByClass(WebAppContext.class);

		if (h != null) {
			for (Handler handler : h) {
				if (handler instanceof WebAppContext) {
					this.enableSecureCookies((WebAppContext) handler);
				}
			}
		}
	}
	
	/**
	 * Enable secure cookies
	 * @param c web app context
	 */
	private void enableSecureCookies(WebAppContext c) {
		// Only the context whose path equals strings[1], ignoring case, is changed; any context
		// without a session handler or session manager is skipped.
		if ((c.getSessionHandler() != null)
				&& strings[1].equalsIgnoreCase(
						c.getContextPath())) {
			if (c.getSessionHandler().getSessionManager() != null) {
				((AbstractSessionManager) c.getSessionHandler()
						.getSessionManager()).setSecureCookies(true);
				log.info(strings[2]);
			}
		}		
	}

	/**
	 * Stop.
	 */
	@Override
	protected void doStop() throws HttpServerException {
		super.doStop();
		try {
			this.server.stop();
			log.info(strings[25] + this);
		} catch (Exception stopException) {
			throw new HttpServerException(strings[26] + this + strings[7]
					+ stopException.toString(), stopException);
		}
	}

	/** Configure thread pools */
	private void configureThreadPool() {
		QueuedThreadPool tp = new QueuedThreadPool();
		tp.setMinThreads(getSettings().getMinThreads());
		tp.setMaxThreads(getSettings().getMaxThreads());
		server.setThreadPool(tp);
	}

	private void deployWebApps(Server server) {
		String[] contextDirs = getSettings().getWebAppDirs();

		// A null or empty directory list deploys nothing, and the server still starts with just
		// its connector.
		if ((contextDirs == null) || (contextDirs.length == 0)) {
			log.debug(strings[24]
					+ this);
		} else {
			for (String contextDir : contextDirs) {
				deployWebApp(server, contextDir);
			}
		}
	}

	private void deployWebApp(Server server, String path) {
		// A missing directory is logged and skipped instead of failing the whole start.
		if (!new File(path).exists()) {
			log.warn(strings[6] + path);
			return;
		}

		log.debug(strings[5] + this + strings[3] + path);

		try {
			// Each directory gets its own deployer and HandlerList; extraction is on, so archives
			// are unpacked before being served.
			final WebAppDeployer wad = new WebAppDeployer();
			wad.setWebAppDir(path);
			wad.setExtract(true);
			configureDefaults(wad);
			HandlerList list = new HandlerList();
			wad.setContexts(list);
			server.addHandler(list);
			server.addLifeCycle(wad);
		} catch (Throwable webAppException) {
			// Catching Throwable keeps one bad directory from stopping deployment of the rest or
			// the server start.
			log.error(strings[4] + path
					+ strings[7] + webAppException, webAppException);
		}
	}

	private void configureDefaults(WebAppDeployer wad) {
		// A relative name is resolved against the process working directory; when absent, the
		// deployer's own default descriptor stays in use.
		String defaults = strings[14];
		File defaultFile = new File(defaults);

		if (!defaultFile.exists()) {
			log.warn(strings[13] + defaultFile.getAbsolutePath());
			return;
		}

		wad.setDefaultsDescriptor(defaults);
	}

	private void configureXml() throws HttpServerException {
		// optional XML configuration file
		if (getSettings().getConfigFile() == null) {
			// No config file configured means the server runs with the programmatic setup only.
			log.debug(strings[11]
					+ this);
			return;
		}

		try {
			log.debug(strings[10] + getSettings().getConfigFile());
			FileInputStream fis = new FileInputStream(getSettings()
					.getConfigFile());
			try {
				new XmlConfiguration(fis).configure(this.server);
			} catch (Exception configOverrideException) {
				throw new HttpServerException(strings[12]
						+ getSettings().getConfigFile() + strings[7]
						+ configOverrideException, configOverrideException);
			} finally {
				// Closed in finally, so the stream is released whether configure succeeds or
				// throws.
				IoUtil.close(fis);
			}
		} catch (FileNotFoundException doNotThrowException) {
			// A configured file that cannot be opened only logs a warning; a file that opens but
			// fails to apply aborts the start.
			log.warn(strings[8]
					+ this + strings[9] + getSettings().getConfigFile());
		}
	}

	/**
	 * Configure server connectors - ex ssl cert.
	 *
	 * @return connector
	 */
	private Connector createConnector() {
		Connector connector = null;
		
		// The && order matters: isSslDmzTerminated reads getSslSettings, which is null for non-SSL
		// settings. With SSL settings and DMZ termination on, a plain connector is built because a
		// proxy handles the encryption.
		if (isSsl() && !isSslDmzTerminated()) {
			connector = getSslConnector();
		} else {
			connector = createPlainConnector();
		}
		
		// Port, idle timeout and bind host apply alike to every connector type chosen above.
		connector.setPort(getSettings().getPort());
		connector.setMaxIdleTime(getSettings().getMaxReadTimeMs());
		connector.setHost(getSettings().getHostAddress());
		return connector;		
	}
	
	/**
	 * Create and configure a SSL Socket or Channel Connector
	 *
	 * @return nio or bio connector
	 */
	protected Connector getSslConnector() {
		log
				.debug(strings[27] + (getSettings().useNio() ? strings[18] : strings[17])
						+ strings[15] + this);
		SslSelectChannelConnector nioConnector = null;
		SslSocketConnector bioConnector = null;
		
		final HttpsServerSettings sslSettings = getSslSettings();

		// Four cases: NIO or blocking I/O, each from either the personal certificate or the key
		// store with its two passwords; the certificate wins when it is set.
		if (getSettings().useNio()) {
			// NIO SSL.
			if (sslSettings.getPersonalCertificate() == null) {
				nioConnector = new CrossworksSslChannelConnector(
						sslSettings.getKeyStore(), sslSettings
								.getKeyStorePassword(), sslSettings
								.getKeyPassword(), sslSettings.isOverrideSSL(), sslSettings.getSSLCiphersSuites());
			} else {
				nioConnector = new CrossworksSslChannelConnector(
						sslSettings.getPersonalCertificate(), sslSettings.isOverrideSSL(), sslSettings.getSSLCiphersSuites());
			}
			
			nioConnector.setSoLingerTime(getSettings().getMaxLingerTimeSecs());
			nioConnector.setNeedClientAuth(sslSettings.isClientAuthenticated());
			return nioConnector;
		} else {
			// BIO SSL.
			if (sslSettings.getPersonalCertificate() == null) {
				bioConnector = new CrossworksSslConnector(sslSettings.getKeyStore(),
						sslSettings.getKeyStorePassword(), sslSettings
								.getKeyPassword(), sslSettings.isOverrideSSL(), sslSettings.getSSLCiphersSuites());
			} else {
				bioConnector = new CrossworksSslConnector(
						sslSettings.getPersonalCertificate(), sslSettings.isOverrideSSL(), sslSettings.getSSLCiphersSuites());
			}
			bioConnector.setSoLingerTime(getSettings().getMaxLingerTimeSecs());
			bioConnector.setNeedClientAuth(sslSettings.isClientAuthenticated());
			return bioConnector;
		}		
	}

	/**
	 * Create tcp/ip non ssl connection.
	 *
	 * @return non ssl connector
	 */
	private AbstractConnector createPlainConnector() {
		AbstractConnector connector;
		log
				.debug(strings[16] + (getSettings().useNio() ? strings[18] : strings[17])
						+ strings[15] + this);

		if (getSettings().useNio()) {
			// NIO non SSL
			connector = new SelectChannelConnector();
		} else {
			// BIO non SSL
			connector = new SocketConnector();
		}

		// The plain path never sets client authentication, as that needs SSL.
		connector.setSoLingerTime(getSettings().getMaxLingerTimeSecs());
		return connector;
	}

	/**
	 * String
	 */
	@Override
	public String toString() {
		// Yields the transport type, a space, the host (or strings[0] when no host is set) and the
		// port with nothing between host and port.
		final StringBuilder buffer = new StringBuilder(getSettings()
				.getTransportType());
		buffer.append(" ");
		buffer.append(
				getSettings().getHostAddress() == null ? strings[0]
						: getSettings().getHostAddress()).append("");
		buffer.append(getSettings().getPort());
		return buffer.toString();
	}

	/**
	 * Only a one-character input is changed here, by XOR with 0x7a; longer inputs pass through
	 * untouched.
	 */
	private static char[] xorChars(String string) {
		final char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7a;
		}
		return chars;
	}

	private static String decrypt(final char[] input) {
		char[] temp = input;
		for (int i = 0, len = temp.length; i < len; i++) {
			// The key repeats every five positions, e.g. index 7 gives 7 % 5 = 2 and uses 0x37;
			// the array is changed in place and the result interned.
			temp[i] = (char) (temp[i] ^ (i % 5 == 0 ? 0x42 : (i % 5 == 1 ? 0x14
					: (i % 5 == 2 ? 0x37 : (i % 5 == 3 ? 0x17 : 0x7a )))));
		}

		return new String(temp).intern();
	}
}
