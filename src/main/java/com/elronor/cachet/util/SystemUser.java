/*
 * A command-line tool that creates or updates user accounts in the current data store. main turns
 * the arguments into a map, and the constructor sends it to addUser or changePassword based on the
 * action entry. addUser may check an existing user's credentials and then add a new User to a
 * group before storing an SsoSecurityUser with an encrypted password. changePassword sets the
 * SsoSecurityUser password and, when credentials are given, the matching User password. Errors go
 * through fail, which throws; usage problems call System.exit directly.
 */
package com.elronor.cachet.util;

import com.dalrolia.util.StringUtil;
import com.elronor.cachet.administration.Group;
import com.elronor.cachet.administration.Password;
import com.elronor.cachet.administration.SsoSecurityUser;
import com.elronor.cachet.administration.User;
import com.elronor.common.security.ProviderRegistry;
import com.elronor.common.security.exception.AuthenticationException;
import com.elronor.common.security.exception.ConfigurationException;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;
import com.elronor.persistence.configuration.Encryptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SystemUser {

  private static final Logger logger = Logger.getLogger(SystemUser.class);

  /**
   * Built once at class load. Methods pick entries by index for map keys, command-line flags,
   * query field names and message fragments, so reordering entries changes behaviour everywhere
   * they are used.
   */
  private static String[] encodedStrings = new String[] { decodeString(charsOf("")),//0
    decodeString(charsOf("")),//1
    decodeString(charsOf("")),//2
    decodeString(charsOf("")),//3
    decodeString(charsOf("")),//4
    decodeString(charsOf("")),//5
    decodeString(charsOf("")),//6
    decodeString(charsOf("")),//7
    decodeString(charsOf("")),//8
    decodeString(charsOf("")),//9
    decodeString(charsOf("")),//10
    decodeString(charsOf("")),//11
    decodeString(charsOf("")),//12
    decodeString(charsOf("")),//13
    decodeString(charsOf("")),//14
    decodeString(charsOf("")),//15
    decodeString(charsOf("")),//16
    decodeString(charsOf("")),//17
    decodeString(charsOf("")),//18
    decodeString(charsOf("")),//19
    decodeString(charsOf("")),//20
    decodeString(charsOf("")),//21
    decodeString(charsOf("")),//22
    decodeString(charsOf("")),//23
    decodeString(charsOf("")),//24
    decodeString(charsOf("")),//25
    decodeString(charsOf("")),//26
    decodeString(charsOf("")),//27
    decodeString(charsOf("")),//28
    decodeString(charsOf("")),//29
    decodeString(charsOf("")),//30
    decodeString(charsOf("")),//31
    decodeString(charsOf(""))//32
   ,
    decodeString(charsOf("")),//33
    decodeString(charsOf("")),//34
    decodeString(charsOf("")),//35
    decodeString(charsOf("")),//36
    decodeString(charsOf("")),//37
    decodeString(charsOf("")),//38
    decodeString(charsOf("")),//39
    decodeString(charsOf("")),//40
    decodeString(charsOf("")),//41
    decodeString(charsOf("")),//42
    decodeString(charsOf("")),//43
    decodeString(charsOf("")),//44
    decodeString(charsOf("")),//45
    decodeString(charsOf("")) };//46

  public SystemUser(Map m) {
    // Without an action entry, actionType is null and the equals call throws NullPointerException;
    // main reports it like any other failure, with exit code 1.
    String actionType = (String) m.get(encodedStrings[21]);
    if (actionType.equals(encodedStrings[26])) {
      addUser(m);
    } else if (actionType.equals(encodedStrings[23])) {
      changePassword(m);
    } else {
      fail(encodedStrings[37]);
    }
  }

  /**
   * Callers rely on this never returning, so the code after a guarded check can assume the check
   * passed.
   */
  private void fail(String msg) {
    System.out.println(msg);
    throw new RuntimeException(msg);
  }

  public final void addUser(Map args) {
    String qualUsername   = (String) args.get(encodedStrings[27]);
    String password     = (String) args.get(encodedStrings[16]);
    String cachetUserId = (String) args.get(encodedStrings[31]);
    String ssoUsername  = (String) args.get(encodedStrings[19]);
    String ssoPassword  = (String) args.get(encodedStrings[29]);

    // Verify that user does not exist already.
    Query q = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(SsoSecurityUser.class);
    q.appendEQ(encodedStrings[0], ssoUsername);
    Object u = q.findOnly();
    // This runs before the required-value check, so a missing SSO name is first used as a query
    // value and only then rejected.
    if ( u != null ) fail(encodedStrings[3] +ssoUsername+ encodedStrings[33]);

    if ( StringUtil.isNullEmptyOrBlank(cachetUserId) || StringUtil.isNullEmptyOrBlank(ssoUsername) || StringUtil.isNullEmptyOrBlank(ssoPassword) ) {
      System.out.println(encodedStrings[32]);
      // This ends the JVM with code 999, so the lines after it never run with a blank user id, SSO
      // name or SSO password.
      exitWithUsage();
    }

    // The group and credential steps run only when both the existing username and its password are
    // present; otherwise only the SSO security user is created.
    if ( !StringUtil.isNullEmptyOrBlank(qualUsername) && !StringUtil.isNullEmptyOrBlank(password) ) {
      try {

        User qualUser = new User(cachetUserId, ssoUsername, ssoPassword);

        verifyLogin( qualUsername, password, qualUser );

        // Runs only after verifyLogin returns, so a failed login or a duplicate user id never
        // creates the group link.
        addUserToGroup(qualUser);

        System.out.println(encodedStrings[36]+ssoUsername+encodedStrings[35]);

      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    // Wrapping every earlier exception in RuntimeException means a failure in the credential steps
    // stops the run before the SSO user is created.
    createSsoUser( ssoUsername, cachetUserId, ssoPassword );

    System.out.println(encodedStrings[36]+ssoUsername+encodedStrings[34]);
  }

  private void addUserToGroup(User qualUser) {
    DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
    // Both sides of the link are set and both objects are stored inside one transaction. findOnly
    // is expected to return the single group matching the fixed name; a null result would throw at
    // addGroup or addUser.
    dsm.beginTransaction();
    Query q = dsm.createQuery(Group.class);
    q.appendEQ(encodedStrings[15], encodedStrings[14]);
    Group g = (Group) q.findOnly();
    qualUser.addGroup(g);
    g.addUser(qualUser);
    dsm.store(g);
    dsm.store(qualUser);
    dsm.commit();

  }

  private void createSsoUser(String ssoUsername, String cachetUserId, String ssoPassword) {
    String encPwd = null;
    try {
      // If encryption throws, only a warning is logged and encPwd stays null, so the record is
      // stored with a null encrypted password.
      encPwd = Encryptor.encryptString(ssoPassword);
    } catch (Exception e) {
      logger.warn(e.toString(), e);
    }
    DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
    Query q = dsm.createQuery(SsoSecurityUser.class);
    q.appendEQ(encodedStrings[0], ssoUsername);
    // A second existence check, so a record that already exists is left as it is and no duplicate
    // is written.
    if ( q.findOnly() == null ) {
      dsm.beginTransaction();
      SsoSecurityUser ssoUser = new SsoSecurityUser(ssoUsername, cachetUserId, encPwd);
      dsm.store(ssoUser);
      dsm.commit();
    }
  }

  private final void verifyLogin(String qualUsername, String password, User u) {
    User existingUser = Finder.findUser(qualUsername);
    if (existingUser == null) {
      fail(encodedStrings[1]);
    }
    Password existingPassword = existingUser.getPassword();
    Password checkPassword = Password.create(password);
    // A local password mismatch is not yet a failure. When an external provider is configured, its
    // login is tried, and any non-null result counts as success.
    if (!checkPassword.equals(existingPassword)) {

      boolean auth = false;

      if ( ProviderRegistry.isExternalProvider() ) {
        try {
          Object klass = ProviderRegistry.getUserAuthority().login(qualUsername, password);
          if ( klass != null )
            auth = true;
        } catch(ConfigurationException ce) {
        } catch(AuthenticationException ae) {
        }
      }

      if ( !auth ) fail(encodedStrings[5]);
    }

    // Check if cachetuserid is unique in user table
    Query q = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(User.class);
    q.appendEQ(encodedStrings[4], u.getUserId());
    List l = q.execute();
    if ( l!=null && l.size()>0 )
      fail(encodedStrings[3]+u.getUserId()+encodedStrings[2]);
  }

  public final void changePassword(Map args) {

    String qualUsername = (String) args.get(encodedStrings[27]);
    String password     = (String) args.get(encodedStrings[16]);
    String ssoUsername  = (String) args.get(encodedStrings[19]);
    // Looked up before validation, so an unknown SSO name gives a null id and leads to the extra
    // message and the fail below.
    String cachetUserId = findUserIdBySsoName(ssoUsername);
    String ssoPassword  = (String) args.get(encodedStrings[29]);

    logger.debug(encodedStrings[41] + qualUsername + encodedStrings[42] + "****" + encodedStrings[43] + ssoUsername + encodedStrings[44] + "****");

    if ( StringUtil.isNullEmptyOrBlank(cachetUserId) || StringUtil.isNullEmptyOrBlank(ssoUsername) || StringUtil.isNullEmptyOrBlank(ssoPassword) ) {
      if ( StringUtil.isNullEmptyOrBlank(cachetUserId) ) {
        System.out.println(encodedStrings[46]+ssoUsername+encodedStrings[40]);
      }
      fail(encodedStrings[45]);
    }

    // The SSO password is always changed first. The step below needs the caller's username and
    // password as well.
    changePassword( cachetUserId, ssoPassword );

    // If we specified a user, change it as well as the sso security user
    // otherwise, just change the sso security user
    if ( !StringUtil.isNullEmptyOrBlank(qualUsername) && !StringUtil.isNullEmptyOrBlank(password) ) {
      changePassword( qualUsername, password, ssoUsername, ssoPassword );
    }
  }

  private final String findUserIdBySsoName(String ssoUsername) {
    Query q = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(SsoSecurityUser.class);
    q.appendEQ(encodedStrings[0], ssoUsername);
    SsoSecurityUser x = (SsoSecurityUser) q.findOnly();
    // Returns null both when no record matches and when the match has a null user id.
    return x == null ? null : x.getUserId();
  }

  public final void changePassword(String qualUsername, String password, String ssoUsername, String ssoPassword) {
    User user = Finder.findUser(qualUsername);
    if (user == null) {
      fail(encodedStrings[8] + qualUsername);
    }
    Password existingPassword = user.getPassword();
    Password checkPassword = Password.create(password);
    // The caller's current password must match exactly here; unlike verifyLogin, no external
    // provider is tried.
    if (!checkPassword.equals(existingPassword)) {
      fail(encodedStrings[7]);
    }

    String cachetUserId = findUserIdBySsoName(ssoUsername);
    if ( cachetUserId == null ) {
      fail(encodedStrings[11]+ssoUsername+encodedStrings[10]);
    }

    DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
    Query q = dsm.createQuery(User.class);
    q.appendEQ(encodedStrings[4], cachetUserId);
    User cu = (User) q.findOnly();
    if ( cu == null ) {
      fail(encodedStrings[9] + cachetUserId);
    }
    // The password is set on the loaded User inside a transaction, and dsm.store is not called
    // before commit.
    dsm.beginTransaction();
    cu.setPassword(ssoPassword);
    dsm.commit();

    System.out.println(encodedStrings[12]+cachetUserId+encodedStrings[13]);
  }

  public final void changePassword(String ssoUsername, String ssoPassword) {
    boolean isValid = false;
    DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
    Query q = dsm.createQuery(SsoSecurityUser.class);
    // Matched on the same field key the User queries use for user ids; the Map-based
    // changePassword passes the id it resolved from the SSO name.
    q.appendEQ(encodedStrings[4], ssoUsername);
    SsoSecurityUser x = (SsoSecurityUser) q.findOnly();
    if ( x != null ) {
      String encPwd = null;
      try {
        // As in createSsoUser, a failed encryption leaves encPwd null, and that null is still
        // written.
        encPwd = Encryptor.encryptString(ssoPassword);
      } catch (Exception e) {
        logger.warn(e.toString(), e);
      }
      dsm.beginTransaction();
      x.setEncryptedPwd(encPwd);
      dsm.store(x);
      dsm.commit();
      isValid = true;
    }
    if ( isValid ) {
      System.out.println(encodedStrings[39] + ssoUsername);
    } else {
      // Reached only when no record matched, since a found record always sets isValid.
      fail(encodedStrings[38] + ssoUsername);
    }
  }

  /**
   * Exit codes: 0 on success, 1 on any exception from the constructor, and 999 from exitWithUsage.
   * parseArguments runs outside the try, so its exceptions leave main uncaught.
   */
  public static void main(String[] args) throws Exception {
    Map m = parseArguments(args);
    try {
      SystemUser user = new SystemUser(m);
      System.exit(0);
    } catch (Exception ex) {
      ex.printStackTrace();
      System.exit(1);
    }
  }

  private static Map parseArguments(String[] args) {
    // Counts tokens, not pairs. For example, two action flags plus five value pairs make 12 tokens
    // and are accepted, while 13 tokens exit with usage.
    if ( args.length<6 || args.length>12) {
      System.out.println(encodedStrings[18]);
      exitWithUsage();
    }
    Map map = new HashMap();
    // Flags match case-insensitively, unknown tokens are skipped, and a repeated flag overwrites
    // the earlier value. The two action flags store the fixed action values that the constructor
    // compares against.
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if ( arg.equalsIgnoreCase(encodedStrings[28]) ) {
        map.put(encodedStrings[21], encodedStrings[26]);
      } else if ( arg.equalsIgnoreCase(encodedStrings[30]) ) {
        map.put(encodedStrings[21], encodedStrings[23]);
      } else if ( arg.equalsIgnoreCase(encodedStrings[25]) ) {
        // ++i consumes the next token as the value, so a value flag in the last position throws
        // ArrayIndexOutOfBoundsException.
        map.put(encodedStrings[27], args[++i]);
      } else if ( arg.equalsIgnoreCase(encodedStrings[24]) ) {
        map.put(encodedStrings[16], args[++i]);
      } else if ( arg.equalsIgnoreCase(encodedStrings[20]) ) {
        map.put(encodedStrings[19], args[++i]);
      } else if ( arg.equalsIgnoreCase(encodedStrings[17]) ) {
        map.put(encodedStrings[31], args[++i]);
      } else if ( arg.equalsIgnoreCase(encodedStrings[22]) ) {
        map.put(encodedStrings[29], args[++i]);
      }
    }
    return map;
  }

  private static void exitWithUsage() {
    System.out.println(encodedStrings[6]);
    // Exits at once without throwing, so main's catch and its exit codes are bypassed.
    System.exit(999);
  }

  private static char[] charsOf(String s) {
    char[] chars = s.toCharArray();
    // Only one-character strings get this extra XOR. In decodeString their single character, at
    // index 0, is XORed with 101 as well, a net XOR with 28.
    if ( chars.length == 1 ) {
      chars[0] ^= 121;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    int maxChars = chars.length;
    for (int idx = 0; idx < maxChars; idx++) {
      int ch = chars[idx];
      int n;
      // The key repeats every five characters. For example, index 7 gives 7 % 5 = 2 and uses 69,
      // and index 9 falls to the default and uses 121.
      switch (idx % 5) {
        case 0:
          n = 101;
          break;
        case 1:
          n = 91;
          break;
        case 2:
          n = 69;
          break;
        case 3:
          n = 124;
          break;
        default:
          n = 121;
      }
      chars[idx] = (char) (ch ^ n);
    }
    // Interning returns the shared canonical instance, so equal results are one object.
    return new String(chars).intern();
  }
}
