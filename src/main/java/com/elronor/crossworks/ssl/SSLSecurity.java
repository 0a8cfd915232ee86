package com.elronor.crossworks.ssl;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.crossworks.ssl.nio.SSLSocketChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SSLSecurity implements ISSLSecurity {

    // Constants --------------------------------------------------------------

    /**
     * Logger for this class
     */
    private static final Logger LOG;

    /**
     * The managed certificate
     */
    ManagedX509Certificate managedCertificate;

    /**
     * The personal SSL PSE.
     */
    PSE pse;

    /**
     * The personal client authentication PSE.
     */
    PSE clientAuthPse;

    /**
     * The ssl cipher suites to enable.
     */
    String[] ssl = null;

    /**
     * The key store if not using a PSE.
     */
    KeyStore keyStore;

    /**
     * The key store password.
     */
    char[] keyStorePassword;

    /**
     * The key password.
     */
    char[] keyPassword;

    /**
     * Whether or not to verify the hostname.
     */
    boolean verifyHostname;

    /**
     * The hostname verifier.
     */
    HostnameVerifier hostnameVerifier;

    /**
     * The protocol to use for SSL (e.g. SSLv3 or TLSv1).
     */
    String protocol = strings[2];
       private static String[] strings = {
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")) };

    static {
        LOG = Logger.getLogger(decodeString(toCharArray("")));
    }

    // Constructor(s) ---------------------------------------------------------

    /**
     * Create a new <code>SSLSecurity</code> object using the given personal
     * certificate and its PSE.
     *
     * @param certificate The personal certificate
     */

    public SSLSecurity(PersonalX509Certificate certificate) {

        String errMsg = null;

        if(certificate == null)
            errMsg = strings[12];

        if(errMsg != null) {
            LOG.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }

        managedCertificate = certificate.getManagedCertificate();
        pse = certificate.getPSE();

        if(LOG.isDebugEnabled())
            LOG.debug(strings[13] + this.toString());
    }

    /**
     * Create a new instance of <code>SSLSecurity</code>.
     *
     * @param settings
     */
    public SSLSecurity(SSLClientSecuritySettings settings) {

        String errMsg = null;

        if(settings == null)
            errMsg = strings[1];
        else if(!settings.isSSLEnabled())
            errMsg = strings[4];
        else if(settings.getPSE() == null)
            errMsg = strings[0];

        if(errMsg != null) {
            LOG.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }

        pse = settings.getPSE();
        managedCertificate = settings.getCertificate();
        clientAuthPse = settings.getClientAuthPSE();
        verifyHostname = settings.isHostnameVerificationEnabled();

        ssl = settings.getSSLCiphersSuites();

        if(LOG.isDebugEnabled())
            LOG.debug(strings[3] + this.toString());
    }

    /**
     * Create a new <code>SSLSecurity</code> object using the given PSE.
     */
    public SSLSecurity(PSE pse) {
        if(pse == null) {
            String errMsg = strings[0];

            LOG.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }

        this.pse = pse;

        if(LOG.isDebugEnabled())
            LOG.debug(strings[56] + this.toString());
    }

    /**
     * Create a new <code>SSLSecurity</code> object.
     */
    public SSLSecurity(KeyStore keyStore, char[] keystorePassword, char[] keyPassword) {

        String errMsg = null;

        if (keyStore == null)
            errMsg = strings[52];
        else if (keystorePassword == null)
            errMsg = strings[50];
        else if (keyPassword == null)
            errMsg = strings[51];

        if (errMsg != null) {
            LOG.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }

        this.keyStore = keyStore;
        this.keyStorePassword = keystorePassword;
        this.keyPassword = keyPassword;

        if (LOG.isDebugEnabled())
            LOG.debug(strings[49] + keyStore.getType() + strings[48]);
    }

    // Accessor(s) ------------------------------------------------------------

    /**
     * Gets the current protocol (e.g. SSLv3 or TLSv1).
     *
     * @return The protocol.
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets the SSL protocol to use.
     *
     * @param protocol The SSL protocol (e.g. SSLv3 or TLSv1)
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String[] getSsl() {
        return ssl;
    }

    public void setSsl(String[] ssl) {
        this.ssl = ssl;
    }

    /**
     * Set whether to verify the hostname.
     *
     * @param verify Whether to verify the hostname.
     */
    public void setShouldVerifyHostname(boolean verify) {
        this.verifyHostname = verify;
    }

    /**
     * Gets the hostname verifier.
     *
     * @return The hostname verifier.
     */
    public HostnameVerifier getHostnameVerifier() {
        if (hostnameVerifier == null)
            hostnameVerifier = new SSLHostnameVerifier();

        return hostnameVerifier;
    }

    // Public(s) --------------------------------------------------------------

    /**
     * Get the personal certificate from the PSE.
     *
     * @param pse
     *            The PSE.
     * @return The personal certificate.
     */
    protected PersonalX509Certificate getPersonalCert(PSE pse) {
        try {
            return pse.getPersonalCertificate(managedCertificate.getId());
        } catch (CertificateManagementException ex) {
            String errMsg = strings[41] + managedCertificate.getId() + strings[42] + pse.getId();

            LOG.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }
    }

    /**
     * Negotiates a SSL/TLS connection to the given address.
     *
     * @param addr The address to connect to.
     * @return The connected socket.
     * @throws IOException If the socket cannot be created (e.g. no network).
     * @throws GeneralSecurityException If the KeyStore cannot be loaded or the proper algorithm can not be found.
     */
    public SSLSocket connect(InetSocketAddress addr) throws IOException, GeneralSecurityException {

        SSLSocketFactory factory = createSocketFactory();
        SSLSocket socket = (SSLSocket)factory.createSocket(addr.getHostName(), addr.getPort());

        // Listen to be notified when the SSL/TLS protocol handshake exchanges have been completed.
        if(LOG.isDebugEnabled()) {
            socket.addHandshakeCompletedListener(new SSLHandshakeListener(LOG, Level.DEBUG));
        }

        if (verifyHostname)
            if (!getHostnameVerifier().verify(addr.getHostName(), socket.getSession()))
                throw new GeneralSecurityException(strings[38] + addr.getHostName() + strings[35]);

        if (ssl != null && ssl.length > 0)
            socket.setEnabledCipherSuites(getSsl());

        return socket;
    }

    /**
     * Negotiates a SSL/TLS connection over an existing socket.
     *
     * @param socket The socket to negotiate over.
     * @param host The host to negotiate SSL/TLS to.
     * @param port The port on host to negotiate SSL/TLS to.
     * @param clientMode Whether or not the socket should assume the client or server role
     * of the protocol (e.g. client or server).
     * @param needAuth If true, require client authentication (server mode only).
     * @return The negotiated SSL socket.
     * @throws IOException If socket cannot be negotiated.
     * @throws GeneralSecurityException
     */
    public SSLSocket negotiateConnection(Socket socket, String host, int port, boolean clientMode, boolean needAuth) throws IOException,
            GeneralSecurityException {
        return this.negotiateConnection(socket, host, port, clientMode, needAuth, null);
    }

    /**
     * Negotiates a SSL/TLS connection over an existing socket.
     *
     * @param socket The socket to negotiate over.
     * @param host The host to negotiate SSL/TLS to.
     * @param port The port on host to negotiate SSL/TLS to.
     * @param clientMode Whether or not the socket should assume the client or server role
     * of the protocol (e.g. client or server).
     * @param needAuth If true, require client authentication (server mode only).
     * @param protocols if not <code>null</code>, it contains all protocols
     * to set in the {@link Socket}.
     * @return The negotiated SSL socket.
     * @throws IOException If socket cannot be negotiated.
     * @throws GeneralSecurityException
     */
    public SSLSocket negotiateConnection(Socket socket, String host, int port, boolean clientMode, boolean needAuth, String[] protocols) throws IOException,
    GeneralSecurityException {

        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[37] + socket + strings[39] + host + strings[40] + clientMode + strings[10] + needAuth);
        }
        // --------------------------------------------------------------------
        SSLSocketFactory factory = createSocketFactory();
        SSLSocket sslSocket;
        if(clientMode) {
            sslSocket = (SSLSocket)factory.createSocket(socket, host, port, true);
        }
        else {
            sslSocket = (SSLSocket)createServerSSLContext().getSocketFactory().createSocket(socket, host, port, true);
        }
        // Sets whether the socket acts as client or server.
        sslSocket.setUseClientMode(clientMode);
        // Client authentication (server mode only)
        if(!clientMode) {
            sslSocket.setNeedClientAuth(needAuth);
        }
        // Enabled protocols
        if(protocols != null)
            sslSocket.setEnabledProtocols(protocols);
        // Cipher suites
        if (ssl != null && ssl.length > 0)
            sslSocket.setEnabledCipherSuites(getSsl());
        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[36] + StringUtil.toString(sslSocket.getEnabledProtocols()));
            LOG.debug(strings[34] + StringUtil.toString(sslSocket.getEnabledCipherSuites()));
            // Listen to be notified when the SSL/TLS protocol handshake exchanges have been completed.
            sslSocket.addHandshakeCompletedListener(new SSLHandshakeListener(LOG, Level.DEBUG));
        }
        // --------------------------------------------------------------------
        sslSocket.startHandshake();

        if (clientMode)
            if (verifyHostname) {
                if (!getHostnameVerifier().verify(host, sslSocket.getSession()))
                    throw new GeneralSecurityException(strings[38] + host + strings[35]);
            }

        // Return SSL socket.
        return sslSocket;
    }

    /**
     * Negotiates a SSL/TLS connection over an existing socket in client mode.
     *
     * @param socket The socket to negotiate over.
     * @param host The host to negotiate SSL/TLS to.
     * @param port The port on host to negotiate SSL/TLS to.
     * @return The negotiated SSL socket.
     * @throws IOException If socket cannot be negotiated.
     * @throws GeneralSecurityException
     */
    public SSLSocket negotiateConnection(Socket socket, String host, int port) throws IOException, GeneralSecurityException {
        return negotiateConnection(socket, host, port, true, false);
    }

    /**
     * Negotiates a SSL/TLS connection over an existing socketChannel, using SSLEngine.
     *
     * @param socketChannel The socket channel to negotiate over.
     * @param host The host to negotiate SSL/TLS to (ignored if not in client mode).
     * @param clientMode Whether or not the socket should assume the client or server role
     * of the protocol (e.g. client or server).
     * @param needAuth If true, require client authentication (server mode only).
     * @return The negotiated SSLSocketChannel.
     * @throws IOException If socket cannot be negotiated.
     * @throws GeneralSecurityException
     */
    public SSLSocketChannel negotiateConnection(SocketChannel socketChannel, String host, boolean clientMode, boolean needAuth) throws IOException,
    GeneralSecurityException {
        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[43] + socketChannel + strings[40] + clientMode + strings[10] + needAuth);
        }
        // --------------------------------------------------------------------
        SSLEngine sslEngine = createSSLEngine(clientMode, needAuth);

        // Cipher suites
        if (ssl != null && ssl.length > 0)
            sslEngine.setEnabledCipherSuites(getSsl());

        SSLSocketChannel sslSocketChannel = new SSLSocketChannel(socketChannel, sslEngine);
        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[44] + StringUtil.toString(sslEngine.getEnabledProtocols()));
            LOG.debug(strings[34] + StringUtil.toString(sslEngine.getEnabledCipherSuites()));
        }
        // --------------------------------------------------------------------
        sslSocketChannel.doHandshake();

        if (clientMode)
            if (verifyHostname) {
                if (!getHostnameVerifier().verify(host, sslEngine.getSession()))
                    throw new GeneralSecurityException(strings[38] + host + strings[35]);
            }

        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[45] + sslEngine.getSession().getProtocol());
            LOG.debug(strings[46] + sslEngine.getSession().getCipherSuite());
        }
        // --------------------------------------------------------------------
        // Return SSL socket.
        return sslSocketChannel;
    }

    /**
     * Negotiates a SSL/TLS connection over an existing socketChannel, using SSLEngine.
     *
     * @param socketChannel The socket channel to negotiate over.
     * @param host The host to negotiate SSL/TLS to.
     * @return The negotiated SSLSocketChannel.
     * @throws IOException If socket cannot be negotiated.
     * @throws GeneralSecurityException
     */
    public SSLSocketChannel negotiateConnection(SocketChannel socketChannel, String host) throws IOException,
    GeneralSecurityException {
        return negotiateConnection(socketChannel, host, true, false);
    }

    /**
     * Create a SSL socket factory configured with this instance's security settings.
     *
     * @return The SSLSocketFactory.
     * @throws GeneralSecurityException
     */
    public SSLSocketFactory createSocketFactory() throws GeneralSecurityException {
        return createClientSSLContext().getSocketFactory();
    }

    /**
     * Create a SSL server socket factory configured with this instance's security settings.
     *
     * @return The SSLServerSocketFactory.
     * @throws GeneralSecurityException
     */
    public SSLServerSocketFactory createServerSocketFactory() throws GeneralSecurityException {
        // One of them is needed - either the managed certificate or the keystore.
        if(managedCertificate == null && keyStore == null)
            throw new GeneralSecurityException(strings[55]);

        return createServerSSLContext().getServerSocketFactory();
    }

    /**
     * Create an <code>SSLEngine</code> instance.
     *
     * @param clientMode
     *            whether the engine acts as client or server.
     * @param needAuth
     *            whether client authentication is required (server mode only).
     * @return an <code>SSLEngine</code> instance
     */
    public SSLEngine createSSLEngine(boolean clientMode, boolean needAuth) throws GeneralSecurityException {

        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[7] + clientMode + strings[10] + needAuth);
        }
        // --------------------------------------------------------------------

        SSLContext context;

        // creates the SSL context object according to SSL/TLS mode.
        if(clientMode) {
            context = createClientSSLContext();
        }
        else {
            context = createServerSSLContext();
        }

        SSLEngine sslEngine = context.createSSLEngine();
        sslEngine.setUseClientMode(clientMode);
        if(!clientMode) {
            sslEngine.setNeedClientAuth(needAuth);
        }
        // Cipher suites
        if (ssl != null && ssl.length > 0)
            sslEngine.setEnabledCipherSuites(getSsl());

        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[9] + sslEngine.getEnableSessionCreation() +
                    strings[6] + Arrays.toString(sslEngine.getEnabledProtocols()) +
                    strings[8] + Arrays.toString(sslEngine.getEnabledCipherSuites()));
        }
        // --------------------------------------------------------------------

        // Returns SSLEngine instance
        return sslEngine;
    }

    // Object overrides -------------------------------------------------------

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();

        if(this.pse != null)
            appendField(sb, strings[74]).append(pse.getId());
        if(this.managedCertificate != null)
            appendField(sb, strings[72]).append(managedCertificate.getId());
        if(this.clientAuthPse != null)
            appendField(sb, strings[73]).append(clientAuthPse.getId());

        appendField(sb, strings[71]).append(verifyHostname);

        return sb.toString();
    }

    // Package(s) -------------------------------------------------------------

    /**
     * Helper method for {@link #toString()} - adds a single space separator first if
     * appending onto a non-zero length buffer.
     */
    private StringBuffer appendField(StringBuffer sb, String s) {

        if (sb.length() > 0)
            sb.append(' ');

        return sb.append(s);
    }

    /**
     * Create a context for use with server SSL connections.
     *
     * @return SSL context for use with server SSL connections
     * @throws NoSuchProviderException
     *             if requested provider does not exist
     * @throws NoSuchAlgorithmException
     *             if requested algorithm does not exist
     * @throws KeyStoreException
     *             if there are problems initializing the key manager factory
     * @throws UnrecoverableKeyException
     *             if there are problems getting keys from key manager factory
     * @throws KeyManagementException
     *             if there are problems initializing the SSL session
     */
    public SSLContext createServerSSLContext() throws GeneralSecurityException {

        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[31]);
        }
        // --------------------------------------------------------------------

        // Initializes managers.
        KeyManager[] keyMgrs = getServerKeyManagers();

        TrustManager[] trustMgrs = getTrustManagers();

        SSLContext sslcontext = SSLContext.getInstance(protocol);

        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[33] + sslcontext.getProtocol() + strings[30] + sslcontext.getProvider().getName() +
                    strings[32] + sslcontext.getProvider().getVersion());
        }
        // --------------------------------------------------------------------

        sslcontext.init(keyMgrs, trustMgrs, null);

        return sslcontext;
    }

    /**
     * Create a context for use with client SSL connections.
     *
     * @return SSL context for use with client SSL connections.
     * @throws NoSuchProviderException
     *             if requested provider does not exist.
     * @throws NoSuchAlgorithmException
     *             if requested algorithm does not exist.
     * @throws KeyStoreException
     *             if there are problems initializing the key manager factory.
     * @throws UnrecoverableKeyException
     *             if there are problems getting keys from key manager factory.
     * @throws KeyManagementException
     *             if there are problems initializing the SSL session.
     */
    protected SSLContext createClientSSLContext() throws GeneralSecurityException {

        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[53]);
        }
        // --------------------------------------------------------------------

        // Initializes managers.
        KeyManager[] keyMgrs = getClientKeyManagers();

        TrustManager[] trustMgrs = getTrustManagers();

        SSLContext sslcontext = SSLContext.getInstance(protocol);

        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[54] + sslcontext.getProtocol() + strings[30] + sslcontext.getProvider().getName() +
                    strings[32] + sslcontext.getProvider().getVersion());
        }
        // --------------------------------------------------------------------

        sslcontext.init(keyMgrs, trustMgrs, null);

        return sslcontext;
    }

    /**
     * Gets the key managers for server connections, from the PSE or else the key store.
     *
     * @return The key managers.
     * @throws GeneralSecurityException If neither is available, the KeyStore cannot be loaded or the proper algorithm can not be found.
     */
    protected KeyManager[] getServerKeyManagers() throws GeneralSecurityException {

        // Certificate and PSE provided.
        if (managedCertificate != null && pse != null)
            return getServerKeyManagersUsingPse();

        // Keystore provided.
        if (keyStore != null)
            return getServerKeyManagersUsingKeystore();

        // Error -- neither certificate nor keystore provided.
        String errMsg = strings[68];

        LOG.error(errMsg);
        throw new GeneralSecurityException(errMsg);
    }

    protected KeyManager[] getServerKeyManagersUsingPse() {
        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[29] + managedCertificate.toString());
        }
        return new KeyManager[] { new ManagedX509ExtendedKeyManager(getPersonalCert(pse)) };
    }

    protected KeyManager[] getServerKeyManagersUsingKeystore() throws GeneralSecurityException {
        return getKeyManagersUsingKeystore();
    }

    protected KeyManager[] getClientKeyManagers() throws GeneralSecurityException {

        // Certificate and client auth PSE provided.
        if (managedCertificate != null && clientAuthPse != null)
            return getClientKeyManagersUsingPse();

        // Keystore provided.
        if (keyStore != null)
            return getClientKeyManagersUsingKeystore();

        // Client auth not enabled. Just return null.
        LOG.debug(strings[47]);

        return null;
    }

    protected KeyManager[] getClientKeyManagersUsingPse() {
        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[11] + managedCertificate.toString());
        }
        return new KeyManager[] { new ManagedX509ExtendedKeyManager(getPersonalCert(clientAuthPse)) };
    }

    protected KeyManager[] getClientKeyManagersUsingKeystore() throws GeneralSecurityException {
        return getKeyManagersUsingKeystore();
    }

    protected KeyManager[] getKeyManagersUsingKeystore() throws GeneralSecurityException {

        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[66]);
        }

        String algorithm = KeyManagerFactory.getDefaultAlgorithm();

        // Debugging ----------------------------------------------------------
        if (LOG.isDebugEnabled()) {
            LOG.debug(strings[65] + algorithm);
        }

        if (!algorithm.toLowerCase().endsWith(strings[28])) {
            algorithm = strings[26];
            // Debugging ----------------------------------------------------------
            if (LOG.isDebugEnabled()) {
                LOG.debug(strings[67] + algorithm);
            }
        }

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);

        kmf.init(keyStore, keyPassword);

        // Debugging ----------------------------------------------------------
        if (LOG.isDebugEnabled()) {
            LOG.debug(strings[27] + kmf.getAlgorithm() + strings[64] +
                    kmf.getProvider().getName());
        }

        return new KeyManager[] { getX509KeyManager(kmf) };
    }

    /**
     * Gets the trust managers, from the PSE, else the key store, else <code>null</code> so that
     * the platform's default trust managers are used.
     *
     * @return The trust managers.
     * @throws GeneralSecurityException If the PSE's trust manager cannot be built, the KeyStore cannot be loaded or the proper algorithm can not be found.
     */
    protected TrustManager[] getTrustManagers() throws GeneralSecurityException {

        // Certificate provided.
        if (pse != null)
            return getTrustManagersUsingPse();

        // Keystore provided.
        if (keyStore != null)
            return getTrustManagersUsingKeystore();

        // Neither certificate / PSE nor keystore provided.
        LOG.debug(strings[5]);

        return null;
    }

    protected TrustManager[] getTrustManagersUsingPse() throws GeneralSecurityException {
        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[69]);
        }
        try {
            return new TrustManager[] { new ManagedX509TrustManager(pse) };
        } catch (GeneralSecurityException ex) {
            LOG.error(strings[70], ex);

            throw ex;
        }
    }

    protected TrustManager[] getTrustManagersUsingKeystore() throws GeneralSecurityException {
        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[24]);
        }

        String algorithm = TrustManagerFactory.getDefaultAlgorithm();

        // Debugging ----------------------------------------------------------
        if (LOG.isDebugEnabled()) {
            LOG.debug(strings[25] + algorithm);
        }

        if (!algorithm.toLowerCase().endsWith(strings[28])) {
            algorithm = strings[26];
            // Debugging ----------------------------------------------------------
            if (LOG.isDebugEnabled()) {
                LOG.debug(strings[23] + algorithm);
            }
        }

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);

        tmf.init(keyStore);

        // Debugging ----------------------------------------------------------
        if (LOG.isDebugEnabled()) {
            LOG.debug(strings[27] + tmf.getAlgorithm() + strings[22] +
                    tmf.getProvider().getName());
        }

        return new TrustManager[] { getX509TrustManager(tmf)};
    }

    /**
     * @param kmf
     *            KeyManagerFactory
     * @return The X509KeyManager
     * @throws GeneralSecurityException
     *             if the factory has no key manager or no X509KeyManager.
     */
    protected X509KeyManager getX509KeyManager(KeyManagerFactory kmf) throws GeneralSecurityException
    {
        String s = null;
        KeyManager[] keyManagers = null;

        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[58] + kmf.getAlgorithm() + strings[57]);
        }

        keyManagers = kmf.getKeyManagers();

        if (keyManagers == null || keyManagers.length == 0 ) {
            s = strings[62] + kmf.getAlgorithm() + strings[57];

            LOG.error(s);
            throw new GeneralSecurityException(s);
        }

        if(keyManagers.length > 1)
            LOG.warn(strings[19] + keyManagers.length + strings[59] + kmf.getAlgorithm() + strings[57]);

        for (int i= 0; i < keyManagers.length; i++) {
            if (keyManagers[i] instanceof X509KeyManager) {
                // Debugging ----------------------------------------------------------
                if(LOG.isDebugEnabled()) {
                    LOG.debug(strings[63] + i);
                }
                return (X509KeyManager)keyManagers[i];
            }
        }
        s = strings[60] + kmf.getAlgorithm() + strings[61];

        LOG.error(s);
        throw new GeneralSecurityException(s);
    }

    /**
     * @param tmf
     *            TrustManagerFactory
     * @return The X509TrustManager
     * @throws GeneralSecurityException
     *             if the factory has no trust manager or no X509TrustManager.
     */
    protected X509TrustManager getX509TrustManager(TrustManagerFactory tmf) throws GeneralSecurityException
    {
        String s = null;
        TrustManager[] trustManagers = null;

        // Debugging ----------------------------------------------------------
        if(LOG.isDebugEnabled()) {
            LOG.debug(strings[18] + tmf.getAlgorithm() + strings[15]);
        }

        trustManagers = tmf.getTrustManagers();

        if (trustManagers == null || trustManagers.length == 0) {
            s = strings[21] + tmf.getAlgorithm() + strings[15];

            LOG.error(s);
            throw new GeneralSecurityException(s);
        }

        if(trustManagers.length > 1)
            LOG.warn(strings[19] + trustManagers.length + strings[16] + tmf.getAlgorithm() + strings[15]);

        for (int i = 0; i < trustManagers.length; i++) {
            if (trustManagers[i] instanceof X509TrustManager) {
                // Debugging ----------------------------------------------------------
                if(LOG.isDebugEnabled()) {
                    LOG.debug(strings[14] + i);
                }
                return (X509TrustManager) trustManagers[i];
            }
        }

        s = strings[20] + tmf.getAlgorithm() + strings[17];

        LOG.error(s);
        throw new GeneralSecurityException(s);
    }
    private static char[] toCharArray(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 42;
        }
        return cs;
    }

    // Reverses the XOR encoding of the string table (key cycles by position modulo 5).
    private static String decodeString(char[] cs) {
        int len = cs.length;
        for (int i = 0; len > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 42;
                    break;
            }
            cs[i] ^= key;
        }
        return new String(cs).intern();
    }

}
