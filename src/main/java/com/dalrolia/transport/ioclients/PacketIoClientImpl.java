package com.dalrolia.transport.ioclients;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

/**
 * An abstract class to guide the implementation of clients that preserve
 * packet boundaries.
 */
public abstract class PacketIoClientImpl extends SocketIoClientImpl
{
    /**
     * PacketIoClient messages.
     */
    private static String[] messages = { 
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    // -------------------------------------------------------------------------
    // Static data
    // -------------------------------------------------------------------------
    private final static Logger logger = Logger.getLogger(
        decodeString(
            decodeChars("")
        )
    );

    // -------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------
    /**
     * If not null, stores the remaining part of a packet which was
     * previously read.
     */
    private ByteBuffer pendingPacket;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    protected PacketIoClientImpl(IoClientSettings settings)
    {
        super(settings);
    }

    protected PacketIoClientImpl(Socket existingSocket)
        throws IOException
    {
        super(existingSocket);
    }

    // -------------------------------------------------------------------------
    // Connection -- specialized methods
    // -------------------------------------------------------------------------

    /**
     * Returns that clients are packet-oriented.
     * @return true
     */
    public final boolean preservesPacketBoundaries()
    {
        return true;
    }

    /**
     * Needs to be implemented by the inheriting class to perform the actual
     * socket connection.
     * @return connected socket
     * @throws IOException
     */
    @Override
    protected abstract Socket connectSocket()
        throws IOException;

    // -------------------------------------------------------------------------
    // Input/Output
    // -------------------------------------------------------------------------

    /**
     * Enforces the limitation on packet sizes before writing them.
     * @throws IOException propagated by super, if I/O errors occur
     * @throws IOException if packet cannot be sent
     */
    @Override
    public final int send(ByteBuffer data)
        throws IOException
    {
        if (data.remaining() > getMaximumPacketSize()) {
            throw new IOException(messages[16]);
        }

        if (logger.isTraceEnabled()) {
            logger.trace(messages[17] + data.remaining() + messages[15]);
        }
        /**
         * Pass on data to parent
         */
        return super.send(data);
    }

    /**
     * Takes len bytes from the client.
     * @throws IOException if I/O errors occur or the client is not connected
     * @return data or null if the connection is closed before len bytes are
     * read
     */
    public final ByteBuffer read(int len)
        throws IOException
    {
        if (logger.isDebugEnabled()) {
            logger.warn(messages[9] + len + messages[5]);
        }

        if (inStream == null) {
            throw new IOException(messages[7]);
        }

        byte[] buf = new byte[len];
        int pos = 0;

        while (pos < len) {
            if (pendingPacket == null) {
                pendingPacket = readPacket();
            }

            if (pendingPacket == null) {
                if (logger.isDebugEnabled()) {
                    if (pos == 0) {
                        logger.debug(messages[6]);
                    } else {
                        /**
                         * End of stream was reached before all requested data
                         * could be read.
                         */
                        logger.warn(messages[3] + len + messages[0] + pos + messages[1]);
                    }
                }

                return null;
            }

            /**
             * Copy as much as we can/need
             */
            int remaining = Math.min(pendingPacket.remaining(), buf.length - pos);
            pendingPacket.get(buf, pos, remaining);
            pos += remaining;

            if (logger.isTraceEnabled() && pos < len)
            {
                logger.trace(
                    messages[4] + pos + messages[10] +
                    (pos - len) + messages[2]
                );
            }

            if (pendingPacket.remaining() == 0) {
                pendingPacket = null;
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug(messages[4] + pos + messages[8]);
        }
        
        return ByteBuffer.wrap(buf);
    }

    /**
     * Takes one packet from the client.
     * @throws IOException if read errors occur
     * @return data or null if the connection is closed
     */
    public final ByteBuffer readPacket()
        throws IOException
    {
        if (inStream == null) {
            throw new IOException(messages[7]);
        } 
        
        if (pendingPacket != null) {
            throw new IOException(messages[13]);
        }

        if (logger.isDebugEnabled()) {
            logger.debug(messages[12]);
        }

        byte[] buf = new byte[getMaximumPacketSize()];
        int len = inStream.read(buf);
        if (len == -1) {
            if (logger.isDebugEnabled()) {
                logger.debug(messages[6]);
            }
            return null;
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug(messages[14] + len + messages[8]);
        }
        
        return ByteBuffer.wrap(buf, 0, len);
    }

    // -------------------------------------------------------------------------
    // Properties
    // -------------------------------------------------------------------------

    /**
     * Returns the maximum packet size expected by this client.
     * @return the maximum packet size in bytes
     */
    protected abstract int getMaximumPacketSize();

    /**
     * Returns the client name.
     * @return The client name
     */
    public String getClientName()
    {
        return messages[11];
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        int pos = 0;
        if (chars.length == 1) {
            chars[pos] ^= 0x79;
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
                key = 0x3A;
                break;
            } 
            case 1: {
                key = 0x7;
                break;
            } 
            case 2: {
                key = 0x4;
                break;
            } 
            case 3: {
                key = 0x46;
                break;
            } 
            default: {
                key = 0x79;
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
