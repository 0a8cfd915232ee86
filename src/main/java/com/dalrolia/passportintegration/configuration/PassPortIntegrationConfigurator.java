/*
 * Turns command-line option/value pairs into a configuration text and writes it to the
 * PassPortIntegrationConfiguration defaults path. main checks for a help request first; otherwise
 * writeConfiguration runs parseArguments, buildConfigText and writeFile in that order, and the
 * instance fields carry the parsed values between them. The next* helpers take each option's value
 * from a shared iterator and convert it to a string, Boolean, Integer or encrypted string. They
 * raise IllegalArgumentException on bad input, which parseArguments turns into usage output and
 * exit status 1. The option names, the usage and message texts, the output fragments and the
 * logger name are all built once in the static initializer by an XOR routine at the end of the
 * class.
 */
package com.dalrolia.passportintegration.configuration;

import com.elronor.persistence.configuration.Encryptor;
import com.elronor.util.io.IoUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Provides configuration of the PassPort integration.
 */
public class PassPortIntegrationConfigurator {

	/**
	 * Every configuration field starts null, meaning the option was not given. parseArguments sets
	 * a field when its option appears, and a repeated option overwrites the earlier value.
	 * buildConfigText writes only the fields that are non-null.
	 */
	private String serverHostNames = null;

	// ---- AM integration

	private Boolean isAmIntegrated = null;

	/**
	 * Port and interval fields hold whatever parseInt accepts, with no range check, so values such
	 * as 0 or -1 are written as given.
	 */
	private Integer amPort = null;

	private Boolean isAmPortSsl = null;

	private String amComponentGroup = null;

	private String amComponentName = null;

	private String amComponentId = null;

	private String amComponentVersion = null;

	// ---- PM integration

	private Boolean isPmIntegrated = null;

	private Integer pmPort = null;

	private Boolean isPmPortSsl = null;

	private Integer pmPollIntervalSeconds = null;

	private String pmUserLogin = null;

	/**
	 * Holds the result of Encryptor.encryptString rather than the typed text, and that encrypted
	 * form is what reaches the file.
	 */
	private String pmUserPassword = null;

	// ---- PS integration

	private Boolean isPsIntegrated = null;

	private Integer psPort = null;

	private Boolean isPsPortSsl = null;

	private String psUserLogin = null;

	private String psUserPassword = null;

	//
	// Command-Line Options not in the configuration file:
	//

	protected static final String OPTION_HELP_1;

	/**
	 * Either help option, matched ignoring case anywhere in the argument list, makes main print
	 * the usage text instead of writing a file.
	 */
	protected static final String OPTION_HELP_2;

	//
	// Command-Line Options that are also in the configuration file:
	//

	protected static final String OPTION_SERVER_HOST_NAMES;

	/**
	 * Each of these option names is matched ignoring case and consumes the single token after it
	 * as its value.
	 */
	protected static final String OPTION_IS_AM_INTEGRATED;

	protected static final String OPTION_AM_PORT;

	protected static final String OPTION_IS_AM_PORT_SSL;

	protected static final String OPTION_AM_COMPONENT_GROUP;

	protected static final String OPTION_AM_COMPONENT_NAME;

	protected static final String OPTION_AM_COMPONENT_ID;

	protected static final String OPTION_AM_COMPONENT_VERSION;

	protected static final String OPTION_IS_PM_INTEGRATED;

	protected static final String OPTION_PM_PORT;

	protected static final String OPTION_IS_PM_PORT_SSL;

	protected static final String OPTION_PM_POLL_INTERVAL_SECONDS;

	protected static final String OPTION_PM_USER_LOGIN;

	protected static final String OPTION_PM_USER_PASSWORD;

	protected static final String OPTION_IS_PS_INTEGRATED;

	protected static final String OPTION_PS_PORT;

	protected static final String OPTION_IS_PS_PORT_SSL;

	protected static final String OPTION_PS_USER_LOGIN;

	protected static final String OPTION_PS_USER_PASSWORD;

