/*
 * Runs the cluster-wide single sign-on service. start prepares the administrator group, the
 * application's SSO user and, when TX is licensed, a TX group in the data store. It then loads
 * each stored SSO user's decrypted password into passwordCache and starts a SessionRefresher
 * thread. The refresher logs cached users in through the UserAuthority from ProviderRegistry,
 * keeps their cookies in cookieCache and refreshes those sessions on a timer. getCookie reads both
 * caches and waits on the refresher, while getUserId and getCookieFromSingleton reach the
 * singleton node over ClusterBus. Log texts and query values come from indexed string tables built
 * by xorDecode when the class loads.
 */
package com.elronor.common.security;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterSingleton;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.util.EventedThread;
import com.dalrolia.util.StringUtil;
import com.elronor.cachet.administration.Administrator;
import com.elronor.cachet.administration.ConfigItem;
import com.elronor.cachet.administration.Group;
import com.elronor.cachet.administration.Password;
import com.elronor.cachet.administration.PasswordHistory;
import com.elronor.cachet.administration.SsoSecurityUser;
import com.elronor.cachet.administration.User;
import com.elronor.cachet.security.session.SessionManager;
import com.elronor.cachet.security.session.SessionReaper;
import com.elronor.cachet.util.Finder;
import com.elronor.clustercontroller.license.LicenseManager;
import com.elronor.common.security.exception.AuthenticationException;
import com.elronor.common.security.exception.ConfigurationException;
import com.elronor.licensing.ClusterLicense;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;
import com.elronor.persistence.configuration.Encryptor;
import com.elronor.util.codec.Base64;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Registered on the cluster bus as a singleton under CYCLONE_APP_NAME. The one instance is kept in
 * the static field instance, which is declared after the string tables and constants, so those are
 * initialized before it is created.
 */
public class CycloneApp implements ClusterSingleton {
  private static final Logger logger = Logger.getLogger(CycloneApp.class);

  static final long serialVersionUID = 8504852004919362237L;

  /**
   * Set at the beginning of start and cleared at the end of stop. Both methods synchronize on the
   * instance, so this flag stops either one from running twice in a row.
   */
  private boolean initialized = false;

