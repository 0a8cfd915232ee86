package com.elronor.crossworks.certmgmt;

import com.dalrolia.cluster.tokenmanager.TokenManager;
import com.dalrolia.util.EventedThread;
import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.CrossworksConfiguration;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.dnparser.ParseException;
import com.elronor.crossworks.x509.X509CRL;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.DataStoreUtil;
import com.elronor.persistence.PersistableObject;
import com.elronor.persistence.Query;
import com.elronor.util.codec.Base64;
import com.elronor.util.io.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertStoreException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.jdo.JDOException;
import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * Instruments management state for updating the cached CRL for a distribution point. The
 * instance of this class stores:
 * </p>
 * <ul>
 * <li>The URL of the certificate revocation list (CRL) distribution point.</li>
 * <li>A reference to the last CRL retrieved</li>
 * <li>The last update attempt timestamp</li>
 * <li>The last update success timestamp</li>
 * <li>A textual status of the last update attempt</li>
 * </ul>
 * <p>
 * There are two modes of retrieving a CRL: scheduled based on <code>lastUpdateSuccess</code>
 * plus configured <code>updatePeriod</code> or based on the configured <code>updatePeriod</code>
 * subtracted from the <code>nextUpdate</code> on the last retrieved CRL.
 * </p>
 *
 * @see com.elronor.crossworks.x509.X509CRL
 * @see ManagedX509CRL
 */
public class ManagedX509CRLUpdateSchedule implements PersistenceCapable, PersistableObject {

    /** One hour, in milliseconds. */
    private static final long ONE_HOUR_MILLIS   = 3600000L;

    /** Default update period of four hours, in milliseconds. */
    private static final long FOUR_HOURS_MILLIS = 4 * ONE_HOUR_MILLIS;

    private static final int MAX_STATUS_LENGTH = 250;

