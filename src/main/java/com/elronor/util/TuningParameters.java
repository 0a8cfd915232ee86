package com.elronor.util;

import com.elronor.util.file.FileRegistry;
import com.elronor.util.file.FileWatchdog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class is used to retrieve various common parameter values such that not all of them are hard coded.  The actual implementation
 * of this class is quite basic. It is simply a wrapper around a Properties object.
 */
public class TuningParameters {

	private static final Logger logger = Logger.getLogger(decodeString(decToChars("")));
	/** instance */
	private static TuningParameters instance;

    /** path to the app's config file */
	private static final String configPath = decodeString(decToChars(""));

	/** Thread used to periodically check for config/properties file modification */
	private static ConfigWatchdog reloader;

	/** Properties object used to hold the values of the tuning parameters */
	private Properties properties = new Properties();

	private static String[] strings = { 
		decodeString(decToChars("")),
		decodeString(decToChars("")),
		decodeString(decToChars(""))
	};

	/**
	 * Lazily creates and loads the single instance of this class.
	 * @return The only instance of this class
	 */
	public synchronized static TuningParameters getInstance() {
		if (instance == null) {
			instance = new TuningParameters();
			instance.loadProperties(false);
		}
		return instance;
	}

	/**
	 * Request the current instance to stop monitoring the existing config file, and change to the newly created file.  This is used
	 * to hot change configuration parameters from the config file.
	 */
	public synchronized static void resetInstance() {
		if (instance != null) { // check to see if is no-op
			instance.stopWatchdog();
			instance = new TuningParameters();
			instance.loadProperties(false);
		}
		return;
	}

	/**
	 * Private constructor makes sure that only one instance of this class can ever exist
	 *
	 */
	private TuningParameters() {
	}

	/**
	 * Get a string representation of a tuning parameter
	 * @param param The parameter to get
	 * @param defaultValue A default value to return if the specified parameter was not set.
	 * @return The string representation of the tuning parameter.
	 */
	public String getString(String param, String defaultValue) {
		return properties.getProperty(param, defaultValue);
	}

	/**
	 * Get an integer representation of a tuning parameter
	 * @param param The parameter to get
	 * @param defaultValue A default value to return if the specified parameter was not set.
	 * @return The integer representation of the tuning parameter.
	 */
	public int getInteger(String param, int defaultValue) {
		return Integer.parseInt(properties.getProperty(param, Integer.toString(defaultValue)));
	}

	/**
	 * Get a double representation of a tuning parameter
	 * @param param The parameter to get
	 * @param defaultValue A default value to return if the specified parameter was not set.
	 * @return The double representation of the tuning parameter.
	 */
	public double getDouble(String param, double defaultValue) {
		return Double.parseDouble(properties.getProperty(param, Double.toString(defaultValue)));
	}

	/**
	 * Get an boolean representation of a tuning parameter
	 * @param param The parameter to get
	 * @param defaultValue A default value to return if the specified parameter was not set.
	 * @return The boolean representation of the tuning parameter.
	 */
	public boolean getBoolean(String param, boolean defaultValue) {
		return Boolean.valueOf(properties.getProperty(param, Boolean.toString(defaultValue)));
	}

	/**
	 * Set a tuning parameter.  It should generally be the case that this is used for testing purposes only.
	 * @param parameter The name of the parameter to set
	 * @param value The value of that parameter.
	 */
	public void set(String parameter, Object value) {
		properties.setProperty(parameter, value.toString());
		return;
	}

    /**
     * Load the tuning parameters from the resource file
     */
	private synchronized void loadProperties(boolean reload) {
		try {
			//load the config file through the file registry
			FileRegistry fileRegistry = FileRegistry.getInstance();
			try {
				fileRegistry.initialize(FileRegistry.DEFAULT_FILE_REGISTRY, false);
			} catch (FileRegistry.InitializationException e) {
			}
			InputStream tuningParameters = null;
			try {
				tuningParameters = fileRegistry.getFileAsStream(configPath);
				if (tuningParameters == null) throw new FileNotFoundException(configPath);
				properties.load(tuningParameters);
			} finally {
				if (tuningParameters != null) {
					tuningParameters.close();
				}
			}
			if (reload) {
				if (logger.isDebugEnabled()) {
					logger.debug(strings[2]);
				}
			} else {
				if (reloader == null) {
					// checks once a minute
					String absolutePath = fileRegistry.getFile(configPath).getPath();
					if (logger.isDebugEnabled()) {
						logger.debug(strings[1] + absolutePath);
					}
					reloader = new ConfigWatchdog(absolutePath, 60000L);
					reloader.start();
				}
			}
		} catch (IOException e) {
			logger.info(strings[0]);
		}
	}

	private void stopWatchdog() {
		reloader.requestStop();
		return;
	}

	class ConfigWatchdog extends FileWatchdog {

		/**
		 * @param filename
		 * @param delay
		 */
		ConfigWatchdog(String filename, long delay) {
			super(filename);
			setName(strings[1] + filename);
			setDelay(delay);
		}

		protected void requestStop() {
			stopped = true;
			setInterrupted(); // force the thing to wake up
		}

		protected boolean stopped = false;

		@Override
		public void doOnChange() {
			logger.debug(strings[0] + filename);
			if (!stopped) {
				getInstance().loadProperties(true);
			}
			return;
		}

		private static String[] strings = { decodeString(decToChars("")),
			decodeString(decToChars("")) 
		};

		private static char[] decToChars(String value) {
			char[] chars = value.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 105;
			}
			return chars;
		}

		private static String decodeString(char[] chars) {
			for (int i = 0, n = chars.length; i < n; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 47;
						break;
					case 1:
						key = 17;
						break;
					case 2:
						key = 102;
						break;
					case 3:
						key = 27;
						break;
					default:
						key = 105;
						break;
				}
				chars[i] ^= key;
			}
			return new String(chars).intern();
		}
	}

	private static char[] decToChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 89;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 56;
					break;
				case 2:
					key = 95;
					break;
				case 3:
					key = 120;
					break;
				default:
					key = 89;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
