/*
 * Serves X.509 certificates from PassPort Server through one lazily created XPP certificate store,
 * held in a static field and shared by all instances. getCertificates turns an X509CertSelector
 * into an XPP selector, adds the alias when the selector carries a PassPortCertificateId, and
 * wraps each XPP result as a PassPortX509Certificate. addCertificate looks the given certificate
 * up through getCertificates and returns the first match. reset closes and clears the shared
 * store, and runs when the connection status observer reports UP, so the next getXPPCertStore call
 * builds a fresh one. CRLs, a JCA CertStore and its parameters are not provided.
 */
package com.elronor.crossworks.certmgmt.passport;

import com.dalrolia.passportintegration.configuration.PassPortIntegrationConfiguration;
import com.dalrolia.xpp.XPPCertStore;
import com.dalrolia.xpp.XPPCertificate;
import com.dalrolia.xpp.XPPException;
import com.dalrolia.xpp.cert.XPPX509CertSelector;
import com.elronor.crossworks.certmgmt.CertificateId;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.CertificateStore;
import com.elronor.crossworks.certmgmt.ManagedX509CertSelector;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.passportconnector.PassPortConnectionStatus;

import java.security.GeneralSecurityException;
import java.security.cert.CRL;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.Certificate;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * Certificate store for managed certificates in PassPort Server.
 */
public class PassPortCertificateStore extends CertificateStore {

    /**
     * System logger.
     */
    private static final Logger log = Logger.getLogger(decodeString(decodeChars("")));

    /**
     * XPP client for PassPort Server.
     */
    private static XPPCertStore xppCertStore;

    static {

        // Clear the XPP certificate store when the PassPort Server connection state changes to up
        PassPortConnectionStatus.getInstance().addObserver(new Observer() {
            // Called on each connection status notification, with obj cast to
            // PassPortConnectionStatus.Status. Only a change to UP triggers reset; other states
            // leave the cached store in place.
            public void update(final Observable o, final Object obj) {

                if (((PassPortConnectionStatus.Status) obj).equals(PassPortConnectionStatus.Status.UP)) {
                    reset();
                }
            }
        });
    }

    /**
     * Nothing is written to the server here: the certificate is looked up in PassPort Server and
     * the managed wrapper of the first match is returned. Non-X.509 input or a certificate with no
     * match fails with CertStoreException.
     */
    @Override
    public ManagedX509Certificate addCertificate(final Certificate cert) throws CertStoreException {

        // Only X.509 certificates are accepted, because the selector below is built with
        // setCertificate, which takes an X509Certificate.
        if (!(cert instanceof X509Certificate)) {
            final String errorMsg = encodedStrings[3] + cert.getClass().getName() + encodedStrings[0];

            log.error(errorMsg);
            throw new CertStoreException(errorMsg);
        }

        // The debug guard avoids building the concatenated message, including the certificate's
        // toString, when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug(encodedStrings[2] + cert);
        }

        // Build a selector on the certificate to add
        final X509CertSelector selector = new X509CertSelector();
        // setCertificate restricts the selector to certificates equal to this one, so the query
        // returns the server's copies of exactly this certificate.
        selector.setCertificate((X509Certificate) cert);

        // Query the PassPort Server CertStore for the matching managed certificates
        final Collection certificates = getCertificates(selector);

        if (log.isDebugEnabled()) {
            log.debug(encodedStrings[5] + certificates.size() + encodedStrings[6]);
        }

        // An empty result means the certificate is not held by PassPort Server; this method does
        // not create it, so it fails instead.
        if (certificates.isEmpty()) {
            final String errorMsg = encodedStrings[1] + cert;
            log.error(errorMsg);
            throw new CertStoreException(errorMsg);
        }

        // The cast holds because getCertificates wraps every XPP result as a
        // PassPortX509Certificate. When several match, only the first in iteration order is
        // returned.
        final PassPortX509Certificate passportCertificate = (PassPortX509Certificate) certificates.iterator()
                .next();

        if (log.isDebugEnabled()) {
            log.debug(encodedStrings[4] + passportCertificate);
        }

