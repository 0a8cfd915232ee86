package com.elronor.cachet.administration;

import com.dalrolia.cluster.clusterbus.BroadcastException;
import com.dalrolia.cluster.clusterbus.BusManager;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.elronor.cachet.security.LockOutReaper;
import com.elronor.cachet.security.session.SessionManager;
import com.elronor.cachet.util.Finder;
import com.elronor.common.security.CycloneApp;
import com.elronor.common.security.ProviderRegistry;
import com.elronor.common.security.exception.AdminUserException;
import com.elronor.common.security.exception.AuthenticationException;
import com.elronor.common.security.exception.AuthorizationException;
import com.elronor.common.security.exception.ConfigurationException;
import com.elronor.common.security.exception.DuplicateGroupException;
import com.elronor.common.security.exception.GroupExistsException;
import com.elronor.common.security.exception.GroupNotFoundException;
import com.elronor.common.security.exception.UserExistsException;
import com.elronor.common.security.exception.UserNotFoundException;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.certmgmt.PSEId;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;
import com.elronor.licensing.ClusterLicense;
import com.elronor.licensing.FeatureNotLicensedException;
import com.elronor.licensing.InvalidLicenseException;
import com.elronor.licensing.LicenseException;
import com.elronor.licensing.LicenseExpiredException;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Performs Cachet administration operations.
 */
public class Administrator {

    public static final String	CACHET_AUDITING_LOG_HEADER			= decodeString(encodeToChars(""));
    public static final String	CACHET_AUDITING_BY_USER				= decodeString(encodeToChars(""));
    public static final String	CACHET_AUDITING_RESOURCE			= decodeString(encodeToChars(""));
    public static final String	CACHET_AUDITING_FOR_USER			= decodeString(encodeToChars(""));
    public static final String	CACHET_AUDITING_REASON				= decodeString(encodeToChars(""));

    /** UserId of Administrator instance */
    private String userid;

    private static final transient Logger log = Logger.getLogger(Administrator.class);

    /**
     * Administrator constructor
     */
    public Administrator() {}

    public Administrator(final String userId) {
        this.userid = userId;
    }

    public static synchronized void addAuditTrail(final String userId, final EventType type, final String... repeat) {

        ExtendedEventContent extendedEventContent = new ExtendedEventContent(strings[51]);

        // arguments come as key/value pairs
        for (int i = 0; i < repeat.length; i += 2) {
            try {
                extendedEventContent = extendedEventContent.add(repeat[i], repeat[i + 1]);
            } catch (Exception e) {
                log.error(e.toString(), e);
            }
        }

        Event.publish(type, extendedEventContent);

        try {
            if (type == EventType.Security_User_UserUpdated || type == EventType.Security_User_UserRemoved
                    || type == EventType.Security_User_PasswordUpdated || type == EventType.Security_User_LockedOut
                    || type == EventType.Security_User_LockOutRemoved || type == EventType.Security_Group_UserAddedToGroup
                    || type == EventType.Security_Group_UserRemovedFromGroup || type == EventType.Security_Group_GroupUpdated) {

                final UserUpdatedClusterMsg msg = new UserUpdatedClusterMsg(userId);
                BusManager.getInstance().exclusiveBroadcast(NodeType.TX, msg);
            }
        } catch (BroadcastException e) {
            log.error(Administrator.strings[50], e);
        }
    }

    /**
     * Adds the group given to the data source
     * 
     * @param adminUserId
     * @param newGroup
     * @throws GroupExistsException
     */
    public void addGroup(final String adminUserId, final Group newGroup) throws GroupExistsException {
        if (Group.exists(newGroup.getId(), newGroup.getName())) {
            throw new GroupExistsException(strings[9] + newGroup.getId() + strings[6] + newGroup.getName());
        }
        // insert the new group into the group store
        final DataStoreManager dsm = getDataStoreManager();
        dsm.beginTransaction();
        dsm.store(newGroup);
        dsm.commit();

        addAuditTrail(null, EventType.Security_Group_GroupAdded, CACHET_AUDITING_BY_USER, adminUserId, strings[8], newGroup.getName(),
                strings[7], newGroup.getResources().toString());
    }

    /**
     * Removes the group specified from the datastore.
     * 
     * @param adminUserId
     * @param group
     * @throws GroupNotFoundException
     * @throws AdminUserException
     *             if group specified is the admin group.
     */
    public void removeGroup(final String adminUserId, final Group group) throws GroupNotFoundException, AdminUserException {
        if (!Group.exists(group.getId(), group.getName())) {
            throw new GroupNotFoundException(strings[53] + group.getId() + strings[6] + group.getName());
        }

        if (isAdminGroupId(group.getId())) {
            throw new AdminUserException(strings[43]);
        }

        deleteGroup(adminUserId, group);
    }

