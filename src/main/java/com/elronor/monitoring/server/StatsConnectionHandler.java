package com.elronor.monitoring.server;

import com.dalrolia.util.EventedThread;
import com.dalrolia.util.HangThwarter;
import com.elronor.monitoring.config.JmxConfiguration;
import com.elronor.monitoring.server.config.ConfigManager;
import com.elronor.monitoring.server.config.StatsConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Handles a single connection from StatsClient to StatsServer and obtains statistics.
 * <p>
 * Communication is handled as follows:
 * <li> Handler sends the JVM components enabled on this server
 * <li> Client sends its server name
 * <li> Handler sends the configuration stored for that server
 * <li> Client sends configuration updates, which are stored, or statistics requests
 * <li> Handler returns the statistics for each request
 * <li> ... and so forth ...
 *
 */
class StatsConnectionHandler implements Runnable {
	private static final Logger logger = Logger.getLogger(decodeString(encodeChars("")));
	
	private boolean running = false;
	private StatsServer server;
	private Socket socket;
	private ObjectInputStream input;
	private ObjectOutputStream output;
	private static String[] strings = { decodeString(encodeChars("")),
                decodeString(encodeChars("")), decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")) };

	/**
	 * Instantiate a StatsConnectionHandler instance
	 */
	public StatsConnectionHandler(StatsServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	/**
	 * Start processing client's statistics requests
	 */
	public void start() {
		running = true;
		Thread thread = new EventedThread(this);
		thread.setName(strings[5]);
		thread.start();
	}

	/**
	 * Read requests from the client and return the statistics.
	 */
	public void run() {
		
		String address = null;
		logger.debug(strings[4]);
		try {
			output = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			
			// send configuration showing what jvm components are enabled on this server
			writeMessage(JmxConfiguration.getInstance().getEnabledComponents());
			
			// get name of this server
			address = (String)readMessage();
			logger.info(strings[2] + address);
			
			// add the server to the configuration, and get the configuration record
			StatsConfig config = ConfigManager.getInstance().getConfig(address);

			// send initial configuration for this server
			writeMessage(config);

			// handle server requests and set configuration updates until stopped
			while (running) {
				
				StatsMessage message = (StatsMessage)readMessage();
				if (message.isConfig()) {
					
					// store configuration
					ConfigManager.getInstance().setConfig(address, (StatsConfig)message);

				} else {

					// handle a request for statistics data on demand
					Object result = StatsCollector.getInstance().getStats((StatsRequest)message);
					writeMessage(result);
				}
			}

		} catch (Throwable th) {
			
			// if there is a communication error, hostname is unknown
			logger.info(strings[3] + address);
			
			logger.debug("", th);
			stop();
		} finally {
			server.done(this);
		}
	}

	/**
	 * Writes a message (request or result) to the client
	 */
	private void writeMessage(Object object) throws IOException {
		if (output == null) output = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		output.writeObject(object);
		output.flush();
		
		// don't cache objects by reference, so that clients see updates
		output.reset();
		logger.debug(strings[1] + object);
	}

	/**
	 * Reads a client request for statistics data
	 */
	private Object readMessage() throws IOException, ClassNotFoundException {
		
		if (input == null) {
			HangThwarter thwarter = new HangThwarter(socket, 60 * 1000L);
			thwarter.start();
			input = new ObjectInputStream(new BufferedInputStream(socket.getInputStream())) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isPermittedClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "class not permitted");
					}
					return super.resolveClass(desc);
				}
			};
			thwarter.done();
		}
		Object object = input.readObject();
		logger.debug(strings[0] + object);
		return object;
	}

	/**
	 * Whether a class may be read from the client: monitoring messages and the
	 * core language and collection types they are made of
	 */
	private static boolean isPermittedClass(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') i++;
		String element = name.substring(i);
		if (i > 0) {
			if (element.length() == 1) return true;
			if (element.startsWith("L") && element.endsWith(";")) {
				element = element.substring(1, element.length() - 1);
			}
		}
		if (element.startsWith("com.elronor.monitoring.")) return true;
		int dot = element.lastIndexOf('.');
		String pkg = dot < 0 ? "" : element.substring(0, dot);
		return pkg.equals("java.lang") || pkg.equals("java.util");
	}

	/**
	 * Stop processing statistics requests ...
	 */
	public void stop() {
		running = false;
		try {
			socket.close();
		}
		catch (IOException e) {
			// do nothing
		}
	}

	private static char[] encodeChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1)  chars[0] ^= 9;
                return chars; }
        private static String decodeString(char[] chars) {
                for (int i = 0, n = chars.length; i < n; i++)
                        chars[i] ^= (i % 5 == 0) ? 7 : (i % 5 == 1) ? 73 : (i % 5 == 2) ? 82 : (i % 5 == 3) ? 3 : 9;
                return new String(chars).intern();
        }
}
