/*
 * Connects the application's UserAuthority contract to an access-management client (AMApi), so
 * that logins, sessions, roles, permissions and profile data come from that service. Calls for one
 * designated internal user id, and for session keys issued to that user, go to the internal
 * UserAuthority from ProviderRegistry. Every other session is a Cookie kept in the CookieJar
 * singleton; login builds it from a JAAS LoginContext, and later calls look it up by session key
 * or user id. Static state is shared by all instances: the set of internal session keys, the
 * lazily built AMApi, and component and host settings that buildConfiguration overwrites and
 * createPrivilege reads. The API is initialized on the first domain lookup, which login and
 * authenticate trigger before any JAAS login context is created.
 */
package com.elronor.amintegration;

import com.dalrolia.passport.am.api.AMApi;
import com.dalrolia.passport.am.api.AMClientApi;
import com.dalrolia.passport.am.api.AMConfiguration;
import com.dalrolia.passport.am.api.context.AMContext;
import com.dalrolia.passport.am.api.jaas.ClientAMCallbackHandler;
import com.dalrolia.passport.am.api.service.AMAuthorizationModule;
import com.dalrolia.passport.am.api.service.AMUserProfile;
import com.dalrolia.passport.am.core.AMException;
import com.dalrolia.passport.am.core.conditions.AMPropertyBuilder;
import com.dalrolia.passport.am.core.conditions.IPropertyBuilder;
import com.dalrolia.passport.am.core.object.AMAction;
import com.dalrolia.passport.am.core.object.AMDomain;
import com.dalrolia.passport.am.core.object.AMResource;
import com.dalrolia.passport.am.core.object.AMRole;
import com.dalrolia.passport.am.core.security.jaas.provider.PasswordAuthenticationInfoProvider;
import com.dalrolia.passport.am.core.security.permission.AMPrivilege;
import com.dalrolia.passport.log.message.ServerMessages;
import com.dalrolia.passportintegration.configuration.PassPortIntegrationConfiguration;
import com.dalrolia.util.StringUtil;
import com.elronor.common.security.ProviderRegistry;
import com.elronor.common.security.UserAuthority;
import com.elronor.common.security.exception.AuthenticationException;
import com.elronor.common.security.exception.AuthorizationException;
import com.elronor.common.security.exception.ConfigurationException;
import com.elronor.common.security.exception.InvalidUserIdOrPasswordException;
import com.elronor.common.security.exception.SessionExpiredException;
import com.elronor.common.security.exception.SessionNotFoundException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Each public method first decides between the internal authority and an AM-backed Cookie, then
 * turns AM failures into the UserAuthority exception types or into null, false or empty results.
 */
public class PassPortUserAuthority implements UserAuthority
{
  /**
   * String forms (via Cookie.toString) of the session keys issued by the internal UserAuthority.
   */
  private static Set<String> internalSessions = Collections.synchronizedSet(new HashSet<String>());

  /**
   * General logger for session, login and lookup events; its name is built by decodeString when
   * the class loads.
   */
  private static final Logger logger = Logger.getLogger(
      decodeString(charsOf("")));
  /**
   * Separate logger for call-stack traces of the methods that only record their calls; those
   * traces are built only when this logger has debug enabled.
   */
  private static final Logger traceLogger = Logger.getLogger(
          decodeString(charsOf("")));
  /**
   * Message fragments and fixed names, looked up by index; the methods concatenate them with user
   * ids, session keys and counts, so an index must keep its meaning wherever it is used.
   */
  private static String[] strings = new String[] {
                  /* 0 */                decodeString(charsOf("")),
                  /* 1 */                decodeString(charsOf("")),
                  /* 2 */                decodeString(charsOf("")),
                  /* 3 */                decodeString(charsOf("")),
                  /* 4 */                decodeString(charsOf("")),
                  /* 5 */                decodeString(charsOf("")),
                  /* 6 */                decodeString(charsOf("")),
                  /* 7 */                decodeString(charsOf("")),
                  /* 8 */                decodeString(charsOf("")),
                  /* 9 */                decodeString(charsOf("")),
                  /* 10 */               decodeString(charsOf("")),
                  /* 11 */               decodeString(charsOf("")),
                  /* 12 */               decodeString(charsOf("")),
                  /* 13 */               decodeString(charsOf("")),
                  /* 14 */               decodeString(charsOf("")),
                  /* 15 */               decodeString(charsOf("")),
                  /* 16 */               decodeString(charsOf("")),
                  /* 17 */               decodeString(charsOf("")),
                  /* 18 */               decodeString(charsOf("")),
                  /* 19 */               decodeString(charsOf("")),
                  /* 20 */               decodeString(charsOf("")),
                  /* 21 */               decodeString(charsOf("")),
                  /* 22 */               decodeString(charsOf("")),
                  /* 23 */               decodeString(charsOf("")),
                  /* 24 */               decodeString(charsOf("")),
                  /* 25 */               decodeString(charsOf("")),
                  /* 26 */               decodeString(charsOf("")),
                  /* 27 */               decodeString(charsOf("")),
                  /* 28 */               decodeString(charsOf("")),
                  /* 29 */               decodeString(charsOf("")),
                  /* 30 */               decodeString(charsOf("")),
                  /* 31 */               decodeString(charsOf("")),
                  /* 32 */               decodeString(charsOf("")),
                  /* 33 */               decodeString(charsOf("")),
                  /* 34 */               decodeString(charsOf("")),
                  /* 35 */               decodeString(charsOf("")),
                  /* 36 */               decodeString(charsOf("")),
                  /* 37 */               decodeString(charsOf("")),
                  /* 38 */               decodeString(charsOf("")),
                  /* 39 */               decodeString(charsOf("")),
                  /* 40 */               decodeString(charsOf("")),
                  /* 41 */               decodeString(charsOf("")),
                  /* 42 */               decodeString(charsOf("")),
                  /* 43 */               decodeString(charsOf("")),
                  /* 44 */               decodeString(charsOf("")),
                  /* 45 */               decodeString(charsOf("")),
                  /* 46 */               decodeString(charsOf("")),
                  /* 47 */               decodeString(charsOf("")),
                  /* 48 */               decodeString(charsOf("")),
                  /* 49 */               decodeString(charsOf("")),
                  /* 50 */               decodeString(charsOf("")),
                  /* 51 */               decodeString(charsOf("")),
                  /* 52 */               decodeString(charsOf("")),
                  /* 53 */               decodeString(charsOf("")),
                  /* 54 */               decodeString(charsOf("")),
                  /* 55 */               decodeString(charsOf("")),
                  /* 56 */               decodeString(charsOf("")),
                  /* 57 */               decodeString(charsOf("")),
                  /* 58 */               decodeString(charsOf("")),
  };

