/*
 * Client-side locator for the cluster info SOAP port, built on the Axis client Service and shaped
 * like the controller locator, but with its own string table and key. The address and port name
 * start from that table and can be changed per instance. getClusterInfoService and getPort build a
 * ClusterInfoServiceSoapBindingStub against the current address and label it with the current port
 * name. getPorts and getServiceName expose the single port and the service name as qualified
 * names.
 */
package com.elronor.clustercontroller.controlnode.webservice;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class ClusterInfoServiceServiceLocator extends Service implements ClusterInfoServiceService
{
    /**
     * Read from the static table (index 3), which is filled at class initialization before any
     * constructor runs; the endpoint setter overrides it per instance.
     */
    private String ClusterInfoService_address = strings[3];

    /**
     * Index 2 is also the port name that getPort and setEndpointAddress compare against, even
     * after this field has been changed.
     */
    private String ClusterInfoServiceWSDDServiceName = strings[2];

    private HashSet ports = null;

    static final long serialVersionUID = -894374129948702046L;
    private static String[] strings;

    public ClusterInfoServiceServiceLocator()
    {
    }

    public ClusterInfoServiceServiceLocator(EngineConfiguration config)
    {
        super(config);
    }

    public ClusterInfoServiceServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    public String getClusterInfoServiceAddress() {
        return this.ClusterInfoService_address;
    }

    public String getClusterInfoServiceWSDDServiceName()
    {
        return this.ClusterInfoServiceWSDDServiceName;
    }

    public void setClusterInfoServiceWSDDServiceName(String name) {
        this.ClusterInfoServiceWSDDServiceName = name;
    }

    public ClusterInfoService_PortType getClusterInfoService() throws ServiceException
    {
        URL endpoint;
        try
        {
            // Parsed on each call, so a new address applies to the next stub; a malformed one
            // becomes ServiceException.
            endpoint = new URL(this.ClusterInfoService_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getClusterInfoService(endpoint);
    }

    public ClusterInfoService_PortType getClusterInfoService(URL portAddress) throws ServiceException
    {
        // If creating the stub throws AxisFault, the error is dropped and null is returned to the
        // caller.
        try {
            ClusterInfoServiceSoapBindingStub _stub = new ClusterInfoServiceSoapBindingStub(portAddress, this);
            _stub.setPortName(getClusterInfoServiceWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
        }
        return null;
    }

    public void setClusterInfoServiceEndpointAddress(String address)
    {
        this.ClusterInfoService_address = address;
    }

    public Remote getPort(Class serviceEndpointInterface) throws ServiceException
    {
        try {
            // A null or unsupported interface never yields a stub. Exceptions inside the try, such
            // as a malformed address, are wrapped in ServiceException, and an unrelated interface
            // reaches the failure below.
            if (ClusterInfoService_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                ClusterInfoServiceSoapBindingStub _stub = new ClusterInfoServiceSoapBindingStub(new URL(this.ClusterInfoService_address), this);
                _stub.setPortName(getClusterInfoServiceWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException(strings[4] + (serviceEndpointInterface == null ? strings[5] : serviceEndpointInterface.getName()));
    }

    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException
    {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // A matching local name goes through getClusterInfoService and may return null. Any other
        // name gets a stub by interface that carries the full qualified port name.
        if (strings[2].equals(inputPortName)) {
            return getClusterInfoService();
        }
        Remote _stub = getPort(serviceEndpointInterface);
        ((Stub)_stub).setPortName(portName);
        return _stub;
    }

    public QName getServiceName()
    {
        // Unlike the controller locator, index 0 here is the namespace and index 1 is the
        // service's local name.
        return new QName(strings[0], strings[1]);
    }

    public Iterator getPorts() {
        // Filled once, on the first call, with the single port's qualified name, then reused.
        if (this.ports == null) {
            this.ports = new HashSet();
            this.ports.add(new QName(strings[0], strings[2]));
        }
        return this.ports.iterator();
    }

    public void setEndpointAddress(String portName, String address) throws ServiceException
    {
        // Only the known port name is accepted; others fail with the name appended to the message
        // at index 6.
        if (strings[2].equals(portName))
            setClusterInfoServiceEndpointAddress(address);
        else
            throw new ServiceException(strings[6] + portName);
    }

    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // A null QName fails here with NullPointerException.
        setEndpointAddress(portName.getLocalPart(), address);
    }

    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        // Single-character input gets one extra XOR with this class's default key; longer input
        // passes through unchanged.
        if (chars.length == 1)
            chars[0] ^= 10;
        return chars;
    }

    private static String decodeStrings(char[] chars)
    {
        char[] decodedChars = chars;
        for (int ii = 0; ii < chars.length; ii++) {
            // XORs the array in place by position modulo 5 and interns the resulting string.
            decodedChars[ii] = ((char)(decodedChars[ii] ^ getCharOffset(ii % 5)));
        }
        return new String(decodedChars).intern();
    }

    private static int getCharOffset(int index)
    {
        // Positions 0 to 3 choose their own key, and position 4 keeps this starting value.
        int key = 10;
        switch (index) {
        case 0:
            key = 27;
            break;
        case 1:
            key = 43;
            break;
        case 2:
            key = 20;
            break;
        case 3:
            key = 117;
        }

        return key;
    }

    static
    {
        // Seven entries: 0 namespace, 1 service name, 2 port name, 3 address, 4 and 5 getPort
        // error parts, 6 setEndpointAddress error prefix.
        strings = new String[] { decodeStrings(xorChars("")), decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")), decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")) };
    }
}