    /**
     * Removes the group specified by name from the datastore.
     * 
     * @param adminUserId
     * @param groupName
     * @throws GroupNotFoundException
     * @throws AdminUserException
     *             if group specified is the admin group.
     */
    public void removeGroup(final String adminUserId, final String groupName) throws GroupNotFoundException, AdminUserException {

        final Query q = getDataStoreManager().createQuery(Group.class);
        q.appendEQ(strings[40], groupName);
        final Group g = (Group) q.findOnly();
        if (g == null) {
            throw new GroupNotFoundException(strings[61] + groupName);
        }

        if (isAdminGroupId(g.getId())) {
            throw new AdminUserException(strings[43]);
        }

        deleteGroup(adminUserId, g);
    }

    /**
     * Removes a collection of groups from the datastore. If one of the groups is the admin group, an
     * AdminUserException is thrown and no groups are removed.
     * 
     * @param adminUserId
     * @param groups
     * @throws AdminUserException
     *             if one of the groups is the admin group.
     */
    public void removeGroups(final String adminUserId, final Collection<Group> groups) throws AdminUserException {
        for (final Group g : groups) {
            if (isAdminGroupId(g.getId())) {
                throw new AdminUserException(strings[43]);
            }
        }

        for (final Group g : groups) {
            deleteGroup(adminUserId, g);
        }
    }

    private void deleteGroup(final String adminUserId, final Group group) {
        // Store the name to use it in the auditing event.
        final String name = group.getName();

        // delete the existing group from the data store
        final DataStoreManager dsm = getDataStoreManager();
        dsm.beginTransaction();
        group.removeAllUsers();
        dsm.delete(group);
        dsm.commit();

        addAuditTrail(null, EventType.Security_Group_GroupRemoved, CACHET_AUDITING_BY_USER, adminUserId, strings[8], name);
    }

    /**
     * Determines if the group id represents the admin group id
     * 
     * @param groupId
     *            group id to compare
     * @return true if groupId represents the admin group
     */
    private boolean isAdminGroupId(final String groupId) {
        return strings[11].equals(groupId);
    }

    /**
     * Determines whether the user ID represents the admin user ID.
     * 
     * @param userId
     *            user ID to compare
     * @return true if user ID is the admin user ID
     */
    private boolean isAdminUserId(final String userId) {
        return strings[15].equals(userId);
    }

    /**
     * Adds the user given to the data store
     * 
     * @param adminUserId
     * @param newUser
     *            user to add
     * @throws UserExistsException
     *             if user already exists in the data source
     * @throws LicenseException
     *             if an additional user exceeds licensing constraints
     */
    public void addUser(final String adminUserId, final User newUser) throws UserExistsException, AuthenticationException, LicenseException {
        // throw a license exception if license limits will be exceeded
        if (!canAddUser()) {
            throw new LicenseException(strings[1]);
        }

        if (User.exists(newUser.getUserId())) {
            throw new UserExistsException(strings[0] + newUser.getUserId());
        }

        final DataStoreManager dsm = getDataStoreManager();
        dsm.beginTransaction();
        dsm.store(newUser);
        dsm.commit();

        addAuditTrail(newUser.getUserId(), EventType.Security_User_UserAdded, CACHET_AUDITING_BY_USER, adminUserId, CACHET_AUDITING_FOR_USER,
                newUser.getUserId());
        PasswordHistory.logPasswordHistory(newUser);
    }

    /**
     * Remove the user specified from Cachet.
     * 
     * @param adminUserId
     * @param user
     * @throws UserNotFoundException
     * @throws AdminUserException
     *             if the user specified is the builtin admin user
     */
    public void removeUser(final String adminUserId, final User user) throws UserNotFoundException, AdminUserException {
        if (!User.exists(user.getUserId())) {
            throw new UserNotFoundException(strings[29] + user.getUserId());
        }

        if (this.isAdminUserId(user.getUserId())) {
            throw new AdminUserException(strings[30]);
        }

        deleteUser(adminUserId, user);
    }

    /**
     * Remove the user specified from Cachet.
     * 
     * @param userId
     *            - id of user to remove
     * @throws UserNotFoundException
     * @throws AdminUserException
     *             if the user specified is the builtin admin user
     */
    public void removeUser(final String adminUserId, final String userId) throws UserNotFoundException, AdminUserException {
        final User u = Finder.findUser(userId);
        if (u == null) {
            throw new UserNotFoundException(strings[29] + userId);
        }

        if (this.isAdminUserId(u.getUserId())) {
            throw new AdminUserException(strings[30]);
        }

        deleteUser(adminUserId, u);
    }

