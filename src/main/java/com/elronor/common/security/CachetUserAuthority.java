/*
 * Logs users in and out through a shared AuthenticationService. Each login attempt, successful or
 * failed, is recorded as a stored history row plus an audit entry. User, role and permission
 * questions are answered from Cachet group membership. All instances share static state set up
 * when the class loads: a real or no-op cache manager chosen by configuration, one Administrator,
 * one authentication service and the external-provider flag. Cookie lookups read the cache first
 * and fill it from the service on a miss. Methods that read other users' data first refuse when an
 * external provider is configured, then require the caller to be an administrator or, for some,
 * the same user.
 */
package com.elronor.common.security;

import com.elronor.cachet.administration.Administrator;
import com.elronor.cachet.administration.FailedSessionHistory;
import com.elronor.cachet.administration.Group;
import com.elronor.cachet.administration.SessionHistory;
import com.elronor.cachet.administration.User;
import com.elronor.cachet.security.AuthenticationService;
import com.elronor.cachet.security.session.AuthenticatedSession;
import com.elronor.cachet.security.session.SessionManager;
import com.elronor.cachet.util.Finder;
import com.elronor.common.security.cache.CacheManager;
import com.elronor.common.security.cache.NoCacheManager;
import com.elronor.common.security.exception.AuthenticationException;
import com.elronor.common.security.exception.AuthorizationException;
import com.elronor.common.security.exception.ConfigurationException;
import com.elronor.common.security.exception.ResetPasswordException;
import com.elronor.common.security.util.Configuration;
import com.elronor.events2.event.EventType;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.jdo.PersistenceManager;

import kodo.query.KodoQuery;

import org.apache.log4j.Logger;

/**
 * An implementation of the InternalUserAuthority interface. 
 * Provides an adapter to Cachet and handles more complex application logic
 * and caching of user information.
 *
*/

public class CachetUserAuthority implements InternalUserAuthority
{
    /**
     * Shared by every instance; created at the end of the static block, after the cache manager
     * and administrator.
     */
    private static AuthenticationService authenticationService;

    /**
     * One shared object whose userid is set to the caller's id just before each group lookup.
     */
    private static Administrator administrator;

    /**
     * Either a CacheManager or a NoCacheManager, fixed once at class load by
     * Configuration.isCacheEnabled.
     */
    private static CacheManager cacheManager;

    private static Logger logger = Logger.getLogger(xorDecode(toXorChars("")));

    //see if we want to get user info from cachet or from some other provider
    private static boolean externalProvider = ProviderRegistry.isExternalProvider();
    