	/**
	 * Usage text printed for help requests and argument errors.
	 */
	private static final String usageText;

	private static final Logger logger;

	// --------------------------------------------------------------------------------

	/**
	 * Main command-line method.
	 */
	public static void main(String[] args) {

		PassPortIntegrationConfigurator configurator = new PassPortIntegrationConfigurator();

		// Help is checked before any parsing, so a help option prints the usage even when other,
		// possibly invalid, options are present, and no file is written.
		if (configurator.isHelpRequested(args)) {

			System.out.println(usageText);

		} else {

			// Write the configuration file
			configurator.writeConfiguration(args);
		}
	}

	/**
	 * Returns true when no arguments are given or a help option is present.
	 */
	private boolean isHelpRequested(String[] args) {

		boolean isHelpRequested = false;

		// An empty argument list counts as a help request, so running without arguments never
		// writes the file.
		if (args.length == 0) {

			isHelpRequested = true;

		} else {

			for (String arg : args) {
				if (OPTION_HELP_1.equalsIgnoreCase(arg) || OPTION_HELP_2.equalsIgnoreCase(arg)) {
					isHelpRequested = true;
					break;
				}
			}
		}

		return isHelpRequested;
	}

	/**
	 * Parses the arguments and writes the configuration file.
	 */
	private void writeConfiguration(String[] args) {

		// The order matters because parsing fills the fields that buildConfigText reads.
		// parseArguments exits the JVM on a bad argument, so nothing is written in that case.
		parseArguments(args);
		String configurationText = buildConfigText();
		writeFile(configurationText);
	}

	/**
	 * Reads option/value pairs; on an invalid argument prints the usage and exits.
	 */
	private void parseArguments(String[] args) {

		try {

			// The iterator is shared with the next* helpers, which advance it to consume each
			// option's value, so the loop's next call sees the token after that value.
			Iterator<String> i = Arrays.asList(args).iterator();

			while (i.hasNext()) {

				String arg = i.next();

				// An argument matching none of the options is skipped, and the token after it is
				// then tested as an option itself.
				if (OPTION_SERVER_HOST_NAMES.equalsIgnoreCase(arg))
					this.serverHostNames = nextValue(arg, i);
				else if (OPTION_IS_AM_INTEGRATED.equalsIgnoreCase(arg))
					this.isAmIntegrated = nextBoolean(arg, i);
				else if (OPTION_AM_PORT.equalsIgnoreCase(arg))
					this.amPort = nextInteger(arg, i);
				else if (OPTION_IS_AM_PORT_SSL.equalsIgnoreCase(arg))
					this.isAmPortSsl = nextBoolean(arg, i);
				else if (OPTION_AM_COMPONENT_GROUP.equalsIgnoreCase(arg))
					this.amComponentGroup = nextValue(arg, i);
				else if (OPTION_AM_COMPONENT_NAME.equalsIgnoreCase(arg))
					this.amComponentName = nextValue(arg, i);
				else if (OPTION_AM_COMPONENT_ID.equalsIgnoreCase(arg))
					this.amComponentId = nextValue(arg, i);
				else if (OPTION_AM_COMPONENT_VERSION.equalsIgnoreCase(arg))
					this.amComponentVersion = nextValue(arg, i);
				else if (OPTION_IS_PM_INTEGRATED.equalsIgnoreCase(arg))
					this.isPmIntegrated = nextBoolean(arg, i);
				else if (OPTION_PM_PORT.equalsIgnoreCase(arg))
					this.pmPort = nextInteger(arg, i);
				else if (OPTION_IS_PM_PORT_SSL.equalsIgnoreCase(arg))
					this.isPmPortSsl = nextBoolean(arg, i);
				else if (OPTION_PM_POLL_INTERVAL_SECONDS.equalsIgnoreCase(arg))
					this.pmPollIntervalSeconds = nextInteger(arg, i);
				else if (OPTION_PM_USER_LOGIN.equalsIgnoreCase(arg))
					this.pmUserLogin = nextValue(arg, i);
				else if (OPTION_PM_USER_PASSWORD.equalsIgnoreCase(arg))
					this.pmUserPassword = nextEncryptedValue(arg, i);
				else if (OPTION_IS_PS_INTEGRATED.equalsIgnoreCase(arg))
					this.isPsIntegrated = nextBoolean(arg, i);
				else if (OPTION_PS_PORT.equalsIgnoreCase(arg))
					this.psPort = nextInteger(arg, i);
				else if (OPTION_IS_PS_PORT_SSL.equalsIgnoreCase(arg))
					this.isPsPortSsl = nextBoolean(arg, i);
				else if (OPTION_PS_USER_LOGIN.equalsIgnoreCase(arg))
					this.psUserLogin = nextValue(arg, i);
				else if (OPTION_PS_USER_PASSWORD.equalsIgnoreCase(arg))
					this.psUserPassword = nextEncryptedValue(arg, i);
			}

		} catch (IllegalArgumentException e) {

			// Reached from any next* helper's IllegalArgumentException. The specific message goes
			// first, then the usage text, and the process ends with status 1 before anything is
			// built or written.
			System.err.println(e.getMessage());
			System.err.println(usageText);
			System.exit(1);
		}
	}