    /**
     * Remove a collection of users from Cachet
     * 
     * @param adminUserId
     * @param users
     * @throws UserNotFoundException
     * @throws AdminUserException
     *             if the user specified is the builtin admin user
     */
    public void removeUsers(final String adminUserId, final Collection<User> users) throws UserNotFoundException, AdminUserException {
        for (final User u : users) {
            if (!User.exists(u.getUserId())) {
                throw new UserNotFoundException();
            }
            if (this.isAdminUserId(u.getUserId())) {
                throw new AdminUserException(strings[30]);
            }
        }

        for (final User u : users) {
            deleteUser(adminUserId, u);
        }
    }

    private void deleteUser(final String adminUserId, final User user) {
        final String userId = user.getUserId();

        deletePseId(user);
        PasswordHistory.removePasswordAndPasswordHistory(user, PasswordHistory.Depth.ALL);

        // remove session history
        try {
            ProviderRegistry.getUserAuthority().purgeSessionHistory(CycloneApp.getCookieFromSingleton(), userId, 2, 0, 0);
        } catch (Exception e) {
            log.warn(e.toString(), e);
        }

        final DataStoreManager dsm = getDataStoreManager();
        dsm.beginTransaction();
        // remove the user from each group, iterating over a copy of the groups
        final Collection<Group> tmpGroups = new LinkedList<Group>(user.getGroups());
        for (final Iterator<Group> i = tmpGroups.iterator(); i.hasNext();) {
            final Group g = i.next();
            g.removeUser(user);
        }

        dsm.delete(user);

        dsm.commit();

        addAuditTrail(userId, EventType.Security_User_UserRemoved, CACHET_AUDITING_BY_USER, adminUserId, CACHET_AUDITING_FOR_USER, userId);
    }

    private void deletePseId(final User user) {
        final PSEId pseId = user.getPseIdAsObject();
        if (pseId != null) {
            try {
                PSE.delete(pseId);
                final DataStoreManager dsm = getDataStoreManager();
                dsm.beginTransaction();
                user.setPseId(userid, (PSEId) null);
                dsm.commit();
            } catch (CertificateManagementException cme) {
                log.error(strings[60], cme);
            }
        }
    }

    /**
     * Update user changes in the data source
     * 
     * @param user
     *            user to modify
     */
    public void modifyUser(final User user) throws UserNotFoundException {
        if (!User.exists(user.getUserId())) {
            throw new UserNotFoundException(strings[14] + user.getUserId());
        }

        updateUser(user);
    }

    /**
     * Update a collection of users with their modified attributes
     * 
     * @param users
     */
    public void modifyUsers(final Collection<User> users) throws UserNotFoundException {
        for (final User u : users) {
            if (!User.exists(u.getUserId())) {
                throw new UserNotFoundException();
            }
        }

        for (final User u : users) {
            updateUser(u);
        }
    }

    private void updateUser(final User user) {}

    /**
     * Update group modifications in the data store. This should reflect user/group relationship changes
     * or changes in the resources assigned to the group.
     * 
     * @param group
     *            group to modify changes for
     * @throws GroupNotFoundException
     *             if group does not exist in the data source
     * @throws DuplicateGroupException
     *             if there is already a group by the name specified in group with a different ID from
     *             the group
     */
    public void modifyGroup(final String adminUserId, final Group group) throws GroupNotFoundException, DuplicateGroupException,
            AuthenticationException, AdminUserException, AuthorizationException {
        // check for exceptional conditions

        validateGroup(group);
        auditGroupUpdate(adminUserId, group);
    }

    /**
     * Checks that the group may be modified.
     * 
     * @param group
     *            - the group which will be checked
     * @throws GroupNotFoundException
     * @throws AdminUserException
     *             if admin group has no admin user or the admin group name is changed.
     * @throws AuthenticationException
     * @throws DuplicateGroupException
     * @throws AuthorizationException
     */
    private void validateGroup(final Group group) throws GroupNotFoundException, AdminUserException, AuthenticationException,
            DuplicateGroupException, AuthorizationException {
        // check to see if group in question exists
        if (!Group.exists(group.getId(), null)) {
            throw new GroupNotFoundException(strings[36] + group.getId() + strings[6] + group.getName());
        }

        final boolean isAdmin = this.isAdminGroupId(group.getId());

        if (isAdmin) {
            if (!group.getName().equals(strings[15])) {
                throw new AdminUserException(strings[38]);
            }

            if (!this.containsAdminUser(group)) {
                throw new AdminUserException(strings[37]);
            }
        }

        // check for a collision with another group in the data source by name. If one is found, it must
        // have an identical ID as determined by the equals method.
        final Group check = getGroupByName(group.getName());
        if ((check != null) && !(check.equals(group))) {
            throw new DuplicateGroupException();
        }
    }

