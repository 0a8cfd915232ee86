/*
 * Opens and reads a plain TCP connection for the transport layer. connectSocket asks DmzConfig
 * whether to go through the outbound proxy, then either requests a forwarding socket from the DMZ
 * agent or connects a Socket directly, using the host, port, zone and timeout from
 * TcpIoClientSettings. Reads treat the link as a byte stream: read(length) blocks until exactly
 * that many bytes arrive, readPacket is refused, and preservesPacketBoundaries reports false.
 * Logger name and message texts are built once at class load by decodeString.
 */
package com.dalrolia.transport.ioclients.tcpclient;

import com.dalrolia.dmznode.DmzAgentFactory;
import com.dalrolia.dmznode.DmzConfig;
import com.dalrolia.dmznode.ForwardingOptions;
import com.dalrolia.transport.ioclients.SocketIoClientImpl;
import com.elronor.util.MillisFormat;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import org.apache.log4j.Logger;

public class TcpIoClientImpl extends SocketIoClientImpl
{

    private static final Logger
            log
            = Logger.getLogger(decodeString(decodeChars("")));

    /**
     * Each call site below picks a fixed index, so reordering or removing entries changes which
     * text every log line and exception uses.
     */
    private static String[]
            messages
            = { decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")) };

    public TcpIoClientImpl(TcpIoClientSettings pSettings)
    {
        super(pSettings);
    }

    public TcpIoClientImpl(Socket pSocket) throws IOException
    {
        super(pSocket);
    }

    @Override
    protected Socket connectSocket() throws IOException, GeneralSecurityException
    {
        // The integration flag and target host decide the route, so two clients with the same
        // settings class can take different paths.
        if (DmzConfig.getInstance().useOutProxy(this.settings.isIntegration(), getTcpSettings().getHost()))
        {
            if (log.isDebugEnabled())
            {
                log.debug(messages[1] + getTcpSettings().getHost() + "" + getTcpSettings().getPort() + messages[0]
                        + new MillisFormat().format2(this.settings.getConnectTimeout()));
            }
            try
            {
                // createUnresolved skips local name lookup, so the host name is handed to the
                // forwarding agent as given, together with the connect timeout and the configured
                // DMZ zone.
                return DmzAgentFactory.getInstance().getAgent()
                        .requestOutForwardingSocket(InetSocketAddress.createUnresolved(getTcpSettings().getHost(),
                                                                                       getTcpSettings().getPort()),
                                                    this.settings.getConnectTimeout(),
                                                    new ForwardingOptions(getTcpSettings().getDmzZone()));
            }
            catch (Exception e)
            {
                // Any failure from the agent, runtime exceptions included, becomes an IOException
                // whose message carries only the exception's string form.
                throw new IOException(messages[3] + getTcpSettings().getHost() + "" + getTcpSettings().getPort()
                        + messages[4] + e);
            }
        }
        else
        {

            if (log.isDebugEnabled())
            {
                log.debug(messages[1] + getTcpSettings().getHost() + "" + getTcpSettings().getPort() + messages[2]
                        + new MillisFormat().format2(this.settings.getConnectTimeout()));
            }
            // Direct path: the host is resolved locally, and Socket.connect throws
            // SocketTimeoutException when the timeout expires, while a timeout of zero waits
            // indefinitely.
            Socket vSocket = new Socket();
            vSocket.connect(new InetSocketAddress(getTcpSettings().getHost(), getTcpSettings().getPort()),
                            this.settings.getConnectTimeout());
            return vSocket;
        }
    }

    private TcpIoClientSettings getTcpSettings()
    {
        // Throws ClassCastException if settings is not a TcpIoClientSettings.
        return (TcpIoClientSettings) this.settings;
    }

    // StreamReaders
    @Override
    public ByteBuffer read(int pLenght) throws IOException
    {
        if (this.inStream == null)
        {
            throw new IOException(messages[6]);
        }
        // A length of zero returns an empty buffer without touching the stream, and a negative one
        // throws NegativeArraySizeException.
        byte[] vByteArray = new byte[pLenght];
        int nbRead;
        int vBytesRead = 0;
        // InputStream.read may return fewer bytes than asked, so it loops; for example, asking for
        // 10 may yield 4, then 6, ending with vBytesRead at 10.
        while (vBytesRead < pLenght)
        {
            nbRead = this.inStream.read(vByteArray, vBytesRead, pLenght - vBytesRead);
            // End of stream mid-read discards any bytes already collected, closes the connection
            // and returns null, so callers must check for null.
            if (nbRead == -1)
            {
                disconnect();
                return null;
            }
            vBytesRead += nbRead;
        }

        return ByteBuffer.wrap(vByteArray);
    }

    @Override
    public final ByteBuffer readPacket() throws IOException
    {
        // Final so subclasses cannot add packet reads to a stream that keeps no message
        // boundaries.
        throw new IOException(messages[5]);
    }

    @Override
    public String getClientName()
    {
        return messages[7];
    }

    @Override
    public final boolean preservesPacketBoundaries()
    {
        return false;
    }

    @Override
    public String getRemoteDescription()
    {
        return this.socket.getRemoteSocketAddress().toString();
    }

    private static char[] decodeChars(String pEncodedString)
    {
        char[] vCharArray = pEncodedString.toCharArray();
        // A one-character input is XORed with 42 here and then again by decodeString at index 0.
        if (vCharArray.length == 1) vCharArray[0] ^= 42;
        return vCharArray;
    }

    private static String decodeString(char[] pEncodedCharArray)
    {
        char[] vCharArray = pEncodedCharArray;
        for (int i = 0, l = vCharArray.length; i < l; i++)
        {
            // Each character is XORed with one of five values chosen by its index modulo 5; for
            // example, index 7 gives 7 % 5 = 2, so it is XORed with 27, and the array is changed
            // in place.
            vCharArray[i] = (char) (vCharArray[i] ^ (i % 5 == 0
                    ? 119 : (i % 5 == 1 ? 75 : (i % 5 == 2 ? 27 : (i % 5 == 3 ? 48 : 42)))));
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(vCharArray).intern();
    }

}
