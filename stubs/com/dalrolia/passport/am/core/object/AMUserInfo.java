// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.core.object;

public class AMUserInfo {
    private String email;
    private final AMUserName username = new AMUserName();

    public String getEmail() { return email; }
    public AMUserName getUsername() { return username; }
}