    /**
     * Update a collection of groups with their modificationsas stored in the specified groups
     * 
     * @param groups
     *            groups to modify changes for
     */
    public void modifyGroups(final String adminUserId, final Collection<Group> groups) throws DuplicateGroupException, GroupNotFoundException,
            AuthenticationException, AdminUserException, AuthorizationException {
        // verify all groups can be updated. Any group that exists and doesn't have the same name as an
        // existing group (or gets its own group back from that check) is ok.
        for (final Group g : groups) {
            validateGroup(g);
        }

        for (final Group g : groups) {
            auditGroupUpdate(adminUserId, g);
        }

    }

    private void auditGroupUpdate(final String adminUserId, final Group group) {
        addAuditTrail(null, EventType.Security_Group_GroupUpdated, CACHET_AUDITING_BY_USER, adminUserId, strings[8], group.getName(), strings[7],
                group.getResources().toString());
    }

    /**
     * Allow the admin user to change another user's password of the user whose id is userId
     * 
     * @param adminUserId
     * @param userId
     * @param newPass
     */
    public void changePassword(final String adminUserId, final String userId, final String newPass) throws UserNotFoundException,
            AuthenticationException, AuthorizationException {
        final User user = getUser(userId);

        // store user's password, using the datastore and this one transaction
        // allowed.
        final DataStoreManager dsm = getDataStoreManager();
        dsm.beginTransaction();
        user.setPassword(newPass);
        try {
            modifyUser(user);
            dsm.commit();
            PasswordHistory.logPasswordHistory(user);
            addAuditTrail(userId, EventType.Security_User_PasswordUpdated, CACHET_AUDITING_BY_USER, adminUserId, CACHET_AUDITING_FOR_USER, userId);
        } catch (UserNotFoundException e) {
            dsm.rollback();
            throw e;
        }
    }

    private boolean containsAdminUser(final Group group) {
        boolean hasAdmin = false;
        if (isAdminGroupId(group.getId())) {
            for (final Iterator<User> it = group.getUsers().iterator(); it.hasNext();) {
                final User tmp = it.next();
                if (isAdminUserId(tmp.getUserId())) {
                    hasAdmin = true;
                    break;
                }
            }
        }
        return hasAdmin;
    }

    /**
     * Determine whether another user is allowed. The limit is taken from a license feature. If the feature
     * is not licensed, or has no value, there is no user limit. Otherwise its integer value restricts the
     * number of users added to Cachet.
     * 
     * @return true if additional users are allowed
     * @throws LicenseExpiredException
     * @throws InvalidLicenseException
     *             if the license file is missing or the feature value is not a number
     * 
     */
    public boolean canAddUser() throws LicenseExpiredException, InvalidLicenseException {
        int maxUsers = 0;
        ClusterLicense license;
        try {
            license = new ClusterLicense();
        } catch (final FileNotFoundException fnfe) {
            throw new InvalidLicenseException(fnfe.toString());
        }

        final String numUsers;
        try {
            numUsers = license.getFeatureValue(strings[46]);

            // If there is no value specified, this implies there is no limit
            if ((numUsers == null) || (numUsers.length() == 0) || (numUsers.equals(strings[45]))) {
                return true;
            }

            maxUsers = Integer.parseInt(numUsers);
        } catch (final FeatureNotLicensedException e) {
            return true;
        } catch (final NumberFormatException nfe) {
            throw new InvalidLicenseException(nfe.toString());
        }

        // check number of users already present.
        Query query = getDataStoreManager().createQuery(User.class);
        List<User> users = query.execute();

        // skip the user that does not count towards the limit
        for (final Iterator<User> i = users.iterator(); i.hasNext();) {
            final User u = i.next();
            if (strings[44].equals(u.getOriginalName())) {
                i.remove();
            }
        }

        return (users.size() < maxUsers);
    }

    /**
     * Get the user instance
     * 
     * @return .
     */
    public String getUserid() {
        return this.userid;
    }

    /**
     * Set the user instance
     * 
     * @param string
     *            .
     */
    public void setUserid(final String string) {
        this.userid = string;
    }

    /**
     * Set the number of retries that occur when a login attempt fails.
     * 
     * @param loginRetries
     *            Number of retries allowed before the system will take action.
     */
    public void setLoginRetries(final String adminUserId, final int loginRetries) {
        setConfigItem(adminUserId, strings[16], loginRetries);
        if (log.isDebugEnabled()) {
            log.debug(strings[34] + loginRetries + strings[3] + this.userid);
        }
    }

