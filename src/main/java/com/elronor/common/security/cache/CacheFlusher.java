package com.elronor.common.security.cache;

import com.elronor.common.security.util.Configuration;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.apache.log4j.Logger;

/**
 * This class is the module that receives the flush messages from other modules.
 * This class is started from the CacheManager when a multicast address is configured.
 *
 */
public class CacheFlusher extends Thread {
	CacheFlushable flushable;
	private Logger logger = Logger.getLogger(strings[0]);
	private static String strings[] = {
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  };




	/**
	 * Constructor.
	 *
	 * @param flushable an object that implements the CacheFlushable interface.
	 * This object is used to flush the cache when a flush message is received.
	 *
	 */
	public CacheFlusher(CacheFlushable flushable) {
		this.flushable = flushable;
	}




	/**
	 * Runs the thread loop that receives messages.
	 *
	 */
	@Override
	public void run() {
		InetAddress inetAddress = null;
		MulticastSocket socket = null;
		try {
			inetAddress = InetAddress.getByName(Configuration.getCacheIP());
			socket = new MulticastSocket(Configuration.getCachePort());
			socket.joinGroup(inetAddress);
		} catch(IOException e) {
			throw new RuntimeException(e);
		}

		while(!interrupted()) {
			String request;
			byte[] buffer = new byte[100];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

			// wait for a flush message
			logger.debug(strings[6]);
			try {
				socket.receive(packet);
				logger.debug(strings[4]);
			} catch(IOException e) {
				logger.error(e);
				continue;
			}
			request = new String(buffer, 0, packet.getLength());
			logger.debug(strings[5] + request + strings[7]);
			if(request.startsWith(FlushMessage.flushUser.toString())) {
			  String[] parts = request.split("");
			  logger.debug(strings[2] + parts[0] + strings[1] + parts[1]);
			  flushable.flushUser(parts[1], false);
			} else if(request.startsWith(FlushMessage.flushAndRemoveUser.toString())) {
			  String[] parts = request.split("");
			  logger.debug(strings[2] + parts[0] + strings[1] + parts[1]);
			  flushable.flushUser(parts[1], true);
			} else if(request.equals(FlushMessage.flushAllUsers.toString())) {
			  flushable.flushUsers();
			} else {
			  logger.error(request + strings[3]);
			}
		}

		if(socket != null) {
			try {
				if(inetAddress != null) {
					socket.leaveGroup(inetAddress);
				}
			} catch(IOException e) {}
			socket.close();
		}
	}




	private static char[] stringToChars(final String s) {
	  char[] cs = s.toCharArray();

	  if (cs.length == 1) {
	    cs[0] ^= 56;
	  }
	  return cs;
	}




	private static String charsToString(final char[] cs) {
	  int code;
	  for (int i = 0; i < cs.length; i++) {
	    switch (i % 5) {
	    case 0:
	      code = 108;
	      break;

	    case 1:
	      code = 26;
	      break;

	    case 2:
	      code = 123;
	      break;

	    case 3:
	      code = 62;
	      break;

	    default:
	      code = 56;
	      break;
	  }
	  cs[i] ^= code;
	}
	return (new String(cs)).intern();
	}
}
