package com.elronor.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a file and converts every byte to either ASCII or EBCDIC.
 * Can be called from the command line to do this conversion.
 *
 *
 * See the CharacterFormatInputStream for an InputStream alternative.
 *
 *
 */
public class CharacterConvert {
	private static final int ASCII = 0;
	private static final int EBCDIC = 1;

	private static final String decodeFlag = decodeChars(stringToChars(""));
	private static final String encodeFlag = decodeChars(stringToChars(""));

	/**
	 * All of the static messages used by this class.
	 */
	private static String[] messages = {
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars(""))
	};

	/**
	 * Maps EBCDIC characters to equivalent ASCII.
	 */
	final private static int ebcdicToAsciiTable [] = {};

	/**
	 * Maps ASCII characters to equivalent EBCDIC.
	 */
	final private static int asciiToEbcdicTable [] = {};


	private static char[] stringToChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x09;
		}
		return chars;
	}

	private static String decodeChars(char[] chars) {
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 0x3E;break;
				case 1:
					chars[i] ^= 0x4A;break;
				case 2:
					chars[i] ^= 0x2B;break;
				case 3:
					chars[i] ^= 0x61;break;
				default:
					chars[i] ^= 0x09;
			}
		}
		return new String(chars).intern();
	}

/**
 * The int value of the given ASCII value.
 *
 * @param ascii The ASCII value to convert.
 * @return The EBCDIC value.  If the EBCDIC value lies outside of the known
 *     table, then -1 is returned.
 */
final public static int asciiToEbcdic(int ascii) {
	if ((0 <= ascii) && (ascii < asciiToEbcdicTable.length)) {
		return asciiToEbcdicTable[ascii];
	} else {
		return -1;
	}
}

/**
 * Converts each byte read from src and writes the converted to byte dst.
 *
 * @param src The input stream to read ASCII from.
 * @param dst The output stream to write EBCDIC to.
 * @throws IOException If a error occurs.
 */
public static void asciiToEbcdic(InputStream src, OutputStream dst)
		throws IOException {
	for (;;) {
		int b = src.read();
		if (-1 == b) {
			break;
		}
		dst.write(asciiToEbcdic(b));
	}
}

/**
 * Converts the given file into either ASCII or EBCDIC.
 *
 * @param src The file to read the characters from.
 * @param dst The file to save the converted characters to.
 */
private static void convertFile(String src, String dst, boolean isEncode) {
	BufferedInputStream input = null;
	BufferedOutputStream output = null;
	File srcFile = new File(src);
	if (!srcFile.exists()) {
		exitWithError(messages[13] + src);
	}
	try {
		input = new BufferedInputStream(new FileInputStream(src));
		output = new BufferedOutputStream(new FileOutputStream(dst));
	} catch (FileNotFoundException fnfe) {
		exitWithError(fnfe.toString());
	}
	try {
		if (isEncode) {
			print(messages[9] + src + messages[12]);
			asciiToEbcdic(input, output);
		} else {
			print(messages[9] + src + messages[15]);
			ebcdicToAscii(input, output);
		}
	} catch (IOException ioe) {
		exitWithError(messages[14] + src + messages[8] + dst + messages[10] + ioe.toString());
	} finally {
		try {
			input.close();
			output.close();
		} catch (IOException ioe) {
			exitWithError(messages[7] + ioe.toString());
		}
		print(messages[11] + dst);
	}
}

/**
 * The int value of the given EBCDIC value.
 *
 * @param ebcdic The EBCDIC value to convert.
 * @return The ASCII value.  If the ASCII value lies outside of the known
 *     table, then -1 is returned.
 */
final public static int ebcdicToAscii(int ebcdic) {
	if ((0 <= ebcdic) && (ebcdic < ebcdicToAsciiTable.length)) {
		return ebcdicToAsciiTable[ebcdic];
	} else {
		return -1;
	}

}

/**
 * Converts each byte read from src and writes the converted to byte dst.
 *
 * @param src The input stream to read EBCDIC from.
 * @param dst The output stream to write ASCII to.
 * @throws IOException If a error occurs.
 */
public static void ebcdicToAscii(InputStream src, OutputStream dst)
		throws IOException {
	for (;;) {
		int b = src.read();
		if (-1 == b) {
			break;
		}
		dst.write(ebcdicToAscii(b));
	}
}

/**
 * Quits with a status of 1 after printing an error message.
 */
private static void exitWithError(String msg) {
	if (null != msg) {print(msg);}
	System.exit(1);
}

/**
 * Displays usage information about how to use this class from the command line.
 */
private static void printUsage () {
	print(messages[6]);

	print(messages[4]);
	print(messages[1]);

	print(messages[3]);
	print(messages[2]);

	print(messages[5]);
	System.exit(0);
}

/**
 * Returns true if ASCII value 32 <= ascii <= 126.
 *
 * @param ascii The value to check.
 * @return True if the value falls within the printable range.
 */
final public static boolean isPrintableAscii(int ascii) {
	return (ascii >= 32) && (ascii <= 126);
}

/**
 * Returns true if ebcdic is a printable EBCDIC character.
 *
 * @param ebcdic The value to check.
 * @return True if the value falls within the printable range.
 */
final public static boolean isPrintableEbcdic (int ebcdic) {
	return	((ebcdic >= 74)  && (ebcdic <= 80)  ||
			 (ebcdic >= 90)  && (ebcdic <= 97)  ||
			 (ebcdic >= 107) && (ebcdic <= 111) ||
			 (ebcdic >= 122) && (ebcdic <= 127) ||
			 (ebcdic >= 129) && (ebcdic <= 137) ||
			 (ebcdic >= 145) && (ebcdic <= 153) ||
			 (ebcdic >= 162) && (ebcdic <= 169) ||
			 (ebcdic == 185) ||
			 (ebcdic >= 193) && (ebcdic <= 201) ||
			 (ebcdic >= 209) && (ebcdic <= 217) ||
			 (ebcdic >= 226) && (ebcdic <= 233) ||
			 (ebcdic >= 240) && (ebcdic <= 249));
}

/**
 * Uses the first argument as a *-to-* flag and the 2nd and 3rd arguments
 * as the src and dst files to convert.  Note: the contents of the dst file
 * will be clobbered.
 *
 * @param args The calling arguments from the command line.
 */
public static void main (String[] args) {
	processArguments(args);
	System.exit(0);
}

/**
 * Processes the given calling arguments.
 */
private static void processArguments(String[] args) {
	if (null == args) {return;}
	int argLen = args.length;
	if (0 == argLen) {
		printUsage();
	}
	String arg;
	top: for (int i = 0; i < argLen; i++) {
		arg = args[i];
		if (arg.equals(encodeFlag) || arg.equals(decodeFlag)) {
			if ((argLen - 1) < (i + 2)) {
				exitWithError(messages[0] + arg);
			}
			convertFile(args[i + 1], args[i + 2], arg.equals(encodeFlag));
			break top;
		}
		printUsage();
	}
}

/**
 * Prints the message (using System.out.println(message)) to stdout.
 *
 * @param message The message to print.
 */
private static void print(String message) {
	System.out.println(message);
}

} //End CharacterConvert class
