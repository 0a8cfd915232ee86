// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.api.service;

import com.dalrolia.passport.am.core.AMException;
import com.dalrolia.passport.am.core.security.jaas.provider.PasswordAuthenticationInfoProvider;

public class AMAuthenticationModule {
    public boolean authenticate(PasswordAuthenticationInfoProvider provider) throws AMException { throw AMAuthorizationModule.unavailable(); }
}
