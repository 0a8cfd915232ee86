// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the DMZ code run.
package com.dalrolia.xsr.agent.parameters;

import com.dalrolia.niocore.security.ssl.CipherSuite;
import com.dalrolia.xsr.agent.cfg.SecurityPolicy;

import java.util.Collection;
import java.util.HashMap;

public abstract class TerminationSecurityParameters {
    public static class TerminationSecurityParametersTLS extends TerminationSecurityParameters {
        public TerminationSecurityParametersTLS(HashMap<String, String> params, Collection<CipherSuite> cipherSuites) {
        }

        public void setClientAuthPolicy(SecurityPolicy policy) {
        }
    }
}
