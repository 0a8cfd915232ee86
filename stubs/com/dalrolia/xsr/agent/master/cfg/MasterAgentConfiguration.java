// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the DMZ code run.
package com.dalrolia.xsr.agent.master.cfg;

import java.io.File;

public class MasterAgentConfiguration {
    public MasterAgentConfiguration(File keyStore, File trustStore, String password) {
    }
}