  /**
   * Checks a password without opening a session: the internal user goes to the internal authority,
   * and every other user is checked through the authentication module of an arbitrary existing
   * Cookie.
   */
  public boolean authenticate(String userId, String password)
  {
    if (isInternalUser(userId))
    {
      return getInternalAuthority().authenticate(userId, password);
    }
    // anyCookie is only borrowed for its authentication module, so an external user cannot be
    // authenticated here until at least one AM session exists; with none, the result is false.
    Cookie cookie = getCookieJar().anyCookie();
    if (cookie == null)
    {
      logger.warn(strings[49] +
              userId +
              '\'');
      return false;
    }

    try
    {
      // createAuthenticationInfoProvider can itself fail when the domain is unknown or the API
      // cannot be configured; the catch below turns those failures into false as well.
      return cookie.getAuthenticationModule().authenticate(createAuthenticationInfoProvider(userId, password));
    }
    catch (Exception e)
    {
      /*
        Any exception => failure.
      */
      logger.error(strings[50] +
              userId +
              strings[48],
              e);
      return false;
    }
  }

  /**
   * Returns the e-mail address of the session's own user; an unknown key raises
   * SessionNotFoundException, and any other AM error raises SessionExpiredException.
   */
  public String getEmailAddress(byte[] sessionKey) throws AuthenticationException
  {
    if (isInternalSession(sessionKey))
    {
      return getInternalAuthority().getEmailAddress(sessionKey);
    }

    // CookieJar is keyed here by the raw session key that login returned.
    Cookie cookie = getCookieJar().get(sessionKey);
    if (cookie == null)
    {
      String msg = strings[38] + Cookie.toString(sessionKey);
      logger.warn(msg);
      throw new SessionNotFoundException(msg);
    }
    try
    {
      AMUserProfile userProfile = cookie.getUserProfile();
      return userProfile.getUserInfo().getEmail();
    }
    catch (AMException e)
    {
      String msg = strings[40] + Cookie.toString(sessionKey);
      // Irretrievable external-store data is only logged at debug level and yields null.
      if (e.getMsgEntry() != null && e.getMsgEntry().getId() == ServerMessages.IRRETRIEVABLE_EXTERNALSTORE_DATA.getId())
      {
        if (logger.isDebugEnabled())
        {
          logger.debug(msg + strings[39], e);
        }
      }
      else
      {
        // Every AM error other than irretrievable external-store data is treated as an ended
        // session.
        logger.error(msg, e);
        throw new SessionExpiredException(msg, e);
      }
      return null;
    }
  }

  /**
   * Looks up another user's e-mail through the caller's session; unlike the one-argument form, it
   * goes straight to the CookieJar and raises AuthenticationException on AM errors.
   */
  public String getEmailAddress(byte[] sessionKey, String userId)
          throws AuthenticationException, AuthorizationException
  {
    Cookie cookie = getCookieJar().get(sessionKey);
    if (cookie == null)
    {
      String msg = strings[57] +
              userId +
              strings[36] +
              Cookie.toString(sessionKey);
      logger.warn(msg);
      throw new SessionNotFoundException(msg);
    }
    try
    {
      AMUserProfile userProfile = cookie.getUserProfile();
      // getUserInfoAs receives the value Util.getUser derives from userId, not the full userId
      // string.
      return userProfile.getUserInfoAs(Util.getUser(userId)).getEmail();
    }
    catch (AMException e)
    {
      String msg = strings[58] +
              userId +
              strings[42] +
              Cookie.toString(sessionKey);
      // Irretrievable external-store data is only logged at debug level and yields null.
      if (e.getMsgEntry() != null && e.getMsgEntry().getId() == ServerMessages.IRRETRIEVABLE_EXTERNALSTORE_DATA.getId())
      {
        if (logger.isDebugEnabled())
        {
          logger.debug(msg + strings[39], e);
        }
      }
      else
      {
        logger.error(msg, e);
        throw new AuthenticationException(msg, e);
      }
      return null;
    }
  }

