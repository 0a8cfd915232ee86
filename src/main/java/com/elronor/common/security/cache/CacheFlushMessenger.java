/*
 * Sends cache flush messages as UDP datagrams to a multicast group whose address and port are read
 * once from Configuration when the class loads. Broadcasting does nothing when no address is
 * configured or the port is not positive, so callers need not check first. Each broadcast opens
 * its own MulticastSocket, sends one packet, and closes the socket.
 */
package com.elronor.common.security.cache;

import com.dalrolia.util.StringUtil;
import com.elronor.common.security.util.Configuration;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * This class is used to send flush messages over multicast; they are
 * received by the CacheFlusher class.
 *
 */
public class CacheFlushMessenger {
	private static Logger logger;
	private static InetAddress address;
	private static int port;
	private static String strings[] = {
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars(""))
	  };




	static {
		logger = Logger.getLogger(charsToString(stringToChars("")));
		String ip =  Configuration.getCacheIP();
		if(!StringUtil.isNullEmptyOrBlank(ip)) {
			try {
				// An unresolvable host fails class initialization, so this class cannot be used at
				// all.
				address = InetAddress.getByName(ip);
			} catch(UnknownHostException e) {
				throw new RuntimeException(e);
			}
			// The port is read only when an address exists; otherwise it stays 0, which
			// broadcastMessage treats as disabled.
			port = Configuration.getCachePort();
		}
	}

	/**
	 * Sends the specified message over a multicast socket.
	 *
	 */
	public static void broadcastMessage(String msg) {
		if(port <= 0 || address == null) {
			return;
		}
		MulticastSocket socket = null;
		logger.debug(strings[1] + msg);
		try {
			socket = new MulticastSocket(port);
			DatagramPacket packet = new DatagramPacket(msg.getBytes(),
													   msg.length(),
													   address, port);
			socket.send(packet);
			logger.debug(strings[0] + msg + strings[2]);
		} catch(IOException e) {
			// Send failures are only logged, so a lost flush never reaches the caller.
			logger.error(e);
		} finally {
			if(socket != null) {
				socket.close();
			}
		}
	}




	/**
	 * Sends the specified message over a multicast socket.
	 *
	 */
	public static void broadcastMessage(FlushMessage message) {
		broadcastMessage(message.toString());
	}




	private static char[] stringToChars(final String s) {
	  char[] cs = s.toCharArray();

	  if (cs.length == 1) {
	    // A one-character input is XORed with 97 here and again with 12 at index 0 in
	    // charsToString.
	    cs[0] ^= 97;
	  }
	  return cs;
	}




	private static String charsToString(final char[] cs) {
	  int code;
	  for (int i = 0; i < cs.length; i++) {
	    // The XOR key cycles by position modulo 5; for example, index 7 gives 7 % 5 = 2 and key
	    // 19.
	    switch (i % 5) {
	    case 0:
	      code = 12;
	      break;

	    case 1:
	      code = 107;
	      break;

	    case 2:
	      code = 19;
	      break;

	    case 3:
	      code = 81;
	      break;

	    default:
	      code = 97;
	      break;
	  }
	  cs[i] ^= code;
	}
	return (new String(cs)).intern();
	}

}
