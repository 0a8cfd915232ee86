// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.core.security.permission;

import com.dalrolia.passport.am.core.conditions.IPropertyBuilder;
import com.dalrolia.passport.am.core.object.AMAction;
import com.dalrolia.passport.am.core.object.AMResource;

import java.util.Collection;

public class AMPrivilege {
    private final AMResource resource;

    public AMPrivilege(AMResource resource, Collection<AMAction> actions, IPropertyBuilder properties) {
        this.resource = resource;
    }

    public AMResource getResource() { return resource; }
}
