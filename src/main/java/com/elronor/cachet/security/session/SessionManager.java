/*
 * Keeps authenticated sessions and user lockout records in the data store, all through static
 * synchronized methods that share one class-wide lock. createSession stores a session with a new
 * identifier and a generated secret key, and returns the Java-serialized cookie. Callers pass
 * those bytes back, and getSession deserializes them through a class filter, loads the matching
 * stored session and checks its expiry and cookie token before returning it. Refreshes extend the
 * expiry while holding a named cluster token, and refreshSession allows this at most once a minute
 * per session id, as tracked in an in-memory map. Lockout records and failed-attempt counters are
 * looked up by user id, and lockout changes are written to the audit trail.
 */
package com.elronor.cachet.security.session;

import com.dalrolia.cluster.tokenmanager.TokenManager;
import com.elronor.cachet.administration.Administrator;
import com.elronor.cachet.security.AuthenticationAttempt;
import com.elronor.cachet.security.util.Encryptor;
import com.elronor.common.security.exception.AuthenticationException;
import com.elronor.common.security.exception.SessionExpiredException;
import com.elronor.common.security.exception.SessionNotFoundException;
import com.elronor.crossworks.Crossworks;
import com.elronor.events2.event.EventType;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;
import com.elronor.util.GUIDGenerator;
import com.elronor.util.codec.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGenerator;

import org.apache.log4j.Logger;

public class SessionManager {

    /**
     * Strings used as query field names, log text, exception messages and audit values, filled
     * once in the static block below; callers index them by position, so their order matters.
     */
    private static String[] strings = new String[12];

    /**
     * Algorithm name passed to KeyGenerator.getInstance in the static block. Static initializers
     * run in textual order, so this is set before that block runs.
     */
    static final String keyAlgorithm = xorDecode(stringToXorChars(""));

    /**
     * Key length in bits, passed to keyGenerator.init.
     */
    static final int keySize = 56;

    /**
     * Default session length in minutes, used by createSession and by the one-argument
     * refreshSession; it stays 0 until setSessionLength is called.
     */
    private static int sessionLength;

    /**
     * Shared generator for each session's secret key; it is only used inside synchronized methods.
     */
    private static KeyGenerator keyGenerator;

    /**
     * Maps a session id to the System.currentTimeMillis() of its last permitted refresh. Entries
     * are written by isRefreshDue, dropped when a session is removed or not found, and cleared by
     * removeAllSessions. The map lives only in this JVM's memory.
     */
    private static Map lastRefreshTimes = new HashMap();

    private static Logger logger = Logger.getLogger(xorDecode(stringToXorChars("")));

    static {
        // Each entry is produced by the same char-array XOR routine at the bottom of this class.
        strings[0] = xorDecode(stringToXorChars(""));
        strings[1] = xorDecode(stringToXorChars(""));
        strings[2] = xorDecode(stringToXorChars(""));
        strings[3] = xorDecode(stringToXorChars(""));
        strings[4] = xorDecode(stringToXorChars(""));
        strings[5] = xorDecode(stringToXorChars(""));
        strings[6] = xorDecode(stringToXorChars(""));
        strings[7] = xorDecode(stringToXorChars(""));
        strings[8] = xorDecode(stringToXorChars(""));
        strings[9] = xorDecode(stringToXorChars(""));
        strings[10] = xorDecode(stringToXorChars(""));
        strings[11] = xorDecode(stringToXorChars(""));

        // Security providers are installed before the KeyGenerator lookup so that the algorithm
        // can be resolved. Any failure is logged as fatal and the JVM exits, so this class never
        // finishes loading without a generator.
        try {
            Crossworks.getInstance().initializeSecurityProviders();
            keyGenerator = KeyGenerator.getInstance(keyAlgorithm);
            logger.debug(xorDecode(stringToXorChars("")) + keyGenerator.getProvider().getName());
        } catch (Exception e) {
            logger.fatal(e);
            System.exit(0);
        }
        // Reached only when the try succeeded, because the catch exits the process.
        keyGenerator.init(keySize);
    }

    /**
     * No range check; the value applies to sessions created or refreshed after this call.
     */
    public static final void setSessionLength(int aSessionLengthInMinutes) {
        sessionLength = aSessionLengthInMinutes;
    }

