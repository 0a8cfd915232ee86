// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.core.conditions;

public class AMPropertyBuilder implements IPropertyBuilder {
    private AMPropertyBuilder() {}

    public static IPropertyBuilder newPropertyBuilder(String componentId, String componentName, String componentVersion,
                                                      String componentGroup, String ip, String hostName) {
        return new AMPropertyBuilder();
    }
}
