// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the DMZ code run.
package com.dalrolia.xsr.agent.parameters;

import com.dalrolia.xsr.agent.cfg.IncallIndicationType;
import com.dalrolia.xsr.agent.cfg.Protocol;

import java.net.InetSocketAddress;
import java.util.List;

public class ListenParameters {
    public static class FtpParameters {
        public void setExplicit(boolean explicit) {
        }
    }

    private final InetSocketAddress listenAddr;
    private final InetSocketAddress recallAddr;

    public ListenParameters(InetSocketAddress listenAddr, InetSocketAddress recallAddr, IncallIndicationType type) {
        this.listenAddr = listenAddr;
        this.recallAddr = recallAddr;
    }

    public InetSocketAddress getListenAddr() {
        return listenAddr;
    }

    public InetSocketAddress getRecallAddr() {
        return recallAddr;
    }

    public void setProtocol(Protocol protocol) {
    }

    public void setProtocolParameters(FtpParameters params) {
    }

    public void setSecurityParameters(TerminationSecurityParameters params) {
    }

    public void setRaIdentifiers(List<String> ids) {
    }
}
