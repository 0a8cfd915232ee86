package com.elronor.util.file;

import com.dalrolia.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Singleton class to hold the various file references. 
 *
 */
public class FileRegistry {

	
	private static final Logger logger = Logger.getLogger(FileRegistry.decodeString(FileRegistry.scrambleToChars("")));
	
	public static final File DEFAULT_FILE_REGISTRY 
		= new File(System.getProperties().getProperty(FileRegistry.decodeString(FileRegistry.scrambleToChars("")), 
				FileRegistry.decodeString(FileRegistry.scrambleToChars("")))
		+ FileRegistry.decodeString(FileRegistry.scrambleToChars("")));
	
	private static FileRegistry instance;
	
	// util variables
	private boolean initialized;
	private boolean classpathFallback = true;
	
	private Map files = new HashMap();

	
	public static FileRegistry getInstance() {
		
		if (instance == null)
			instance = new FileRegistry();
		
		return instance;
	}
	
	public static void resetInstance() {

		if (instance != null) {
			instance.cleanup();
			instance = null;
		}
	}
		
	
	/*
	 * start of documented public methods
	 */

	
	/**
	 * Initialize file registry. Does nothing if it is already initialized.
	 * 
	 * @throws InitializationException thrown if there are errors while initializing
	 *         the registry.
	 */
	public synchronized void initialize(File file, boolean useClasspathFileRegistry) throws InitializationException {
	
		// already initialized, just return
		if (initialized)
			return;

		this.classpathFallback = useClasspathFileRegistry;

		if(file == null) {
			throw new IllegalArgumentException(strings[26]);
		}

		if(!file.exists()) {
			throw new InitializationException(strings[28] + file);
		}

		if(!file.canRead()) {
			throw new InitializationException(strings[27] + file);
		}

		loadRegistry(file);

		checkFiles();
			
		initialized = true;
	}
	

	/**
	 * Determines whether or not initialize() has completed for this registry.
	 */
	public synchronized boolean isInitialized() {
		
		return initialized;
	}

	/**
	 * Attempts to return the file of the given name.  It first looks
	 * the name up in the registry, then tries the user defined path,
	 * and finally, if classpath fallback is enabled, searches the classpath.
	 * If none of these are successful, null is returned.
	 * 
	 * @param filename the name the file is registered under.
	 *                 
	 * @param userDefinedFilePath the user defined file path.
	 * 
	 * @return the file, or null if it could not be found.
	 */
	public File getFile(String filename, String userDefinedFilePath) {

		// First look this file up in the registry and get its file
		// path to search for.  This is preferred.
		File file = getRegisteredFile(filename);
		
		if(file != null) {
			if (logger.isDebugEnabled()) {
				logger.debug(strings[24] + filename);
			}
			return file;
		} 
		
		// If this file was not in the registry then look at 
		// his user defined path.
		file = resolveFile(userDefinedFilePath);

		if(file != null) {
			if (logger.isDebugEnabled()) {
				logger.debug(strings[21] + filename + strings[20] + userDefinedFilePath);
			}
			return file;
		}

		// If the file found in the registry and user defined
		// path do not contain the file, then search the
		// classpath.
		if (classpathFallback) {
			file = findOnClasspath(filename);
		}

		// If we successfully found this file then return it.
		if(file != null) {
			if (logger.isDebugEnabled()) {
				logger.debug(strings[22] + filename);
			}
			return file;
		}

		// We couldn't find the file.  Return null.
		logger.debug(strings[25] + filename + strings[23] + userDefinedFilePath + "");
		return null;
	}

	
	/**
	 * Attempts to return the file of the given name, without a user
	 * defined path.
	 * 
	 * An alternate method to this is "getFile(filename, userDefinedFilePath)".
	 * Use that method instead if you have a user defined path for the file.
	 * 
	 * @param filename the name the file is registered under.
	 * 
	 * @return the file, or null if it could not be found.
	 */

	public File getFile(String filename) {
		
		return getFile(filename, null);
	}


