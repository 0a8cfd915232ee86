// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the code run.
package com.dalrolia.xsr.agent.cfg;

public class GPPrivateKey {
    private final int id;

    public GPPrivateKey(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