  /**
   * Lists the permission names of the session's own user; passing a null user to
   * collectPermissions selects getAllPrivileges over getAllPrivilegesAs.
   */
  public List<String> getPermissions(byte[] sessionKey) throws AuthenticationException
  {
    if (isInternalSession(sessionKey))
    {
      return getInternalAuthority().getPermissions(sessionKey);
    }

    Cookie cookie = getCookieJar().get(sessionKey);
    if (cookie == null)
    {
      String msg = strings[54] +
              Cookie.toString(sessionKey);
      logger.warn(msg);
      throw new SessionNotFoundException(msg);
    }

    return collectPermissions(cookie, null);
  }

  /**
   * Lists another user's permissions as seen from the caller's session; an unknown key raises
   * SessionNotFoundException before any AM call.
   */
  public List<String> getPermissions(byte[] sessionKey, String userId)
          throws ConfigurationException, SessionExpiredException
  {
    Cookie cookie = getCookieJar().get(sessionKey);
    if (cookie == null)
    {
      String msg = strings[24] +
              userId +
              strings[36] +
              Cookie.toString(sessionKey);
      logger.warn(msg);
      throw new SessionNotFoundException(msg);
    }
    return collectPermissions(cookie, userId);
  }

  /**
   * Lists the role names of the session's own user, routing internal sessions to the internal
   * authority first.
   */
  public List<String> getRoles(byte[] sessionKey) throws AuthenticationException
  {
    if (isInternalSession(sessionKey))
    {
      return getInternalAuthority().getRoles(sessionKey);
    }

    Cookie cookie = getCookieJar().get(sessionKey);
    if (cookie == null)
    {
      String msg = strings[6] +
              Cookie.toString(sessionKey);
      logger.warn(msg);
      throw new SessionNotFoundException(msg);
    }
    return collectRoles(cookie, null);
  }

  /**
   * Routing is two-step: an internal target user goes wholly to the internal authority, while an
   * internal caller asking about an external user borrows any AM Cookie to run the query.
   */
  public List<String> getRoles(byte[] sessionKey, String userId)
          throws AuthenticationException, AuthorizationException
  {
    if (isInternalUser(userId))
    {
      return getInternalAuthority().getRoles(sessionKey, userId);
    }

    Cookie cookie;
    if (isInternalSession(sessionKey))
    {
      // Internal session keys never have a Cookie of their own, so an arbitrary AM session is
      // used; with no AM session at all, the null check below raises SessionNotFoundException.
      cookie = getCookieJar().anyCookie();
    }
    else
    {
      cookie = getCookieJar().get(sessionKey);
    }
    if (cookie == null)
    {
      String msg = strings[37] +
              userId +
              strings[36] +
              Cookie.toString(sessionKey);
      logger.warn(msg);
      throw new SessionNotFoundException(msg);
    }
    return collectRoles(cookie, userId);
  }

  /**
   * Internal sessions get the internal authority's history; for AM sessions the call is only
   * traced and an empty list is returned.
   */
  public List<String> getSessionHistory(
          byte[] sessionKey, String userId, int preDate, int postDate)
          throws AuthenticationException, AuthorizationException
  {
    if (isInternalSession(sessionKey))
    {
      return getInternalAuthority().getSessionHistory(sessionKey, userId, preDate, postDate);
    }
    if (traceLogger.isDebugEnabled())
    {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      // The exception is never thrown; it only captures the current call stack so that the debug
      // message shows who called.
      Throwable trace = new RuntimeException();
      trace.printStackTrace(pw);
      pw.flush();
      traceLogger.debug(strings[47] + Cookie.toString(sessionKey) +
              strings[9] + userId +
              strings[45] + preDate +
              strings[46] + postDate +
              strings[8] + sw.toString());
    }
    return Collections.<String>emptyList();
  }

  /**
   * Unlike most lookups here, an unknown session key yields null instead of raising
   * SessionNotFoundException.
   */
  public String getUserId(byte[] sessionKey) throws AuthenticationException
  {
    if (isInternalSession(sessionKey))
    {
      return getInternalAuthority().getUserId(sessionKey);
    }

    Cookie cookie = getCookieJar().get(sessionKey);
    return (cookie == null ? null : cookie.getUserId());
  }

  /**
   * Records the call with a stack trace when tracing is on, and returns an empty list whatever the
   * key.
   */
  public List<String> getUserIds(byte[] sessionKey)
  {
    if (traceLogger.isDebugEnabled())
    {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      Throwable trace = new RuntimeException();
      trace.printStackTrace(pw);
      pw.flush();
      traceLogger.debug(strings[12] + Cookie.toString(sessionKey) +
              strings[8] + sw.toString());
    }
    return Collections.<String>emptyList();
  }

  public List<String> getUserIds(byte[] sessionKey, String userId)
  {
    if (traceLogger.isDebugEnabled())
    {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      Throwable trace = new RuntimeException();
      trace.printStackTrace(pw);
      pw.flush();
      traceLogger.debug(strings[12] + Cookie.toString(sessionKey) +
              strings[9] + userId +
              strings[10] + sw.toString());
    }
    return Collections.<String>emptyList();
  }