    private static String[] strings = { decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")) };

    private String url;

    private boolean enabled;

    // the last CRL retrieved from the distribution point
    private ManagedX509CRL lastCRL;

    // the last time that Crossworks attempted to retrieve the CRL at this URL
    private long lastUpdateAttempt;

    // the last time that Crossworks successfully retrieved (persisted) the CRL at this URL
    private long lastUpdateSuccess;

    // amount of time to wait before next attempt to acquire revocation list
    private long updatePeriod;

    // use scheduled update, else update when next CRL is due
    private boolean periodicUpdate;

    // results of the last update attempt
    private String status;

    // access to logging
    private final static Logger LOG = Logger.getLogger( decodeString(encodeChars("")) );

    // prefix of the token name used with the token manager.
    public final static String TOKEN_SYNC_NAME =
        ManagedX509CRLUpdateSchedule.class.getName() + decodeString(encodeChars(""));

    /**
     * Default constructor.  Necessary for persistence.
     */
    protected ManagedX509CRLUpdateSchedule() {
        super();
    }

    /**
     * Constructs an instance for updating CRLs obtained from <code>url</code>.
     *
     * @param url URL for acquiring certificate revocation lists (CRLs)
     * @param enabled <code>true</code> if the CRL downloads from <code>url</code> are enabled
     * @param updatePeriod number of milliseconds to wait before attempting an update
     * @param periodicUpdate <code>true</code> when the schedule is scheduled, using
     *        <code>lastUpdateSuccess</code> plus <code>updatePeriod</code> to schedule the
     *        CRL download.  <code>false</code> when the schedule is based on the
     *        <code>nextUpdate</code> on the last CRL downloaded.
     * @param lastCRL the last CRL downloaded based on this schedule
     */
    protected ManagedX509CRLUpdateSchedule( String url,
                               boolean enabled,
                               long updatePeriod,
                               boolean periodicUpdate,
                               ManagedX509CRL lastCRL ) {
        super();
        this.url = url;
        this.enabled = enabled;
        this.lastUpdateSuccess = 0L;
        this.lastUpdateAttempt = 0L;
        this.updatePeriod = updatePeriod;
        this.periodicUpdate = periodicUpdate;
        this.status = null;
        this.lastCRL = lastCRL;
    }

    /**
     * Creates (or retrieves an existing) schedule for the distribution point in which
     * <code>url</code> represents.  Schedules for periodic updates (based on
     * <code>lastUpdateSuccess</code> plus <code>updatePeriod</code>).
     * @param url the distribution point for the CRL
     * @return a schedule specific to the <code>url</code>
     */
    public static ManagedX509CRLUpdateSchedule getInstance( URL url ) {
        if ( url == null ) throw new IllegalArgumentException( strings[21] );

        ManagedX509CRLUpdateSchedule rc = findInstanceByUrl( url.toString() );
        if ( rc == null ) {
            rc = new ManagedX509CRLUpdateSchedule(url.toString(), false, FOUR_HOURS_MILLIS, true, null);
            rc.store();
        }
        return rc;
    }

    /**
     * Creates (or retrieves an existing) schedule for the distribution point found
     * in a specific CRL.  Schedules usage will be based on the <code>nextUpdate</code>
     * property of <code>crl</code>.  Updating <code>now</code> will ignore this
     * value.
     * @param crl the CRL used to create the schedule.
     * @return a schedule specific to the CRL's distribution point
     */

    public static ManagedX509CRLUpdateSchedule getInstance( ManagedX509CRL crl ) {
        if ( crl == null ) throw new IllegalArgumentException( strings[17] );
        if ( StringUtil.isNullEmptyOrBlank( crl.getDistributionPoint() ) ) {
            throw new IllegalArgumentException( strings[18] );
        }

        String url = crl.getDistributionPoint();
        ManagedX509CRLUpdateSchedule rc = findInstanceByUrl( url );
        if ( rc == null ) {
            boolean periodic = crl.getNextUpdate().equals(X509CRLSelector.END_OF_TIME);
            rc = new ManagedX509CRLUpdateSchedule( url, false, FOUR_HOURS_MILLIS, periodic, crl );
            rc.store();
        }
        return rc;
    }

    /**
     * Creates (or retrieves an existing) schedule for the certificates
     * associated CRL distribution point.
     * @param cert the certificate used to allocate the schedule
     * @return a schedule specific the certificate, or <code>null</code> if
     * the certificate does not have a CRL.
     */
    public static ManagedX509CRLUpdateSchedule getInstance( X509Certificate cert ) {
        URL url = cert.getFirstCrlDistributionPointUrl();
        return ( url == null ? null : getInstance( url ) );
    }
    /**
     * Queries the configuration Datastore() for an existing instance.
     */
    public static ManagedX509CRLUpdateSchedule getInstance( String id )  {
        ManagedX509CRLUpdateSchedule rc = null;
        try {
            rc = (ManagedX509CRLUpdateSchedule) getCrossworksDataStore().getObject( Long.valueOf(id), ManagedX509CRLUpdateSchedule.class );

        } catch ( JDOException jdoe ) {
            String msg = strings[20] + id;
            LOG.warn( msg, jdoe );
        }
        return rc;
    }

    /**
     * Queries the Datastore for all <code>ManagedX509CRLUpdateSchedules</code>s.
     * @return the up-to-date set of CRL update schedules.
     */
    public static ManagedX509CRLUpdateSchedule[] getInstances() {
        List result = getCrossworksDataStore().createQuery( ManagedX509CRLUpdateSchedule.class ).execute();
        return (ManagedX509CRLUpdateSchedule[]) result.toArray( new ManagedX509CRLUpdateSchedule[result.size()] );
    }

    /**
     * Queries the Datastore for the schedule associated with a specific distribution point.
     *
     * @param url the URL of the CRL distribution point
     * @return the CRL update schedule associated with <code>url</code>
     */
    public static ManagedX509CRLUpdateSchedule findInstanceByUrl( String url ) {
        Query query = getCrossworksDataStore().createQuery( ManagedX509CRLUpdateSchedule.class );
        query.appendEQ( strings[24], url );
        return (ManagedX509CRLUpdateSchedule) query.findOnly();
    }

    /**
     * Returns the Datastore object id of this entry.
     * @return the object id of this CRL update entry.
     */
    public String getId() {
        return String.valueOf(DataStoreManagerManager.getInstance().getDataStoreManager(this).getObjectIdentity(this).getObjectId());
    }

    /**
     * Returns <code>true</code> if this entry is enabled.
     * @return whether this CRL update entry is enabled.
     */
    public boolean isEnabled() {
        return getEnabled(this);
    }

    /**
     * Control whether this entry is enabled on not.  This does not
     * impose the entry back into the Datastore - that requires a
     * call to <code>store</code>.
     *  @param enabled <code>true</code> to enable the entry.
     */
    public void setEnabled(boolean enabled) {
        setEnabled3(this, enabled);
    }

    /**
     * Returns the time at which the last update was attempted.
     *
     * @return the time for last update attempt.
     */
    public Date getLastUpdateAttempt() {
        return new Date(getLastUpdateAttempt2(this));
    }

     /**
     * Sets the time in which a CRL last updated attempted.
     *
     * @param date the time for last update attempt.
     */
    protected void setLastUpdateAttempt(Date date) {
        setLastUpdateAttempt2(this, date.getTime());
    }

    /**
     * Returns the time of the last successful CRL update.
     *
     * @return the time for the last successful CRL update.
     */
    public Date getLastUpdateSuccess() {
        return new Date(getLastUpdateSuccess2(this));
    }

    /**
     * sets the time of the last successful update.
     *
     * @param date the time for the last successful CRL update.
     */
    protected void setLastUpdateSuccess(Date date) {
        setLastUpdateSuccess2(this, date.getTime());
    }

    /**
     * Returns the period (represented in hours) of the time between CRLs.
     * @return the period (represented in hours) of the time between CRLs.
     */
    public int getUpdatePeriod() {
        return (int)(getUpdatePeriod2(this) / ONE_HOUR_MILLIS);
    }

    /**
     * Sets the time (represented in hours) between CRLs.
     *
     * @param period the period (represented in hours) of the time between CRLs.
     */
    public void setUpdatePeriod(int period) {
        setUpdatePeriod2(this, period * ONE_HOUR_MILLIS);
    }

    /**
     * Returns <code>true</code> if scheduled using <code>lastUpdateSuccess</code>
     * plus <code>updatePeriod</code>, <code>nextUpdate</code> minus
     * <code>updatePeriod</code> otherwise.
     *
     * @return <code>true</code> updates are scheduled, <code>false</code>
     * otherwise.
     */
    public boolean isPeriodicUpdate() {
        return isPeriodicUpdate2(this);
    }

    /**
     * Controls whether updates will be scheduled based on either periodic based
     * on a configured interval or subtracking on a configured interval from the
     * <code>nextUpdate</code> property on the previously downloaded CRL.
     */
    public void setPeriodicUpdate( boolean value ) {
        setPeriodicUpdate2(this, value);
    }

    /**
     * Determines if the last update attempt succeeded.
     *
     * @return <code>true</code> if the last attempt succeeded, <code>false</code>
     * otherwise.
     */
    public boolean didLastUpdateSucceeded() {
        return ( (getLastUpdateAttempt2(this) != 0) && (getLastUpdateAttempt2(this) == getLastUpdateSuccess2(this)) );
    }

    /**
     * Returns a textual status of the last update attempt.
     *
     * @return the status of the last CRL update attempt
     */
    public String getStatus() {
        return getStatus2(this);
    }

    /**
     * Assigns the status of the last CRL update attempt
     */
    protected void setStatus(String txt) {
        setStatus2(this, txt);
    }

    /**
     * Returns the URL for the distribution point.
     */
    public String getUrl() {
        return getUrl2(this);
    }

    /**
     * Sets the URL for the distribution point.
     */
     public void setUrl( String url ) {
         setUrl2(this, url);
     }

    /**
     * Returns a reference to the latest retrieved CRL
     */
     public ManagedX509CRL getLastCRL() {
         return getLastCRL2(this);
     }

    /**
     * Update the Datastore() with changes to this update entry
     */
    public void store() {
        DataStoreManager session = DataStoreUtil.getDataStoreManager(this);
        session.beginTransaction();
        session.store(this);
        session.commit();
    }

    /**
     * Remove this entry from the Datastore()
     */
    public void delete() throws CRLManagementException {

        DataStoreManager session =  DataStoreManagerManager.getInstance().getDataStoreManager(this);

        // No data store manager is available for this entry.
        if ( session == null ) {
            return;
        }

        String url = getUrl2(this);

        session.beginTransaction();
        session.delete( this );
        session.commit();

        ManagedX509CRL.deleteAll(url);
    }

    /**
     * Updates the distribution point using the entry's configuration
     * parameters.
     */
    public void updateNow() {

        String sync = TOKEN_SYNC_NAME + "" + this.getId();
        TokenManager tm = TokenManager.getInstance();
        tm.getToken( sync );
        try {
            DataStoreIdentity pif = DataStoreManagerManager.getInstance().getDataStoreManager(this).getObjectIdentity(this);
            Thread t = new UpdateThread(pif);
            t.setName(strings[15] + this.getId());
            t.start();
            try { t.join(); } catch (InterruptedException ek) {
                LOG.warn(strings[16], ek);
            }
        } finally {
            TokenManager.getInstance().returnToken( sync );
            DataStoreManagerManager.getInstance().getDataStoreManager(this).refresh(this);
        }

    }

    /**
     * Actually updates the distribution point and logs the results in
     * the entry's status.
     */
    private void doUpdate() {

        long now = System.currentTimeMillis();
        DataStoreManagerManager.getInstance().currentDataStoreManager().beginTransaction();
        try {
            try {
                Event.publish( EventType.Administration_Configuration_CrlManagement_UpdateInitiated, this.getExtendedEventContent(getUrl2(this)) );
                setLastCRL( this, addToCertStore( loadCrl() ) );
                setLastUpdateSuccess2( this, now );
                Event.publish( EventType.Administration_Configuration_CrlManagement_UpdateCompleted, this.getExtendedEventContent(getUrl2(this)) );
                setStatus2( this, null );
            } catch (UnknownHostException uhe) {
                setStatus2(this, strings[11]);
                if (!StringUtil.isNullEmptyOrBlank(uhe.getMessage())) {
                    setStatus2(this, getStatus2(this) + strings[10] + uhe.getMessage());
                }
                LOG.warn(strings[14] + getUrl2(this), uhe);
                Event.publish( EventType.Administration_Configuration_CrlManagement_UpdateFailed, this.getExtendedEventContent(getUrl2(this), getStatus2(this)) );
            } catch (IOException ioe) {
                setStatus2(this, strings[13] + ioe.getMessage());
                if (!StringUtil.isNullEmptyOrBlank(ioe.getMessage())) {
                    setStatus2(this, getStatus2(this) + strings[10] + ioe.getMessage());
                }
                LOG.warn(strings[14] + getUrl2(this), ioe);
                Event.publish( EventType.Administration_Configuration_CrlManagement_UpdateFailed, this.getExtendedEventContent(getUrl2(this), getStatus2(this)) );
            } catch (Exception e) {
                setStatus2(this, strings[12] + e.toString());
                LOG.warn(strings[14] + getUrl2(this), e);
                Event.publish( EventType.Administration_Configuration_CrlManagement_UpdateFailed, this.getExtendedEventContent(getUrl2(this), getStatus2(this)) );
            }

            if ((getStatus2(this) != null) && (getStatus2(this).length() > MAX_STATUS_LENGTH)) {
                // Trim the status to the maximum length.
                setStatus2(this, getStatus2(this).substring(0, MAX_STATUS_LENGTH-3) + strings[9]);
            }
        } finally {
            setLastUpdateAttempt2( this, now );

            // Commit the transaction begun above.
            try {
                DataStoreManagerManager.getInstance().currentDataStoreManager().commit();
            } catch (Exception e) {
                // if the commit fails, roll it back.
                if (DataStoreManagerManager.getInstance().currentDataStoreManager().isTransactional()) {
                    DataStoreManagerManager.getInstance().currentDataStoreManager().rollback();
                }
            }
        }
    }


    /**
     * Updates the distribution point (if time to do so)
     */
    public void update() {

        if (this.isEnabled() && nowIsTimeToUpdate()) {
            updateNow();
        }
    }

    /**
     * Updates all configured distribution points.
     */
    public static void updateAll() {

        ManagedX509CRLUpdateSchedule[] list = ManagedX509CRLUpdateSchedule.getInstances();
        for (int i = 0; i < list.length; i++) {
            list[i].update();
        }
    }

    /**
     * Returns a stringified representation of the contents.
     */
     public String toString() {
        StringBuffer b = new StringBuffer();
        b.append( strings[3] );
        b.append( strings[6] ).append( getEnabled(this) );
        if ( getUrl2(this) != null ) b.append( strings[7] ).append( getUrl2(this) );
        if ( getLastUpdateAttempt2(this) != 0 ) {
            b.append( strings[5] ).append( new Date(getLastUpdateAttempt2(this)) );
        }
        if (getLastUpdateSuccess2(this) != 0) {
            b.append(strings[4]).append( new Date(getLastUpdateSuccess2(this)) );
        }
        if (getUpdatePeriod2(this) != 0) {
            b.append( strings[8] ).append( getUpdatePeriod2(this) );
        }
        b.append( strings[2] ).append( isPeriodicUpdate2(this) );
        if ( getStatus2(this) != null ) b.append( strings[1] ).append( getStatus2(this) );
        b.append( "" );
        return b.toString();

     }

    /**
     * Creates an <code>X509CRL</code> instance through the contents at <code>url</code>.
     * Can be any URL that <code>java.net.URL</code> supports.
     */
    private X509CRL loadCrl()
    throws IOException, CodingException, NoSuchAlgorithmException, ParseException,
    InvalidAlgorithmParameterException, CertStoreException {

        URL source = new URL(getUrl2(this));
        X509CRL crl = source.getProtocol().equalsIgnoreCase(strings[0]) ?
                              loadCrlFromLdap(source) :
                              fetchCrl(source);
        return crl;
    }

    private synchronized X509CRL fetchCrl(URL source) throws IOException, CodingException {
        InputStream is = null;
        try {
            is = openCrlStream(source);
            return new X509CRL(is);
        } finally {
            IoUtil.close(is);
        }
    }

    private InputStream openCrlStream(URL source) throws IOException {
        InputStream is;
        if (source.getProtocol().equalsIgnoreCase(strings[19])) {
            is = openProxiedStream(source);
        } else {
            is = source.openStream();
        }
        return is;
    }

    private InputStream openProxiedStream(URL url) throws IOException {
        CrossworksConfiguration cfg = Crossworks.getInstance().getConfiguration();
        if (!cfg.useCrlHttpProxy()) {
            return url.openStream();
        }

        String host = cfg.getCrlHttpProxyHost();
        int port = cfg.getCrlHttpProxyPort();
        URL proxyUrl = new URL(strings[19], host, port, url.toString());
        URLConnection urlConn = proxyUrl.openConnection();
        if (cfg.useCrlHttpProxyAuthentication()) {
            String username = cfg.getCrlHttpProxyUser();
            String password = cfg.getCrlHttpProxyPassword();
            if (StringUtil.isNullEmptyOrBlank(password)) {
                password = "";
            }
            String userpass = username + "" + password;
            String b64userpass = Base64.encodeWithoutLineSuffix(StringUtil.encode(userpass));
            urlConn.setRequestProperty(strings[29], strings[28] + b64userpass);
        }
        return urlConn.getInputStream();
    }

    /**
     * Creates an <code>X509CRL</code> instance through the contents at <code>ldapUrl</code>,
     * using the information contained within the URL as parameters to the LDAP search.
     * @throws CertStoreException
     */
    private X509CRL loadCrlFromLdap(URL ldapUrl) throws ParseException, CertStoreException {
        LDAPCertificateStoreParameters ldapParams = new LDAPCertificateStoreParameters(ldapUrl.getHost(), ldapUrl.getPort());
        CertificateStore certStore = CertificateStore.getInstance(strings[22], ldapParams);
        X509CRLSelector selector = new CrlSelectorBuilder(ldapUrl).buildSelector();
        Collection crls = certStore.getCRLs(selector);

        X509CRL crl = null;
        if (!crls.isEmpty()) {
            crl = (X509CRL) crls.iterator().next();
        } else {
            String msg = strings[23] + ldapUrl.toString();
            LOG.warn(msg);
            throw new CertStoreException(msg);
        }
        return crl;
    }

    private ManagedX509CRL addToCertStore(X509CRL crl) throws CertStoreException {
        return Crossworks.getInstance().getCertificateStore().addCRL(crl, getUrl2(this));
    }

    /**
     * Determines if it is time to update the CRL at the distribution point.  If the
     * entry is marked as periodic, then the next update occurs based on the
     * <code>lastUpdateSuccess</code> plus the <code>updatePeriod</code>.  If aperiodic,
     * update occurs based on the <code>updatePeriod</code> subtracted from the
     * <code>nextUpdate</code> time found in the last retrieved CRL.
     * @return <code>true</code> if it is time to update, <code>false</code> otherwise.
     */
    protected boolean nowIsTimeToUpdate() {
        boolean rc = false;
        long nextUpdate;
        long now = System.currentTimeMillis();
        if ( isPeriodicUpdate() ) {
            nextUpdate = getLastUpdateSuccess2(this) + getUpdatePeriod2(this);
            rc = ( now >= nextUpdate );
        } else {
            // no update unless we already received a CRL containing nextUpdate
            if ( getLastCRL2(this) != null ) {
                nextUpdate = getLastCRL2(this).getNextUpdate().getTime() - getUpdatePeriod2(this);
                rc = ( now >= nextUpdate );
            }
        }
        return rc;
    }

    protected ExtendedEventContent getExtendedEventContent(String url) {
        return new ExtendedEventContent(strings[26], url);
    }

    protected ExtendedEventContent getExtendedEventContent(String url, String status) {
        return new ExtendedEventContent(strings[25]).add(strings[26], url).add(strings[27], status);
    }

    /**
     * Wrapper for creating a <code>CRLSelector</code> instance based on the parameters
     * contained within a LDAP-based URL.
     */
    static class CrlSelectorBuilder {

        URL url;

        private static String[] strings = { decodeString(encodeChars("")),
                    decodeString(encodeChars("")), decodeString(encodeChars(""))};

        CrlSelectorBuilder(URL ldapUrl) {
            if (ldapUrl == null) {
                throw new IllegalArgumentException(strings[2]);
            }
            this.url = ldapUrl;
            return;
        }

        X509CRLSelector buildSelector()
        throws CertStoreException, ParseException {

            X509CRLSelector selector = new X509CRLSelector();
            selector.setIssuer(issuerName());
            applyLdapQuery(selector);
            return selector;
        }

        String issuerName() throws CertStoreException {
            String name = StringUtil.removeUriEscapeSequences(url.getPath());
            if (StringUtil.isNullEmptyOrBlank(name)) {
                String msg = strings[0] + url.toString();
                LOG.error(msg);
                throw new CertStoreException(msg);
            }

            // strip off the leading character when the prefix matches.
            if (name.startsWith("")) {
                name = name.substring(1);
            }
            return name;
        }

        void applyLdapQuery(X509CRLSelector selector) {
            String query = url.getQuery();

            if ( StringUtil.isNullEmptyOrBlank(query) ) {
                return;     // quick-exit
            }

            String[] parameters = query.split(strings[1]);

            if (parameters.length > 0) {
                selector.setLdapAttributes(parameters[0]);
            }
            if (parameters.length > 1) {
                selector.setLdapScope(parameters[1]);
            }
            if (parameters.length > 2) {
                selector.setLdapFilter(parameters[2]);
            }
            if (parameters.length > 3) {
                selector.setLdapExtensions(parameters[3]);
            }
        }

        private static char[] encodeChars(String string) {
            char chars[] = string.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x16;
            }
            return chars;
        }

        private static String decodeString(char chars[]) {
            for (int i = 0, l = chars.length; i < l; i++) {
                int keys[] = {39, 10, 102, 96, 22};
                chars[i] ^= keys[i % keys.length];
            }
            return new String(chars).intern();
        }

    }
    /**
     * Wrapper of update thread to run in a separate thread
     */
    private class UpdateThread extends EventedThread {
        DataStoreIdentity pif = null;