    /**
     * The secret key's encoded bytes are stored Base64-encoded. The session is committed before
     * the cookie is serialized, so an IOException from serialization leaves the stored session in
     * place.
     */
    public static final synchronized byte[] createSession(String userId) throws IOException {
        DataStoreManager dsManager = getDataStoreManager();
        AuthenticatedSession session = new AuthenticatedSession(GUIDGenerator.getInstance()
        .getGUID(), userId, Base64.encode(keyGenerator.generateKey().getEncoded()));

        session.extendByMinutes(sessionLength);
        dsManager.beginTransaction();
        dsManager.store(session);
        dsManager.commit();

        return serializeCookie(session.getSessionCookie());
    }

    /**
     * A malformed cookie fails in parseCookie with AuthenticationException. If the query by
     * session id finds nothing, the id's refresh timestamp is dropped and SessionNotFoundException
     * is thrown. A found session is refreshed from the store and then validated.
     */
    public static final synchronized AuthenticatedSession getSession(byte[] serializedCookie)
    throws AuthenticationException {
        SessionCookie cookie = parseCookie(serializedCookie);
        String sessionId = cookie.getSessionId();
        Query query = getDataStoreManager().createQuery(AuthenticatedSession.class);
        query.appendEQ(strings[10], sessionId);

        AuthenticatedSession session = (AuthenticatedSession) query.findOnly();

        if (session == null) {
            if (logger.isDebugEnabled())
                logger.debug(strings[11] + sessionId);
            lastRefreshTimes.remove(sessionId);
            throw new SessionNotFoundException(strings[9] + sessionId);
        }

        getDataStoreManager().refresh(session);

        // validateSession deletes an expired session before throwing SessionExpiredException, so
        // the caller sees the exception and the row is already gone.
        validateSession(session, cookie);

        return session;
    }

    /**
     * The query has no filter, so expired sessions are counted until the reaper or a lookup
     * removes them.
     */
    public static final synchronized int getSessionCount() {
        DataStoreManager dsManager = getDataStoreManager();
        dsManager.clearCache();
        return dsManager.createQuery(AuthenticatedSession.class).execute().size();
    }

    /**
     * Counts distinct user ids among stored sessions, skipping null ids and the id held in
     * strings[8]. The Hashtable is used only as a set. Example: sessions for users a, a and b plus
     * one for the excluded id give 2.
     */
    public static final synchronized int getUniqueSessionCount() {
        DataStoreManager dsManager = getDataStoreManager();
        dsManager.clearCache();
        List sessions = dsManager.createQuery(AuthenticatedSession.class).execute();

        Hashtable users = new Hashtable();
        for (int i = 0; i < sessions.size(); i++) {
            String user = ((AuthenticatedSession) sessions.get(i)).getUserId();
            if ((user != null)
            && !user.equals(strings[8])
            && (users.get(user) == null))
                users.put(user, Boolean.TRUE);
        }
        return users.size();
    }

    /**
     * getSession already throws for missing or invalid sessions. If the returned session reports
     * itself expired, it is deleted and true is returned.
     */
    public static final synchronized boolean isExpired(byte[] serializedCookie)
    throws  AuthenticationException {
        AuthenticatedSession session = getSession(serializedCookie);
        if (session.isExpired()) {
            removeSession(session);
            return true;
        } else
            return false;
    }

    /**
     * Throws whatever getSession throws for a bad or unknown cookie.
     */
    public static final synchronized int getSessionTimeToLive(byte[] serializedCookie)
    throws  AuthenticationException {
        AuthenticatedSession session = getSession(serializedCookie);
        return session.getMinutesRemaining();
    }

    public static final synchronized long getSessionTimeToLiveInMillis(byte[] serializedCookie)
    throws  AuthenticationException {
        AuthenticatedSession session = getSession(serializedCookie);
        return session.getMillisRemaining();
    }

    /**
     * Returns false for any cookie that does not resolve to a valid session, whether malformed,
     * missing or expired. An expired session has already been deleted by validateSession.
     */
    public static final synchronized boolean removeSession(byte[] serializedCookie) {
        AuthenticatedSession session = null;
        try {
            session = getSession(serializedCookie);
        } catch (AuthenticationException e) {
            return false;
        }
        removeSession(session);
        return true;
    }

