/*
 * Extends the TCP settings with TLS material (PSE key stores, a client certificate, cipher suites
 * and several flags) and exposes it through SSLClientSecuritySettings so SSLSecurity can read it.
 * validate adds a single TLS rule, applied only when SSL is enabled, after the parent's host and
 * port checks. buildFieldsString appends the key stores, certificate and enabled flag to the
 * parent's description. Logger, class name and message texts are built by decodeString at class
 * load.
 */
package com.dalrolia.transport.ioclients.tcptlsclient;

import com.dalrolia.transport.ioclients.IoClientSettingsException;
import com.dalrolia.transport.ioclients.tcpclient.TcpIoClientSettings;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.ssl.SSLClientSecuritySettings;

import org.apache.log4j.Logger;

public class TcpTLSIoClientSettings extends TcpIoClientSettings implements SSLClientSecuritySettings
{
    private static final Logger
            log
            = Logger.getLogger(decodeString(decodeChars("")));

    private static final String className = decodeString(decodeChars(""));

    private PSE pse;

    /**
     * Must be set whenever a certificate is set and SSL is enabled, or validate fails.
     */
    private PSE clientAuthPse;

    private ManagedX509Certificate certificate;

    /**
     * Defaults to false, in which case validate skips every TLS check.
     */
    private boolean sslEnabled;

    private boolean overrideSsl;

    private boolean hostnameVerificationEnabled;

    /**
     * The array is stored and returned by reference, so later changes by the caller are seen here.
     */
    private String[] sslCiphersSuites;

    private static String[] messages = new String[] { decodeString(decodeChars("")),
                                                      decodeString(decodeChars("")),
                                                      decodeString(decodeChars("")),
                                                      decodeString(decodeChars("")),
                                                      decodeString(decodeChars("")),
                                                      decodeString(decodeChars("")) };

    public boolean isSSLEnabled()
    {
        return this.sslEnabled;
    }

    public void setSSLEnabled(boolean sslEnabled)
    {
        this.sslEnabled = sslEnabled;
    }

    public boolean isHostnameVerificationEnabled()
    {
        return this.hostnameVerificationEnabled;
    }

    public void setHostnameVerificationEnabled(boolean hostnameVerificationEnabled)
    {
        this.hostnameVerificationEnabled = hostnameVerificationEnabled;
    }

    public PSE getPSE()
    {
        return this.pse;
    }

    public void setPSE(PSE pPse)
    {
        this.pse = pPse;
    }

    public PSE getClientAuthPSE()
    {
        return this.clientAuthPse;
    }

    public void setClientAuthPSE(PSE pClientAuthPse)
    {
        this.clientAuthPse = pClientAuthPse;
    }

    public ManagedX509Certificate getCertificate()
    {
        return this.certificate;
    }

    public void setCertificate(ManagedX509Certificate pCertificate)
    {
        this.certificate = pCertificate;
    }

    @Override
    public void validate() throws IoClientSettingsException
    {
        super.validate();
        // With SSL disabled, a certificate without a client authentication PSE still passes.
        if (!this.sslEnabled) return;

        // Example: sslEnabled true, certificate set, clientAuthPse null throws; setting
        // clientAuthPse makes it pass. A missing pse is not checked here.
        if (this.certificate != null && clientAuthPse == null)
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
        super.buildFieldsString(pSb);
        // Labels come from indexes 3, 4, 2 and 5 in that order, so each label must stay paired
        // with its field. The hostname verification and override flags and the cipher suites are
        // not included.
        pSb.append(messages[3]).append(this.pse);
        pSb.append(messages[4]).append(this.clientAuthPse);
        pSb.append(messages[2]).append(this.certificate);
        pSb.append(messages[5]).append(this.sslEnabled);
    }

    public String[] getProtocols()
    {
        // Always returns null, whatever the other fields hold.
        return null;
    }

    public boolean isOverrideSSL()
    {
        return this.overrideSsl;
    }

    public void setOverrideSSL(boolean pOverrideSsl)
    {
        this.overrideSsl = pOverrideSsl;
    }

    public String[] getSSLCiphersSuites()
    {
        return this.sslCiphersSuites;
    }

    public void setSSLCiphersSuites(String[] pSslCiphersSuites)
    {
        // No copy is made; the same array is later handed to SSLSecurity by the TLS client.
        this.sslCiphersSuites = pSslCiphersSuites;
    }

    private static char[] decodeChars(String pEncodedString)
    {
        char[] vCharArray = pEncodedString.toCharArray();
        // A one-character input gets an extra XOR with 48 before decodeString runs.
        if (vCharArray.length == 1) vCharArray[0] ^= 48;
        return vCharArray;
    }

    private static String decodeString(char[] pEncodedCharArray)
    {
        char[] vCharArray = pEncodedCharArray;
        for (int i = 0, l = vCharArray.length; i < l; i++)
        {
            // Each character is XORed in place with one of five values chosen by index modulo 5;
            // index 1, for example, uses 3.
            vCharArray[i] = (char) (vCharArray[i] ^ (i % 5 == 0
                    ? 113 : (i % 5 == 1 ? 3 : (i % 5 == 2 ? 53 : (i % 5 == 3 ? 125 : 48)))));
        }
        return new String(vCharArray).intern();
    }
}