        UpdateThread(DataStoreIdentity pif)  {
            this.pif = pif;
        }

        protected void primRun() {
            DataStoreManager session = DataStoreManagerManager.getInstance().currentDataStoreManager();
            ManagedX509CRLUpdateSchedule ccc = (ManagedX509CRLUpdateSchedule)session.getObject(pif);
            ccc.doUpdate();
        }
    }

    /**
     * Get the configuration Datastore()
     */
    private static DataStoreManager getCrossworksDataStore() {
        return Crossworks.getDataStoreManager();
    }


  transient static Class classManagedX509CRL;
  transient static Class classString;

  private static int jdoInheritedFieldCount;
  static Class scheduleClass;
  private static String[] jdoFieldNames;
  private static Class[] jdoFieldTypes;
  private static byte[] jdoFieldFlags;
  private static Class jdoSuperclass;
  static
  {
    jdoFieldNames = new String[] { decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), strings[24] };
    jdoFieldTypes = new Class[8];
    jdoFieldTypes[0] = Boolean.TYPE;
    jdoFieldTypes[1] = classManagedX509CRL != null ? classManagedX509CRL : (classManagedX509CRL = loadClass(decodeString(encodeChars(""))));
    jdoFieldTypes[2] = Long.TYPE;
    jdoFieldTypes[3] = Long.TYPE;
    jdoFieldTypes[4] = Boolean.TYPE;
    jdoFieldTypes[5] = classString != null ? classString : (classString = loadClass(decodeString(encodeChars(""))));
    jdoFieldTypes[6] = Long.TYPE;
    jdoFieldTypes[7] = classString != null ? classString : (classString = loadClass(decodeString(encodeChars(""))));
    jdoFieldFlags = new byte[] { 21, 26, 21, 21, 21, 21, 21, 21 };
    JDOImplHelper.registerClass(scheduleClass != null ? scheduleClass : (scheduleClass = loadClass(decodeString(encodeChars(""))))
    , jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoSuperclass, new ManagedX509CRLUpdateSchedule());
  }

  public PersistenceCapable jdoNewInstance(StateManager sm, Object key)
  {
    ManagedX509CRLUpdateSchedule result = new ManagedX509CRLUpdateSchedule();
    result.jdoStateManager = sm;
    result.jdoFlags = 1;
    result.jdoCopyKeyFieldsFromObjectId(key);
    return result;
  }

  public PersistenceCapable jdoNewInstance(StateManager sm)
  {
    ManagedX509CRLUpdateSchedule result = new ManagedX509CRLUpdateSchedule();
    result.jdoStateManager = sm;
    result.jdoFlags = 1;
    return result;
  }

  protected static int jdoGetManagedFieldCount()
  {
    return 8;
  }

  public void jdoReplaceField(int index)
  {
    index -= jdoInheritedFieldCount;
    if (index < 0) throw new IllegalArgumentException();
    switch (index)
    {
      case 0:
      {
        this.enabled = jdoStateManager.replacingBooleanField(this, index
        + jdoInheritedFieldCount);
        break;
      }
      case 1:
      {
        this.lastCRL = (ManagedX509CRL)jdoStateManager.replacingObjectField
        (this, index + jdoInheritedFieldCount);
        break;
      }
      case 2:
      {
        this.lastUpdateAttempt = jdoStateManager.replacingLongField(this,
        index + jdoInheritedFieldCount);
        break;
      }
      case 3:
      {
        this.lastUpdateSuccess = jdoStateManager.replacingLongField(this,
        index + jdoInheritedFieldCount);
        break;
      }
      case 4:
      {
        this.periodicUpdate = jdoStateManager.replacingBooleanField(this,
        index + jdoInheritedFieldCount);
        break;
      }
      case 5:
      {
        this.status = jdoStateManager.replacingStringField(this, index
        + jdoInheritedFieldCount);
        break;
      }
      case 6:
      {
        this.updatePeriod = jdoStateManager.replacingLongField(this, index
        + jdoInheritedFieldCount);
        break;
      }
      case 7:
      {
        this.url = jdoStateManager.replacingStringField(this, index
        + jdoInheritedFieldCount);
        break;
      }
      default:
      throw new IllegalArgumentException();
    }
  }

  public void jdoReplaceFields(int[] indices)
  {
    for (int i = 0; i < indices.length; i++) jdoReplaceField(indices[i]);
  }

  public void jdoProvideField(int index)
  {
    index -= jdoInheritedFieldCount;
    if (index < 0) throw new IllegalArgumentException();
    switch (index)
    {
      case 0:
      {
        jdoStateManager.providedBooleanField(this, index + jdoInheritedFieldCount,
        this.enabled);
        break;
      }
      case 1:
      {
        jdoStateManager.providedObjectField(this, index + jdoInheritedFieldCount,
        this.lastCRL);
        break;
      }
      case 2:
      {
        jdoStateManager.providedLongField(this, index + jdoInheritedFieldCount,
        this.lastUpdateAttempt);
        break;
      }
      case 3:
      {
        jdoStateManager.providedLongField(this, index + jdoInheritedFieldCount,
        this.lastUpdateSuccess);
        break;
      }
      case 4:
      {
        jdoStateManager.providedBooleanField(this, index + jdoInheritedFieldCount,
        this.periodicUpdate);
        break;
      }
      case 5:
      {
        jdoStateManager.providedStringField(this, index + jdoInheritedFieldCount,
        this.status);
        break;
      }
      case 6:
      {
        jdoStateManager.providedLongField(this, index + jdoInheritedFieldCount,
        this.updatePeriod);
        break;
      }
      case 7:
      {
        jdoStateManager.providedStringField(this, index + jdoInheritedFieldCount,
        this.url);
        break;
      }
      default:
      throw new IllegalArgumentException();
    }
  }

  public void jdoProvideFields(int[] indices)
  {
    for (int i = 0; i < indices.length; i++) jdoProvideField(indices[i]);
  }

  protected void jdoCopyField(ManagedX509CRLUpdateSchedule obj, int index)
  {
    index -= jdoInheritedFieldCount;
    if (index < 0) throw new IllegalArgumentException();
    switch (index)
    {
      case 0:
      {
        this.enabled = obj.enabled;
        break;
      }
      case 1:
      {
        this.lastCRL = obj.lastCRL;
        break;
      }
      case 2:
      {
        this.lastUpdateAttempt = obj.lastUpdateAttempt;
        break;
      }
      case 3:
      {
        this.lastUpdateSuccess = obj.lastUpdateSuccess;
        break;
      }
      case 4:
      {
        this.periodicUpdate = obj.periodicUpdate;
        break;
      }
      case 5:
      {
        this.status = obj.status;
        break;
      }
      case 6:
      {
        this.updatePeriod = obj.updatePeriod;
        break;
      }
      case 7:
      {
        this.url = obj.url;
        break;
      }
      default:
      throw new IllegalArgumentException();
    }
  }

  public void jdoCopyFields(Object other, int[] indices)
  {
    ManagedX509CRLUpdateSchedule obj = (ManagedX509CRLUpdateSchedule)other;
    if (obj.jdoStateManager != jdoStateManager)
    throw new IllegalArgumentException();
    if (jdoStateManager == null)
    throw new IllegalStateException();
    for (int i = 0; i < indices.length; i++) {
      jdoCopyField(obj, indices[i]);
    }
  }

  public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer fc, Object oid)
  {
  }

  public void jdoCopyKeyFieldsFromObjectId(Object oid)
  {
  }

  public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier fs, Object oid)
  {
  }

  public void jdoCopyKeyFieldsToObjectId(Object oid)
  {
  }

  public Object jdoNewObjectIdInstance(String oid)
  {
    return null;
  }

  public Object jdoNewObjectIdInstance()
  {
    return null;
  }

  public PersistenceManager jdoGetPersistenceManager()
  {
    if (jdoStateManager == null)
    {
      return null;
    }
    return jdoStateManager.getPersistenceManager(this);
  }

  public Object jdoGetObjectId()
  {
    if (jdoStateManager == null)
    {
      return null;
    }
    return jdoStateManager.getObjectId(this);
  }

  public Object jdoGetTransactionalObjectId()
  {
    if (jdoStateManager == null)
    {
      return null;
    }
    return jdoStateManager.getTransactionalObjectId(this);
  }

  public boolean jdoIsDeleted()
  {
    if (jdoStateManager == null)
    {
      return false;
    }
    return jdoStateManager.isDeleted(this);
  }

  public boolean jdoIsDirty()
  {
    if (jdoStateManager == null)
    {
      return false;
    }
    return jdoStateManager.isDirty(this);
  }

  public boolean jdoIsNew()
  {
    if (jdoStateManager == null)
    {
      return false;
    }
    return jdoStateManager.isNew(this);
  }

  public boolean jdoIsPersistent()
  {
    if (jdoStateManager == null)
    {
      return false;
    }
    return jdoStateManager.isPersistent(this);
  }

  public boolean jdoIsTransactional()
  {
    if (jdoStateManager == null)
    {
      return false;
    }
    return jdoStateManager.isTransactional(this);
  }

  public void jdoPreSerialize()
  {
    if (jdoStateManager == null)
    {
      return;
    }
    jdoStateManager.preSerialize(this);
  }

  public void jdoMakeDirty(String fieldName)
  {
    if (jdoStateManager == null)
    {
      return;
    }
    jdoStateManager.makeDirty(this, fieldName);
  }

  public void jdoReplaceFlags()
  {
    if (jdoStateManager == null)
    {
      return;
    }
    jdoFlags = jdoStateManager.replacingFlags(this);
  }

  public synchronized void jdoReplaceStateManager(StateManager sm) throws SecurityException
  {
    if (jdoStateManager != null)
    {
      jdoStateManager =
      jdoStateManager.replacingStateManager(this, sm);
      return;
    }
    SecurityManager sec = System.getSecurityManager();
    if (sec != null)
    sec.checkPermission(JDOPermission.SET_STATE_MANAGER);
    jdoStateManager = sm;
  }

  private static final boolean getEnabled(ManagedX509CRLUpdateSchedule x) {
    if (x.jdoFlags <= 0)
    {
      return x.enabled;
    }
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      return x.enabled;
    }
    if (sm.isLoaded(x, jdoInheritedFieldCount + 0))
    {
      return x.enabled;
    }
    return sm.getBooleanField(x, jdoInheritedFieldCount + 0, x.enabled);
  }

  private static final void setEnabled3(ManagedX509CRLUpdateSchedule x, boolean y) {
    if (x.jdoFlags == 0)
    {
      x.enabled = y;
      return;
    }
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      x.enabled = y;
      return;
    }
    sm.setBooleanField(x, jdoInheritedFieldCount + 0, x.enabled, y);
  }

  private static final ManagedX509CRL getLastCRL2(ManagedX509CRLUpdateSchedule x) {
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      return x.lastCRL;
    }
    if (sm.isLoaded(x, jdoInheritedFieldCount + 1))
    {
      return x.lastCRL;
    }
    return (ManagedX509CRL)sm.getObjectField(x, jdoInheritedFieldCount + 1,
    x.lastCRL);
  }

  private static final void setLastCRL(ManagedX509CRLUpdateSchedule x, ManagedX509CRL y) {
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      x.lastCRL = y;
      return;
    }
    sm.setObjectField(x, jdoInheritedFieldCount + 1, x.lastCRL, y);
  }

  private static final long getLastUpdateAttempt2(ManagedX509CRLUpdateSchedule x) {
    if (x.jdoFlags <= 0)
    {
      return x.lastUpdateAttempt;
    }
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      return x.lastUpdateAttempt;
    }
    if (sm.isLoaded(x, jdoInheritedFieldCount + 2))
    {
      return x.lastUpdateAttempt;
    }
    return sm.getLongField(x, jdoInheritedFieldCount + 2, x.lastUpdateAttempt);
  }

  private static final void setLastUpdateAttempt2(ManagedX509CRLUpdateSchedule x, long y) {
    if (x.jdoFlags == 0)
    {
      x.lastUpdateAttempt = y;
      return;
    }
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      x.lastUpdateAttempt = y;
      return;
    }
    sm.setLongField(x, jdoInheritedFieldCount + 2, x.lastUpdateAttempt, y);
  }

  private static final long getLastUpdateSuccess2(ManagedX509CRLUpdateSchedule x) {
    if (x.jdoFlags <= 0)
    {
      return x.lastUpdateSuccess;
    }
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      return x.lastUpdateSuccess;
    }
    if (sm.isLoaded(x, jdoInheritedFieldCount + 3))
    {
      return x.lastUpdateSuccess;
    }
    return sm.getLongField(x, jdoInheritedFieldCount + 3, x.lastUpdateSuccess
    );
  }

  private static final void setLastUpdateSuccess2(ManagedX509CRLUpdateSchedule x, long y) {
    if (x.jdoFlags == 0)
    {
      x.lastUpdateSuccess = y;
      return;
    }
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      x.lastUpdateSuccess = y;
      return;
    }
    sm.setLongField(x, jdoInheritedFieldCount + 3, x.lastUpdateSuccess, y);
  }

  private static final boolean isPeriodicUpdate2(ManagedX509CRLUpdateSchedule x) {
    if (x.jdoFlags <= 0)
    {
      return x.periodicUpdate;
    }
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      return x.periodicUpdate;
    }
    if (sm.isLoaded(x, jdoInheritedFieldCount + 4))
    {
      return x.periodicUpdate;
    }
    return sm.getBooleanField(x, jdoInheritedFieldCount + 4, x.periodicUpdate
    );
  }

  private static final void setPeriodicUpdate2(ManagedX509CRLUpdateSchedule x, boolean y) {
    if (x.jdoFlags == 0)
    {
      x.periodicUpdate = y;
      return;
    }
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      x.periodicUpdate = y;
      return;
    }
    sm.setBooleanField(x, jdoInheritedFieldCount + 4, x.periodicUpdate, y);
  }

  private static final String getStatus2(ManagedX509CRLUpdateSchedule x) {
    if (x.jdoFlags <= 0)
    {
      return x.status;
    }
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      return x.status;
    }
    if (sm.isLoaded(x, jdoInheritedFieldCount + 5))
    {
      return x.status;
    }
    return sm.getStringField(x, jdoInheritedFieldCount + 5, x.status
    );
  }

  private static final void setStatus2(ManagedX509CRLUpdateSchedule x, String y) {
    if (x.jdoFlags == 0)
    {
      x.status = y;
      return;
    }
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      x.status = y;
      return;
    }
    sm.setStringField(x, jdoInheritedFieldCount + 5, x.status, y);
  }

  private static final long getUpdatePeriod2(ManagedX509CRLUpdateSchedule x) {
    if (x.jdoFlags <= 0)
    {
      return x.updatePeriod;
    }
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      return x.updatePeriod;
    }
    if (sm.isLoaded(x, jdoInheritedFieldCount + 6))
    {
      return x.updatePeriod;
    }
    return sm.getLongField(x, jdoInheritedFieldCount + 6, x.updatePeriod);
  }

  private static final void setUpdatePeriod2(ManagedX509CRLUpdateSchedule x, long y) {
    if (x.jdoFlags == 0)
    {
      x.updatePeriod = y;
      return;
    }
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      x.updatePeriod = y;
      return;
    }
    sm.setLongField(x, jdoInheritedFieldCount + 6, x.updatePeriod, y);
  }

  private static final String getUrl2(ManagedX509CRLUpdateSchedule x) {
    if (x.jdoFlags <= 0)
    {
      return x.url;
    }
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      return x.url;
    }
    if (sm.isLoaded(x, jdoInheritedFieldCount + 7))
    {
      return x.url;
    }
    return sm.getStringField(x, jdoInheritedFieldCount + 7, x.url);
  }

  private static final void setUrl2(ManagedX509CRLUpdateSchedule x, String y) {
    if (x.jdoFlags == 0)
    {
      x.url = y;
      return;
    }
    StateManager sm = x.jdoStateManager;
    if (sm == null)
    {
      x.url = y;
      return;
    }
    sm.setStringField(x, jdoInheritedFieldCount + 7, x.url, y);
  }
  /*
   * JDO state manager class instance
   */
  protected transient StateManager jdoStateManager;
  /*
   * JDO flags
   */
  protected transient byte jdoFlags;

  private static char[] encodeChars(String string) {
    char chars[] = string.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'y';
    }
    return chars;
  }

  private static String decodeString(char chars[]) {
    for (int i = 0, l = chars.length; i < l; i++) {
      int keys[] = {65, 60, 85, 46, 121};
      chars[i] ^= keys[i% keys.length];
    }
    return new String(chars).intern();
  }

static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
