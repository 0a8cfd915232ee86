/*
 * Holds the cluster-wide CRL checking and CRL HTTP proxy settings as one persisted object, and
 * implements the JDO PersistenceCapable contract so a state manager can load, track and copy its
 * eleven managed fields. getInstance() finds the stored object, or, while holding a cluster token,
 * creates one with license-based defaults, stores it through a separate data store manager and
 * re-reads it; the object's identity is then cached statically for later calls. Public getters and
 * setters go through static read and write helpers that use the raw field when the object is
 * unmanaged and otherwise route through jdoStateManager by field number. Those numbers, 0 to 10,
 * must stay in step with the name, type and flag arrays registered in the static initializer and
 * with the switch cases of jdoReplaceField, jdoProvideField and jdoCopyField.
 */
package com.elronor.crossworks;

import com.dalrolia.cluster.tokenmanager.TokenManager;
import com.dalrolia.util.StringUtil;
import com.elronor.clustercontroller.license.LicenseManager;
import com.elronor.common.collaboration.LastModifier;
import com.elronor.licensing.ClusterLicense;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.configuration.Encryptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * This class represents the general CrossWorks configuration settings.  A single persisted
 * instance holds the configuration information that is common to each node of the cluster.
 */
public class CrossworksConfiguration extends AbstractPersistableObject implements PersistenceCapable {

