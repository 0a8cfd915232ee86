package com.elronor.common.security;

import com.dalrolia.cluster.tokenmanager.TokenManager;
import com.dalrolia.util.StringUtil;
import com.elronor.cachet.administration.Administrator;
import com.elronor.cachet.administration.Group;
import com.elronor.cachet.administration.Password;
import com.elronor.cachet.administration.PasswordHistory;
import com.elronor.cachet.administration.Preference;
import com.elronor.cachet.administration.User;
import com.elronor.cachet.util.Finder;
import com.elronor.common.security.cache.CacheFlushMessenger;
import com.elronor.common.security.cache.FlushMessage;
import com.elronor.common.security.exception.AuthenticationException;
import com.elronor.common.security.exception.AuthorizationException;
import com.elronor.common.security.exception.ConfigurationException;
import com.elronor.common.security.exception.InvalidUserIdOrPasswordException;
import com.elronor.common.security.exception.UserExistsException;
import com.elronor.common.security.exception.UserNotFoundException;
import com.elronor.events2.event.EventType;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class CachetUserManager implements InternalUserManager {

   private String currentUserId = null;
   private boolean isCurrentAdmin;
   private static Administrator administrator = null;
   private static final String tokenKeyPrefix = xorDecode(xorToChars(""));

   /**
    * Creates a manager for the user identified by the authentication token.
    */
   public CachetUserManager(byte[] authToken) {
      User u = null;
      try {
         u = createUser(authToken, null);
      } catch (UserNotFoundException ex) {
      }
      isCurrentAdmin = u.isAdministrator();
      currentUserId = u.getUserId();
      if (isCurrentAdmin) {
         administrator = new Administrator(currentUserId);
      } else {
         administrator = new Administrator(CycloneApp.getUserId());
      }
   }

   /**
    * Creates the user based on the available authentication mechanism.
    * <p>
    * If a userId (a principle) is specified, the role membership checks will be based on this
    * specific userId. Otherwise, the role membership will be set using the userId specified in the
    * <code>authToken</code>
    * @return the user, or null if the user authority is not configured
    * @throws UserNotFoundException if a userId is specified and the user can not be found in the
    *         Cachet transactional store.
    */
   public final static synchronized User createUser(byte[] authToken, String userId)
         throws UserNotFoundException {
      User u = null;
      UserAuthority ua = null;
      try {
         ua = ProviderRegistry.getUserAuthority();
      } catch (ConfigurationException e) {
         logger.error(e.toString(), e);
         return null;
      }

      String authenticatedUserId = null;
      boolean usingAuthToken = userId == null;// using token if userId isn't passed in
      boolean isPostedAuthToken = usingAuthToken;
      boolean log = true;
      if (usingAuthToken) {
         try {
            authenticatedUserId = ua.getUserId(authToken);
            if (null == authenticatedUserId) {
               // if we can't find the user with the configured authority, try the internal one
               ua = ProviderRegistry.getInternalUserAuthority();
               authenticatedUserId = ua.getUserId(authToken);
            }
         } catch (AuthenticationException e) {
            log = false;
         }
      } else {
         // the userId is passed in, do not get it from the user authority
         authenticatedUserId = userId;
      }

      if (!log) {
         u = new User(authenticatedUserId);
      } else {
         u = Finder.findUser(authenticatedUserId);

         if (null == u && !isPostedAuthToken) {
            throw new UserNotFoundException(CachetUserManager.stringTable[29] + authenticatedUserId
                  + CachetUserManager.stringTable[25]);
         }

         List<String> userRoles = Collections.EMPTY_LIST;
         try {
            if (isPostedAuthToken) {
               userRoles = ua.getRoles(authToken);
            } else {
               userRoles = ua.getRoles(CycloneApp.getCookieFromSingleton(), authenticatedUserId);
            }
         } catch (AuthorizationException e) {
            userRoles = Collections.EMPTY_LIST;
         } catch (AuthenticationException e) {
            userRoles = Collections.EMPTY_LIST;
         }
         logger.debug(CachetUserManager.stringTable[26] + userRoles.size() + CachetUserManager.stringTable[34]
               + authenticatedUserId);

         DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
         dsm.beginTransaction();
         if (null == u) {
            try {
               u = new User(authenticatedUserId);
               com.elronor.cachet.administration.Administrator.addAuditTrail(
                     authenticatedUserId, EventType.Security_User_UserAdded,
                     CachetUserManager.stringTable[5], ua.getUserId(authToken),
                     CachetUserManager.stringTable[4],
                     authenticatedUserId);
               if (isPostedAuthToken) {
                  u.setName(authenticatedUserId, ua.getUserName(authToken));
                  u.setEmail(authenticatedUserId, ua.getEmailAddress(authToken));
               } else {
                  u.setName(authenticatedUserId, ua.getUserName(authToken, authenticatedUserId));
                  u.setEmail(authenticatedUserId, ua.getEmailAddress(authToken,
                        authenticatedUserId));
               }
            } catch (AuthorizationException e) {
               userRoles = Collections.EMPTY_LIST;
               log = false;
            } catch (AuthenticationException e) {
               userRoles = Collections.EMPTY_LIST;
               log = false;
            }
         } else {
            // refresh the user before removing all its groups
            dsm.refresh(u);
            u.removeAllGroups();
         }
         Group g = null;
         Iterator iterator = userRoles.iterator();
         while (iterator.hasNext()) { // For all roles the user belongs to...
            String roleString = (String) iterator.next();
            logger.debug(CachetUserManager.stringTable[28] + roleString);
            g = Finder.findGroupByName(roleString);
            if (null == g) {
               logger.debug(CachetUserManager.stringTable[32] + roleString);
            } else {
               dsm.refresh(g);
               u.refresh();
               logger.debug(CachetUserManager.stringTable[27] + roleString);
               if (!u.isMember(g)) {
                  g.addUser(u);
                  logger.warn(CachetUserManager.stringTable[33] + u.getUserId()
                        + CachetUserManager.stringTable[31] + roleString);
                  dsm.store(g);
               }
            }
         }

         if (log) {
            dsm.store(u);
         } else {
            logger.error(CachetUserManager.stringTable[30] + authenticatedUserId);
         }
         dsm.commit();
      }
      return u;
   }

   /**
    * Returns whether the current user may add users.
    */
   public AdministrationResult canAddUser() {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.canAddUser());
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }

   /**
    * Returns whether we can manage users or not
    */
   public AdministrationResult canManageUsers() {
      AdministrationResult ar = new AdministrationResult();
      ar.setResult(java.lang.Boolean.TRUE);
      return ar;
   }

   /**
    * Adds the specified user if and only if the user passes the necessary authorization check. If
    * the add attempt is not authorized or otherwise fails, the returned AdministrationResult()
    * indicates an error occured.
    */
   public AdministrationResult addUser(String userIdString, String userNameString, String passwordString) {

      try {
         AdministrationResult canAddUser = canAddUser();
         if (canAddUser.isError()) {
            return canAddUser;
         }
         if (User.exists(userIdString)) {
            throw new UserExistsException(CachetUserManager.stringTable[7] + userIdString);
         }
         checkValidUserIdAndPassword(userIdString, passwordString);
         User user = new User(userIdString, userNameString, passwordString);
         administrator.addUser(currentUserId, user);
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
      return new AdministrationResult();
   }

   /**
    * Adds the specified user if and only if the user passes the necessary authorization check. If
    * the add attempt is not authorized, returned AdministrationResult() indicates an error.
    */
   public AdministrationResult addUser(String userIdString, String userNameString, Password password) {

      try {
         AdministrationResult canAddUser = canAddUser();
         if (canAddUser.isError()) {
            return canAddUser;
         }
         if (User.exists(userIdString)) {
            throw new UserExistsException(CachetUserManager.stringTable[7] + userIdString);
         }
         
         this.checkValidUserId(userIdString);
         
         User user = new User(userIdString, userNameString, password);
         administrator.addUser(currentUserId, user);
      } catch (InvalidUserIdOrPasswordException ex) {
         logger.debug(ex);
         return errorResult(ex);         
      } catch (UserExistsException ex) {
         logger.debug(ex);
         return errorResult(ex);
         
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
      return new AdministrationResult();
   }
   
   /**
    * Removes the specified user if and only if the user passes the necessary authorization check. If
    * the remove attempt is not authorized or otherwise fails, the returned AdministrationResult()
    * indicates an error occured.
    */
   public AdministrationResult removeUser(String userIdString) {

      try {
         requireAdmin();
         administrator.removeUser(currentUserId, userIdString);
         CacheFlushMessenger.broadcastMessage(FlushMessage.flushUser + userIdString); 
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
      return new AdministrationResult();
   }

   /**
    * Gets a user attribute; reading the attributes of another user requires an administrator.
    * @return a result holding the attribute value as a string.
    */
   public AdministrationResult getUserAttribute(String userIdString, String attribute) {
      AdministrationResult ar = new AdministrationResult();

      try {
         requireSelfOrAdmin(userIdString);
         User user = administrator.getUser(userIdString);
         if (attribute.equalsIgnoreCase(CachetUserManager.stringTable[12])) {
            ar.setResult(user.getUserId());
         } else if (attribute.equalsIgnoreCase(CachetUserManager.stringTable[11])) {
            ar.setResult(user.getName());
         } else if (attribute.equalsIgnoreCase(CachetUserManager.stringTable[10])) {
            ar.setResult(user.getEmail());
         } else if (attribute.equalsIgnoreCase(CachetUserManager.stringTable[8])) {
            ar.setResult(user.getPseIdAsString());
         } else if (attribute.equalsIgnoreCase(CachetUserManager.stringTable[9])) {
            ar.setResult(String.valueOf(user.isResetPasswordOnNextLogin()));
         }
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
      return ar;
   }

   public AdministrationResult setUserAttribute(String userId, String attribute, String value) {
      return this.setUserAttribute(userId, attribute, value, false);
   }

   /**
    * Sets a user attribute if the user passes the necessary authorization check. If the set attempt
    * is not authorized, the returned AdministrationResult() indicates an error.
    * 
    * @param value The new value.
    */
   public AdministrationResult setUserAttribute(String userId, String attribute,
         String value, boolean checkAuthorization) {
      try {
         TokenManager.getInstance().getToken(tokenKeyPrefix + userId);

         if (!checkAuthorization) {
           requireSelfOrAdmin(userId);
         }
        
         User user = administrator.getUser(userId);
         DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
         dsm.beginTransaction();
         if (attribute.equalsIgnoreCase(CachetUserManager.stringTable[11])) {
            user.setName(currentUserId, value);
         } else if (attribute.equalsIgnoreCase(CachetUserManager.stringTable[10])) {
            user.setEmail(currentUserId, value);
         } else if (attribute.equalsIgnoreCase(CachetUserManager.stringTable[8])) {
            user.setPseId(currentUserId, value);
         } else if (attribute.equalsIgnoreCase(CachetUserManager.stringTable[9])) {
            user.setResetPasswordOnNextLogin(currentUserId, java.lang.Boolean.valueOf(value));
         } else {
            AdministrationResult ar = new AdministrationResult();
            ar.setError(true);
            ar.setMessage(CachetUserManager.stringTable[39] + attribute);
            dsm.rollback();
            return ar;
         }
         administrator.modifyUser(user);
         dsm.commit();
         // flush the cached user only when the Cachet user authority is in use
         UserAuthority ua = ProviderRegistry.getUserAuthority();
         if (ua instanceof CachetUserAuthority) {
            CachetUserAuthority.getCacheManager().flushUser(userId, false);
         }

      } catch (Exception ex) {
         logger.error(ex, ex);
         return errorResult(ex);
      } finally {
         TokenManager.getInstance().returnToken(tokenKeyPrefix + userId);
      }
      return new AdministrationResult();
   }

   /**
    * Gets all the userAttributes for the specified user. The result is a Map of key-value
    * pairs where the key is the attribute name.
    */
   public AdministrationResult getUserAttributes(String userIdString) {
      User user = null;
      try {
         requireSelfOrAdmin(userIdString);
         user = administrator.getUser(userIdString);
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
      Map attributes = new HashMap();
      attributes.put(CachetUserManager.stringTable[12], user.getUserId());
      attributes.put(CachetUserManager.stringTable[11], user.getName());
      attributes.put(CachetUserManager.stringTable[10], user.getEmail());
      attributes.put(CachetUserManager.stringTable[8], user.getPseIdAsString());
      attributes.put(CachetUserManager.stringTable[9], String.valueOf(user
            .isResetPasswordOnNextLogin()));
      AdministrationResult ar = new AdministrationResult();
      ar.setResult(attributes);
      return ar;
   }

   /**
    * Adds the new group if and only if the user passes the necessary authorization check. If the add
    * attempt succeeds, the returned AdministrationResult() contains the <code>Group</code>.
    * @param description The description of the group.
    * @param systemResources A list of system resources the group users can access.
    */
   public AdministrationResult addGroup(String group, String description, Collection<String> systemResources) {
      try {
         requireAdmin();
         Group g = new Group(group, description, systemResources);
         administrator.addGroup(currentUserId, g);
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(g);
         CacheFlushMessenger.broadcastMessage(FlushMessage.flushAllUsers); 
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }

   /**
    * Removes the group if and only if the user passes the necessary authorization check. If the
    * remove attempt is not authorized or otherwise fails, the returned AdministrationResult()
    * indicates an error.
    */
   public AdministrationResult removeGroup(String group) {
      try {
         requireAdmin();
         administrator.removeGroup(currentUserId, group);
         CacheFlushMessenger.broadcastMessage(FlushMessage.flushAllUsers); 
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
      return new AdministrationResult();
   }

   /**
    * Adds the user to the group specified if and only if the user passes the necessary authorization
    * check. If the add attempt is not authorized or otherwise fails, the returned
    * AdministrationResult() indicates an error and contains the error message.
    */
   public AdministrationResult addUserToGroup(String userIdString, String group) {
      try {
         requireAdmin();
         Group g = administrator.getGroup(group);
         User u = administrator.getUser(userIdString);
         DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
         dsm.beginTransaction();
         g.addUser(u);
         administrator.modifyGroup(currentUserId, g);
         dsm.commit();
         com.elronor.cachet.administration.Administrator.addAuditTrail(userIdString,
               EventType.Security_User_UserUpdated,
               CachetUserManager.stringTable[5], currentUserId,
               CachetUserManager.stringTable[36], g.getName(), 
               CachetUserManager.stringTable[4], userIdString);
         CacheFlushMessenger.broadcastMessage(FlushMessage.flushUser.toString() + userIdString);
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
      return new AdministrationResult();
   }

   /**
    * Removes the user from the group specified if and only if the user passes the necessary
    * authorization check. If the removal attempt is not authorized or otherwise fails, the returned
    * AdministrationResult() indicates an error and contains the error message.
    */
   public AdministrationResult removeUserFromGroup(String userIdString, String group) {
      try {
         requireAdmin();
         Group g = administrator.getGroup(group);
         User u = administrator.getUser(userIdString);
         DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
         dsm.beginTransaction();
         g.removeUser(u);
         administrator.modifyGroup(currentUserId, g);
         dsm.commit();

         com.elronor.cachet.administration.Administrator.addAuditTrail(userIdString,
               EventType.Security_User_UserUpdated,
               CachetUserManager.stringTable[5], currentUserId,
               CachetUserManager.stringTable[6], g.getName(), 
               CachetUserManager.stringTable[4], userIdString);
         CacheFlushMessenger.broadcastMessage(FlushMessage.flushUser.toString() + userIdString);
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
      return new AdministrationResult();
   }

   /**
    * Adds the permission specified to the group.
    */
   public AdministrationResult addPermissionToGroup(String group, String permission) {
      try {
         requireAdmin();
         Group g = administrator.getGroup(group);

         DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
         dsm.beginTransaction();
         g.addResource(permission);
         administrator.modifyGroup(currentUserId, g);
         dsm.commit();
         CacheFlushMessenger.broadcastMessage(FlushMessage.flushAllUsers); 
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
      return new AdministrationResult();
   }

   /**
    * Removes the permission specified from the group.
    */
   public AdministrationResult removePermissionFromGroup(String group, String permission) {
      try {
         requireAdmin();
         Group g = administrator.getGroup(group);

         DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
         dsm.beginTransaction();
         g.removeResource(permission);
         administrator.modifyGroup(currentUserId, g);
         dsm.commit();
         CacheFlushMessenger.broadcastMessage(FlushMessage.flushAllUsers); 
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
      return new AdministrationResult();
   }

   /**
    * Returns the number of times a user can fail to login before their account
    * is disabled.
    */
   public AdministrationResult getLoginRetries() {
      AdministrationResult ar = new AdministrationResult();
      try {
         requireAdmin();
         ar.setResult(administrator.getLoginRetries());
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Returns how long a user/session can remain inactive before it expires.
    * @return how long a user/session can remain inactive before it expires
    */
   public AdministrationResult getSessionLength() {
      try {
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.getSessionLength());
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Gets the amount of time before a user is automatically unlocked.
    * @return the amount of time before a user is automatically unlocked
    */
   public AdministrationResult getLockoutLength() {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.getLockoutLength());
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Gets the amount of days entries stay in the audit tables before they are
    * purged. 
    * @return the amount of days entries stay in the audit tables before they are
    * purged
    */
   public AdministrationResult getAuditRetentionDays() {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.getAuditRetentionDays());
         return ar;
      } catch (Exception e) {
         logger.debug(e);
         return errorResult(e);
      }
   }
   
   /**
    * Indicates whether a user is allowed to have multiple concurrent sessions.
    * @return whether a user is allowed to have multiple concurrent sessions
    */
   public AdministrationResult isAllowConcurrentSessions() {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.isAllowConcurrentSessions());
         return ar;
      } catch (Exception e) {
         logger.debug(e);
         return errorResult(e);
      }
   }
   
   /**
    * Gets the minimum length of user IDs.
    * @return the minimum length of user IDs
    */
   public AdministrationResult getUserIdMinLength() {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.getUserIdMinLength());
         return ar;
      } catch (Exception e) {
         logger.debug(e);
         return errorResult(e);
      }
   }
   
   /**
    * Gets the minimum length of user passwords.
    * @return the minimum length of user passwords
    */
   public AdministrationResult getUserPasswordMinLength() {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.getUserPasswordMinLength());
         return ar;
      } catch (Exception e) {
         logger.debug(e);
         return errorResult(e);
      }
   }
   
   /**
    * Gets the amount of previous passwords that cannot be reused by the user.
    * @return the amount of previous passwords that cannot be reused by the user
    */
   public AdministrationResult getPasswordHistoryDepth() {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.getPasswordHistoryDepth());
         return ar;
      } catch (Exception e) {
         logger.debug(e);
         return errorResult(e);
      }
   }
   
   /**
    * Gets the amount of days after which a user cannot reuse any of their 
    * previous passwords.
    * @return the amount of days after which a user cannot reuse any of their 
    * previous passwords
    */
   public AdministrationResult getPasswordHistoryDays() {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.getPasswordHistoryDays());
         return ar;
      } catch (Exception e) {
         logger.debug(e);
         return errorResult(e);
      }
   }
   
   /**
    * Gets the amount of days after which the user will be forced to reset
    * their password.
    * @return the amount of days after which the user will be forced to reset
    * their password
    */
   public AdministrationResult getPasswordResetDays() {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.getPasswordResetDays());
         return ar;
      } catch (Exception e) {
         logger.debug(e);
         return errorResult(e);
      }
   }
   
   /**
    * Indicates whether a user will be forced to reset their password after their
    * first login.
    * @return whether a user will be forced to reset their password after their
    * first login
    */
   public AdministrationResult isResetPasswordFirstLogin() {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.isResetPasswordFirstLogin());
         return ar;
      } catch (Exception e) {
         logger.debug(e);
         return errorResult(e);
      }
   }
   
   /**
    * Indicates whether or not passwords are required to contain mixed case 
    * alphabetic characters.
    * @return whether or not passwords are required to contain mixed case 
    * alphabetic characters
    */
   public AdministrationResult isRequirePasswordContainMixedAlpha() {
      try {
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.isRequirePasswordContainMixedAlpha());
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Indicates whether or not passwords are required to contain numeric 
    * characters.
    * @return whether or not passwords are required to contain numeric 
    * characters
    */
   public AdministrationResult isRequirePasswordContainNumeric() {
      try {
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.isRequirePasswordContainNumeric());
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Indicates whether or not passwords are required to contain special
    * characters. The special characters are those given by
    * getPasswordSpecialCharacters().
    * @return whether or not passwords are required to contain special characters
    */
   public AdministrationResult isRequirePasswordContainSpecialCharacters() {
      try {
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.isRequirePasswordContainSpecialCharacters());
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Gets the special characters that may be in a user's password.
    * @return the special characters that may be in a user's password
    */
   public AdministrationResult getPasswordSpecialCharacters() {
      try {
         requireAdmin();
         return this.fetchPasswordSpecialCharacters();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   private AdministrationResult fetchPasswordSpecialCharacters() {
      try {
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.getPasswordSpecialCharacters());
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Gets the amount of days inactivity after which a user will be automatically 
    * disabled.
    * @return amount of days inactivity after which a user will be automatically 
    * disabled
    */
   public AdministrationResult getInactiveUserDisableDays() {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.getInactiveUserDisableDays());
         return ar;
      } catch (Exception e) {
         logger.debug(e);
         return errorResult(e);
      }
   }
   
   /**
    * Indicates whether all users will be forced to reset their password on the 
    * next login.
    * @return whether all users will be forced to reset their password on the 
    * next login
    */
   public AdministrationResult isAllUsersResetPasswordsNextLogin() {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.isAllUsersResetPasswordsNextLogin());
         return ar;
      } catch (Exception e) {
         logger.debug(e);
         return errorResult(e);
      }
   }

   /**
    * Sets number of times a user can fail to login before their account
    * is disabled.
    */
   public AdministrationResult setLoginRetries(int loginRetries) {
      try {
         requireAdmin();
         administrator.setLoginRetries(currentUserId, loginRetries);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets how long a user/session can remain inactive before it expires.
    */
   public AdministrationResult setSessionLength(int sessionLength) {
      try {
         requireAdmin();
         administrator.setSessionLength(currentUserId, sessionLength);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets the amount of time before a user is automatically unlocked.
    */
   public AdministrationResult setLockoutLength(int lockoutLength) {
      try {
         requireAdmin();
         administrator.setLockoutLength(currentUserId, lockoutLength);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets the amount of days entries stay in the audit tables before they are
    * purged. 
    */
   public AdministrationResult setAuditRetentionDays(int auditRetentionDays) {
      try {
         requireAdmin();
         administrator.setAuditRetentionDays(currentUserId, auditRetentionDays);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets whether a user is allowed to have multiple concurrent sessions.
    */
   public AdministrationResult setAllowConcurrentSessions(boolean allowConcurrentSessions) {      
      try {
         requireAdmin();
         administrator.setAllowConcurrentSessions(currentUserId, allowConcurrentSessions);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets the minimum length of user IDs.
    */
   public AdministrationResult setUserIdMinLength(int userIdMinLength) {
      try {
         requireAdmin();
         administrator.setUserIdMinLength(currentUserId, userIdMinLength);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets the minimum length of user passwords.
    */
   public AdministrationResult setUserPasswordMinLength(int userPasswordMinLength) {
      try {
         requireAdmin();
         administrator.setUserPasswordMinLength(currentUserId, userPasswordMinLength);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets the amount of previous passwords that cannot be reused by the user.
    */
   public AdministrationResult setPasswordHistoryDepth(int passwordHistoryDepth) {
      try {
         requireAdmin();
         administrator.setPasswordHistoryDepth(currentUserId, passwordHistoryDepth);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets the amount of days after which a user cannot reuse any of their 
    * previous passwords.
    */
   public AdministrationResult setPasswordHistoryDays(int passwordHistoryDays) {
      try {
         requireAdmin();
         administrator.setPasswordHistoryDays(currentUserId, passwordHistoryDays);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets the amount of days after which the user will be forced to reset
    * their password.
    */
   public AdministrationResult setPasswordResetDays(int passwordResetDays) {
      try {
         requireAdmin();
         administrator.setPasswordResetDays(currentUserId, passwordResetDays);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets whether a user will be forced to reset their password after their
    * first login.
    */
   public AdministrationResult setResetPasswordFirstLogin(boolean resetPasswordFirstLogin) {
      try {
         requireAdmin();
         administrator.setResetPasswordFirstLogin(currentUserId, resetPasswordFirstLogin);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets whether or not passwords are required to contain mixed case alphabetic
    * characters.
    */
   public AdministrationResult setRequirePasswordContainMixedAlpha(boolean requirePasswordContainMixedAlpha) {
      try {
         requireAdmin();
         administrator.setRequirePasswordContainMixedAlpha(currentUserId, requirePasswordContainMixedAlpha);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets whether or not passwords are required to contain numeric characters.
    */
   public AdministrationResult setRequirePasswordContainNumeric(boolean requirePasswordContainNumeric) {
      try {
         requireAdmin();
         administrator.setRequirePasswordContainNumeric(currentUserId, requirePasswordContainNumeric);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets whether or not passwords are required to contain special characters.
    */
   public AdministrationResult setRequirePasswordContainSpecialCharacters(boolean requirePasswordContainSpecialCharacters) {
      try {
         requireAdmin();
         administrator.setRequirePasswordContainSpecialCharacters(currentUserId, requirePasswordContainSpecialCharacters);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets the special characters that may be in a user's password.
    */
   public AdministrationResult setPasswordSpecialCharacters(String passwordSpecialCharacters) {
      try {
         requireAdmin();
         administrator.setPasswordSpecialCharacters(currentUserId, passwordSpecialCharacters);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets the amount of days inactivity after which a user will be automatically 
    * disabled.
    */
   public AdministrationResult setInactiveUserDisableDays(int inactiveUserDisableDays) {
      try {
         requireAdmin();
         administrator.setInactiveUserDisableDays(currentUserId, inactiveUserDisableDays);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Sets whether all users will be forced to reset their password on the 
    * next login.
    */
   public AdministrationResult setAllUsersResetPasswordsNextLogin(boolean allUsersResetPasswordsNextLogin) {
      try {
         requireAdmin();
         administrator.setAllUsersResetPasswordsNextLogin(currentUserId, allUsersResetPasswordsNextLogin);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }

   /**
    * Returns whether the current user is an administrator.
    */
   public AdministrationResult isAdministrator() {
      AdministrationResult ar = new AdministrationResult();
      ar.setResult(isCurrentAdmin ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);
      return ar;

   }

   /**
    * Unlocks the user specified.
    */
   public AdministrationResult unlockUser(String userIdString) {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(java.lang.Boolean.valueOf(administrator.unlockUser(currentUserId,
               userIdString)));
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }

   /**
    * Locks out the user account and flushes the user from the cache.
    */
   public AdministrationResult lockoutUser(String userIdString) {
      try {
         requireAdmin();
         administrator.lockoutUser(currentUserId, userIdString);
         CacheFlushMessenger.broadcastMessage(FlushMessage.flushUser.toString() + userIdString);
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
      return new AdministrationResult();
   }

   /**
    * Allows administrators to enable or disable a user.
    */
   public AdministrationResult setUserEnabled(String userIdString, boolean isEnabled) {
      try {
         requireAdmin();
         administrator.setUserEnabled(currentUserId, userIdString, isEnabled);
         CacheFlushMessenger.broadcastMessage(FlushMessage.flushUser.toString() + userIdString); 
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
      return new AdministrationResult();
   }

   /**
    * Returns true if the user is disabled
    */
   public AdministrationResult isDisabled(String userIdString) {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(java.lang.Boolean.valueOf(administrator.isDisabled(userIdString)));
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }

   /**
    * Changes the password of the user. Changing the password of another user requires an
    * administrator.
    */
   public AdministrationResult changePassword(String userIdString, String currentPassword, String newPassword, final boolean checkCurrentPassword) {
      return this.changePassword(userIdString, currentPassword, newPassword, checkCurrentPassword, false);
   }
   
   public AdministrationResult changePassword(String userIdString, String currentPassword, String newPassword, final boolean checkCurrentPassword, final boolean checkAuthorization) {
      try {
         if (!currentUserId.equals(userIdString) && !checkAuthorization) {
            requireAdmin();
         }
         this.verifyCurrentPassword(userIdString, currentPassword, checkCurrentPassword);
         this.validatePassword(newPassword, userIdString);
         administrator.changePassword(currentUserId, userIdString, newPassword);
         CacheFlushMessenger.broadcastMessage(FlushMessage.flushUser.toString() + userIdString);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   private void verifyCurrentPassword(String userId, String currentPassword, final boolean checkCurrentPassword) {
      if (checkCurrentPassword) {
         if (currentPassword == null || currentPassword.length() == 0) {
            throw new RuntimeException(CachetUserManager.stringTable[37]);
         }
         User user = Finder.findUser(userId);
         if (!user.getPassword().equals(Password.create(currentPassword))) {
            throw new RuntimeException(CachetUserManager.stringTable[38]);
         }
      }
   }
   
   /**
    * Changes the password of the current user.
    */
   public AdministrationResult changePassword(String newPassword, String currentPassword, final boolean checkCurrentPassword) {
      try {
         requireAdmin();
         this.verifyCurrentPassword(currentUserId, currentPassword, checkCurrentPassword);
         administrator.changePassword(currentUserId, currentUserId, newPassword);
         CacheFlushMessenger.broadcastMessage(FlushMessage.flushUser.toString() + currentUserId);
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }

   /**
    * Returns a list of all the defined groups in Cachet
    * @return AdministrationResult whose result is a List
    */
   public AdministrationResult getGroups() {
      try {
         DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
         Collection c = dsm.createQuery(Group.class).execute();
         List l = new ArrayList(c.size());
         l.addAll(c);
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(l);
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }

   /**
    * Returns the specified group.
    * @return Group
    */
   public AdministrationResult getGroup(String groupString) {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(administrator.getGroup(groupString));
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }

   /**
    * Modifies the specified group.
    */
   public AdministrationResult modifyGroup(Group g) {
      try {
         requireAdmin();
         DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
         dsm.beginTransaction();
         administrator.modifyGroup(currentUserId, g);
         dsm.commit();
         CacheFlushMessenger.broadcastMessage(FlushMessage.flushAllUsers); 
         return new AdministrationResult();
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }
   
   /**
    * Gets all groups for the username specified - if we are authorized to do so....
    * @return java.util.Set of com.elronor.cachet.administration.Group objects
    */
   public AdministrationResult getGroups(String userIdString) {
      try {
         requireAdmin();
         Set groups = administrator.getUser(userIdString).getGroups();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(groups);
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }

   /**
    * Get whether or not the user is locked out.
    */
   public AdministrationResult isLockedOut(String userIdString) {
      try {
         requireAdmin();
         AdministrationResult ar = new AdministrationResult();
         ar.setResult(java.lang.Boolean.valueOf(administrator.isLockedout(userIdString)));
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }

   private AdministrationResult errorResult(Exception e) {
      AdministrationResult ar = new AdministrationResult();
      ar.setError(true);
      ar.setMessage(e.toString());
      ar.setResult(e);
      return ar;
   }

   public AdministrationResult getUserPreference(String userId, String path, String name) {
      AdministrationResult ar = new AdministrationResult();
      try {
         requireSelfOrAdmin(userId);
         ar.setResult(administrator.getUser(userId).getPreference(path, name));
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }

   public AdministrationResult setUserPreference(String userIdString, String path, String name, String value) {
      try {
         TokenManager.getInstance().getToken(tokenKeyPrefix + userIdString);

         AdministrationResult ar = new AdministrationResult();
         DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
         try {
            requireSelfOrAdmin(userIdString);
            User user = administrator.getUser(userIdString);
            boolean isTransactional = dsm.isTransactional(user);
            dsm.beginTransaction();
            if (isTransactional == false) {
               dsm.refresh(user);
            }
            Preference pref = user.getPreference(path, name);
            if (pref == null || pref.getValue() == null || !pref.getValue().equals(value)) {
               if (pref != null && dsm.isTransactional(pref) == false) {
                  dsm.refresh(pref);
               }
               if (StringUtil.isNullEmptyOrBlank(value)) {
                  if (pref != null) {
                     user.removePreference(pref);
                  }
               } else {
                  Preference newPref = new Preference(user, path, name, value);
                  user.addPreference(newPref);
               }
               administrator.modifyUser(user);
               dsm.commit();
            } else {
               ar.setResult(user.getPreferences(path));
               dsm.commit();
               return ar;
            }

            if (name.equals(CachetUserManager.stringTable[24])) {
               com.elronor.cachet.administration.Administrator.addAuditTrail(userIdString,
                     EventType.Security_User_UserUpdated,
                     CachetUserManager.stringTable[5], currentUserId,
                     CachetUserManager.stringTable[23], value, 
                     CachetUserManager.stringTable[4], userIdString);
            }

            ar.setResult(user.getPreferences(path));
            return ar;
         } catch (Exception ex) {
            if (dsm.isTransactional()) {
               dsm.rollback();
            }
            logger.debug(null, ex);
            return errorResult(ex);
         }
      } finally {
         TokenManager.getInstance().returnToken(tokenKeyPrefix + userIdString);
      }
   }

   public AdministrationResult removeUserPreference(String userIdString, String path,
         String name, String value) {
      AdministrationResult ar = new AdministrationResult();
      try {
         requireSelfOrAdmin(userIdString);
         User user = administrator.getUser(userIdString);
         DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
         dsm.beginTransaction();
         Preference pref = new Preference(user, path, name, value);
         user.removePreference(pref);
         administrator.modifyUser(user);
         dsm.commit();
         ar.setResult(user.getPreferences(path));
         return ar;
      } catch (Exception ex) {
         logger.debug(ex);
         return errorResult(ex);
      }
   }

   private void requireSelfOrAdmin(String userId) {
      if (!currentUserId.equals(userId)) {
         requireAdmin();
      }
   }

   private void requireAdmin() {
      if (!isCurrentAdmin) {
         throw new RuntimeException(currentUserId + CachetUserManager.stringTable[0]);
      }
   }

   public void checkValidUserIdAndPassword(String userId, String proposedPassword)
         throws InvalidUserIdOrPasswordException, ConfigurationException {
      isValidUserId(userId);
      isValidPassword(proposedPassword, userId);
   }
   
   public void checkValidUserId(String userId) 
      throws InvalidUserIdOrPasswordException, ConfigurationException {
      isValidUserId(userId);
   }

   private void validatePassword(String proposedPassword, String userId)
         throws InvalidUserIdOrPasswordException, ConfigurationException {
      isValidPassword(proposedPassword, userId);
   }

   private boolean isValidUserId(String userId) throws InvalidUserIdOrPasswordException, ConfigurationException   {
      return checkUserIdLength(userId) && checkUserIdPrintable(userId);
   }

   private boolean isValidPassword(String password, String userId)
         throws InvalidUserIdOrPasswordException, ConfigurationException {
      return checkPasswordLength(password) && checkPasswordComplexity(password, userId) && checkPasswordHistory(password, userId);
   }
   
   
   private boolean checkPasswordHistory(String proposedPassword, String userId) throws InvalidUserIdOrPasswordException    {
      return PasswordHistory.isValidPasswordHistory(proposedPassword, userId);
   }
   
   private boolean checkUserIdLength(String userId) throws InvalidUserIdOrPasswordException, ConfigurationException {
      int minDefinedLength = administrator.getUserIdMinLength();
      if (userId.length() < minDefinedLength) {

         throw new InvalidUserIdOrPasswordException(CachetUserManager.stringTable[35]
               + minDefinedLength + CachetUserManager.stringTable[22]);
      }
      return true;
   }

   private boolean checkUserIdPrintable(String userId) throws InvalidUserIdOrPasswordException {
      if (!isPrintableString(userId)) {
         throw new InvalidUserIdOrPasswordException(CachetUserManager.stringTable[1]);
      }
      return true;
   }

   private boolean checkPasswordLength(String password) throws InvalidUserIdOrPasswordException, ConfigurationException{
      int minDefinedLength = administrator.getUserPasswordMinLength();
      if (password.length() < minDefinedLength) {

         throw new InvalidUserIdOrPasswordException(CachetUserManager.stringTable[21]
               + minDefinedLength + CachetUserManager.stringTable[22]);
      }
      return true;
   }

   private boolean checkPasswordComplexity(String password, String userIdStr)
         throws InvalidUserIdOrPasswordException {
      boolean valid = false;
      boolean mixedAlpha = false;
      boolean alphaNumeric = false;
      boolean specialCharacters = false;
      
      mixedAlpha = checkMixedAlpha(password);
      alphaNumeric = checkNumeric(password);
      specialCharacters = checkSpecialCharacters(password);
            
      boolean requireMixedAlpha = (Boolean)isRequirePasswordContainMixedAlpha().getResult();
      boolean requireNumeric = (Boolean)isRequirePasswordContainNumeric().getResult();
      boolean requireSpecialCharacters = (Boolean)isRequirePasswordContainSpecialCharacters().getResult();
      
      // if there is not a special characters requirement, the password must be a printable string
      if (!requireSpecialCharacters && !isPrintableString(password)) {
         throw new InvalidUserIdOrPasswordException(CachetUserManager.stringTable[16]);
      }
      
      // you must not be able to have your userId as your password
      if (containsUserId(password, userIdStr)) {
         throw new InvalidUserIdOrPasswordException(CachetUserManager.stringTable[17]);
      }

      valid = mixedAlpha && alphaNumeric && specialCharacters;
      if (!valid) {
         String errorMessage = CachetUserManager.stringTable[19];
         boolean needToAppend = false;
         
         // if we need to contain mixed alphacharacters, add that to the message
         if (requireMixedAlpha) {
            needToAppend = true;
            errorMessage += CachetUserManager.stringTable[20];
         }

         // if we need to contain numeric characters, add that to the message
         if (requireNumeric) {
            if (needToAppend) {
               errorMessage += CachetUserManager.stringTable[14];
            }
            else {
               needToAppend = true;
            }           
            errorMessage += CachetUserManager.stringTable[18];
         }
         
         // if we need to contain special characters, add that to the message
         if (requireSpecialCharacters) {
            if (needToAppend) {
               errorMessage += CachetUserManager.stringTable[14];               
            }
            else {
               needToAppend = true;
            }         
            errorMessage += CachetUserManager.stringTable[15];            
         }
                            
         throw new InvalidUserIdOrPasswordException(errorMessage);
      }

      return valid;
   }

   private boolean isPrintableString(String string) {
      boolean isPrintable = true;
      for (int i = 0; i < string.length() && isPrintable; i++) {
         char c = string.charAt(i);
         isPrintable = isPrintableChar(c);
      }
      return isPrintable;
   }

   private boolean isPrintableChar(char c) {
      return (c >= ' ' && c <= '~');
   }
   
   private boolean checkMixedAlpha(String password)
   {
      boolean isValid = true;
      
      // if we don't need to concern ourselves of mixed alpha characters, just return true
      if (!((Boolean)isRequirePasswordContainMixedAlpha().getResult())) {
         return isValid;
      }
      
      boolean firstMatch = Pattern.matches(CachetUserManager.stringTable[2], password);      
      boolean secondMatch = Pattern.matches(CachetUserManager.stringTable[3], password);

      if (!(firstMatch && secondMatch)) {
         isValid = false;
      }

      return isValid;
   }

   private boolean checkNumeric(String password)
   {
      // if we don't need to concern ourselves of numerical characters, just return true
      if (!((Boolean)isRequirePasswordContainNumeric().getResult())) {
         return true;
      }
            
      boolean matches = Pattern.matches(CachetUserManager.stringTable[13], password);
      return matches;	   
   }
   
   private boolean checkSpecialCharacters(String password)
   {
      // if we don't need to concern ourselves of special characters, just return true
      if (!((Boolean)isRequirePasswordContainSpecialCharacters().getResult())) {
         return true; 
      }

      boolean valid = false;
      
      // let's get the defined list of special characters
      String specialCharacters = (String)fetchPasswordSpecialCharacters().getResult();
      
      // if any of the defined characters exist in our password, we're true
      for (int idx = 0; idx < specialCharacters.length(); idx++) {
         char c = specialCharacters.charAt(idx);
         if (-1 < password.indexOf(c)) {
            valid = true;
            break;
         }         
      }
      return valid;
   }
   
   private boolean containsUserId(String password, String userId) {
      return -1 < password.indexOf(userId);
   }
   private static String[] stringTable = new String[40];
   static {
      int idx = 0;
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
      stringTable[idx++] = xorDecode(xorToChars(""));
   }
   private static Logger logger = Logger.getLogger(xorDecode(xorToChars("")));

   private static char[] xorToChars(String encoded) {
      char[] result = encoded.toCharArray();
      if (result.length == 1) {
         result[0] ^= 'P';
      }
      return result;
   }

   private static String xorDecode(char[] encoded) {
      int[] magicBytes = { '{', '>', 'M', 'U', 'P' };
      for (int i = 0, length = encoded.length; i < length; i++) {
         encoded[i] ^= magicBytes[i % 5];
      }
      return (new String(encoded)).intern();
   }
}