  /**
   * Same trace-and-empty-list behaviour as getUserIds, with its own message prefix.
   */
  public List<String> getUserIdsSorted(byte[] sessionKey)
  {
    if (traceLogger.isDebugEnabled())
    {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      Throwable trace = new RuntimeException();
      trace.printStackTrace(pw);
      pw.flush();
      traceLogger.debug(strings[11] + Cookie.toString(sessionKey) +
              strings[8] + sw.toString());
    }
    return Collections.<String>emptyList();
  }

  public List<String> getUserIdsSorted(byte[] sessionKey, String userId)
  {
    if (traceLogger.isDebugEnabled())
    {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      Throwable trace = new RuntimeException();
      trace.printStackTrace(pw);
      pw.flush();
      traceLogger.debug(strings[11] + Cookie.toString(sessionKey) +
              strings[9] + userId +
              strings[10] + sw.toString());
    }
    return Collections.<String>emptyList();
  }

  /**
   * Returns the user name of the session's own user; irretrievable external-store data yields
   * null, other AM errors raise AuthenticationException.
   */
  public String getUserName(byte[] sessionKey) throws AuthenticationException
  {
    if (isInternalSession(sessionKey))
    {
      return getInternalAuthority().getUserName(sessionKey);
    }
    Cookie cookie = getCookieJar().get(sessionKey);
    if (cookie == null)
    {
      String msg = strings[55] +
              Cookie.toString(sessionKey);
      logger.warn(msg);
      throw new SessionNotFoundException(msg);
    }
    try
    {
      AMUserProfile userProfile = cookie.getUserProfile();
      // Util.toString converts the profile's user name into the String that is returned.
      return Util.toString(userProfile.getUserInfo().getUsername());
    }
    catch (AMException e)
    {
      String msg = strings[56] +
              Cookie.toString(sessionKey);
      // Irretrievable external-store data is only logged at debug level and yields null.
      if (e.getMsgEntry() != null && e.getMsgEntry().getId() == ServerMessages.IRRETRIEVABLE_EXTERNALSTORE_DATA.getId())
      {
        if (logger.isDebugEnabled())
        {
          logger.debug(msg + strings[39], e);
        }
      }
      else
      {
        logger.error(msg, e);
        throw new AuthenticationException(msg, e);
      }
      return null;
    }
  }

  /**
   * Looks up another user's name through the caller's session, without checking for internal
   * sessions first.
   */
  public String getUserName(byte[] sessionKey, String userId)
          throws AuthenticationException
  {
    Cookie cookie = getCookieJar().get(sessionKey);
    if (cookie == null)
    {
      String msg = strings[43] +
              userId +
              strings[36] +
              Cookie.toString(sessionKey);
      logger.warn(msg);
      throw new SessionNotFoundException(msg);
    }

    try
    {
      AMUserProfile userProfile = cookie.getUserProfile();
      return Util.toString(userProfile.getUserInfoAs(Util.getUser(userId)).getUsername());
    }
    catch (AMException e)
    {
      String msg = strings[41] +
              userId +
              strings[42] +
              Cookie.toString(sessionKey);
      // Irretrievable external-store data is only logged at debug level and yields null.
      if (e.getMsgEntry() != null && e.getMsgEntry().getId() == ServerMessages.IRRETRIEVABLE_EXTERNALSTORE_DATA.getId())
      {
        if (logger.isDebugEnabled())
        {
          logger.debug(msg + strings[39], e);
        }
      }
      else
      {
        logger.error(msg, e);
        throw new  AuthenticationException(msg, e);
      }
      return null;
    }
  }

  /**
   * Internal sessions get a real expiry check; for AM sessions the call is traced and reported as
   * not expired.
   */
  public boolean isSessionExpired(byte[] sessionKey) throws AuthenticationException
  {
    if (isInternalSession(sessionKey))
    {
      return getInternalAuthority().isSessionExpired(sessionKey);
    }

    if (traceLogger.isDebugEnabled())
    {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      Throwable trace = new RuntimeException();
      trace.printStackTrace(pw);
      pw.flush();
      traceLogger.debug(strings[17] + Cookie.toString(sessionKey) + strings[8] + sw.toString());
    }

    return false;
  }

  /**
   * For AM sessions the result is Integer.MAX_VALUE widened to long, so callers comparing it with
   * the current time see a far-off expiry.
   */
  public long getSessionExpireTime(byte[] sessionKey)
          throws AuthenticationException
  {
    if (isInternalSession(sessionKey))
    {
      return getInternalAuthority().getSessionExpireTime(sessionKey);
    }

    if (traceLogger.isDebugEnabled())
    {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      Throwable trace = new RuntimeException();
      trace.printStackTrace(pw);
      pw.flush();
      traceLogger.debug(strings[51] + Cookie.toString(sessionKey) + strings[8] + sw.toString());
    }

    return Integer.MAX_VALUE;
  }

