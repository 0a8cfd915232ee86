/*
 * Client-side locator that hands out SOAP stubs for the cluster controller port, built on the Axis
 * client Service. Its endpoint address and port name start from a static string table filled at
 * class load, and setters can replace them per instance. getClusterControllerService and getPort
 * both build a ClusterControllerServiceSoapBindingStub against the current address and label it
 * with the current port name. getPorts and getServiceName describe the single port and the service
 * as qualified names taken from the same table.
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

public class ClusterControllerServiceServiceLocator extends Service implements ClusterControllerServiceService
{
    /**
     * Read from the static table, which the static block fills during class initialization, before
     * any constructor can run; setClusterControllerServiceEndpointAddress replaces it per
     * instance.
     */
    private String ClusterControllerService_address = strings[2];

    private String ClusterControllerServiceWSDDServiceName = strings[0];

    /**
     * Built lazily by getPorts and reused on later calls.
     */
    private HashSet ports = null;

    static final long serialVersionUID = -5022235924096258489L;
    private static String[] strings;

    public ClusterControllerServiceServiceLocator()
    {
    }

    public ClusterControllerServiceServiceLocator(EngineConfiguration config)
    {
        super(config);
    }

    public ClusterControllerServiceServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    public String getClusterControllerServiceAddress() {
        return this.ClusterControllerService_address;
    }

    public String getClusterControllerServiceWSDDServiceName()
    {
        return this.ClusterControllerServiceWSDDServiceName;
    }

    public void setClusterControllerServiceWSDDServiceName(String name) {
        this.ClusterControllerServiceWSDDServiceName = name;
    }

    public ClusterControllerService_PortType getClusterControllerService() throws ServiceException
    {
        URL endpoint;
        try
        {
            // The address is parsed on every call, so a changed address takes effect on the next
            // stub; a malformed one surfaces as ServiceException.
            endpoint = new URL(this.ClusterControllerService_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getClusterControllerService(endpoint);
    }

    public ClusterControllerService_PortType getClusterControllerService(URL portAddress) throws ServiceException
    {
        // An AxisFault while building the stub is swallowed and the method returns null, so
        // callers of either getClusterControllerService overload get null rather than an exception
        // in that case.
        try {
            ClusterControllerServiceSoapBindingStub _stub = new ClusterControllerServiceSoapBindingStub(portAddress, this);
            _stub.setPortName(getClusterControllerServiceWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
        }
        return null;
    }

    public void setClusterControllerServiceEndpointAddress(String address)
    {
        this.ClusterControllerService_address = address;
    }

    public Remote getPort(Class serviceEndpointInterface) throws ServiceException
    {
        try {
            // Only interfaces that the port type is assignable to get a stub. Any exception here,
            // including a malformed address or a null argument, is wrapped in ServiceException,
            // while an unsupported interface falls through to the named failure below.
            if (ClusterControllerService_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                ClusterControllerServiceSoapBindingStub _stub = new ClusterControllerServiceSoapBindingStub(new URL(this.ClusterControllerService_address), this);
                _stub.setPortName(getClusterControllerServiceWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException(strings[3] + (serviceEndpointInterface == null ? strings[4] : serviceEndpointInterface.getName()));
    }

    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException
    {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // The match uses the name from the static table, not the instance field that
        // setClusterControllerServiceWSDDServiceName can change. Other local names still get a
        // stub by interface, renamed to the full qualified port name.
        if (strings[0].equals(inputPortName)) {
            return getClusterControllerService();
        }
        Remote _stub = getPort(serviceEndpointInterface);
        ((Stub)_stub).setPortName(portName);
        return _stub;
    }

    public QName getServiceName()
    {
        return new QName(strings[1], strings[5]);
    }

    /**
     * The set holds one qualified name, built from the table's namespace entry (index 1) and
     * port-name entry (index 0).
     */
    public Iterator getPorts() {
        if (this.ports == null) {
            this.ports = new HashSet();
            this.ports.add(new QName(strings[1], strings[0]));
        }
        return this.ports.iterator();
    }

    public void setEndpointAddress(String portName, String address) throws ServiceException
    {
        // Only the one known port name is accepted; any other name fails with its value appended
        // to the message at index 6.
        if (strings[0].equals(portName))
            setClusterControllerServiceEndpointAddress(address);
        else
            throw new ServiceException(strings[6] + portName);
    }

    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // A null QName fails here with NullPointerException before any name check.
        setEndpointAddress(portName.getLocalPart(), address);
    }

    /**
     * Only single-character input gets an extra XOR; longer input is returned unchanged as a char
     * array.
     */
    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 82;
        return chars;
    }

    private static String decodeStrings(char[] chars)
    {
        char[] decodedChars = chars;
        for (int ii = 0; ii < chars.length; ii++) {
            // Each character is XORed in place with a key picked by its position modulo 5, so the
            // input array is overwritten. Interning lets equal results share one instance.
            decodedChars[ii] = ((char)(decodedChars[ii] ^ getCharOffset(ii % 5)));
        }
        return new String(decodedChars).intern();
    }

    private static int getCharOffset(int index)
    {
        // Positions 0 to 3 select their own key; position 4 keeps this starting value, which is
        // the same one xorChars applies to single characters.
        int key = 82;
        switch (index) {
        case 0:
            key = 96;
            break;
        case 1:
            key = 20;
            break;
        case 2:
            key = 4;
            break;
        case 3:
            key = 97;
        }

        return key;
    }

    static
    {
        // Seven entries, read by index: 0 port name, 1 namespace, 2 address, 3 and 4 getPort error
        // parts, 5 service local name, 6 setEndpointAddress error prefix.
        strings = new String[] { decodeStrings(xorChars("")), decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")), decodeStrings(xorChars("")), decodeStrings(xorChars("")),
                decodeStrings(xorChars("")) };
    }
}
