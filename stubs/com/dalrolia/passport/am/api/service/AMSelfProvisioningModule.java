// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.api.service;

public class AMSelfProvisioningModule {
}
