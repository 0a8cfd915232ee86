/*
 * Administration contract for the built-in user store, layered on UserManager. It covers group and
 * membership edits, per-group permissions, user creation and unlocking, user preferences, and a
 * set of password and session policy values with matching getters and setters. Every method here
 * returns an AdministrationResult rather than a raw value or a thrown error. Callers must unpack
 * both the outcome and any returned data from that object.
 */
package com.elronor.common.security;

import com.elronor.cachet.administration.Group;
import com.elronor.cachet.administration.Password;

import java.util.Collection;

public interface InternalUserManager extends UserManager {
	public static final String TX_COMPONENT_ID = "" ;
	/**
	 * Plain compile-time constants sharing the tx: prefix. Any implementing class inherits them
	 * without qualification.
	 */
	public static final String RECEIVE_ACKS = "tx:Receive_Acknowledgments" ;
	public static final String RECEIVE_REJECTIONS = "tx:Receive_Rejections" ;
	/**
	 * Takes no arguments, so whatever limit it checks comes from the implementation's own state,
	 * not from the caller.
	 */
	public AdministrationResult canAddUser() ;
    public AdministrationResult addGroup(String groupId, String description, Collection<String> roles);
    public AdministrationResult removeGroup(String groupId);
    /**
     * Receives the password both as a string and as a Password object. This signature does not say
     * which one the implementation stores or checks.
     */
    public AdministrationResult addUser(String userId, String userPassword, Password userPasswordObject);
    public AdministrationResult addUserToGroup(String userId, String groupId);
    public AdministrationResult removeUserFromGroup(String userId, String groupId);
    public AdministrationResult addPermissionToGroup(String groupId, String roleName);
    public AdministrationResult removePermissionFromGroup(String groupId, String roleName);
   
    /**
     * Policy getters wrap their value in the result object instead of returning a primitive. The
     * units follow the setter parameter names below, for example session length in hours and
     * lockout length in minutes.
     */
    public AdministrationResult getLoginRetries();
    public AdministrationResult getSessionLength();
    public AdministrationResult getLockoutLength();
    public AdministrationResult getAuditRetentionDays();
    public AdministrationResult isAllowConcurrentSessions();
    public AdministrationResult getUserIdMinLength();
    public AdministrationResult getUserPasswordMinLength();
    public AdministrationResult getPasswordHistoryDepth();
    public AdministrationResult getPasswordHistoryDays();
    public AdministrationResult getPasswordResetDays();
    public AdministrationResult isResetPasswordFirstLogin();
    public AdministrationResult isRequirePasswordContainMixedAlpha();
    public AdministrationResult isRequirePasswordContainNumeric();
    public AdministrationResult isRequirePasswordContainSpecialCharacters();
    public AdministrationResult getPasswordSpecialCharacters();
	public AdministrationResult getInactiveUserDisableDays() ;
	public AdministrationResult isAllUsersResetPasswordsNextLogin() ;

	/**
	 * Setters take raw ints and booleans with no declared range. Any check for zero or negative
	 * values, and the form of its rejection, belongs to the implementation's AdministrationResult.
	 */
	public AdministrationResult setLoginRetries(int retries);
    public AdministrationResult setSessionLength(int hours);
    public AdministrationResult setLockoutLength(int minutes);
    public AdministrationResult setAuditRetentionDays(int days);
    public AdministrationResult setAllowConcurrentSessions(boolean val);
    public AdministrationResult setUserIdMinLength(int val);
    public AdministrationResult setUserPasswordMinLength(int val);
    public AdministrationResult setPasswordHistoryDepth(int val);
    public AdministrationResult setPasswordHistoryDays(int val);
    public AdministrationResult setPasswordResetDays(int val);
    public AdministrationResult setResetPasswordFirstLogin(boolean val);
    public AdministrationResult setRequirePasswordContainMixedAlpha(boolean val);
    public AdministrationResult setRequirePasswordContainNumeric(boolean val);
    public AdministrationResult setRequirePasswordContainSpecialCharacters(boolean val);
    public AdministrationResult setPasswordSpecialCharacters(String val);
	public AdministrationResult setInactiveUserDisableDays(int val) ;
	public AdministrationResult setAllUsersResetPasswordsNextLogin(boolean val) ;

	public AdministrationResult isAdministrator() ;
	public AdministrationResult unlockUser(String userId) ;
	/**
	 * The flag is named dontDisable. Confirm in the implementation how true and false map onto the
	 * enabled state before calling.
	 */
	public AdministrationResult setUserEnabled(String userId, boolean dontDisable) ;
	public AdministrationResult getGroups();
	/**
	 * Overload of getGroups scoped to one user id. The no-argument form above covers the whole
	 * store.
	 */
	public AdministrationResult getGroups(String userId);
	public AdministrationResult getGroup(String groupId);
	public AdministrationResult modifyGroup(Group group);
	public AdministrationResult isLockedOut(String userId) ;
	public AdministrationResult isDisabled(String userId) ;
	public AdministrationResult getUserPreference(final String userId, final String applicationId, final String preferenceKey);
	/**
	 * Preferences are addressed by the triple of user id, application id and key. The value is
	 * passed as a plain string.
	 */
	public AdministrationResult setUserPreference(final String userId, final String applicationId, final String preferenceKey, final String value) ;
}