    /**
     * Also drops the in-memory refresh time, so the map keeps no ids of deleted sessions.
     */
    public static final synchronized void removeSession(AuthenticatedSession session) {
        lastRefreshTimes.remove(session.getSessionId());
        getDataStoreManager().beginTransaction();
        getDataStoreManager().delete(session);
        getDataStoreManager().commit();
    }

    /**
     * Deletes every stored session with one query-based delete, then empties the refresh map.
     */
    public static final synchronized void removeAllSessions() {
        Query query = getDataStoreManager().createQuery(AuthenticatedSession.class);
        getDataStoreManager().beginTransaction();
        getDataStoreManager().delete(query);
        getDataStoreManager().commit();
        lastRefreshTimes.clear();
    }

    /**
     * Returns without touching the store unless isRefreshDue allows it. isRefreshDue records the
     * time before the session is loaded, so a failing getSession still starts a new one-minute
     * wait. The cluster token is returned in the finally block even when getSession throws.
     */
    public static final synchronized void refreshSession(byte[] serializedCookie, int sessionLength)
    throws AuthenticationException {

        if (!isRefreshDue(serializedCookie))
            return;

        logger.debug(strings[5]);
        try {
            // Same named token that SessionReaper.deleteExpiredSessions takes, so an expiry
            // extension and the reaper's bulk delete do not run at the same time.
            TokenManager.getInstance().getToken(AuthenticatedSession.TOKEN_SYNC_NAME);
            AuthenticatedSession session = getSession(serializedCookie);
            DataStoreManager dsManager = getDataStoreManager();
            if (logger.isDebugEnabled()) {
                logger.debug(strings[4] + session.getExpiration());
                logger.debug(strings[3]
                                      + dsManager.getPersistenceManager().getStateManager(session).getVersion());
            }
            dsManager.beginTransaction();
            session.extendByMinutes(sessionLength);
            dsManager.commit();
        } finally {
            TokenManager.getInstance().returnToken(AuthenticatedSession.TOKEN_SYNC_NAME);
        }
        logger.debug(strings[2]);
    }

    /**
     * Behaves like refreshSession without the isRefreshDue check. It always extends the session
     * and never writes the refresh map, so the next throttled refresh is not delayed by it.
     */
    public static final synchronized void refreshCurrentSession(byte[] serializedCookie,
    int sessionLength)
    throws AuthenticationException {
        // No refresh test here.
        logger.debug(strings[5]);
        try {
            TokenManager.getInstance().getToken(AuthenticatedSession.TOKEN_SYNC_NAME);
            AuthenticatedSession session = getSession(serializedCookie);
            DataStoreManager dsManager = getDataStoreManager();
            if (logger.isDebugEnabled()) {
                logger.debug(strings[4] + session.getExpiration());
                logger.debug(strings[3]
                                      + dsManager.getPersistenceManager().getStateManager(session).getVersion());
            }
            dsManager.beginTransaction();
            session.extendByMinutes(sessionLength);
            dsManager.commit();
        } finally {
            TokenManager.getInstance().returnToken(AuthenticatedSession.TOKEN_SYNC_NAME);
        }
        logger.debug(strings[2]);
    }

    /**
     * Uses the configured default length from setSessionLength.
     */
    public static final synchronized void refreshSession(byte[] serializedCookie)
    throws AuthenticationException {
        refreshSession(serializedCookie, sessionLength);
    }

    /**
     * Creates a lockout record if the user has none; otherwise it resets the existing record's
     * timestamp to now. The audit entry is written only after the commit.
     */
    public static final synchronized void lockOutUser(String localNode, String userId) {
        // Get lock out
        LockedOutUser lockOutUser = getLockedOutUser(userId);

        getDataStoreManager().beginTransaction();
        if (lockOutUser == null) {
            lockOutUser = new LockedOutUser(userId);
        } else
            lockOutUser.setTimestamp(new Date().getTime());

        getDataStoreManager().store(lockOutUser);
        getDataStoreManager().commit();
        Administrator.addAuditTrail(userId, EventType.Security_User_LockedOut, strings[0], localNode, strings[1], userId);
    }

