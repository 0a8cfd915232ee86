/*
 * Keeps a named personal security environment. It pairs a persisted JDO record (id, friendly name,
 * policy, and the trusted and personal certificate sets) with a key store file on disk whose name
 * and password come from the id. Static finders query the data store through a selector and cache
 * datastore identities. The modifying instance operations take a cluster token, change the key
 * store and write it back with saveKeyStore, update the persisted sets or policy in a transaction,
 * publish an administration event and then notify Observable listeners. Loaded key stores sit in a
 * static map keyed by id string, which every instance with that id shares and which the connection
 * status observer clears on UP; the same key store supplies the trust anchors for PKIX path
 * building and validation.
 */
package com.elronor.crossworks.certmgmt;

import com.dalrolia.cluster.tokenmanager.TokenManager;
import com.dalrolia.util.StringUtil;
import com.elronor.common.collaboration.LastModifier;
import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.CertificateExpiredException;
import com.elronor.crossworks.CertificatePathIncompleteException;
import com.elronor.crossworks.CertificateValidationException;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.TrustAnchorException;
import com.elronor.crossworks.certmgmt.passport.PassPortPSE;
import com.elronor.crossworks.pki.CertificateAuthority;
import com.elronor.crossworks.pki.CertificateAuthorityException;
import com.elronor.crossworks.pki.CertificateAuthorityFactory;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.X509CertificatePath;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;
import com.elronor.passportconnector.PassPortConnectionStatus;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.DataStoreUtil;
import com.elronor.persistence.PersistableObject;
import com.elronor.persistence.Query;
import com.elronor.persistence.util.PostTransactionAction;
import com.elronor.util.ClassDescriptor;
import com.elronor.util.file.FileUtil;
import com.elronor.util.io.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.CertPathParameters;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * Both Observable and JDO persistence-capable: the jdo* members let the state manager mediate
 * field access, while the public API combines those persisted fields with the on-disk key store.
 */
public class PSE extends Observable implements PersistableObject, PersistenceCapable {
    private static final Logger logger;
    public static final String CA_ENTRUST_SEP;
    public static final String CA_ENTRUST_CMP;
    public static final String CA_SELF_ISSUED;
    public static final String CA_KEON_CMP;
    /**
     * PSE_CHANGED and PSE_DELETED are the arguments passed to observers by notifyChanged (when
     * outside a transaction) and by notifyDeleted.
     */
    public static final String PSE_CHANGED;
    public static final String PSE_DELETED;
    /**
     * Decoded in the static initializer; DIRTY_FRIENDLY_NAME also serves as the query and JDO name
     * of the friendlyName field.
     */
    public static final String DIRTY_FRIENDLY_NAME;
    public static final String PSE_SSL_INTEGRATION_FRIENDLY_NAME;
    /**
     * Persisted id string. PSEId wraps it, and it also yields the key store file name and the key
     * store password.
     */
    private String id;
    private String friendlyName;
    private Policy policy;
    private Set<ManagedX509Certificate> trustedCerts;
    private Set<ManagedX509Certificate> personalCerts;
    /**
     * Transient. getExtendedEventContent adds its user name to one event and then resets it.
     */
    protected transient LastModifier lastModifier = new LastModifier();
    /**
     * Filled by primDelete just before the record is deleted, so getId and getFriendlyName keep
     * returning the same values afterwards.
     */
    private transient String cachedId;
    private transient String cachedFriendlyName;
    /**
     * Maps a PSE id string to its datastore identity, so getInstance(PSEId) can fetch the object
     * directly instead of running a query; primDelete drops the entry.
     */
    private static Hashtable<String, DataStoreIdentity> identityCache;
    /**
     * Loaded key stores by PSE id string, shared by every instance with that id. loadKeyStore
     * fills it, delete empties one id, and resetCachedKeyStores empties all of them.
     */
    private static Hashtable<String, KeyStore> keyStoreCache;
    /**
     * Never assigned, so it stays 0 and the JDO field numbers are simply 0 friendlyName, 1 id, 2
     * personalCerts, 3 policy, 4 trustedCerts.
     */
    private static int jdoInheritedFieldCount;
    private static String[] jdoFieldNames;
    private static Class[] jdoFieldTypes;
    private static byte[] jdoFieldFlags;
    private static Class jdoPersistenceCapableSuperclass;
    /**
     * Null while the object is transient; then every accessor reads and writes the plain fields.
     */
    protected transient StateManager jdoStateManager;
    /**
     * JDO flag byte. A value of 0 or below lets getStoredId and getStoredFriendlyName read the
     * field directly; jdoNewInstance sets it to 1, so those string reads go through the state
     * manager until it replaces the flags.
     */
    protected transient byte jdoFlags;
    /**
     * Class objects for the JDO field types, loaded once by the static initializer through
     * loadClass.
     */
    static Class stringClass;
    static Class setClass;
    static Class policyClass;
    static Class pseClass;
    /**
     * Message and field-name texts looked up by index; filled in the static initializer before the
     * logger and the JDO metadata that use them.
     */
    private static String[] strings;
    