	/**
	 * Returns the value following an option, or fails if it is missing.
	 */
	private String nextValue(String option, Iterator<String> i) {

		String value;

		// When the option is the last argument there is no value, and the exception message is
		// table entry 2 followed by the option name.
		if (i.hasNext()) {

			value = i.next();

		} else {

			throw new IllegalArgumentException(stringTable[2]
			+ option);
		}

		return value;
	}

	/**
	 * Reads the next value as a boolean.
	 */
	private Boolean nextBoolean(String option, Iterator<String> i) {

		String value = nextValue(option, i);
		// Only a value equal to table entry 8, ignoring case, yields true. Any other text,
		// including a misspelling, yields false rather than an error.
		return stringTable[8].equalsIgnoreCase(value);
	}

	/**
	 * Reads the next value as an integer.
	 */
	private Integer nextInteger(String option, Iterator<String> i) {

		String value = nextValue(option, i);
		try{
			// parseInt throws NumberFormatException for non-digits and for values beyond int
			// range, such as "99999999999". That exception is rewrapped so parseArguments reports
			// it and exits.
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException(stringTable[0] + value + stringTable[1] + option, e);
		}
	}

	/**
	 * Reads the next value and returns it encrypted.
	 */
	private String nextEncryptedValue(String option, Iterator<String> i) {

		String plainText = nextValue(option, i);
		String encryptedText = null;
		try {
			// The password is encrypted as soon as it is read, so the field never holds the plain
			// text. A GeneralSecurityException becomes an IllegalArgumentException and ends the
			// run through parseArguments.
			encryptedText = Encryptor.encryptString(plainText);
		} catch (GeneralSecurityException e) {

			throw new IllegalArgumentException(
			stringTable[3] + plainText + stringTable[1] + option, e);
		}

		return encryptedText;
	}

