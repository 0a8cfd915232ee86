package com.elronor.crossworks.util;

import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 *
 * This class provides several static utility methods.  
 *
 * @see com.elronor.crossworks.util.TracedInputStream
 */
public class Util {

   protected static String encodingName = null;
   
   private static String[] messages = {
	   	xorDecode(toXorChars("")),		//  0
		xorDecode(toXorChars("")),		//  1
	   	xorDecode(toXorChars("")),		//  2
	   	xorDecode(toXorChars("")),		//  3
	   	xorDecode(toXorChars("")),		//  4
		xorDecode(toXorChars("")),		//  5
		xorDecode(toXorChars("")),		//  6
		xorDecode(toXorChars("")),		//  7
		xorDecode(toXorChars("")),		//  8
		xorDecode(toXorChars("")),		//  9
		xorDecode(toXorChars("")),		// 10
		xorDecode(toXorChars("")),		// 11
		xorDecode(toXorChars("")),		// 12
		xorDecode(toXorChars("")),		// 13
		xorDecode(toXorChars("")),		// 14
		xorDecode(toXorChars("")),		// 15
		xorDecode(toXorChars("")),		// 16
		xorDecode(toXorChars("")),		// 17
		xorDecode(toXorChars("")),		// 18
		xorDecode(toXorChars("")),		// 19
		xorDecode(toXorChars("")),		// 20
		xorDecode(toXorChars("")),		// 21
		xorDecode(toXorChars("")),		// 22
		xorDecode(toXorChars("")),		// 23
	   	xorDecode(toXorChars("")),		// 24
		xorDecode(toXorChars("")),		// 25
		xorDecode(toXorChars("")),		// 26
		xorDecode(toXorChars("")),		// 27
		xorDecode(toXorChars("")),		// 28
		xorDecode(toXorChars("")),		// 29
		xorDecode(toXorChars("")),		// 30
		xorDecode(toXorChars("")),		// 31
		xorDecode(toXorChars("")),		// 32
		xorDecode(toXorChars("")),		// 33
		xorDecode(toXorChars("")),		// 34
		xorDecode(toXorChars("")),		// 35
		xorDecode(toXorChars("")),		// 36
		xorDecode(toXorChars("")),		// 37
		xorDecode(toXorChars("")),		// 38
		xorDecode(toXorChars("")),		// 39
		xorDecode(toXorChars("")),		// 40
		xorDecode(toXorChars("")),		// 41
		xorDecode(toXorChars("")),		// 42
		xorDecode(toXorChars("")),		// 43
		xorDecode(toXorChars("")),		// 44
		xorDecode(toXorChars("")),		// 45
		xorDecode(toXorChars("")),		// 46
		xorDecode(toXorChars("")),		// 47
		xorDecode(toXorChars("")),		// 48
		xorDecode(toXorChars("")),		// 49
		xorDecode(toXorChars("")),		// 50
		xorDecode(toXorChars("")),		// 51
		xorDecode(toXorChars("")),		// 52
		xorDecode(toXorChars("")),		// 53
		xorDecode(toXorChars("")),		// 54
		xorDecode(toXorChars("")),		// 55
		xorDecode(toXorChars("")),		// 56
		xorDecode(toXorChars("")),		// 57
		xorDecode(toXorChars("")),		// 58
		xorDecode(toXorChars("")),		// 59
		xorDecode(toXorChars("")),		// 60
		xorDecode(toXorChars("")),		// 61
		xorDecode(toXorChars("")),		// 62
		xorDecode(toXorChars("")),		// 63
		xorDecode(toXorChars("")),		// 64
		xorDecode(toXorChars("")),		// 65
		xorDecode(toXorChars("")),		// 66
		xorDecode(toXorChars("")),		// 67
		xorDecode(toXorChars("")),		// 68
		xorDecode(toXorChars("")),		// 69
		xorDecode(toXorChars("")),		// 70
		xorDecode(toXorChars("")),		// 71
		xorDecode(toXorChars("")),		// 72
		xorDecode(toXorChars("")),		// 73
		xorDecode(toXorChars("")),		// 74
		xorDecode(toXorChars("")),		// 75
		xorDecode(toXorChars("")),		// 76
		xorDecode(toXorChars("")),		// 77
		xorDecode(toXorChars("")),		// 78
		xorDecode(toXorChars("")),		// 79
		xorDecode(toXorChars("")),		// 80
		xorDecode(toXorChars("")),		// 81
		xorDecode(toXorChars("")),		// 82
		xorDecode(toXorChars(""))		// 83
   };
   

