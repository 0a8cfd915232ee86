package com.elronor.util;

import java.nio.charset.Charset;

import org.apache.log4j.Logger;

public class SystemUtil {

	private static final Logger logger = Logger.getLogger(decodeString(decToChars("")));

	private static SystemUtil instance;
	private String lineEnder;

	private static String[] strings = { decodeString(decToChars("")), 
			decodeString(decToChars("")),
			decodeString(decToChars("")), 
			decodeString(decToChars("")),
			decodeString(decToChars("")), 
			decodeString(decToChars("")),
			decodeString(decToChars("")), 
			decodeString(decToChars("")),
			decodeString(decToChars("")), 
			decodeString(decToChars("")),
			decodeString(decToChars("")), 
			decodeString(decToChars("")),
			decodeString(decToChars("")),
			decodeString(decToChars("")), 
			decodeString(decToChars("")), 
			decodeString(decToChars("")),
			decodeString(decToChars("")),
			decodeString(decToChars("")), 
			decodeString(decToChars("")),
			decodeString(decToChars("")),
			decodeString(decToChars(""))
	};

	/**
	 * return a SystemUtil instance
	 * @return SystemUtil instance
	 */
	public static synchronized SystemUtil getInstance() {
		if (instance == null) {
			instance = new SystemUtil();
		}
		return instance;
	}

	/**
	 * make it look like it was never instantiated
	 */
	public static synchronized void resetInstance() {
		if (instance != null) {
			instance = null;
		}
		return;
	}

	/**
	 * singleton - constructor made private
	 */
	private SystemUtil() {
		initLineEnder();
	}

	/**
	 * print out the system info to the console
	 * @param args
	 */
	public static void main(String[] args) {
		SystemUtil util = SystemUtil.getInstance();
		System.out.println(strings[17]);
		System.out.println(util.toString());
		util.logSystemInfo();
	}

	/**
	 * get the linebreaker for the system
	 * @return
	 */
	public String getLineEnder() {
		return lineEnder;
	}

	/**
	 * get the name of the user.
	 * @return
	 */
	public String getUsername() {
		return System.getProperties().getProperty(strings[5]);
	}

	/**
	 * API to log information about the system
	 */
	public void logSystemInfo() {
		logger.info(getOsInfo());
		logger.info(getVmInfo());
		logger.info(getClassPath());
		logger.info(getLibraryPath());
	}

	/**
	 * return pertinent information about the operating system
	 * @return
	 */
	public String getOsInfo() {		
		String osName = OsInfo.getOSName();
		String osArch = OsInfo.getOSArchitecture();
		String osVersion = OsInfo.getOSVersion();

		String userName = System.getProperties().getProperty(strings[5]);
		String home = System.getProperties().getProperty(strings[3]);

		StringBuffer info = new StringBuffer();
		info.append(strings[4]).append(osName).append(' ').append(osVersion).append(strings[2]).append(osArch).append(strings[1]).append(
			userName).append(strings[0]).append(home);
		return info.toString();
	}

	/**
	 * return information about the vm
	 * @return
	 */
	public String getVmInfo() {		
		String vmProv = System.getProperties().getProperty(strings[12]);
		String vmVendor = System.getProperties().getProperty(strings[11]);
		String vmNum = System.getProperties().getProperty(strings[16]);
		String vmDate = System.getProperties().getProperty(strings[8]);

		Charset defCharset = Charset.defaultCharset();

		String freeMemory = new ByteFormat().format(Runtime.getRuntime().freeMemory());
		String totalMemory = new ByteFormat().format(Runtime.getRuntime().totalMemory());
		StringBuffer info = new StringBuffer();
		info.append(strings[9]).append(vmProv).append(' ').append(vmVendor).append(strings[13]).append(freeMemory);
		info.append(strings[15]).append(totalMemory);
		info.append(strings[14]).append(defCharset).append(strings[0]).append(vmNum).append(strings[10]).append(vmDate);
		return info.toString();
	}
	/**
	 * return the current class path in use
	 * @return
	 */
	public String getClassPath() {
		StringBuffer info = new StringBuffer();
		info.append(strings[20]).append(System.getProperties().getProperty(strings[19]));
		return info.toString();
	}

	/**
	 * return the current library path in use
	 * @return library path line of text
	 */
	public String getLibraryPath() {
		StringBuffer info = new StringBuffer();
		info.append(strings[6]).append(System.getProperties().getProperty(strings[7]));
		return info.toString();
	}

	/**
	 * return useful system information
	 */
	@Override
	public String toString() {
		StringBuffer info = new StringBuffer();
		info.append(getOsInfo()).append(getLineEnder());
		info.append(getVmInfo()).append(getLineEnder());
		info.append(getClassPath()).append(getLineEnder());
		info.append(getLibraryPath());

		return info.toString();
	}

	/**
	 * Choose the line ender for the current OS
	 *
	 */
	private void initLineEnder() {
		lineEnder = OsInfo.isWindows() ? strings[18] : "\n";
	}

	private static char[] decToChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 9;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 24;
					break;
				case 2:
					key = 5;
					break;
				case 3:
					key = 29;
					break;
				default:
					key = 9;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
