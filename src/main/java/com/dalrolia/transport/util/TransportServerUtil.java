package com.dalrolia.transport.util;

import java.net.Socket;

import javax.net.ssl.SSLHandshakeException;

import org.apache.log4j.Logger;

/**
 * Utility methods for transport server implementations.
 */
public class TransportServerUtil {
	
	private static Logger logger = Logger.getLogger(decode(toChars("")));


	/**
	 * Writes a log entry to describe the error occurred during the SSL Handshaking
	 * phase.
	 * 
	 * @param ex Original exception thrown during the SSL Handshaking protocol.
	 * @param serverName A short name used to describe the TCP server.
	 * @param socket The socket created by the server.
	 * @param sslHandShakingTurnedOnDebug Specifies if in the configuration of the
	 * SSL provider there was a system property set to log SSL Handshake debug 
	 * information.
	 * @param logStackTrace Specifies whether or not the stack trace should also be logged.
	 */
	public static void logSslHandshakeError(
			Exception ex, 
			String serverName,
			Socket socket,
			boolean sslHandShakingTurnedOnDebug,
			boolean logStackTrace) {

		String msg =
			cache4
				+ serverName + cache0
				+ socket.getLocalSocketAddress() + cache1
				+ socket.getRemoteSocketAddress() + cache7 + ex;

		logger.warn(msg);
		if (sslHandShakingTurnedOnDebug && ex instanceof SSLHandshakeException) {
			logger.warn(cache3);
			logger.warn(cache6);
			logger.warn(cache2);
			logger.warn(cache5);
		}
        if (logStackTrace) {
            logger.warn(ex);
        }
	}
	
	private static char[] toChars(String S) {
        char[] ac = S.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char)(ac[0] ^ 0x50);
        }
        return ac;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(char ac[]) {
        int i = ac.length;
        int j = i;
        for (int k = 0; k < j; k++) {
            char c = ac[k];
            switch (k % 5) {
                case 0: // '\0'
                    c ^= 0x25;
                    break;
                case 1: // '\001'
                    c ^= 0x54;
                    break;
                case 2: // '\002'
                    c ^= 0x6c;
                    break;
                case 3: // '\003'
                    c ^= 0x39;
                    break;
                default:
                    c ^= 0x50;
                    break;
            }
            ac[k] = c;
        }
        return new String(ac).intern();
    }

    private static String cache0 = decode(toChars(""));
    private static String cache1 = decode(toChars(""));
    private static String cache2 = decode(toChars(""));
    private static String cache3 = decode(toChars(""));
    private static String cache4 = decode(toChars(""));
    private static String cache5 = decode(toChars(""));
    private static String cache6 = decode(toChars(""));
    private static String cache7 = decode(toChars(""));
}
