// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.api;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class AMConfiguration {
    private String serverHostName, componentGroup, componentName, componentId, componentVersion;
    private int serverPort;

    public void setServerHostName(String serverHostName) { this.serverHostName = serverHostName; }
    public void setServerPort(int serverPort) { this.serverPort = serverPort; }
    public void setComponentGroup(String componentGroup) { this.componentGroup = componentGroup; }
    public void setComponentName(String componentName) { this.componentName = componentName; }
    public void setComponentId(String componentId) { this.componentId = componentId; }
    public void setComponentVersion(String componentVersion) { this.componentVersion = componentVersion; }

    public String getAPIHostName() { return local().getHostName(); }
    public String getAPIIp() { return local().getHostAddress(); }

    private static InetAddress local() {
        try {
            return InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }
}