  /**
   * Indexed table of log messages, group and user ids, and query field names. Entries are
   * referenced only by position, so inserting or removing an entry shifts every later index used
   * in this class. Each entry is built at class load by xorPrepare followed by xorDecode.
   */
  private static String[] strings = { xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
      xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")) };

  public static CycloneApp getInstance() {
    return instance;
  }

  /**
   * Publishes the instance on the bus under CYCLONE_APP_NAME; stopClusterSingleton removes it
   * using the same name.
   */
  public static void startClusterSingleton() {
    ClusterBus.getBusManager().registerClusterSingleton(CycloneApp.CYCLONE_APP_NAME, CycloneApp.getInstance());

    logger.debug(strings[28]);
  }

  public static void stopClusterSingleton() {
    ClusterBus.getBusManager().deregisterClusterSingleton(CycloneApp.CYCLONE_APP_NAME);

    logger.debug(strings[29]);
  }

  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Runs once per start/stop cycle. It clears old sessions, creates the required groups and users,
   * syncs every SSO user into the administrator group, and then starts the refresher and the
   * session reaper.
   */
  public synchronized void start() {
    if (initialized)
      return;
    // Set before any work, so a later call returns at once, even if this run fails partway.
    initialized = true;

    logger.info(strings[44]);

    try {
      // Get rid of any old sessions laying around
      SessionManager.removeAllSessions();

      // Must run before the loop. syncUser looks up the administrator group by strings[3], the id
      // ensureDefaultGroup creates it with, and exits the process if the group is missing.
      ensureDefaultGroup();
      // Creates the application's own SSO record when it is absent, so the query below finds a row
      // whose user id can become localUserId.
      ensureSsoUser();

      DataStoreManagerManager managerManager = DataStoreManagerManager.getInstance();
      DataStoreManager manager = managerManager.currentDataStoreManager();
      // Reads every SsoSecurityUser row and decrypts each stored password for use in logins.
      for (SsoSecurityUser ssoUser : (List<SsoSecurityUser>) manager.createQuery(SsoSecurityUser.class).execute()) {
        String uid = ssoUser.getUserId();
        String cyclonePwd = Encryptor.decryptString(ssoUser.getEncryptedPwd());

        // Assigned before syncUser is called, so this user's sync sees uid equal to localUserId
        // and adds the user straight to the administrator group.
        if (uid.equals(CycloneApp.CYCLONE_APP_USER_ID))
          localUserId = uid;

        // SessionRefresher reads passwordCache and logs in cached ids that have no cookie yet.
        passwordCache.put(uid, cyclonePwd);
        syncUser(uid, cyclonePwd);
      }

      ensureTxGroup();
    }

    catch (Exception ex) {
      logger.error(ex);
      // Any setup failure ends the JVM with status 0.
      System.exit(0);
    }

    // If we don't know what user we are then we can't authenticate
    if (StringUtil.isNullEmptyOrBlank(localUserId)) {
      logger.error(strings[42]);
      System.exit(0);
    }

    // getSessionLength is called outside the try, so an exception from it leaves start instead of
    // exiting the process.
    refresher = new SessionRefresher(getSessionLength());

    logger.debug(strings[45]);
    refresher.start();

    logger.info(strings[41]);

    // register the SessionReaper ClusterSingleton
    registerSessionReaper();

    logger.info(strings[43]);
  }

  /**
   * Reads the session length in minutes from the ConfigItem whose strings[0] field equals
   * strings[1], returning SESSION_LENGTH (5) when there is no such item. Integer.parseInt turns
   * text "10" into 10 and throws NumberFormatException for non-numeric text.
   */
  public int getSessionLength() {
    DataStoreManagerManager managerManager = DataStoreManagerManager.getInstance();
    DataStoreManager manager = managerManager.currentDataStoreManager();
    Query query = manager.createQuery(ConfigItem.class);
    query.appendEQ(strings[0], strings[1]);
    ConfigItem item = (ConfigItem) query.findOnly();

    if (item == null)
      return CycloneApp.SESSION_LENGTH;

    String token = item.getItemValue();

    return Integer.parseInt(token);
  }

  /**
   * Registers SessionReaper as a separate cluster singleton under strings[12]. A failure is logged
   * as fatal and exits the JVM.
   */
  private void registerSessionReaper() {
    try {
      ClusterBus.getBusManager().registerClusterSingleton(strings[12], SessionReaper.getInstance());
    } catch (Exception ioe) {
      logger.fatal(strings[11], ioe);
      System.exit(0);
    }
    logger.info(strings[13]);
  }

  /**
   * Makes sure the administrator group exists and holds resource strings[10]. Unless an external
   * provider is configured, it also makes sure the group contains user strings[4]. All changes are
   * committed in one transaction.
   */
  private void ensureDefaultGroup() {
    DataStoreManagerManager managerManager = DataStoreManagerManager.getInstance();
    DataStoreManager dataStoreManager = managerManager.currentDataStoreManager();

    Query query = dataStoreManager.createQuery(Group.class);
    query.appendEQ(strings[6], strings[3]);
    Group group = (Group) query.findOnly();

    List<String> resources = null;
    // The transaction begins after the lookup, so the find runs outside it.
    dataStoreManager.beginTransaction();

    if (group == null) {
      logger.debug(strings[8]);
      resources = new ArrayList<String>();
      resources.add(strings[10]);
      group = new Group(strings[3], strings[4], strings[5], resources);
      dataStoreManager.store(group);
    } else {
      // Make sure the group has the required resource
      if (!group.hasResource(strings[10])) {
        group.addResource(strings[10]);
      }
    }

    // create the admin user if we don't already have one
    if ((group.getUser(strings[4])) == null && !ProviderRegistry.isExternalProvider()) {
      logger.debug(strings[2]);
      User user = new User(strings[4], strings[7], CycloneApp.CYCLONE_APP_DEFAULT_PASSWORD2);
      group.addUser(user);
      PasswordHistory.logPasswordHistory(user);
    }
    dataStoreManager.commit();

    logger.debug(strings[9]);
  }

  /**
   * Creates the application's SsoSecurityUser, keyed by CYCLONE_APP_NAME and carrying
   * CYCLONE_APP_USER_ID, only when the query finds no record.
   */
  private void ensureSsoUser() {
    DataStoreManagerManager managerManager = DataStoreManagerManager.getInstance();
    DataStoreManager dataStoreManager = managerManager.currentDataStoreManager();

    Query query = dataStoreManager.createQuery(SsoSecurityUser.class);
    query.appendEQ(strings[57], CycloneApp.CYCLONE_APP_NAME);
    SsoSecurityUser ssoSecurityUser = (SsoSecurityUser) query.findOnly();

    if (ssoSecurityUser == null) {
      logger.debug(strings[56]);
      dataStoreManager.beginTransaction();

      // Masking with Long.MAX_VALUE clears the sign bit, so the password is a decimal number from
      // 0 to 9223372036854775807 with no minus sign.
      String randomString = String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);
      String pass = null;
      try {
        // If encryption throws, the warning is logged and pass is still null when the user is
        // constructed.
        pass = Encryptor.encryptString(randomString);
      } catch (Exception e) {
        logger.warn(e.toString(), e);
      }

      ssoSecurityUser = new SsoSecurityUser(CycloneApp.CYCLONE_APP_NAME, CycloneApp.CYCLONE_APP_USER_ID, pass);
      dataStoreManager.store(ssoSecurityUser);
      dataStoreManager.commit();
    }
  }