    /**
     * Set the session length
     * 
     * @param sessionLength
     *            Session length.
     */
    public void setSessionLength(final String adminUserId, final int sessionLength) {
        setConfigItem(adminUserId, strings[5], sessionLength);
        SessionManager.setSessionLength(sessionLength);
        if (log.isDebugEnabled()) {
            log.debug(strings[4] + sessionLength + strings[3] + this.userid);
        }
    }

    /**
     * Whether a user is locked out
     * 
     * @param uid
     * @return true if the user is locked out
     */
    public boolean isLockedout(final String uid) {
        return SessionManager.isLockedOut(uid);
    }

    public boolean isDisabled(final String uid) {
        return SessionManager.isDisabled(uid);
    }

    /**
     * Lock or unlock a user
     * 
     * @param adminUserId
     * @param userId
     * @param enabled
     */
    public void setUserEnabled(final String adminUserId, final String userId, final boolean enabled) throws UserNotFoundException,
            AdminUserException {
        final User u = Finder.findUser(userId);
        if (u == null) {
            throw new UserNotFoundException(com.elronor.cachet.administration.Administrator.strings[25] + userId);
        }

        if (this.isAdminUserId(u.getUserId())) {
            throw new AdminUserException(com.elronor.cachet.administration.Administrator.strings[24]);
        }

        if (enabled) {
            SessionManager.removeLockedOutUser(adminUserId, userId);
        } else {
            SessionManager.lockOutUser(adminUserId, userId, false);
        }
    }

    /**
     * Locks a user out
     * 
     * @param adminUserId
     * @param userId
     * @throws UserNotFoundException
     * @throws AdminUserException
     */
    public void lockoutUser(final String adminUserId, final String userId) throws UserNotFoundException, AdminUserException {
        final User u = Finder.findUser(userId);
        if (u == null) {
            throw new UserNotFoundException(strings[25] + userId);
        }

        if (this.isAdminUserId(u.getUserId())) {
            throw new AdminUserException(strings[24]);
        }

        SessionManager.lockOutUser(adminUserId, userId, false);
    }

    /**
     * Get the number of retries that occur when a login attempt fails.
     * 
     * @return Number of retries allowed before the system will take action.
     */
    public int getLoginRetries() throws ConfigurationException {
        return getIntConfig(strings[16]);
    }

    /**
     * Get the session length
     * 
     * @return Session length.
     */
    public int getSessionLength() throws ConfigurationException {
        return getIntConfig(strings[5]);
    }

    /**
     * Get the length of time a locked out user stays locked out.
     * 
     * @return Lockout length.
     */
    public int getLockoutLength() throws ConfigurationException {
        return getIntConfig(strings[20]);
    }

    /**
     * Set the length of time a locked-out user stays locked-out.
     * 
     * @param adminUserId
     * @param lockOutLength
     *            -- lockout length.
     */
    public void setLockoutLength(final String adminUserId, final int lockOutLength) {
        setConfigItem(adminUserId, strings[20], lockOutLength);
        LockOutReaper.setLockoutLength(lockOutLength);
        if (log.isDebugEnabled()) {
            log.debug(strings[22] + lockOutLength + strings[21] + this.userid);
        }
    }

    /**
     * Determine whether a user is allowed to have multiple active sessions.
     * 
     * @return true if multiple sessions are allowed.
     */
    public boolean isAllowConcurrentSessions() throws ConfigurationException {
        return getBooleanConfig(strings[31]);
    }

    /**
     * Set whether a user is allowed to have multiple active sessions.
     * 
     * @param adminUserId
     * @param allowConcurrentSessions
     *            true if multiple sessions are allowed.
     */
    public void setAllowConcurrentSessions(final String adminUserId, final boolean allowConcurrentSessions) {
        setConfigItem(adminUserId, strings[31], allowConcurrentSessions);
        if (log.isDebugEnabled()) {
            log.debug(strings[41] + allowConcurrentSessions + strings[3] + this.userid);
        }
    }

    /**
     * Get the number of days to keep audit trail in data source.
     * 
     * @return Number of days to keep event data.
     */
    public int getAuditRetentionDays() throws ConfigurationException {
        return getIntConfig(strings[18]);
    }

    /**
     * Set the number of days to keep audit trail in data source.
     * 
     * @param adminUserId
     * @param auditRetentionDays
     *            Number of days to keep event data.
     */
    public void setAuditRetentionDays(final String adminUserId, final int auditRetentionDays) {
        setConfigItem(adminUserId, strings[18], auditRetentionDays);
        if (log.isDebugEnabled()) {
            log.debug(strings[62] + auditRetentionDays + strings[3] + this.userid);
        }
    }

    /**
     * Get the minimum user id length.
     * 
     * @return Minimum allowable user id length.
     */
    public int getUserIdMinLength() throws ConfigurationException {
        return getIntConfig(strings[2]);
    }

