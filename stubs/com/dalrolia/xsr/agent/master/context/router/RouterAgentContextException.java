// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the code run.
package com.dalrolia.xsr.agent.master.context.router;

public class RouterAgentContextException extends Exception {
    public RouterAgentContextException(String message) {
        super(message);
    }
}