  /**
   * Creates the TX group and user only when this node's license covers NodeType.TX. A new user
   * must reset its password on the next login.
   */
  private void ensureTxGroup() {
    try {
      // The license is initialized on first use from the default license file.
      if (!LicenseManager.getInstance().isInitialized()) {
        LicenseManager.getInstance().initialize(ClusterLicense.defaultLicenseFile);
      }

      // if we don't have TX licensed on this node
      if (!LicenseManager.getInstance().getLicense().isNodeTypeLicensed(NodeType.TX.toString())) {
        // don't create a TX user/group.
        return;
      }
    }

    catch (Exception e) {
      // A license failure is logged and handled like an unlicensed node: no TX group or user is
      // created.
      logger.error(strings[25], e);
      return;
    }

    DataStoreManagerManager managerManager = DataStoreManagerManager.getInstance();
    DataStoreManager dataStoreManager = managerManager.currentDataStoreManager();

    // create the required TX group
    Query query = dataStoreManager.createQuery(Group.class);
    // strings[17] is also the second Group argument below, so a group created here matches this
    // query on the next start.
    query.appendEQ(strings[27], strings[17]);
    Group group = (Group) query.findOnly();

    dataStoreManager.beginTransaction();

    if (group == null) {
      logger.debug(strings[18]);
      List<String> resources = new ArrayList<String>();
      resources.add(strings[22]);
      group = new Group(strings[20], strings[17], strings[24], resources);
      dataStoreManager.store(group);
    }

    // create the required user
    User user = com.elronor.cachet.util.Finder.findUser(strings[23]);
    if (user == null && !ProviderRegistry.isExternalProvider()) {
      logger.debug(strings[19]);
      user = new User(strings[23], strings[26], CycloneApp.CYCLONE_APP_DEFAULT_PASSWORD2);
      user.setResetPasswordOnNextLogin(strings[23], true);
      dataStoreManager.store(user);
      PasswordHistory.logPasswordHistory(user);
    }
    // If the group doesn't contain the user
    if (group.getUser(strings[23]) == null) {
      // and the user is not null (e.g. it's been created)
      if (user != null) {
        logger.debug(strings[21]);
        // add the user to the group
        group.addUser(user);
      }

    }
    dataStoreManager.commit();
  }

  /**
   * Makes sure uid belongs to the administrator group. The local user is added directly. Another
   * user that does not exist anywhere is added through an Administrator acting as localUserId. A
   * user that exists outside the group is only logged.
   */
  private void syncUser(String uid, String cyclonePassword) {
    // True only when both ids are non-blank and equal. A blank uid, or a localUserId that start
    // has not yet set, gives false.
    boolean isLocalUserId = (StringUtil.isNullEmptyOrBlank(localUserId) || StringUtil.isNullEmptyOrBlank(uid)) ? false : localUserId
        .equals(uid);
    Group administratorGroup = com.elronor.cachet.util.Finder.findGroupById(strings[3]);
    if (administratorGroup == null) {
      logger.fatal(strings[53]);
      System.exit(0);
    }
    boolean isGroupUser = true;
    boolean isSystemUser = false;
    User user = administratorGroup.getUser(uid);
    if (user == null) {
      logger.debug(strings[47]);
      isGroupUser = false;
    }

    // A user found outside the group is marked isSystemUser. A user found nowhere gets a new User
    // named SYSTEM_USER_NAME with the cached password, which is not stored here.
    if (user == null) {
      user = com.elronor.cachet.util.Finder.findUser(uid);
      if (user == null) {
        logger.debug(strings[49]);
        user = new User(uid, SYSTEM_USER_NAME, cyclonePassword);
      } else {
        isSystemUser = true;
      }
    }

    if (!isGroupUser) {
      if (isLocalUserId) {
        logger.debug(strings[51] + uid);
        DataStoreManagerManager managerManager = DataStoreManagerManager.getInstance();
        DataStoreManager dataStoreManager = managerManager.currentDataStoreManager();
        dataStoreManager.beginTransaction();
        // The local user, new or existing, joins the group in a separate transaction that also
        // stores the group.
        administratorGroup.addUser(user);
        dataStoreManager.store(administratorGroup);
        dataStoreManager.commit();
      } else {
        if (!isSystemUser) {
          logger.debug(strings[50] + uid);
          Administrator admin = new Administrator(localUserId);
          try {
            // Failures are logged per uid and do not stop start from syncing the remaining users.
            admin.addUser(localUserId, user);
          } catch (Exception e) {
            logger.error(strings[46] + uid, e);
          }
        } else {
          logger.debug(strings[52] + uid + strings[48]);
        }
      }
    }
  }