    /**
     * Entries are read by position throughout the class for log text, exception messages, special
     * user ids and query fields, so inserting or removing one shifts every later index.
     */
    private static String[] messages = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };  

    /**
     * Returns the cacheManager.
     * 
     * @return CacheManager
     */
    public static CacheManager getCacheManager()
    {
        return cacheManager;
    }

    /*
     * Creates the cache manager, the authentication service and the administrator
     * used throughout the api.
     */
    static {
        // The static field initializers above, including messages and logger, appear earlier in
        // the source and so run before this block, which is why messages[5] can be logged here.
        if ( Configuration.isCacheEnabled() )
        {
            cacheManager = new CacheManager();
        }
        else
        {
            cacheManager = new NoCacheManager();
        }        administrator = new Administrator();
        logger.debug( messages[5]);
        authenticationService = new AuthenticationService();
    }

    /**
     * With an external provider configured, only the id matched by isSystemUser may log in here.
     * On success the cookie is cached against the userid before any history is written. A
     * ResetPasswordException still carries that cookie, so the session stays live. A failed
     * authentication is recorded with the attempted id, password and message, then rethrown
     * unchanged.
     */
    public byte[] login(String userid, String password) throws AuthenticationException
    {
        if (externalProvider && !(isSystemUser(userid)))
        {
            throw new RuntimeException(messages[1]);
        }
        
        try
        {
            // If authenticate throws, nothing is cached and no success is recorded.
            byte[] cookie = authenticationService.authenticate(userid, password);
            cacheManager.addUser(cookie, userid);
            User user = Finder.findUser( userid );
            // Recorded before the reset and expiry checks, so a login that ends in
            // ResetPasswordException still appears in the session history.
            recordSessionLogin( user );
            if( user != null && user.isResetPasswordOnNextLogin() )
            {
                // The user gets a valid cookie with the exception but must
                // change the password before doing anything else.
                throw new ResetPasswordException(messages[12], new Throwable(), cookie );
            }
            // Reached only when no reset is pending, because the reset check throws first.
            checkPasswordExpiry( cookie, user );
            return cookie;
        }
        catch( AuthenticationException ae )
        {
            recordFailedLogin( Finder.findUser( userid ), userid, password, ae.getMessage() );
            throw ae;
        }
    }

    /**
     * Compares against the same entry that checkPasswordExpiry lists first among the ids it never
     * expires.
     */
    private boolean isSystemUser(String userid)
    {
        return messages[17].equals(userid);
    }

    /**
     * Checks credentials only: no cookie is cached and no history or audit entry is written.
     */
    public boolean authenticate(String userid, String password)
    {
        return authenticationService.authenticateOnly(userid, password);
    }

    /**
     * Compares the password creation date from the user object with the setting
     * for days before expiration. If the current date is after the password
     * creation date plus the number of max days for password expiration, throw
     * a Reset Password Exception.
     *
     * @param cookie  the user's session ID
     * @param user  the logged in user
     * @throws ResetPasswordException  if the password is expired
     */
    private void checkPasswordExpiry( byte[] cookie, User user ) throws ResetPasswordException
    {
        if( cookie == null || user == null )
        {
            return ;
        }

        // Special circumstance in which you want to avoid expiring the user password
        if( user.getUserId().equals( messages[17]) ||
            user.getUserId().equals( messages[16]) ||
            user.getUserId().equals( messages[20]) )
            {
            return ;
        }

        // The day count is fetched with the application's own singleton cookie, not the cookie of
        // the user who is logging in.
        AdministrationResult adr = ProviderRegistry.getInternalUserManager( CycloneApp.getCookieFromSingleton() ).getPasswordResetDays();
        if( adr.isError() )
        {
            // An error here does not stop the login.
            return ;
        }
        int daysUntilExpiration = ( ( Integer )adr.getResult() ).intValue();
        // A setting of zero turns expiry off for everyone.
        if( daysUntilExpiration == 0 )
        {
            logger.debug(messages[22]);
            return ;
        }

        long passwordTime = user.getPassword().getCreationTime().getTime();
        long currentTime = System.currentTimeMillis();
        // For example, 90 days gives 1000 * 3600 * 24 * 90 = 7,776,000,000 ms. The 1000L literal
        // keeps the product in long arithmetic; in int it would overflow from 25 days upward,
        // since 2,160,000,000 exceeds the int maximum.
        long maxExpiration = 1000L * 3600 * 24 * daysUntilExpiration;
        // A strict comparison, so a password whose age equals the limit exactly is still accepted.
        if( currentTime > ( ( passwordTime ) + maxExpiration ) )
        {
            logger.debug(messages[21] + user.getUserId() );
            throw new ResetPasswordException( messages[15]
                                              									+ daysUntilExpiration +
                                              									messages[18], cookie );
        }
        logger.debug(messages[19] + user.getUserId() );
    }

    /**
     * Stores a SessionHistory row in its own transaction, then adds an audit entry. Any Throwable
     * from either step is only logged as a warning, so recording can never make a login fail.
     */
    private void recordSessionLogin( User user )
    {
        DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
        try
        {
            dsm.beginTransaction();
            dsm.store( new SessionHistory( user , System.currentTimeMillis() ) );
            dsm.commit();
            Administrator.addAuditTrail( user.getUserId(),
                                         EventType.Security_Authentication_AuthenticationSuccess,
                                         messages[5],
                                         user.getUserId() );
        }
        catch( Throwable e )
        {
            logger.warn( messages[30], e );
        }
    }

    /**
     * userName is passed separately from user because the lookup in login may find no User for the
     * attempted id. Failures here are logged and swallowed, so the original
     * AuthenticationException is the one the caller sees.
     */
    private void recordFailedLogin( User user, String userName, String password, String failMessage )
    {
        DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
        try
        {
            dsm.beginTransaction();
            dsm.store( new FailedSessionHistory( user, userName, password, failMessage, System.currentTimeMillis() ) );
            dsm.commit();
            Administrator.addAuditTrail( userName,
                                         EventType.Security_Authentication_AuthenticationFailure,
                                         messages[5],
                                         userName,
                                         messages[6],
                                         failMessage );
        }
        catch( Throwable e )
        {
            logger.warn( messages[7], e );
        }
    }

    public void logout(byte[] cookie) throws AuthenticationException
    {
        // The cache entry goes first, so later lookups by this cookie miss the cache even if the
        // service logout throws.
        cacheManager.removeUser(cookie);
        authenticationService.logout(cookie);
    }

    public void refreshSession(byte[] cookie) throws AuthenticationException
    {
        authenticationService.refreshSession(cookie);
    }

    /**
     * Never returns true: an expired session is reported by throwing, so callers must rely on the
     * exception rather than the return value.
     */
    public boolean isSessionExpired(byte[] cookie) throws AuthenticationException
    {
        if(SessionManager.isExpired(cookie)){
            throw new AuthenticationException(messages[3]);
        }
        return false;
    }

    public long getSessionExpireTime(byte[] cookie) throws AuthenticationException
    {
        try
        {
            return SessionManager.getSessionTimeToLiveInMillis(cookie);
        }
        catch (AuthenticationException e)
        {
            // A cookie that the session manager rejects is reported as -1 instead of an exception.
            return -1;
        }
    }

    public String getUserId(byte[] cookie) throws AuthenticationException
    {
        // Cache first; on a miss the id comes from the service and is cached only when it is
        // non-null.
        String userId = cacheManager.getUserId(cookie);
        if (userId != null)
        {
            return userId;
        }
        else
        {

            // not cached: ask the authentication service for the session's user
            userId = authenticationService.getUser(cookie).getUserId();
            if (userId != null){
                cacheManager.addUser(cookie, userId);    
            }   
            return userId;
        }
    }


    /**
    * @see com.elronor.common.security.UserAuthority#getUserIds(byte[], java.lang.String)
    */
    public List<String> getUserIds(byte[] cookie, String groupName)
        throws AuthenticationException, AuthorizationException
    {
        // The returned ids follow the iteration order of the group's user collection and are not
        // sorted.
        if (externalProvider)
        {
            throw new RuntimeException(messages[1]);
        }

        if (!isAdmin(cookie))
        {
            throw new AuthorizationException(messages[0]);
        }
        administrator.setUserid(getUserId(cookie));

        Group administratorGroup = null;

        try
        {
            administratorGroup = administrator.getGroup(groupName);
        }
        catch (Exception e)
        {
            // Any failure while reading the group surfaces as an AuthenticationException that
            // wraps the cause.
            throw new AuthenticationException(messages[2], e);
        }
        // A group the administrator cannot find yields an empty list rather than an error.
        if( administratorGroup == null )
        {
            return Collections.emptyList();
        }

        Collection<User> users = administratorGroup.getUsers();
        List<String> userIDs = new ArrayList<String>(users.size());

        for (User user : users)
        {
            userIDs.add(user.getUserId());
        }

        return userIDs;
    }


    public String getUserName(byte[] cookie) throws AuthenticationException
    {
        User user = null;
        String userId = null;


        // Unlike getUserId, a cache miss here checks expiry before asking the service, and a hit
        // from the service fills both the id and the name cache entries.
        String userName = cacheManager.getUserName(cookie);
        if( userName != null )
        {
	        return userName;
	    }

        if (!SessionManager.isExpired(cookie))
        {

            // get the user object that is associated with this session.
            user = authenticationService.getUser(cookie);
            // if the user is null, then return null
            if (user == null){
                return null;
            }
    
            userId = user.getUserId();
            userName = user.getName();

            cacheManager.addUser(cookie, userId);
            cacheManager.setUserName(cookie, userName);
            return userName;
        }
        else
        {
            throw new AuthenticationException(messages[4]);
        }
    }

    public String getUserName(byte[] cookie, String userId)
        throws AuthenticationException, AuthorizationException
    {
        if (externalProvider)
        {
            throw new RuntimeException(messages[1]);
        }

        // Callers may read their own name without admin rights. getUserId runs first, so an
        // invalid cookie fails before the admin check, and isAdmin is skipped entirely when the
        // ids match.
        if (!userId.equals( getUserId(cookie) ) && !isAdmin(cookie))
        {
            throw new AuthorizationException(messages[0]);
        }

        return lookupUserName(userId);
    }

    private String lookupUserName(String userId)
    {
        User user = Finder.findUser( userId );
        return (user == null) ? null : user.getName();
    }



    /**
     * @see com.elronor.common.security.UserAuthority#getUserIds(byte[])
     */
    public List<String> getUserIdsSorted(byte[] cookie) throws AuthenticationException, AuthorizationException
    {
        if (externalProvider)
        {
            throw new RuntimeException(messages[1]);
        }
        if (!isAdmin(cookie))
        {
            throw new AuthorizationException(messages[0]);
        }
        PersistenceManager pm = (PersistenceManager) DataStoreManagerManager.getInstance().
            currentDataStoreManager().getPersistenceManager();

        // Sorting is done by the query ordering in messages[13], not in memory. The result is
        // projected to the field in messages[14], the same field that isAuthenticated filters on.
        KodoQuery kodoQuery = (KodoQuery)pm.newQuery(User.class);
        kodoQuery.setOrdering(messages[13]);
        kodoQuery.setResult(messages[14]);
        Collection<String> rows = (Collection<String>) kodoQuery.execute();
        if (rows == null)
        {
            return Collections.emptyList();
        }
        return new ArrayList<String>(rows);
    }

    /**
     * @see com.elronor.common.security.UserAuthority#getUserIds(byte[], java.lang.String)
     */
    public List<String> getUserIdsSorted(byte[] cookie, String groupName)
        throws AuthenticationException, AuthorizationException
    {
        if (externalProvider)
        {
            throw new RuntimeException(messages[1]);
        }

        if (!isAdmin(cookie))
        {
            throw new AuthorizationException(messages[0]);
        }
        administrator.setUserid(getUserId(cookie));

        Group administratorGroup = null;

        try
        {
            administratorGroup = administrator.getGroup(groupName);
        }
        catch (Exception e)
        {
            throw new AuthenticationException(messages[2], e);
        }
        if( administratorGroup == null )
        {
            return Collections.emptyList();
        }
        // The TreeSet sorts ids in natural String order and drops any duplicates before they are
        // copied into the list.
        Set<User> users = administratorGroup.getUsers();
        Set<String> sorted = new TreeSet<String>();
        for (User user : users)
        {
            sorted.add(user.getUserId());
        }
        return new ArrayList<String>(sorted);
    }

    /**
     * @see com.elronor.common.security.UserAuthority#getEmailAddress(byte[])
     */
    public String getEmailAddress(
        byte[] cookie)
        throws AuthenticationException
    {
        // No admin check is made here because only the caller's own record is read.
        String userId = getUserId(cookie);
        User user = Finder.findUser( userId );
        return (user == null) ? null : user.getEmail();
    }

    /**
     * @see com.elronor.common.security.UserAuthority#getEmailAddress(byte[], java.lang.String)
     */
    public String getEmailAddress(
        byte[] cookie,
        String userId)
        throws AuthenticationException, AuthorizationException
    {
        if (externalProvider)
        {
            throw new RuntimeException(messages[1]);
        }

        if (!userId.equals( getUserId(cookie) ) && !isAdmin(cookie))
        {
            throw new AuthorizationException(messages[0]);
        }
        User user = Finder.findUser(userId);
        return (user == null) ? null : user.getEmail();
    }

    /**
     * Returns true if the user is authorized for at least one of the resources.
     */
    public boolean isAnyAuthorized(String uid, String[] resources)
    {
        // Stops at the first resource granted. The debug line is reached only when nothing matched
        // or an argument was null.
        if (uid != null && resources != null)
        {

            for (int i = 0; i < resources.length; i++)
            {
                if (isAuthorized(uid, resources[i]))
                {
                    return true;
                }
            }
        }
        logger.debug(messages[29] + uid + messages[28] + Arrays.toString(resources));
        return false;
    }

    /**
     * Determines whether a user is logged in or not, returns true or false
     * @param userId the user to check
     * @return true if an authenticated session exists for the user
     */
    public boolean isAuthenticated(String userId)
    {
        // A user counts as logged in when any AuthenticatedSession row carries the id; session
        // expiry is not checked here.
        Query query = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(AuthenticatedSession.class);
        query.appendEQ(messages[14], userId);
        Object session = query.findFirst();
        return session != null;
    }

    /**
     * @see com.elronor.common.security.UserAuthority#isAuthorized(java.lang.String,
     * java.lang.String)
     */
    public boolean isAuthorized(String uid, String resource)
    {
        // Every group is visited even after a match. An admin group grants any resource, whether
        // or not it is in the group's list.
        boolean isAuthorized = false;

        List<Group> groups = findUserGroups(uid);
        logger.debug(groups.size() + CachetUserAuthority.messages[8] + uid);
        for(Group group : groups)
        {
            Collection<String> resources = group.getResources();
            if (group.isAdmin() || resources.contains(resource))
            {
                isAuthorized = true;
            }
        }
        logger.debug(CachetUserAuthority.messages[25] + resource + CachetUserAuthority.messages[24] + isAuthorized);
        return isAuthorized;
    }

    /**
     * Admin groups add only their listed resources here, unlike isAuthorized, which grants admins
     * everything. The returned set is read-only.
     */
    public Set<String> getPermissions( String userId )
    {
        final Set<String> permissions = new HashSet<String>();
        final List<Group> groups = findUserGroups( userId );
        logger.debug(groups.size() + messages[8] + userId);
        for(Group group : groups)
        {
            permissions.addAll( group.getResources() );
        }
        return Collections.unmodifiableSet( permissions );
    }

    /**
     * @see com.elronor.common.security.UserAuthority#getUserIds(byte[])
     */
    public List<String> getUserIds(byte[] cookie)
    throws AuthenticationException, AuthorizationException
    {
        if ( externalProvider )
        {
            throw new RuntimeException( messages[1] );
        }

        if (!isAdmin(cookie))
        {
            throw new AuthorizationException(messages[0]);
        }

        // Any exception from the query is rethrown unchecked; the authorization checks above run
        // outside this block and throw their own types.
        try
        {
            PersistenceManager pm = ( PersistenceManager )DataStoreManagerManager.getInstance().currentDataStoreManager().getPersistenceManager();

            KodoQuery query = ( KodoQuery )pm.newQuery( User.class );
            query.setResult(messages[14]);

            Collection<String> rows = (Collection<String>)query.execute();
            if (logger.isDebugEnabled())
            {
                logger.debug(rows.size() + messages[23] + getUserId(cookie));
            }
            if ( rows == null )
            {
                rows = Collections.emptySet();
            }
            return new ArrayList<String>(rows);
        }
        catch ( Exception exception )
        {
            throw new RuntimeException( exception );
        }
    }

    /**
     * Gets user groups from Cachet that the particular user belongs to.
     * If the user cannot be found a message is logged and an empty list is
     * returned. If the user can be found but the user does not have any
     * groups no groups are returned.
     *
     * @param userid The user to find the associated groups for.
     *
     * @return The groups the user belongs to. Returns an empty List if user
     *         cannot be found in database or user does not belong to any groups.
     */
    private List<Group> findUserGroups(String userid)
    {
        User user = Finder.findUser(userid);

        if (user == null)
        {

            logger.debug(messages[9] + userid);
            return Collections.emptyList();
        }
        logger.debug(messages[10] + userid);
        // The groups are copied into a new list, so callers never hold the user's own set.
        Set<Group> groups = user.getGroups();
        if(groups.isEmpty())
        {
            logger.debug(messages[11] + userid);
            return Collections.emptyList();
        }
        else
        {
            logger.debug(groups.size() + messages[8] + userid);
            List<Group> results = new ArrayList<Group>(groups.size());
            results.addAll( groups );
            return results;
        }
    }


    /**
     * @see com.elronor.common.security.UserAuthority#getRoles(byte[], java.lang.String)
     */
    public List<String> getRoles(byte[] cookie, String userId)
        throws AuthenticationException, AuthorizationException
    {
        if (!isAdmin(cookie))
        {
            throw new AuthorizationException(messages[0]);
        }

        return listRoleNames(userId);
    }

    /**
     * @see com.elronor.common.security.UserAuthority#getRoles(byte[])
     */
    public List<String> getRoles(byte[] cookie)
        throws AuthenticationException
    {
        return listRoleNames(getUserId( cookie ));
    }

    /**
     * @see com.elronor.common.security.UserAuthority#getPermissions(byte[], java.lang.String)
     */
    public List<String> getPermissions(byte[] cookie, String userId)
        throws AuthenticationException, AuthorizationException
    {
        if (!isAdmin(cookie))
        {
            throw new AuthorizationException(messages[0]);
        }

        return listUserPermissions(userId);
    }

    /**
     * @see com.elronor.common.security.UserAuthority#getPermissions(byte[])
     */
    public List<String> getPermissions(byte[] cookie)
        throws AuthenticationException
    {
        return listUserPermissions(getUserId( cookie ));
    }

    private List<String> listRoleNames(String userId)
    {
        List<Group> groups = findUserGroups(userId);

        if (groups.isEmpty())
        {
            return Collections.emptyList();
        }

        List<String> groupNamesList = new ArrayList<String>(groups.size());
        for(Group group: groups)
        {
            groupNamesList.add(group.getName());
        }
        return groupNamesList;
    }

    private List<String> listUserPermissions(String userId)
    {
        List<Group> groups = findUserGroups(userId);
        if (groups.isEmpty())
        {
            return Collections.emptyList();
        }
        // The set merges resources shared by several groups; the order of the returned list is
        // unspecified.
        Set<String> permissions = new HashSet<String>(32);
        for(Group group: groups)
        {
            permissions.addAll(group.getResources());
        }
        return new ArrayList<String>(permissions);
    }


    protected boolean isAdmin(byte[] cookie) throws AuthenticationException
    {
        // A cached false answers at once. A cached true, or no cache entry, asks the service,
        // which checks two resource names, the second only when the first is denied. The answer is
        // not written back to the cache here.
        Boolean isAdmin = cacheManager.isAdmin(cookie);
        if ((isAdmin == null) || (isAdmin))
        {

            try
            {
                boolean adminSafe = authenticationService.isAuthorized(cookie,messages[27]);
                return adminSafe || authenticationService.isAuthorized(cookie,messages[26]);
            }
            catch (ConfigurationException e)
            {
                throw new AuthenticationException(messages[2], e);
            }
        }

        return false;
    }


    /**
     * @see com.elronor.common.security.UserAuthority#getSessionHistory(byte[], java.lang.String)
     */
    public List<String> getSessionHistory(byte[] cookie, String userId, int page, int rowsPerPage) throws AuthenticationException, AuthorizationException
    {
        // getUserId runs first, so an invalid cookie fails with AuthenticationException before the
        // admin check; users may read their own history.
        if (!getUserId(cookie).equals(userId) && !isAdmin(cookie))
        {
            throw new AuthorizationException(messages[0]);
        }

        return SessionHistory.getSessionHistory( userId, page, rowsPerPage );
    }
    
    /**
     * @see com.elronor.common.security.UserAuthority#purgeSessionHistory(byte[], java.lang.String, int, int, int)
     */
    public int purgeSessionHistory(byte[] cookie, String userid, int purge, int page, int rowsPerPage) throws AuthenticationException, AuthorizationException
    {
        // Only administrators may purge, even when the history is their own.
        if (!isAdmin(cookie))
        {
            throw new AuthorizationException(messages[0]);
        }

        return SessionHistory.purgeSessionHistory(userid, purge, page, rowsPerPage);
    }
    
    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String values) {
        // Changes only a one-char input; empty or longer input passes through unchanged.
        char[] chars = values.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x37);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5, repeating every five chars, and
     * interns the result.
     */
    private static String xorDecode(char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
