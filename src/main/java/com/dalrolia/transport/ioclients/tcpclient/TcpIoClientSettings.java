/*
 * Holds the target host, port and optional DMZ zone for a plain TCP client on top of the shared
 * IoClientSettings, and checks them in validate. The TCP client reads these values when it
 * connects, and the TLS settings class extends this one. Class name and error texts are built by
 * decodeString at class load.
 */
package com.dalrolia.transport.ioclients.tcpclient;

import com.dalrolia.transport.ioclients.IoClientSettings;
import com.dalrolia.transport.ioclients.IoClientSettingsException;
import com.dalrolia.util.StringUtil;

public class TcpIoClientSettings extends IoClientSettings
{

    private static final String className = decodeString(decodeChars(""));

    private String host;

    private int port;

    /**
     * validate does not check this, so it may stay null; the TCP client passes it to
     * ForwardingOptions only on the forwarding path.
     */
    private String dmzZone;

    private static String[] messages = new String[] { decodeString(decodeChars("")),
                                                      decodeString(decodeChars("")) };

    public String getHost()
    {
        return this.host;
    }

    public void setHost(String pHost)
    {
        this.host = pHost;
    }

    public int getPort()
    {
        return this.port;
    }

    public void setPort(int pPort)
    {
        this.port = pPort;
    }

    @Override
    public void validate() throws IoClientSettingsException
    {
        // Parent checks run first, so their errors are reported before host or port errors.
        super.validate();
        if (StringUtil.isNullEmptyOrBlank(this.host))
        {
            throw new IoClientSettingsException(messages[0]);
        }
        // Accepted range is 1 to 65535: 0 and 65536 fail, 443 passes.
        if (this.port <= 0 || this.port > 65535)
        {
            throw new IoClientSettingsException(messages[1]);
        }
    }

    @Override
    protected void appendClassName(StringBuilder pSb)
    {
        pSb.append(className);
    }

    @Override
    protected void buildFieldsString(StringBuilder pSb)
    {
        // Adds nothing beyond the parent's fields.
        super.buildFieldsString(pSb);
    }

    public String getDmzZone()
    {
        return dmzZone;
    }

    public void setDmzZone(String dmzZone)
    {
        this.dmzZone = dmzZone;
    }

    private static char[] decodeChars(String pEncodedString)
    {
        char[] vCharArray = pEncodedString.toCharArray();
        // A one-character input gets an extra XOR with 78 before decodeString runs.
        if (vCharArray.length == 1) vCharArray[0] ^= 78;
        return vCharArray;
    }

    private static String decodeString(char[] pEncodedCharArray)
    {
        char[] vCharArray = pEncodedCharArray;
        for (int i = 0, l = vCharArray.length; i < l; i++)
        {
            // Same in-place scheme as the client class, but with this class's own five values;
            // index 3, for example, is XORed with 73.
            vCharArray[i] = (char) (vCharArray[i] ^ (i % 5 == 0
                    ? 79 : (i % 5 == 1 ? 51 : (i % 5 == 2 ? 26 : (i % 5 == 3 ? 73 : 78)))));
        }
        return new String(vCharArray).intern();
    }

}