  /**
   * Opens a session and returns its key. The internal user's key comes from the internal authority
   * and is recorded so that later calls with that key are routed back there; other users log in
   * through JAAS and get a new Cookie.
   */
  public byte[] login(String userId, String password)
          throws AuthenticationException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug(strings[14] + userId + '\'');
    }

    if (isInternalUser(userId))
    {
      byte[] sessionKey = getInternalAuthority().login(userId, password);
      // Without this registration, later calls with this key would look in the CookieJar, find
      // nothing and raise SessionNotFoundException.
      registerInternalSession(sessionKey);
      return sessionKey;
    }

    AMContext amContext;
    try
    {
      // Building the context resolves the user's domain and so initializes the AMApi and installs
      // its JAAS configuration before the LoginContext constructor looks up its entry.
      LoginContext loginContext = createLoginContext(userId, password);
      loginContext.login(); // -- this uses the ClientAMCallbackHandler set up in createLoginContext(...)
      // The AM context is derived from the Subject that the successful login filled in, so this
      // must follow loginContext.login().
      amContext = AMApi.getContext(loginContext.getSubject());
      Cookie httpCookie = new Cookie(userId, loginContext, amContext);
      // The Cookie is stored before its key is returned, so any call made with the returned key
      // finds it.
      getCookieJar().add(httpCookie);
      if (logger.isDebugEnabled())
      {
        logger.debug(strings[13] +
                userId + strings[16] +
                Cookie.toString(httpCookie.getCookie()));
      }
      return httpCookie.getCookie();
    }
    catch (LoginException e)
    {
      String msg = strings[15] + userId + '\'';
      logger.error(msg, e);
      // A failed JAAS login is reported as invalid credentials, wrapping the cause.
      throw new InvalidUserIdOrPasswordException(msg, e);
    }
  }

  /**
   * Ends a session: internal keys are logged out and then forgotten; AM sessions log out their
   * JAAS context and leave the CookieJar. An unknown key only produces a warning.
   */
  public void logout(byte[] sessionKey) throws AuthenticationException
  {
    if (isInternalSession(sessionKey))
    {
      getInternalAuthority().logout(sessionKey);
      unregisterInternalSession(sessionKey);
      return;
    }

    Cookie cookie = getCookieJar().get(sessionKey);
    if (cookie == null)
    {
      logger.warn(strings[27] +
              Cookie.toString(sessionKey));
    }
    else
    {
      try
      {
        LoginContext loginContext = cookie.getLoginContext();
        loginContext.logout();
        // Removal happens only after logout succeeds, so a Cookie whose logout throws stays in the
        // CookieJar.
        getCookieJar().remove(cookie);
      }
      catch (LoginException e)
      {
        // The exception carries the Cookie's user id and the LoginException as its cause.
        throw new AuthenticationException(strings[28] +
                cookie.getUserId(), e);
      }
    }
  }

  /**
   * Internal sessions are purged by the internal authority; for AM sessions the call is traced and
   * reports 0 purged entries.
   */
  public int purgeSessionHistory(byte[] sessionKey, String userId, int preDate, int postDate, int maxCount)
          throws AuthenticationException, AuthorizationException
  {
    if (isInternalSession(sessionKey))
    {
      return getInternalAuthority().purgeSessionHistory(sessionKey, userId, preDate, postDate, maxCount);
    }
    if (traceLogger.isDebugEnabled())
    {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      Throwable trace = new RuntimeException();
      trace.printStackTrace(pw);
      pw.flush();
      traceLogger.debug(strings[44] + Cookie.toString(sessionKey) +
              strings[9] + userId +
              strings[45] + preDate +
              strings[46] + postDate +
              strings[46] + maxCount +
              strings[8] + sw.toString());
    }
    return 0;
  }

  /**
   * Internal sessions are refreshed by the internal authority; for AM sessions the call is only
   * traced.
   */
  public void refreshSession(byte[] sessionKey) throws AuthenticationException
  {
    if (isInternalSession(sessionKey))
    {
      getInternalAuthority().refreshSession(sessionKey);
      return;
    }

    if (traceLogger.isDebugEnabled())
    {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      Throwable trace = new RuntimeException();
      trace.printStackTrace(pw);
      pw.flush();
      traceLogger.debug(strings[7] + Cookie.toString(sessionKey) + strings[8] + sw.toString());
    }
  }

  /**
   * Finds the user's Cookie by user id and collects that user's permissions into a set, which also
   * drops duplicate names. Any failure, including no Cookie for the user, is logged and yields an
   * empty set.
   */
  public Set<String> getPermissions(String userId)
  {
    try
    {
      Cookie cookie = getCookieJar().get(userId);
      Set<String> permissions = new HashSet<String>();
      permissions.addAll(collectPermissions(cookie, userId));
      return permissions;
    }
    catch (Exception e)
    {
      String msg = strings[24] + userId + '\'';
      logger.error(msg, e);
      return Collections.emptySet();
    }
  }

  /**
   * An external user counts as authenticated when a Cookie exists for the user id and its
   * authorization module can list privileges; any AMException from that probe means false.
   */
  public boolean isAuthenticated(String userId)
  {
    if (isInternalUser(userId))
    {
      return getInternalAuthority().isAuthenticated(userId);
    }

    Cookie cookie = getCookieJar().get(userId);
    if (cookie == null)
    {
      return false;
    }

    try
    {
      // The privilege list is fetched only as a probe; its contents are discarded.
      cookie.getAuthorizationModule().getAllPrivileges();
      return true;
    }
    catch (AMException amex)
    {
      return false;
    }
  }

  /**
   * The internal user is checked by the internal authority; every other user goes through
   * checkPrivileges, which also tries two fixed permissions.
   */
  public boolean isAnyAuthorized(String userId, String[] permissions)
  {
    if (isInternalUser(userId))
    {
      return getInternalAuthority().isAnyAuthorized(userId, permissions);
    }
    return checkPrivileges(userId, permissions);
  }

  /**
   * Answers whether the user holds any of the given permissions. Two fixed permissions
   * are always checked in addition to the given ones.
   *
   * @param userId          The user in question.
   * @param permissionNames The permission names to check.
   * @return true if user has any of the permissions assigned.
   */
  private boolean checkPrivileges(String userId, String... permissionNames)
  {
    // A set is used so that a requested permission equal to one of the two fixed ones is checked
    // only once; null entries in the array are kept.
    Set<String> permissions = new HashSet<String>(Arrays.asList(permissionNames));
    permissions.add(strings[21]);
    permissions.add(strings[18]);

    // The lookup is by user id, so the result depends on the user's most recent Cookie being in
    // the CookieJar.
    AMAuthorizationModule authorizationModule = getAuthorizationModule(userId);
    if (authorizationModule == null)
    {
      logger.warn(strings[19] +
              userId +
              strings[23] + permissions);
      return false;
    }
    // HashSet order is unspecified, so the order of checks and of warnings may vary, although the
    // boolean result does not depend on it.
    for (String permissionName : permissions)
    {
      try
      {
        // The first granted permission ends the loop; a check that throws is logged and the
        // remaining names are still tried.
        if (authorizationModule.checkPrivilege(createPrivilege(permissionName)))
        {
          return true;
        }
      }
      catch (Exception e)
      {
        /*
           Any exception => failure.
        */
        logger.warn(strings[22] +
                userId +
                strings[20] +
                permissionName + '\'', e);
      }
    }
    return false;
  }

  /**
   * A single permission goes through the same path as isAnyAuthorized, so the two fixed
   * permissions also count for it.
   */
  public boolean isAuthorized(String userId, String permissionName)
  {
    if (isInternalUser(userId))
    {
      return getInternalAuthority().isAuthorized(userId, permissionName);
    }
    return checkPrivileges(userId, permissionName);
  }

  /**
   * Component identity used in AM resource names and privilege properties; these decoded defaults
   * stay in force unless buildConfiguration finds a non-null configured value.
   */
  private static String amComponentGroup = decodeString(charsOf(""));
  private static String amComponentName = decodeString(charsOf(""));
  private static String amComponentId = decodeString(charsOf(""));
  private static String amComponentVersion = decodeString(charsOf(""));
  /**
   * Host name and IP of the API side, empty until buildConfiguration copies them from the
   * AMConfiguration; createPrivilege passes both to the property builder.
   */
  private static String apiHostName = "";
  private static String apiIp = "";
  /*
   * Lazily created, shared AMApi instance.
   */
  private static AMApi amApi = null;

  /**
   * Returns the shared AMApi instance, initializing it on first use.
   *
   * @throws ConfigurationException
   */
  private static AMApi getAmApi() throws ConfigurationException
  {
    // The first check skips locking once the API exists; the second check, made inside the lock,
    // lets only the first of several racing threads run the initialization.
    if (amApi == null)
    {
      synchronized (PassPortUserAuthority.class)
      {
        // Checked again so that only one thread initializes the API.
        if (amApi == null)
        {
          try
          {
            // The instance is configured in a local variable and stored in amApi only after every
            // step has succeeded, so a failed initialization leaves amApi null and the next call
            // tries again.
            AMApi api = AMClientApi.getInstance();
            // buildConfiguration also rewrites the static component and host fields, so they hold
            // configured values from this point on.
            api.setConfiguration(buildConfiguration());
            api.configureLogger(
                    Level.ALL,
                    strings[30],
                    String.valueOf(5 * 1024 * 1024), // 5 MB
                    true,
                    5);
            api.init();
            // Installs the API's JAAS configuration process-wide, which createLoginContext relies
            // on when it creates a LoginContext by authentication-method name.
            Configuration.setConfiguration(api.getJAASConfiguration());
            amApi = api;
          }
          catch (Exception e)
          {
            // Any failure during setup, including a disabled integration, surfaces as
            // ConfigurationException with the original cause.
            String msg = strings[31];
            logger.error(msg, e);
            throw new ConfigurationException(msg, e);
          }
        }
      }
    }
    return amApi;
  }

  /**
   * Every Cookie lookup, addition and removal goes through this one shared instance.
   */
  private static CookieJar getCookieJar()
  {
    return CookieJar.getInstance();
  }
  
  /** Builds the AM configuration from the PassPort integration configuration. */
  private static AMConfiguration buildConfiguration() throws ConfigurationException
  {
    // Reads the integration settings and refuses to build a configuration when integration is
    // switched off.
    PassPortIntegrationConfiguration configuration = PassPortIntegrationConfiguration.getInstance();
    if (!configuration.isAmIntegrated())
    {
      String msg = strings[29];
      logger.error(msg);
      throw new ConfigurationException(msg);
    }
    // Each component value is replaced only when configured, so an unset value keeps its decoded
    // default and a configured one stays for the rest of the process.
    if (configuration.getAmComponentGroup() != null)
    {
      amComponentGroup = configuration.getAmComponentGroup();
    }
    if (configuration.getAmComponentName() != null)
    {
      amComponentName = configuration.getAmComponentName();
    }
    if (configuration.getAmComponentId() != null)
    {
      amComponentId = configuration.getAmComponentId();
    }
    if (configuration.getAmComponentVersion() != null)
    {
      amComponentVersion = configuration.getAmComponentVersion();
    }

    // Server host and port come straight from the integration settings, while the four component
    // values are the possibly updated static fields.
    AMConfiguration amConfiguration = new AMConfiguration();
    amConfiguration.setServerHostName(configuration.getFirstServerHostName());
    amConfiguration.setServerPort(configuration.getAmPort());
    amConfiguration.setComponentGroup(amComponentGroup);
    amConfiguration.setComponentName(amComponentName);
    amConfiguration.setComponentId(amComponentId);
    amConfiguration.setComponentVersion(amComponentVersion);

    // The API host name and IP are read back from the configuration object and kept for building
    // privilege properties later.
    apiHostName = amConfiguration.getAPIHostName();
    apiIp = amConfiguration.getAPIIp();
    return amConfiguration;
  }

  /**
   * Creates, but does not log in, a JAAS LoginContext whose entry name is the provider's
   * authentication method and whose callback handler answers from the same provider.
   */
  private LoginContext createLoginContext(String userId, String password) throws ConfigurationException, InvalidUserIdOrPasswordException
  {
    PasswordAuthenticationInfoProvider provider = createAuthenticationInfoProvider(userId, password);
    try
    {
      // A LoginException here means the JAAS configuration has no usable entry, so it is reported
      // as a configuration problem rather than bad credentials.
      LoginContext loginContext =
              new LoginContext(
                      provider.getAuthenticationMethod().toString(),
                      new ClientAMCallbackHandler(provider));
      return loginContext;
    }
    catch (LoginException e)
    {
      String msg = strings[25] + userId + '\'';
      logger.error(msg, e);
      throw new ConfigurationException(msg, e);
    }
  }

  /**
   * Builds the password credentials for AM: the user part goes in as the login, and the domain
   * part is turned into an AMDomain.
   */
  private PasswordAuthenticationInfoProvider createAuthenticationInfoProvider(
          String userId, String password)
          throws ConfigurationException, InvalidUserIdOrPasswordException
  {
    // Util.getDomain and Util.getUser derive the two parts from userId; a blank domain part
    // selects the default domain in findDomain.
    String domainName = Util.getDomain(userId);
    String userName = Util.getUser(userId);
    PasswordAuthenticationInfoProvider provider = new PasswordAuthenticationInfoProvider();
    provider.setLogin(userName);
    provider.setPassword(password);
    // findDomain may initialize the AMApi and throws InvalidUserIdOrPasswordException for an
    // unknown domain name.
    provider.setDomain(findDomain(domainName));
    return provider;
  }

  /**
   * Returns the AMDomain with the given name, or the default domain if the name is
   * null, empty or blank.
   *
   * @param domainName
   * @return the matching domain
   * @throws InvalidUserIdOrPasswordException if no domain has the given name
   */
  private AMDomain findDomain(String domainName) throws ConfigurationException, InvalidUserIdOrPasswordException
  {
    // A blank domain name means the API's default domain, which requires the API to be initialized
    // first.
    if (StringUtil.isNullEmptyOrBlank(domainName))
    {
      AMDomain defaultDomain = getAmApi().getDefaultDomain();

      if (logger.isDebugEnabled())
      {
        logger.debug(strings[2] + defaultDomain.getName() + '"');
      }

      return defaultDomain;
    }

    Collection<AMDomain> _domains = getAmApi().getDomains();
    for (AMDomain domain : _domains)
    {
      // Names are matched exactly and case-sensitively, and the first match wins.
      if (domain.getName().equals(domainName))
      {
        if (logger.isDebugEnabled())
        {
          logger.debug(strings[4] + domain.getName() + '"');
        }
        return domain;
      }
    }

    // An unknown domain is reported as a credentials problem, so login surfaces it as an invalid
    // user id or password.
    String msg = strings[3] + domainName + '"';
    logger.error(msg);
    throw new InvalidUserIdOrPasswordException(msg);
  }

  /**
   * Turns AM privileges into permission names by stripping two prefixes from each resource name. A
   * null userId lists the session user's privileges; otherwise those of the user part of userId.
   */
  private List<String> collectPermissions(Cookie cookie, String userId) throws ConfigurationException, SessionExpiredException
  {
    AMAuthorizationModule authorizationModule = cookie.getAuthorizationModule();
    try
    {
      // Both calls run inside the try, so an AMException from either becomes
      // SessionExpiredException below.
      Collection<AMPrivilege> privileges = (userId == null ?
              authorizationModule.getAllPrivileges() :
              authorizationModule.getAllPrivilegesAs(Util.getUser(userId)));
      List<String> permissionNames = new ArrayList<String>(privileges.size());
      for (AMPrivilege privilege : privileges)
      {
        String name = privilege.getResource().getName();
        /*
         * Resource names carry two ':'-separated prefixes; both are stripped to get the permission name.
         */
        String remainder = name;
        // A missing colon (-1) or a leading colon (0) both fail this check; for "grp:comp:perm"
        // the index is 3 and the remainder becomes "comp:perm".
        int colonIndex = remainder.indexOf(':');
        if (colonIndex <= 0)
        {
          String msg = strings[32] + describeUser(userId) + strings[35] + name + '\'';
          logger.error(msg);
          throw new ConfigurationException(msg);
        }
        // Continuing the example, the next colon in "comp:perm" is at 4, leaving "perm"; a name
        // with only one prefix, such as "grp:perm", has no second colon and is rejected.
        remainder = remainder.substring(colonIndex + 1);
        colonIndex = remainder.indexOf(':');
        if (colonIndex <= 0)
        {
          String msg = strings[32] + describeUser(userId) + strings[35] + name + '\'';
          logger.error(msg);
          throw new ConfigurationException(msg);
        }
        // Only the first two segments are removed, so "a:b:c:d" yields "c:d"; this mirrors the
        // group:name:permission form that createPrivilege builds.
        name = remainder.substring(colonIndex + 1);
        permissionNames.add(name);
      }
      if (logger.isDebugEnabled())
      {
        logger.debug(strings[34] +
                permissionNames.size() + strings[33] +
                describeUser(userId));
      }
      // The ConfigurationException thrown for a malformed name is not an AMException, so it passes
      // the catch below unchanged.
      return permissionNames;
    }
    catch (AMException e)
    {
      // AM errors while listing privileges are treated as an ended session.
      String msg = strings[32] + describeUser(userId);
      logger.error(msg, e);
      throw new SessionExpiredException(msg, e);
    }
  }

  /**
   * Collects role names as AM returns them, for the session user when userId is null and for the
   * user part of userId otherwise; AM errors become SessionExpiredException.
   */
  private List<String> collectRoles(Cookie cookie, String userId) throws AuthenticationException
  {
    AMUserProfile userProfile = cookie.getUserProfile();
    try
    {
      Collection<AMRole> roles = (userId == null ? userProfile.getAllRoles() : userProfile.getAllRolesAs(Util.getUser(userId)));
      List<String> roleNames = new ArrayList<String>(roles.size());
      for (AMRole role : roles)
      {
        roleNames.add(role.getName());
      }
      if (logger.isDebugEnabled())
      {
        logger.debug(strings[34] +
                roleNames.size() + strings[53] + this.describeUser(userId));
      }
      return roleNames;
    }
    catch (AMException e)
    {
      String msg = strings[52] + describeUser(userId);
      logger.error(msg, e);
      throw new SessionExpiredException(msg, e);
    }
  }

  /**
   * Produces the user wording for log messages: one fixed text for a null userId, otherwise a
   * prefix followed by the quoted userId.
   */
  private String describeUser(String userId)
  {
    return (userId == null ? strings[1] : strings[0] + userId + '\'');
  }

  /*
   * @param userId
   * @return null if no cookie can be found for userId, else the cookie's AuthorizationModule.
   */
  private AMAuthorizationModule getAuthorizationModule(String userId)
  {
    // Returns null instead of throwing when the user has no Cookie; checkPrivileges turns that
    // into a warning and false.
    Cookie cookie = getCookieJar().get(userId);
    return (cookie == null ? null : cookie.getAuthorizationModule());
  }

  /**
   * Builds the privilege to test: a resource named group:name:permission, one fixed action, and
   * properties from the component identity and API host.
   */
  private AMPrivilege createPrivilege(String permissionName)
  {
    // Uses the current static component values, so privileges built before buildConfiguration has
    // run carry the decoded defaults.
    AMResource resource = new AMResource(amComponentGroup +
            ':' + amComponentName +
            ':' + permissionName);
    Collection<AMAction> actions = new ArrayList<AMAction>();
    actions.add(new AMAction(strings[26]));
    // The property builder gets the component id, name, version and group, then the API IP and
    // host name, which are empty strings until the API has been configured.
    IPropertyBuilder propertyBuilder = AMPropertyBuilder.newPropertyBuilder(
            amComponentId, amComponentName, amComponentVersion, amComponentGroup, apiIp, apiHostName);
    return new AMPrivilege(resource, actions, propertyBuilder);
  }

  /**
   * Exactly one user id is internal; the comparison is case-sensitive, and a null userId gives
   * false.
   */
  private boolean isInternalUser(String userId)
  {
    return strings[5].equals(userId);
  }

  /**
   * Session keys are compared by their Cookie.toString form, because byte arrays use identity for
   * equals and hashCode and a fresh array with the same bytes would never match.
   */
  private boolean isInternalSession(byte[] sessionKey)
  {
    return internalSessions.contains(Cookie.toString(sessionKey));
  }

  /**
   * Called only after the internal authority has issued the key; unregisterInternalSession removes
   * it again on logout.
   */
  private void registerInternalSession(byte[] sessionKey)
  {
    internalSessions.add(Cookie.toString(sessionKey));
  }

  private void unregisterInternalSession(byte[] sessionKey)
  {
    internalSessions.remove(Cookie.toString(sessionKey));
  }

  /**
   * @return the internal UserAuthority from the ProviderRegistry.
   */
  private UserAuthority getInternalAuthority()
  {
    return ProviderRegistry.getInternalUserAuthority();
  }

  /**
   * toCharArray returns a new array, so decodeString can change it in place without affecting the
   * string literal.
   */
  private static char[] charsOf(String s)
  {
    char[] chars = s.toCharArray();
    /* tamper with the first 'char' of a string shorter than two chars */
    if (chars.length == 1) chars[0] ^= '=';
    return chars;
  }

  /**
   * Transforms the array in place, XOR-ing each char with the key char at its index modulo 5;
   * index 7, for example, uses key position 2.
   */
  private static String decodeString(char[] array)
  {
    int endIndex;
    for (int index = 0, count = array.length; (endIndex = count) > index; ++index)
    {
      array[index] ^= "f\u001e_\u001e=".charAt(index % 5);
    }
    // The result is interned, so equal decoded texts share one String instance.
    return new String(array).intern();
  }
}
