package com.elronor.crossworks.ssl;

import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.certmgmt.PSE;

/**
 * This interface defines the security settings of an SSL client.
 */
public interface SSLClientSecuritySettings {

    /**
     * Returns if the connection will be used in SSL.
     */
    public boolean isSSLEnabled();

    /**
     * Set if the connection will be used in SSL.
     * 
     * @param sslEnabled
     *            whether or not the connection will be SSL enabled.
     */
    public void setSSLEnabled(boolean sslEnabled);

    /**
     * @return the allowed cipher suites
     */
    public String[] getSSLCiphersSuites();

    /**
     * @param ciphersSuites
     *            the allowed cipher suites
     */
    public void setSSLCiphersSuites(String[] ciphersSuites);

    /**
     * @return whether these settings override the default SSL settings
     */
    public boolean isOverrideSSL();

    /**
     * @param overrideSSL
     *            whether these settings override the default SSL settings
     */
    public void setOverrideSSL(boolean overrideSSL);

    /**
     * @return hostname verification status
     */
    public boolean isHostnameVerificationEnabled();

    /**
     * @param hostnameVerificationEnabled
     *            hostname verification status
     */
    public void setHostnameVerificationEnabled(boolean hostnameVerificationEnabled);

    /**
     * @return the pse
     */
    public PSE getPSE();

    /**
     * @param pse
     *            the pse
     */
    public void setPSE(PSE pse);

    /**
     * @return the pse to use for client authentication
     */
    public PSE getClientAuthPSE();

    /**
     * @param pse
     *            the pse to use for client authentication
     */
    public void setClientAuthPSE(PSE pse);

    /**
     * @return the personal certificate or null
     */
    public ManagedX509Certificate getCertificate();

    /**
     * Sets the personal certificate for client authentication.
     * 
     * @param certificate
     *            the certificate
     */
    public void setCertificate(ManagedX509Certificate certificate);
}