    /**
     * Same as the two-argument form, but it also sets the reap flag, on a new record or an
     * existing one.
     */
    public static final synchronized void lockOutUser(String localNode, String userId, boolean canReap) {
        // Get lock out
        LockedOutUser lockOutUser = getLockedOutUser(userId);

        getDataStoreManager().beginTransaction();
        if (lockOutUser == null) {
            lockOutUser = new LockedOutUser(userId, canReap);
        } else {
            lockOutUser.setTimestamp(new Date().getTime());
            lockOutUser.setCanReap(canReap);
        }
        getDataStoreManager().store(lockOutUser);
        getDataStoreManager().commit();
        Administrator.addAuditTrail(userId, EventType.Security_User_LockedOut, strings[0], localNode, strings[1], userId);
    }

    /**
     * Any lockout record counts as locked out, whatever its reap flag.
     */
    public static final synchronized boolean isLockedOut(String userId) {
        return (getLockedOutUser(userId) != null);
    }

    /**
     * Disabled means locked out with reaping not allowed; a user with no record is neither locked
     * out nor disabled.
     */
    public static final synchronized boolean isDisabled(String userId) {
        LockedOutUser lockOutUser = getLockedOutUser(userId);

        return lockOutUser != null && !lockOutUser.canReap();
    }

    /**
     * Defaults to true when the user has no lockout record.
     */
    public static final synchronized boolean canReapUser(String userId) {
        LockedOutUser lockOutUser = getLockedOutUser(userId);
        if (lockOutUser != null) {
            return lockOutUser.canReap();
        }
        return true;

    }

    /**
     * findOnly yields the single record matching the user-id field named by strings[6], or null
     * when there is none.
     */
    public static final synchronized LockedOutUser getLockedOutUser(String userId) {
        Query query = getDataStoreManager().createQuery(LockedOutUser.class);
        query.appendEQ(strings[6], userId);

        return (LockedOutUser) query.findOnly();
    }

    /**
     * Returns false without auditing when no record exists. Otherwise it deletes the record,
     * audits the removal and deletes the user's failed-attempt record, so no earlier attempt count
     * remains.
     */
    public static final synchronized boolean removeLockedOutUser(String localNode, String userId) {
        LockedOutUser lockOutUser = getLockedOutUser(userId);

        if (lockOutUser == null)
            return false;

        getDataStoreManager().beginTransaction();
        getDataStoreManager().delete(lockOutUser);
        getDataStoreManager().commit();
        Administrator.addAuditTrail(userId, EventType.Security_User_LockOutRemoved, strings[0],
                localNode, strings[1], userId);
        removeAuthenticationAttempt(userId);
        return true;
    }

    /**
     * The caller supplies the attempt object, new or fetched; it is incremented and stored in one
     * transaction.
     */
    public static final synchronized void incrementAuthenticationAttempt(
    AuthenticationAttempt authAttempt) {
        getDataStoreManager().beginTransaction();
        authAttempt.incrementCounter();
        getDataStoreManager().store(authAttempt);
        getDataStoreManager().commit();
    }

    public static final synchronized AuthenticationAttempt getAuthenticationAttempt(String userId) {
        Query query = getDataStoreManager().createQuery(AuthenticationAttempt.class);
        query.appendEQ(strings[6], userId);
        return (AuthenticationAttempt) query.findOnly();
    }

    /**
     * Does nothing when the user has no attempt record.
     */
    public static final synchronized void removeAuthenticationAttempt(String userId) {
        AuthenticationAttempt authAttempt = SessionManager.getAuthenticationAttempt(userId);
        if (authAttempt != null) {
            getDataStoreManager().beginTransaction();
            getDataStoreManager().delete(authAttempt);
            getDataStoreManager().commit();
        }
    }

    /**
     * Resolved through getSession, so it fails the same way for bad, missing or expired cookies.
     */
    public static final synchronized String getUserId(byte[] serializedCookie)
    throws  AuthenticationException {
        AuthenticatedSession session = getSession(serializedCookie);
        return session.getUserId();
    }

    /**
     * Returns the id from the stored session found by getSession, not the id read from the cookie.
     */
    public static final synchronized String getSessionId(byte[] serializedCookie)
    throws  AuthenticationException {
        AuthenticatedSession session = getSession(serializedCookie);
        return session.getSessionId();
    }

