package com.dalrolia.transport.http.server;

import com.dalrolia.util.StringUtil;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

/**
 * HTTP(s) server implementation wrapper.
 *
 */
public abstract class HttpServletEngine {
	/**
	 * Servlet engine to use. Default is Jetty if not set or can't be loaded.
	 */
	public static final String ENGINE_PROPERTY = decrypt(xorChars(""));

	private static String[] strings = {
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		};

	private static Logger logger = Logger.getLogger(decrypt(xorChars("")));

	/** my http(s) server settings */
	private HttpServerSettings settings;

	/**
	 * Construct from settings
	 *
	 * @param settings
	 *            settings for this server, must not be null.
	 */
	public HttpServletEngine(HttpServerSettings settings) {
		if (settings == null) {
			throw new IllegalArgumentException(strings[7]);
		}

		this.settings = settings;
	}

	/**
	 * Access settings used.
	 *
	 * @return HttpServerSettings for this server.
	 */
	public HttpServerSettings getSettings() {
		return this.settings;
	}

	/**
	 * Access SSL settings used.
	 *
	 * @return settings or null if not SSL.
	 */
	public HttpsServerSettings getSslSettings() {
		return this.isSsl() ? (HttpsServerSettings) getSettings() : null;
	}

	/**
	 * SSL or not.
	 *
	 * @return settings is HttpsServerSettings.
	 */
	public boolean isSsl() {
		return this.settings instanceof HttpsServerSettings;
	}

	/**
	 * Use the DMZ architecture.
	 */
	public boolean isSslDmzTerminated() {
		return this.getSslSettings().isSslDmzTerminated();
	}

	/**
	 * Start the server
	 *
	 * @throws HttpServerException
	 *             on errors
	 */
	public final void start() throws HttpServerException {
		doStart();
	}

	/**
	 * Stop the server
	 *
	 * @throws HttpServerException
	 *             on errors
	 */
	public final void stop() throws HttpServerException {
		doStop();
	}
	
	/** Impl start the server */
	protected void doStart() throws HttpServerException { }
	
	/** Impl stop the server */
	protected void doStop() throws HttpServerException { }

	/**
	 * Create HTTP(s) server from the settings instance.
	 *
	 * @param settings
	 *            class for this server.
	 * @return the configured engine, or Jetty if none is configured or it can't be loaded.
	 */
	public static HttpServletEngine createServer(HttpServerSettings settings) {
		if (logger.isDebugEnabled()) {
			logger.debug(strings[5] + settings);
		}

		final String engineClassName = System.getProperties().getProperty(ENGINE_PROPERTY);

		if (StringUtil.isNullEmptyOrBlank(engineClassName)) {
			logger.debug(strings[6]);

			return new Jetty(settings);
		} else {
			Class<?> executorClass = null;

			try {
				logger.info(strings[1] + engineClassName);
				Thread thread = Thread.currentThread();
				ClassLoader loader = thread.getContextClassLoader();
				executorClass = loader.loadClass(engineClassName);
				logger.debug(strings[2] + executorClass.getName());
			} catch (Exception classException) {
				logger.error(strings[4] + engineClassName + strings[3], classException);

				return new Jetty(settings);
			}

			try {
				Class<?>[] argumentTypes = { HttpServerSettings.class };
				Constructor<?> constructor = executorClass
						.getConstructor(argumentTypes);
				Object[] arguments = { settings };
				return (HttpServletEngine) constructor
						.newInstance(arguments);
			} catch (Exception instantiateException) {
				logger.error(strings[0] + executorClass.getName() + strings[3],
						instantiateException);

				return new Jetty(settings);
			}
		}
	}

	private static char[] xorChars(String string) {
		final char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x33;
		}
		return chars;
	}

	private static String decrypt(final char[] input) {
		char[] temp = input;
		for (int i = 0, len = temp.length; i < len; i++) {
			temp[i] = (char) (temp[i] ^ (i % 5 == 0 ? 0x45 : (i % 5 == 1 ? 0x1d
					: (i % 5 == 2 ? 0x6b : (i % 5 == 3 ? 0x3f : 0x33 )))));
		}

		return new String(temp).intern();
	}
}
