/*
 * Wraps a decoded X.509 CRL as a java.security.cert.CRL whose metadata is persisted through JDO,
 * while the encoded CRL bytes live in a file addressed by a stored URL. Building one from an
 * X509CRL assigns a fresh id, then initialize copies the issuer and update times, picks a file
 * location, and writes the CRL there. store and delete run inside data-store transactions and
 * register post-transaction actions that remove the file on rollback or on committed delete.
 * getCRL resolves the decoded CRL lazily: first the transient field, then a static MRU cache keyed
 * by id, then the file. The JDO members let a StateManager read, write and intercept the seven
 * persistent fields.
 */
package com.elronor.crossworks.certmgmt;

import com.dalrolia.util.StringUtil;
import com.elronor.common.system.SystemProperties;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509CRL;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.AuthorityKeyIdentifier;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.DataStoreUtil;
import com.elronor.persistence.PersistableObject;
import com.elronor.persistence.util.PostTransactionAction;
import com.elronor.util.MRUCache;
import com.elronor.util.io.IoUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

public class ManagedX509CRL extends java.security.cert.CRL
    implements PersistableObject, PersistenceCapable
{

    /**
     * MRU cache of loaded X509 CRLs, keyed by CRL id.
     */
    private static MRUCache<String, X509CRL> crlCache = null;

    // Initialize the logging stream.
    private static final Logger logger = Logger.getLogger(
        xorToString(xorToChars("")));

    /**
     * Looks up a single persisted CRL by id through the certificate store. A null id is rejected
     * before any store access. If the selector matches several CRLs, the iterator's first result
     * is returned. An empty result and a store failure both surface as CRLManagementException with
     * the id in the message.
     */
    public static ManagedX509CRL getInstance(CRLId id)
    	throws CRLManagementException {

    	if(id == null) {
    		throw new IllegalArgumentException(strings[34]);
    	}

        try {

            ManagedX509CRLSelector selector = new ManagedX509CRLSelector();
            selector.setId(id);

            Collection crls = getCertificateStore().getCRLs(selector);
            if(crls.isEmpty()) {
                throw new CRLManagementException(strings[33] + id + strings[32]);
            }

            return (ManagedX509CRL)crls.iterator().next();
        } catch(CertStoreException e) {
            throw new CRLManagementException(strings[31] + id + '"', e);
        }

    }

    /**
     * Delete all CRLs associated with the specified distribution point.
     * 
     * @param distributionPoint
     *            the distribution point to delete all CRLs for. If this
     *            parameter is null or an empty string this method will return.
     * @throws CRLManagementException
     *             If the underlying certificate store thrown an exception
     *             during deletion.
     */
    public static void deleteAll(String distributionPoint)
        throws CRLManagementException {

        // Null, empty or blank input is a no-op, so a blank value can never act as a
        // match-everything filter.
        if(StringUtil.isNullEmptyOrBlank(distributionPoint)) {
            return;
        }

        ManagedX509CRLSelector filter = new ManagedX509CRLSelector();
        filter.setDistributionPoint(distributionPoint);

        try {
            // Each match is deleted through its own delete(), so every CRL runs its own
            // transaction, cache eviction and file-removal action. A failure partway through
            // leaves the earlier deletions committed.
            for(Iterator i = getCertificateStore().getCRLs(filter).iterator(); i.hasNext();) {

                ManagedX509CRL crl = (ManagedX509CRL)i.next();
                crl.delete();

            }
        } catch(CertStoreException e) {
            String msg = strings[30] + distributionPoint;
            logger.error(msg, e);
            throw new CRLManagementException(msg, e);
        }

    }

    /**
     * Clears the in-memory cache of CRLs.
     */
    public static void resetCache() {

        // Only the shared decoded-CRL cache is cleared; persisted rows and files are untouched.
        // Later getCRL calls reload from the file URL.
        getCrlCache().clear();

        if(logger.isDebugEnabled()) {
            logger.debug(strings[16] + getCrlCache().size() + strings[17]);
        }

    }

    /**
     * Lazily creates the shared cache on first use. The capacity comes from a system property,
     * with a numeric default parsed from a string constant. synchronized keeps two threads from
     * each creating a cache and one losing the other's entries.
     */
    private static synchronized MRUCache<String, X509CRL> getCrlCache() {

        if(crlCache == null) {
            crlCache = new MRUCache<>(SystemProperties.getValueAsInteger(strings[1], Integer.parseInt(strings[0])));
        }

        return crlCache;

    }

    /**
     * No-arg form used by JDO, by jdoNewInstance and by the static registration prototype. It
     * leaves id and all persistent fields unset and reads a type string from the strings array, so
     * that array must already be initialised.
     */
    protected ManagedX509CRL() {
        super(strings[22]);
    }

    /**
     * Order matters here. The id must be set before initialize, because setCrl keys the cache by
     * id and getCRLFileName builds the file name from it. Without setId first, the cache key would
     * be null and the file name would start with "null".
     */
    protected ManagedX509CRL(X509CRL crl) 
    	throws CRLManagementException {

        this();
        setId(new CRLId());
        initialize(crl);

    }

    /**
     * The rollback action is registered before store and commit, so a failed commit removes the
     * file that initialize already wrote.
     */
    public void store() {

        DataStoreManager dataStoreManager = DataStoreUtil.getDataStoreManager(this);
        dataStoreManager.beginTransaction();
        dataStoreManager.registerTransactionAction(getPostStoreAction());
        dataStoreManager.store(this);
        dataStoreManager.commit();

    }

    public void delete() {

        // Returns silently when no data store manager is associated with this object, so nothing
        // is evicted or deleted in that case.
        DataStoreManager dms = DataStoreManagerManager.getInstance().getDataStoreManager(this);
        if(dms == null) {
            return;
        }

        // Eviction happens before the transaction starts. If the delete later rolls back, the row
        // survives and getCRL reloads the CRL from its file.
        getCrlCache().remove(jdoGetId(this));
        if(logger.isDebugEnabled()) {
            logger.debug(strings[16] + getCrlCache().size() + strings[17]);
        }

        dms.beginTransaction();
        // The commit action receives the URL now, while the persistent fields are still readable,
        // rather than reading it after the object is deleted.
        dms.registerTransactionAction(getPostDeleteAction());
        dms.delete(this);
        dms.commit();

    }

    /**
     * Each call builds a new action bound to the current URL value; the file is removed only after
     * a successful commit.
     */
    public PostTransactionAction getPostDeleteAction() {
        return new DeleteFileOnCommitAction(jdoGetUrl(this));
    }

    /**
     * The returned action deletes this CRL's file only if the store transaction rolls back.
     */
    public PostTransactionAction getPostStoreAction() {
        return new DeleteFileOnRollbackAction();
    }

    /**
     * Three-level lookup: the transient field, then the shared cache under the persisted id, then
     * the encoded CRL read from the stored URL. On a file load, setCrl fills both the field and
     * the cache, so later calls and other instances with the same id avoid the read.
     */
    public X509CRL getCRL()
    	throws CRLManagementException {

        if(crl == null) {

            crl = getCrlCache().get(jdoGetId(this));

            if(crl == null) {

                // Any failure while opening, reading or parsing (bad URL, missing file, malformed
                // encoding) is logged and rethrown as CRLManagementException naming the id and
                // URL.
                try {

                    InputStream in = null;
                    try {

                        in = new URL(getURL()).openStream();
                        setCrl(new X509CRL(in));

                    } finally {
                        IoUtil.close(in);
                    }

                } catch(Exception e) {

                    String msg = strings[3] + getId() + strings[4] + getURL();
                    logger.error(msg, e);
                    throw new CRLManagementException(msg, e);

                }
            }
        }

        return crl;

    }

    /**
     * Finds the certificate that signed this CRL. Candidates are selected by the CRL issuer name
     * plus the authority key identifier. Each candidate must then verify the CRL signature with
     * its public key. Returns null when there are no candidates or none verifies, and otherwise
     * the first surviving candidate in store order.
     */
    public X509Certificate findIssuer()
    	throws CRLManagementException {

        if(logger.isDebugEnabled()) {
            logger.debug(strings[9] + this);
        }

        // Search for the issuer of the crl. We'll search for certificates based on the
        // subject and authority key identifier of the crl.
        X509CRL thisCrl = getCRL();
        ManagedX509CertSelector selector = new ManagedX509CertSelector();

        // Set the subject name from the crl's issuer
        selector.setSubject(thisCrl.getIssuer());

        // Set the serial number and/or key id from the authority key identifier
        AuthorityKeyIdentifier aki = thisCrl.getAuthorityKeyIdentifier();
        if(aki != null) {

            // The authority key identifier may carry a serial number, a key id, both or neither;
            // only the parts present narrow the search.
            BigInteger serialNum = aki.getSerialNumber();
            if(serialNum != null) {
                selector.setSerialNumber(serialNum);
            }

            byte[] keyId = aki.getKeyIdentifier();
            if(keyId != null) {

                // Even though a key id is supplied, the flag set below makes it optional, so
                // certificates lacking a subject key identifier can still be candidates.
                selector.setSubjectKeyIdentifier(keyId);

                // Since we are setting the key id search criteria, set flag to allow key id search criteria optional
                selector.setMustMatchSubjectKeyIdentifier(false);

            }
        }

        // Search for the certificate
        Collection certificates = null;
        try {
            certificates = Crossworks.getInstance().getCertificateStore().getCertificates(selector);
        } catch(CertStoreException e) {
            throw new CRLManagementException(strings[14] + selector, e);
        }

        // No candidates means no issuer; returning null here also skips the verification loop.
        if(certificates.size() == 0) {
            return null;
        }

        // Iterate over candidate issuer certificates verify that it is truly the issuer of this crl.
        for(Iterator i = certificates.iterator(); i.hasNext();) {

            // Store results may be generic Certificate objects, so each one is converted to this
            // library's X509Certificate before its public key is used.
            X509Certificate cert = X509Certificate.from((Certificate) i.next());

            try {

                if(logger.isDebugEnabled()) {
                    logger.debug(strings[12] + this);
                    logger.debug(strings[8] + cert);
                }
                // Only a signature that verifies under this candidate's key keeps it in the
                // collection.
                verify(cert.getPublicKey());

            } catch(SignatureException e) {

                if(logger.isDebugEnabled()) {
                    logger.debug(strings[10] + this + strings[13] + cert, e);
                }

                // Exception thrown if the signature did not verify.
                i.remove();

            } catch(Exception e) {

                // Any other error, such as an unsupported algorithm, a bad key or a CRL that fails
                // to load, is logged at error level and the candidate is dropped just like a
                // signature mismatch.
                logger.error(strings[11] + this + strings[13] + cert, e);
                i.remove();

            }

        }

        // After pruning, the first remaining element is the result; with several valid signers,
        // store order decides which one is returned.
        return certificates.isEmpty() ? null : X509Certificate.from((Certificate) certificates.iterator().next());

    }

    /**
     * Delegates to the decoded CRL. A failure to load the CRL is rethrown as CRLException, so
     * callers see only the exception types declared by the standard CRL API.
     */
    public void verify(PublicKey publicKey)
    	throws CRLException, NoSuchAlgorithmException, InvalidKeyException, SignatureException, NoSuchProviderException {

        try {

            getCRL().verify(publicKey);

        } catch(CRLManagementException e) {

            String msg = strings[20] + getId();
            logger.error(msg, e);
            throw new CRLException(msg, e);

        }

    }

    /**
     * Same as the single-argument form but verifies with the named provider; the provider name is
     * included in the load-failure message.
     */
    public void verify(PublicKey publicKey, String provider)
    	throws CRLException, NoSuchAlgorithmException, InvalidKeyException, SignatureException, NoSuchProviderException {

        try {

            getCRL().verify(publicKey, provider);

        } catch(CRLManagementException e) {

            String msg = strings[20] + getId() + strings[19] + provider;
            logger.error(msg, e);
            throw new CRLException(msg, e);

        }

    }

    /**
     * Builds a multi-line description of id, URL and decoded CRL. If the CRL cannot be loaded, a
     * fixed placeholder is appended, so toString never throws for that reason. This matters
     * because findIssuer logs this object.
     */
    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append(strings[29]);
        sb.append(strings[26]).append(getId()).append("\n");
        sb.append(strings[25]).append(jdoGetUrl(this)).append("\n");

        try {
            sb.append(strings[28]).append(getCRL()).append("\n");
        } catch(CRLManagementException e) {
            sb.append(strings[27]);
        }

        sb.append("");
        return sb.toString();

    }

    /**
     * A new CRLId is built from the stored string on every call, so callers get distinct but equal
     * values. Returns null before an id is assigned.
     */
    public CRLId getId() {
        return jdoGetId(this) == null ? null : new CRLId(jdoGetId(this));
    }

    /**
     * Null-safe equality helper: two nulls are equal, and a null never equals a non-null value.
     */
    public boolean equalObjects(Object a, Object b) {
        return (a == b) || ((a != null) && a.equals(b));
    }

    /**
     * Two instances are equal only when both their ids and their decoded CRLs are equal. Comparing
     * CRLs may load both from cache or file.
     */
    public boolean equals(Object obj) {

        if(this == obj) {
            return true;
        }

        if(!(obj instanceof ManagedX509CRL)) {
            return false;
        }

        ManagedX509CRL crl = (ManagedX509CRL)obj;
        if(!equalObjects(getId(), crl.getId())) {
            return false;
        }

        try {

            // If either CRL cannot be loaded, the instances are reported as unequal rather than
            // raising an error.
            return equalObjects(getCRL(), crl.getCRL());

        } catch(CRLManagementException e) {
		}

        // A problem occurred retrieving a CRL.
        return false;

    }

    public boolean isRevoked(Certificate cert) {

        try {

            // A managed certificate is unwrapped to its underlying certificate, so the decoded CRL
            // compares against a plain X.509 certificate.
            cert = (cert instanceof ManagedX509Certificate) ? ((ManagedX509Certificate)cert).getCertificate() : cert;
            return getCRL().isRevoked(cert);

        } catch(CRLManagementException | CertificateManagementException e) {

            // The CRL or the certificate could not be loaded, so the revocation status is unknown.
            throw new IllegalStateException(e);

        } catch(Exception e) {

            logger.error(strings[23] + getId() + strings[24] + cert, e);
            return false;

        }

    }

    /**
     * The URL is a fixed prefix plus the path of a file named after the id inside the directory
     * chosen by getCRLDirectory. Calling this picks a directory and may create one.
     */
    protected String createURL() {

        File file = new File(getCRLDirectory(), getCRLFileName());
        return strings[21] + file.getPath();

    }

    /**
     * Spreads CRL files over numbered subdirectories of the base CRL directory. With N
     * subdirectories, directory N is reused while it holds fewer entries than the configured
     * maximum; otherwise directory N+1 is created. For example, with 3 subdirectories and
     * directory 3 full, directory 4 is created. The scheme assumes the subdirectories are exactly
     * those produced by formatDirectoryName, numbered 1..N.
     */
    protected File getCRLDirectory() {

        File baseDirectory = Crossworks.getInstance().getCRLDirectory();
        int numberOfSubDirectories = 0;
        int maxNumberOfFilesPerDirecotry = SystemProperties.getValueAsInteger(strings[37], Integer.parseInt(strings[36]));

        // Determine the current number of directories in the base directory.
        File[] files = baseDirectory.listFiles(new FileFilter() {

            public boolean accept(File path) {
                return path.isDirectory();
            }

        });
        // listFiles returns null when the base directory is missing or unreadable; that case
        // counts as zero subdirectories, so directory 1 is used.
        if(files != null) {
            numberOfSubDirectories = files.length;
        }

        if(numberOfSubDirectories > 0) {

            File dir = new File(Crossworks.getInstance().getCRLDirectory(), formatDirectoryName(numberOfSubDirectories));

            // dir.list() is null when directory N does not exist, and that case falls through to
            // creating directory N+1.
            if(dir.list() != null && dir.list().length < maxNumberOfFilesPerDirecotry) {
                return dir;
            }

        }

        // Default behavior is to create the directory if it does not already exist.
        File dir = new File(Crossworks.getInstance().getCRLDirectory(), formatDirectoryName(numberOfSubDirectories + 1));
        dir.mkdir();
        return dir;

    }

    /**
     * Replaces the tail of a template string with the number: as many trailing characters are cut
     * as the number has digits, and the digits are appended. For example, 7 cuts one character and
     * appends "7", while 12 cuts two and appends "12". The number must have no more digits than
     * the template has characters, or substring throws.
     */
    private String formatDirectoryName(int directoryNum) {

        String className = strings[15];
        return className.substring(0, className.length() - String.valueOf(directoryNum).length()) + directoryNum;

    }

    /**
     * The file name is the persisted id plus a fixed suffix, so each id maps to one file within
     * its directory.
     */
    protected String getCRLFileName() {
        return jdoGetId(this) + strings[2];
    }

    protected String getURL() {
        return jdoGetUrl(this);
    }

    /**
     * Turns a CRL URL back into a local File. When the URL has a host, the file path is placed
     * under a prefix built from the host name. When the host is blank, the parent is null, and
     * java.io.File then resolves the URL's path on its own.
     */
    protected File getFile(String crlUrl)
    	throws MalformedURLException {

        // Instantiate the url to the crl file.
        URL url = new URL(crlUrl);

        // Create the file with the host name as the parent directory
        String host = url.getHost();
        File f = new File(StringUtil.isNullEmptyOrBlank(host) ? null : strings[5] + host, url.getFile());

        if(logger.isDebugEnabled()) {
            logger.debug(strings[6] + crlUrl + strings[7] + f.getPath() + '"');
        }

        return f;

    }

    /**
     * Writes the encoded CRL to the file behind the stored URL. Both the URL and the decoded CRL
     * must already be set, as initialize ensures. Any failure is wrapped in CRLManagementException
     * with the id and URL.
     */
    protected void writeToURL()
    	throws CRLManagementException {

        try {

            FileOutputStream out = null;
            try {

                out = new FileOutputStream(getFile(getURL()));
                getCRL().writeTo(out);

            } finally {
                IoUtil.close(out);
            }

        } catch(Exception e) {

            String msg = strings[39] + getId() + strings[38] + getURL();
            logger.error(msg, e);
            throw new CRLManagementException(msg, e);

        }

    }

    /**
     * Removes this CRL's file. A malformed URL is logged and rethrown as CRLManagementException;
     * the boolean result of File.delete is not checked.
     */
    protected void deleteFile()
    	throws CRLManagementException {

        try {

            deleteFile(getURL());

        } catch(MalformedURLException e) {

            String msg = strings[18] + getURL();
            logger.error(msg, e);
            throw new CRLManagementException(msg, e);

        }

    }

    /**
     * Takes the URL explicitly so DeleteFileOnCommitAction can remove a file using a URL captured
     * before the object was deleted.
     */
    protected void deleteFile(String url)
    	throws MalformedURLException {
        getFile(url).delete();
    }

    /**
     * Fills the persistent fields from a decoded CRL and writes the file. setCrl runs first, so
     * the id must already be set. The issuer is stored as Base64 of its encoded name, and an
     * encoding failure aborts before any file is written.
     */
    protected void initialize(X509CRL x509crl)
    	throws CRLManagementException {

        setCrl(x509crl);

        // Set the CRL issuer name.
        try {
            jdoSetIssuerName(this, x509crl.getIssuer().toBase64());
        } catch(CodingException e) {

            String msg = strings[35] + x509crl;
            logger.error(msg, e);
            throw new CRLManagementException(msg, e);

        }

        Date thisUpdate = x509crl.getThisUpdate();
        // A missing thisUpdate is replaced by the selector's earliest sentinel date, so the stored
        // long is always a real timestamp.
        if(thisUpdate == null) {
            thisUpdate = X509CRLSelector.BEG_OF_TIME;
        }
        jdoSetThisUpdate(this, thisUpdate.getTime());

        Date nextUpdate = x509crl.getNextUpdate();
        // A missing nextUpdate is replaced by the selector's latest sentinel date, so a CRL with
        // no next update is stored as never expiring.
        if(nextUpdate == null) {
            nextUpdate = X509CRLSelector.END_OF_TIME;
        }
        jdoSetNextUpdate(this, nextUpdate.getTime());

        // Setup the URL for this CRL and then write the CRL to it.
        jdoSetUrl(this, createURL());
        writeToURL();

    }

    /**
     * Sets the transient CRL and publishes it to the shared cache under the current id, so getCRL
     * on other instances with the same id can skip the file read.
     */
    protected void setCrl(X509CRL x509crl) {

        crl = x509crl;
        getCrlCache().put(jdoGetId(this), crl);
        if(logger.isDebugEnabled()) {
            logger.debug(strings[16] + getCrlCache().size() + strings[17]);
        }

    }

    /**
     * The id is persisted as the string form of the CRLId; a null id throws NullPointerException
     * here.
     */
    protected void setId(CRLId id) {
        jdoSetId(this, id.toString());
    }

    protected void setIssuerName(X500Name issuerName)
    	throws CodingException {
        jdoSetIssuerName(this, issuerName.toBase64());
    }

    /**
     * Each call builds a new Date from the stored milliseconds, so changing the returned Date does
     * not alter the persisted value.
     */
    public Date getThisUpdate() {
        return new Date(jdoGetThisUpdate(this));
    }

    protected void setThisUpdate(Date thisUpdate) {
        jdoSetThisUpdate(this, thisUpdate.getTime());
    }

    public Date getNextUpdate() {
        return new Date(jdoGetNextUpdate(this));
    }

    protected void setNextUpdate(Date nextUpdate) {
        jdoSetNextUpdate(this, nextUpdate.getTime());
    }

    protected void setCrlNumber(int crlNumber) {
        jdoSetCrlNumber(this, crlNumber);
    }

    public String getDistributionPoint() {
        return jdoGetDistributionPoint(this);
    }

    public void setDistributionPoint(String distributionPoint) {
        jdoSetDistributionPoint(this, distributionPoint);
    }

    /**
     * Every static lookup and deletion in this class goes through the certificate store of the
     * shared global instance.
     */
    protected static CertificateStore getCertificateStore() {
        return Crossworks.getInstance().getCertificateStore();
    }

    /**
     * The CRL location.
     *
     */
    private String url;

    /**
     * Date after which CRL is valid.
     *
     */
    private long thisUpdate;

    /**
     * Date after which CRL is invalid.
     *
     */
    private long nextUpdate;

    /**
     * The CRL number.
     */
    private int crlNumber;

    /**
     * The Distribution Point URL.
     *
     */
    private String distributionPoint;

    /**
     * Unique id for this CRL.
     *
     */
    private String id;

    /**
     * The issuer
     *
     */
    private String issuerName;

    /**
     * Not persisted; it holds the decoded CRL for this instance only and is refilled by getCRL
     * from the cache or the file.
     */
    protected transient X509CRL crl;

    /**
     * Post-commit action for deletion. Once the delete has committed, it removes the CRL file at
     * the URL captured at construction time. A rollback leaves the file in place because the row
     * still exists.
     */
    private class DeleteFileOnCommitAction implements PostTransactionAction {

        private String url;

        private static String logPrefix = xorToString(xorToChars(""));

        DeleteFileOnCommitAction(String url) {
            this.url = url;
        }

        public void postCommit() {

            try {
                deleteFile(url);
            } catch(MalformedURLException e) {
                // The transaction has already committed when this runs, so a malformed URL is only
                // logged and not propagated.
                logger.error(logPrefix + url, e);
            }

        }

        public void postRollback() {
        }

        /**
         * Turns a string into a char array; when it has exactly one character, that character is
         * XORed with a fixed constant.
         */
        private static char[] xorToChars(String s) {

            char[] ac = s.toCharArray();
            if(ac.length == 1) {
                ac[0] ^= 0x44;
            }
            return ac;

        }

        /**
         * XORs each character in place with one of five keys chosen by index modulo 5, then
         * interns the result. For example, index 7 gives 7 % 5 = 2 and uses key 55. The array
         * passed in is modified.
         */
        private static String xorToString(char[] ac) {

            for(int i = 0; i < ac.length; i++) {
                int key;
                switch(i % 5) {

                case 0:
                    key = 124;
                    break;

                case 1:
                    key = 4;
                    break;

                case 2:
                    key = 55;
                    break;

                case 3:
                    key = 42;
                    break;

                default:
                    key = 68;
                    break;

                }
                ac[i] = (char)(ac[i] ^ key);
            }
            return new String(ac).intern();

        }
    }

    /**
     * Post-transaction action for store. When the store rolls back, it removes the file that
     * initialize wrote, so no orphan file is left without a row. After a commit it does nothing.
     */
    private class DeleteFileOnRollbackAction implements PostTransactionAction {

        private static String logPrefix = xorToString(xorToChars(""));

        DeleteFileOnRollbackAction() {
        }

        public void postCommit() {
        }

        public void postRollback() {

            try {
                deleteFile();
            } catch(CRLManagementException e) {
                // The URL is read from the enclosing instance when the rollback happens, not when
                // the action is built.
                logger.error(logPrefix + jdoGetUrl(ManagedX509CRL.this), e);
            }

        }

        private static char[] xorToChars(String s) {

            char[] ac = s.toCharArray();
            if(ac.length == 1) {
                ac[0] ^= 0x69;
            }
            return ac;

        }

        private static String xorToString(char[] ac) {

            for(int i = 0; i < ac.length; i++) {
                int key;
                switch(i % 5) {

                case 0:
                    key = 95;
                    break;

                case 1:
                    key = 11;
                    break;

                case 2:
                    key = 108;
                    break;

                case 3:
                    key = 82;
                    break;

                default:
                    key = 105;
                    break;

                }
                ac[i] = (char)(ac[i] ^ key);
            }
            return new String(ac).intern();

        }
    }

    /**
     * Subtracted from the absolute field numbers passed in by the StateManager to give this
     * class's local index 0..6. The order is crlNumber, distributionPoint, id, issuerName,
     * nextUpdate, thisUpdate, url.
     */
    private static int jdoFieldOffset;

    // Cached class of the String typed persistent fields.
    static Class stringClass;

    // Cached class registered with the JDO implementation.
    static Class managedClass;

    /**
     * Seven persistent field names registered with JDO. Their order must match jdoFieldTypes,
     * jdoFieldFlags and the switch cases in jdoReplaceField, jdoProvideField and jdoCopyField.
     */
    private static String[] jdoFieldNames = {
        xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars(""))
    };

    /**
     * Types in field order: int for crlNumber, String for the next three, long for nextUpdate and
     * thisUpdate, and String for url. The String class is resolved once and reused through
     * stringClass.
     */
    private static Class[] jdoFieldTypes = {
        Integer.TYPE,
        stringClass != null ? stringClass : (stringClass = classForName(xorToString(xorToChars("")))),
        stringClass != null ? stringClass : (stringClass = classForName(xorToString(xorToChars("")))),
        stringClass != null ? stringClass : (stringClass = classForName(xorToString(xorToChars("")))),
        Long.TYPE,
        Long.TYPE,
        stringClass != null ? stringClass : (stringClass = classForName(xorToString(xorToChars(""))))
    };

    /**
     * One JDO flag byte per persistent field, seven in all, in the same order as the names.
     */
    private static byte[] jdoFieldFlags = {
        21, 21, 21, 21, 21, 21, 21
    };

    /**
     * Passed to registration without being assigned, so it is null there.
     */
    private static Class persistenceCapableSuperclass;

    /**
     * Set by jdoNewInstance or jdoReplaceStateManager; while it is null, every jdo accessor reads
     * and writes the plain fields directly.
     */
    protected transient StateManager jdoStateManager;
    /**
     * Controls field access: 0 makes setters write directly, values up to 0 make getters read
     * directly, and 1, as set by jdoNewInstance, sends both through the StateManager.
     */
    protected transient byte jdoFlags;

    private static String[] strings = {
        xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars(""))
    };

    static {
        // Registers the field metadata and a prototype instance with JDOImplHelper when the class
        // loads. This block must stay after the strings array, because the prototype's constructor
        // reads strings[22].
        JDOImplHelper.registerClass(managedClass != null ?
                                    managedClass
                                    : (managedClass =
                                      classForName(xorToString(xorToChars("")))),
                                    jdoFieldNames,
                                    jdoFieldTypes,
                                    jdoFieldFlags,
                                    persistenceCapableSuperclass,
                                    new ManagedX509CRL());
    }

    /**
     * Creates a managed instance bound to the given StateManager, with flags set to 1 so field
     * access goes through the manager, then copies key fields from the supplied object id.
     */
    public PersistenceCapable jdoNewInstance(StateManager sm, Object obj) {

        ManagedX509CRL result = new ManagedX509CRL();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        result.jdoCopyKeyFieldsFromObjectId(obj);

        return result;

    }

    public PersistenceCapable jdoNewInstance(StateManager sm) {

        ManagedX509CRL result = new ManagedX509CRL();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;

        return result;

    }

    /**
     * Must equal the length of the three metadata arrays and the number of switch cases below.
     */
    protected static int jdoGetManagedFieldCount() {
        return 7;
    }

    /**
     * Called by the StateManager to push a value into one field. The absolute number is made local
     * by subtracting jdoFieldOffset, and numbers outside 0..6 throw IllegalArgumentException.
     */
    public void jdoReplaceField(int fieldNumber) {

        int field = fieldNumber - jdoFieldOffset;
        if(field < 0) {
            throw new IllegalArgumentException();
        }

        switch(field) {

        case 0:

            crlNumber = jdoStateManager.replacingIntField(this, fieldNumber);
            break;

        case 1:

            distributionPoint = jdoStateManager.replacingStringField(this, fieldNumber);
            break;

        case 2:

            id = jdoStateManager.replacingStringField(this, fieldNumber);
            break;

        case 3:

            issuerName = jdoStateManager.replacingStringField(this, fieldNumber);
            break;

        case 4:

            nextUpdate = jdoStateManager.replacingLongField(this, fieldNumber);
            break;

        case 5:

            thisUpdate = jdoStateManager.replacingLongField(this, fieldNumber);
            break;

        case 6:

            url = jdoStateManager.replacingStringField(this, fieldNumber);
            break;

        default:
            throw new IllegalArgumentException();

        }

    }

    /**
     * Applies jdoReplaceField to each number in order; an invalid number stops the loop partway
     * with an exception.
     */
    public void jdoReplaceFields(int[] fields) {

        int count = fields.length;
        for(int i = 0; i < count; i++) {
            jdoReplaceField(fields[i]);
        }

    }

    /**
     * The reverse of jdoReplaceField: hands the current value of one field to the StateManager,
     * using the same local numbering.
     */
    public void jdoProvideField(int fieldNumber) {

        int field = fieldNumber - jdoFieldOffset;
        if(field < 0) {
            throw new IllegalArgumentException();
        }

        switch(field) {

        case 0:

            jdoStateManager.providedIntField(this, fieldNumber, crlNumber);
            break;

        case 1:

            jdoStateManager.providedStringField(this, fieldNumber, distributionPoint);
            break;

        case 2:

            jdoStateManager.providedStringField(this, fieldNumber, id);
            break;

        case 3:

            jdoStateManager.providedStringField(this, fieldNumber, issuerName);
            break;

        case 4:

            jdoStateManager.providedLongField(this, fieldNumber, nextUpdate);
            break;

        case 5:

            jdoStateManager.providedLongField(this, fieldNumber, thisUpdate);
            break;

        case 6:

            jdoStateManager.providedStringField(this, fieldNumber, url);
            break;

        default:
            throw new IllegalArgumentException();

        }

    }

    public void jdoProvideFields(int[] fields) {

        for(int i = 0; i < fields.length; i++) {
            jdoProvideField(fields[i]);
        }

    }

    /**
     * Each of these lifecycle hooks is a no-op on a transient instance with no StateManager and
     * otherwise delegates.
     */
    public void jdoPreSerialize() {

        if(jdoStateManager == null) {
            return;
        }
        jdoStateManager.preSerialize(this);

    }

    public void jdoMakeDirty(String s) {

        if(jdoStateManager == null) {
            return;
        }
        jdoStateManager.makeDirty(this, s);

    }

    public void jdoReplaceFlags() {

        if(jdoStateManager == null) {
            return;
        }
        jdoFlags = jdoStateManager.replacingFlags(this);

    }

    /**
     * An existing StateManager decides whether it may be replaced. A first assignment instead
     * requires JDOPermission.SET_STATE_MANAGER when a SecurityManager is installed.
     */
    public synchronized void jdoReplaceStateManager(StateManager sm) throws SecurityException {

        if(jdoStateManager != null) {

            jdoStateManager = jdoStateManager.replacingStateManager(this, sm);

        } else {

            SecurityManager security = System.getSecurityManager();
            if(security != null) {
                security.checkPermission(JDOPermission.SET_STATE_MANAGER);
            }

            jdoStateManager = sm;

        }

    }

    /**
     * Same scheme as the inner classes' helpers, with this class's own constant: only a
     * one-character string is changed.
     */
    private static char[] xorToChars(String s) {

        char[] ac = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= 0x59;
        }
        return ac;

    }

    /**
     * XORs in place with five keys cycling by index modulo 5, then interns. For example, index 6
     * gives 6 % 5 = 1 and uses key 92.
     */
    private static String xorToString(char[] ac) {

        for(int i = 0; i < ac.length; i++) {
            int key;
            switch(i % 5) {

            case 0:
                key = 16;
                break;

            case 1:
                key = 92;
                break;

            case 2:
                key = 19;
                break;

            case 3:
                key = 31;
                break;

            default:
                key = 89;
                break;

            }
            ac[i] = (char)(ac[i] ^ key);
        }
        return new String(ac).intern();

    }

    /**
     * Copies one field's value from another instance of this class, using the same local
     * numbering; numbers outside 0..6 throw.
     */
    protected void jdoCopyField(ManagedX509CRL other, int fieldNumber) {
        int field = (fieldNumber - jdoFieldOffset);
        if (field < 0) {
            throw new IllegalArgumentException();
        }
        switch (field) {
        case 0:
            crlNumber = other.crlNumber;return;
        case 1:
            distributionPoint = other.distributionPoint;return;
        case 2:
            id = other.id;return;
        case 3:
            issuerName = other.issuerName;return;
        case 4:
            nextUpdate = other.nextUpdate;return;
        case 5:
            thisUpdate = other.thisUpdate;return;
        case 6:
            url = other.url;return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Both instances must share the same non-null StateManager; otherwise IllegalArgumentException
     * or IllegalStateException is thrown before any field is copied.
     */
    public void jdoCopyFields(Object obj, int[] fields) {
        if (((ManagedX509CRL)obj).jdoStateManager != jdoStateManager) {
            throw new IllegalArgumentException();
        }
        if (jdoStateManager == null) {
            throw new IllegalStateException();
        }
        int i = 0;
        for (int count = fields.length; i < count; i++) {
            int fieldNumber = fields[i];

            jdoCopyField((ManagedX509CRL)obj, fieldNumber);
        }
    }

    public PersistenceManager jdoGetPersistenceManager() {
        if (jdoStateManager == null) {
            return null;
        }
        return jdoStateManager.getPersistenceManager(this);
    }

    public boolean jdoIsDeleted() {
        if (jdoStateManager == null) {
            return false;
        }
        return jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty() {
        if (jdoStateManager == null) {
            return false;
        }
        return jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew() {
        if (jdoStateManager == null) {
            return false;
        }
        return jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent() {
        if (jdoStateManager == null) {
            return false;
        }
        return jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional() {
        if (jdoStateManager == null) {
            return false;
        }
        return jdoStateManager.isTransactional(this);
    }

    public Object jdoNewObjectIdInstance() {
        return null;
    }

    public Object jdoNewObjectIdInstance(String s) {
        return null;
    }

    public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer consumer, Object obj) {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object obj) {
    }

    public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier supplier, Object obj) {
    }

    public void jdoCopyKeyFieldsToObjectId(Object obj) {
    }

    /**
     * Both object-id accessors return null for an instance with no StateManager.
     */
    public Object jdoGetObjectId() {
        if (jdoStateManager == null) {
            return null;
        }
        return jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId() {
        if (jdoStateManager == null) {
            return null;
        }
        return jdoStateManager.getTransactionalObjectId(this);
    }

    /**
     * Read mediation shared by all seven getters. Direct field access is used when flags are 0 or
     * less, when there is no StateManager, or when the field is already loaded. Otherwise the
     * StateManager supplies the value, with the current field value passed as the fallback.
     */
    private static final int jdoGetCrlNumber(ManagedX509CRL crl) {
        if (crl.jdoFlags <= 0) {
            return crl.crlNumber;
        }
        StateManager stateManager = crl.jdoStateManager;
        if (stateManager == null) {
            return crl.crlNumber;
        }
        if (stateManager.isLoaded(crl, jdoFieldOffset + 0)) {
            return crl.crlNumber;
        }
        return stateManager.getIntField(crl, jdoFieldOffset + 0, crl.crlNumber);
    }

    /**
     * Write mediation shared by all seven setters. Direct assignment happens only when flags are
     * exactly 0 or no StateManager exists. Otherwise the StateManager receives both the old and
     * new values, so it can track the change.
     */
    private static final void jdoSetCrlNumber(ManagedX509CRL crl, int value) {
        if (crl.jdoFlags == 0) {
            crl.crlNumber = value;return;
        }
        StateManager stateManager = crl.jdoStateManager;
        if (stateManager == null) {
            crl.crlNumber = value;return;
        }
        stateManager.setIntField(crl, jdoFieldOffset + 0, crl.crlNumber, value);
    }

    private static final String jdoGetDistributionPoint(ManagedX509CRL crl) {
        if (crl.jdoFlags <= 0) {
            return crl.distributionPoint;
        }
        StateManager stateManager = crl.jdoStateManager;
        if (stateManager == null) {
            return crl.distributionPoint;
        }
        if (stateManager.isLoaded(crl, jdoFieldOffset + 1)) {
            return crl.distributionPoint;
        }
        return stateManager.getStringField(crl, jdoFieldOffset + 1, crl.distributionPoint);
    }

    private static final void jdoSetDistributionPoint(ManagedX509CRL crl, String value) {
        if (crl.jdoFlags == 0) {
            crl.distributionPoint = value;return;
        }
        StateManager stateManager = crl.jdoStateManager;
        if (stateManager == null) {
            crl.distributionPoint = value;return;
        }
        stateManager.setStringField(crl, jdoFieldOffset + 1, crl.distributionPoint, value);
    }

    /**
     * The id getter is the source of the cache key and file name; it follows the same mediation as
     * the other getters.
     */
    private static final String jdoGetId(ManagedX509CRL crl) {
        if (crl.jdoFlags <= 0) {
            return crl.id;
        }
        StateManager stateManager = crl.jdoStateManager;
        if (stateManager == null) {
            return crl.id;
        }
        if (stateManager.isLoaded(crl, jdoFieldOffset + 2)) {
            return crl.id;
        }
        return stateManager.getStringField(crl, jdoFieldOffset + 2, crl.id);
    }

    private static final void jdoSetId(ManagedX509CRL crl, String value) {
        if (crl.jdoFlags == 0) {
            crl.id = value;return;
        }
        StateManager stateManager = crl.jdoStateManager;
        if (stateManager == null) {
            crl.id = value;return;
        }
        stateManager.setStringField(crl, jdoFieldOffset + 2, crl.id, value);
    }

    private static final String jdoGetIssuerName(ManagedX509CRL crl) {
        if (crl.jdoFlags <= 0) {
            return crl.issuerName;
        }
        StateManager stateManager = crl.jdoStateManager;
        if (stateManager == null) {
            return crl.issuerName;
        }
        if (stateManager.isLoaded(crl, jdoFieldOffset + 3)) {
            return crl.issuerName;
        }
        return stateManager.getStringField(crl, jdoFieldOffset + 3, crl.issuerName);
    }

    private static final void jdoSetIssuerName(ManagedX509CRL crl, String value) {
        if (crl.jdoFlags == 0) {
            crl.issuerName = value;return;
        }
        StateManager stateManager = crl.jdoStateManager;
        if (stateManager == null) {
            crl.issuerName = value;return;
        }
        stateManager.setStringField(crl, jdoFieldOffset + 3, crl.issuerName, value);
    }

    private static final long jdoGetNextUpdate(ManagedX509CRL crl) {
        if (crl.jdoFlags <= 0) {
            return crl.nextUpdate;
        }
        StateManager stateManager = crl.jdoStateManager;
        if (stateManager == null) {
            return crl.nextUpdate;
        }
        if (stateManager.isLoaded(crl, jdoFieldOffset + 4)) {
            return crl.nextUpdate;
        }
        return stateManager.getLongField(crl, jdoFieldOffset + 4, crl.nextUpdate);
    }

    private static final void jdoSetNextUpdate(ManagedX509CRL crl, long value) {
        if (crl.jdoFlags == 0) {
            crl.nextUpdate = value;return;
        }
        StateManager stateManager = crl.jdoStateManager;
        if (stateManager == null) {
            crl.nextUpdate = value;return;
        }
        stateManager.setLongField(crl, jdoFieldOffset + 4, crl.nextUpdate, value);
    }

    private static final long jdoGetThisUpdate(ManagedX509CRL crl) {
        if (crl.jdoFlags <= 0) {
            return crl.thisUpdate;
        }
        StateManager stateManager = crl.jdoStateManager;
        if (stateManager == null) {
            return crl.thisUpdate;
        }
        if (stateManager.isLoaded(crl, jdoFieldOffset + 5)) {
            return crl.thisUpdate;
        }
        return stateManager.getLongField(crl, jdoFieldOffset + 5, crl.thisUpdate);
    }

    private static final void jdoSetThisUpdate(ManagedX509CRL crl, long value) {
        if (crl.jdoFlags == 0) {
            crl.thisUpdate = value;return;
        }
        StateManager stateManager = crl.jdoStateManager;
        if (stateManager == null) {
            crl.thisUpdate = value;return;
        }
        stateManager.setLongField(crl, jdoFieldOffset + 5, crl.thisUpdate, value);
    }

    /**
     * Used by getURL, toString and both post-transaction actions to read the stored location.
     */
    private static final String jdoGetUrl(ManagedX509CRL crl) {
        if (crl.jdoFlags <= 0) {
            return crl.url;
        }
        StateManager stateManager = crl.jdoStateManager;
        if (stateManager == null) {
            return crl.url;
        }
        if (stateManager.isLoaded(crl, jdoFieldOffset + 6)) {
            return crl.url;
        }
        return stateManager.getStringField(crl, jdoFieldOffset + 6, crl.url);
    }

    /**
     * Called by initialize before the file is written, so writeToURL sees the new location.
     */
    private static final void jdoSetUrl(ManagedX509CRL crl, String value) {
        if (crl.jdoFlags == 0) {
            crl.url = value;return;
        }
        StateManager stateManager = crl.jdoStateManager;
        if (stateManager == null) {
            crl.url = value;return;
        }
        stateManager.setStringField(crl, jdoFieldOffset + 6, crl.url, value);
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can run
     * inside static field initialisers, which cannot throw checked exceptions.
     */
    static Class classForName(String s) {

        try {
            return Class.forName(s);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

}