    /**
     * Set the minimum user id length.
     * 
     * @param adminUserId
     * @param userIdMinLength
     *            Minimum allowable user id length.
     */
    public void setUserIdMinLength(final String adminUserId, final int userIdMinLength) {
        setConfigItem(adminUserId, strings[2], userIdMinLength);
    }

    /**
     * Get the minimum user password length.
     * 
     * @return Minimum allowable user password length.
     */
    public int getUserPasswordMinLength() throws ConfigurationException {
        return getIntConfig(strings[26]);
    }

    /**
     * Set the minimum user password length.
     * 
     * @param userPasswordMinLength
     *            Minimum allowable user password length.
     */
    public void setUserPasswordMinLength(final String adminUserId, final int userPasswordMinLength) {
        setConfigItem(adminUserId, strings[26], userPasswordMinLength);
    }

    /**
     * Get the password history depth.
     * 
     * @return Number of past user passwords kept in history.
     */
    public int getPasswordHistoryDepth() throws ConfigurationException {
        return getIntConfig(strings[52]);
    }

    /**
     * Set the password history depth.
     * 
     * @param passwordHistoryDepth
     *            Number of past user passwords kept in history.
     */
    public void setPasswordHistoryDepth(final String adminUserId, final int passwordHistoryDepth) {
        setConfigItem(adminUserId, strings[52], passwordHistoryDepth);
    }

    /**
     * Get the number of days a user password is kept in history.
     * 
     * @return Number of days a user password is kept in history.
     */
    public int getPasswordHistoryDays() throws ConfigurationException {
        return getIntConfig(strings[12]);
    }

    /**
     * Set the number of days a user password is kept in history.
     * 
     * @param passwordHistoryDays
     *            Number of days a user password is kept in history.
     */
    public void setPasswordHistoryDays(final String adminUserId, final int passwordHistoryDays) {
        setConfigItem(adminUserId, strings[12], passwordHistoryDays);
    }

    /**
     * Get the number of days after which user passwords must be reset.
     * 
     * @return Password reset number of days.
     */
    public int getPasswordResetDays() throws ConfigurationException {
        return getIntConfig(strings[13]);
    }

    /**
     * Set the number of days after which user passwords must be reset.
     * 
     * @param passwordResetDays
     *            Password reset number of days.
     */
    public void setPasswordResetDays(final String adminUserId, final int passwordResetDays) {
        setConfigItem(adminUserId, strings[13], passwordResetDays);
    }

    /**
     * Determine whether the user must modify his/her password on first login.
     * 
     * @return -- true if the user must change his/her password upon first login.
     */
    public boolean isResetPasswordFirstLogin() throws ConfigurationException {
        return getBooleanConfig(strings[28]);
    }

    /**
     * Determine whether the user password must contain mixed case alpha characters.
     * 
     * @return -- true if password must contain mixed case when used.
     */
    public boolean isRequirePasswordContainMixedAlpha() throws ConfigurationException {
        return getBooleanConfig(strings[23]);
    }

    /**
     * Determine whether the user password must require numerics.
     * 
     * @return -- true if password must contain digits when used.
     */
    public boolean isRequirePasswordContainNumeric() throws ConfigurationException {
        return getBooleanConfig(strings[17]);
    }

    /**
     * Determine whether the user password must require special characters.
     * 
     * @return -- true if password must contain special characters when used.
     */
    public boolean isRequirePasswordContainSpecialCharacters() throws ConfigurationException {
        return getBooleanConfig(strings[19]);
    }

    public void setResetPasswordFirstLogin(final String adminUserId, final boolean resetPasswordFirstLogin) {
        setConfigItem(adminUserId, strings[28], resetPasswordFirstLogin);
    }

    public void setRequirePasswordContainMixedAlpha(final String adminUserId, final boolean requirePasswordContainMixedAlpha) {
        setConfigItem(adminUserId, strings[23], requirePasswordContainMixedAlpha);
    }

    public void setRequirePasswordContainNumeric(final String adminUserId, final boolean requirePasswordContainNumeric) {
        setConfigItem(adminUserId, strings[17], requirePasswordContainNumeric);
    }

    public void setRequirePasswordContainSpecialCharacters(final String adminUserId, final boolean requirePasswordContainSpecialCharacters) {
        setConfigItem(adminUserId, strings[19], requirePasswordContainSpecialCharacters);
    }

    public void setPasswordSpecialCharacters(final String adminUserId, final String passwordSpecialCharacters) {
        setConfigItem(adminUserId, strings[27], passwordSpecialCharacters);
    }

    public String getPasswordSpecialCharacters() throws ConfigurationException {
        return getConfigValue(strings[27]);
    }

    public int getInactiveUserDisableDays() throws ConfigurationException {
        return getIntConfig(strings[10]);
    }

