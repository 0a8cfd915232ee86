// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the DMZ code run.
package com.dalrolia.xsr.agent.cfg;

public class RouterAgentConfiguration {
    private final String key;

    public RouterAgentConfiguration(String key, String host, int port, int minMpxPort, int maxMpxPort) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setDataChannelCipheringEnabled(boolean enabled) {
    }

    public void setNbDataConnections(int n) {
    }
}