        return passportCertificate;
    }

    @Override
    public Collection<PassPortX509Certificate> getCertificates(final CertSelector selector) throws CertStoreException {

        // XPPX509CertSelector is built from X509CertSelector criteria, so other CertSelector kinds
        // are refused.
        if (!(selector instanceof X509CertSelector)) {
            final String errorMsg = encodedStrings[16] + selector.getClass().getName();

            log.error(errorMsg);
            throw new CertStoreException(errorMsg);
        }

        // If the selector is not an XPP X509 certificate selector, build one
        // from the criteria of the given X509CertSelector.
        final XPPX509CertSelector xppSelector = selector instanceof XPPX509CertSelector ? (XPPX509CertSelector) selector
                : new XPPX509CertSelector((X509CertSelector) selector);

        // If the specified selector is an instance of ManagedX509CertSelector, extract the alias from its ID
        if (selector instanceof ManagedX509CertSelector) {
            final ManagedX509CertSelector managedSelector = (ManagedX509CertSelector) selector;
            final CertificateId id = managedSelector.getId();

            // Only a PassPortCertificateId carries an alias for this server; other ID types are
            // ignored and the search relies on the X.509 criteria alone.
            if (id instanceof PassPortCertificateId) {
                final PassPortCertificateId passportId = (PassPortCertificateId) managedSelector.getId();
                // getAlias strips PREFIX from the ID, so the server is queried with the bare
                // alias.
                xppSelector.setCertificateAlias(passportId.getAlias());
            }
        }

        try {
            // getXPPCertStore creates the shared store on first use. Results are copied into a new
            // list so callers get PassPortX509Certificate wrappers rather than XPP objects.
            final Collection xppResult = getXPPCertStore().getCertificates(xppSelector);
            final Collection result = new ArrayList(xppResult.size());

            for (final Iterator iterator = xppResult.iterator(); iterator.hasNext();) {
                final XPPCertificate xppCertificate = (XPPCertificate) iterator.next();
                result.add(new PassPortX509Certificate(xppCertificate));
            }

            return result;
        } catch (CertStoreException e) {
            throw e;
        } catch (XPPException e) {
            // Each failure handler puts the XPP selector in the message, so the logged error shows
            // which criteria failed.
            final String errorMsg = encodedStrings[15] + xppSelector;
            log.error(errorMsg, e);

            throw new CertStoreException(errorMsg, e);
        } catch (GeneralSecurityException e) {
            final String errorMsg = encodedStrings[15] + xppSelector;
            log.error(errorMsg, e);

            throw new CertStoreException(errorMsg, e);
        }
    }

    /**
     * No CRLs come from PassPort Server: the result is always an empty immutable list, whatever
     * the selector.
     */
    @Override
    public Collection<? extends CRL> getCRLs(final CRLSelector selector) {

        return Collections.emptyList();
    }

    /**
     * No JCA CertStore backs this class, so this returns null and callers must handle that.
     */
    @Override
    public CertStore getCertStore() {

        return null;
    }

    @Override
    public CertStoreParameters getCertStoreParameters() {

        return null;
    }

    /**
     * The type is a fixed entry of the string table, computed once when the class loads.
     */
    @Override
    public String getType() {

        return encodedStrings[17];
    }

    /**
     * Returns the instance of the XPP certificate store. The first time this method is called, an instance will be
     * created and buffered locally. Subsequent calls will return the instance that has been previously created.
     * 
     * @return The instance of the XPP certificate store.
     */
    public static XPPCertStore getXPPCertStore() throws CertificateManagementException {

        // Fast path without locking once the store exists.
        if (xppCertStore != null) {
            return xppCertStore;
        }

        // The second check inside the class lock lets only one racing thread create the store. A
        // static synchronized method locks the same class object, so creation and reset never
        // interleave.
        synchronized (PassPortCertificateStore.class) {
            if (xppCertStore != null) {
                return xppCertStore;
            }

            // The configuration is read only to build the error message below;
            // XPPCertStore.getInstance receives a fixed table string and null.
            final PassPortIntegrationConfiguration config = PassPortIntegrationConfiguration.getInstance();

            try {
                xppCertStore = XPPCertStore.getInstance(encodedStrings[10], null);
                return xppCertStore;
            } catch (XPPException e) {
                // The message names the first server host, the port and the login from the
                // configuration, plus the password's length (0 when it is null), so a failed
                // connection can be matched to its settings.
                final String msgError = encodedStrings[12] + config.getFirstServerHostName()
                        + encodedStrings[13] + config.getPsPort() + encodedStrings[14]
                        + config.getPsUserLogin() + encodedStrings[11] + (config.getPsUserPassword() == null ? 0
                        : config.getPsUserPassword().length);

                log.error(msgError, e);
                // xppCertStore stays null after a failure, so the next call tries to create the
                // store again.
                throw new CertificateManagementException(msgError, e);
            }
        }
    }

    /**
     * Clears the XPP certificate store. That is, the underlying XPP certificate store is closed. Furthermore the
     * locally held instance of the XPP certificate store ({@link #xppCertStore xppCertStore}) is cleared for
     * subsequent calls to {@link #getXPPCertStore() getXPPCertStore()}. Errors while closing are logged.
     */
    public static synchronized void reset() {

        if (log.isDebugEnabled()) {
            log.debug(encodedStrings[7]);
        }

        // Only an existing store is closed. Any exception from close is logged at info level and
        // swallowed, so reset always ends by clearing the field.
        if (xppCertStore != null) {
            try {
                if (log.isDebugEnabled()) {
                    log.debug(encodedStrings[9]);
                }

                xppCertStore.close();
            } catch (Exception e) {
                log.info(encodedStrings[8], e);
            }
        }

        // With the field cleared, the next getXPPCertStore call builds a new store, for example
        // after the connection comes back UP.
        xppCertStore = null;
    }
    
    /**
     * A one-character input is XORed with 0xe before decodeString runs; empty or longer input
     * passes through as its plain char array.
     */
    private static char[] decodeChars( String s )
    {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 )
        {
            chars[ 0 ] ^= 0xe;
        }
        return chars;
    }
    
    /**
     * Each char is XORed in place with one of five values picked by index mod 5 (index 7 gives 7 %
     * 5 = 2, so 10), and the result is interned.
     */
    private static String decodeString( char[] a )
    {
        int i = 0;
        for ( int n = a.length; i < n; i++ )
        {
            a[i] = (char) ( a[ i ] ^ ( i % 5 == 0 ? 29 :
                                      ( i % 5 == 1 ? 64 :
                                      ( i % 5 == 2 ? 10 :
                                      ( i % 5 == 3 ? 33 : 14 ) ) ) ) );
        }

        return new String( a ).intern();
    }
    
    /**
     * Built once at class load and read by position in the methods above, so reordering entries
     * changes which text each index supplies.
     */
    private static String[] encodedStrings = { 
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
        decodeString(decodeChars("")),
    };

}
