package com.dalrolia.transport.ioclients;

import com.elronor.util.io.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import org.apache.log4j.Logger;

/**
 * This class implements the features that are common to
 * Socket-based IoClients.
 */
public abstract class SocketIoClientImpl implements IoClient
{
    private final static int TOSOCKET = 0; 
    private final static int ALREADY_CONNECTED = 2;
    private final static int NULL_SOCKET = 1;
    
    // -------------------------------------------------------------------------
    // Static Data
    // -------------------------------------------------------------------------

    private static String[] messages = { 
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    private static final Logger logger =
    Logger.getLogger(decodeString(decodeChars("")));    
    // -------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------

    /**
     * The settings to use during connection.
     */
    protected IoClientSettings settings;

    /**
     * The socket property
     */
    protected Socket socket;

    /**
     * An output stream for data going to the socket.
     */
    protected OutputStream outStream;

    /**
     * An input stream for data coming from the socket.
     */
    protected InputStream inStream;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    protected SocketIoClientImpl(IoClientSettings settings)
    {
        this.settings = settings;
    }

    // wraps an already connected socket
    protected SocketIoClientImpl(Socket existingSocket)
        throws IOException
    {
        this.socket = existingSocket;
        this.inStream = existingSocket.getInputStream();
        this.outStream = existingSocket.getOutputStream();
    }

    // -------------------------------------------------------------------------
    // Connection
    // -------------------------------------------------------------------------

    /**
     * Connects the socket through connectSocket and opens its streams.
     * @throws IOException if already connected or if I/O errors occur
     */
    public boolean connect()
        throws IOException, GeneralSecurityException
    {
        if (socket != null) {
            throw new IOException(messages[ALREADY_CONNECTED]);
        }
        
        socket = connectSocket();
        socket.setSoTimeout(settings.getReadTimeout());
        outStream = socket.getOutputStream();
        inStream = socket.getInputStream();

        return true;
    }

    /**
     * Needs to be implemented by the inheriting class to perform the actual socket connection.
     * @return connected socket
     * @throws IOException
     * @throws GeneralSecurityException
     */
    protected abstract Socket connectSocket() 
        throws IOException, GeneralSecurityException;

    /**
     * Closes the streams and the socket.
     * @throws IOException if I/O error occurs
     * 
     */
    public void disconnect()
        throws IOException
    {
        if (logger.isDebugEnabled()) {
            logger.debug(messages[TOSOCKET]);
        }

        IoUtil.close(outStream);
        outStream = null;        
        IoUtil.close(inStream);
        inStream = null;
        IoUtil.close(socket);
        socket = null;
    }

    // -------------------------------------------------------------------------
    // Input/Output
    // -------------------------------------------------------------------------

    /**
     * Sends all remaining bytes in the buffer.
     * @throws java.io.IOException propagated from the socket's outputstream.
     */
    public int send(ByteBuffer buf)
        throws IOException
    {
        if (outStream == null) {
            throw new IOException(messages[NULL_SOCKET]);
        }

        int off = 0;
        int len = buf.remaining();

        byte[] array;
        if (buf.hasArray()) {
            array = buf.array();
            off = buf.arrayOffset() + buf.position();
            buf.position(buf.position() + len);
        } else {
            array = new byte[buf.remaining()];
            buf.get(array);
        }
        /**
         * Write, no flush
         */
        outStream.write(array, off, len);
        return len;
    }

    
    /**
     * String decoder
     */    
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        int pos = 0;
        if (chars.length == 1) {
            chars[pos] ^= 0xB;
        }
        return chars;
    }
    
    private static String decodeString(char[] chars) {
        int per = 5;
        int key = 0;
        int pos = 0;
        char c = 0;
        
        while(pos < chars.length) {
            c = chars[pos];
            switch(pos % per) {
            case 0: {
                key = 0x2B;
                break;
            } 
            case 1: {
                key = 0x1B;
                break;
            } 
            case 2: {
                key = 0x65;
                break;
            } 
            case 3: {
                key = 0x35;
                break;
            }
            default: {
                key = 0xB;
                break;
            } 
            }
            c ^= key;
            chars[pos] = c;
            ++pos;
        }
        return new String(chars).intern();
    }     
}