	/**
	 * Read content from an input stream.
	 *
       	 * @param          is    The InputStream to read from.
       	 * @exception IOException Thrown if an error occurs with IO.
       	 */
   	public static byte[] readStream(final InputStream is)
   		throws IOException {
   		final ByteArrayOutputStream holder = new ByteArrayOutputStream();
   		final byte[] clipboard = new byte[512];
   		int amtRead = 0;
   		while ( (amtRead = is.read(clipboard)) > 0) {
   			holder.write(clipboard, 0, amtRead);
   		}
   		return holder.toByteArray();
   	}
	
	/**
	 * Read a byte array from a file.
	 *
         * @param          path  The pathname to the file.
         * @exception IOException Thrown if the file is not found or the read fails.
         */
	public static byte[] readFile(final String path)
		throws IOException {
		return readFile(new File(path));
	}

	/**
	 * Read content from a file.
	 *
         * @param          source  The File to read.
         * @exception IOException Thrown if the file is not found or the read fails.
         */
	public static byte[] readFile(final File source)
		throws IOException {
		
		byte[] ret = new byte[new Long(source.length()).intValue()];
		FileInputStream fIn = new FileInputStream(source);
		fIn.read(ret);
		fIn.close();
		return ret;
	}

	/**
	 * Write byte array to disk.
	 *
     	 * @param          buffer The byte array that holds the file contents.
     	 * @param          path  The path to save the file to.
     	 * @exception IOException Thrown if the buffer is unable to be written to the specified path.
     	 */
	public static void saveToFile(final byte[] buffer, final String path)
		throws IOException {
		final File destination = new File(path);
		final FileOutputStream fOut = new FileOutputStream(destination);
		fOut.write(buffer);
		fOut.close();
	}

	/**
	 * Convert a byte to a String. ie FF.
	 *
     	 * @param          src  The source byte.
     	 * @return a String representation of the source byte.
     	 */
	public static String toString(final byte src) {
		final StringBuffer retStr = new StringBuffer(2);
		int hiNibble = (src & 0xF0) >> 4;
		int loNibble = (src & 0x0F);
		final char zero = 48;
		final char A = 65;
		retStr.append(
			(char) (hiNibble > 9 ? A + hiNibble - 10 : zero + hiNibble));
		retStr.append(
			(char) (loNibble > 9 ? A + loNibble - 10 : zero + loNibble));
		return retStr.toString();
	}
	
	/**
	 * Convert a byte[] to a String.
	 *
     	 * @param          src  The source byte[].
         * @param          offset The offset location to start reading from.
	 * @param          len The amount of bytes to include in the return.
     	 * @return a String representation of the source byte[].
     	 */
	public static String toString(final byte[] src, final int offset, int len) {
		if ((src.length) < offset + len)
			len = src.length - offset;
		final StringBuffer retStr = new StringBuffer(2 * len);
		boolean firstElem = true;
		for (int i = 0; i < len; i++) {
			if (firstElem) {
				firstElem = false;
			} else {
				retStr.append(':');
			}
			retStr.append(toString(src[offset + i]));
		}
		return retStr.toString();
	}

	/**
	 * Convert a byte[] to a String.
	 *
     	 * @param          src  The source byte[].
     	 * @return a String representation of the source byte.
     	 */
	public static String toString(final byte[] src) {
		return toString(src, 0, src.length);
	}

	/**
	 * Convert a byte to an int.
	 *
     	 * @param          src  The byte to convert.
     	 * @return the int value of the byte.
     	 */
   	public static final int toInt(final byte src) {
      		if (src < 0) {
         		return(256 + src);
      		}
      		return(src);
   	}

	/**
	 * Convert an Integer to a byte.
	 *
     	 * @param          i The int to convert. This parameter must be between -128 and 255.
     	 * @return The byte.
     	 */
   	public static final byte toByte(final int i) {
      		if (i > 127) {
         		return (byte) (i - 256);
      		} else {
         		return (byte) i;
      		}
   	}

	/**
	 * Combine two arrays of bytes.
	 *
     	 * @param          first  The array of bytes that will be first in the resulting array.
     	 * @param          second The array of bytes that will be second in the resulting array.
     	 * @return The combined byte[].
     	 * @exception IllegalArgumentException if either array is null.
     	 */
	public static byte[] concatenate(final byte[] first, final byte[] second) {
		if (first == null || second == null) {
			throw new IllegalArgumentException(messages[82]);
		}
         	final byte[] result = new byte[first.length + second.length];
         	System.arraycopy(first, 0, result, 0, first.length);
		if (second.length != 0) {
			System.arraycopy(second, 0, result, first.length, second.length);
		}
         	return result;
      	}
	
