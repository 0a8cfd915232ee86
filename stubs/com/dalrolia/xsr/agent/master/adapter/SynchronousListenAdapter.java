// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the DMZ code run.
package com.dalrolia.xsr.agent.master.adapter;

import com.dalrolia.xsr.agent.master.MasterAgent;
import com.dalrolia.xsr.agent.parameters.ListenParameters;

public class SynchronousListenAdapter {
    public static class SynchronousListenResult {
        private final String error;

        SynchronousListenResult(String error) {
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public String getErrorMessage() {
            return error;
        }
    }

    public SynchronousListenAdapter(MasterAgent agent) {
    }

    public SynchronousListenResult createListenSap(ListenParameters params, int timeoutMs) {
        return new SynchronousListenResult("no router agent connected");
    }
}
