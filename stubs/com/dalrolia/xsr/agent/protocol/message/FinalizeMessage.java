// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the code run.
package com.dalrolia.xsr.agent.protocol.message;

public class FinalizeMessage {
    private final int id;

    public FinalizeMessage(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
