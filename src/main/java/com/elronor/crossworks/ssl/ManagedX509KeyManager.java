/*
 * Supplies a JSSE key manager that offers at most one identity: a personal certificate looked up
 * in the data store by the identity captured at construction. Every alias request funnels into
 * getAliases. It accepts the stored certificate only when its public-key algorithm equals the
 * requested key type and, when issuers are given, when a subject in its certificate path matches
 * one of them. The certificate is fetched from the data store on each call, so the manager holds
 * no certificate or key itself. Chain and key lookups then work from an alias chosen here, and log
 * messages come from a table of literals decoded when the class loads.
 */
package com.elronor.crossworks.ssl;

import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.IncompleteCertificatePathException;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.crossworks.util.Util;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509KeyManager;
import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;

/**
 * This class is a customized X509KeyManager, which keeps reference to a PersonalX509Certificate via an ID.
 */
public class ManagedX509KeyManager implements X509KeyManager {

    /** The logger to use for this class. */
    private static final Logger logger = Logger.getLogger(decode(toKeyedChars("")));

    /** The identity of the certificate to manage. */
    private DataStoreIdentity identity;

    /** Encoded string literals, decoded when the class is loaded. */
    private static String[] stringLiterals = {decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars(""))};

    /**
     * Constructor.
     * @param pk the managed key
     */
    public ManagedX509KeyManager(PersonalX509Certificate pk) {
        // A null certificate is rejected before the data store is asked for its identity.
        if(pk == null) {
            throw new IllegalArgumentException(stringLiterals[36]);
        }
        // Only the identity is kept; getCertificate resolves it through the data store on every
        // later call, so each lookup sees whatever object is currently stored under it.
        identity = getDataStore().getObjectIdentity(pk);
        if(logger.isDebugEnabled()) {
            logger.debug(stringLiterals[35] + identity);
        }
    }
    
    /* (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#chooseClientAlias(java.lang.String[], java.security.Principal[], java.net.Socket)
     */
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        if(logger.isDebugEnabled()) {
            if(keyTypes != null) {
                for(int i = 0; i < keyTypes.length; i++) {
                    logger.debug(stringLiterals[17] + keyTypes[i]);
                }
            } else {
                logger.debug(stringLiterals[21]);
            }
            if(issuers != null) {
                for(int i = 0; i < issuers.length; i++) {
                    logger.debug(stringLiterals[20] + issuers[i]);
                }
            } else {
                logger.debug(stringLiterals[16]);
            }
        }
        // With no key types there is nothing to match, so null reports that no client alias is
        // available.
        if(keyTypes == null) {
            logger.debug(stringLiterals[18]);
            return null;
        }

        String chosenAlias = null;

        // Key types are tried in the caller's order and the first one yielding an alias wins; e.g.
        // for {"EC", "RSA"} and a stored RSA certificate, EC gets null from getAliases, RSA gets
        // the single alias and the loop stops.
        for(int i = 0; i < keyTypes.length; i++) {
            String aliases[] = getClientAliases(keyTypes[i], issuers);
            if((aliases != null) && (aliases.length > 0)) {
                chosenAlias = aliases[0];
                break;
            }
        }

        logger.debug(stringLiterals[19] + chosenAlias);
        return chosenAlias;
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#chooseServerAlias(java.lang.String, java.security.Principal[], java.net.Socket)
     */
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        if(logger.isDebugEnabled()) {
            logger.debug(stringLiterals[17] + keyType);
            if(issuers != null) {
                for(int i = 0; i < issuers.length; i++) {
                    logger.debug(stringLiterals[20] + issuers[i]);
                }
            } else {
                logger.debug(stringLiterals[16]);
            }
        }
        String serverAlias = null;

        String aliases[] = getServerAliases(keyType, issuers);
        // getAliases returns either null or a one-element array, so index 0 is always present when
        // the array is non-null.
        serverAlias = (aliases == null) ? null : aliases[0];

        logger.debug(stringLiterals[19] + serverAlias);
        return serverAlias;
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#getClientAliases(java.lang.String, java.security.Principal[])
     */
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        if(logger.isDebugEnabled()) {
            logger.debug(stringLiterals[33] + keyType + stringLiterals[7] + Arrays.toString(issuers));
        }
        // Null is passed instead of the issuers, so getAliases skips the issuer check and a client
        // alias is offered whenever the key algorithm matches.
        return getAliases(keyType, null);
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#getServerAliases(java.lang.String, java.security.Principal[])
     */
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        if(logger.isDebugEnabled()) {
            logger.debug(stringLiterals[34] + keyType + stringLiterals[7] + Arrays.toString(issuers));
        }
        // The issuers are forwarded, so a non-empty list restricts the server alias to a
        // certificate whose path contains one of them.
        return getAliases(keyType, issuers);
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#getCertificateChain(java.lang.String)
     */
    public X509Certificate[] getCertificateChain(String alias) {
        if(logger.isDebugEnabled()) { logger.debug(stringLiterals[30] + alias); }

        try {
            // A null alias cannot name a keystore entry, so null is returned before the PSE is
            // touched.
            if(alias == null) {
                logger.debug(stringLiterals[27]);
                return null;
            }

            // The chain stored under the given alias is returned without comparing the alias
            // to the one of the managed PersonalX509Certificate.

            Certificate[] crtChain = Util.convertToCrossworksX509Certificates(getCertificate().getPSE().getKeystore().getCertificateChain(alias));
            // The converted chain is returned only when its runtime array type is
            // X509Certificate[]; any other type, or a null result, gives null instead of a failed
            // cast.
            if(!(crtChain instanceof X509Certificate[])) {
                logger.debug(stringLiterals[29]);
                return null;
            }
            if(logger.isDebugEnabled()) {
                logger.debug(stringLiterals[32] + crtChain.length + stringLiterals[31]);
            }
            // A shallow copy of the array is returned, so changes made by the caller to the
            // returned array do not reach crtChain.
            return ((X509Certificate[]) crtChain).clone();

        } catch(Exception e) { logger.error(stringLiterals[28] + alias, e); }
        // Any exception from the lookup or conversion is logged and mapped to null, the
        // key-manager result for no chain.
        return null;
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#getPrivateKey(java.lang.String)
     */
    public PrivateKey getPrivateKey(String alias) {
        if(logger.isDebugEnabled()) { logger.debug(stringLiterals[22] + alias); }

        if(alias == null) {
            logger.debug(stringLiterals[24]);
            return null;
        }

        try {
            PersonalX509Certificate mCrt = getCertificate();
            if(logger.isDebugEnabled()) { logger.debug(stringLiterals[23] + mCrt.getAlias()); }

            // The requested alias is compared with the stored certificate's alias ignoring case,
            // so "Server" and "server" both release the key.
            if(mCrt.getAlias().equalsIgnoreCase(alias)) {
                return mCrt.getPrivateKey();
            }
        } catch(CertificateManagementException e) { logger.error(stringLiterals[26] + alias, e); }

        // Reached on an alias mismatch or after a CertificateManagementException; both give no
        // key.
        logger.debug(stringLiterals[25]);
        return null;
    }

    /**
     * Returns the alias of the managed certificate if its key type matches and, when issuers are given,
     * its certificate path contains one of them.
     * @param keyType the key algorithm name
     * @param issuers the accepted issuers, or null
     * @return an array holding the alias; null otherwise.
     */
    public String[] getAliases(String keyType, Principal[] issuers) {
        if(logger.isDebugEnabled()) { logger.debug(stringLiterals[8] + keyType + stringLiterals[7] + Arrays.toString(issuers)); }

        String[] aliases = null;
        // nbIssuers is 0 for both a null and an empty issuer array, and both mean no issuer
        // restriction.
        int nbIssuers = (issuers != null) ? issuers.length : 0;

        try {
            if(keyType == null) {
                logger.debug(stringLiterals[3]);
                return null;
            }

            PersonalX509Certificate mCrt = getCertificate();
            // The algorithm name of the certificate's public key, such as "RSA" or "EC", must
            // equal keyType exactly; the comparison below is case-sensitive.
            String pkKeyType = mCrt.getCertificate().getPublicKey().getAlgorithm();
            if(logger.isDebugEnabled()) { logger.debug(stringLiterals[4] + pkKeyType); }

            if(!keyType.equals(pkKeyType)) {
                logger.debug(stringLiterals[1] + keyType + stringLiterals[0] + pkKeyType + stringLiterals[5]);
                return null;
            }

            // The short-circuit keeps isPersonalCertificateAcceptable from seeing a null issuers
            // array, which its loop and error logging would dereference.
            if(nbIssuers == 0 || isPersonalCertificateAcceptable(issuers)) {
                aliases = new String[] { mCrt.getAlias() };
            }

        } catch(CertificateManagementException e) { logger.error(stringLiterals[2] + keyType + stringLiterals[7] + Arrays.toString(issuers), e); }

        if(logger.isDebugEnabled()) { logger.debug(stringLiterals[6] + Arrays.toString(aliases)); }
        // Null here covers a null keyType, an algorithm mismatch, rejected issuers and a caught
        // exception alike.
        return aliases;
    }

    /**
     * Returns the status of the given PersonalX509Certificate goal, according to the given certificate issuers.
     * @param issuers the allowed certificate issuers
     * @return true if matching; false otherwise.
     */
    protected boolean isPersonalCertificateAcceptable(Principal[] issuers) {
        try {
            // The path of the managed certificate as held by the certificate manager; if it is
            // incomplete, IncompleteCertificatePathException ends the search with false.
            ManagedX509Certificate[] path = getCertificate().getManagedCertificate().getPath().toArray(new ManagedX509Certificate[0]);

            // Every certificate in the path is tried, not just the end entity, so a request naming
            // only a CA is accepted when that CA's subject appears in the path.
            for(ManagedX509Certificate mCrt : path) {
                Principal userDN = mCrt.getCertificate().getSubjectDN();

                Principal issuer;
                for(int j = 0; j < issuers.length; j++) {
                    issuer = issuers[j];

                    logger.debug(stringLiterals[14] + userDN + stringLiterals[15] + issuer + ""); // no_i18n

                    // The first test is plain Principal equality, which depends on the
                    // implementation class of each principal.
                    if(issuer.equals(userDN)) {
                        logger.debug(stringLiterals[13] + userDN + stringLiterals[15] + issuer + ""); // no_i18n
                        return true;
                    }

                    // Re-parsing both names as X500Principal lets distinguished names that differ
                    // only in formatting compare equal when plain equality does not.
                    if((new X500Principal(issuer.getName())).equals(new X500Principal(userDN.getName()))) {
                        logger.debug(stringLiterals[9] + userDN + stringLiterals[15] + issuer + ""); // no_i18n
                        return true;
                    }

                    // Last resort: the two string forms compared ignoring case.
                    if(issuer.toString().equalsIgnoreCase(userDN.toString())) {
                        logger.debug(stringLiterals[13] + userDN + stringLiterals[15] + issuer + ""); // no_i18n
                        return true;
                    }
                }
            }

        } catch(CertificateManagementException e) {
            // Either exception is logged and falls through to false, so a certificate whose path
            // cannot be read is never offered for an issuer-restricted request.
            logger.error(stringLiterals[11] + issuers.length + stringLiterals[12], e);
        } catch(IncompleteCertificatePathException e) {
            logger.error(stringLiterals[10] + issuers.length + stringLiterals[12], e);
        }
        return false;
    }

    /**
     * Gets the PersonalX509Certificate related to this manager.
     * @return the managed certificate
     */
    private PersonalX509Certificate getCertificate() {
        // The cast requires the object stored under this identity to still be a
        // PersonalX509Certificate.
        return (PersonalX509Certificate) getDataStore().getObject(identity);
    }

    /**
     * Returns the data store.
     * @return the data store
     */
    private DataStoreManager getDataStore() {
        // The data store comes from the global Crossworks accessor on each call rather than being
        // held in a field.
        return Crossworks.getDataStoreManager();
    }

    /** First step of decoding a string literal. */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string gets an extra XOR with 0x3d on its single char before decode
        // applies the repeating key; empty and longer strings pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    /** Second step of decoding a string literal: XOR with a repeating five-value key. */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five chars: index 7 gives 7 % 5 = 2, so that char is XORed
            // with 49.
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so that equal decoded literals share one String instance.
        return new String(chars).intern();
    }
}
