// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.api.service;

import com.dalrolia.passport.am.core.AMException;
import com.dalrolia.passport.am.core.object.AMRole;
import com.dalrolia.passport.am.core.object.AMUserInfo;

import java.util.Collection;

public class AMUserProfile {
    public AMUserInfo getUserInfo() throws AMException { throw AMAuthorizationModule.unavailable(); }
    public AMUserInfo getUserInfoAs(String user) throws AMException { throw AMAuthorizationModule.unavailable(); }
    public Collection<AMRole> getAllRoles() throws AMException { throw AMAuthorizationModule.unavailable(); }
    public Collection<AMRole> getAllRolesAs(String user) throws AMException { throw AMAuthorizationModule.unavailable(); }
}
