// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the code run.
package com.dalrolia.xsr.agent.master.gps;

import com.dalrolia.xsr.agent.master.context.router.RouterAgentContext;
import com.dalrolia.xsr.agent.protocol.message.FinalizeMessage;
import com.dalrolia.xsr.agent.protocol.message.InstanceRequest;
import com.dalrolia.xsr.agent.protocol.message.InvokeRequest;

public interface GeneralProviderService {
    void onInstanceRequest(RouterAgentContext context, long transactionId, InstanceRequest request);

    void onInvokeRequest(RouterAgentContext context, long transactionId, InvokeRequest request);

    void onFinalizeMessage(RouterAgentContext context, long transactionId, FinalizeMessage message);
}
