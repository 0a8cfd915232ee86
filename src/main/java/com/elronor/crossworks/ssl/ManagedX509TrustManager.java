package com.elronor.crossworks.ssl;

import com.elronor.crossworks.CertificateValidationException;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.CertificatePathValidator;
import com.elronor.crossworks.certmgmt.CertificateStore;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.certmgmt.PSEId;
import com.elronor.crossworks.certmgmt.X509CertificatePathBuilder;
import com.elronor.crossworks.certmgmt.X509CertificatePathValidator;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.X509CertificatePath;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * This class is a customized X509TrustManager, which keeps reference to a PSE via an ID.
 */
public class ManagedX509TrustManager implements X509TrustManager {
    /** The logger to use for this class. */
    private static final Logger logger = Logger.getLogger(decode(toKeyedChars("")));

    /** This manager pse's id. */
    private PSEId pseId;

    /** Original X509TrustManager. */
    private X509TrustManager delegate;

    /** Encoded string literals, decoded when the class is loaded. */
    private static String[] stringLiterals = {decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars(""))};

    /**
     * Constructor of the X509TrustManager that encapsulates the original PSE.
     * @param pse the managed pse
     * @throws GeneralSecurityException if initialization fails.
     */
    ManagedX509TrustManager(PSE pse) throws GeneralSecurityException {
        pseId = pse.getId();

        if(logger.isDebugEnabled()) { logger.debug(stringLiterals[22] + pseId); }

        String sslInfrastructureName = TrustManagerFactory.getDefaultAlgorithm();
        if(logger.isDebugEnabled()) { logger.debug(stringLiterals[20] + sslInfrastructureName); }

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(sslInfrastructureName);
        tmf.init(getKeyStore(getPSE()));

        delegate = getX509TrustManager(tmf);

        if(logger.isDebugEnabled()) { logger.debug(stringLiterals[21] + delegate); }
    }

    /**
     * Constructor of the X509TrustManager that encapsulates the PSE obtained from the given PSEId.
     * @param pseId the PSE id
     * @throws GeneralSecurityException if initialization fails.
     */
    ManagedX509TrustManager(PSEId pseId) throws GeneralSecurityException {
        this(PSE.getInstance(pseId));
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if(logger.isDebugEnabled()) { logger.debug(stringLiterals[1] + chain.length + stringLiterals[0] + authType); }
        validate(chain);
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if(logger.isDebugEnabled()) { logger.debug(stringLiterals[3] + chain.length + stringLiterals[2] + authType); }
        validate(chain);
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] cas = delegate.getAcceptedIssuers();
        if(logger.isDebugEnabled()) { logger.debug(stringLiterals[9] + cas.length + stringLiterals[8]); }
        return cas;
    }

    /**
     * Returns the PSE's keystore.
     * @param pse the pse
     * @return the pse keystore.
     * @throws CertificateManagementException on all errors
     */
    protected KeyStore getKeyStore(PSE pse) throws CertificateManagementException {
        return pse.getKeystore();
    }

    /**
     * Returns the X509TrustManager used to validate the certificate chains.
     * @param tmf the factory which created the manager
     * @return the original X509TrustManager
     * @throws GeneralSecurityException if initialization fails.
     */
    protected X509TrustManager getX509TrustManager(TrustManagerFactory tmf) throws GeneralSecurityException {
        TrustManager[] tmArray = tmf.getTrustManagers();

        if(tmArray == null || tmArray.length == 0) {
            String msg = stringLiterals[4];
            logger.error(msg);
            throw new GeneralSecurityException(msg);
        }

        if(tmArray.length > 1) {
            logger.warn(stringLiterals[7] + tmArray.length + stringLiterals[5]);
        }

        for(TrustManager tm : tmArray) {
            if(tm instanceof X509TrustManager) { return (X509TrustManager) tm; }
        }

        String msg = stringLiterals[6];
        logger.error(msg);
        throw new GeneralSecurityException(msg);
    }

    /**
     * Returns the certificate path from the given certificate chain.
     * This tries to complete the path with the certificate store if not complete.
     * @param chain the certificate chain
     * @return the certificate path, ordered with the target certificate first
     * @throws CertificateException on certificate errors
     */
    protected X509Certificate[] getCertificatePath(X509Certificate[] chain) throws CertificateException {
        X509CertificatePath tpath = new X509CertificatePath(
                Util.convertToCrossworksX509Certificates(chain)
        );
        com.elronor.crossworks.x509.X509Certificate[] certs = tpath.orderCertificatesUserFirst()
                .getOrderedCertificatesAsArray();

        if (tpath.isCompletePath()) {
            if(logger.isDebugEnabled()) {
                logger.debug(stringLiterals[12] + certs.length + stringLiterals[18] + certs[0]);
            }
            return certs;
        }

        try {
            // try to build the path
            if(logger.isDebugEnabled()) { logger.debug(stringLiterals[15] + certs[0]); }
            X509CertificatePathBuilder builder = new X509CertificatePathBuilder(getCertificateStore());
            tpath = builder.buildPath(certs[0]);
            certs = tpath.orderCertificatesUserFirst().getOrderedCertificatesAsArray();

            if (logger.isDebugEnabled()) {
                String prefix = tpath.isCompletePath() ? stringLiterals[11] : stringLiterals[17];
                logger.debug(stringLiterals[9] + prefix + stringLiterals[16] + certs.length);
            }
        } catch(Exception e) {
            logger.warn(stringLiterals[14] + certs[0], e);
            logger.warn(stringLiterals[10] + certs.length + stringLiterals[13]);
        }
        return certs;
    }

    /**
     * Returns the CA certificate store.
     * @return the certificate store.
     */
    protected CertificateStore getCertificateStore() {
        return Crossworks.getInstance().getCertificateStore();
    }

    /**
     * Returns the X509 certificate path validator.
     * @return the certificate path validator.
     * @throws CertificateException if the validator cannot be instantiated
     */
    protected CertificatePathValidator getCertificatepathValidator() throws CertificateException {
        try {
            return new X509CertificatePathValidator(getPSE());
        } catch (CertificateManagementException e) {
            String msg = stringLiterals[19];
            logger.error(msg, e);
            throw (CertificateException) (new CertificateException(msg)).initCause(e);
        }
    }

    /**
     * Validates the given certificate chain.
     * @param certChain the chain to validate
     * @throws CertificateException if validation fails
     */
    protected void validate(X509Certificate[] certChain) throws CertificateException {
        CertificatePathValidator validator = getCertificatepathValidator();
        X509Certificate[] certs = getCertificatePath(certChain);

        try {
            validator.validate(certs);

        } catch (CertificateValidationException e) {
            String msg = stringLiterals[23] + certs[0];
            logger.error(msg);
            throw (CertificateException) (new CertificateException(msg)).initCause(e);
        }
    }

    /**
     * Returns the managed PSE.
     * @return the PSE
     * @throws CertificateManagementException if fails
     */
    protected PSE getPSE() throws CertificateManagementException {
        return PSE.getInstance(pseId);
    }

    /** First step of decoding a string literal. */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    /** Second step of decoding a string literal: XOR with a repeating five-value key. */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
