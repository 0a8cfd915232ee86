/*
 * Server-side implementation of the cluster controller SOAP port. Every operation first checks
 * that the caller's session carries the admin or manage-nodes role, then refreshes that session,
 * then delegates to the ClusterController obtained from ClusterApiFactory. Node-level operations
 * reject a blank node id first. addNode also checks the machine against the cluster's known
 * machine names and asks the controller whether the node type may be added. A missing node is
 * logged and rethrown as ClusterServiceException, and other controller failures propagate
 * unchanged.
 */
package com.elronor.clustercontroller.controlnode.webservice;

import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.management.NodeNotFoundException;
import com.dalrolia.util.StringUtil;
import com.elronor.cachet.security.webservice.InvalidSessionException;
import com.elronor.cachet.security.webservice.SessionServiceSoapBindingImpl;
import com.elronor.clustercontroller.api.ClusterApiFactory;
import com.elronor.clustercontroller.api.ClusterController;
import com.elronor.common.security.ProviderRegistry;
import com.elronor.common.security.exception.AuthenticationException;

import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;

public class ClusterControllerServiceSoapBindingImpl
    implements ClusterControllerService_PortType
{
    private static final Logger LOG;

    /**
     * Each implementation instance owns its own session service, which is used both for the role
     * checks and for refreshing the caller's session.
     */
    private SessionServiceSoapBindingImpl sessionService = new SessionServiceSoapBindingImpl();
    private static String[] strings;

    public ClusterControllerServiceSoapBindingImpl()
        throws AxisFault
    {
    }

    public String addNode(byte[] session, String machineName, String type)
        throws RemoteException, InvalidSessionException, ClusterServiceException
    {
        // Argument checks run before checkSession, so bad input is reported as
        // ClusterServiceException even when the session would also be rejected.
        if (StringUtil.isNullEmptyOrBlank(machineName)) {
            throw new ClusterServiceException(strings[19]);
        }
        if (StringUtil.isNullEmptyOrBlank(type)) {
            throw new ClusterServiceException(strings[15]);
        }
        // The machine must appear in the cluster info's machine-name collection; an unknown one is
        // logged as a warning before the call is refused.
        if (!ClusterApiFactory.getClusterInfo().getMachineNames().contains(machineName)) {
            LOG.warn(strings[14] + machineName + strings[20]);

            throw new ClusterServiceException(strings[17]);
        }

        checkSession(session);

        LOG.debug(strings[18] + machineName + " " + type);

        // The session is refreshed only after it has passed the role check.
        this.sessionService.refreshSession(session);

        ClusterController controller = ClusterApiFactory.getClusterController();

        // NodeType.getType converts the type text for both the permission check and the add. A
        // type the controller refuses is logged at debug level and thrown with the same message.
        if (!controller.canAddServiceNode(NodeType.getType(type))) {
            LOG.debug(strings[13] + type);
            throw new ClusterServiceException(strings[13] + type);
        }
        // The node id returned by the controller is what the web service hands back to the client.
        String nodeId = controller.addServiceNode(machineName, NodeType.getType(type));
        LOG.debug(strings[16] + nodeId);

        return nodeId;
    }

    public void stopNode(byte[] session, String nodeId)
        throws RemoteException, InvalidSessionException, ClusterServiceException
    {
        // Shares its blank-id message (index 3) with removeNode, startNode and restartNode.
        if (StringUtil.isNullEmptyOrBlank(nodeId)) {
            throw new ClusterServiceException(strings[3]);
        }
        checkSession(session);
        LOG.debug(strings[2] + nodeId);

        this.sessionService.refreshSession(session);
        try
        {
            ClusterController controller = ClusterApiFactory.getClusterController();
            controller.stopServiceNode(nodeId);
        } catch (NodeNotFoundException nnfex) {
            LOG.error(strings[1] + nodeId, nnfex);
            // The original NodeNotFoundException is kept as the cause. The message prefix at index
            // 0 is common to all four single-node operations.
            throw new ClusterServiceException(strings[0] + nodeId, nnfex);
        }
    }

    public void removeNode(byte[] session, String nodeId) throws RemoteException, InvalidSessionException, ClusterServiceException {
        if (StringUtil.isNullEmptyOrBlank(nodeId)) {
            throw new ClusterServiceException(strings[3]);
        }
        checkSession(session);

        this.sessionService.refreshSession(session);

        LOG.debug(strings[5] + nodeId);
        try
        {
            ClusterController controller = ClusterApiFactory.getClusterController();
            controller.removeServiceNode(nodeId);
        } catch (NodeNotFoundException nnfex) {
            LOG.error(strings[4] + nodeId, nnfex);
            throw new ClusterServiceException(strings[0] + nodeId, nnfex);
        }
    }

    public void startNode(byte[] session, String nodeId)
        throws RemoteException, InvalidSessionException, ClusterServiceException
    {
        if (StringUtil.isNullEmptyOrBlank(nodeId)) {
            throw new ClusterServiceException(strings[3]);
        }
        checkSession(session);

        this.sessionService.refreshSession(session);

        LOG.debug(strings[24] + nodeId);
        try
        {
            ClusterController controller = ClusterApiFactory.getClusterController();
            controller.startServiceNode(nodeId);
        }
        catch (NodeNotFoundException nnfex) {
            LOG.error(strings[25] + nodeId, nnfex);
            throw new ClusterServiceException(strings[0] + nodeId, nnfex);
        }
    }

    public void restartNode(byte[] session, String nodeId) throws RemoteException, InvalidSessionException, ClusterServiceException
    {
        if (StringUtil.isNullEmptyOrBlank(nodeId)) {
            throw new ClusterServiceException(strings[3]);
        }
        checkSession(session);

        this.sessionService.refreshSession(session);

        LOG.debug(strings[12] + nodeId);
        try
        {
            ClusterController controller = ClusterApiFactory.getClusterController();
            controller.restartServiceNode(nodeId);
        }
        catch (NodeNotFoundException nnfex) {
            LOG.error(strings[11] + nodeId, nnfex);
            throw new ClusterServiceException(strings[0] + nodeId, nnfex);
        }
    }

    /**
     * Bulk and cluster-wide operations take nothing besides the session, so they skip validation
     * and only check and refresh it before delegating. Controller exceptions are not translated
     * here.
     */
    public void startNodes(byte[] session) throws RemoteException, InvalidSessionException, ClusterServiceException {
        checkSession(session);

        this.sessionService.refreshSession(session);

        LOG.debug(strings[22]);

        ClusterController controller = ClusterApiFactory.getClusterController();
        controller.startServiceNodes();
    }

    public void stopNodes(byte[] session) throws RemoteException, InvalidSessionException, ClusterServiceException {
        checkSession(session);

        this.sessionService.refreshSession(session);

        LOG.debug(strings[23]);

        ClusterController controller = ClusterApiFactory.getClusterController();
        controller.stopServiceNodes();
    }

    public void restartNodes(byte[] session) throws RemoteException, InvalidSessionException, ClusterServiceException {
        checkSession(session);

        this.sessionService.refreshSession(session);

        LOG.debug(strings[10]);

        ClusterController controller = ClusterApiFactory.getClusterController();
        controller.restartServiceNodes();
    }

    public void stopCluster(byte[] session) throws RemoteException, InvalidSessionException, ClusterServiceException {
        checkSession(session);

        this.sessionService.refreshSession(session);

        LOG.debug(strings[21]);

        ClusterController controller = ClusterApiFactory.getClusterController();
        controller.stopCluster();
    }

    public void restartCluster(byte[] session) throws RemoteException, InvalidSessionException, ClusterServiceException {
        checkSession(session);

        this.sessionService.refreshSession(session);

        LOG.debug(strings[6]);

        ClusterController controller = ClusterApiFactory.getClusterController();
        controller.restartCluster();
    }

    /**
     * Returns quietly when either role check succeeds, with admin checked first. Otherwise it logs
     * who was refused and always ends in InvalidSessionException.
     */
    private void checkSession(byte[] session) throws InvalidSessionException {
        if (ServiceUtil.hasAdminRole(this.sessionService, session)) {
            return;
        }
        if (ServiceUtil.hasManageNodesRole(this.sessionService, session)) {
            return;
        }
        try
        {
            // Looking up the user id from the session can itself fail. That failure is logged in
            // place of the id, so the refusal below is still thrown.
            LOG.warn(strings[9] + ProviderRegistry.getUserAuthority().getUserId(session));
        } catch (AuthenticationException aex) {
            LOG.warn(strings[7], aex);
        }

        throw new InvalidSessionException(strings[8]);
    }

    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        // Only single-character input gets an extra XOR before decoding; the key differs from the
        // ones the locator classes use.
        if (chars.length == 1)
            chars[0] ^= 79;
        return chars;
    }

    private static String decodeStrings(char[] chars)
    {
        char[] decodedChars = chars;
        for (int ii = 0; ii < chars.length; ii++) {
            // Overwrites the input array in place, XORing each character with a key chosen by its
            // position modulo 5, and interns the result.
            decodedChars[ii] = ((char)(decodedChars[ii] ^ getCharOffset(ii % 5)));
        }
        return new String(decodedChars).intern();
    }

    private static int getCharOffset(int index)
    {
        // Positions 0 to 3 pick their own key; position 4 keeps this starting value.
        int key = 79;
        switch (index) {
        case 0:
            key = 117;
            break;
        case 1:
            key = 18;
            break;
        case 2:
            key = 32;
            break;
        case 3:
            key = 34;
        }

        return key;
    }

    static
    {
        // Twenty-six entries, indexes 0 to 25, each used by the operations above for log or
        // exception text. Shifting an entry here would mix up the messages across methods.
        strings = new String[] { decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")), decodeStrings(xorChars("")) };
        // Static initialization assigns LOG here, so it is set before any instance method can log.
        LOG = Logger.getLogger(decodeStrings(xorChars("")));
    }
}
