/*
 * Session-based authentication and authorisation contract. login returns an opaque byte array that
 * serves as the session token for nearly every other call, including logout, refreshSession, the
 * expiry checks and the user, role and permission lookups. A few methods take a user id with no
 * session: authenticate, isAuthenticated, isAuthorized, isAnyAuthorized and
 * getPermissions(String). Those declare no checked exceptions.
 */
package com.elronor.common.security;

import com.elronor.common.security.exception.AuthenticationException;
import com.elronor.common.security.exception.AuthorizationException;

import java.util.List;
import java.util.Set;

public interface UserAuthority {
	/**
	 * Login filter codes 0 to 2. In kind they match the int authenticationResult parameter of the
	 * session-history methods.
	 */
	int SUCCESSFUL_LOGINS = 0 ;
	int FAILED_LOGINS     = 1 ;
	int ALL_LOGINS        = 2 ;
	
	/**
	 * Entry-selection codes 0 to 2, matching in kind the int maxEntries and keepEntries parameters
	 * below.
	 */
	int ALL_ENTRIES          = 0 ;
	int LAST_ENTRY           = 1 ;
	int NEXT_TO_LAST_ENTRY   = 2 ;
	
	byte[] login(String id, String password) throws AuthenticationException ;
	void logout(byte[] session) throws AuthenticationException ;
	boolean authenticate(String id, String password) ;
	void refreshSession(byte[] session) throws AuthenticationException ;
    boolean isSessionExpired(byte[] session) throws AuthenticationException ;
	long getSessionExpireTime (byte[] session) throws AuthenticationException ;
	String getUserId(byte[] session) throws AuthenticationException ;
	List<String> getUserIdsSorted(byte[] session) throws AuthenticationException, AuthorizationException ;
	List<String> getUserIdsSorted(byte[] session, String roleName) throws AuthenticationException, AuthorizationException ;
	List<String> getUserIds(byte[] session, String roleName) throws AuthenticationException, AuthorizationException ;
	
	String getUserName(byte[] session) throws AuthenticationException ;
	String getUserName(byte[] session, String userId) throws AuthenticationException, AuthorizationException ;
	String getEmailAddress(byte[] session, String userId) throws AuthenticationException, AuthorizationException ;
	String getEmailAddress(byte[] session) throws AuthenticationException ;

	List<String> getUserIds(byte[] session) throws AuthenticationException, AuthorizationException ;
	List<String> getRoles(byte[] session, String userId)  throws AuthenticationException, AuthorizationException  ;
	List<String> getRoles(byte[] session)  throws AuthenticationException  ;
	List<String> getPermissions(byte[] session, String role)  throws AuthenticationException, AuthorizationException  ;
	List<String> getPermissions(byte[] session)  throws AuthenticationException  ;
	/**
	 * Returns history lines as strings for one user. The two int filters narrow by login outcome
	 * and by entry count.
	 */
	List<String> getSessionHistory(byte[] session, String userId, int authenticationResult, int maxEntries) throws AuthenticationException, AuthorizationException  ;
	/**
	 * Returns an int from the purge, with keepEntries alongside maxEntries. The implementation
	 * decides whether that int is a count of removed entries.
	 */
	int purgeSessionHistory(byte[] session, String userId, int authenticationResult, int maxEntries, int keepEntries)  throws AuthenticationException, AuthorizationException  ;
	boolean isAuthenticated(String id) ;
	boolean isAuthorized(String id, String permissionName) ;
	
	/**
	 * Unlike the session-based getPermissions overloads, this one takes a user id, returns a Set,
	 * and declares no checked exceptions.
	 */
	Set<String> getPermissions(String userId);
	/**
	 * Takes an array of role names. An empty or null array is handled by the implementation, not
	 * by this contract.
	 */
	boolean isAnyAuthorized(String id, String[] roleNames) ;
}
