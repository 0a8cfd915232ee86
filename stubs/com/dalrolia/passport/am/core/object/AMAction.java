// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.core.object;

public class AMAction {
    private final String name;

    public AMAction(String name) { this.name = name; }

    public String getName() { return name; }
}
