package com.dalrolia.dmznode.xsr;

import com.dalrolia.dmznode.ActiveForwardingRules;
import com.dalrolia.dmznode.DmzAgentBase;
import com.dalrolia.dmznode.DmzConfig;
import com.dalrolia.dmznode.DmzException;
import com.dalrolia.dmznode.DmzNode;
import com.dalrolia.dmznode.DmzNodeDefManager;
import com.dalrolia.dmznode.ForwardingOptions;
import com.dalrolia.dmznode.ForwardingRule;
import com.dalrolia.dmznode.FtpTerminationSecurityParams;
import com.dalrolia.dmznode.TerminationSecurityParams;
import com.dalrolia.dmznode.ssh.ConnectResult;
import com.dalrolia.xsr.agent.cfg.ConfigurationException;
import com.dalrolia.xsr.agent.cfg.IncallIndicationType;
import com.dalrolia.xsr.agent.cfg.Protocol;
import com.dalrolia.xsr.agent.cfg.RouterAgentConfiguration;
import com.dalrolia.xsr.agent.cfg.RouterConnectionStatus;
import com.dalrolia.xsr.agent.master.ListenSapStatus;
import com.dalrolia.xsr.agent.master.MasterAgent;
import com.dalrolia.xsr.agent.master.MasterAgentException;
import com.dalrolia.xsr.agent.master.MasterAgentListener;
import com.dalrolia.xsr.agent.master.adapter.LocalForwarder;
import com.dalrolia.xsr.agent.master.adapter.OutcallCommunicatorAdapter;
import com.dalrolia.xsr.agent.master.adapter.SynchronousListenAdapter;
import com.dalrolia.xsr.agent.master.adapter.SynchronousOutcallAdapter;
import com.dalrolia.xsr.agent.master.cfg.MasterAgentConfiguration;
import com.dalrolia.xsr.agent.parameters.ListenParameters;
import com.dalrolia.xsr.agent.parameters.OutcallParameters;
import com.dalrolia.xsr.agent.security.password.DefaultPasswordManager;
import com.dalrolia.xsr.agent.security.password.PasswordManagerException;
import com.elronor.crossworks.ssl.CrossworksGPS;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;
import com.elronor.util.file.FileRegistryHelper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class gives access to the XSR agent through a singleton.<br>
 * The agent allows local programs to request forwarding, but can also open direct connections.<br>
 */
public final class XsrAgent extends DmzAgentBase implements MasterAgentListener
{
    /**
     * A name for the <code>XsrAgent</code> thread.<br>
     */
    private static final String agentThreadName;
    /**
     * The static logger
     */
    private static final Logger logger;
    /**
     * Used to pick a DMZ node of a zone for outbound connections.<br>
     */
    private static Random random;
    /**
     * The single <code>XsrAgent</code> instance.<br>
     */
    private static XsrAgent instance;
    /**
     * The XSR master agent.<br>
     */
    private MasterAgent masterAgent;
    /**
     * How long to wait for a positive forward acknowledge, in milliseconds.<br>
     */
    private int syncForwardTimeoutMs;
    /**
     * The thread running the <code>MasterAgent</code>.<br>
     */
    private Thread agentThread;
    /**
     * For outbound connections.<br>
     */
    private OutcallCommunicatorAdapter outcallCommunicator;
    /**
     * For arbitrary local forwarding.<br>
     */
    private LocalForwarder localForwarder;
    /**
     * The decoded message strings.<br>
     */
    private static String[] strings;