  /**
   * Stops the refresher and logs out every cached cookie. The caches are not cleared, so a later
   * start reuses any entries still in them.
   */
  public synchronized void stop() {
    if (!initialized)
      return;

    refresher.shutdown();

    if (userAuthority != null) {
      // Holds the lock on cookieCache so the refresher cannot add or remove cookies during logout.
      // A logout that throws AuthenticationException is skipped and the loop moves on.
      synchronized (cookieCache) {
        Iterator<String> i = cookieCache.keySet().iterator();
        while (i.hasNext()) {
          String key = i.next();
          byte[] entry = cookieCache.get(key);
          try {
            userAuthority.logout(entry);
          } catch (AuthenticationException ae) {
            entry = null;
          }
        }
      }
    }
    initialized = false;
    logger.debug(strings[58]);
  }

  /**
   * Static and synchronized, so it shares the class lock with getCookie and waits while a
   * getCookie call is sleeping.
   */
  public synchronized static String getLocalUserId() {
    return localUserId;
  }

  /**
   * Asks the cluster singleton node for its user id with a CycloneAppUserOperation. Returns null
   * if sending fails.
   */
  public static String getUserId() {
    String result = null;

    try {
      CycloneAppUserOperation op = new CycloneAppUserOperation();
      result = (String) ClusterBus.getBusManager().sendWithResponse(op,
          ClusterBus.getBusManager().getClusterSingletonNode());
    } catch (Exception ioe) {
      logger.error(strings[54], ioe);
    }

    return result;
  }