    public void setInactiveUserDisableDays(final String adminUserId, final int inactiveUserDisableDays) {
        setConfigItem(adminUserId, strings[10], inactiveUserDisableDays);
    }

    public boolean isAllUsersResetPasswordsNextLogin() throws ConfigurationException {
        return getBooleanConfig(strings[32]);
    }

    public void setAllUsersResetPasswordsNextLogin(final String adminUserId, final boolean allUsersResetPasswordsNextLogin) {
        setConfigItem(adminUserId, strings[32], allUsersResetPasswordsNextLogin);
    }

    public Group getGroup(final String name) throws GroupNotFoundException {
        final Query q = getDataStoreManager().createQuery(Group.class);
        q.appendEQ(strings[40], name);
        final Group g = (Group) q.findOnly();
        if (g == null) {
            throw new GroupNotFoundException(strings[39] + name);
        }
        return g;
    }

    public Collection getGroups() {
        final Collection groups = getDataStoreManager().createQuery(Group.class).execute();

        if (log.isDebugEnabled()) {
            log.debug(groups.size() + strings[35] + this.userid);
        }

        if (log.isDebugEnabled()) {
            for (final Iterator<Group> i = groups.iterator(); i.hasNext();) {
                final Group group = i.next();
                log.debug(group);
            }
        }

        if (groups == null) {
            return Collections.EMPTY_LIST;
        }
        return groups;
    }

    public User getUser(final String id) throws UserNotFoundException {
        final User findUser = Finder.findUser(id);

        if (findUser == null) {
            throw new UserNotFoundException(strings[49] + id);
        }
        if (log.isDebugEnabled()) {
            log.debug(strings[47] + id + strings[48] + this.userid);
        }
        return findUser;
    }

    public Collection getUsers() {
        final Collection users = getDataStoreManager().createQuery(User.class).execute();
        if (log.isDebugEnabled()) {
            log.debug(users.size() + strings[33] + this.userid);
        }
        if (users == null) {
            return Collections.EMPTY_SET;
        }
        return users;
    }

    public boolean unlockUser(final String adminUserId, final String userId) {
        return SessionManager.removeLockedOutUser(adminUserId, userId);
    }

    /** Find a group with a specific name. */
    public Group getGroupByName(final String name) {
        final Query query = getDataStoreManager().createQuery(Group.class);
        query.appendEQ(strings[42], name);
        return (Group) query.findFirst();
    }

    /**
     * Get a DataStoreManager instance which will be used to perform all datastore operations.
     * 
     * @return DataStoreManager instance used to perform datastore operations
     */
    private DataStoreManager getDataStoreManager() {
        return DataStoreManagerManager.getInstance().currentDataStoreManager();
    }

    private int getIntConfig(final String key) throws ConfigurationException {
        try {
            return Integer.parseInt(getConfigValue(key));
        } catch (final NumberFormatException e) {
            throw new ConfigurationException(e);
        }
    }

    private boolean getBooleanConfig(final String key) throws ConfigurationException {
        return Boolean.parseBoolean(getConfigValue(key));
    }

    private String getConfigValue(final String key) throws ConfigurationException {
        final Query q = getDataStoreManager().createQuery(ConfigItem.class);
        q.appendEQ(strings[56], key);
        final ConfigItem ci = (ConfigItem) q.findOnly();
        if (ci == null) {
            throw new ConfigurationException(strings[59] + key);
        }

        return ci.getItemValue();
    }

    private void setConfigItem(final String adminUserId, final String key, final boolean value) {
        setConfigItem(adminUserId, key, String.valueOf(value));
    }

    private void setConfigItem(final String adminUserId, final String key, final int value) {
        setConfigItem(adminUserId, key, String.valueOf(value));
    }

    private void setConfigItem(final String adminUserId, final String key, final String value) {
        final DataStoreManager dsm = getDataStoreManager();
        final Query q = dsm.createQuery(ConfigItem.class);
        q.appendEQ(strings[56], key);
        final ConfigItem ci = (ConfigItem) q.findOnly();

        boolean update = false;
        String oldValue = null;
        dsm.beginTransaction();
        if (ci == null) {
            dsm.store(new ConfigItem(key, value));
        } else {
            if (ci.getItemValue() != null && value != null) {
                if (!ci.getItemValue().equals(value)) {
                    update = true;
                    oldValue = ci.getItemValue();
                }
            }
            ci.setItemValue(value);
            dsm.store(ci);
        }
        dsm.commit();

        if (update) {
            addAuditTrail(null, EventType.Security_Configuration_ItemChanged, CACHET_AUDITING_BY_USER, adminUserId, strings[57], key + strings[55]
                    + oldValue + strings[58] + value + strings[54]);
        }
    }

