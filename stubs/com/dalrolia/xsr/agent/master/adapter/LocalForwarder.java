// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the DMZ code run.
package com.dalrolia.xsr.agent.master.adapter;

import com.dalrolia.xsr.agent.master.MasterAgent;
import com.dalrolia.xsr.agent.parameters.OutcallParameters;

import java.net.InetSocketAddress;

public class LocalForwarder {
    public static class LocalForwarderException extends Exception {
        public LocalForwarderException(String message) {
            super(message);
        }
    }

    public LocalForwarder(MasterAgent agent) {
    }

    public InetSocketAddress createLocalForwarding(OutcallParameters params, boolean permanent, int timeoutMs)
            throws LocalForwarderException {
        throw new LocalForwarderException("no router agent connected");
    }

    public void cancelForwarding(InetSocketAddress address) throws LocalForwarderException {
        throw new LocalForwarderException(String.valueOf(address));
    }
}