	/**
	 * Attempts to return an input stream of the file of the given name.
	 * The file is located as in getFile(filename, userDefinedFilePath); if no
	 * file is found and classpath fallback is enabled, the classpath resource
	 * stream is returned.
	 * 
	 * @param filename the name the file is registered under.
	 * 
	 * @param userDefinedFilePath the user defined file path.
	 * 
	 * @return the stream, or null if it could not be opened.
	 */
	public InputStream getFileAsStream(String filename, String userDefinedFilePath) {
		
		File file = getFile(filename, userDefinedFilePath);
		
		if (file != null)
			return openStream(file);
		
		if (classpathFallback)
			return openClasspathStream(filename);
		
		return null;
	}
	

	/**
	 * Attempts to return an input stream of the file of the given name,
	 * without a user defined path.
	 * 
	 * An alternate method to this is "getFileAsStream(filename, userDefinedFilePath)".
	 * Use that method instead if you have a user defined path for the file.
	 * 
	 * @param filename the name the file is registered under.
	 * 
	 * @return the stream, or null if it could not be opened.
	 */

	public InputStream getFileAsStream(String filename) {
		
		return getFileAsStream(filename, null);
	}
	
	
	/**
	 * Get the file registry.
	 * 
	 * @return the map of registered names to files.
	 */
	public Map getFileRegistry() {

		return files;
	}
	

	
	/*
	 * end of documented public methods
	 */

	
	private FileRegistry() {
		super();
	}
	
	
	// code to look up files

	
	/** 
	 * Look up a file by name in the registry.
	 * If the file is not in the registry return null.
	 * 
	 * @param filename the file name to lookup.
	 * @return the file object or null if not found.
	 */
	private File getRegisteredFile(String filename) {
		
		File file = (File) files.get(filename);
		if(file == null) {
			if (logger.isDebugEnabled()) {
				logger.debug(strings[16] + filename + "");
			}
			
			return null;
		}
		
		return file;
	}
	
	
	/**
	 * This will find the user defined file and return it.
	 * If we could not find the file then return null.
	 * 
	 * @param userDefinedFilePath the file path.
	 * 
	 * @return the file based on the user defined file path.
	 */
	private File resolveFile(String userDefinedFilePath) {

		// If this file is null or does not exist then return null.
		if (userDefinedFilePath == null)
			return null;
		
		File file = new File(userDefinedFilePath);
		if(!file.exists()) {
			return null;
		}
		
		return file;
	}
	
	
	/**
	 * Attempt to get a file from the classpath.  Logs a debug message
	 * if the resource is found.
	 * 
	 * @param filename the name of the file.
	 * @return the file from the classpath, or null if not found.
	 */
	private File findOnClasspath(String filename) {
		
		InputStream instream = null;

		URL url = Thread.currentThread().getContextClassLoader().getResource(filename);

		// if not found then return null.
		if(url == null)
			return null;
		
		// Attempt to build a file object.
		File path = null;
		if(strings[15].equalsIgnoreCase(url.getProtocol()))
			path = new File(url.getPath());
		
		// log the file
		if (logger.isDebugEnabled()) {
			logger.debug(strings[14] + filename + strings[9] + (path != null && path.exists()));
		}
		
		// return the found file or null, if not found.
		return path;
	}

	
	/** 
	 *  Open a file from the classpath.
	 *  
	 *  @param filename the filename to open.
	 *  @return the inputstream for the file or null of not found.
	 */
	private InputStream openClasspathStream(String filename) {

		return Thread.currentThread().getContextClassLoader().getResourceAsStream(filename);
	}


	/**
	 * Open a file input stream.
	 * 
	 * @param file the file to open.
	 * @return the FileInputStream for the given file, or null if it cannot be opened.
	 */
	private InputStream openStream(File file) {

		InputStream instream = null;
		
		try {
			instream = new FileInputStream(file);
		} catch (FileNotFoundException ex) {
			logger.warn(ex.getMessage());
		}
		
		return instream;
	}


	/*
	 * code to load registry from file
	 */
	