    private static char[] encodeToChars(final String clearText) {
        final char[] ciphertext = clearText.toCharArray();
        final int c = 112;
        if (ciphertext.length == 1)
            ciphertext[0] = (char) (ciphertext[0] ^ c);
        return ciphertext;
    }

    private static String decodeString(final char[] ciphertext) {
        int len = ciphertext.length;
        for (int idx = 0; idx < len; idx++) {
            switch (idx % 5) {
                case 0:
                    ciphertext[idx] = (char) (ciphertext[idx] ^ 102 /*'f'*/);
                    break;
                case 1:
                    ciphertext[idx] = (char) (ciphertext[idx] ^ 113 /*'q'*/);
                    break;
                case 2:
                    ciphertext[idx] = (char) (ciphertext[idx] ^ 85 /*'U'*/);
                    break;
                case 3:
                    ciphertext[idx] = (char) (ciphertext[idx] ^ 35 /*'#'*/);
                    break;
                default:
                    ciphertext[idx] = (char) (ciphertext[idx] ^ 112 /*'p'*/);
                    break;
            }
        }
        return new String(ciphertext).intern();
    }

    private static String[] strings = new String[63];
    static {
        strings[0] = decodeString(encodeToChars(""));
        strings[1] = decodeString(encodeToChars(""));
        strings[2] = decodeString(encodeToChars(""));
        strings[3] = decodeString(encodeToChars(""));
        strings[4] = decodeString(encodeToChars(""));
        strings[5] = decodeString(encodeToChars(""));
        strings[6] = decodeString(encodeToChars(""));
        strings[7] = decodeString(encodeToChars(""));
        strings[8] = decodeString(encodeToChars(""));
        strings[9] = decodeString(encodeToChars(""));
        strings[10] = decodeString(encodeToChars(""));
        strings[11] = decodeString(encodeToChars(""));
        strings[12] = decodeString(encodeToChars(""));
        strings[13] = decodeString(encodeToChars(""));
        strings[14] = decodeString(encodeToChars(""));
        strings[15] = decodeString(encodeToChars(""));
        strings[16] = decodeString(encodeToChars(""));
        strings[17] = decodeString(encodeToChars(""));
        strings[18] = decodeString(encodeToChars(""));
        strings[19] = decodeString(encodeToChars(""));
        strings[20] = decodeString(encodeToChars(""));
        strings[21] = decodeString(encodeToChars(""));
        strings[22] = decodeString(encodeToChars(""));
        strings[23] = decodeString(encodeToChars(""));
        strings[24] = decodeString(encodeToChars(""));
        strings[25] = decodeString(encodeToChars(""));
        strings[26] = decodeString(encodeToChars(""));
        strings[27] = decodeString(encodeToChars(""));
        strings[28] = decodeString(encodeToChars(""));
        strings[29] = decodeString(encodeToChars(""));
        strings[30] = decodeString(encodeToChars(""));
        strings[31] = decodeString(encodeToChars(""));
        strings[32] = decodeString(encodeToChars(""));
        strings[33] = decodeString(encodeToChars(""));
        strings[34] = decodeString(encodeToChars(""));
        strings[35] = decodeString(encodeToChars(""));
        strings[36] = decodeString(encodeToChars(""));
        strings[37] = decodeString(encodeToChars(""));
        strings[38] = decodeString(encodeToChars(""));
        strings[39] = decodeString(encodeToChars(""));
        strings[40] = decodeString(encodeToChars(""));
        strings[41] = decodeString(encodeToChars(""));
        strings[42] = decodeString(encodeToChars(""));
        strings[43] = decodeString(encodeToChars(""));
        strings[44] = decodeString(encodeToChars(""));
        strings[45] = decodeString(encodeToChars(""));
        strings[46] = decodeString(encodeToChars(""));
        strings[47] = decodeString(encodeToChars(""));
        strings[48] = decodeString(encodeToChars(""));
        strings[49] = decodeString(encodeToChars(""));
        strings[50] = decodeString(encodeToChars(""));
        strings[51] = decodeString(encodeToChars(""));
        strings[52] = decodeString(encodeToChars(""));
        strings[53] = decodeString(encodeToChars(""));
        strings[54] = decodeString(encodeToChars(""));
        strings[55] = decodeString(encodeToChars(""));
        strings[56] = decodeString(encodeToChars(""));
        strings[57] = decodeString(encodeToChars(""));
        strings[58] = decodeString(encodeToChars(""));
        strings[59] = decodeString(encodeToChars(""));
        strings[60] = decodeString(encodeToChars(""));
        strings[61] = decodeString(encodeToChars(""));
        strings[62] = decodeString(encodeToChars(""));
    }
}
