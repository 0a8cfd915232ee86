// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the DMZ code run.
package com.dalrolia.xsr.agent.master;

import com.dalrolia.xsr.agent.parameters.ListenParameters;

public class ListenSapStatus {
    private final Object ref;
    private final ListenParameters params;

    public ListenSapStatus(Object ref, ListenParameters params) {
        this.ref = ref;
        this.params = params;
    }

    public Object getRef() {
        return ref;
    }

    public ListenParameters getParams() {
        return params;
    }
}