	private void loadRegistry(File file) throws InitializationException {
		
		// initialize the dom object
		
		String nodeName = strings[4]; 
		String nodeFile = strings[6];
		String attributeName = strings[8];
		String attributeFile = strings[5];
		String attributeDefault = strings[12];
		

		try {
		
			boolean validating = false;
			boolean ns = false;
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(validating);
			factory.setNamespaceAware(ns);
			// keep external entities out of the registry file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xmldoc = builder.parse(file);
		
			NodeList registry = xmldoc.getElementsByTagName(nodeName);
			
			// Make sure we have a file registry
			if (registry.getLength() != 1)
				throw new InitializationException(strings[2]);
			
			Element entries = (Element) registry.item(0);
			String defaultPath = entries.getAttribute(attributeName);
			File defaultPathFile = null;
			if (!StringUtil.isNullOrEmpty(defaultPath))
				defaultPathFile = new File(defaultPath);
			
			NodeList nodes = entries.getElementsByTagName(nodeFile);
			if (nodes.getLength() == 0)
				throw new InitializationException(strings[13]);
			
			for (int i=0; i<nodes.getLength(); i++) {
				
				Element entry = (Element) nodes.item(i);
				
				String filename = entry.getAttribute(attributeFile);
				requireAttribute(entry, attributeFile);
				
				String defaultname = entry.getAttribute(attributeDefault);
				requireAttribute(entry, attributeDefault);
				
				File f = new File(defaultname);
				
				if (!f.isAbsolute()) {
					f = new File(defaultPathFile, defaultname);
				}
				
				if (logger.isDebugEnabled()) {
					logger.debug(strings[11] + filename + strings[9] + f.exists());
				}
				
				if ( files.put(filename, f) != null) {
					logger.warn(strings[7] + filename);
				}
				
			}
			
		} catch (ParserConfigurationException ex) {
			throw new InitializationException(ex);
		} catch (SAXException ex) {
			throw new InitializationException(ex);
		} catch (IOException ex) {
			throw new InitializationException(ex);
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug(strings[3] + file + strings[10] + files);
		}

	}
	
	
	private void requireAttribute(Element entry, String attributeName) 
		throws InitializationException {
		
		String value = entry.getAttribute(attributeName);
		if (StringUtil.isNullOrEmpty(value)) {
			throw new InitializationException(strings[0] + attributeName + strings[1] + entry);
		}

	}
		
	

	private void checkFiles() {
		
		Iterator itr = files.entrySet().iterator();
		while(itr.hasNext()) {
			Map.Entry entry = (Map.Entry) itr.next();
			String filename = (String) entry.getKey();
			File file = (File) entry.getValue();
			if (!file.exists())
				logger.debug(strings[17] + filename + strings[19] + file);
			else if (!file.canRead())
				logger.warn(strings[18] + filename + strings[19] + file);
		}

	}

	
	/**
	 * Called when the instance is reset; currently holds nothing to release.
	 */
	private void cleanup() {
	}
	
	
	/**
	 * Exception to signal that initializing the file registry encountered a problem.
	 */
	public static class InitializationException extends Exception {

		static final long serialVersionUID = 6755564782013004567L;
		
		
		/**
		 * Create exception for a general initialization error.
		 */
		public InitializationException() {
			
			super();
		}
		

		/**
		 * Create exception with detailed description of the error.
		 * 
		 * @param s error explanation
		 */
		public InitializationException(String s) {
			
			super(s);
		}


		/**
		 * Create exception with detailed description of the error and
		 * another (underlying) exception that is the initial cause of this exception. 
		 * 
		 * @param s error explanation
		 * @param t a cause
		 */
		public InitializationException(String s, Throwable t) {
			
			super(s, t);
		}


		/**
		 * Create an exception that is caused by another (underlying) exception.
		 *
		 * @param t a cause
		 */
		public InitializationException(Throwable t) {
			
			super(t);
		}
		
	}
		
	private static String[] strings = { // String table for obfuscation
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
FileRegistry.decodeString(FileRegistry.scrambleToChars("")),
	};
	
	private static char[] scrambleToChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) { chars[0] ^= '@'; }
		return chars;
	}
	
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0:  chars[i] ^= 'b'; break;
				case 1:  chars[i] ^= 'v'; break;
				case 2:  chars[i] ^= '\\'; break;
				case 3:  chars[i] ^= 24; break;
				default: chars[i] ^= '@'; break;
			}
		}
		return new String(chars).intern();
	}
}
// vim: ts=4:sw=4
