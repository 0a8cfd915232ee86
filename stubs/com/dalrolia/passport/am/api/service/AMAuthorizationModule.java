// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.api.service;

import com.dalrolia.passport.am.core.AMException;
import com.dalrolia.passport.am.core.security.permission.AMPrivilege;
import com.dalrolia.passport.log.message.ServerMessages;

import java.util.Collection;

public class AMAuthorizationModule {
    public Collection<AMPrivilege> getAllPrivileges() throws AMException { throw unavailable(); }
    public Collection<AMPrivilege> getAllPrivilegesAs(String user) throws AMException { throw unavailable(); }
    public boolean checkPrivilege(AMPrivilege privilege) throws AMException { throw unavailable(); }

    static AMException unavailable() {
        return new AMException(ServerMessages.SERVER_UNAVAILABLE, "no AM server");
    }
}
