/*
 * Supplies a JSSE key manager that offers a single personal certificate and its private key during
 * TLS handshakes. The instance keeps only a reference to the certificate, either a passport id or
 * a data store identity, and reloads the certificate through loadPersonalCertificate on every
 * lookup. Alias selection runs from the choose methods through getClientAliases or
 * getServerAliases into getAliases. That method matches the requested key type against the
 * certificate's public key algorithm and may check the peer's issuer list against the certificate
 * path. getPrivateKey answers only for that certificate's alias, while getCertificateChain looks
 * the alias up in the certificate's PSE keystore; caught failures are logged and returned as null.
 */
package com.elronor.crossworks.ssl;

import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.IncompleteCertificatePathException;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.crossworks.certmgmt.passport.PassPortPersonalX509Certificate;
import com.elronor.crossworks.certmgmt.passport.PassPortPersonalX509CertificateId;
import com.elronor.crossworks.util.Util;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;

public class ManagedX509ExtendedKeyManager extends X509ExtendedKeyManager {
    /**
     * Set by the constructor for certificates that are not PassPortPersonalX509Certificate; used
     * to fetch the certificate from the data store on each lookup.
     */
    private DataStoreIdentity objectIdentity;
    /**
     * Set by the constructor for PassPortPersonalX509Certificate; when non-null,
     * loadPersonalCertificate uses it in preference to objectIdentity.
     */
    private PassPortPersonalX509CertificateId passPortId;
    private static final Logger logger;
    /**
     * Message texts for logging and exceptions, built once at class load by passing each literal
     * through toXorChars and then fromXorChars; the methods below refer to them only by index, so
     * reordering entries changes every message that uses them.
     */
    private static String[] strings = {fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    static {
        // Runs after the strings initializer above, because static initializers execute in textual
        // order.
        logger = Logger.getLogger(fromXorChars(toXorChars("")));
    }

    /**
     * Stores an identifier rather than the certificate object, so later calls always see the
     * current stored certificate.
     */
    public ManagedX509ExtendedKeyManager(PersonalX509Certificate certificate) {
        if (certificate == null) {
            // A null certificate is rejected at once rather than failing later inside a handshake.
            throw new IllegalArgumentException(strings[4]);
        } else {
            if (certificate instanceof PassPortPersonalX509Certificate) {
                this.passPortId = ((PassPortPersonalX509Certificate)certificate).getId();
            } else {
                this.objectIdentity = this.getDataStoreManager().getObjectIdentity(certificate);
            }

            if (logger.isDebugEnabled()) {
                logger.debug(strings[5] + (this.objectIdentity == null ? this.passPortId : this.objectIdentity));
            }

        }
    }

    /**
     * SSLEngine handshakes reuse the socket-based logic; the engine is not consulted, and the
     * socket argument is ignored there as well.
     */
    @Override
    public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine engine) {
        return this.chooseClientAlias(keyTypes, issuers, (Socket)null);
    }

