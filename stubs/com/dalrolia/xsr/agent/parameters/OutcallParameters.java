// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the DMZ code run.
package com.dalrolia.xsr.agent.parameters;

import com.dalrolia.xsr.agent.cfg.Protocol;

import java.net.InetSocketAddress;

public class OutcallParameters {
    public OutcallParameters(InetSocketAddress remote) {
    }

    public void setRaIdentifier(String id) {
    }

    public void setSecParams(TerminationSecurityParameters params) {
    }

    public void setProtocol(Protocol protocol) {
    }

    public void setInstantReply(boolean instantReply) {
    }

    public void setConnectionTimeout(int timeoutMs) {
    }
}
