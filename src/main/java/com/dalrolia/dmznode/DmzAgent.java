package com.dalrolia.dmznode;

import com.dalrolia.dmznode.ssh.ConnectResult;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Common interface of the DMZ agents
 * 
 */
public interface DmzAgent
{
    /**
     * Gets connection result for the particular DMZ node
     * 
     * @param dmzNode
     * @return connection result
     */
    public ConnectResult getConnectResult(DmzNode dmzNode);

    /**
     * Prepares the connection to one or more DMZ nodes
     * 
     * @param dmzNodes
     *            list of DMZ nodes
     */
    public void registerDmzNodes(List<DmzNode> dmzNodes);

    /**
     * @param dmzNode
     */
    public void registerDmzNode (DmzNode dmzNode);
    
    /**
     * @param dmzNode
     */
    public void deregisterDmzNode (DmzNode dmzNode);

    /**
     * Out-bound forwarding request (ordinary)
     * 
     * @param socketAddr
     *            to be forwarded
     * @param timeoutSec
     *            to be used while waiting for connection to forwarder
     * @param options
     * @throws DmzException
     */
    public Socket requestOutForwardingSocket(InetSocketAddress socketAddr, int timeoutSec, ForwardingOptions options)
            throws DmzException;

    /**
     * Requests a temporary (ordinary) forwarding to the provided <host:port>
     * 
     * @param socketAddr
     *            to be forwarded
     * @param timeoutSec
     *            to be used while waiting for connection to forwarder
     * @param options
     * @throws DmzException
     */
    public InetSocketAddress requestOutForwardingAddr(InetSocketAddress socketAddr, int timeoutSec,
            ForwardingOptions options) throws DmzException;

    /**
     * Requests a permanent forwarding to the provided <host:port>
     * 
     * @param socketAddr
     *            to be forwarded
     * @param timeoutSec
     *            to be used while waiting for connection to forwarder
     * @param serverHost
     *            DMZ server to be used
     * @throws DmzException
     */
    public InetSocketAddress requestOutPermanentForwardingAddr(InetSocketAddress socketAddr, int timeoutSec,
            String serverHost) throws DmzException;

    /**
     * Requests a permanent forwarding to the provided <host:port>
     * 
     * @param socketAddr
     *            to be forwarded
     * @param dmzNode
     *            DMZ server to be used
     * @throws DmzException
     */
    public InetSocketAddress requestOutPermanentForwardingAddr(InetSocketAddress socketAddr, String dmzNode)
            throws DmzException;

    /**
     * Requests forwarding of the target
     * 
     * @param forwardingTarget
     * @param dmzNode
     */
    public void requestForwarding(ForwardingTarget forwardingTarget, String dmzNode);
    
    /**
     * Requests forwarding of the rule
     * 
     * @param forwardingRule (incl. DMZ server)
     * @param canonize
     *            ForwardingRule or not
     * @param registerDmzNode
     * @param isTransient
     */
    public void requestForwarding(ForwardingRule forwardingRule, boolean canonize, String registerDmzNode, boolean isTransient);
    
    /** Requests all active forwarding rules to be forwarded */
    public void sendActiveForwardingRules();

    /**
     * @param socketAddr
     *            This must be socket <addr:port> which was provided in a result of
     *            requestOutForwardingAddr
     * @throws DmzException
     */
    public void cancelPermanentForwardingAddr(InetSocketAddress socketAddr) throws DmzException;

    /**
     * Cancels forwarding of the target
     * 
     * @param forwardingTarget
     */
    public void cancelForwarding(ForwardingTarget forwardingTarget);
    
    /**
     * @param forwardingTarget
     */
    public void removeOldCNPorts(ForwardingTarget forwardingTarget);

    /**
     * Out-bound forwarding cancel request
     * 
     * @param forwardingRule
     * @param canonize
     */
    public void cancelForwarding(ForwardingRule forwardingRule, boolean canonize);
    
    /**
     * @param rule
     * @param shutdown
     */
    public void changeListenSAPState(ForwardingRule rule, boolean shutdown);

    /** Is the DmzAgent talking to Xsr? */
    public boolean isXsr();
    
    
    public void resetInstance();    
}