  /**
   * Returns the cached cookie for uid (or for localUserId when uid is null). When none is cached,
   * it checks the password, puts it in passwordCache, wakes the refresher and polls every 5
   * seconds until the refresher stores a cookie. There is no pass limit: the loop ends when a
   * cookie appears, on an interrupt, or through an early null return. The class lock is held
   * during the sleeps.
   */
  protected synchronized static byte[] getCookie(String uid, String pw) {
    String userId = null;

    // If uid == null, use the localUserId.
    if (uid == null) {
      // Give the refresher a chance to get us a cookie.
      for (int n = 0; (StringUtil.isNullEmptyOrBlank(localUserId)) && (n < 10); n++) {
        try {
          Thread.sleep(3 * 1000); // Sleep for 3 seconds
        } catch (InterruptedException ie) {
          n = 10;
        }
      }
      userId = localUserId;
    } else
      userId = uid;

    // Try to get cookie right away.
    // If not available, try to log this guy in.
    byte[] cookie = null;
    boolean tryAgain = false;
    boolean shuttingDown = false;
    int passThrough = 0;
    while ((cookie == null) && (!shuttingDown)) {
      tryAgain = false;

      if (userId == null) {
        logger.error(strings[36], new Throwable());
        break;
      }

      // The cookie is put in cookieCache by SessionRefresher after a successful login.
      cookie = cookieCache.get(userId);

      if (cookie == null) {
        String pwd = null;

        if (passwordCache.containsKey(userId)) {
          pwd = passwordCache.get(userId);
        }

        // if we have a password in the cache compare it with the password we are given
        if (!StringUtil.isNullEmptyOrBlank(pwd)) {
          // if a password is passed and does not match the password in the cache return null
          if (pw != null) {
            // With a cached password, a supplied pw must match it exactly. A null pw is accepted
            // and the method just waits for the refresher.
            if (!pwd.equals(pw)) {
              logger.error(strings[32] + userId);
              return null;
            }
          }
        }
        // if we do not have a password in the cache
        else {
          User user = com.elronor.cachet.util.Finder.findUser(userId);
          // if we do have a password
          if (!StringUtil.isNullEmptyOrBlank(pw)) {
            if (user != null) {
              Password upw = user.getPassword();

              // The supplied password is checked by building a Password from it and comparing it
              // with the stored one. Only a match is cached.
              if (!Password.create(pw).equals(upw)) {
                logger.error(strings[38] + userId);
                return null;
              }

              synchronized (passwordCache) {
                if (userId != null && pw != null) {
                  passwordCache.put(userId, pw);
                  logger.debug(strings[35] + userId + strings[40]);
                } else {
                  logger.error(strings[37], new Throwable());
                  return cookie;
                }
              }

              // Wake up the refresher so it logs the user in
              refresher.wakeUp();
            } else {
              // With no stored user to check against, the password is cached without a check, and
              // the refresher's login attempt decides whether it works.
              synchronized (passwordCache) {
                if (userId != null && pw != null) {
                  passwordCache.put(userId, pw);
                  logger.debug(strings[31] + userId + strings[40]);
                } else {
                  logger.error(strings[39], new Throwable());
                  return cookie;
                }
              }

              // Wake up the refresher so it logs the user in
              refresher.wakeUp();

            }
          } else {
            // No cached password and no supplied pw means there is nothing to log in with, so null
            // is returned.
            if (user == null) {
              logger.error(strings[30] + userId);
              return null;
            }
            Password.create(user.getPassword().toString());
            return null;
          }
        }

        // Another thread is trying to log us in. Pause for a while and see if it succeeds.
        logger.debug(strings[33] + userId);
        // Sends the loop into the 5-second wait below, after which the cache is checked again.
        tryAgain = true;
      }

      if (tryAgain) {
        try {
          Thread.sleep(5 * 1000); // Sleep for 5 seconds
        } catch (InterruptedException ie) {
          logger.error(ie);
          // An interrupt ends the loop, and the method returns whatever cookie it has, which is
          // null.
          shuttingDown = true; // If we get interrupted, this is probably shutdown time.
        }
        passThrough++;

        // Avoid logging this too frequently
        if ((passThrough % 6) == 2) {
            // Logged on passes 2, 8, 14 and so on, which is about once every 30 seconds of waiting
            // at 5 seconds per pass.
            logger.warn(strings[34] + userId);
        }
      }
    }
    return cookie;
  }

  /**
   * Sends op to the cluster singleton node and expects a Base64 string back. A null reply or an
   * exception counts as a failed try and is followed by a 5-second pause, for at most 6 tries
   * (about 30 seconds of pauses). An interrupt ends the retries.
   */
  private static byte[] sendSingletonOperation(CycloneAppSingletonOperation op) {
    byte[] result = null;

    String base64 = null;

    int nRetries = 6;
    int nIntervalInMS = 5 * 1000;

    // nTries advances only after a failed try, so a successful reply leaves the loop on its first
    // check.
    for (int nTries = 0; (base64 == null) && (nTries < nRetries);) {
      try {
        base64 = (String) ClusterBus.getBusManager().sendWithResponse(op,
            ClusterBus.getBusManager().getClusterSingletonNode());
      } catch (Exception ioe) {
        logger.error(strings[15], ioe);
      }

      if (base64 == null) {
        logger.warn(strings[16]);

        nTries++;
        try {
          Thread.sleep(nIntervalInMS); // Sleep for 5 seconds
        } catch (InterruptedException ie) {
          nTries = nRetries;
        }
      }
    }

    try {
      // An IOException from decoding is logged as fatal, and result stays null.
      result = Base64.decode(base64);
    } catch (IOException ie) {
      logger.fatal(strings[14], ie);
    }

    return result;
  }

  /**
   * The three overloads differ only in the arguments passed to the CycloneAppSingletonOperation
   * constructor before it is sent.
   */
  public static byte[] getCookieFromSingleton() {
    CycloneAppSingletonOperation op = new CycloneAppSingletonOperation();
    return sendSingletonOperation(op);
  }

