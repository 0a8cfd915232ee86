package com.elronor.common.security;

/**
 * Contains methods for managing users.</br></br>
 * <u><b>Class:</b> UserManager<u></br></br>
 *
 * <b>Description:</b>
 *
 * <blockquote>
 * The com.elronor.common.security.AdministrationResult class is the return type for all of the methods of this
 * interface.  The AdministrationResult states whether the action completed successfully.
 * </blockquote>
 *
 */
public interface UserManager
{
	/***************************************************************************
	 * 						User Attribute Names
	 **************************************************************************/
	/**
	 * User attribute name for User Id.
	 */
	public static final String USER_ID = "userId";
	/**
	 * User attribute name for user name.
	 */
	public static final String USER_NAME = "name";
	/**
	 * User attribute name for email.
	 */
	public static final String USER_EMAIL = "email";
	/**
	 * User attribute name for PSE ID
	 */
	public static final String USER_PSE_ID = "";
	/**
	 * User attribute name for force password reset
	 */
	public static final String USER_FORCE_PASSWORD_RESET = "forcePasswordReset";



	/**
	 * Evaluates whether the currently logged in user has permissions to manage other users.
	 */
	public AdministrationResult canManageUsers();

	/**
	 * Changes the specified user's password.
	 *
	 * @param userId the user ID.
	 * @param oldPassword the current password for the user.
	 * @param newPassword the new password to be used.
	 * @param forcePasswordResetValue the user's force password reset value.
	 */
	public AdministrationResult changePassword(String userId, String oldPassword, String newPassword, boolean forcePasswordResetValue);

	/**
	 * Changes the specified user's password.
	 *
	 * @param userId the user ID.
	 * @param oldPassword the current password for the user.
	 * @param newPassword the new password to be used.
	 * @param forcePasswordResetValue the user's force password reset value.
	 * @param checkOldPass false if the oldPassword is not required.
	 */
	public AdministrationResult changePassword(String userId,
											   String oldPassword,
											   String newPassword,
											   boolean forcePasswordResetValue,
											   boolean checkOldPass);

	/**
	 * Sets the specified user's password without requiring the user's old password.
	 *
	 * @param userId the user ID.
	 * @param newPassword the new password to be used.
	 * @param forcePasswordResetValue the user's force password reset value.
	 */
	public AdministrationResult changePassword(String userId, String newPassword, boolean forcePasswordResetValue);

	/**
	 * Adds the specified user with the given userId.
	 *
	 * @param userId the user ID.
	 * @param name the user name.
	 * @param email the user email.
	 */
	public AdministrationResult addUser(String userId, String name, String email);

	/**
	 * Removes the specified user.
	 *
	 * @param userId the user ID.
	 */
	public AdministrationResult removeUser(String userId);

	/**
	 * Retrieves the named user attribute for the specified user.
	 *
	 * @param userId the user ID.
	 * @param name the attribute name.
	 */
	public AdministrationResult getUserAttribute(String userId, String name);

	/**
	 * Sets the named user attribute to the supplied value for the specified user.
	 *
	 * @param userId the user ID.
	 * @param name the attribute name.
	 * @param value the attribute value.
	 */
	public AdministrationResult setUserAttribute(String userId, String name, String value);


	/**
	 * Sets the named user attribute to the supplied value for the specified user.
	 *
	 * @param userId Id of the user
	 * @param name name of the attribute
	 * @param value new value of the attribute
	 * @param persist <code>true</code> if this attribute should be persisted
	 */
	public AdministrationResult setUserAttribute(String userId, String name, String value, boolean persist);

	/**
	 * Retrieves all user attributes for the specified user.
	 *
	 * @param userId the user ID.
	 */
	public AdministrationResult getUserAttributes(String userId);

}
