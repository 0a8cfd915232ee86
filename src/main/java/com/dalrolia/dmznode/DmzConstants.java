/*
 * Shared constants for the DMZ node. Ports, connection limits, timeouts and key size are int and
 * long literals, while file names, property keys, distinguished names and jar lists are strings
 * decoded once in the static block. DmzConfig reads SYNC_FWD_TIMEOUT_SECS from here. The literals
 * are compile-time constants and are copied into the classes that use them, so those classes must
 * be recompiled after a change. The decoded strings are read at run time, and first use of one
 * runs the static block.
 */
package com.dalrolia.dmznode;

public class DmzConstants {
	
	public static final String DMZ_NODE;
	public static final String DMZ_NODE_AGENT;
	public static final String DMZ_NODE_AGENT_KEY_FILENAME;
	
	public static final String DMZ_NODE_CONFIG_INFO_FILENAME;
	public static final String DMZ_NODE_CONFIG_INFO_DIRNAME;
	public static final String DMZ_NODE_HOST_AND_PORT_FILENAME;
	
	public static final String XSR_MA_P12_FILENAME;
	public static final String XSR_MA_DISTINGUISHED_NAME;
	public static final String PASSWORD_FILENAME;
	
	public static final String XSR_RA_P12_FILENAME;
	public static final String XSR_RA_DISTINGUISHED_NAME;

	public static final String XSR_PEM_FILENAME;
	public static final String XSR_CA_KEYSTORE;
	public static final String XSR_CA_DISTINGUISHED_NAME;
	public static final String XSR_CONFIG_FILENAME;
	/**
	 * The multiplexer range spans 6811 to 6820, between DMZ_NODE_XSR_PORT at 6810 and
	 * XSR_CONTROL_PORT at 6821. Widening either bound by one makes the range meet one of those
	 * ports.
	 */
	public static final int XSR_MIN_MPX_PORT=6811;
	public static final int XSR_MAX_MPX_PORT=6820;
	public static final int XSR_CONTROL_PORT=6821;
	public static final int XSR_NB_DATA_CONNECTIONS=1;
	public static final int XSR_CA_KEYSIZE = 2048;
	
	public static final String DMZ_NODE_LICENSE_KEY;
	public static final String DMZ_NODE_U;
	/**
	 * DmzConfig copies this value into its single instance when that instance is built, so a
	 * change applies only after recompiling DmzConfig and restarting.
	 */
	public static final int SYNC_FWD_TIMEOUT_SECS = 45;
	public static final int DMZ_NODE_XSR_PORT = 6810;
	public static final String DMZ_NODE_EXTERNAL_HOST;
	
	public static final int AGENT_MAX_FAILED_RANDOM_PORTS = 50;
	
	public static final int SERVER_MAX_CONNECTIONS=4096;
	public static final String SERVER_BANNER_MESSAGE;
	
	public static final String CONFIG_FILENAME;
	public static final String PROP_SERVER_MAX_CONNECTIONS;
	public static final String PROP_SERVER_PERMANENT_ACCEPT_THREADS;
	public static final String DMZ_NODE_README_FILENAME;

	/**
	 * Read in milliseconds as the names say, 10000 is ten seconds, 60000 one minute and 600000 ten
	 * minutes. The connect error interval is ten times the idle key exchange interval.
	 */
	public static final int CONNECT_TIMEOUT_MILLIS=10000;
	public static final long PERIODIC_CONNECT_MILLIS=10000;
	public static final long DMZ_NODE_IDLE_KEY_EXCHANGE_MILLIS=60000;
	public static final long DMZ_NODE_CONNECT_ERROR_MILLIS=600000;
	public static final String INST_ROOT_DIR;
	public static final String DMZ_NODE_FILENAME_PREFIX;
	
	public static final String RULES_FILENAME;
	public static final String PROP_RULES_FROM_PORT;
	public static final String PROP_RULES_TO_HOST;
	public static final String PROP_RULES_TO_PORT;
	
	public static final String[] CORELIB_JARS;
	public static final String[] CORELIB_JAR_PREFIXES;
	public static final String[] CORELIB_PASSPORT_XSR_INTEGRATION_JARS;
	public static final String[] CORELIB_ENTRUST_JAR_PREFIXES;
	public static final String[] CORELIB_XSR_INTEGRATION_JAR_PREFIXES;
	