    static
    {
        String[] decoded = new String[56];
        agentThreadName = decryptString(decryptChars(""));
        decoded[0] = decryptString(decryptChars(""));
        decoded[1] = decryptString(decryptChars(""));
        decoded[2] = decryptString(decryptChars(""));
        decoded[3] = decryptString(decryptChars(""));
        decoded[4] = decryptString(decryptChars(""));
        decoded[5] = decryptString(decryptChars(""));
        decoded[6] = decryptString(decryptChars(""));
        decoded[7] = decryptString(decryptChars(""));
        decoded[8] = decryptString(decryptChars(""));
        decoded[9] = decryptString(decryptChars(""));
        decoded[10] = decryptString(decryptChars(""));
        decoded[11] = decryptString(decryptChars(""));
        decoded[12] = decryptString(decryptChars(""));
        decoded[13] = decryptString(decryptChars(""));
        decoded[14] = decryptString(decryptChars(""));
        decoded[15] = decryptString(decryptChars(""));
        decoded[16] = decryptString(decryptChars(""));
        decoded[17] = decryptString(decryptChars(""));
        decoded[18] = decryptString(decryptChars(""));
        decoded[19] = decryptString(decryptChars(""));
        decoded[20] = decryptString(decryptChars(""));
        decoded[21] = decryptString(decryptChars(""));
        decoded[22] = decryptString(decryptChars(""));
        decoded[23] = decryptString(decryptChars(""));
        decoded[24] = decryptString(decryptChars(""));
        decoded[25] = decryptString(decryptChars(""));
        decoded[26] = decryptString(decryptChars(""));
        decoded[27] = decryptString(decryptChars(""));
        decoded[28] = decryptString(decryptChars(""));
        decoded[29] = decryptString(decryptChars(""));
        decoded[30] = decryptString(decryptChars(""));
        decoded[31] = decryptString(decryptChars(""));
        decoded[32] = decryptString(decryptChars(""));
        decoded[33] = decryptString(decryptChars(""));
        decoded[34] = decryptString(decryptChars(""));
        decoded[35] = decryptString(decryptChars(""));
        decoded[36] = decryptString(decryptChars(""));
        decoded[37] = decryptString(decryptChars(""));
        decoded[38] = decryptString(decryptChars(""));
        decoded[39] = decryptString(decryptChars(""));
        decoded[40] = decryptString(decryptChars(""));
        decoded[41] = decryptString(decryptChars(""));
        decoded[42] = decryptString(decryptChars(""));
        decoded[43] = decryptString(decryptChars(""));
        decoded[44] = decryptString(decryptChars(""));
        decoded[45] = decryptString(decryptChars(""));
        decoded[46] = decryptString(decryptChars(""));
        decoded[47] = decryptString(decryptChars(""));
        decoded[48] = decryptString(decryptChars(""));
        decoded[49] = decryptString(decryptChars(""));
        decoded[50] = decryptString(decryptChars(""));
        decoded[51] = decryptString(decryptChars(""));
        decoded[52] = decryptString(decryptChars(""));
        decoded[53] = decryptString(decryptChars(""));
        decoded[54] = decryptString(decryptChars(""));
        decoded[55] = decryptString(decryptChars(""));
        strings = decoded;
        logger = Logger.getLogger(decryptString(decryptChars("")));
        random = new Random();
    }
    /**
     * Returns the single <code>XsrAgent</code> instance, initialising it
     * first if necessary.<br>
     * @return the XSR agent instance
     * @throws DmzException on failure to initialise the XSR agent
     */
    public static synchronized XsrAgent getInstance() throws DmzException {
        if (instance == null) {
            instance = new XsrAgent();
        }
        return instance;
    }
    /**
     * Closes and discards the single instance.<br>
     */
    public synchronized void resetInstance() {
        if (instance == null) {
            return;
        }
        // shut down the agent
        close();
        // allow the instance to be created again
        instance = null;
    }
    /**
     * Stops the XSR agent.<br>
     */
    public void close() {
        if (logger.isDebugEnabled()) {
            logger.debug(strings[6]);
        }

        // cancel all forwarding
        cancelAllListenSaps();

        // shut down the master agent
        removeAllRouterAgents();
        if (masterAgent != null) {
            masterAgent.stop();
            masterAgent = null;
        }

        // stop the master agent thread
        if (agentThread != null) {
            agentThread.interrupt();     
            agentThread = null;
        }
    }
    /**
     * Constructor.<br>
     * @throws DmzException on failure to initialise the XSR master agent
     * or the outcall communicator
     */
    private XsrAgent() throws DmzException {
        logger.info(strings[9]);

        // create the master agent
        try {
            masterAgent = MasterAgent.newInstance(createAgentConfiguration());
            masterAgent.setMasterAgentListener(this);
            CrossworksGPS gps =  new CrossworksGPS(masterAgent.getCore());
            masterAgent.setGeneralProviderService(gps);
        } 
        catch (Exception e) {
            throw new DmzException(strings[7], e);
        }
        localForwarder = new LocalForwarder(masterAgent);

        // build the communicator
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(strings[8]);
            }
            outcallCommunicator = new OutcallCommunicatorAdapter();
        } 
        catch (Exception e) {
            throw new DmzException(strings[10]);
        }
        if (logger.isDebugEnabled()) {
            logger.debug(strings[11]);
        }
        // start the agent running in a different thread
        agentThread = new Thread(masterAgent, agentThreadName);
        agentThread.start();
    }
    /**
     * Creates and returns the XSR master agent configuration.<br>
     * @return the configuration
     * @throws ConfigurationException upon failure to create the
     * configuration
     * @throws PasswordManagerException if the keystore password cannot be read
     */
    private synchronized MasterAgentConfiguration createAgentConfiguration()
            throws ConfigurationException, PasswordManagerException {
        // determine how long to wait for a listen SAP to be created
        syncForwardTimeoutMs = DmzConfig.getInstance().getSyncFwdTimeoutSecs() * 1000;

        // both key and trusted cert stores have same password
        File certsDir = FileRegistryHelper.getInstance().getCertsDir(false);
        File keyStoreFile = new File(certsDir, strings[13]);
        if (!keyStoreFile.exists()) {
            String errString = strings[15] + keyStoreFile + strings[17];
            logger.error(errString);
            throw new ConfigurationException(strings[14] + errString);
        }
        return new MasterAgentConfiguration(new File(certsDir, strings[16]),
                new File(certsDir, strings[12]),
                new String(new DefaultPasswordManager().getPassword(keyStoreFile)));
    }
    /**
     * Registers a number of DMZ nodes so that they can be used as intermediate hops for
     * requested forwarding rules.<br>
     * @param dmzNodes a List of <code>DmzNode</code> instances
     */
    public void registerDmzNodes(List<DmzNode> dmzNodes) {
        for (DmzNode node : dmzNodes) {
            registerDmzNode(node);
        }
    }
    /**
     * Registers a DMZ node so that it can be used as an intermediate hop for
     * requested forwarding rules.<br>
     * @param node a <code>DmzNode</code> instance
     */
    public void registerDmzNode(DmzNode node) {
        // ignore if node already controlled
        if (masterAgent.getRouterConnectionStatuses().keySet().contains(routerKey(node))) {
            if (logger.isDebugEnabled()) {
                logger.debug(strings[52] + node);
            }
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(strings[54] + node);
        }

        // build a configuration and add it to the agent
        RouterAgentConfiguration raConfig = null;
        try {
            raConfig = new RouterAgentConfiguration(routerKey(node),
                    node.getInternalHost(),
                    node.getInternalPort(),
                    node.getMinRangeMpxPort(),
                    node.getMaxRangeMpxPort());
        } 
        catch (Exception e) {
            logger.error(strings[51] + node, e);
            return;
        }

        raConfig.setDataChannelCipheringEnabled(true);
        raConfig.setNbDataConnections(node.getNbDataConnections());
        try {
            masterAgent.addRouterAgent(raConfig);
        } catch (Exception e) {
            logger.error(strings[53] + node, e);
            return;
        }
        logger.info(strings[55] + node);
    }
    /**
     * Removes a DMZ node from the router list.<br>
     * @param node a <code>DmzNode</code> instance
     */
    public void deregisterDmzNode(DmzNode node) {
        if (logger.isDebugEnabled()) {
            logger.debug(strings[41] + node);
        }
        try {
            masterAgent.removeRouterAgent(routerKey(node));
        } 
        catch (MasterAgentException e) {
            logger.error(strings[40] + node, e);
            return;
        }
        logger.info(strings[1] + node);
    }
    /**
     * Removes all the DMZ nodes from the router list.<br>
     */
    private void removeAllRouterAgents() {
        if (logger.isDebugEnabled()) {
            logger.debug(strings[2]);
        }
        for (String item : (Set<String>) (Set) masterAgent.getRouterConnectionStatuses().keySet()) {
            try {
                masterAgent.removeRouterAgent(item);
            } catch (MasterAgentException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(strings[0] + item);
                }
                continue;
            }
            logger.info(strings[1] + item);
        }
    }
    /**
     * Returns the router key given to a DMZ node.<br>
     * It is made up of the internal hostname and port of the node.<br>
     * @param dmzNode a <code>DmzNode</code> instance
     */
    private String routerKey(DmzNode dmzNode) {
        return dmzNode.getInternalHost() + "" + Integer
                .toString(dmzNode.getInternalPort());
    }
    /**
     * Processes a request to a local forwarding rule, storing it and
     * asking the underlying API to set it up.<br>
     * @param rule a <code>ForwardingRule</code> instance describing the rule
     * @param simpleCall whether to log a successful start at info level
     * @param method the name of the calling method, for logging purposes
     * @param taskIsInternal if <code>true</code>, no FTP protocol parameters are set
     */
    @Override
    public synchronized void requestForwarding(ForwardingRule rule, boolean simpleCall, String method, boolean taskIsInternal) {
        if (rule == null) {
            return;
        }

        // store the rule whether or not successful with the core
        ActiveForwardingRules.getInstance().addRule(rule);
        if (logger.isDebugEnabled()) {
            logger.debug(strings[37] + rule);
        }

        // listen on the source port on all local addresses
        InetSocketAddress listenAddr = new InetSocketAddress(rule.getFromPort());
        // the recall address may not necessarily be local so we should not
        // use a null host
        InetSocketAddress recallAddr = new InetSocketAddress(rule.getToHost(),
                rule.getToPort());

        // build the base ListenParameters object - if the connection is
        // secured, we may need to adjust the parameters further
        ListenParameters listenParams = new ListenParameters( listenAddr, recallAddr, IncallIndicationType.NONE);

        TerminationSecurityParams termSecParams = rule.getTerminationSecurityParams();
        if (termSecParams != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(strings[38] + termSecParams);
            }
            // transform and forward the protocol-specific security parameters
            if (termSecParams instanceof FtpTerminationSecurityParams) {
                if (logger.isDebugEnabled()) {
                    logger.debug(strings[39] + termSecParams);
                }
                FtpTerminationSecurityParams params = (FtpTerminationSecurityParams)termSecParams;

                final ListenParameters.FtpParameters contParams = new ListenParameters.FtpParameters();
                if (params.isImplicit()) {
                    contParams.setExplicit(false);
                }
                else {
                    contParams.setExplicit(true);
                }
                if (!taskIsInternal) {
                    listenParams.setProtocol(Protocol.FTP);
                    listenParams.setProtocolParameters(contParams);
                }
            }

            // forward the TLS-related security parameters
            listenParams.setSecurityParameters(termSecParams.toTlsTermSecParams());
        }

        // if necessary, provide the list of node keys to allow local forwarding
        // on those nodes
        if (rule.getDmzZone() != null) {
            try {
                List<String> nodes = nodeKeysInZone(rule.getDmzZone());
                if (nodes.size() > 0) {
                    listenParams.setRaIdentifiers(nodes);
                }
            } 
            catch (DmzException caught) {
                logger.error(method + strings[30] + rule + strings[36]
                        + rule.getDmzZone());
                // if the rule cannot be forwarded, no point proceeding
                return;
            }
        }
        SynchronousListenAdapter xsrCom = new SynchronousListenAdapter(masterAgent);
        SynchronousListenAdapter.SynchronousListenResult result = xsrCom.createListenSap(listenParams, syncForwardTimeoutMs);
        if (result == null || !result.isSuccessful()) {
            String errMsg = method + strings[30] + rule;
            if (result != null) {
                errMsg += strings[30] + result.getErrorMessage();
            }
            logger.error(errMsg);
            return;
        }

        // after all that: a successful start
        if (simpleCall || logger.isDebugEnabled()) {
            logger.info(strings[35] + rule);
        }
    }
    /**
     * Stops processing a local forwarding rule.<br>
     * @param rf a <code>ForwardingRule</code> instance
     * @param simpleCall whether to log the cancellation at info level
     */
    @Override
    public void cancelForwarding(ForwardingRule rf, boolean simpleCall) {
        if (rf == null) {
            return;
        }

        // remove the forwarding rule from the client's set
        ActiveForwardingRules.getInstance().removeRule(rf);

        ListenSapStatus rule = findListenSapStatus(rf);
        if (rule == null) {
            logger.warn(strings[29] + rf);
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(strings[28] + rf);
        }
        try {
            masterAgent.cancelListenSap(rule.getRef());
        } catch (MasterAgentException caught) {
            // log the exception and carry on
            logger.error(strings[26] + rf + strings[30] + rule, caught);
        }
        if (simpleCall || logger.isDebugEnabled()) {
            logger.info(strings[27] + rf);
        }
    }
    /**
     * Change the state of a listenSAP
     * @param rf the forwarding rule of the listen SAP
     * @param state the new state
     */
    public void changeListenSAPState(final ForwardingRule rf,final boolean state){
        if (rf == null) {
            return;
        }
        final ListenSapStatus rule = findListenSapStatus(rf);
        if (rule == null) {
            return;
        }
        try {
            masterAgent.changeListenSapState(rule.getRef(),state);
        } 
        catch (MasterAgentException e) {
            logger.error(strings[4]+rf+strings[5]+state,e);
        }
    }
    /**
     * Returns the router keys of DMZ nodes in a given zone.<br>
     * @param dmzZone a zone name
     * @return a <code>List</code> of router keys
     * @throws DmzException on failure to obtain the list of DMZ nodes
     * in the zone
     */
    private List<String> nodeKeysInZone(String dmzZone)
    throws DmzException {
        List<String> routerKeys = new ArrayList<String>();
        List<DmzNode> dmzNodes = DmzNodeDefManager.getDmzNodesInZone(dmzZone);
        for (DmzNode node : dmzNodes) {
            routerKeys.add(routerKey(node));
        }
        return routerKeys;
    }
    /**
     * Requests a local address for an outbound connection to a given
     * remote address, creating the socket.<br>
     * @param remoteAddress the remote address to connect to
     * @param timeoutMs the period to wait for the connection
     * @param options options for the outbound connection
     * @return a connected <code>Socket</code> instance
     */
    public Socket requestOutForwardingSocket(InetSocketAddress remoteAddress, int timeoutMs, ForwardingOptions options) throws DmzException {
        InetSocketAddress endPoint = requestOutForwardingAddr(remoteAddress, timeoutMs, options);
        try {
            Socket sock = new Socket();
            sock.connect(endPoint, timeoutMs);
            return sock;
        } 
        catch (Exception e) {
            throw new DmzException(strings[24] + remoteAddress
                    + strings[34] + endPoint, e);
        }
    }
    /**
     * Requests a local address for an outbound connection to a given
     * remote address.<br>
     * @param remoteAddress the remote address to connect to
     * @param timeoutMs the connection timeout
     * @param options options for the outbound connection
     * @return a local address
     */
    public InetSocketAddress requestOutForwardingAddr(
            InetSocketAddress remoteAddress, int timeoutMs, ForwardingOptions options)
    throws DmzException {
        ForwardingOptions fwdOpt = (options == null) ? new ForwardingOptions() : options;

        if (logger.isDebugEnabled()) {
            String sec = (fwdOpt.getTerminationSecurityParams() == null)
            ? strings[49] : strings[45]
                    + fwdOpt.getTerminationSecurityParams();
                    logger.debug(strings[21] + remoteAddress + strings[20] + fwdOpt.getDmzZone() + strings[50] + sec);
        }

        // build the base OutcallParameters object - if the connection is
        // secured, we may need to adjust the parameters further
        OutcallParameters outcallParams = new OutcallParameters(remoteAddress);

        // if necessary, provide a random node key to allow local forwarding
        // on the node
        if (fwdOpt.getDmzZone() != null) {
            List<String> nodes = nodeKeysInZone(fwdOpt.getDmzZone());
            if (nodes.size() > 0) {
                int index = random.nextInt(nodes.size());
                String node = nodes.get(index);
                if (logger.isDebugEnabled()) {
                    logger.debug(strings[18] + node + strings[25] + nodes);
                }
                outcallParams.setRaIdentifier(node);
            }
            else {
                logger.warn(strings[19] + fwdOpt.getDmzZone() + strings[22]);
            }
        }

        TerminationSecurityParams termSecParams = fwdOpt.getTerminationSecurityParams();
        if (termSecParams != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(strings[38] + termSecParams);
            }
            // transform and forward the TLS-related security parameters
            outcallParams.setSecParams(termSecParams.toTlsTermSecParams());

            // transform and forward the protocol-specific security parameters
            if (termSecParams instanceof FtpTerminationSecurityParams) {
                outcallParams
                .setProtocol(Protocol.FTP);

                outcallParams
                .setInstantReply(((FtpTerminationSecurityParams)termSecParams).isDataConnection());

                if (!((FtpTerminationSecurityParams)termSecParams).isImplicit()) {
                    logger
                    .warn(strings[48]);
                }
            }
        }
        outcallParams
        .setConnectionTimeout(timeoutMs);

        // make the synchronous outcall attempt, waiting twice the connection timeout
        SynchronousOutcallAdapter xsrCom = new SynchronousOutcallAdapter(masterAgent, outcallCommunicator);
        SynchronousOutcallAdapter.SynchronousOutcallResult result = xsrCom.createOutcall(outcallParams, timeoutMs * 2L);

        if (logger.isDebugEnabled()) {
            logger.debug(strings[44] + result);
        }
        if (result == null || !result.isSuccessful()) {
            // give a bit more feedback in the exception
            String reason = (result == null) ? strings[46] : result
                    .getErrorMessage();
                    throw new DmzException(strings[24] + remoteAddress
                            + strings[30] + reason);
        }

        // handle the outcall result
        if (logger.isDebugEnabled()) {
            logger.debug(strings[47] + result.getLocalAddr());
        }
        return result.getLocalAddr();
    }
    public InetSocketAddress requestOutPermanentForwardingAddr(InetSocketAddress remoteAddress, int timeoutMs, String dmzZone) throws DmzException {
        if (logger.isDebugEnabled()) {
            logger.debug(strings[21] + remoteAddress +
                    strings[20] + dmzZone);
        }
        // build the OutcallParameters object
        OutcallParameters fwdParams = new OutcallParameters(remoteAddress);

        if (dmzZone != null) {
            List<String> nodes = nodeKeysInZone(dmzZone);
            if (nodes.size() > 0) {
                String node = nodes.get(random.nextInt(nodes.size()));
                if (logger.isDebugEnabled()) {
                    logger.debug(strings[18] + node + strings[25] + nodes);
                }
                fwdParams.setRaIdentifier(node);
            }
            else {
                logger.warn(strings[19] + dmzZone + strings[22]);
            }
        }

        // create the local forwarding

        InetSocketAddress result;
        try {
            result = localForwarder.createLocalForwarding(fwdParams,true,timeoutMs);
        } 
        catch (LocalForwarder.LocalForwarderException e) {
            throw new DmzException(strings[24] + remoteAddress, e);
        }

        // handle the forwarding result
        if (logger.isDebugEnabled()) {
            logger.debug(strings[23] + result);
        }
        return result;
    }
    public InetSocketAddress requestOutPermanentForwardingAddr(InetSocketAddress remoteAddress, String dmzZone) throws DmzException {
        return requestOutPermanentForwardingAddr(remoteAddress, 0, dmzZone);
    }
    public void cancelPermanentForwardingAddr(InetSocketAddress fwdAddress)
            throws DmzException {
        try {
            localForwarder.cancelForwarding(fwdAddress);
        } 
        catch (LocalForwarder.LocalForwarderException caught) {
            throw new DmzException(strings[3] + fwdAddress, caught);
        }
    }
    /**
     * Stops all local forwarding.<br>
     */
    private void cancelAllListenSaps() {
        if (logger.isDebugEnabled()) {
            logger.debug(strings[43]);
        }
        for (ListenSapStatus rule : (Collection<ListenSapStatus>) (Collection) masterAgent.getListenSapStatuses().values()) {
            if (logger.isDebugEnabled()) {
                logger.debug(strings[28] + rule.getParams());
            }
            try {
                masterAgent.cancelListenSap(rule.getRef());
            } catch (MasterAgentException caught) {
                // log the exception and carry on with the next rule
                logger.error(strings[26] + rule.getParams(), caught);
            }
        }
    }
    /**
     * Returns the result of attempting to connect to a DMZ node.<br>
     *
     * @param key the DMZ node
     * @return a <code>ConnectResult</code>
     */
    public synchronized ConnectResult getConnectResult(DmzNode key) {
        RouterConnectionStatus status = masterAgent.getRouterConnectionStatuses().get(
                routerKey(key));
        if (status == null) {
            return new ConnectResult();
        }
        ConnectResult result;
        switch (status.getStatus()) {

            case RUNNING :
                result = new ConnectResult(ConnectResult.Status.RUNNING,
                        status.getDetails());
            break;
            case HC_CONNECTING :
            case HC_WAITING_FOR_RETRY :
            case MPX_CONNECTING :
                result = new ConnectResult(ConnectResult.Status.CONNECTING,
                        status.getDetails());
            break;
            case UNINITIALIZED :
                result = new ConnectResult();
            break;
            default :
                result = new ConnectResult(ConnectResult.Status.GENERAL_ERROR,
                        status.getDetails());
            break;
        }
        return result;
    }
    /**
     * Returns <code>true</code> to indicate that this agent is an
     * XSR agent.<br>
     * @return <code>true</code>
     */
    public boolean isXsr() {
        return true;
    }
    /**
     * Returns the <code>ListenSapStatus</code> for which the listen address
     * and recall address match those of a forwarding rule.<br>
     * @param rf a <code>ForwardingRule</code> instance
     * @return a <code>ListenSapStatus</code> instance, or <code>null</code> if none matches
     */
    private ListenSapStatus findListenSapStatus(ForwardingRule rf) {
        InetSocketAddress origin = new InetSocketAddress(rf.getFromPort());
        // the recall address may not necessarily be local so we should not
        // use a null host
        InetSocketAddress dest = new InetSocketAddress(rf.getToHost(),
                rf.getToPort());
        for (ListenSapStatus rule : (Collection<ListenSapStatus>) (Collection) masterAgent.getListenSapStatuses().values()) {
            ListenParameters params = rule.getParams();
            if (params.getListenAddr().equals(origin)
                    && params.getRecallAddr().equals(dest)) {
                return rule;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(strings[31] + rf);
        }
        return null;
    }
    /**
     * For recording a DMZ node connection event.<br>
     * @param routerAgentKey the key of the router agent in question
     * @see com.dalrolia.xsr.agent.master.MasterAgentListener#onRouterAgentConnection(java.lang.String) 
     */
    public void onRouterAgentConnection(String routerAgentKey) {
        ExtendedEventContent content = new ExtendedEventContent(strings[42]);
        content.add(strings[33],routerAgentKey);
        Event.publish(EventType.DMZNode_Connection, content);            
    }
    /**
     * For recording a DMZ node disconnection event.<br>
     * @param routerAgentKey the key of the router agent in question
     * @see com.dalrolia.xsr.agent.master.MasterAgentListener#onRouterAgentDisconnection(java.lang.String) 
     */
    public void onRouterAgentDisconnection(String routerAgentKey) {
        ExtendedEventContent content = new ExtendedEventContent(strings[32]);
        content.add(strings[33],routerAgentKey);
        Event.publish(EventType.DMZNode_Disconnection, content);                
    }
/**
 * First step of decoding an encoded string constant.
 */

private static char[] decryptChars(String s)
    {
    final char[] data = s.toCharArray();
    if (data.length == 1)
        {
        data[0] ^= (char) 92;
        }
    return data;
    }

/**
 * Second step of decoding an encoded string constant: XORs each character
 * with a five-character repeating key.
 */

private static String decryptString(char[] data)
    {
    final int length = data.length;

    for (int i = 0; i < length; i++)
        {
        final char c = data[i];
        final char k;
        switch (i % 5)
            {
            case 0:
                k = (char) 44;
                break;
            case 1:
                k = (char) 114;
                break;
            case 2:
                k = (char) 67;
                break;
            case 3:
                k = (char) 88;
                break;
            default:
                k = (char) 92;
            }
        data[i] = (char) (c ^ k);
        }
    return new String(data).intern();
    }
}
