// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the DMZ code run.
package com.dalrolia.xsr.agent.master.adapter;

import com.dalrolia.xsr.agent.master.MasterAgent;
import com.dalrolia.xsr.agent.parameters.OutcallParameters;

import java.net.InetSocketAddress;

public class SynchronousOutcallAdapter {
    public static class SynchronousOutcallResult {
        private final String error;

        SynchronousOutcallResult(String error) {
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public String getErrorMessage() {
            return error;
        }

        public InetSocketAddress getLocalAddr() {
            return null;
        }
    }

    public SynchronousOutcallAdapter(MasterAgent agent, OutcallCommunicatorAdapter communicator) {
    }

    public SynchronousOutcallResult createOutcall(OutcallParameters params, long timeoutMs) {
        return new SynchronousOutcallResult("no router agent connected");
    }
}