	/**
	 * Write the names and versions and info of the currently installed Security Providers to the PrintWriter.
	 *
     	 * @param          pw The PrintWriter to send output to.
     	 */
	public static void printSecurityProviders(final PrintWriter pw) {
		final Provider[] providers = Security.getProviders();
		for (int i=0; i<providers.length; i++) {
			pw.println(messages[78] + i + "");
			pw.println(messages[79] + providers[i].getName() + "");
			pw.println(messages[77] + providers[i].getVersion() + "");
			pw.println(messages[76] + providers[i].getInfo() + "");
		}
	}

	/**
	 * Write the names and versions and info of the currently installed Security Providers to System.out.
	 */   
	public static void printSecurityProviders() {
		System.out.print(getSecurityProviders());
	}

	/**
	 * Return a String containing the names and versions and info of the currently installed Security Providers.
	 */
	public static String getSecurityProviders() {
		final StringWriter writer = new StringWriter();
		final PrintWriter pw = new PrintWriter(writer);
		printSecurityProviders(pw);
		return writer.toString();
	}

	/**
	 * Write the currently running JVM configuration settings to System.out.
	 */
    	public static void printJvmInfo() {
		printJvmInfo(false);
    	}

	/**
	 * Write the currently running JVM configuration settings to System.out.
	 * Application developers should note that some of the information printed may be considered sensitive.
	 * If there is any doubt when using this method, use the printJvmInfo(PrintWriter, boolean) or getJvmInfo(boolean) options instead.
     	 * @param         verbose if true, print all elements of the configuration. If false, print only elements that are not considered to be sensitive.
	 */
    	public static void printJvmInfo(final boolean verbose) {
        	System.out.print(getJvmInfo(verbose));
    	}

	/**
	 * Return a String containing the non-sensitive elements of the currently running JVM configuration settings.
     	 * @return  String containing running JVM configuration settings.
	 */
	public String getJvmInfo() {
		return getJvmInfo(false);
	}

	/**
	 * Return a String containing the currently running JVM configuration settings.
     	 * @param         verbose if true, print all elements of the configuration. If false, print only elements that are not considered to be sensitive.
     	 * Application developers should note that some of the information printed may be considered sensitive.
     	 * If there is any doubt when using this method, set verbosity to false.
     	 * @return  String containing running JVM configuration settings with compensation for verbosity.
	 */
	public static String getJvmInfo(final boolean verbose) {
		final StringWriter writer = new StringWriter();
		final PrintWriter pw = new PrintWriter(writer);
		printJvmInfo(pw, verbose);
		return writer.toString();
	}
	
	/**
	 * Write the non-sensitive elements of the currently running JVM configuration settings to the PrintWriter.
	 *
     	 * @param          pw The PrintWriter to send output to.
     	 */
	public static void printJvmInfo(final PrintWriter pw) {
   		printJvmInfo(pw, false);
	}