	/**
	 * Builds the configuration text from the options that were given.
	 */
	private String buildConfigText() {

		StringBuilder sb = new StringBuilder();
		// Entries 28 and 26 open the text and entry 30 closes it. Properties go in between in this
		// fixed order, which does not depend on the order of the arguments.
		sb.append(stringTable[28]);
		sb.append(stringTable[26]);

		if (this.serverHostNames != null)
			appendProperty(sb, stringTable[21], this.serverHostNames);

		if (this.isAmIntegrated != null)
			appendProperty(sb, stringTable[25], this.isAmIntegrated);

		if (this.amPort != null)
			appendProperty(sb, stringTable[17], this.amPort);

		if (this.isAmPortSsl != null)
			appendProperty(sb, stringTable[27], this.isAmPortSsl);

		if (this.amComponentGroup != null)
			appendProperty(sb, stringTable[10], this.amComponentGroup);

		if (this.amComponentName != null)
			appendProperty(sb, stringTable[12], this.amComponentName);

		if (this.amComponentId != null)
			appendProperty(sb, stringTable[19], this.amComponentId);

		if (this.amComponentVersion != null)
			appendProperty(sb, stringTable[20], this.amComponentVersion);

		if (this.isPmIntegrated != null)
			appendProperty(sb, stringTable[15], this.isPmIntegrated);

		if (this.pmPort != null)
			appendProperty(sb, stringTable[22], this.pmPort);

		if (this.isPmPortSsl != null)
			appendProperty(sb, stringTable[18], this.isPmPortSsl);

		if (this.pmPollIntervalSeconds != null)
			appendProperty(sb, stringTable[24], this.pmPollIntervalSeconds);

		if (this.pmUserLogin != null)
			appendProperty(sb, stringTable[11], this.pmUserLogin);

		if (this.pmUserPassword != null)
			appendProperty(sb, stringTable[13], this.pmUserPassword);

		if (this.isPsIntegrated != null)
			appendProperty(sb, stringTable[23], this.isPsIntegrated);

		if (this.psPort != null)
			appendProperty(sb, stringTable[29], this.psPort);

		if (this.isPsPortSsl != null)
			appendProperty(sb, stringTable[9], this.isPsPortSsl);

		if (this.psUserLogin != null)
			appendProperty(sb, stringTable[14], this.psUserLogin);

		if (this.psUserPassword != null)
			appendProperty(sb, stringTable[16], this.psUserPassword);

		sb.append(stringTable[30]);

		return sb.toString();
	}

	/**
	 * Appends one property element with the given key and value.
	 */
	private void appendProperty(StringBuilder sb, String key, Object value) {

		// Each property is written as three pieces: entry 4, the key and entry 7; entry 6, the
		// value and a newline; entry 5, the key and entry 7. The value is appended via its string
		// form, so Booleans become true or false and Integers become decimal digits.
		sb.append(stringTable[4]).append(key).append(stringTable[7]);
		sb.append(stringTable[6]).append(value).append('\n');
		sb.append(stringTable[5]).append(key).append(stringTable[7]);
	}

	/**
	 * Writes the configuration text to the defaults configuration file.
	 * 
	 * @param configurationText
	 */
	private void writeFile(String configurationText) {

		// FileWriter creates or truncates the file at this path, so any earlier contents are
		// replaced, not merged.
		File configurationFile = new File(PassPortIntegrationConfiguration.DEFAULTS_CONFIG_PATH);
		FileWriter writer = null;

		try {

			writer = new FileWriter(configurationFile);
			writer.write(configurationText);
			writer.close();

		} catch (IOException e) {

			// A write failure is reported on stderr and the method returns normally, so unlike a
			// parse error it does not end the process with a failure status.
			System.err.println(stringTable[31] + configurationFile.getPath() + "" + e);
			return;

		} finally {

			// Runs on both the success and the failure path. writer is still null if the
			// FileWriter constructor threw.
			IoUtil.close(writer);
		}
	}

	// --------------------------------------------------------------------------------