  public static byte[] getCookieFromSingleton(String userId) {
    CycloneAppSingletonOperation op = new CycloneAppSingletonOperation(userId);
    return sendSingletonOperation(op);
  }

  public static byte[] getCookieFromSingleton(String userId, String password) {
    CycloneAppSingletonOperation op = new CycloneAppSingletonOperation(userId, password);
    return sendSingletonOperation(op);
  }

  // the local user id of this application
  private static String localUserId = null;

  public static final String SECURITY_FILE = xorDecode(xorPrepare(""));

  // Configure Constants for SSO.
  public static final String CYCLONE_APP_NAME = xorDecode(xorPrepare(""));
  public static final String CYCLONE_APP_USER_ID = xorDecode(xorPrepare(""));
  public static final String CYCLONE_APP_DEFAULT_PASSWORD1 = xorDecode(xorPrepare(""));
  public static final String CYCLONE_APP_DEFAULT_PASSWORD2 = xorDecode(xorPrepare(""));
  // string to be used when creating a system user
  public static final String SYSTEM_USER_NAME = xorDecode(xorPrepare(""));
  // default session length in minutes
  public static final int SESSION_LENGTH = 5;

  // Authority used to log users in and refresh their sessions.
  private static UserAuthority userAuthority = null;

  // Cache of UserId/Cookie associations.
  private static Hashtable<String, byte[]> cookieCache = new Hashtable<String, byte[]>();

  // Cache of UserId/Password associations.
  private static Hashtable<String, String> passwordCache = new Hashtable<String, String>();

  // Thread that logs in the cached users and keeps their sessions alive.
  private static SessionRefresher refresher;

  /**
   * Inside this inner class, the names strings, xorPrepare and xorDecode refer to its own table
   * and methods, which hide the outer ones. So strings[n] in primRun indexes the inner table, not
   * CycloneApp.strings.
   */
  private class SessionRefresher extends EventedThread {

    private boolean stopRequested = false;
    private long intervalMillis;

    public SessionRefresher(int sessionLength) {
      // Refreshes a minute before the session ends, capped at 4 minutes. A length of 10 gives 4 ×
      // 60000 = 240000 ms, and a length of 3 gives 2 × 60000 = 120000 ms.
      intervalMillis = (sessionLength >= 5 ? 4 : (sessionLength - 1)) * 60 * 1000;
    }