    @Override
    public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
        return this.chooseServerAlias(keyType, issuers, (Socket)null);
    }

    /**
     * Tries the key types in the caller's order and returns the first alias found, or null if none
     * matches. For example, with keyTypes {"EC", "RSA"} and an RSA certificate, EC yields null and
     * RSA yields the certificate's alias.
     */
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        String value;
        // Logging of the inputs is guarded so the loops run only at debug level.
        if (logger.isDebugEnabled()) {
            String[] keyTypeArray;
            int count;
            int index;
            if (keyTypes != null) {
                keyTypeArray = keyTypes;
                count = keyTypes.length;

                for(index = 0; index < count; ++index) {
                    value = keyTypeArray[index];
                    logger.debug(strings[2] + value);
                }
            } else {
                logger.debug(strings[6]);
            }

            if (issuers != null) {
                Principal[] issuerArray = issuers;
                count = issuers.length;

                for(index = 0; index < count; ++index) {
                    Principal issuer = issuerArray[index];
                    logger.debug(strings[3] + issuer);
                }
            } else {
                logger.debug(strings[0]);
            }
        }

        // A null key type list means there is nothing to match, so no alias is offered.
        if (keyTypes == null) {
            logger.debug(strings[7]);
            return null;
        } else {
            value = null;
            String[] keyTypeArray = keyTypes;
            int count = keyTypes.length;

            for(int index = 0; index < count; ++index) {
                String keyType = keyTypeArray[index];
                String[] clientAliases = this.getClientAliases(keyType, issuers);
                // getAliases returns either null or a one-element array, so the first entry is the
                // only candidate.
                if (clientAliases != null && clientAliases.length > 0) {
                    value = clientAliases[0];
                    break;
                }
            }

            logger.debug(strings[1] + value);
            return value;
        }
    }

    /**
     * Unlike the client path, the issuers are passed through, so the peer's trusted issuer list
     * can restrict the choice.
     */
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        if (logger.isDebugEnabled()) {
            logger.debug(strings[2] + keyType);
            if (issuers != null) {
                Principal[] issuerArray = issuers;
                int count = issuers.length;

                for(int index = 0; index < count; ++index) {
                    Principal issuer = issuerArray[index];
                    logger.debug(strings[3] + issuer);
                }
            } else {
                logger.debug(strings[0]);
            }
        }

        String[] serverAliases = this.getServerAliases(keyType, issuers);
        // Indexing is safe here because getAliases never returns an empty array, only null or one
        // alias.
        String alias = serverAliases == null ? null : serverAliases[0];
        logger.debug(strings[1] + alias);
        return alias;
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
        if (logger.isDebugEnabled()) {
            logger.debug(strings[8] + keyType + strings[9] + Arrays.toString(issuers));
        }

        // The issuers are logged but passed on as null, so getAliases skips the issuer check for
        // client aliases and only the key type decides.
        return this.getAliases(keyType, (Principal[])null);
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
        if (logger.isDebugEnabled()) {
            logger.debug(strings[16] + keyType + strings[9] + Arrays.toString(issuers));
        }

        return this.getAliases(keyType, issuers);
    }

    /**
     * Looks the alias up in the keystore of the certificate's PSE and converts the result with
     * Util.convertToCrossworksX509Certificates.
     */
    public X509Certificate[] getCertificateChain(String alias) {
        if (logger.isDebugEnabled()) {
            logger.debug(strings[14] + alias);
        }

        // Any exception, including one from a missing certificate, is logged and turned into a
        // null chain so the handshake sees no certificate.
        try {
            if (alias == null) {
                logger.debug(strings[12]);
                return null;
            } else {
                PersonalX509Certificate certificate = this.loadPersonalCertificate();
                Certificate[] chain = Util.convertToCrossworksX509Certificates(certificate.getPSE().getKeystore().getCertificateChain(alias));
                // The instanceof test also covers a null result, which likewise yields null.
                if (!(chain instanceof X509Certificate[])) {
                    logger.debug(strings[10]);
                    return null;
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(strings[11] + chain.length + strings[13]);
                    }

                    // A clone is returned, so callers cannot alter the array held by the converted
                    // result.
                    return (X509Certificate[])chain.clone();
                }
            }
        } catch (Exception e) {
            logger.error(strings[15] + alias, e);
            return null;
        }
    }

    /**
     * Returns the key only when the alias matches the personal certificate's alias, compared
     * without regard to case; any other alias yields null.
     */
    public PrivateKey getPrivateKey(String alias) {
        if (logger.isDebugEnabled()) {
            logger.debug(strings[25] + alias);
        }

        if (alias == null) {
            logger.debug(strings[28]);
            return null;
        } else {
            try {
                PersonalX509Certificate certificate = this.loadPersonalCertificate();
                if (logger.isDebugEnabled()) {
                    logger.debug(strings[24] + certificate.getAlias());
                }

                if (certificate.getAlias().equalsIgnoreCase(alias)) {
                    return certificate.getPrivateKey();
                }
            } catch (CertificateManagementException e) {
                logger.error(strings[26] + alias, e);
            }

            logger.debug(strings[27]);
            return null;
        }
    }

    /**
     * Yields a one-element array holding the certificate's alias, or null when the key type is
     * null, does not match, the issuers reject the certificate, or loading fails.
     */
    protected String[] getAliases(String keyType, Principal[] issuers) {
        if (logger.isDebugEnabled()) {
            logger.debug(strings[36] + keyType + strings[9] + Arrays.toString(issuers));
        }

        String[] aliases = null;

        try {
            if (keyType == null) {
                logger.debug(strings[30]);
                return null;
            }

            PersonalX509Certificate certificate = this.loadPersonalCertificate();
            String algorithm = certificate.getCertificate().getPublicKey().getAlgorithm();
            if (logger.isDebugEnabled()) {
                logger.debug(strings[32] + algorithm);
            }

            // The comparison is exact and case-sensitive, so a key type of "RSA" matches only an
            // algorithm reported as "RSA".
            if (!keyType.equals(algorithm)) {
                logger.debug(strings[34] + keyType + strings[35] + algorithm + strings[31]);
                return null;
            }

            // A null or empty issuer list places no restriction on the peer side, so the
            // certificate is accepted without checking its path.
            int issuerCount = issuers == null ? 0 : issuers.length;
            if (issuerCount == 0 || this.isPersonalCertificateAcceptable(issuers)) {
                aliases = new String[1];
                aliases[0] = certificate.getAlias();
            }
        } catch (CertificateManagementException e) {
            logger.error(strings[33] + keyType + strings[9] + Arrays.toString(issuers), e);
        }

        if (logger.isDebugEnabled()) {
            logger.debug(strings[29] + Arrays.toString(aliases));
        }

        return aliases;
    }

    /**
     * Accepts the certificate if any certificate in its path has a subject that matches any given
     * issuer. Callers in this class pass a non-empty array.
     */
    protected boolean isPersonalCertificateAcceptable(Principal[] issuers) {
        try {
            PersonalX509Certificate personalCertificate = this.loadPersonalCertificate();
            // The path includes the certificate's chain, so a peer that trusts an intermediate or
            // root CA still matches.
            ManagedX509Certificate[] path = personalCertificate.getManagedCertificate().getPath().toArray(new ManagedX509Certificate[0]);
            ManagedX509Certificate[] pathArray = path;
            int pathLength = path.length;

            for(int pathIndex = 0; pathIndex < pathLength; ++pathIndex) {
                ManagedX509Certificate certificate = pathArray[pathIndex];
                Principal subjectDN = certificate.getCertificate().getSubjectDN();
                Principal[] issuerArray = issuers;
                int issuerCount = issuers.length;

                for(int issuerIndex = 0; issuerIndex < issuerCount; ++issuerIndex) {
                    Principal issuer = issuerArray[issuerIndex];
                    logger.debug(strings[21] + subjectDN + strings[19] + issuer + "");
                    // Three comparisons are tried in turn: Principal equality, equality of
                    // X500Principal objects built from the names, and case-insensitive comparison
                    // of the toString forms. The first that succeeds ends the search.
                    if (issuer.equals(subjectDN)) {
                        logger.debug(strings[23] + subjectDN + strings[19] + issuer + "");
                        return true;
                    }

                    // Rebuilding both names as X500Principal compares them in canonical form,
                    // which can match names whose strings differ in spacing or case.
                    if ((new X500Principal(issuer.getName())).equals(new X500Principal(subjectDN.getName()))) {
                        logger.debug(strings[22] + subjectDN + strings[19] + issuer + "");
                        return true;
                    }

                    if (issuer.toString().equalsIgnoreCase(subjectDN.toString())) {
                        logger.debug(strings[23] + subjectDN + strings[19] + issuer + "");
                        return true;
                    }
                }
            }

            // No subject in the path matched any issuer.
            return false;
        } catch (CertificateManagementException e) {
            logger.error(strings[17] + issuers.length + strings[18], e);
            return false;
        } catch (IncompleteCertificatePathException e) {
            logger.error(strings[20] + issuers.length + strings[18], e);
            return false;
        }
    }

    /**
     * Each call reloads the certificate, so every key manager method works from the stored state
     * at that moment.
     */
    private PersonalX509Certificate loadPersonalCertificate() throws CertificateManagementException {
        return this.passPortId != null ? this.passPortId.getPersonalCertificate() : (PersonalX509Certificate)this.getDataStoreManager().getObject(this.objectIdentity);
    }

    private DataStoreManager getDataStoreManager() {
        return Crossworks.getDataStoreManager();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // Only single-character literals get this extra XOR with 0x64; longer ones pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // Second step: XORs each character with a five-byte repeating key.
    private static String fromXorChars(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key depends on position modulo 5: indexes 0 to 4 use 109, 12, 70, 39 and 100,
            // and index 7 again uses 70 because 7 % 5 is 2.
            switch (index % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 100;
                    break;
            }
            // XOR is its own inverse, so applying the same key to a character twice restores it.
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal results share a single String instance.
        return new String(chars).intern();
    }
}
