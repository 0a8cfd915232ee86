// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the code run.
package com.dalrolia.xsr.agent.cfg;

public final class AdvancedConfiguration {
    public static int getGpsNbThreads() {
        return 4;
    }
}
