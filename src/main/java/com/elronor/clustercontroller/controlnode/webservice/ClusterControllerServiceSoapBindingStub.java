/*
 * An Axis client stub that sends each cluster controller operation as a SOAP 1.1 document/literal
 * wrapped call. Each public method passes invoke its operation name, its string parameter names,
 * whether it returns a string, and its arguments. invoke builds a fresh Call, copies the endpoint,
 * credentials, timeout and session setting from the Stub base class, and attaches a description
 * built by operation. Faults whose detail is one of the declared exceptions are rethrown as that
 * exception, and all other faults propagate as the AxisFault.
 */
package com.elronor.clustercontroller.controlnode.webservice;

import com.elronor.cachet.security.webservice.InvalidSessionException;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.soap.SOAPConstants;

/**
 * Axis client stub of the cluster controller web service (document/literal wrapped, like the
 * ClusterInfoService stub). Each operation takes the session and its string arguments.
 */
public class ClusterControllerServiceSoapBindingStub extends org.apache.axis.client.Stub implements ClusterControllerService_PortType {

    /**
     * Namespace used for the operation name, every parameter name and the return element.
     */
    private static final String NS = "urn:ClusterControllerService";
    private static final QName XSD_STRING = new QName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName XSD_BASE64 = new QName("http://www.w3.org/2001/XMLSchema", "base64Binary");

    /**
     * A null service gets a new Axis Service. A null endpoint is stored as given, and every call
     * then fails in invoke.
     */
    public ClusterControllerServiceSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service)
            throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        super.cachedEndpoint = endpointURL;
    }

    /**
     * The first parameter is always the base64 session, followed by one xsd:string parameter per
     * name in params, in the same order. The args passed to invoke must therefore follow that
     * order. A string return element is named after the operation plus Return, e.g. addNodeReturn;
     * otherwise the return is void.
     */
    private static OperationDesc operation(String name, String[] params, boolean returnsString) {
        OperationDesc oper = new OperationDesc();
        oper.setName(name);
        oper.addParameter(new ParameterDesc(new QName(NS, "session"), ParameterDesc.IN, XSD_BASE64, byte[].class, false, false));
        for (String p : params) {
            oper.addParameter(new ParameterDesc(new QName(NS, p), ParameterDesc.IN, XSD_STRING, String.class, false, false));
        }
        if (returnsString) {
            oper.setReturnType(XSD_STRING);
            oper.setReturnClass(String.class);
            oper.setReturnQName(new QName(NS, name + "Return"));
        } else {
            oper.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);
        }
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        return oper;
    }

    /**
     * Builds a new Call on every invocation, so no state set on one call carries into the next.
     * args must hold the session first and then one value per name in params.
     */
    private Object invoke(String name, String[] params, boolean returnsString, Object[] args)
            throws java.rmi.RemoteException, InvalidSessionException, ClusterServiceException {
        // Fails before creating a Call, because without an endpoint there is nowhere to send it.
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call;
        try {
            _call = super._createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            // A failure to create the Call is wrapped in an AxisFault named after the operation.
            // Since AxisFault is a RemoteException, callers see it as a remote failure.
            throw new org.apache.axis.AxisFault(name, e);
        }
        _call.setTargetEndpointAddress(super.cachedEndpoint);
        // Username, password and timeout are copied only when set, so unset values keep the Call's
        // own defaults.
        if (super.cachedUsername != null) _call.setUsername(super.cachedUsername);
        if (super.cachedPassword != null) _call.setPassword(super.cachedPassword);
        if (super.cachedTimeout != null) _call.setTimeout(super.cachedTimeout);
        _call.setMaintainSession(super.maintainSession);
        _call.setOperation(operation(name, params, returnsString));
        _call.setUseSOAPAction(true);
        // The SOAPAction header carries the bare operation name, e.g. stopNode.
        _call.setSOAPActionURI(name);
        // No SOAP encoding style is used, which matches the literal use set in operation.
        _call.setEncodingStyle(null);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(NS, name));
        try {
            Object _resp = _call.invoke(args);
            // A RemoteException returned as the response value, rather than thrown, is thrown
            // here.
            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException) _resp;
            }
            return _resp;
        } catch (org.apache.axis.AxisFault axisFaultException) {
            // Unwraps the fault detail so callers can catch RemoteException,
            // InvalidSessionException or ClusterServiceException directly.
            if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException) axisFaultException.detail;
            }
            if (axisFaultException.detail instanceof InvalidSessionException) {
                throw (InvalidSessionException) axisFaultException.detail;
            }
            if (axisFaultException.detail instanceof ClusterServiceException) {
                throw (ClusterServiceException) axisFaultException.detail;
            }
            // A fault whose detail is none of these, or that has no detail at all, reaches the
            // caller as the AxisFault itself.
            throw axisFaultException;
        }
    }

    public String addNode(byte[] session, String machineName, String type)
            throws java.rmi.RemoteException, InvalidSessionException, ClusterServiceException {
        // Parameter names and values are listed in the same order, machineName and then type. A
        // null response gives null; anything else is returned through toString.
        Object r = invoke("addNode", new String[] { "machineName", "type" }, true, new Object[] { session, machineName, type });
        return r == null ? null : r.toString();
    }

    public void stopNode(byte[] session, String nodeId) throws java.rmi.RemoteException, InvalidSessionException, ClusterServiceException {
        // The void operations ignore invoke's return value, so only exceptions reach the caller.
        invoke("stopNode", new String[] { "nodeId" }, false, new Object[] { session, nodeId });
    }

    public void removeNode(byte[] session, String nodeId) throws java.rmi.RemoteException, InvalidSessionException, ClusterServiceException {
        invoke("removeNode", new String[] { "nodeId" }, false, new Object[] { session, nodeId });
    }

    public void startNode(byte[] session, String nodeId) throws java.rmi.RemoteException, InvalidSessionException, ClusterServiceException {
        invoke("startNode", new String[] { "nodeId" }, false, new Object[] { session, nodeId });
    }

    public void restartNode(byte[] session, String nodeId) throws java.rmi.RemoteException, InvalidSessionException, ClusterServiceException {
        invoke("restartNode", new String[] { "nodeId" }, false, new Object[] { session, nodeId });
    }

    public void startNodes(byte[] session) throws java.rmi.RemoteException, InvalidSessionException, ClusterServiceException {
        // Cluster-wide operations send only the session, so the parameter name list is empty.
        invoke("startNodes", new String[0], false, new Object[] { session });
    }

    public void stopNodes(byte[] session) throws java.rmi.RemoteException, InvalidSessionException, ClusterServiceException {
        invoke("stopNodes", new String[0], false, new Object[] { session });
    }

    public void restartNodes(byte[] session) throws java.rmi.RemoteException, InvalidSessionException, ClusterServiceException {
        invoke("restartNodes", new String[0], false, new Object[] { session });
    }

    public void stopCluster(byte[] session) throws java.rmi.RemoteException, InvalidSessionException, ClusterServiceException {
        invoke("stopCluster", new String[0], false, new Object[] { session });
    }

    public void restartCluster(byte[] session) throws java.rmi.RemoteException, InvalidSessionException, ClusterServiceException {
        invoke("restartCluster", new String[0], false, new Object[] { session });
    }
}
