package com.elronor.util.io;

import com.dalrolia.transport.ioclients.IoClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Channel;

import org.apache.log4j.Logger;

/**
 * This class contains helper method related to IO issues.
 */
public class IoUtil {

	private static final Logger logger;
	private static String[] strings = new String[] {//
			decode(xorChars("")), decode(xorChars("")) //
			, decode(xorChars(""))//
			, decode(xorChars(""))//
			, decode(xorChars(""))//
			, decode(xorChars("")) //
			, decode(xorChars(""))//
			, decode(xorChars("")) //
			, decode(xorChars(""))//
			, decode(xorChars("")) //
	};

	static {
		logger = Logger.getLogger(decode(xorChars("")));
	}

	/**
	 * This is a convenience method to close an InputStream and ignore any errors.
	 * 
	 * @param is
	 *            An InputStream which should be closed
	 * @return true if the stream was closed.
	 */
	public static boolean close(InputStream is) {
		if (is == null) {
			return true;
		}
		try {
			is.close();
			return true;
		} catch (IOException e) {
			logger.warn(strings[5] + e, e);
			return false;
		}
	}

	/**
	 * This is a convenience method to close an OutputStream and ignore any errors.
	 * 
	 * @param os
	 *            An OutputStream which should be closed
	 * @return true if the stream was closed.
	 */
	public static boolean close(OutputStream os) {
		if (os == null) {
			return true;
		}
		try {
			os.close();
			return true;
		} catch (IOException e) {
			logger.warn(strings[2] + e, e);
			return false;
		}
	}

	/**
	 * This is a convenience method to close a Reader and ignore any errors.
	 * 
	 * @param r
	 *            A reader which should be closed
	 * @return true if the reader was closed.
	 */
	public static boolean close(Reader r) {
		if (r == null) {
			return true;
		}
		try {
			r.close();
			return true;
		} catch (IOException e) {
			logger.warn(strings[7] + e, e);
			return false;
		}
	}

	/**
	 * Close a Writer, ignoring IOExceptions.
	 * 
	 * @param wtr
	 *            the {@link Writer} to close. May be null.
	 * @return true if the writer was closed, false otherwise.
	 */
	public static boolean close(Writer wtr) {
		if (wtr == null) {
			return true;
		}
		try {
			wtr.close();
			return true;
		} catch (IOException ex) {
			logger.warn(strings[8] + ex, ex);
			return false;
		}
	}

	/**
	 * Close a Channel, ignoring IOExceptions.
	 * 
	 * @param channel
	 *            the {@link Channel} to close. May be null.
	 * @return true if the channel was closed, false otherwise.
	 */
	public static boolean close(Channel channel) {
		if (channel == null) {
			return true;
		}
		try {
			channel.close();
			return true;
		} catch (IOException ex) {
			logger.warn(strings[9] + ex, ex);
			return false;
		}
	}

	/**
	 * This is a convenience method invoke PrintWriter.close on a PrintWriter.
	 * 
	 * @param pw
	 *            A PrintWriter which should be closed
	 */
	public static void close(PrintWriter pw) {
		if (pw == null) {
			return;
		}
		pw.close();
	}

    public static boolean close(Socket socket) {
        if(socket == null) {
            return true;
        }
        try {
            socket.close();
            return true;
        } catch(IOException ioe) {
            logger.warn(strings[0] + socket + strings[1] + ioe, ioe);
            return false;
        }
    }
    
    public static boolean close(ServerSocket serverSocket) {
        if(serverSocket == null) {
            return true;
        }
        try {
            serverSocket.close();
            return true;
        } catch(IOException ioe) {
            logger.warn(strings[4] + serverSocket + strings[1] + ioe, ioe);
            return false;
        }
    }

    /**
     * Disconnects the IoClient
     *
     * @param ioClient an IoClient which should be closed
     * @return true if the client was disconnected.
     */
    public static boolean close(IoClient ioClient) {
        if(ioClient == null) {
            return true;
        }
        try {
            ioClient.disconnect();
            return true;
        } catch(IOException ioe) {
            logger.warn(strings[6] + ioClient + strings[1] + ioe, ioe);
            return false;
        }
    }

    public static boolean close(RandomAccessFile randomAccessFile) {
    	if(randomAccessFile == null) {
    		return true;
    	}
		try {
			randomAccessFile.close();
			return true;
		} catch(IOException ioe) {
			logger.warn(strings[3] + ioe, ioe);
			return false;
		}
    }
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 'o';
		return chars;
	}

	private static String decode(char[] chars) {
		int n = chars.length;
		for (int i = 0; i < n; i++) {
			chars[i] ^= i % 5 == 0 ? '=' : i % 5 == 1 ? '\020' : i % 5 == 2 ? '\141'
					: i % 5 == 3 ? '1' : 'o';
		}
		return new String(chars).intern();
	}

}// end class IoUtil