	static {

		// Runs once when the class is loaded, before main. Each constant comes from passing a
		// literal through toXorChars and then decryptString.
		OPTION_AM_COMPONENT_NAME = decryptString(toXorChars(""));
		OPTION_IS_AM_INTEGRATED = decryptString(toXorChars(""));
		OPTION_IS_PS_PORT_SSL = decryptString(toXorChars(""));
		OPTION_IS_PM_PORT_SSL = decryptString(toXorChars(""));
		OPTION_AM_COMPONENT_VERSION = decryptString(toXorChars(""));
		OPTION_PS_USER_LOGIN = decryptString(toXorChars(""));
		OPTION_PS_PORT = decryptString(toXorChars(""));
		OPTION_AM_PORT = decryptString(toXorChars(""));
		OPTION_HELP_2 = decryptString(toXorChars(""));
		OPTION_HELP_1 = decryptString(toXorChars(""));
		OPTION_PM_POLL_INTERVAL_SECONDS = decryptString(toXorChars(""));
		OPTION_SERVER_HOST_NAMES = decryptString(toXorChars(""));
		OPTION_IS_PS_INTEGRATED = decryptString(toXorChars(""));
		OPTION_IS_AM_PORT_SSL = decryptString(toXorChars(""));
		OPTION_AM_COMPONENT_ID = decryptString(toXorChars(""));
		OPTION_AM_COMPONENT_GROUP = decryptString(toXorChars(""));
		OPTION_PM_USER_PASSWORD = decryptString(toXorChars(""));
		OPTION_PS_USER_PASSWORD = decryptString(toXorChars(""));
		OPTION_IS_PM_INTEGRATED = decryptString(toXorChars(""));

		usageText = decryptString(toXorChars(""));

		OPTION_PM_PORT = decryptString(toXorChars(""));
		OPTION_PM_USER_LOGIN = decryptString(toXorChars(""));

		// The table is filled in a local array and then published to the static field. Its indices
		// are the ones used by the message, boolean and output code above.
		final String[] stringTable = {
			decryptString(toXorChars("")),		//  0
			decryptString(toXorChars("")),		//  1
			decryptString(toXorChars("")),		//  2
			decryptString(toXorChars("")),		//  3
			decryptString(toXorChars("")),		//  4
			decryptString(toXorChars("")),		//  5
			decryptString(toXorChars("")),		//  6
			decryptString(toXorChars("")),		//  7
			decryptString(toXorChars("")),		//  8
			decryptString(toXorChars("")),		//  9
			decryptString(toXorChars("")),		// 10
			decryptString(toXorChars("")),		// 11
			decryptString(toXorChars("")),		// 12
			decryptString(toXorChars("")),		// 13
			decryptString(toXorChars("")),		// 14
			decryptString(toXorChars("")),		// 15
			decryptString(toXorChars("")),		// 16
			decryptString(toXorChars("")),		// 17
			decryptString(toXorChars("")),		// 18
			decryptString(toXorChars("")),		// 19
			decryptString(toXorChars("")),		// 20
			decryptString(toXorChars("")),		// 21
			decryptString(toXorChars("")),		// 22
			decryptString(toXorChars("")),		// 23
			decryptString(toXorChars("")),		// 24
			decryptString(toXorChars("")),		// 25
			decryptString(toXorChars("")),		// 26
			decryptString(toXorChars("")),		// 27
			decryptString(toXorChars("")),		// 28
			decryptString(toXorChars("")),		// 29
			decryptString(toXorChars("")),		// 30
			decryptString(toXorChars(""))		// 31
		};

		// The qualified name is needed because the local array shadows the static field of the
		// same name.
		PassPortIntegrationConfigurator.stringTable = stringTable;

		logger = Logger
		.getLogger(decryptString(toXorChars("")));
	}

	/**
	 * Declared after the static block but with no initializer, so class initialization does not
	 * overwrite the value assigned in that block when it reaches this declaration.
	 */
	private static String[] stringTable;
	private static char[] toXorChars(String xor) {

		// toCharArray returns a new array, which decryptString then modifies in place.
		char[] chars = xor.toCharArray();
		// Strings shorter than two characters get an extra XOR on their first character
		if (chars.length == 1)
			chars[0] ^= 91;

		return chars;
	}

	/**
	 * For a one-character input, toXorChars has already applied 91, so that character ends up
	 * XORed with 91 ^ 37 = 126 in total.
	 */
	private static String decryptString(char[] chars) {

		for (int i = 0, length = chars.length; i < length; i++) {

			// The key cycles through five values by position: index 0 uses 37, and index 7 gives 7
			// % 5 = 2, so it uses 47. XORing with the same key twice restores a character, so the
			// same routine both encodes and decodes.
			switch (i % 5) {
				case 0:
					chars[i] ^= 37;
					break;
				case 1:
					chars[i] ^= 44;
					break;
				case 2:
					chars[i] ^= 47;
					break;
				case 3:
					chars[i] ^= 76;
					break;
				default:
					chars[i] ^= 91;
			}
		}

		// intern returns the pooled instance, so equal results share one String object.
		return new String(chars).intern();
	}
}