	static {
		// Every blank final above must be assigned exactly once in this block, or the class does
		// not compile. Each value is decoded with this class's own key, so a literal copied from
		// another class decodes differently here.
		DMZ_NODE = decodeString(toXorChars(""));
		DMZ_NODE_AGENT = decodeString(toXorChars(""));
		DMZ_NODE_AGENT_KEY_FILENAME = decodeString(toXorChars(""));
		
		DMZ_NODE_CONFIG_INFO_FILENAME = decodeString(toXorChars(""));
		DMZ_NODE_CONFIG_INFO_DIRNAME = decodeString(toXorChars(""));
		DMZ_NODE_HOST_AND_PORT_FILENAME = decodeString(toXorChars(""));
		
		XSR_MA_P12_FILENAME = decodeString(toXorChars(""));
		XSR_MA_DISTINGUISHED_NAME = decodeString(toXorChars(""));
		PASSWORD_FILENAME = decodeString(toXorChars(""));
		
		XSR_RA_P12_FILENAME = decodeString(toXorChars(""));
		XSR_RA_DISTINGUISHED_NAME = decodeString(toXorChars(""));
		
		XSR_PEM_FILENAME = decodeString(toXorChars(""));
		XSR_CA_KEYSTORE = decodeString(toXorChars(""));
		XSR_CA_DISTINGUISHED_NAME = decodeString(toXorChars(""));
		XSR_CONFIG_FILENAME = decodeString(toXorChars(""));
		
		DMZ_NODE_LICENSE_KEY = decodeString(toXorChars(""));
		DMZ_NODE_U = decodeString(toXorChars(""));
		DMZ_NODE_EXTERNAL_HOST = decodeString(toXorChars(""));
		
		SERVER_BANNER_MESSAGE = decodeString(toXorChars(""));
		
		CONFIG_FILENAME = decodeString(toXorChars(""));
		PROP_SERVER_MAX_CONNECTIONS = decodeString(toXorChars(""));
		PROP_SERVER_PERMANENT_ACCEPT_THREADS = decodeString(toXorChars(""));
		DMZ_NODE_README_FILENAME = decodeString(toXorChars(""));
		
		
		INST_ROOT_DIR = decodeString(toXorChars(""));
		DMZ_NODE_FILENAME_PREFIX = decodeString(toXorChars(""));
		
		RULES_FILENAME = decodeString(toXorChars(""));
		PROP_RULES_FROM_PORT = decodeString(toXorChars(""));
		PROP_RULES_TO_HOST = decodeString(toXorChars(""));
		PROP_RULES_TO_PORT = decodeString(toXorChars(""));
		
		CORELIB_JARS = new String[] {
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
		};
		
		CORELIB_JAR_PREFIXES = new String[] {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
		};
		
		CORELIB_ENTRUST_JAR_PREFIXES= new String[] {
			decodeString(toXorChars(""))
		};

		
		CORELIB_PASSPORT_XSR_INTEGRATION_JARS = new String[] {
				decodeString(toXorChars("")),
				decodeString(toXorChars(""))};


		
		CORELIB_XSR_INTEGRATION_JAR_PREFIXES = new String[]{
				decodeString(toXorChars("")),
				decodeString(toXorChars(""))};
	}
	
	// First stage of string decoding: single-character strings get an extra XOR.
	private static char[] toXorChars(String s) {
		// toCharArray returns a new array, so decodeString can overwrite it without touching the
		// literal. A one-character input is XORed twice: first with 0x45 here, then with the index
		// 0 key.
		char[] chars = s.toCharArray();
		if(chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x45);
		return chars;
	}
		
	// Second stage: XOR each character with a key cycling over five values.
	private static String decodeString(char[] str) {
		int len = str.length;
		
		for(int i=0; i < len; i++)
			str[i] = (char) (str[i] ^ (i%5==0?67:(i%5==1?48:(i%5==2?75:(i%5==3?35:69)))));

		// Interning makes equal decoded values share one instance from the JVM string pool, so ==
		// between them holds.
		return new String(str).intern();
	}
	
}
