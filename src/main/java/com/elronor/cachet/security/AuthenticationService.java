/*
 * Authenticates users by user ID and password through a JAAS LoginContext, issues serialized
 * session cookies through SessionManager, and answers authorization questions by testing whether
 * the cookie's user holds a resource. Construction triggers a one-time initialization that inserts
 * any missing ConfigItem records and hands the stored session length to SessionManager; the flag
 * guarding it is static, so it is shared by every instance, and reset() clears it. authenticate()
 * runs lockout, licensed session-count and concurrent-session checks before the password is tried;
 * failed logins raise a per-user attempt count that locks the user out once it exceeds the
 * configured maximum. Cookie bytes are read through an ObjectInputStream that accepts only
 * SessionCookie's class chain, one-dimensional primitive arrays, String and the boxed primitives.
 * Log text, query field names and config keys come from a static string table decoded at class
 * load.
 */
package com.elronor.cachet.security;

import com.elronor.cachet.administration.Administrator;
import com.elronor.cachet.administration.ConfigItem;
import com.elronor.cachet.administration.SessionHistory;
import com.elronor.cachet.administration.User;
import com.elronor.cachet.security.jaas.UserIdPasswordCallbackHandler;
import com.elronor.cachet.security.session.AuthenticatedSession;
import com.elronor.cachet.security.session.SessionCookie;
import com.elronor.cachet.security.session.SessionManager;
import com.elronor.cachet.util.Finder;
import com.elronor.common.security.CycloneApp;
import com.elronor.common.security.exception.AuthenticationException;
import com.elronor.common.security.exception.ConcurrentSessionsException;
import com.elronor.common.security.exception.ConfigurationException;
import com.elronor.common.security.exception.ExpiredLicenseException;
import com.elronor.common.security.exception.InvalidUserIdOrPasswordException;
import com.elronor.common.security.exception.LicenseInvalidException;
import com.elronor.common.security.exception.MaximumSessionsException;
import com.elronor.common.security.exception.SessionExpiredException;
import com.elronor.common.security.exception.UnableToCreateSessionException;
import com.elronor.common.security.exception.UserDisabledException;
import com.elronor.common.security.exception.UserLockedOutException;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;
import com.elronor.licensing.ClusterLicense;
import com.elronor.licensing.InvalidLicenseException;
import com.elronor.licensing.LicenseExpiredException;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 * An AuthenticationService provides password-based authentication, authorization,
 * and timeout management against logged-on sessions.
 *
 */
public class AuthenticationService
{

	private static Logger logger;
	/**
	 * Static, so one successful initialize() covers all later instances; it becomes true only
	 * after SessionManager has received the session length.
	 */
	private static boolean initialized = false;

	/**
	 * Every string this class uses is looked up here by index, so inserting or reordering an entry
	 * shifts every later lookup; each entry is decoded once during class loading and interned.
	 */
	private static java.lang.String[] arrayOfStrings =
	{ decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
			decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
			decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
			decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
			decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
			decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
			decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
			decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
			decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
			decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
			decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
			decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")) };

	/**
	 * Clears only the flag; SessionManager keeps its current session length until the next
	 * constructor runs initialize() again.
	 */
	public static void reset()
	{
		initialized = false;
	}

	/**
	 * Static initializers run in textual order, so the table above is built before this block
	 * assigns the logger.
	 */
	static
	{
		logger = Logger.getLogger(decode(toXorChars("")));
	}

	/**
	 * Cheap after the first success, because initialize() returns at once while the shared flag is
	 * set.
	 */
	public AuthenticationService()
	{
		initialize();
	}

	/**
	 * Reads the configured session length once and hands it to the SessionManager.
	 */
	private synchronized void initialize()
	{
		// Returns early only after a previous call got all the way through; a failed earlier
		// attempt is retried here.
		if (initialized)
			return;

		logger.debug(arrayOfStrings[50]);

		// Make sure the configuration items exist before they are read.
		ensureConfigItems();

		// A missing item or an unparsable value makes the read below throw; the exception is
		// logged, the flag stays false and the next construction tries again.
		try
		{
			int sessionLength = getSessionLength();

			SessionManager.setSessionLength(sessionLength);
			initialized = true;
			logger.debug(arrayOfStrings[49] + sessionLength + arrayOfStrings[48]);
		}
		catch (Exception ex)
		{
			logger.error(ex);
		}
	}

	/**
	 * Reads the ConfigItem whose field named by entry 3 equals entry 21 and parses its value; it
	 * is read on every failed login, so a change to the stored value applies without
	 * re-initialization.
	 */
	private int getMaxAuthenticationAttempts()
	{
		String attempts;
		DataStoreManager manager;
		Query query;

		manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
		query = manager.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[21]);
		// A missing item makes findOnly() return null and this cast-and-call throw
		// NullPointerException; a non-numeric value throws NumberFormatException from parseInt.
		attempts = ((ConfigItem) query.findOnly()).getItemValue();

		return Integer.parseInt(attempts);
	}

