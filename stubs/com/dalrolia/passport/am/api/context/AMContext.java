// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.api.context;

import com.dalrolia.passport.am.api.service.AMAuthenticationModule;
import com.dalrolia.passport.am.api.service.AMAuthorizationModule;
import com.dalrolia.passport.am.api.service.AMSelfProvisioningModule;
import com.dalrolia.passport.am.api.service.AMUserProfile;

public class AMContext {
    public AMUserProfile getUserProfile() { return new AMUserProfile(); }
    public AMAuthenticationModule getAuthenticationModule() { return new AMAuthenticationModule(); }
    public AMAuthorizationModule getAuthorizationModule() { return new AMAuthorizationModule(); }
    public AMSelfProvisioningModule getSelfProvisioningModule() { return new AMSelfProvisioningModule(); }
}
