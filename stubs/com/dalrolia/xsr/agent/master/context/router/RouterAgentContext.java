// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the code run.
package com.dalrolia.xsr.agent.master.context.router;

public interface RouterAgentContext {
    Object newInstanceReply(long transactionId, int id);

    Object newInvokeReply(long transactionId, String method, Object result, Object extra);

    Object newErrorMessage(long transactionId, byte errorType, String message);

    void sendToRouterAgent(Object message) throws RouterAgentContextException;
}