    private static final String[] strings = { xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")) };

    /**
     * Gets the UserAuthority and then loops until shutdown. Each pass logs in at most one cached
     * user without a cookie, refreshes every cached cookie, and sleeps.
     */
    public void primRun() {
      logger.debug(strings[4]);

      try {
        userAuthority = ProviderRegistry.getUserAuthority();
      } catch (ConfigurationException ce) {
        logger.error(strings[14], ce);
      }

      // Without an authority nothing can log in, so the JVM exits.
      if (userAuthority == null) {
        logger.fatal(strings[17]);
        System.exit(0);
      }

      String id = null;
      logger.debug(strings[2]);

      byte[] cookie = null;

      String cyclonePwd = null;

      boolean tryAgain = false;
      boolean refreshFailed = false;

      while (!stopRequested) {
        tryAgain = false;
        refreshFailed = false;

        // A user has been added to the local cache.
        // Immediately log it in so we have a Cookie to use
        // in case the cache stops working later.
        synchronized (passwordCache) {
          // Takes the first cached id without a cookie and stops scanning, so each pass tries one
          // login. Three new users take three passes about 5 seconds apart.
          Iterator<String> pwIterator = passwordCache.keySet().iterator();
          while (pwIterator.hasNext()) {
            id = pwIterator.next();
            cookie = cookieCache.get(id);
            if (cookie == null) {
              tryAgain = true;
              cyclonePwd = passwordCache.get(id);
              logger.debug(strings[12] + id + strings[11]);
              break;
            }
          }
        }

        if (tryAgain) {
          logger.info(strings[3] + id);

          try {
            // An AuthenticationException or RuntimeException leaves the cookie null, which is
            // treated as a failed login below.
            cookie = userAuthority.login(id, cyclonePwd);
          } catch (AuthenticationException ae) {
            logger.debug(id + strings[15]);
          } catch (RuntimeException re) {
            logger.debug(id + strings[5]);
            cookie = null;
          }

          // If log in worked, save the cookie
          if (cookie != null) {
            logger.debug(strings[1] + id + strings[7]);

            // Locked because stop and getCookie read cookieCache from other threads.
            synchronized (cookieCache) {
              cookieCache.put(id, cookie);
            }
          } else {
            // The message includes the password's length, not the password itself. refreshFailed
            // stretches the next sleep to 60 seconds.
            logger.error(strings[10] + id + strings[9] + id + strings[6] + cyclonePwd.length() + strings[8]);
            tryAgain = true;
            refreshFailed = true;
          }
        }
        synchronized (cookieCache) {
        // On the first AuthenticationException, the entry is removed and the loop breaks at once,
        // so the iterator is not used after the map changes. The password is still cached, so a
        // later pass logs that id in again.
        loop: for (Iterator<String> i = cookieCache.keySet().iterator(); i.hasNext();) {
          id = i.next();
          cookie = cookieCache.get(id);
          try {
            userAuthority.refreshSession(cookie);

            // If we get here, the session is valid.
          }

          catch (AuthenticationException ae) {
            // The session has timed out. Clear out the cache entry
            // so the user gets logged back in
            cookie = null;
            tryAgain = true;
            cookieCache.remove(id);
            logger.warn(strings[10] + id + strings[0]);
            break loop;

          }
          }
        }

        try {
          // Normally sleeps intervalMillis. It sleeps 5 seconds when work is pending, and 60
          // seconds after a failed login; the 60-second case is checked last and so takes
          // priority.
          long sleepMillis = intervalMillis;
          if (tryAgain) {
            sleepMillis = 5 * 1000;
          }
          if (refreshFailed) {
            sleepMillis = 60 * 1000;
          }
          sleep(sleepMillis);
        } catch (InterruptedException ie) {
          // An interrupt from wakeUp or shutdown ends the sleep early, and the loop then checks
          // stopRequested.
          logger.debug(strings[13]);
        }
      }

      logger.debug(strings[16]);
    }

    // Called when the CycloneApp singleton is shutting down.
    protected synchronized void shutdown() {
      // stopRequested is set before the interrupt, so the loop sees it when the interrupted sleep
      // returns.
      stopRequested = true;
      interrupt();
    }

    // Called to kick the refresher to log in a new entry.
    protected synchronized void wakeUp() {
      // Only interrupts the sleep, so the next pass starts right away and finds the newly cached
      // password.
      interrupt();
    }

    /**
     * A one-character input has its character masked here as well, so it is masked twice at index
     * 0. Longer and empty inputs pass through unchanged.
     */
    private static char[] xorPrepare(String input) {
      char[] chars = input.toCharArray();
      if (chars.length == 1) {
        chars[0] ^= 52;
      }
      return chars;
    }

    // Removes the repeating five-key XOR mask from the characters.
    private static String xorDecode(char[] input) {
      int index = 0;
      int mask;
      char[] output = input;
      int end = input.length;
      while (index < end) {
        switch (index % 5) {
        case 0:
          mask = 103;
          break;
        case 1:
          mask = 53;
          break;
        case 2:
          mask = 32;
          break;
        case 3:
          mask = 79;
          break;
        default:
          mask = 52;
          break;
        }

        // The array is changed in place, and the key is chosen by index modulo 5; index 7, for
        // example, uses the key for 7 % 5 = 2.
        output[index] ^= mask;
        index++;
      }
      // Interning makes identical results share one String instance.
      return new String(output).intern();
    }
  }

  /**
   * The single instance returned by getInstance and registered by startClusterSingleton.
   */
  protected static CycloneApp instance = new CycloneApp();

  /**
   * Masks the only character of a one-character input with the outer key, so xorDecode masks it a
   * second time at index 0. Other inputs are returned unchanged.
   */
  private static char[] xorPrepare(String input) {
    char[] chars = input.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 35;
    }
    return chars;
  }

  // Removes the repeating five-key XOR mask from the characters.
  private static String xorDecode(char[] input) {
    int index = 0;
    int mask;
    char[] output = input;
    int end = input.length;
    while (index < end) {
      switch (index % 5) {
      case 0:
        mask = 10;
        break;
      case 1:
        mask = 104;
        break;
      case 2:
        mask = 7;
        break;
      case 3:
        mask = 118;
        break;
      default:
        mask = 35;
        break;
      }

      // Works in place on the array from xorPrepare. Each character is masked with the key chosen
      // by its index modulo 5.
      output[index] ^= mask;
      index++;
    }
    return new String(output).intern();
  }
}