	/**
	 * Write the currently running JVM configuration settings to the PrintWriter.
     	 * @param          pw The PrintWriter to send output to.
     	 * @param         verbose if true, print all elements of the configuration. If false, print only elements that are not considered to be sensitive.
     	 * Application developers should note that some of the information printed may be considered sensitive.
     	 * If there is any doubt when using this method, set verbosity to false.
     	 */
	public static void printJvmInfo(final PrintWriter pw, final boolean verbose) {
	
		pw.println(messages[15] + System.getProperties().getProperty(messages[43]));
		pw.println(messages[29] + System.getProperties().getProperty(messages[72]));
		pw.println(messages[4] + System.getProperties().getProperty(messages[12]));
		pw.println(messages[59] + System.getProperties().getProperty(messages[51]));
		pw.println(messages[45] + System.getProperties().getProperty(messages[70]));

		if (verbose) {
			pw.println(messages[24] + System.getProperties().getProperty(messages[42]));
			pw.println(messages[0] + System.getProperties().getProperty(messages[48]));
			pw.println(messages[33] + System.getProperties().getProperty(messages[30]));
			pw.println(messages[37] + System.getProperties().getProperty(messages[36]));
			pw.println(messages[65] + System.getProperties().getProperty(messages[63]));
			pw.println(messages[8] + System.getProperties().getProperty(messages[47]));
			pw.println(messages[67] + System.getProperties().getProperty(messages[5]));
		}
		
		pw.println(messages[55] + System.getProperties().getProperty(messages[58]));	
		pw.println(messages[17] + System.getProperties().getProperty(messages[34]));

		if (verbose) {
			pw.println(messages[50] + System.getProperties().getProperty(messages[11]));
			pw.println(messages[52] + System.getProperties().getProperty(messages[35]));
			pw.println(messages[25] + System.getProperties().getProperty(messages[69]));
			pw.println(messages[20] + System.getProperties().getProperty(messages[31]));
			pw.println(messages[66] + System.getProperties().getProperty(messages[75]));
			pw.println(messages[71] + System.getProperties().getProperty(messages[26]));
			pw.println(messages[41] + System.getProperties().getProperty(messages[1]));
			pw.println(messages[54] + System.getProperties().getProperty(messages[2]));
		}
		
		pw.println(messages[40] + System.getProperties().getProperty(messages[27]));
		pw.println(messages[57] + System.getProperties().getProperty(messages[13]));
		pw.println(messages[14] + System.getProperties().getProperty(messages[62]));
		pw.println(messages[28] + System.getProperties().getProperty(messages[21]));

		if (verbose) {
			pw.println(messages[60] + System.getProperties().getProperty(messages[38]));
			pw.println(messages[18] + System.getProperties().getProperty(messages[61]));
			pw.println(messages[74] + System.getProperties().getProperty(messages[32]));
			pw.println(messages[64] + System.getProperties().getProperty(messages[68]));		
			pw.println(messages[56] + System.getProperties().getProperty(messages[46]));
			pw.println(messages[6] + System.getProperties().getProperty(messages[39]));
			pw.println(messages[9] + System.getProperties().getProperty(messages[73]));
			pw.println(messages[49] + System.getProperties().getProperty(messages[7]));
			pw.println(messages[44] + System.getProperties().getProperty(messages[23]));
			pw.println(messages[19] + System.getProperties().getProperty(messages[22]));
			pw.println(messages[53] + System.getProperties().getProperty(messages[16]));
			pw.println(messages[3] + System.getProperties().getProperty(messages[10]));
		}
	}

	public static X509Certificate convertToCrossworksX509Certificate(final Certificate certificate) throws CertificateException {
		if (null == certificate) {
			return null;
		}
		if (certificate instanceof X509Certificate) {
			return (X509Certificate)certificate;
		} else {
			try {
				return new X509Certificate(certificate.getEncoded());
			} catch (CodingException ce) {
				CertificateException ce2 = new CertificateException(messages[83]);
				ce2.initCause(ce);
				throw ce2;
			}
		}
	}

	public static X509Certificate[] convertToCrossworksX509Certificates(final Certificate[] certificateArray) throws CertificateException {
		if (null == certificateArray) {
			return null;
		}
		X509Certificate[] arrayToConvert = new X509Certificate[certificateArray.length];
		for (int i = 0; i < certificateArray.length; i++) {
			arrayToConvert[i] = convertToCrossworksX509Certificate(certificateArray[i]);
		}
		return arrayToConvert;
	}	

	public static java.security.cert.X509Certificate convertFromCrossworksX509Certificate(final Certificate certificate) throws CertificateException {
		if (null == certificate) {
			return null;
		} else {
			final java.security.cert.X509Certificate x509cert;
			try {
				final CertificateFactory cf = CertificateFactory.getInstance(messages[80],messages[81]);
				x509cert = (java.security.cert.X509Certificate) cf.generateCertificate(
				 			new ByteArrayInputStream(certificate.getEncoded()));
			} catch (NoSuchProviderException nspEx) {
				return null;
			}
			return x509cert;
		}
	}

	public static java.security.cert.X509Certificate[] convertFromCrossworksX509Certificates(final Certificate[] certificateArray) throws CertificateException {
		if (null == certificateArray) {
			return null;
		}
		java.security.cert.X509Certificate[] arrayToConvert = new java.security.cert.X509Certificate[certificateArray.length];
		for (int i = 0; i < certificateArray.length; i++) {
			arrayToConvert[i] = convertFromCrossworksX509Certificate(certificateArray[i]);
		}
		return arrayToConvert;
	}

   private static char[] toXorChars(final String s) {
	   char[] chars = s.toCharArray();
	   if (chars.length == 1)
		   chars[0] ^= 0x3;
	   return chars;
   }

   private static String xorDecode(final char[] chars) {
	   final int len = chars.length;
	   for (int i = 0; i < len; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 0x23;
					break;
				case 1:
					mask = 0x0B;
					break;
				case 2:
					mask = 0x50;
					break;
				case 3:
					mask = 0x71;
					break;
				case 4:
					mask = 0x3;
					break;
				default:
					mask = 0x3;
			}
		   chars[i] ^= mask;
	   }
	   return new String(chars).intern();
   }
   
}