    /**
     * resolveClass rejects any class that isCookieClass does not accept, throwing
     * InvalidClassException before that class is loaded. Any failure, such as bad bytes, a
     * rejected class or a cast to the wrong type, is logged and rethrown as
     * AuthenticationException.
     */
    private static final synchronized SessionCookie parseCookie(byte[] serializedCookie)
    throws AuthenticationException {
        SessionCookie cookie;
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(serializedCookie);
            ObjectInputStream objectStream = new ObjectInputStream(byteStream) {
                protected Class resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException {
                    if (!isCookieClass(desc.getName()))
                        throw new InvalidClassException(desc.getName());
                    return super.resolveClass(desc);
                }
            };
            cookie = (SessionCookie) objectStream.readObject();
        } catch (Exception ex) {
            String message = strings[7];
            logger.error(message, ex);
            throw new AuthenticationException(message, ex);
        }
        return cookie;
    }

    /**
     * Accepts SessionCookie and each of its superclasses. For each of those classes, it also
     * accepts the declared type of every non-static, non-transient field, following that type's
     * superclasses or, for arrays, its component types. Example: a String field admits
     * java.lang.String and java.lang.Object; a byte[] field admits "[B" and "byte".
     */
    private static boolean isCookieClass(String className) {
        for (Class c = SessionCookie.class; c != null; c = c.getSuperclass()) {
            if (c.getName().equals(className))
                return true;
            Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                int modifiers = fields[i].getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers))
                    continue;
                for (Class t = fields[i].getType(); t != null;
                t = t.isArray() ? t.getComponentType() : t.getSuperclass()) {
                    if (t.getName().equals(className))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Plain Java serialization whose output parseCookie reads back. Closing the stream flushes its
     * buffer, so toByteArray returns complete bytes.
     */
    public static final synchronized byte[] serializeCookie(SessionCookie cookie)
    throws IOException {
        ByteArrayOutputStream bytOut = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bytOut);
        os.writeObject(cookie);
        os.close();
        return bytOut.toByteArray();
    }

    /**
     * The expiry check runs first, so an expired session is deleted even if its token would also
     * fail.
     */
    private static final synchronized void validateSession(AuthenticatedSession session, SessionCookie cookie)
    throws  AuthenticationException {
        if (session.isExpired()) {
            removeSession(session);
            throw new SessionExpiredException();
        }
        // verifies that the client's cookie token decrypts with the session's secret key
        String token = Encryptor.decryptString(cookie.getToken(), session
        .getSecretKey());

        // A null result from decryptString is the only failure checked; the decrypted value itself
        // is not compared with anything.
        if (token == null)
            throw new AuthenticationException();
    }

    /**
     * A refresh is due when none is recorded or at least 60000 ms have passed; a due refresh is
     * recorded at once. Example: a refresh at t=0 is allowed, one at 30000 ms is refused, and one
     * at 60000 ms is allowed and recorded. Exceptions from parseCookie propagate.
     */
    private static boolean isRefreshDue(byte[] aSerializedCookie)
    throws AuthenticationException {
        String sessionId = parseCookie(aSerializedCookie).getSessionId();
        Long lastRefreshTimeInMillis = (Long) lastRefreshTimes.get(sessionId);
        boolean refreshIsDue = ((lastRefreshTimeInMillis == null) 
        || ((System.currentTimeMillis() - lastRefreshTimeInMillis.longValue()) >= 60000));
        if (refreshIsDue) {
            lastRefreshTimes.put(sessionId, new Long(System.currentTimeMillis()));
        }
        return refreshIsDue;
    }

    /**
     * All data access in this class goes through the manager returned here at call time.
     */
    private static DataStoreManager getDataStoreManager() {
        return DataStoreManagerManager.getInstance().currentDataStoreManager();
    }

    /**
     * Input of exactly one char is XORed with a fixed value; longer input passes through
     * unchanged.
     */
    private static char[] stringToXorChars(String input) {
        final char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ (0x30));
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five values chosen by index modulo 5, then interns the
     * resulting string.
     */
    private static String xorDecode(char[] input) {
        int i = 0;
        int len = input.length;
        char[] result = input;

        while (i < len) {
            result[i] = (char) (input[i] ^ ((i % 5 == 0) ? (0x3D) : (i % 5 == 1) ? (0x4D)
                    : (i % 5 == 2) ? (0x5F) : (i % 5 == 3) ? (0x34) : (0x30)));
            i++;
        }

        return new String(result).intern();
    }
}