	/**
	 * Same lookup as above for the item keyed by entry 5; only initialize() calls it, so a later
	 * change to the stored value reaches SessionManager only after reset() and a new instance.
	 */
	private int getSessionLength()
	{
		String length;
		DataStoreManager manager;
		Query query;

		manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
		query = manager.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[5]);
		length = ((ConfigItem) query.findOnly()).getItemValue();

		return Integer.parseInt(length);
	}

	/**
	 * For each of 18 keys, queries the ConfigItem by key and stores a default only when none is
	 * found, so existing values are never overwritten; each insert commits in its own transaction,
	 * so a failure partway leaves the earlier inserts in place.
	 */
	private void ensureConfigItems()
	{
		logger.debug(arrayOfStrings[15]);

		DataStoreManager dataStore = DataStoreManagerManager.getInstance().currentDataStoreManager();
		Query query = dataStore.createQuery(ConfigItem.class);

		query.appendEQ(arrayOfStrings[3], arrayOfStrings[18]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			// Defaults are either further table entries or a blank literal, as the following
			// blocks show.
			dataStore.store(new ConfigItem(arrayOfStrings[18], arrayOfStrings[6]));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[21]);

		// Entry 21 is the key getMaxAuthenticationAttempts() reads, so after this call that lookup
		// finds an item even on a fresh store.
		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[21], ""));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[5]);

		// Entry 5 is the key getSessionLength() reads; initialize() calls this method first so
		// that read has an item to find.
		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[5], arrayOfStrings[2]));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[11]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[11], arrayOfStrings[4]));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[0]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[0], arrayOfStrings[14]));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[20]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[20], ""));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[17]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[17], ""));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[12]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[12], ""));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[13]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[13], arrayOfStrings[1]));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[23]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[23], ""));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[9]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[9], arrayOfStrings[4]));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[7]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[7], arrayOfStrings[2]));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[22]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[22], arrayOfStrings[8]));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[16]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[16], arrayOfStrings[8]));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[19]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[19], arrayOfStrings[8]));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[10]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[10], arrayOfStrings[8]));
			dataStore.commit();
		}

		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[24]);

		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[24], ""));
			dataStore.commit();
		}
		
		query = dataStore.createQuery(ConfigItem.class);
		query.appendEQ(arrayOfStrings[3], arrayOfStrings[25]);

		// Last of the 18 keys; adding a new setting means adding another query-and-store block of
		// this shape.
		if (query.findOnly() == null)
		{
			dataStore.beginTransaction();
			dataStore.store(new ConfigItem(arrayOfStrings[25], arrayOfStrings[4]));
			dataStore.commit();
		}
		
	}

	/**
	 * Reconstitutes a SessionCookie from the specified byte array.
	 * @param bytes a byte array serialization of a SessionCookie object.
	 * @return the deserialized SessionCookie.
	 * @throws AuthenticationException if the bytes cannot be deserialized
	 */
	private SessionCookie deserializeCookie(byte[] bytes) throws AuthenticationException
	{
		try
		{
			ByteArrayInputStream stream;
			ObjectInputStream objectStream;

			stream = new ByteArrayInputStream(bytes);
			// resolveClass is called for each class descriptor in the stream before that class is
			// loaded, so throwing here stops the read before any object of a rejected class is
			// built.
			objectStream = new ObjectInputStream(stream)
			{
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					if (!isCookieClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "unexpected class in session cookie");
					return super.resolveClass(desc);
				}
			};

			// An allowed object that is not a SessionCookie, such as a lone String, fails this
			// cast with ClassCastException, which the catch below handles.
			return (SessionCookie) objectStream.readObject();
		}
		catch (Exception ex)
		{
			// Every failure, including null bytes, truncated data, a rejected class or a failed
			// cast, is logged and rethrown as AuthenticationException.
			logger.error(ex.toString());

			throw new AuthenticationException(ex);
		}
	}

	private static boolean isCookieClass(String name)
	{
		// Walks from SessionCookie up through its superclasses and accepts only exact names on
		// that chain; a subclass of SessionCookie, or a new field whose type is not accepted
		// below, makes deserialization fail.
		for (Class c = SessionCookie.class; c != null; c = c.getSuperclass())
		{
			if (c.getName().equals(name))
				return true;
		}
		// Two-character names starting with '[' are one-dimensional primitive array descriptors
		// such as "[B" for byte[]; object arrays have longer names like "[Ljava.lang.String;" and
		// are refused.
		if (name.length() == 2 && name.charAt(0) == '[')
			return true;
		// Number is listed because serializing a boxed value such as Integer also writes the
		// descriptor of its Serializable superclass Number.
		return name.equals("java.lang.String") || name.equals("java.lang.Number") || name.equals("java.lang.Long")
				|| name.equals("java.lang.Integer") || name.equals("java.lang.Short") || name.equals("java.lang.Byte")
				|| name.equals("java.lang.Double") || name.equals("java.lang.Float") || name.equals("java.lang.Boolean")
				|| name.equals("java.lang.Character");
	}

	/**
	 * Retrieves the remaining time to live of an authenticated session
	 * @param bytes the bytes of the Java Serialized SessionCookie
	 * @return the session's remaining time to live.
	 * @throws AuthenticationException
	 * @throws SessionExpiredException
	 */
	public int getSessionTimeToLive(byte[] bytes) throws AuthenticationException, SessionExpiredException
	{
		// Passes the raw bytes to SessionManager; this class does not decode the cookie here.
		return SessionManager.getSessionTimeToLive(bytes);
	}

	/**
	 * Reset the session cookie TTL
	 * @param bytes the bytes of the Java Serialized SessionCookie
	 * @throws AuthenticationException
	 */
	public void refreshSession(byte[] bytes) throws AuthenticationException
	{
		SessionManager.refreshSession(bytes);
	}

	/**
	 * Terminates the session that is associated with the specified session cookie.
	 * If the session doesn't exist, no exception is thrown.
	 * @param bytes the bytes of the Java Serialized SessionCookie of the session to terminate.
	 */
	public void logout(byte[] bytes)
	{
		// The audit step needs the cookie's user; an undecodable cookie or a missing user (null
		// here, then NullPointerException) is swallowed, skipping only the audit entry.
		try
		{
			User user = getUser(bytes);
			String userId = user.getUserId();
			// Passes the user ID twice, along with table entry 40, to the audit trail.
			Administrator.addAuditTrail(userId, EventType.Security_Authentication_UserLoggedOut, arrayOfStrings[40], userId);
		}
		catch (Exception ex)
		{

		}
		// Runs whether or not the audit step succeeded.
		SessionManager.removeSession(bytes);
	}

	public byte[] authenticate(Certificate certificate) throws AuthenticationException, ConfigurationException
	{
		// Throws Error rather than an exception, so callers catching AuthenticationException or
		// ConfigurationException do not catch it.
		throw new Error(arrayOfStrings[44]); 
	}

	/**
	 * Authenticates a user using a clear text userID and password.
	 * @param userId the userID of the user logging in.
	 * @param secret the password of the user logging in.
	 * @return a byte array serialization of the new Session object.
	 * @throws AuthenticationException on authentication failure.
	 * @throws MaximumSessionsException thrown if the total number of allowed sessions has been exceeded
	 * @throws UserLockedOutException thrown if the user cannot be logged in because they have been locked out
	 */
	public byte[] authenticate(String userId, String secret) throws AuthenticationException
	{
		logger.debug(arrayOfStrings[26] + userId);

		// All three checks run before the password is tried, so a blocked user is refused without
		// a JAAS login and without adding to the attempt count.
		checkLockout(userId);
		checkMaxSessions();
		checkConcurrentSessions(userId);

		try
		{
			performLogin(userId, secret);
			logger.debug(userId + arrayOfStrings[27]);
		}
		catch (LoginException ex)
		{
			// handleLoginFailure always throws, so this return never yields a value; its return
			// type only lets the call sit in a return statement.
			return handleLoginFailure(ex, userId);
		}

		// Clears the failed-attempt record only after a successful login, so the count restarts
		// from nothing.
		SessionManager.removeAuthenticationAttempt(userId);

		try
		{
			// SessionManager builds and returns the serialized cookie that later isAuthorized,
			// getUser and logout calls take as bytes.
			return SessionManager.createSession(userId);
		}
		catch (IOException ex)
		{
			logger.fatal(arrayOfStrings[28], ex);
			throw new UnableToCreateSessionException(ex.getMessage(), ex);
		}
	}

	/**
	 * Checks credentials only: no lockout, license or concurrency checks, no attempt counting and
	 * no session; any exception, not just LoginException, gives false.
	 */
	public boolean authenticateOnly(String userId, String secret)
	{
		logger.debug(arrayOfStrings[26] + userId);

		try
		{
			performLogin(userId, secret);
			logger.debug(userId + arrayOfStrings[27]);

			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	private byte[] handleLoginFailure(LoginException ex, String userId) throws InvalidUserIdOrPasswordException, UserLockedOutException
	{
		logger.warn(arrayOfStrings[46] + userId + "");

		// Starts a new attempt record when SessionManager has none for this user.
		AuthenticationAttempt attempt = SessionManager.getAuthenticationAttempt(userId);

		if (attempt == null)
			attempt = new AuthenticationAttempt(userId);

		SessionManager.incrementAuthenticationAttempt(attempt);

		// Strictly greater: with a maximum of 3, readings 1 to 3 give
		// InvalidUserIdOrPasswordException and the failure that reads 4 locks the user out.
		if (attempt.getAttemptNumber() > getMaxAuthenticationAttempts())
		{
			SessionManager.lockOutUser(userId, userId);
			throw new UserLockedOutException(arrayOfStrings[45] + userId, ex);
		}

		throw new InvalidUserIdOrPasswordException(arrayOfStrings[47] + userId, ex);
	}

	private void checkLockout(String userId) throws UserDisabledException, UserLockedOutException
	{
		// Reaping runs first so a lockout that has already lapsed is removed before isLockedOut is
		// consulted.
		LockOutReaper.reap();

		if (SessionManager.isLockedOut(userId))
		{
			// A reapable lockout is reported as UserLockedOutException, any other as
			// UserDisabledException.
			if (SessionManager.canReapUser(userId))
			{
				throw new UserLockedOutException(userId + arrayOfStrings[35]);
			}
			else
			{
				throw new UserDisabledException(userId + arrayOfStrings[31]);
			}
		}

		// These three table IDs skip the inactivity check; checkConcurrentSessions skips the same
		// three.
		if (userId.equals(arrayOfStrings[34]) || userId.equals(arrayOfStrings[30]) || userId.equals(arrayOfStrings[29]))
			return;

		//check to see if this user is disabled/locked out because of inactivity
		int disableDays = 0;
		Administrator administrator = new Administrator();
		// Any failure reading the setting leaves disableDays at 0, which turns the inactivity
		// check off.
		try
		{
			disableDays = administrator.getInactiveUserDisableDays();
		}
		catch (Exception e)
		{
		}

		//if disableDays is set to zero then return
		if (disableDays == 0)
			return;

		// An unknown user passes here and is left to fail at the JAAS login.
		User user = Finder.findUser(userId);

		if (user == null)
			return;

		DataStoreManager manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
		// Takes the user's newest SessionHistory, ordered by field entry 32 descending.
		Query query = manager.createQuery(SessionHistory.class);
		query.appendEQ(arrayOfStrings[33], user);
		query.appendDescendingOrder(arrayOfStrings[32]);
		SessionHistory history = (SessionHistory) query.findFirst();

		if (history == null)
			return;

		long time = history.getAttemptTimestamp();
		// A zero timestamp is treated as no recorded activity, so the check is skipped.
		if (time == 0)
			return;

		// For 30 days the limit is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, above the int
		// maximum of 2,147,483,647; the 24L keeps the product in long arithmetic so it does not
		// wrap.
		if (System.currentTimeMillis() > (time + disableDays * 24L * 60 * 60 * 1000))
		{
			// Records the lockout with the current application user as the first argument and
			// false as the third, unlike the two-argument call in handleLoginFailure.
			SessionManager.lockOutUser(CycloneApp.getUserId(), userId, false);

			manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
			manager.beginTransaction();
			// Stores a new history record stamped now before the exception is thrown, so it is
			// committed even though the login fails.
			manager.store(new SessionHistory(user, System.currentTimeMillis()));
			manager.commit();

			throw new UserDisabledException(userId + arrayOfStrings[37] + disableDays + arrayOfStrings[36]);
		}
	}

	private void checkMaxSessions() throws AuthenticationException
	{
		try
		{
			ClusterLicense cluster;
			String maxSessions;

			cluster = new ClusterLicense();
			maxSessions = cluster.getMaxSessionsAllowed();

			// A null maximum, or one equal to entry 39, skips the count check.
			if (maxSessions != null && !maxSessions.equals(arrayOfStrings[39]))
			{
				// With a maximum of 10 and 10 unique sessions open, the login that would be the
				// 11th is refused; MaximumSessionsException is not one of the caught types below,
				// so it propagates unchanged.
				if (SessionManager.getUniqueSessionCount() >= Integer.parseInt(maxSessions))
					throw new MaximumSessionsException(arrayOfStrings[38]);
			}
		}
		catch (FileNotFoundException ex)
		{
			// A missing license file or an unparsable maximum is reported as a configuration
			// problem rather than a login failure.
			throw new ConfigurationException(ex.getMessage(), ex);
		}
		catch (NumberFormatException ex)
		{
			throw new ConfigurationException(ex.getMessage(), ex);
		}
		catch (LicenseExpiredException ex)
		{
			throw new ExpiredLicenseException(ex.getMessage(), ex);
		}
		catch (InvalidLicenseException ex)
		{
			throw new LicenseInvalidException(ex.getMessage(), ex);
		}
	}

	/**
	 * Rejects the login when concurrent sessions are not allowed and the user
	 * already has an authenticated session whose expiration lies within one
	 * session length from now.
	 * @param userId
	 */
	private void checkConcurrentSessions(String userId) throws AuthenticationException
	{
		Query query;
		List sessions;
		AuthenticatedSession session;
		Administrator administrator;
		long sessionLength;

		if (userId.equals(arrayOfStrings[34]) || userId.equals(arrayOfStrings[30]) || userId.equals(arrayOfStrings[29]))
			return;

		administrator = new Administrator();
		if (administrator.isAllowConcurrentSessions())
			return;

		// Fetches every AuthenticatedSession whose field entry 58 equals the user ID, newest first
		// by field entry 57.
		query = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(AuthenticatedSession.class);
		query.appendEQ(arrayOfStrings[58], userId);
		query.appendDescendingOrder(arrayOfStrings[57]);
		sessions = query.execute();

		if (sessions == null || sessions.size() == 0)
			return;

		// Multiplies the administrator's session length by 60 × 1000, so 30 becomes 1,800,000 ms.
		sessionLength = administrator.getSessionLength() * 60L * 1000;
		for (int i = 0; i < sessions.size(); i++)
		{
			session = (AuthenticatedSession) sessions.get(i);
			// With that 30-minute window, a session expiring 10 minutes from now blocks the login,
			// while one already expired or expiring more than 30 minutes ahead does not.
			if (session.getExpiration() > System.currentTimeMillis() && session.getExpiration() <= System.currentTimeMillis() + sessionLength)
			{
				throw new ConcurrentSessionsException(arrayOfStrings[56] + userId);
			}
		}
	}

	/**
	 * Checks to see if the user is authorized for the given resource.
	 * @param bytes the bytes of the Java Serialized SessionCookie
	 * @param resource the resource to check for authorization.
	 * @return true if the user is authorized, false otherwise.
	 * @throws AuthenticationException
	 * @throws SessionExpiredException
	 */
	public boolean isAuthorized(byte[] bytes, String resource) throws AuthenticationException, ConfigurationException, SessionExpiredException
	{
		// Decoding comes first, so malformed bytes fail with AuthenticationException before the
		// expiry check runs.
		SessionCookie cookie = deserializeCookie(bytes);
		boolean authorized;
		User user;
		
		// Expiry is judged by SessionManager from the raw bytes, not from the decoded cookie.
		checkSessionExpired(bytes);
		
		user = findUser(cookie.getUserId());

		if (user == null)
		{
			throw new AuthenticationException(arrayOfStrings[52] + cookie.getUserId());
		}

		// Exact membership test in the user's resource collection; there is no hierarchy or
		// wildcard matching.
		authorized = user.getResources().contains(resource);

		if (authorized)
		{
			// An event is published for every check, granted or denied, with table entries 43 and
			// 41 as the keys for user ID and resource.
			Event.publish(EventType.Security_Authorization_AuthorizationGranted, new ExtendedEventContent(arrayOfStrings[42]).add(arrayOfStrings[43], user.getUserId()).add(
					arrayOfStrings[41], resource));
		}
		else
		{
			Event.publish(EventType.Security_Authorization_AuthorizationDenied, new ExtendedEventContent(arrayOfStrings[42]).add(arrayOfStrings[43], user.getUserId()).add(
					arrayOfStrings[41], resource));
		}

		logger.debug(arrayOfStrings[53] + resource + arrayOfStrings[51] + user.getUserId() + "" + authorized);

		return authorized;
	}

	private User findUser(String userId)
	{
		return Finder.findUser(userId);
	}

	/**
	 * Checks to see whether the given user has authorization to each resource appearing
	 * in the resource set, returning a map containing each resource as a key mapping to a
	 * boolean indicating whether a particular resource is accessible or not.
	 * @param bytes the bytes of the Java Serialized SessionCookie
	 * @param resources a Set of resources to see if the user has access to.
	 * @return a Map containing each resource as a key and a boolean value indicating whether the
	 *         user is authorized to access this resource.
	 * @throws AuthenticationException
	 * @throws SessionExpiredException
	 */
	public Map isAuthorized(byte[] bytes, Set resources) throws AuthenticationException, ConfigurationException, SessionExpiredException
	{
		SessionCookie cookie = deserializeCookie(bytes);
		String resource;
		boolean authorized;
		Map resourceMap;

		checkSessionExpired(bytes);
		
		User user = findUser(cookie.getUserId());

		// Thrown without a message, unlike the single-resource version.
		if (user == null)
			throw new AuthenticationException();

		// Each value is an autoboxed Boolean; an empty set still passes the expiry and user checks
		// and returns an empty map, and a null set throws NullPointerException.
		resourceMap = new HashMap(resources.size());
		Collection userResources = user.getResources();

		for (Iterator iter = resources.iterator(); iter.hasNext();)
		{
			resource = (String) iter.next();
			authorized = userResources.contains(resource);
			resourceMap.put(resource, authorized);

			// One event is published per resource, so a large set produces as many events.
			if (authorized)
			{
				Event.publish(EventType.Security_Authorization_AuthorizationGranted, new ExtendedEventContent(arrayOfStrings[42])
						.add(arrayOfStrings[43], user.getUserId()).add(arrayOfStrings[41], resource));
			}
			else
			{
				Event.publish(EventType.Security_Authorization_AuthorizationDenied, new ExtendedEventContent(arrayOfStrings[42])
						.add(arrayOfStrings[43], user.getUserId()).add(arrayOfStrings[41], resource));
			}

		}

		return resourceMap;
	}

	public User getUser(byte[] bytes) throws AuthenticationException
	{
		// No expiry check is done here; an unknown user yields null, which logout() relies on
		// being swallowed.
		SessionCookie cookie = deserializeCookie(bytes);
		return findUser(cookie.getUserId());
	}

	private void performLogin(String userId, String password) throws LoginException
	{
		logger.debug(arrayOfStrings[54] + userId);

		UserIdPasswordCallbackHandler callbackHandler = new UserIdPasswordCallbackHandler(userId, password);
		// The JAAS configuration entry named by table entry 55 picks the login modules, which
		// receive the user ID and password through the callback handler; login() signals a bad
		// password with LoginException, and an unknown configuration name also throws
		// LoginException, so it is counted as a failed attempt.
		LoginContext context = new LoginContext(arrayOfStrings[55], callbackHandler);
		context.login();
	}

	private void checkSessionExpired(byte[] bytes) throws AuthenticationException
	{
		// The expiry test is the only reason this throws; SessionManager decides expiry from the
		// bytes.
		if (SessionManager.isExpired(bytes))
			throw new SessionExpiredException();
	}

	// Undoes the string obfuscation with a repeating five-value XOR key.
	private static String decode(char[] arrayOfChar)
	{
		// XORs each char in place with a key picked by position modulo 5; index 7, for example,
		// gives 7 % 5 = 2 and key 69, and the cycle restarts at index 5.
		for (int i = 0; i < arrayOfChar.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 37;
					break;
				case 1:
					key = 106;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 6;
					break;
				default:
					key = 44;
					break;
			}
			arrayOfChar[i] = (char) (arrayOfChar[i] ^ key);
		}
		// Interning lets equal decoded strings share one instance.
		return new String(arrayOfChar).intern();
	}

	private static char[] toXorChars(String foo)
	{
		// toCharArray returns a new array, so decode's in-place changes never touch the string
		// passed in.
		char[] bar = foo.toCharArray();
		// Only a one-character string is changed here, XORed with 0x2c before decode applies its
		// own key; other lengths pass through unchanged.
		if (bar.length == 1)
			bar[0] = (char) (bar[0] ^ 0x2c);
		return bar;
	}
}
