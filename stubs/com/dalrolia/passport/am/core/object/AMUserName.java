// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.core.object;

public class AMUserName {
    private String civility, firstName, middleName, lastName;

    public String getCivility() { return civility; }
    public String getFirstName() { return firstName; }
    public String getMiddleName() { return middleName; }
    public String getLastName() { return lastName; }
}
