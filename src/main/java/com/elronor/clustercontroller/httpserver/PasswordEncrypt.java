package com.elronor.clustercontroller.httpserver;

import com.dalrolia.util.StringUtil;
import com.elronor.clustercontroller.StartupServiceParamParser;
import com.elronor.persistence.configuration.Encryptor;
import com.elronor.util.file.FileRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class PasswordEncrypt {
	/** Full path of the configuration file */
	private static final String configFilePath;

	/** Default service name */
	private static final String defaultServiceName;

	/** Service marker */
	private static final String serviceMarker;

	/** Element holding the services */
	private static final String servicesElementName;

	/** Service element name */
	private static final String serviceElementName;

	/** Configuration filename */
	private static final String configFileName;

	/** Default port */
	private static final String defaultPort;

	/** Default keystore */
	public static final String DALROLIA_DEFAULT_KEYSTORE;

	/** Default key alias */
	private static final String defaultHostname;

	/** Affirmative answer */
	private static final String affirmativeAnswer;

	/** Parsed configuration document */
	private static Document document;

	/** Current service element */
	private static Element currentService;

	/** Current service list */
	private static List serviceList;

	/** Used to output the XML configuration file */
	private static XMLOutputter outputter;

	/** Configuration file */
	private static File configFile;

	/** Used to read in answers */
	private static BufferedReader inputReader;

	/** Parameter names and their default values for the prompts */
	private static String[][] promptValues;

	// Input Fields
	/** Port to run the web server on */
	private static String port;

	/** Keystore */
	private static String keystore;

	/** Key alias */
	private static String keyAlias;

	/** Keystore password */
	private static String keystorePassword;

	/** Key passphrase */
	private static String keyPassphrase;

	/** Confirmation choice */
	private static String confirmChoice;

	/** encrypted keystore password */
	private static String encryptedKeystorePassword;

	/** encrypted passphrase */
	private static String encryptedKeyPassphrase;

	/** no services */
	private static Boolean noServices;

	/** matching service count */
	private static int serviceCount;

	/** Logger instance */
	private static final Logger logger;

	/** Masked string table */
	private static String[] strings;

	static {
		String[] stringTable = new String[49];

		// default keystore name
		DALROLIA_DEFAULT_KEYSTORE = unmask(
				unmaskChars(""));
		// Default Service Name
		defaultServiceName = unmask(
				unmaskChars(""));
		// Service element name
		serviceElementName = unmask(
				unmaskChars(""));
		// positive answer
		affirmativeAnswer = unmask(
				unmaskChars(""));
		// Service marker
		serviceMarker = unmask(
				unmaskChars(""));
		// More variables
		defaultHostname = unmask(
				unmaskChars(""));
		defaultPort = unmask(
				unmaskChars(""));
		configFileName = unmask(
				unmaskChars(""));
		servicesElementName = unmask(
				unmaskChars(""));
		stringTable[0] = unmask(
				unmaskChars(""));
		stringTable[1] = unmask(
				unmaskChars(""));
		stringTable[2] = unmask(
				unmaskChars(""));
		stringTable[3] = unmask(
				unmaskChars(""));
		stringTable[4] = unmask(
				unmaskChars(""));
		stringTable[5] = unmask(
				unmaskChars(""));
		stringTable[6] = unmask(
				unmaskChars(""));
		stringTable[7] = unmask(
				unmaskChars(""));
		stringTable[8] = unmask(
				unmaskChars(""));
		stringTable[9] = unmask(
				unmaskChars(""));
		stringTable[10] = unmask(
				unmaskChars(""));
		stringTable[11] = unmask(
				unmaskChars(""));
		stringTable[12] = unmask(
				unmaskChars(""));
		stringTable[13] = unmask(
				unmaskChars(""));
		stringTable[14] = unmask(
				unmaskChars(""));
		stringTable[15] = unmask(
				unmaskChars(""));
		stringTable[16] = unmask(
				unmaskChars(""));
		stringTable[17] = unmask(
				unmaskChars(""));
		stringTable[18] = unmask(
				unmaskChars(""));
		stringTable[19] = unmask(
				unmaskChars(""));
		stringTable[20] = unmask(
				unmaskChars(""));
		stringTable[21] = unmask(
				unmaskChars(""));
		stringTable[22] = unmask(
				unmaskChars(""));
		stringTable[23] = unmask(
				unmaskChars(""));
		stringTable[24] = unmask(
				unmaskChars(""));
		stringTable[25] = unmask(
				unmaskChars(""));
		stringTable[26] = unmask(
				unmaskChars(""));
		stringTable[27] = unmask(
				unmaskChars(""));
		stringTable[28] = unmask(
				unmaskChars(""));
		stringTable[29] = unmask(
				unmaskChars(""));
		stringTable[30] = unmask(
				unmaskChars(""));
		stringTable[31] = unmask(
				unmaskChars(""));
		stringTable[32] = unmask(
				unmaskChars(""));
		stringTable[33] = unmask(
				unmaskChars(""));
		stringTable[34] = unmask(
				unmaskChars(""));
		stringTable[35] = unmask(
				unmaskChars(""));
		stringTable[36] = unmask(
				unmaskChars(""));
		stringTable[37] = unmask(
				unmaskChars(""));
		stringTable[38] = unmask(
				unmaskChars(""));
		stringTable[39] = unmask(
				unmaskChars(""));
		stringTable[40] = unmask(
				unmaskChars(""));
		stringTable[41] = unmask(
				unmaskChars(""));
		stringTable[42] = unmask(
				unmaskChars(""));
		stringTable[43] = unmask(
				unmaskChars(""));
		stringTable[44] = unmask(
				unmaskChars(""));
		stringTable[45] = unmask(
				unmaskChars(""));
		stringTable[46] = unmask(
				unmaskChars(""));
		stringTable[47] = unmask(
				unmaskChars(""));
		stringTable[48] = unmask(
				unmaskChars(""));
		strings = stringTable;

		configFilePath = System.getProperties().getProperty(strings[15], strings[16])
				+ configFileName;
		promptValues = new String[][] { { strings[17], "" },
				{ strings[21], "" }, { unmask(unmaskChars("")), "" },
				{ unmask(unmaskChars("")), "" },
				{ unmask(unmaskChars("")), "" },
				{ unmask(unmaskChars("")), "" } };
		port = null;
		keystore = null;
		keyAlias = null;
		keystorePassword = null;
		keyPassphrase = null;
		confirmChoice = null;
		encryptedKeystorePassword = null;
		encryptedKeyPassphrase = null;
		noServices = false;
		serviceCount = 0;
		logger = Logger.getLogger(unmask(
				unmaskChars("")));
	}

	/**
	 * Private constructor. Reads the XML document and detects any existing
	 * services.
	 * 
	 * @throws FileRegistry.InitializationException
	 *             - thrown when a File Registry error occurs
	 * @throws FileNotFoundException
	 *             - thrown from the File Registry when the file is not found
	 * @throws JDOMException
	 *             - thrown when a parse error occurs
	 */
	private PasswordEncrypt() throws FileRegistry.InitializationException,
			FileNotFoundException, JDOMException {
		this.readXMLDocument();
		noServices = this.detectAnyExistingHTTPSServices();
	}

	/**
	 * This main method will run a question/answer session to change the
	 * secure http server settings in the configuration file.
	 * 
	 * @param args
	 *            any argument prints the help text and exits
	 */
	public static void main(String[] args) {

		// if there are arguments present, help page
		if (args.length > 0) {
			if (args[0].equals(strings[37])) {
				System.out.println(strings[35]);
			} else {
				System.out.println(strings[32]);
				System.out.println(strings[33]);
			}
			System.exit(1);
		}

		try {
			if (!confirmContinue()) {
				System.exit(0);
			}

			new PasswordEncrypt().configureServices();

		} catch (Exception ex) {
			String errorMsg = strings[36];
			logger.warn(errorMsg, ex);
			System.out.println(errorMsg + strings[34] + ex);
		}

		System.exit(0);
	}

	/**
	 * Confirm that we are to continue the dialog.
	 * 
	 * @return true if the user answered affirmatively
	 */
	private static Boolean confirmContinue() throws IOException {
		BufferedReader yRead = new BufferedReader(new InputStreamReader(
				System.in));

		System.out.println(strings[12]);
		System.out.println(strings[11]);
		System.out.println(strings[10]);
		System.out.print(strings[9]);

		// Get their answer and output appropriately
		return yRead.readLine().trim().toLowerCase()
				.equals(strings[8]);
	}

	/**
	 * Locates the configuration file using the FileRegistry and parses it.
	 * 
	 * @throws FileRegistry.InitializationException
	 *             - thrown when a File Registry error occurs
	 * @throws FileNotFoundException
	 *             - thrown when the configuration file is not found
	 * @throws JDOMException
	 *             - thrown when a parse error occurs
	 */
	private void readXMLDocument() throws FileRegistry.InitializationException,
			FileNotFoundException, JDOMException {
		FileRegistry fileRegistry = FileRegistry.getInstance();
		fileRegistry.initialize(new File(System.getProperties().getProperty(strings[15],
				(strings[16])) + strings[13]), false);

		// Read in the configuration file
		configFile = fileRegistry.getFile(configFileName, configFilePath);
		if (configFile == null) {
			throw new FileNotFoundException(strings[14]);
		}

		// Build the document with Builder.
		try {
			document = new SAXBuilder().build(new FileInputStream(configFile));
		} catch (IOException e) {
			throw new JDOMException(e.getMessage(), e);
		}
	}

	/**
	 * Counts the services that carry the service marker.
	 * 
	 * @return - Boolean, true if there are no servers of this type in the
	 *         existing configuration.
	 */
	public Boolean detectAnyExistingHTTPSServices() {

		serviceList = document.getRootElement().getChild(servicesElementName)
				.getChildren(serviceElementName);

		Iterator xmlIter = serviceList.iterator();
		while (xmlIter.hasNext()) {
			currentService = (Element) xmlIter.next();
			if (currentService.getAttributeValue((strings[7]))
					.indexOf(serviceMarker) != -1) {
				serviceCount++;
			}
		}

		return serviceCount == 0;
	}

	/**
	 * This is the main driver. If there is no matching service a new one is
	 * created, otherwise each matching service is updated using its current
	 * values as the defaults.
	 */
	private void configureServices() throws IOException, Exception,
			StartupServiceParamParser.ParseException {
		if (noServices) {

			// Set defaults for a new service
			resetPromptDefaults();

			promptEncryptAndWrite();
		} else {
			Iterator xmlIter = new ArrayList(serviceList).iterator();
			while (xmlIter.hasNext()) {
				currentService = (Element) xmlIter.next();

				if (currentService.getAttributeValue((strings[7]))
						.indexOf(serviceMarker) != -1) {
					resetPromptDefaults();

					parseXMLParamString(currentService
							.getAttributeValue((strings[3])));
					promptEncryptAndWrite();
				}
			}

		}
	}

	/**
	 * Prompts for the values, encrypts the passwords and writes the
	 * configuration file.
	 * 
	 * @throws IOException
	 * @throws StartupServiceParamParser.ParseException
	 * @throws Exception
	 */
	private void promptEncryptAndWrite() throws IOException, Exception,
			StartupServiceParamParser.ParseException {
		askUserForInput();
		System.out.println(strings[31]);
		// Encrypt the passwords, put them in their rightful places
		encryptedKeystorePassword = encrypt(keystorePassword);
		encryptedKeyPassphrase = encrypt(keyPassphrase);
		writeStartupXMLDocumentToFile();
	}

	/**
	 * Reset the prompt defaults; a new service gets the built-in defaults.
	 */
	private void resetPromptDefaults() {
		promptValues[3][1] = null;
		promptValues[4][1] = null;
		if (noServices) {
			promptValues[0][1] = defaultPort;
			promptValues[1][1] = DALROLIA_DEFAULT_KEYSTORE;
			promptValues[2][1] = defaultHostname;
			promptValues[5][1] = affirmativeAnswer;
		} else {
			promptValues[0][1] = null;
			promptValues[1][1] = null;
			promptValues[2][1] = null;
			promptValues[5][1] = null;
		}
	}

	/**
	 * execute the prompts based on null value or non null.
	 */
	public void askUserForInput() throws IOException {
		inputReader = new BufferedReader(new InputStreamReader(System.in));
		// port - digits only
		System.out.print(strings[42]
				+ promptValues[0][1] + strings[38]);
		port = readUserInput(promptValues[0][1],
				strings[23]);

		// keystore
		System.out.print(strings[40]
				+ promptValues[1][1] + strings[38]);
		keystore = readUserInput(promptValues[1][1],
				strings[25]);

		// key alias
		if (noServices) {
			System.out.print(strings[47]
					+ promptValues[2][1] + strings[38]);
			keyAlias = readUserInput(null, strings[25]);
		} else if (promptValues[2][1] == null) {
			System.out.print(strings[46]);
			keyAlias = readUserInput(null, strings[25]);
		} else {
			System.out.print(strings[47]
					+ promptValues[2][1] + strings[38]);
			keyAlias = readUserInput(promptValues[2][1], strings[25]);
		}

		// keystore password
		if (promptValues[3][1] == null) {
			System.out.print(strings[48]);
			keystorePassword = readUserInput(null, strings[27]);
		} else {
			System.out.print(strings[45]
					+ promptValues[3][1] + strings[38]);
			keystorePassword = readUserInput(promptValues[3][1], strings[27]);
		}

		// passphrase password
		if (promptValues[4][1] == null) {
			System.out.print(strings[44]);
			keyPassphrase = readUserInput(null, strings[27]);
		} else {
			System.out.print(strings[43]
					+ promptValues[4][1] + strings[38]);
			keyPassphrase = readUserInput(promptValues[4][1], strings[27]);
		}

		// confirm choice
		if (noServices) {
			System.out.print(strings[41]
					+ promptValues[5][1] + strings[38]);
			confirmChoice = readUserInput(null, strings[28]);
		} else if (promptValues[5][1] == null) {
			System.out.print(strings[39]);
			confirmChoice = readUserInput(null, strings[28]);
		} else {
			System.out.print(strings[41]
					+ promptValues[5][1] + strings[38]);
			confirmChoice = readUserInput(promptValues[5][1],
					strings[28]);
		}

	}

	/**
	 * Reads a line of user input, validating it and re-prompting until it is
	 * accepted.
	 * 
	 * @param defaultValue
	 *            value to use if nothing is input.
	 * @param validateOption
	 *            used by the validation function as an identifier for validation
	 *            testing
	 * @return String the accepted value
	 */
	public String readUserInput(String defaultValue,
			String validateOption) throws IOException {
		// set the inputValue to null
		String inputValue = null;
		// loop control boolean
		Boolean verified = false;

		while (!verified) {
			inputValue = inputReader.readLine();

			// Blank input takes the default value
			if (validateOption.equals(strings[25])) {
				if (StringUtil.isNullEmptyOrBlank(inputValue)) {
					inputValue = defaultValue;
				}

				verified = true;
			}

			if (validateOption.equals(strings[23])
					|| validateOption.equals(strings[28])) {
				// Check if the variable is null
				if (StringUtil.isNullEmptyOrBlank(inputValue)) {
					// this case is if the value is a default
					inputValue = defaultValue;
					verified = true;
				} else if (validateOption.equals(strings[28])) {
					// the answer must match one of the accepted strings,
					// else reprompt
					if (inputValue.toLowerCase().equals(
							strings[30])
							|| inputValue.toLowerCase().equals(
									affirmativeAnswer)) {
						verified = true;
					} else {
						System.out.print(strings[29]);
					}
				} else if (validateOption.equals(strings[23])) {
					// Check if the value is a number only
					int valueIsNumber = 1;
					for (int i = 0; i < inputValue.length(); i++) {
						if (!Character.isDigit(inputValue.charAt(i))) {
							valueIsNumber = 0;
						}
					}
					if (valueIsNumber != 0) {
						verified = true;
					} else {
						System.out.print(strings[24]);
					}
				}
			}
			if (validateOption.equals(strings[27])) {
				if (!(StringUtil.isNullEmptyOrBlank(inputValue))) {
					verified = true;
				} else {
					if (defaultValue == null) {
						System.out.print(strings[26]);
					} else {
						// this case is if the value is a default
						inputValue = defaultValue;
						verified = true;
					}
				}
			}
		}

		// return the value
		return inputValue;
	}

	/**
	 * Will check to see if we can either encrypt or simply base64 encode if
	 * encryption is not possible.
	 * 
	 * @param passWord
	 *            Plain text password to be encrypted
	 */
	public String encrypt(String passWord) throws Exception {
		if (Encryptor.canEncrypt()) {
			return Encryptor.encryptString(passWord);
		}
		return Encryptor.base64EncodeString(passWord);
	}

	/**
	 * This will check to see if we already have a built XMLOutputter.
	 * 
	 * @return - XMLOutputter - existing if not null, new if null
	 */
	public XMLOutputter getInstanceOfXMLOutputter() {
		if (outputter == null) {
			// Build the output instance if this is the first time into
			// this section
			outputter = new XMLOutputter();
		}

		return outputter;
	}

	/**
	 * Writes the service parameters taken from the user prompts to the
	 * configuration file.
	 * 
	 * @throws IOException
	 *             when unable to write the file
	 * @throws FileNotFoundException
	 *             thrown when the configuration file cannot be opened
	 */
	public void writeStartupXMLDocumentToFile() throws FileNotFoundException,
			IOException {
		String keyStoreFile = strings[6] + keystore;
		String keyAliasHolder = null;
		if (keyAlias != null) {
			keyAliasHolder = strings[1] + keyAlias;
		}
		String keyStorePw = strings[0] + encryptedKeystorePassword + "";
		String keyPassw = strings[5] + encryptedKeyPassphrase + "";
		String confirmChoiceHolder = null;
		if (confirmChoice != null) {
			confirmChoiceHolder = strings[4] + confirmChoice;
		}

		// if there are no http servers configured, make a new instance
		if (noServices) {

			Element newServiceElement = new Element(serviceElementName);

			newServiceElement.setAttribute(strings[7], defaultServiceName);

			newServiceElement
					.setAttribute(strings[3], strings[2] + port
							+ keyStoreFile
							+ (keyAliasHolder != null ? keyAliasHolder : "")
							+ keyStorePw + keyPassw
							+ (confirmChoiceHolder != null ? confirmChoiceHolder
									: ""));

			document.getRootElement().getChild(servicesElementName).addContent(
					newServiceElement);
		} else {
			// replace the existing service element

			document.getRootElement().getChild(servicesElementName)
					.removeContent(currentService);

			currentService.setAttribute(strings[3], strings[2] + port
					+ keyStoreFile
					+ (keyAliasHolder != null ? keyAliasHolder : "")
					+ keyStorePw + keyPassw
					+ (confirmChoiceHolder != null ? confirmChoiceHolder : ""));

			document.getRootElement().getChild(servicesElementName)
					.addContent(currentService);
		}

		// Write the new file
		getInstanceOfXMLOutputter().output(document,
				new FileOutputStream(configFile));

	}

	/**
	 * Parses the service parameter string and uses its values as the prompt
	 * defaults.
	 * 
	 * @param s
	 *            the web server startup string
	 * @throws StartupServiceParamParser.ParseException
	 *             - thrown when a parsing error occurs
	 */
	public void parseXMLParamString(String s)
			throws StartupServiceParamParser.ParseException {
		// builds a map of name value pairs from the passed string

		StartupServiceParamParser parser;
		parser = new StartupServiceParamParser(s);

		Map propVals = parser.parse();
		promptValues[0][1] = (String) propVals.get(strings[17]);
		promptValues[1][1] = (String) propVals.get(strings[21]);
		promptValues[2][1] = (String) propVals.get(strings[22]);
		promptValues[3][1] = (String) propVals.get(strings[20]);
		promptValues[4][1] = (String) propVals.get(strings[19]);
		promptValues[5][1] = (String) propVals.get(strings[18]);

	}

	/**
	 * First step of unmasking a stored string.
	 * 
	 * @param str
	 *            Representation of masked string.
	 * @return Characters of the masked string.
	 */
	private static char[] unmaskChars(final String str) {
		char[] t = str.toCharArray();
		if (t.length == 1) {
			t[0] ^= (char) 1;
		}
		return t;
	}

	/**
	 * Custom unmask.
	 * 
	 * @param cs
	 *            Characters of the masked string.
	 * @return Unmasked string.
	 */
	private static String unmask(final char[] cs) {
		for (int i = 0; i < cs.length; i += 1) {
			switch (i % 5) {
			case 0:
				cs[i] = (char) (cs[i] ^ 0x1d);
				break;
			case 1:
				cs[i] = (char) (cs[i] ^ 0x72);
				break;
			case 2:
				cs[i] = (char) (cs[i] ^ 0x59);
				break;
			case 3:
				cs[i] = (char) (cs[i] ^ 0x13);
				break;
			default:
				cs[i] = (char) (cs[i] ^ 0x01);
			}

		}
		return new String(cs).intern();
	}
}