    /**
     * Tries the identity cache first: if the id maps to a datastore identity that the data store
     * still resolves, that object is returned without a query. A stale entry whose object is gone
     * falls through to a query by id, which throws when nothing matches and otherwise caches the
     * identity of the first match for later calls.
     */
    public static PSE getInstance(final PSEId id) throws CertificateManagementException {
        if (id == null) {
            throw new IllegalArgumentException(PSE.strings[69]);
        }
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[68] + id + PSE.strings[70]);
        }
        final DataStoreIdentity identity = PSE.identityCache.get(id.toString());
        if (identity != null) {
            final PSE cached = (PSE)getCrossworksDataStoreManager().getObject(identity);
            if (cached != null) {
                return cached;
            }
        }
        final PSESelector psem = new PSESelector();
        psem.setId(id);
        final Collection pses = getInstances(psem);
        if (pses.isEmpty()) {
            final String msg = PSE.strings[72] + id + PSE.strings[71];
            PSE.logger.debug(msg);
            throw new CertificateManagementException(msg);
        }
        // With several matches only the first in query order is used.
        final PSE pse = (PSE)pses.iterator().next();
        if (pse != null) {
            PSE.identityCache.put(id.toString(), getCrossworksDataStoreManager().getObjectIdentity(pse));
        }
        return (PSE)pses.iterator().next();
    }
    
    /**
     * Does not look anything up. Outside the integrated mode reported by the application
     * singleton, each call builds a PSE with a new id object and the given friendly name and
     * stores it at once; in integrated mode creation is handed to the subclass's factory.
     */
    public static PSE getInstance(final String name) {
        if (Crossworks.getInstance().isPassPortIntegrated()) {
            return PassPortPSE.getInstance(name);
        }
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[38] + name);
        }
        final PSE pse = new PSE(name);
        pse.store();
        return pse;
    }
    
    /**
     * A null selector becomes an empty one, which findPses turns into a query with no filter,
     * returning every PSE.
     */
    public static Collection getInstances(PSESelector psem) throws CertificateManagementException {
        if (psem == null) {
            psem = new PSESelector();
        }
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[41] + psem);
        }
        return findPses(psem);
    }
    
    /**
     * Returns null when no PSE has this friendly name and throws when more than one has it, so a
     * caller gets at most one result.
     */
    public static PSE getInstanceNamed(final String friendlyName) throws CertificateManagementException {
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[76] + friendlyName);
        }
        final PSESelector psem = new PSESelector();
        psem.setFriendlyName(friendlyName);
        final Collection pses = getInstances(psem);
        if (pses.size() > 1) {
            final String msg = PSE.strings[75] + friendlyName + PSE.strings[73] + pses.size() + PSE.strings[74];
            PSE.logger.error(msg);
            throw new CertificateManagementException(msg);
        }
        return pses.isEmpty() ? null : ((PSE)pses.iterator().next());
    }
    
    /**
     * Two PSEs are equal when their ids, as resolved by getId, are equal, whether or not they are
     * the same loaded object.
     */
    public boolean equals(final Object o) {
        return this == o || (o instanceof PSE && this.getId().equals(((PSE)o).getId()));
    }
    
    /**
     * Used by jdoNewInstance and by the static initializer. It attaches the configured observers
     * and starts with empty certificate sets; the id and policy stay unset until the other
     * constructor or the state manager fills them.
     */
    protected PSE() {
        this.registerObservers();
        this.setTrustedCerts(this, new HashSet());
        this.setPersonalCerts(this, new HashSet());
    }
    
    /**
     * Creates a PSE with a freshly built id object; only getInstance(String) calls it.
     */
    private PSE(final String friendlyName) {
        this(friendlyName, new ValencePSEId());
    }
    
    /**
     * The id, policy and name are set after this(), while the object is still transient, so the
     * setters write the fields directly.
     */
    protected PSE(final String name, final PSEId id) {
        this();
        this.setId(id);
        this.setPolicy(this, new Policy());
        this.setStoredFriendlyName(this, name);
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[17] + this.getStoredId(this) + PSE.strings[18] + name);
        }
    }
    
    /**
     * Loads the PSE, which throws if it is absent, then runs the instance delete, which removes
     * the record, the key store file and the cached key store.
     */
    public static void delete(final PSEId id) throws CertificateManagementException {
        if (id == null) {
            throw new IllegalArgumentException(PSE.strings[35]);
        }
        getInstance(id).delete();
    }
    
    public static Collection getAll() throws CertificateManagementException {
        return getInstances((PSESelector)null);
    }
    
    /**
     * Changes only the stored name. Unlike the certificate operations, it takes no token and
     * notifies no observers.
     */
    public void setFriendlyName(final String friendlyName) throws CertificateManagementException {
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[36] + this.getStoredId(this) + PSE.strings[37] + friendlyName);
        }
        this.setStoredFriendlyName(this, friendlyName);
    }
    
    /**
     * After primDelete, returns the name captured at deletion instead of the stored field.
     */
    public String getFriendlyName() {
        return (this.cachedFriendlyName != null) ? this.cachedFriendlyName : this.getStoredFriendlyName(this);
    }
    
    /**
     * Looks the certificate up by certificate id and this PSE's id; isPersonalCertificate treats a
     * null result as not personal.
     */
    public PersonalX509Certificate getPersonalCertificate(final CertificateId certID) throws CertificateManagementException {
        return PersonalX509Certificate.getInstance(certID, this.getId());
    }
    
    /**
     * Reads the key entry under the alias and password derived from the certificate id, the same
     * pair manageKey writes with. A missing entry (getKey returns null) becomes an exception, and
     * every other failure is wrapped in CertificateManagementException.
     */
    public PrivateKey getPrivateKey(final CertificateId id) throws CertificateManagementException {
        try {
            final PrivateKey ret = (PrivateKey)this.getKeystore().getKey(getPrivateKeyAlias(id), getPrivateKeyPassword(id).toCharArray());
            if (ret == null) {
                throw new CertificateManagementException(PSE.strings[82] + id + PSE.strings[42] + this.getStoredId(this));
            }
            return ret;
        }
        catch (KeyStoreException e) {
            throw new CertificateManagementException(PSE.strings[84] + this.getStoredId(this) + PSE.strings[83] + id, e);
        }
        catch (Exception e) {
            throw new CertificateManagementException(PSE.strings[84] + this.getStoredId(this) + PSE.strings[83] + id, e);
        }
    }
    
    /**
     * Holds this PSE's cluster token while the named authority is initialized with the parameters
     * and asked to register. manageKeys stores each returned credential. An empty result is an
     * error, so a successful call yields at least one personal certificate, and observers are
     * notified once for the whole batch.
     */
    public Collection<PersonalX509Certificate> createPersonalCertificate(final String taName, final PersonalCertificateParameters params) throws CertificateAuthorityException, CertificateManagementException {
        this.lock();
        try {
            if (PSE.logger.isDebugEnabled()) {
                PSE.logger.debug(PSE.strings[53] + this.getStoredId(this));
            }
            final CertificateAuthority ca = CertificateAuthorityFactory.getInstance(taName);
            ca.initialize(params);
            final Collection credentials = ca.register();
            if (credentials.size() < 1) {
                final String msg = PSE.strings[54] + this.getStoredId(this) + PSE.strings[52] + credentials.size();
                PSE.logger.error(msg);
                throw new CertificateAuthorityException(msg);
            }
            final Collection personal = this.manageKeys(credentials);
            this.notifyChanged();
            return personal;
        }
        finally {
            this.unlock();
        }
    }
    
    public CertificateId updatePersonalCertificate(final CertificateId currentId, final String taName, final PersonalCertificateParameters params) {
        return null;
    }
    
    /**
     * Validates with a fresh validator built on this PSE.
     */
    public PersonalX509Certificate importPersonalCertificate(final InputStream pkcs12CertChain, final String password) throws CertificateManagementException, CertificateValidationException {
        return this.importPersonalCertificate(pkcs12CertChain, password, this.getCertificatePathValidator());
    }
    
    /**
     * Reads the PKCS#12 stream before taking the token, then validates its chain. An untrusted
     * anchor or an expired certificate does not stop the import. An incomplete chain is rebuilt
     * from the shared certificate store and validated again. If rebuilding fails, the original
     * incompleteness error is thrown, carrying the builder's known path when there is one.
     */
    public PersonalX509Certificate importPersonalCertificate(final InputStream pkcs12CertChain, String password, final CertificatePathValidator validator) throws CertificateManagementException, CertificateValidationException {
        if (pkcs12CertChain == null) {
            throw new IllegalArgumentException(PSE.strings[86]);
        }
        if (validator == null) {
            throw new IllegalArgumentException(PSE.strings[87]);
        }
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[85] + this.getStoredId(this));
        }
        // A null password is treated as an empty one before the PKCS#12 data is read.
        if (password == null) {
            password = "";
        }
        CertificateAndPrivateKey pkcs12Contents = this.readPKCS12PrivateKey(pkcs12CertChain, password);
        final X509CertificatePath path = pkcs12Contents.getCertPath();
        this.lock();
        try {
            try {
                validator.validate(path);
            }
            catch (TrustAnchorException e) {
            }
            catch (CertificateExpiredException e) {}
            catch (CertificatePathIncompleteException cpie) {
                // Example with three certificates c0, c1, c2 in the imported array: the builder
                // starts from c2, then c1 and c0 are appended, so the rebuilt path holds what the
                // store supplies for c2, followed by c1 and c0.
                X509CertificatePath certPath = null;
                try {
                    final X509CertificatePathBuilder builder = new X509CertificatePathBuilder(CertificateStore.getInstance(PSE.strings[20], null));
                    final X509Certificate[] inputCerts = pkcs12Contents.getPathAsArray();
                    certPath = builder.buildPath(inputCerts[inputCerts.length - 1]);
                    for (int i = inputCerts.length - 2; i >= 0; --i) {
                        certPath.addCertificate(inputCerts[i]);
                    }
                }
                catch (IncompleteCertificatePathException icpe) {
                    cpie.setKnownPath(icpe.getKnownPath());
                    throw cpie;
                }
                catch (Exception ex) {
                    throw cpie;
                }
                // The credential is replaced with the rebuilt chain only when validation succeeds.
                // A trust-anchor failure here keeps the original chain, and other validation
                // errors propagate.
                try {
                    certPath.validateUsing(validator);
                    pkcs12Contents = new CertificateAndPrivateKey(pkcs12Contents.getPrivateKey(), certPath.getCertificates());
                }
                catch (TrustAnchorException taVal) {}
            }
            // Reached for a valid chain and for each tolerated failure above.
            final PersonalX509Certificate personal = this.manageKey(pkcs12Contents);
            this.notifyChanged();
            return personal;
        }
        finally {
            this.unlock();
        }
    }
    
    /**
     * Throws before changing anything if no key entry exists under the certificate's private key
     * alias. Otherwise it removes that entry, saves the key store, deletes the personal
     * certificate record, and clears any preferred encryption or signing choice in the policy that
     * named this certificate.
     */
    public void deletePersonalCertificate(final CertificateId certId) throws CertificateManagementException {
        if (certId == null) {
            throw new IllegalArgumentException(PSE.strings[89]);
        }
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[90] + certId + PSE.strings[27] + this.getStoredId(this));
        }
        this.lock();
        try {
            final ManagedX509Certificate managedCert = ManagedX509Certificate.getInstance(certId);
            if (!this.getKeystore().isKeyEntry(getPrivateKeyAlias(certId))) {
                throw new CertificateManagementException(PSE.strings[92] + certId + PSE.strings[26] + this.getStoredId(this));
            }
            this.getKeystore().deleteEntry(getPrivateKeyAlias(certId));
            this.saveKeyStore();
            PersonalX509Certificate.getInstance(certId, this.getId()).delete();
            final Policy certPolicy = this.getPolicy();
            // The transaction is opened on the manager that holds the policy, and only the
            // preference updates run inside it. The key store and record deletions above are
            // already done by then.
            final DataStoreManager jdoManager = DataStoreManagerManager.getInstance().getDataStoreManager(certPolicy);
            jdoManager.beginTransaction();
            // Both preferences are checked separately, since one certificate can be preferred for
            // encryption and for signing at once.
            if (certId.equals(certPolicy.getPreferredEncryptionCertificateId())) {
                certPolicy.setPreferredEncryptionCertificate((CertificateId)null);
            }
            if (certId.equals(certPolicy.getPreferredSigningCertificateId())) {
                certPolicy.setPreferredSigningCertificate((CertificateId)null);
            }
            jdoManager.commit();
            Event.publish(EventType.Administration_Configuration_CertificateManagement_PersonalCertificateRemoved, this.getExtendedEventContent(managedCert));
            this.notifyChanged();
        }
        catch (KeyStoreException e) {
            final String msg = PSE.strings[91] + certId + PSE.strings[27] + this.getStoredId(this);
            PSE.logger.error(msg, e);
            throw new CertificateManagementException(msg, e);
        }
        finally {
            this.unlock();
        }
    }
    
    /**
     * Queries personal certificate records whose field named by strings[55] equals this object,
     * rather than reading the personalCerts set.
     */
    public Collection getPersonalCertificates() {
        final Query query = getCrossworksDataStoreManager().createQuery(PersonalX509Certificate.class);
        query.appendEQ(PSE.strings[55], this);
        return query.execute();
    }
    
    /**
     * Stores the certificate as a trusted entry under its certificate alias and saves the key
     * store, then adds it to the persisted trusted set in a transaction. A certificate the key
     * store already matches, even as the first certificate of a key entry, makes the call a no-op.
     */
    public void addTrustedCertificate(final CertificateId certId) throws CertificateManagementException {
        if (certId == null) {
            throw new IllegalArgumentException(PSE.strings[46]);
        }
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[43] + certId + PSE.strings[45] + this.getStoredId(this));
        }
        this.lock();
        if (this.isExplicitlyTrusted(certId)) {
            // The token is returned here because this early exit lies outside the try whose
            // finally returns it.
            this.unlock();
            return;
        }
        final ManagedX509Certificate managedCert = ManagedX509Certificate.getInstance(certId);
        final KeyStore store = this.getKeystore();
        try {
            store.setCertificateEntry(getCertificateAlias(certId), managedCert.getCertificate());
            this.saveKeyStore();
            final DataStoreManager jdoManager = DataStoreManagerManager.getInstance().getDataStoreManager(this);
            jdoManager.beginTransaction();
            this.getTrustedCerts(this).add(managedCert);
            // The event is published inside the transaction, before commit.
            Event.publish(EventType.Administration_Configuration_CertificateManagement_TrustedCertificateAdded, this.getExtendedEventContent(managedCert));
            jdoManager.commit();
            this.notifyChanged();
        }
        catch (KeyStoreException e) {
            final String msg = PSE.strings[44] + certId + PSE.strings[42] + this.getStoredId(this);
            PSE.logger.error(msg, e);
            throw new CertificateManagementException(msg, e);
        }
        finally {
            this.unlock();
        }
    }
    
    /**
     * Each attached id must resolve to a root issuer. The first one that does not throws, and the
     * ids before it stay trusted.
     */
    public void trustInPse(final CertificateId[] attachedIds) throws CertificateManagementException {
        for (final CertificateId attachedId : attachedIds) {
            this.addRootIssuerAsTrustedCertificate(attachedId, true);
        }
    }
    
    /**
     * Trusts the root issuer of the given certificate. If the root is found, the root is trusted.
     * If there is no root or the lookup fails and requireRootTrust is set, an exception is thrown.
     * If there is no root or the lookup fails and requireRootTrust is not set, the given
     * certificate itself is trusted.
     */
    public void addRootIssuerAsTrustedCertificate(CertificateId certId, final boolean requireRootTrust) throws CertificateManagementException {
        if (certId == null) {
            throw new IllegalArgumentException(PSE.strings[77]);
        }
        final String errMsg = PSE.strings[79] + certId;
        try {
            PSE.logger.debug(PSE.strings[78] + certId);
            final ManagedX509Certificate certToRegister = ManagedX509Certificate.getInstance(certId).findRootIssuer();
            if (certToRegister != null) {
                certId = certToRegister.getId();
            }
            else if (requireRootTrust) {
                certId = null;
            }
            else {
                PSE.logger.debug(errMsg);
            }
        }
        catch (CertificateManagementException certChainMgmtEx) {
            if (requireRootTrust) {
                PSE.logger.error(errMsg, certChainMgmtEx);
                throw new CertificateManagementException(errMsg, certChainMgmtEx);
            }
            PSE.logger.debug(errMsg, certChainMgmtEx);
        }
        if (certId == null) {
            PSE.logger.error(errMsg);
            throw new CertificateManagementException(errMsg);
        }
        this.addTrustedCertificate(certId);
    }
    
    /**
     * Mirrors addTrustedCertificate. It requires an existing certificate entry under the
     * certificate alias, deletes it and saves the key store, then removes the certificate from the
     * persisted trusted set and publishes the removal event before commit.
     */
    public void deleteTrustedCertificate(final CertificateId certId) throws CertificateManagementException {
        if (certId == null) {
            throw new IllegalArgumentException(PSE.strings[24]);
        }
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[25] + certId + PSE.strings[27] + this.getStoredId(this));
        }
        this.lock();
        try {
            final ManagedX509Certificate managedCert = ManagedX509Certificate.getInstance(certId);
            if (!this.getKeystore().isCertificateEntry(getCertificateAlias(certId))) {
                throw new CertificateManagementException(PSE.strings[23] + certId + PSE.strings[26] + this.getStoredId(this));
            }
            this.getKeystore().deleteEntry(getCertificateAlias(certId));
            this.saveKeyStore();
            final DataStoreManager jdoManager = DataStoreManagerManager.getInstance().getDataStoreManager(this);
            jdoManager.beginTransaction();
            this.getTrustedCerts(this).remove(managedCert);
            Event.publish(EventType.Administration_Configuration_CertificateManagement_TrustedCertificateRemoved, this.getExtendedEventContent(managedCert));
            jdoManager.commit();
            this.notifyChanged();
        }
        catch (KeyStoreException e) {
            final String msg = PSE.strings[22] + certId + PSE.strings[27] + this.getStoredId(this);
            PSE.logger.error(msg, e);
            throw new CertificateManagementException(msg, e);
        }
        finally {
            this.unlock();
        }
    }
    
    /**
     * Reads the persisted trusted set, whereas isExplicitlyTrusted and getTrustAnchors consult the
     * key store.
     */
    public Collection<ManagedX509Certificate> getTrustedCertificates() {
        return this.getTrustedCerts(this);
    }
    
    public boolean isExplicitlyTrusted(final CertificateId certId) throws CertificateManagementException {
        return this.isExplicitlyTrusted(ManagedX509Certificate.getInstance(certId));
    }
    
    /**
     * KeyStore.getCertificateAlias matches trusted entries and also key entries whose chain starts
     * with this certificate, so a personal certificate counts as explicitly trusted too.
     */
    public boolean isExplicitlyTrusted(final ManagedX509Certificate managedCert) throws CertificateManagementException {
        try {
            return this.getKeystore().getCertificateAlias(managedCert.getCertificate()) != null;
        }
        catch (KeyStoreException e) {
            throw new CertificateManagementException(PSE.strings[56] + this.getStoredId(this), e);
        }
    }
    
    /**
     * Walks the certificate's path and returns true at the first element found in the key store.
     * For a path A, B, C with only B stored, A is checked, B matches, and C is never reached. A
     * path that cannot be completed becomes an exception rather than false.
     */
    public boolean isTrusted(final CertificateId certId) throws CertificateManagementException {
        try {
            final Iterator iter = ManagedX509Certificate.getInstance(certId).getPath().iterator();
            ManagedX509Certificate cert;
            do {
                if (!iter.hasNext()) {
                    return false;
                }
                cert = (ManagedX509Certificate)iter.next();
            } while (!this.isExplicitlyTrusted(cert));
            return true;
        }
        catch (IncompleteCertificatePathException e) {
            final String msg = PSE.strings[81] + certId + PSE.strings[80];
            PSE.logger.error(msg, e);
            throw new CertificateManagementException(msg, e);
        }
    }
    
    public boolean isPersonalCertificate(final CertificateId certId) throws CertificateManagementException {
        return this.getPersonalCertificate(certId) != null;
    }
    
    /**
     * Validates the single certificate with this PSE's validator; the cast holds because
     * getCertificatePathValidator returns the X509 implementation.
     */
    public void validate(final ManagedX509Certificate certificate) throws CertificateManagementException, CertificateValidationException {
        ((X509CertificatePathValidator)this.getCertificatePathValidator()).validate(certificate.getCertificate());
    }
    
    public Policy getPolicy() throws CertificateManagementException {
        return this.getStoredPolicy(this);
    }
    
    /**
     * Builds the PSEId from the cached id after deletion, and otherwise from the stored field.
     */
    public PSEId getId() {
        return (this.cachedId != null) ? PSEId.getInstance(this.cachedId) : PSEId.getInstance(this.getStoredId(this));
    }
    
    public CertificatePathValidator getCertificatePathValidator() throws CertificateManagementException {
        return new X509CertificatePathValidator(this);
    }
    
    /**
     * Loads from disk only on a cache miss. Later calls for the same id, from any instance, share
     * the cached object, so a change made through one instance is seen by all.
     */
    public KeyStore getKeystore() throws CertificateManagementException {
        try {
            KeyStore ret = this.getCachedKeyStore(this.getId().toString());
            if (ret != null) {
                return ret;
            }
            if (PSE.logger.isDebugEnabled()) {
                PSE.logger.debug(PSE.strings[31] + this.getStoredId(this));
            }
            this.loadKeyStore();
            ret = this.getCachedKeyStore(this.getId().toString());
            return ret;
        }
        catch (KeyStoreException kse) {
            final String msg = PSE.strings[32] + this.getStoredId(this);
            PSE.logger.error(msg, kse);
            throw new CertificateManagementException(msg, kse);
        }
    }
    
    /**
     * Trust anchors come from this PSE's key store. Without an explicit store, the shared
     * certificate store named by strings[20], the one manageKey adds to, supplies the other
     * certificates.
     */
    public CertPathParameters getCertPathBuilderParameters(final CertSelector selector, CertStore certStore) throws CertificateManagementException {
        try {
            final PKIXBuilderParameters params = new PKIXBuilderParameters(this.getTrustAnchors(), selector);
            if (certStore == null) {
                certStore = CertificateStore.getInstance(PSE.strings[20], null).getCertStore();
            }
            params.setCertStores(Arrays.asList(certStore));
            return params;
        }
        catch (KeyStoreException e) {
            final String msg = PSE.strings[98] + selector;
            PSE.logger.error(msg, e);
            throw new CertificateManagementException(msg, e);
        }
        catch (InvalidAlgorithmParameterException e) {
            final String msg = PSE.strings[98] + selector;
            PSE.logger.error(msg, e);
            throw new CertificateManagementException(msg, e);
        }
    }
    
    /**
     * Uses the same anchors and store choice as the builder parameters. Revocation checking is
     * switched off only when the policy's revocation setting says no; otherwise PKIXParameters
     * keeps its default of enabled.
     */
    public CertPathParameters getCertPathValidatorParameters(CertStore certStore) throws CertificateManagementException {
        try {
            final PKIXParameters params = new PKIXParameters(this.getTrustAnchors());
            if (certStore == null) {
                certStore = CertificateStore.getInstance(PSE.strings[20], null).getCertStore();
            }
            params.setCertStores(Arrays.asList(certStore));
            if (this.getPolicy().getRevocationCheckingPolicy().isNo()) {
                params.setRevocationEnabled(false);
            }
            return params;
        }
        catch (KeyStoreException e) {
            final String msg = PSE.strings[19];
            PSE.logger.error(msg, e);
            throw new CertificateManagementException(msg, e);
        }
        catch (InvalidAlgorithmParameterException e) {
            final String msg = PSE.strings[19];
            PSE.logger.error(msg, e);
            throw new CertificateManagementException(msg, e);
        }
    }
    
    /**
     * Each X509 certificate in the key store becomes an anchor. For key entries
     * KeyStore.getCertificate returns the first certificate of the chain, so personal certificates
     * count too. An empty result falls back to the default anchors, because PKIX parameters reject
     * an empty anchor set.
     */
    protected Set<TrustAnchor> getTrustAnchors() throws CertificateManagementException, KeyStoreException {
        final KeyStore keyStore = this.getKeystore();
        final Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
        if (keyStore != null) {
            final Enumeration aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                final Certificate cert = keyStore.getCertificate((String)aliases.nextElement());
                if (cert instanceof java.security.cert.X509Certificate) {
                    trustAnchors.add(new TrustAnchor((java.security.cert.X509Certificate)cert, null));
                }
            }
        }
        return trustAnchors.isEmpty() ? CertificatePathValidator.getDefaultTrustAnchors() : trustAnchors;
    }
    
    /**
     * The key store password is the PSE id string. loadKeyStore and saveKeyStore both use it, so
     * they stay in step.
     */
    protected String getPassword() {
        return this.getId().toString();
    }
    
    protected String getURL() {
        return getKeyStoreURL(this.getId());
    }
    
    protected void primSetFriendlyName(final String friendlyName) {
        this.setStoredFriendlyName(this, friendlyName);
    }
    
    /**
     * Trusted entries are stored and looked up under this alias, and deleteTrustedCertificate
     * checks that it is a certificate entry.
     */
    protected static String getCertificateAlias(final CertificateId certId) {
        if (certId == null) {
            throw new IllegalArgumentException(PSE.strings[51]);
        }
        return PSE.strings[50] + certId.toString();
    }
    
    protected static File getKeyStoreDirectory() {
        return Crossworks.getInstance().getKeyStoreDirectory();
    }
    
    /**
     * The file lies in the application's key store directory and is named from the id plus a fixed
     * suffix, giving one file per PSE.
     */
    protected static String getKeyStoreFilename(final PSEId id) {
        if (id == null) {
            throw new IllegalArgumentException(PSE.strings[15]);
        }
        return new File(getKeyStoreDirectory(), id.toString() + PSE.strings[14]).getPath();
    }
    
    /**
     * Prefixes the path from getKeyStoreFilename; getURL exposes the result.
     */
    protected static String getKeyStoreURL(final PSEId id) {
        if (id == null) {
            throw new IllegalArgumentException(PSE.strings[34]);
        }
        return PSE.strings[33] + getKeyStoreFilename(id);
    }
    
    /**
     * manageKey, getPrivateKey and deletePersonalCertificate all store or read key entries under
     * this alias.
     */
    public static String getPrivateKeyAlias(final CertificateId certId) {
        if (certId == null) {
            throw new IllegalArgumentException(PSE.strings[1]);
        }
        return PSE.strings[2] + certId.toString();
    }
    
    /**
     * The per-key password is the certificate id string, set in manageKey and used again by
     * getPrivateKey.
     */
    public static String getPrivateKeyPassword(final CertificateId certId) {
        if (certId == null) {
            throw new IllegalArgumentException(PSE.strings[21]);
        }
        return certId.toString();
    }
    
    /**
     * Stores the credentials in order through manageKey. A failure midway throws and leaves the
     * earlier credentials stored.
     */
    protected Collection<PersonalX509Certificate> manageKeys(final Collection c) throws CertificateManagementException {
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[40] + c.size() + PSE.strings[39] + this.getStoredId(this));
        }
        final Collection personal = new ArrayList();
        for (final CertificateAndPrivateKey credential : (Collection<CertificateAndPrivateKey>)c) {
            personal.add(this.manageKey(credential));
        }
        return personal;
    }
    
    /**
     * Adds the credential's chain to the shared certificate store and takes the first returned
     * entry as the personal certificate. A personal record is created only if none exists, and it
     * is removed again if writing the key entry fails, so a failed store leaves no new record. The
     * private key is stored together with the whole chain.
     */
    protected PersonalX509Certificate manageKey(final CertificateAndPrivateKey credential) throws CertificateManagementException {
        PersonalX509Certificate personalCert = null;
        final KeyStore ks = this.getKeystore();
        ManagedX509Certificate managedCert;
        try {
            managedCert = (ManagedX509Certificate)CertificateStore.getInstance(PSE.strings[20], null).addCertificates(credential.getCertPath()).get(0);
        }
        catch (CertStoreException e) {
            final String msg = PSE.strings[59] + this.getStoredId(this);
            PSE.logger.error(msg, e);
            throw new CertificateManagementException(msg, e);
        }
        boolean addedBecausePersonalUnknown = false;
        personalCert = this.getPersonalCertificate(managedCert.getId());
        if (personalCert == null) {
            personalCert = new PersonalX509Certificate(managedCert, this, false);
            personalCert.store();
            addedBecausePersonalUnknown = true;
        }
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[57] + managedCert.getId() + PSE.strings[42] + this.getStoredId(this));
        }
        try {
            ks.setKeyEntry(getPrivateKeyAlias(managedCert.getId()), credential.getPrivateKey(), getPrivateKeyPassword(managedCert.getId()).toCharArray(), credential.getPathAsArray());
            this.saveKeyStore();
        }
        catch (KeyStoreException kse) {
            if (addedBecausePersonalUnknown) {
                personalCert.delete();
            }
            final String msg = PSE.strings[58] + managedCert.getId() + PSE.strings[42] + this.getStoredId(this);
            PSE.logger.error(msg, kse);
            throw new CertificateManagementException(msg, kse);
        }
        final ExtendedEventContent content = this.getExtendedEventContent(managedCert);
        Event.publish(EventType.Administration_Configuration_CertificateManagement_PersonalCertificateAdded, content);
        return personalCert;
    }
    
    /**
     * Any parse or password failure surfaces as CertificateManagementException.
     */
    protected CertificateAndPrivateKey readPKCS12PrivateKey(final InputStream pkcs12CertChain, final String password) throws CertificateManagementException {
        try {
            if (PSE.logger.isDebugEnabled()) {
                PSE.logger.debug(PSE.strings[10] + this.getStoredId(this));
            }
            return new CertificateAndPrivateKey(pkcs12CertChain, password);
        }
        catch (Exception e) {
            final String msg = PSE.strings[11] + this.getStoredId(this);
            PSE.logger.error(msg, e);
            throw new CertificateManagementException(msg, e);
        }
    }
    
    /**
     * A missing file leaves the stream null, and KeyStore.load with a null stream creates an empty
     * key store, so a new PSE starts with an empty store that saveKeyStore later writes. Loading
     * is serialized on the class, and the loaded store replaces any cached store for this id.
     */
    private void loadKeyStore() throws KeyStoreException {
        FileInputStream fin = null;
        final String filename = getKeyStoreFilename(this.getId());
        final char[] password = this.getPassword().toCharArray();
        try {
            final File file = new File(filename);
            if (PSE.logger.isDebugEnabled()) {
                PSE.logger.debug(PSE.strings[65] + filename + PSE.strings[67] + file.lastModified());
            }
            if (file.exists()) {
                fin = new FileInputStream(filename);
            }
            final KeyStore ks = KeyStore.getInstance(Crossworks.getInstance().getProperties().getKeyStoreType());
            synchronized (PSE.class) {
                ks.load(fin, password);
            }
            this.putCachedKeyStore(this.getId().toString(), ks);
            if (PSE.logger.isDebugEnabled()) {
                PSE.logger.debug(PSE.strings[64] + filename);
            }
        }
        catch (KeyStoreException kse) {
            // A KeyStoreException passes through unchanged; every other failure is logged and
            // wrapped in one.
            throw kse;
        }
        catch (Exception e) {
            final String msg = PSE.strings[66] + filename;
            PSE.logger.error(msg, e);
            final KeyStoreException wrapped = new KeyStoreException(msg);
            wrapped.initCause(e);
            throw wrapped;
        }
        finally {
            IoUtil.close(fin);
        }
    }
    
    /**
     * Writes the cached key store to its file under the class lock. On any failure other than
     * KeyStoreException, the store is reloaded from disk, dropping the in-memory changes that
     * could not be written, before the wrapped error is thrown.
     */
    private void saveKeyStore() throws CertificateManagementException, KeyStoreException {
        FileOutputStream fout = null;
        try {
            synchronized (PSE.class) {
                if (PSE.logger.isDebugEnabled()) {
                    PSE.logger.debug(PSE.strings[13] + this.getStoredId(this));
                }
                fout = new FileOutputStream(getKeyStoreFilename(this.getId()));
                this.getKeystore().store(fout, this.getPassword().toCharArray());
                fout.close();
            }
        }
        catch (KeyStoreException kse) {
            throw kse;
        }
        catch (Exception e) {
            this.loadKeyStore();
            final String msg = PSE.strings[12] + this.getStoredId(this);
            PSE.logger.error(msg, e);
            final KeyStoreException wrapped = new KeyStoreException(msg);
            wrapped.initCause(e);
            throw wrapped;
        }
        finally {
            IoUtil.close(fout);
        }
    }
    
    /**
     * Reloads the key store file into the cache, replacing the cached store for every instance
     * with this id.
     */
    public static void refresh(final PSEId id) throws CertificateManagementException {
        try {
            if (id == null) {
                throw new IllegalArgumentException(PSE.strings[4]);
            }
            if (PSE.logger.isDebugEnabled()) {
                PSE.logger.debug(PSE.strings[5] + id);
            }
            getInstance(id).loadKeyStore();
        }
        catch (KeyStoreException kse) {
            throw new CertificateManagementException(PSE.strings[3] + id, kse);
        }
    }
    
    /**
     * primDelete first captures the id and name, removes the record and notifies observers. The
     * file and the cached key store are then removed using the captured id. An IO failure while
     * deleting the file leaves the record already gone.
     */
    public void delete() throws CertificateManagementException {
        try {
            this.primDelete();
            final String filename = getKeyStoreFilename(this.getId());
            FileUtil.delete(new File(filename));
            this.removeCachedKeyStore(this.getId().toString());
        }
        catch (IOException e) {
            final String msg = PSE.strings[16] + this.getId();
            PSE.logger.error(msg, e);
            throw new CertificateManagementException(msg, e);
        }
    }
    
    /**
     * setChanged must come first, or Observable sends nothing. Inside a transaction the
     * notification waits for commit; outside one it happens immediately.
     */
    protected void notifyChanged() {
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[88] + this.getStoredId(this));
        }
        this.setChanged();
        final DataStoreManager jdoManager = DataStoreUtil.getDataStoreManager(this);
        final PSE pse = this;
        if (jdoManager.isTransactional(pse)) {
            // observers are told only once the surrounding transaction commits
            jdoManager.registerTransactionAction(new PostTransactionAction() {
                // Passed to observers after commit in place of PSE_CHANGED.
                private static String changedNotice = decodeChars(xorChars(""));
                
                public void postCommit() {
                    pse.notifyObservers(changedNotice);
                }
                
                // Nothing is sent on rollback, so observers do not hear of changes that were
                // undone.
                public void postRollback() {
                }
                
                // Only a one-character input changes, by XOR with 0x22; any other length passes
                // through unchanged.
                private static char[] xorChars(final String s) {
                    final char[] cs = s.toCharArray();
                    if (cs.length == 1) {
                        cs[0] ^= 0x22;
                    }
                    return cs;
                }
                
                // Same scheme as the class-level decodeChars but with its own key sequence.
                // Position i takes the key for i % 5, so position 7 uses the third key; the result
                // is interned.
                private static String decodeChars(final char[] cs) {
                    for (int i = 0; i < cs.length; i++) {
                        final int key;
                        switch (i % 5) {
                            case 0:
                                key = 19;
                                break;
                            case 1:
                                key = 41;
                                break;
                            case 2:
                                key = 12;
                                break;
                            case 3:
                                key = 9;
                                break;
                            default:
                                key = 34;
                                break;
                        }
                        cs[i] = (char)(cs[i] ^ key);
                    }
                    return new String(cs).intern();
                }
            });
        }
        else {
            this.notifyObservers(PSE.PSE_CHANGED);
        }
    }
    
    /**
     * Unlike notifyChanged, it notifies immediately; primDelete calls it after its commit.
     */
    protected void notifyDeleted() {
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[93] + this.cachedId);
        }
        this.setChanged();
        this.notifyObservers(PSE.PSE_DELETED);
    }
    
    /**
     * Each configured observer class is instantiated and added. A class that cannot be found or
     * built is logged and skipped, so a bad entry does not stop construction.
     */
    protected void registerObservers() {
        for (final ClassDescriptor cd : Crossworks.getInstance().getPSEObserverDescriptors()) {
            try {
                if (PSE.logger.isDebugEnabled()) {
                    PSE.logger.debug(PSE.strings[8] + cd.getClassName() + PSE.strings[6] + this.getStoredId(this));
                }
                this.addObserver((Observer)cd.instantiate());
            }
            catch (ClassNotFoundException e) {
                PSE.logger.error(PSE.strings[9] + cd.getClassName() + PSE.strings[6] + this.getStoredId(this), e);
            }
            catch (ClassDescriptor.InstantiationException e) {
                PSE.logger.error(PSE.strings[7] + cd.getClassName() + PSE.strings[6] + this.getStoredId(this), e);
            }
        }
    }
    
    /**
     * The policy text is appended when available; a failure reading it is ignored so toString does
     * not throw.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(PSE.strings[29]).append(PSE.strings[30]).append(this.getId().toString()).append("\n").append(PSE.strings[28]).append(this.getFriendlyName()).append("\n");
        try {
            sb.append(this.getPolicy());
        }
        catch (CertificateManagementException ex) {}
        sb.append("");
        return sb.toString();
    }
    
    /**
     * The id and name are copied to the transient caches before the JDO delete, so getId,
     * getFriendlyName and the identity cache removal below still have them. Without a data store
     * manager, observers are notified but nothing is deleted.
     */
    protected void primDelete() throws CertificateManagementException {
        this.cachedId = this.getStoredId(this);
        this.cachedFriendlyName = this.getStoredFriendlyName(this);
        final DataStoreManager jdoManager = DataStoreManagerManager.getInstance().getDataStoreManager(this);
        if (jdoManager != null) {
            jdoManager.beginTransaction();
            jdoManager.delete(this);
            jdoManager.commit();
        }
        this.notifyDeleted();
        PSE.identityCache.remove(this.cachedId);
    }
    
    private void setId(final PSEId id) {
        this.setId(this, id.toString());
    }
    
    /**
     * Builds one query and joins with AND each condition the selector sets: id, friendly name,
     * membership in the trusted set, membership in the personal set. A null or blank value adds no
     * condition, and with no conditions the query returns every PSE.
     */
    private static Collection<PSE> findPses(final PSESelector psem) throws CertificateManagementException {
        Collection pses = null;
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[94] + psem);
        }
        final DataStoreManager jdoManager = getCrossworksDataStoreManager();
        final Query query = jdoManager.createQuery(PSE.class);
        final PSEId id = psem.getId();
        if (id != null) {
            final String idStr = id.toString();
            if (!StringUtil.isNullEmptyOrBlank(idStr)) {
                query.appendEQ(PSE.strings[97], idStr);
            }
        }
        final String dfm = psem.getFriendlyName();
        if (!StringUtil.isNullEmptyOrBlank(dfm)) {
            if (!query.isFilterEmpty()) {
                query.appendAnd();
            }
            // DIRTY_FRIENDLY_NAME is also jdoFieldNames[0], the JDO name of the friendlyName
            // field.
            query.appendEQ(PSE.DIRTY_FRIENDLY_NAME, dfm);
        }
        final CertificateId trustedCertId = psem.getTrustedCertId();
        if (trustedCertId != null && !StringUtil.isNullEmptyOrBlank(trustedCertId.toString())) {
            final ManagedX509Certificate cert = ManagedX509Certificate.getInstance(trustedCertId);
            if (!query.isFilterEmpty()) {
                query.appendAnd();
            }
            // strings[96] names the trusted set and strings[95] the personal set, matching JDO
            // field numbers 4 and 2 in jdoFieldNames.
            query.appendCollectionContains(PSE.strings[96], cert);
        }
        final CertificateId personalCertId = psem.getPersonalCertId();
        if (personalCertId != null && !StringUtil.isNullEmptyOrBlank(personalCertId.toString())) {
            final ManagedX509Certificate cert = ManagedX509Certificate.getInstance(personalCertId);
            if (!query.isFilterEmpty()) {
                query.appendAnd();
            }
            query.appendCollectionContains(PSE.strings[95], cert);
        }
        // With an any-certificate id, the result is a set union of two queries. The main one keeps
        // the earlier conditions plus trusted membership; the second checks personal membership
        // alone. A PSE holding the certificate in both sets appears once.
        final CertificateId anyCertId = psem.getAnyCertId();
        if (anyCertId != null) {
            if (!StringUtil.isNullEmptyOrBlank(anyCertId.toString())) {
                final ManagedX509Certificate cert = ManagedX509Certificate.getInstance(anyCertId);
                if (!query.isFilterEmpty()) {
                    query.appendAnd();
                }
                pses = new HashSet();
                query.appendCollectionContains(PSE.strings[96], cert);
                pses.addAll(query.execute());
                final Query query2 = jdoManager.createQuery(PSE.class);
                query2.appendCollectionContains(PSE.strings[95], cert);
                pses.addAll(query2.execute());
            }
        }
        else {
            pses = query.execute();
        }
        return pses;
    }
    
    /**
     * Persists this object in its own short transaction; getInstance(String) calls it right after
     * construction.
     */
    public void store() {
        final DataStoreManager jdoManager = DataStoreUtil.getDataStoreManager(this);
        jdoManager.beginTransaction();
        jdoManager.store(this);
        jdoManager.commit();
    }
    
    /**
     * The token is keyed by the stored id, so all instances of the same PSE share it. The
     * modifying operations take it before touching the key store and hand it back through unlock.
     */
    protected void lock() {
        TokenManager.getInstance().getToken(this.getStoredId(this));
    }
    
    protected void unlock() {
        TokenManager.getInstance().returnToken(this.getStoredId(this));
    }
    
    public LastModifier getLastModifier() {
        return this.lastModifier;
    }
    
    /**
     * The user set here is attached to the next certificate event only.
     */
    public void setLastModifier(final String userName, final String userAction) {
        this.lastModifier = new LastModifier(userName, userAction);
    }
    
    public void resetLastModifier() {
        this.lastModifier = new LastModifier();
    }
    
    /**
     * Uses the type given by strings[63].
     */
    protected static ExtendedEventContent getCertificateExtendedEventContent(final ManagedX509Certificate cert) {
        return getCertificateExtendedEventContent(PSE.strings[63], cert);
    }
    
    /**
     * Returns null for a null id; otherwise a content of the given type holding the certificate
     * id.
     */
    protected static ExtendedEventContent getCertificateExtendedEventContent(final String type, final CertificateId certId) {
        return (certId == null) ? null : new ExtendedEventContent(type).add(PSE.strings[0], certId);
    }
    
    /**
     * A null certificate gives null. Otherwise the issuer and subject names are added; if the
     * certificate cannot be read, a warning is logged and the content is returned with just the
     * id.
     */
    protected static ExtendedEventContent getCertificateExtendedEventContent(final String type, final ManagedX509Certificate cert) {
        if (cert == null) {
            return null;
        }
        final ExtendedEventContent content = getCertificateExtendedEventContent(type, cert.getId());
        try {
            final X509Certificate x509Cert = cert.getCertificate();
            content.add(PSE.strings[47], x509Cert.getIssuerDN());
            content.add(PSE.strings[49], x509Cert.getSubjectDN());
        }
        catch (CertificateManagementException cme) {
            PSE.logger.warn(PSE.strings[48] + cert.getId(), cme);
        }
        return content;
    }
    
    /**
     * getKeystore, loadKeyStore and delete reach the shared static map only through these three
     * methods.
     */
    protected KeyStore getCachedKeyStore(final String pseId) {
        return PSE.keyStoreCache.get(pseId);
    }
    
    protected KeyStore putCachedKeyStore(final String pseId, final KeyStore keyStore) {
        return PSE.keyStoreCache.put(pseId, keyStore);
    }
    
    protected KeyStore removeCachedKeyStore(final String pseId) {
        return PSE.keyStoreCache.remove(pseId);
    }
    
    /**
     * Clears the cache for all PSEs, so the next getKeystore for each one reloads from disk. The
     * static initializer calls it when the connection status turns UP.
     */
    public static void resetCachedKeyStores() {
        if (PSE.logger.isDebugEnabled()) {
            PSE.logger.debug(PSE.strings[99]);
        }
        PSE.keyStoreCache.clear();
    }
    
    /**
     * Combines this PSE's id with the certificate content. If a last modifier was set, its user
     * name is added and the modifier reset, so the name goes on this event only.
     */
    protected ExtendedEventContent getExtendedEventContent(final ManagedX509Certificate cert) {
        final ExtendedEventContent content = new ExtendedEventContent(PSE.strings[60]).add(PSE.strings[61], this.getId()).add(getCertificateExtendedEventContent(cert));
        if (this.getLastModifier().getUserName() != null) {
            content.add(PSE.strings[62], this.getLastModifier().getUserName());
            this.resetLastModifier();
        }
        return content;
    }
    
    private static DataStoreManager getCrossworksDataStoreManager() {
        return Crossworks.getDataStoreManager();
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError; used when the static initializer loads the
     * JDO field types.
     */
    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * JDO factory: the protected constructor registers observers, then the object is bound to the
     * state manager with flag 1, so string reads ask the manager until it loads the fields.
     * jdoCopyKeyFieldsFromObjectId does nothing here.
     */
    public PersistenceCapable jdoNewInstance(final StateManager sm, final Object oid) {
        final PSE result = new PSE();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }
    
    public PersistenceCapable jdoNewInstance(final StateManager sm) {
        final PSE result = new PSE();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        return result;
    }
    
    /**
     * Five managed fields, matching the five entries of jdoFieldNames and cases 0 to 4 below.
     */
    protected static int jdoGetManagedFieldCount() {
        return 5;
    }
    
    /**
     * Called by the state manager to push a value into field number n. n minus the inherited count
     * selects friendlyName, id, personalCerts, policy or trustedCerts, and out-of-range numbers
     * throw.
     */
    public void jdoReplaceField(final int n) {
        final int i = n - PSE.jdoInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0: {
                this.friendlyName = this.jdoStateManager.replacingStringField(this, n);
                return;
            }
            case 1: {
                this.id = this.jdoStateManager.replacingStringField(this, n);
                return;
            }
            case 2: {
                this.personalCerts = (Set<ManagedX509Certificate>)this.jdoStateManager.replacingObjectField(this, n);
                return;
            }
            case 3: {
                this.policy = (Policy)this.jdoStateManager.replacingObjectField(this, n);
                return;
            }
            case 4: {
                this.trustedCerts = (Set<ManagedX509Certificate>)this.jdoStateManager.replacingObjectField(this, n);
                return;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    public void jdoReplaceFields(final int[] indexAr) {
        for (int i = 0; i < indexAr.length; ++i) {
            this.jdoReplaceField(indexAr[i]);
        }
    }
    
    /**
     * Reverse of jdoReplaceField: hands the current field value to the state manager under the
     * same numbering.
     */
    public void jdoProvideField(final int n) {
        final int i = n - PSE.jdoInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0: {
                this.jdoStateManager.providedStringField(this, n, this.friendlyName);
                return;
            }
            case 1: {
                this.jdoStateManager.providedStringField(this, n, this.id);
                return;
            }
            case 2: {
                this.jdoStateManager.providedObjectField(this, n, this.personalCerts);
                return;
            }
            case 3: {
                this.jdoStateManager.providedObjectField(this, n, this.policy);
                return;
            }
            case 4: {
                this.jdoStateManager.providedObjectField(this, n, this.trustedCerts);
                return;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    public void jdoProvideFields(final int[] indices) {
        for (int i = 0; i < indices.length; ++i) {
            this.jdoProvideField(indices[i]);
        }
    }
    
    /**
     * Copies one field from another instance under the same numbering; jdoCopyFields first checks
     * that both share a state manager.
     */
    protected void jdoCopyField(final PSE obj, final int index) {
        final int i = index - PSE.jdoInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0: {
                this.friendlyName = obj.friendlyName;
                return;
            }
            case 1: {
                this.id = obj.id;
                return;
            }
            case 2: {
                this.personalCerts = obj.personalCerts;
                return;
            }
            case 3: {
                this.policy = obj.policy;
                return;
            }
            case 4: {
                this.trustedCerts = obj.trustedCerts;
                return;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Both objects must be managed by the same non-null state manager.
     */
    public void jdoCopyFields(final Object obj, final int[] indices) {
        final PSE other = (PSE)obj;
        if (other.jdoStateManager != this.jdoStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.jdoStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indices.length; ++i) {
            this.jdoCopyField(other, indices[i]);
        }
    }
    
    /**
     * These queries return null or false for a transient object, since there is no state manager
     * to ask.
     */
    public PersistenceManager jdoGetPersistenceManager() {
        return (this.jdoStateManager == null) ? null : this.jdoStateManager.getPersistenceManager(this);
    }
    
    public Object jdoGetObjectId() {
        return (this.jdoStateManager == null) ? null : this.jdoStateManager.getObjectId(this);
    }
    
    public Object jdoGetTransactionalObjectId() {
        return (this.jdoStateManager == null) ? null : this.jdoStateManager.getTransactionalObjectId(this);
    }
    
    public boolean jdoIsDeleted() {
        return this.jdoStateManager != null && this.jdoStateManager.isDeleted(this);
    }
    
    public boolean jdoIsDirty() {
        return this.jdoStateManager != null && this.jdoStateManager.isDirty(this);
    }
    
    public boolean jdoIsNew() {
        return this.jdoStateManager != null && this.jdoStateManager.isNew(this);
    }
    
    public boolean jdoIsPersistent() {
        return this.jdoStateManager != null && this.jdoStateManager.isPersistent(this);
    }
    
    public boolean jdoIsTransactional() {
        return this.jdoStateManager != null && this.jdoStateManager.isTransactional(this);
    }
    
    /**
     * Without a state manager there is nothing to prepare, mark or refresh, so these return
     * quietly.
     */
    public void jdoPreSerialize() {
        if (this.jdoStateManager == null) {
            return;
        }
        this.jdoStateManager.preSerialize(this);
    }
    
    public void jdoMakeDirty(final String fieldName) {
        if (this.jdoStateManager == null) {
            return;
        }
        this.jdoStateManager.makeDirty(this, fieldName);
    }
    
    public void jdoReplaceFlags() {
        if (this.jdoStateManager == null) {
            return;
        }
        this.jdoFlags = this.jdoStateManager.replacingFlags(this);
    }
    
    /**
     * Synchronized so that two replacements cannot interleave. A managed object lets its current
     * manager decide; a transient one takes the new manager directly, after the JDO permission
     * check when a security manager is installed.
     */
    public synchronized void jdoReplaceStateManager(final StateManager sm) throws SecurityException {
        if (this.jdoStateManager != null) {
            this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, sm);
        }
        else {
            final SecurityManager security = System.getSecurityManager();
            if (security != null) {
                security.checkPermission(JDOPermission.SET_STATE_MANAGER);
            }
            this.jdoStateManager = sm;
        }
    }
    
    /**
     * No key fields are copied: these hooks do nothing and the object-id factories return null,
     * and the identity that getInstance caches comes from the data store instead.
     */
    public void jdoCopyKeyFieldsToObjectId(final PersistenceCapable.ObjectIdFieldSupplier fm, final Object oid) {
    }
    
    public void jdoCopyKeyFieldsToObjectId(final Object oid) {
    }
    
    public void jdoCopyKeyFieldsFromObjectId(final PersistenceCapable.ObjectIdFieldConsumer fm, final Object obj) {
    }
    
    public void jdoCopyKeyFieldsFromObjectId(final Object oid) {
    }
    
    public Object jdoNewObjectIdInstance() {
        return null;
    }
    
    public Object jdoNewObjectIdInstance(final String str) {
        return null;
    }
    
    /**
     * Reads the field directly when the flags allow it, the object is transient, or the field is
     * loaded. Otherwise the state manager fetches the value, which can load it from the store.
     */
    private static final String getStoredFriendlyName(final PSE o) {
        if (o.jdoFlags <= 0) {
            return o.friendlyName;
        }
        final StateManager sm = o.jdoStateManager;
        if (sm == null) {
            return o.friendlyName;
        }
        if (sm.isLoaded(o, PSE.jdoInheritedFieldCount + 0)) {
            return o.friendlyName;
        }
        return sm.getStringField(o, PSE.jdoInheritedFieldCount + 0, o.friendlyName);
    }
    
    /**
     * With flag 0 or no manager, the field is set directly. Otherwise the state manager gets the
     * old and new values so it can track the change.
     */
    private static final void setStoredFriendlyName(final PSE o, final String str) {
        if (o.jdoFlags == 0) {
            o.friendlyName = str;
            return;
        }
        final StateManager sm = o.jdoStateManager;
        if (sm == null) {
            o.friendlyName = str;
            return;
        }
        sm.setStringField(o, PSE.jdoInheritedFieldCount + 0, o.friendlyName, str);
    }
    
    /**
     * Same mediation as getStoredFriendlyName, for field number 1.
     */
    private static final String getStoredId(final PSE o) {
        if (o.jdoFlags <= 0) {
            return o.id;
        }
        final StateManager sm = o.jdoStateManager;
        if (sm == null) {
            return o.id;
        }
        if (sm.isLoaded(o, PSE.jdoInheritedFieldCount + 1)) {
            return o.id;
        }
        return sm.getStringField(o, PSE.jdoInheritedFieldCount + 1, o.id);
    }
    
    /**
     * Same as setStoredFriendlyName, for field number 1.
     */
    private static final void setId(final PSE o, final String str) {
        if (o.jdoFlags == 0) {
            o.id = str;
            return;
        }
        final StateManager sm = o.jdoStateManager;
        if (sm == null) {
            o.id = str;
            return;
        }
        sm.setStringField(o, PSE.jdoInheritedFieldCount + 1, o.id, str);
    }
    
    /**
     * Object fields ignore jdoFlags and ask the state manager whether the field is loaded whenever
     * there is a manager, matching their mediated flags in jdoFieldFlags.
     */
    private static final Set getPersonalCerts(final PSE o) {
        final StateManager sm = o.jdoStateManager;
        if (sm == null) {
            return o.personalCerts;
        }
        if (sm.isLoaded(o, PSE.jdoInheritedFieldCount + 2)) {
            return o.personalCerts;
        }
        return (Set)sm.getObjectField(o, PSE.jdoInheritedFieldCount + 2, o.personalCerts);
    }
    
    /**
     * Routes the new set through the state manager when one is present, so it records the
     * replacement.
     */
    private static final void setPersonalCerts(final PSE o, final Set p) {
        final StateManager sm = o.jdoStateManager;
        if (sm == null) {
            o.personalCerts = p;
            return;
        }
        sm.setObjectField(o, PSE.jdoInheritedFieldCount + 2, o.personalCerts, p);
    }
    
    /**
     * Policy is field number 3 and is read the same way as the sets.
     */
    private static final Policy getStoredPolicy(final PSE o) {
        final StateManager sm = o.jdoStateManager;
        if (sm == null) {
            return o.policy;
        }
        if (sm.isLoaded(o, PSE.jdoInheritedFieldCount + 3)) {
            return o.policy;
        }
        return (Policy)sm.getObjectField(o, PSE.jdoInheritedFieldCount + 3, o.policy);
    }
    
    private static final void setPolicy(final PSE o, final Policy p) {
        final StateManager sm = o.jdoStateManager;
        if (sm == null) {
            o.policy = p;
            return;
        }
        sm.setObjectField(o, PSE.jdoInheritedFieldCount + 3, o.policy, p);
    }
    
    private static final Set getTrustedCerts(final PSE o) {
        final StateManager sm = o.jdoStateManager;
        if (sm == null) {
            return o.trustedCerts;
        }
        if (sm.isLoaded(o, PSE.jdoInheritedFieldCount + 4)) {
            return o.trustedCerts;
        }
        return (Set)sm.getObjectField(o, PSE.jdoInheritedFieldCount + 4, o.trustedCerts);
    }
    
    private static final void setTrustedCerts(final PSE o, final Set p) {
        final StateManager sm = o.jdoStateManager;
        if (sm == null) {
            o.trustedCerts = p;
            return;
        }
        sm.setObjectField(o, PSE.jdoInheritedFieldCount + 4, o.trustedCerts, p);
    }
    
    /**
     * A single character is XORed with 0x22; input of any other length is returned as its plain
     * characters.
     */
    private static char[] xorChars(final String s) {
        final char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x22;
        }
        return cs;
    }
    
    // reverses the repeating five-key XOR applied to the class's string constants
    private static String decodeChars(final char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 34;
                    break;
            }
            cs[i] = (char)(cs[i] ^ key);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(cs).intern();
    }
    
    static {
        // The constants and strings are decoded first because the logger, the JDO names and the
        // query code use them. The logger must exist before new PSE() below runs
        // registerObservers.
        CA_ENTRUST_CMP = decodeChars(xorChars(""));
        CA_KEON_CMP = decodeChars(xorChars(""));
        CA_ENTRUST_SEP = decodeChars(xorChars(""));
        PSE_SSL_INTEGRATION_FRIENDLY_NAME = decodeChars(xorChars(""));
        PSE_CHANGED = decodeChars(xorChars(""));
        PSE_DELETED = decodeChars(xorChars(""));
        CA_SELF_ISSUED = decodeChars(xorChars(""));
        DIRTY_FRIENDLY_NAME = decodeChars(xorChars(""));
        PSE.strings = new String[] {
            decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars(""))
        };
        logger = Logger.getLogger(decodeChars(xorChars("")));
        PSE.identityCache = new Hashtable();
        PSE.keyStoreCache = new Hashtable();
        // Whenever the connection status reports UP, every cached key store is dropped, so later
        // calls reload from disk.
        PassPortConnectionStatus.getInstance().addObserver(new Observer() {
            public void update(final Observable observable, final Object statusObject) {
                final PassPortConnectionStatus.Status status = (PassPortConnectionStatus.Status)statusObject;
                if (status.equals(PassPortConnectionStatus.Status.UP)) {
                    PSE.resetCachedKeyStores();
                }
            }
        });
        // Field names in JDO number order: friendly name, id, personal set, policy, trusted set,
        // matching the switch cases in jdoReplaceField.
        PSE.jdoFieldNames = new String[] { PSE.DIRTY_FRIENDLY_NAME, PSE.strings[97], PSE.strings[95], decodeChars(xorChars("")), PSE.strings[96] };
        // String is loaded once and reused for the second slot through the cached stringClass;
        // setClass is reused the same way for the last slot.
        PSE.jdoFieldTypes = new Class[] { (PSE.stringClass != null) ? PSE.stringClass : (PSE.stringClass = loadClass(decodeChars(xorChars("")))), (PSE.stringClass != null) ? PSE.stringClass : (PSE.stringClass = loadClass(decodeChars(xorChars("")))), (PSE.setClass != null) ? PSE.setClass : (PSE.setClass = loadClass(decodeChars(xorChars("")))), (PSE.policyClass != null) ? PSE.policyClass : (PSE.policyClass = loadClass(decodeChars(xorChars("")))), (PSE.setClass != null) ? PSE.setClass : (PSE.setClass = loadClass(decodeChars(xorChars("")))) };
        // In JDO field flag bits, 21 is serializable with checked read and write, used for the two
        // strings, and 26 is serializable with mediated read and write, used for the sets and the
        // policy. The getStored helpers follow this split.
        PSE.jdoFieldFlags = new byte[] { 21, 21, 26, 26, 26 };
        // Registers the metadata and a sample instance with the JDO helper so the implementation
        // can create PSEs through jdoNewInstance. The sample runs the protected constructor,
        // including observer registration.
        JDOImplHelper.registerClass((PSE.pseClass != null) ? PSE.pseClass : (PSE.pseClass = loadClass(decodeChars(xorChars("")))), PSE.jdoFieldNames, PSE.jdoFieldTypes, PSE.jdoFieldFlags, PSE.jdoPersistenceCapableSuperclass, new PSE());
    }
}
