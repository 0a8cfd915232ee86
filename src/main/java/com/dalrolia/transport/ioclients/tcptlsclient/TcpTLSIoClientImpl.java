/*
 * Layers TLS over the plain TCP connection. connectSocket configures an SSLSecurity from the TLS
 * settings, with a protocol name and the cipher suites, lets the parent open the underlying socket
 * either directly or through DMZ forwarding, and returns the socket that negotiateConnection
 * produces for the configured host and port. Reading, framing and the rest of the client behaviour
 * are inherited.
 */
package com.dalrolia.transport.ioclients.tcptlsclient;

import com.dalrolia.transport.ioclients.tcpclient.TcpIoClientImpl;
import com.elronor.crossworks.ssl.SSLSecurity;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;

import org.apache.log4j.Logger;

public final class TcpTLSIoClientImpl extends TcpIoClientImpl
{
    private static final Logger
            log
            = Logger.getLogger(decodeString(decodeChars("")));

    private static String[]
            messages
            = { decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")) };

    public TcpTLSIoClientImpl(TcpTLSIoClientSettings pSettings)
    {
        super(pSettings);
    }

    public TcpTLSIoClientImpl(Socket pSocket) throws IOException
    {
        super(pSocket);
    }

    @Override
    protected Socket connectSocket() throws IOException, GeneralSecurityException
    {
        // The settings object is passed as its SSLClientSecuritySettings view.
        SSLSecurity vSSLSecurity = new SSLSecurity(getTlsSettings());

        vSSLSecurity.setProtocol( messages[0] );
        vSSLSecurity.setSsl(getTlsSettings().getSSLCiphersSuites());

        // The TCP connect happens only after the security object is configured; host and port
        // given to the negotiation are the settings values even when the socket is forwarded.
        Socket vSocket = super.connectSocket();
        if (log.isDebugEnabled()) log.debug(messages[1] + vSocket);
        // Protocols come from getProtocols, which in the shown settings class always returns null.
        return vSSLSecurity.negotiateConnection(vSocket, getTlsSettings().getHost(), getTlsSettings().getPort(), true, false,
                getTlsSettings().getProtocols());
    }

    private TcpTLSIoClientSettings getTlsSettings()
    {
        // Throws ClassCastException if settings is not a TcpTLSIoClientSettings.
        return (TcpTLSIoClientSettings) this.settings;
    }

    @Override
    public String getClientName()
    {
        return messages[2];
    }

    private static char[] decodeChars(String pEncodedString)
    {
        char[] vCharArray = pEncodedString.toCharArray();
        // A one-character input gets an extra XOR with 17 before decodeString runs.
        if (vCharArray.length == 1) vCharArray[0] ^= 17;
        return vCharArray;
    }

    private static String decodeString(char[] pEncodedCharArray)
    {
        char[] vCharArray = pEncodedCharArray;
        for (int i = 0, l = vCharArray.length; i < l; i++)
        {
            // Each character is XORed in place with one of five values chosen by index modulo 5;
            // index 5, for example, gives 0 and uses 82.
            vCharArray[i] = (char) (vCharArray[i] ^ (i % 5 == 0
                    ? 82 : (i % 5 == 1 ? 71 : (i % 5 == 2 ? 2 : (i % 5 == 3 ? 51 : 17)))));
        }
        return new String(vCharArray).intern();
    }
}