  private static final long serialVersionUID = -1737134924387765212L;
  /**
   * Identity of the last instance returned by getInstance(), shared by every caller in this class
   * loader; getInstance() tries it first and falls back to a query when the lookup yields null.
   */
  private static DataStoreIdentity cachedIdentity = null;
  /**
   * Port value used when no valid proxy port is configured.
   */
  private static final int unsetPort = -1;
  /**
   * Name of the cluster token that getInstance() holds while it checks for and creates the stored
   * instance, so creation is serialized among token holders.
   */
  private static final String tokenName = fromXorChars(toXorChars(""));
  private static final Logger log =
      Logger.getLogger(fromXorChars(toXorChars("")));
  /**
   * Message and key strings used by position: index 0 and 8 as user actions, 1 as the user name,
   * 2, 3, 4 and 9 as log messages, 5 and 7 as license product tag names, and 6 as the tag value
   * compared against.
   */
  private static final String[] strings = {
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
  /**
   * The plain instance fields are only touched directly by the read/write helpers and the jdo*
   * methods; other code goes through the accessors so a managed instance stays consistent with its
   * state manager.
   */
  private boolean requireCrls;
  private boolean dontRequireCrlIfNoDistributionPoint;
  private boolean autoRetrieveCrls;
  private boolean useExpiredCrls;
  private boolean useCrlHttpProxy;
  private String crlHttpProxyHost;
  private int crlHttpProxyPort;
  private boolean useCrlHttpProxyAuthentication;
  private String crlHttpProxyUser;
  private String crlHttpProxyPassword;
  /**
   * Created by the constructor, so setLastModifier() can update it in place on a fresh object
   * without a null check.
   */
  private LastModifier lastModifier;
  /**
   * Null while the object is not managed; every helper and jdo* query checks this before
   * delegating. Being transient, it is not carried through Java serialization.
   */
  protected transient StateManager jdoStateManager;
  /**
   * Controls the read and write helpers: a value of 0 or less lets reads use the raw field, and
   * exactly 0 lets writes assign directly; jdoNewInstance sets 1 so both go through the state
   * manager.
   */
  protected transient byte jdoFlags;
  /**
   * Filled lazily by the static initializer through classForName, so each class is resolved once
   * and reused in the type array.
   */
  static Class stringClass;
  static Class lastModifierClass;
  static Class ownClass;
  private static Class registeredSuperClass;
  private static byte[] fieldFlags;
  private static Class[] fieldTypes;
  private static String[] fieldNames;
  /**
   * Not assigned in this class, so it keeps Java's default of 0 and each relative field number
   * equals the absolute one passed by the state manager.
   */
  private static int fieldIndexBase;

  static {
    // The name, type and flag arrays are parallel and ordered by field number; for example
    // position 3 is the int port and position 6 the LastModifier, matching case 3 and case 6 in
    // the switch methods.
    fieldNames = new String[]{fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))};
    fieldTypes = new Class[]{Boolean.TYPE,
        (stringClass == null ?
            (stringClass = classForName(fromXorChars(toXorChars("")))) :
            stringClass), (stringClass == null ?
        (stringClass = classForName(fromXorChars(toXorChars("")))) : stringClass),
        Integer.TYPE, (stringClass == null ?
        (stringClass = classForName(fromXorChars(toXorChars("")))) : stringClass),
        Boolean.TYPE, (lastModifierClass == null ?
        (lastModifierClass = classForName(
            fromXorChars(toXorChars("")))) :
            lastModifierClass), Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE,};
    fieldFlags = new byte[]{21, 21, 21, 21, 21, 21, 26, 21, 21, 21, 21};
    // Registers the field metadata together with a prototype instance; building that prototype
    // runs the constructor while no state manager exists, so its writes are plain field
    // assignments.
    JDOImplHelper.registerClass(
        (ownClass == null ? (ownClass = classForName(
            fromXorChars(toXorChars("")))) :
            ownClass), fieldNames, fieldTypes, fieldFlags, registeredSuperClass,
        new CrossworksConfiguration());
  }

  /**
   * Protected constructor; clients obtain the configuration through getInstance().
   */
  protected CrossworksConfiguration() {
    // Starts the port at unsetPort so an object that was never configured reports -1 rather than
    // 0.
    writeCrlHttpProxyPort(this, unsetPort);
    writeLastModifier(this, new LastModifier());
  }

  /**
   * Returns the single instance of this object.  If the object is not found in the
   * database, it will automatically create and insert a new instance.
   *
   * @return the only instance of CrossworksConfiguration found or created in the database
   */
  public static CrossworksConfiguration getInstance() {
    // The current data store manager is used for all reads; only the creation path below opens a
    // separate one.
    DataStoreManager dataStoreMgr =
        DataStoreManagerManager.getInstance().currentDataStoreManager();
    CrossworksConfiguration instance = null;
    // Fast path: a cached identity that still resolves skips the query. If the object was removed,
    // getObject yields null and the code falls through to the query.
    if (cachedIdentity != null) {
      instance = (CrossworksConfiguration) dataStoreMgr.getObject(cachedIdentity);
      if (instance != null) {
        return instance;
      }
    }
    instance = (CrossworksConfiguration) dataStoreMgr.createQuery(CrossworksConfiguration.class).findOnly();
    if (instance == null) {
      // Takes the token before the second query, so a caller that found nothing re-checks after
      // any other token holder may have stored the object in the meantime.
      TokenManager.getInstance().getToken(tokenName);
      try {
        instance = (CrossworksConfiguration) dataStoreMgr.createQuery(CrossworksConfiguration.class).findOnly();
        if (instance == null) {
          // Defaults are applied while the new object has no state manager, so
          // applyLicenseDefaults writes the raw fields before the object is stored.
          CrossworksConfiguration tmpInstance = new CrossworksConfiguration();
          tmpInstance.applyLicenseDefaults();
          // Storing happens in its own data store manager and transaction, committed and closed
          // before the re-read, so the new row is visible to the query through the caller's data
          // store manager.
          DataStoreManager temporaryDataStoreMgr =
              DataStoreManagerManager.getInstance().newDataStoreManager();
          temporaryDataStoreMgr.beginTransaction();
          temporaryDataStoreMgr.store(tmpInstance);
          temporaryDataStoreMgr.commit();
          temporaryDataStoreMgr.close();
          // Re-read the stored instance through the current data store manager.
          instance = (CrossworksConfiguration) dataStoreMgr.createQuery(CrossworksConfiguration.class).findOnly();
        }
      } finally {
        // Returned in finally so an exception while creating or storing does not leave the token
        // held.
        TokenManager.getInstance().returnToken(tokenName);
      }
    }
    // Cached on every successful call, including the path where the object was just created.
    cachedIdentity = instance.getIdentity();
    return instance;
  }

  /**
   * Each simple accessor below delegates to its static read or write helper, so on a managed
   * instance an unloaded field is fetched from the state manager and a change is reported to it.
   */
  public boolean useExpiredCrls() {
    return readUseExpiredCrls(this);
  }

  public void setUseExpiredCrls(boolean bb) {
    writeUseExpiredCrls(this, bb);
  }

  public boolean requireCrls() {
    return readRequireCrls(this);
  }

  public void setRequireCrls(boolean bb) {
    writeRequireCrls(this, bb);
  }

  public boolean dontRequireCrlIfNoDistributionPoint() {
    return readDontRequireCrlIfNoDistributionPoint(this);
  }

  public void setDontRequireCrlIfNoDistributionPoint(boolean bb) {
    writeDontRequireCrlIfNoDistributionPoint(this, bb);
  }

  public boolean autoRetrieveCrls() {
    return readAutoRetrieveCrls(this);
  }

  public void setAutoRetrieveCrls(boolean bb) {
    writeAutoRetrieveCrls(this, bb);
  }

  public boolean useCrlHttpProxy() {
    return readUseCrlHttpProxy(this);
  }

  public void setUseCrlHttpProxy(boolean useCrlHttpProxy) {
    writeUseCrlHttpProxy(this, useCrlHttpProxy);
  }

  public String getCrlHttpProxyHost() {
    return readCrlHttpProxyHost(this);
  }

  public void setCrlHttpProxyHost(String crlHttpProxyHost) {
    writeCrlHttpProxyHost(this, crlHttpProxyHost);
  }

  public int getCrlHttpProxyPort() {
    return readCrlHttpProxyPort(this);
  }

  public void setCrlHttpProxyPort(int crlHttpProxyPort) {
    writeCrlHttpProxyPort(this, crlHttpProxyPort);
  }

  public boolean useCrlHttpProxyAuthentication() {
    return readUseCrlHttpProxyAuthentication(this);
  }

  public void setUseCrlHttpProxyAuthentication(boolean useCrlHttpProxyAuthentication) {
    writeUseCrlHttpProxyAuthentication(this, useCrlHttpProxyAuthentication);
  }

  public String getCrlHttpProxyUser() {
    return readCrlHttpProxyUser(this);
  }

  public void setCrlHttpProxyUser(String crlHttpProxyUser) {
    writeCrlHttpProxyUser(this, crlHttpProxyUser);
  }

  /**
   * Decrypt the stored CRL HTTP Proxy password.
   *
   * @return the current CRL HTTP proxy password in cleartext, or null if none is stored or it
   *         cannot be decrypted
   */
  public String getCrlHttpProxyPassword() {
    // A null stored value means no password has been set; only a non-null value is handed to the
    // Encryptor.
    if (readCrlHttpProxyPassword(this) == null) {
      return null;
    }
    String result;
    try {
      // The stored value is read a second time here; the helper may ask the state manager if the
      // field is not yet loaded.
      result = Encryptor.decryptString(readCrlHttpProxyPassword(this));
    } catch (Exception ee) {
      log.warn(strings[3], ee);
      result = null;
    }
    return result;
  }

  /**
   * Encrypt the supplied cleartext password for storage
   *
   * @param crlHttpProxyPassword the password to store
   */
  public void setCrlHttpProxyPassword(String crlHttpProxyPassword) {
    // Null clears the stored password rather than encrypting anything.
    if (crlHttpProxyPassword == null) {
      writeCrlHttpProxyPassword(this, null);
    } else {
      try {
        writeCrlHttpProxyPassword(this, Encryptor.encryptString(crlHttpProxyPassword));
      } catch (GeneralSecurityException gse) {
        log.warn(strings[9], gse);
      }
    }
  }

  /**
   * @return LastModifier containing the username and useraction of the last modification.
   */
  public LastModifier getLastModifier() {
    return readLastModifier(this);
  }

  /**
   * Set the last modifier's username and user action.  Does nothing if the username is blank.
   *
   * @param userName   who is making this change
   * @param userAction what modification they are making
   */
  public void setLastModifier(String userName, String userAction) {
    // Blank names such as "  " are ignored, so the previous modifier stays recorded and the action
    // is dropped too.
    if (StringUtil.isNullEmptyOrBlank(userName)) {
      return;
    }
    // Updates the existing LastModifier object in place; the lastModifier reference itself is not
    // replaced.
    readLastModifier(this).setUserName(userName);
    readLastModifier(this).setUserAction(userAction);
  }

  /**
   * Copies the settings from the CrossworksProperties object into the datastore representation.
   *
   * @param configProps - the properties object that is backed by a physical properties file.
   */
  public void loadFromProperties(CrossworksProperties configProps) {
    // The transaction is begun and committed on the data store manager of the instance returned by
    // getInstance(), while the setters below write to this object.
    CrossworksConfiguration crossworksConfiguration =
        CrossworksConfiguration.getInstance();
    crossworksConfiguration.getDataStoreManager().beginTransaction();

    setRequireCrls(configProps.requireCrls());
    setAutoRetrieveCrls(configProps.autoRetrieveCrls());
    setUseExpiredCrls(configProps.useExpiredCrls());

    String propertiesProxyHost = configProps.getCrlsHttpProxyHost();
    // Proxy use follows the host: "gateway" turns it on, while null, "" or "  " turns it off, and
    // the host is stored as given either way.
    setUseCrlHttpProxy(!StringUtil.isNullEmptyOrBlank(propertiesProxyHost));
    setCrlHttpProxyHost(propertiesProxyHost);

    String propertiesProxyPort = configProps.getCrlsHttpProxyPort();
    try {
      // Non-numeric text such as "abc" and a null port both make Integer.valueOf throw
      // NumberFormatException, which maps the port to unsetPort (-1); "8080" is stored as 8080.
      setCrlHttpProxyPort(Integer.valueOf(propertiesProxyPort));
    } catch (NumberFormatException nfe) {
      setCrlHttpProxyPort(unsetPort);
    }

    String propertiesProxyUser = configProps.getCrlsHttpProxyUser();
    // Authentication is enabled exactly when a non-blank user is supplied, mirroring the host rule
    // above.
    setUseCrlHttpProxyAuthentication(!StringUtil.isNullEmptyOrBlank(propertiesProxyUser));
    setCrlHttpProxyUser(propertiesProxyUser);

    // Passes through setCrlHttpProxyPassword, so the cleartext from the properties is stored
    // encrypted, or cleared when null.
    setCrlHttpProxyPassword(configProps.getCrlsHttpProxyPassword());

    // The info message is logged only when both values are null; blank strings do not trigger it.
    if (propertiesProxyPort == null &&
        propertiesProxyHost == null) {
      log.info(strings[2]);
    }

    // Recorded before the commit so the modifier change is part of the same transaction.
    setLastModifier(strings[1], strings[0]);

    crossworksConfiguration.getDataStoreManager().commit();
  }

  /**
   * Enables CRL requirement and retrieval when the cluster license's product tags call for it.
   */
  private void applyLicenseDefaults() {
    try {
      LicenseManager licenseManager = LicenseManager.getInstance();
      ClusterLicense license = licenseManager.getLicense();
      // Either of two product tags matching strings[6] ignoring case is enough; a missing tag
      // value compares as not equal rather than throwing.
      if (strings[6].equalsIgnoreCase(
          license.getProductTagValue(strings[5])) ||
          strings[6].equalsIgnoreCase(
              license.getProductTagValue(strings[7]))) {
        // Requiring and retrieving CRLs are enabled together; dontRequireCrlIfNoDistributionPoint,
        // useExpiredCrls and the proxy fields keep their defaults.
        setRequireCrls(true);
        setAutoRetrieveCrls(true);
        setLastModifier(strings[1], strings[8]);
      }
    } catch (Exception e) {
      log.debug(strings[4], e);
    }
  }

  /**
   * Turns the checked ClassNotFoundException into an Error so it can be called inside the static
   * initializer's field expressions.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Called on the registered prototype to make managed instances; flags are set to 1 so the read
   * and write helpers defer to sm. The key-copy call has an empty body, so oid does not change the
   * result.
   */
  public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
    CrossworksConfiguration result = new CrossworksConfiguration();
    result.jdoStateManager = sm;
    result.jdoFlags = 1;
    result.jdoCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  public PersistenceCapable jdoNewInstance(StateManager sm) {
    CrossworksConfiguration result = new CrossworksConfiguration();
    result.jdoStateManager = sm;
    result.jdoFlags = 1;
    return result;
  }

  /**
   * Must equal the length of the registered name, type and flag arrays and the number of switch
   * cases below.
   */
  protected static int jdoGetManagedFieldCount() {
    return 11;
  }

  /**
   * Takes each value from the state manager and stores it in the raw field. A negative relative
   * index or one above 10 throws IllegalArgumentException; for example index 3 replaces
   * crlHttpProxyPort.
   */
  public void jdoReplaceField(int index) {
    int relativeIndex = index - CrossworksConfiguration.fieldIndexBase;
    if (relativeIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (relativeIndex) {
      case 0:
        this.autoRetrieveCrls = this.jdoStateManager.replacingBooleanField(this, index);
        break;
      case 1:
        this.crlHttpProxyHost = this.jdoStateManager.replacingStringField(this, index);
        break;
      case 2:
        this.crlHttpProxyPassword = this.jdoStateManager.replacingStringField(this, index);
        break;
      case 3:
        this.crlHttpProxyPort = this.jdoStateManager.replacingIntField(this, index);
        break;
      case 4:
        this.crlHttpProxyUser = this.jdoStateManager.replacingStringField(this, index);
        break;
      case 5:
        this.dontRequireCrlIfNoDistributionPoint =
            this.jdoStateManager.replacingBooleanField(this, index);
        break;
      case 6:
        this.lastModifier = (LastModifier) this.jdoStateManager.replacingObjectField(this, index);
        break;
      case 7:
        this.requireCrls = this.jdoStateManager.replacingBooleanField(this, index);
        break;
      case 8:
        this.useCrlHttpProxy = this.jdoStateManager.replacingBooleanField(this, index);
        break;
      case 9:
        this.useCrlHttpProxyAuthentication =
            this.jdoStateManager.replacingBooleanField(this, index);
        break;
      case 10:
        this.useExpiredCrls = this.jdoStateManager.replacingBooleanField(this, index);
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Replaces fields in array order; an invalid index throws after earlier entries have already
   * been replaced.
   */
  public void jdoReplaceFields(int[] indices) {
    for (int i = 0; i < indices.length; ++i) {
      jdoReplaceField(indices[i]);
    }
  }

  /**
   * Hands the raw field value to the state manager; it reads fields directly rather than through
   * the read helpers, which would consult the same state manager.
   */
  public void jdoProvideField(int index) {
    int relativeIndex = index - CrossworksConfiguration.fieldIndexBase;
    if (relativeIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (relativeIndex) {
      case 0:
        this.jdoStateManager.providedBooleanField(this, index, this.autoRetrieveCrls);
        break;
      case 1:
        this.jdoStateManager.providedStringField(this, index, this.crlHttpProxyHost);
        break;
      case 2:
        this.jdoStateManager.providedStringField(this, index, this.crlHttpProxyPassword);
        break;
      case 3:
        this.jdoStateManager.providedIntField(this, index, this.crlHttpProxyPort);
        break;
      case 4:
        this.jdoStateManager.providedStringField(this, index, this.crlHttpProxyUser);
        break;
      case 5:
        this.jdoStateManager
            .providedBooleanField(this, index, this.dontRequireCrlIfNoDistributionPoint);
        break;
      case 6:
        this.jdoStateManager.providedObjectField(this, index, this.lastModifier);
        break;
      case 7:
        this.jdoStateManager.providedBooleanField(this, index, this.requireCrls);
        break;
      case 8:
        this.jdoStateManager.providedBooleanField(this, index, this.useCrlHttpProxy);
        break;
      case 9:
        this.jdoStateManager
            .providedBooleanField(this, index, this.useCrlHttpProxyAuthentication);
        break;
      case 10:
        this.jdoStateManager.providedBooleanField(this, index, this.useExpiredCrls);
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Provides fields in array order; an invalid index throws after earlier ones have been provided.
   */
  public void jdoProvideFields(int[] indices) {
    for (int i = 0; i < indices.length; ++i) {
      jdoProvideField(indices[i]);
    }
  }

  /**
   * Copies one raw field from obj by the same numbering as the other switch methods, with the same
   * IllegalArgumentException for an out-of-range index.
   */
  protected void jdoCopyField(CrossworksConfiguration obj, int index) {
    int relativeIndex = index - CrossworksConfiguration.fieldIndexBase;
    if (relativeIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (relativeIndex) {
      case 0:
        this.autoRetrieveCrls = obj.autoRetrieveCrls;
        break;
      case 1:
        this.crlHttpProxyHost = obj.crlHttpProxyHost;
        break;
      case 2:
        this.crlHttpProxyPassword = obj.crlHttpProxyPassword;
        break;
      case 3:
        this.crlHttpProxyPort = obj.crlHttpProxyPort;
        break;
      case 4:
        this.crlHttpProxyUser = obj.crlHttpProxyUser;
        break;
      case 5:
        this.dontRequireCrlIfNoDistributionPoint = obj.dontRequireCrlIfNoDistributionPoint;
        break;
      case 6:
        this.lastModifier = obj.lastModifier;
        break;
      case 7:
        this.requireCrls = obj.requireCrls;
        break;
      case 8:
        this.useCrlHttpProxy = obj.useCrlHttpProxy;
        break;
      case 9:
        this.useCrlHttpProxyAuthentication = obj.useCrlHttpProxyAuthentication;
        break;
      case 10:
        this.useExpiredCrls = obj.useExpiredCrls;
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  public void jdoCopyFields(Object obj, int[] indices) {
    // A non-CrossworksConfiguration argument fails this cast with ClassCastException.
    CrossworksConfiguration other = (CrossworksConfiguration) obj;
    // Both objects must share one state manager, and it must be non-null, before any field is
    // copied.
    if (other.jdoStateManager != this.jdoStateManager) {
      throw new IllegalArgumentException();
    }
    if (this.jdoStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < indices.length; ++i) {
      jdoCopyField(other, indices[i]);
    }
  }

  /**
   * This and the following status queries answer for an unmanaged object without a state manager:
   * null for identity and persistence manager, false for every state test.
   */
  public PersistenceManager jdoGetPersistenceManager() {
    if (this.jdoStateManager == null) {
      return null;
    }
    return this.jdoStateManager.getPersistenceManager(this);
  }

  public Object jdoGetObjectId() {
    if (this.jdoStateManager == null) {
      return null;
    }
    return this.jdoStateManager.getObjectId(this);
  }

  public Object jdoGetTransactionalObjectId() {
    if (this.jdoStateManager == null) {
      return null;
    }
    return this.jdoStateManager.getTransactionalObjectId(this);
  }

  public boolean jdoIsDeleted() {
    if (this.jdoStateManager == null) {
      return false;
    }
    return this.jdoStateManager.isDeleted(this);
  }

  public boolean jdoIsDirty() {
    if (this.jdoStateManager == null) {
      return false;
    }
    return this.jdoStateManager.isDirty(this);
  }

  public boolean jdoIsNew() {
    if (this.jdoStateManager == null) {
      return false;
    }
    return this.jdoStateManager.isNew(this);
  }

  public boolean jdoIsPersistent() {
    if (this.jdoStateManager == null) {
      return false;
    }
    return this.jdoStateManager.isPersistent(this);
  }

  public boolean jdoIsTransactional() {
    if (this.jdoStateManager == null) {
      return false;
    }
    return this.jdoStateManager.isTransactional(this);
  }

  /**
   * Lets the state manager prepare the object before default serialization; unmanaged objects skip
   * it.
   */
  public void jdoPreSerialize() {
    if (this.jdoStateManager == null) {
      return;
    }
    this.jdoStateManager.preSerialize(this);
  }

  /**
   * Does nothing for an unmanaged object, so a field marked dirty before the object is managed is
   * not recorded.
   */
  public void jdoMakeDirty(String fieldName) {
    if (this.jdoStateManager == null) {
      return;
    }
    this.jdoStateManager.makeDirty(this, fieldName);
  }

  /**
   * Refreshes jdoFlags from the state manager, which changes how the read and write helpers behave
   * afterwards.
   */
  public void jdoReplaceFlags() {
    if (this.jdoStateManager == null) {
      return;
    }
    this.jdoFlags = this.jdoStateManager.replacingFlags(this);
  }

  /**
   * An existing state manager decides on its own replacement; only the first assignment is checked
   * against JDOPermission.SET_STATE_MANAGER, and only when a SecurityManager is installed.
   */
  public synchronized void jdoReplaceStateManager(StateManager sm)
      throws SecurityException {
    if (this.jdoStateManager != null) {
      this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, sm);
      return;
    }
    SecurityManager security = System.getSecurityManager();
    if (security != null) {
      security.checkPermission(JDOPermission.SET_STATE_MANAGER);
    }
    this.jdoStateManager = sm;
  }

  /**
   * The object-id key methods have empty bodies and both id factories return null, so no managed
   * field is copied to or from an object id.
   */
  public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier fm,
                                         Object oid) {
  }

  public void jdoCopyKeyFieldsToObjectId(Object oid) {
  }

  public void jdoCopyKeyFieldsFromObjectId(
      PersistenceCapable.ObjectIdFieldConsumer fm, Object oid) {
  }

  public void jdoCopyKeyFieldsFromObjectId(Object oid) {
  }

  public Object jdoNewObjectIdInstance() {
    return null;
  }

  public Object jdoNewObjectIdInstance(String key) {
    return null;
  }

  /**
   * Returns the raw field when flags are 0 or less, when unmanaged, or when the state manager
   * reports the field loaded; otherwise the state manager supplies the value, given the raw value
   * as the current one. The other read helpers follow the same steps.
   */
  private static final boolean readAutoRetrieveCrls(CrossworksConfiguration jdoThis) {
    if (jdoThis.jdoFlags <= 0) {
      return jdoThis.autoRetrieveCrls;
    }
    if (jdoThis.jdoStateManager == null) {
      return jdoThis.autoRetrieveCrls;
    }
    int managedFieldNo = CrossworksConfiguration.fieldIndexBase + 0;
    if (jdoThis.jdoStateManager.isLoaded(jdoThis, managedFieldNo)) {
      return jdoThis.autoRetrieveCrls;
    }
    return jdoThis.jdoStateManager.getBooleanField(jdoThis, managedFieldNo, jdoThis.autoRetrieveCrls);
  }

  /**
   * Assigns directly only when flags are exactly 0 or there is no state manager; otherwise the
   * state manager gets the old and new value and sets the field itself. With flags of -1, reads
   * use the raw field but writes still go through the state manager.
   */
  private static final void writeAutoRetrieveCrls(CrossworksConfiguration jdoThis,
                                                  boolean newValue) {
    if (jdoThis.jdoFlags == 0) {
      jdoThis.autoRetrieveCrls = newValue;
      return;
    }
    if (jdoThis.jdoStateManager == null) {
      jdoThis.autoRetrieveCrls = newValue;
      return;
    }
    jdoThis.jdoStateManager.setBooleanField(jdoThis, CrossworksConfiguration.fieldIndexBase + 0,
        jdoThis.autoRetrieveCrls, newValue);
  }

  private static final String readCrlHttpProxyHost(CrossworksConfiguration jdoThis) {
    if (jdoThis.jdoFlags <= 0) {
      return jdoThis.crlHttpProxyHost;
    }
    if (jdoThis.jdoStateManager == null) {
      return jdoThis.crlHttpProxyHost;
    }
    int managedFieldNo = CrossworksConfiguration.fieldIndexBase + 1;
    if (jdoThis.jdoStateManager.isLoaded(jdoThis, managedFieldNo)) {
      return jdoThis.crlHttpProxyHost;
    }
    return jdoThis.jdoStateManager
        .getStringField(jdoThis, managedFieldNo, jdoThis.crlHttpProxyHost);
  }

  private static final void writeCrlHttpProxyHost(CrossworksConfiguration jdoThis, String newValue) {
    if (jdoThis.jdoFlags == 0) {
      jdoThis.crlHttpProxyHost = newValue;
      return;
    }
    if (jdoThis.jdoStateManager == null) {
      jdoThis.crlHttpProxyHost = newValue;
      return;
    }
    jdoThis.jdoStateManager
        .setStringField(jdoThis, CrossworksConfiguration.fieldIndexBase + 1, jdoThis.crlHttpProxyHost,
            newValue);
  }

  private static final String readCrlHttpProxyPassword(CrossworksConfiguration jdoThis) {
    if (jdoThis.jdoFlags <= 0) {
      return jdoThis.crlHttpProxyPassword;
    }
    if (jdoThis.jdoStateManager == null) {
      return jdoThis.crlHttpProxyPassword;
    }
    int managedFieldNo = CrossworksConfiguration.fieldIndexBase + 2;
    if (jdoThis.jdoStateManager.isLoaded(jdoThis, managedFieldNo)) {
      return jdoThis.crlHttpProxyPassword;
    }
    return jdoThis.jdoStateManager
        .getStringField(jdoThis, managedFieldNo, jdoThis.crlHttpProxyPassword);
  }

  private static final void writeCrlHttpProxyPassword(CrossworksConfiguration jdoThis,
                                                      String newValue) {
    if (jdoThis.jdoFlags == 0) {
      jdoThis.crlHttpProxyPassword = newValue;
      return;
    }
    if (jdoThis.jdoStateManager == null) {
      jdoThis.crlHttpProxyPassword = newValue;
      return;
    }
    jdoThis.jdoStateManager
        .setStringField(jdoThis, CrossworksConfiguration.fieldIndexBase + 2, jdoThis.crlHttpProxyPassword,
            newValue);
  }

  private static final int readCrlHttpProxyPort(CrossworksConfiguration jdoThis) {
    if (jdoThis.jdoFlags <= 0) {
      return jdoThis.crlHttpProxyPort;
    }
    if (jdoThis.jdoStateManager == null) {
      return jdoThis.crlHttpProxyPort;
    }
    int managedFieldNo = CrossworksConfiguration.fieldIndexBase + 3;
    if (jdoThis.jdoStateManager.isLoaded(jdoThis, managedFieldNo)) {
      return jdoThis.crlHttpProxyPort;
    }
    return jdoThis.jdoStateManager.getIntField(jdoThis, managedFieldNo, jdoThis.crlHttpProxyPort);
  }

  private static final void writeCrlHttpProxyPort(CrossworksConfiguration jdoThis, int newValue) {
    if (jdoThis.jdoFlags == 0) {
      jdoThis.crlHttpProxyPort = newValue;
      return;
    }
    if (jdoThis.jdoStateManager == null) {
      jdoThis.crlHttpProxyPort = newValue;
      return;
    }
    jdoThis.jdoStateManager
        .setIntField(jdoThis, CrossworksConfiguration.fieldIndexBase + 3, jdoThis.crlHttpProxyPort,
            newValue);
  }

  private static final String readCrlHttpProxyUser(CrossworksConfiguration jdoThis) {
    if (jdoThis.jdoFlags <= 0) {
      return jdoThis.crlHttpProxyUser;
    }
    if (jdoThis.jdoStateManager == null) {
      return jdoThis.crlHttpProxyUser;
    }
    int managedFieldNo = CrossworksConfiguration.fieldIndexBase + 4;
    if (jdoThis.jdoStateManager.isLoaded(jdoThis, managedFieldNo)) {
      return jdoThis.crlHttpProxyUser;
    }
    return jdoThis.jdoStateManager
        .getStringField(jdoThis, managedFieldNo, jdoThis.crlHttpProxyUser);
  }

  private static final void writeCrlHttpProxyUser(CrossworksConfiguration jdoThis,
                                                  String newValue) {
    if (jdoThis.jdoFlags == 0) {
      jdoThis.crlHttpProxyUser = newValue;
      return;
    }
    if (jdoThis.jdoStateManager == null) {
      jdoThis.crlHttpProxyUser = newValue;
      return;
    }
    jdoThis.jdoStateManager.setStringField(jdoThis, CrossworksConfiguration.fieldIndexBase + 4,
        jdoThis.crlHttpProxyUser, newValue);
  }

  private static final boolean readDontRequireCrlIfNoDistributionPoint(
      CrossworksConfiguration jdoThis) {
    if (jdoThis.jdoFlags <= 0) {
      return jdoThis.dontRequireCrlIfNoDistributionPoint;
    }
    if (jdoThis.jdoStateManager == null) {
      return jdoThis.dontRequireCrlIfNoDistributionPoint;
    }
    int managedFieldNo = CrossworksConfiguration.fieldIndexBase + 5;
    if (jdoThis.jdoStateManager.isLoaded(jdoThis, managedFieldNo)) {
      return jdoThis.dontRequireCrlIfNoDistributionPoint;
    }
    return jdoThis.jdoStateManager.getBooleanField(jdoThis, managedFieldNo,
        jdoThis.dontRequireCrlIfNoDistributionPoint);
  }

  private static final void writeDontRequireCrlIfNoDistributionPoint(
      CrossworksConfiguration jdoThis, boolean newValue) {
    if (jdoThis.jdoFlags == 0) {
      jdoThis.dontRequireCrlIfNoDistributionPoint = newValue;
      return;
    }
    if (jdoThis.jdoStateManager == null) {
      jdoThis.dontRequireCrlIfNoDistributionPoint = newValue;
      return;
    }
    jdoThis.jdoStateManager
        .setBooleanField(jdoThis, CrossworksConfiguration.fieldIndexBase + 5,
            jdoThis.dontRequireCrlIfNoDistributionPoint, newValue);
  }

  /**
   * Unlike the other read helpers, the LastModifier helpers skip the jdoFlags test and always
   * consult the state manager when one is present.
   */
  private static final LastModifier readLastModifier(CrossworksConfiguration jdoThis) {
    if (jdoThis.jdoStateManager == null) {
      return jdoThis.lastModifier;
    }
    int managedFieldNo = CrossworksConfiguration.fieldIndexBase + 6;
    if (jdoThis.jdoStateManager.isLoaded(jdoThis, managedFieldNo)) {
      return jdoThis.lastModifier;
    }
    return (LastModifier) jdoThis.jdoStateManager
        .getObjectField(jdoThis, managedFieldNo, jdoThis.lastModifier);
  }

  /**
   * With a state manager present, the change is always handed to it regardless of jdoFlags,
   * passing both old and new object.
   */
  private static final void writeLastModifier(CrossworksConfiguration jdoThis,
                                              LastModifier newValue) {
    if (jdoThis.jdoStateManager == null) {
      jdoThis.lastModifier = newValue;
      return;
    }
    jdoThis.jdoStateManager
        .setObjectField(jdoThis, CrossworksConfiguration.fieldIndexBase + 6,
            jdoThis.lastModifier, newValue);
  }

  private static final boolean readRequireCrls(CrossworksConfiguration jdoThis) {
    if (jdoThis.jdoFlags <= 0) {
      return jdoThis.requireCrls;
    }
    if (jdoThis.jdoStateManager == null) {
      return jdoThis.requireCrls;
    }
    int managedFieldNo = CrossworksConfiguration.fieldIndexBase + 7;
    if (jdoThis.jdoStateManager.isLoaded(jdoThis, managedFieldNo)) {
      return jdoThis.requireCrls;
    }
    return jdoThis.jdoStateManager.getBooleanField(jdoThis, managedFieldNo, jdoThis.requireCrls);
  }

  private static final void writeRequireCrls(CrossworksConfiguration jdoThis, boolean newValue) {
    if (jdoThis.jdoFlags == 0) {
      jdoThis.requireCrls = newValue;
      return;
    }
    if (jdoThis.jdoStateManager == null) {
      jdoThis.requireCrls = newValue;
      return;
    }
    jdoThis.jdoStateManager
        .setBooleanField(jdoThis, CrossworksConfiguration.fieldIndexBase + 7, jdoThis.requireCrls,
            newValue);
  }

  private static final boolean readUseCrlHttpProxy(CrossworksConfiguration jdoThis) {
    if (jdoThis.jdoFlags <= 0) {
      return jdoThis.useCrlHttpProxy;
    }
    if (jdoThis.jdoStateManager == null) {
      return jdoThis.useCrlHttpProxy;
    }
    int managedFieldNo = CrossworksConfiguration.fieldIndexBase + 8;
    if (jdoThis.jdoStateManager.isLoaded(jdoThis, managedFieldNo)) {
      return jdoThis.useCrlHttpProxy;
    }
    return jdoThis.jdoStateManager.getBooleanField(jdoThis, managedFieldNo, jdoThis.useCrlHttpProxy);
  }

  private static final void writeUseCrlHttpProxy(CrossworksConfiguration jdoThis,
                                                 boolean newValue) {
    if (jdoThis.jdoFlags == 0) {
      jdoThis.useCrlHttpProxy = newValue;
      return;
    }
    if (jdoThis.jdoStateManager == null) {
      jdoThis.useCrlHttpProxy = newValue;
      return;
    }
    jdoThis.jdoStateManager
        .setBooleanField(jdoThis, CrossworksConfiguration.fieldIndexBase + 8, jdoThis.useCrlHttpProxy,
            newValue);
  }

  private static final boolean readUseCrlHttpProxyAuthentication(CrossworksConfiguration jdoThis) {
    if (jdoThis.jdoFlags <= 0) {
      return jdoThis.useCrlHttpProxyAuthentication;
    }
    if (jdoThis.jdoStateManager == null) {
      return jdoThis.useCrlHttpProxyAuthentication;
    }
    int managedFieldNo = CrossworksConfiguration.fieldIndexBase + 9;
    if (jdoThis.jdoStateManager.isLoaded(jdoThis, managedFieldNo)) {
      return jdoThis.useCrlHttpProxyAuthentication;
    }
    return jdoThis.jdoStateManager
        .getBooleanField(jdoThis, managedFieldNo, jdoThis.useCrlHttpProxyAuthentication);
  }

  private static final void writeUseCrlHttpProxyAuthentication(CrossworksConfiguration jdoThis,
                                                               boolean newValue) {
    if (jdoThis.jdoFlags == 0) {
      jdoThis.useCrlHttpProxyAuthentication = newValue;
      return;
    }
    if (jdoThis.jdoStateManager == null) {
      jdoThis.useCrlHttpProxyAuthentication = newValue;
      return;
    }
    jdoThis.jdoStateManager
        .setBooleanField(jdoThis, CrossworksConfiguration.fieldIndexBase + 9,
            jdoThis.useCrlHttpProxyAuthentication, newValue);
  }

  private static final boolean readUseExpiredCrls(CrossworksConfiguration jdoThis) {
    if (jdoThis.jdoFlags <= 0) {
      return jdoThis.useExpiredCrls;
    }
    if (jdoThis.jdoStateManager == null) {
      return jdoThis.useExpiredCrls;
    }
    int managedFieldNo = CrossworksConfiguration.fieldIndexBase + 10;
    if (jdoThis.jdoStateManager.isLoaded(jdoThis, managedFieldNo)) {
      return jdoThis.useExpiredCrls;
    }
    return jdoThis.jdoStateManager.getBooleanField(jdoThis, managedFieldNo, jdoThis.useExpiredCrls);
  }

  private static final void writeUseExpiredCrls(CrossworksConfiguration jdoThis, boolean newValue) {
    if (jdoThis.jdoFlags == 0) {
      jdoThis.useExpiredCrls = newValue;
      return;
    }
    if (jdoThis.jdoStateManager == null) {
      jdoThis.useExpiredCrls = newValue;
      return;
    }
    jdoThis.jdoStateManager
        .setBooleanField(jdoThis, CrossworksConfiguration.fieldIndexBase + 10, jdoThis.useExpiredCrls,
            newValue);
  }

  /**
   * jdoPreSerialize runs before defaultWriteObject; jdoStateManager and jdoFlags are transient, so
   * they are not written.
   */
  private void writeObject(ObjectOutputStream oos) throws IOException {
    jdoPreSerialize();
    oos.defaultWriteObject();
  }

  private void readObject(ObjectInputStream ois)
      throws IOException, ClassNotFoundException {
    // A deserialized copy starts with a null state manager and flags 0, so its accessors read and
    // write the raw fields.
    ois.defaultReadObject();
  }

  /**
   * Only one-character strings are changed, XORed with 50; longer and shorter inputs pass through
   * unchanged. The array is then handed to fromXorChars.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 50;
    }
    return chars;
  }

  /**
   * XORs each character in place with one of five constants chosen by its position modulo 5, so
   * position 5 uses the same constant as position 0. Interning makes equal results share one
   * String instance.
   */
  private static String fromXorChars(char[] chars) {
    char xor = 50;
    int len = chars.length;
    for (int i = 0; i < len; ++i) {
      switch (i % 5) {
        case 0:
          xor = 114;
          break;
        case 1:
          xor = 23;
          break;
        case 2:
          xor = 49;
          break;
        case 3:
          xor = 87;
          break;
        default:
          xor = 50;
      }
      chars[i] ^= xor;
    }
    return new String(chars).intern();
  }
}
