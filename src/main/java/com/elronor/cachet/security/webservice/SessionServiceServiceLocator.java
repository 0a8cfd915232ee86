/*
 * A client-side Axis Service that hands out stubs for the session web service. The constructors
 * take the endpoint address and port name from a static strings table. getSessionService builds a
 * SessionServiceSoapBindingStub tied to that address, or to a given URL, and names it with the
 * current port name. The JAX-RPC getPort methods let callers ask by interface or by port QName,
 * and setEndpointAddress redirects the one known port. The static strings table is filled at class
 * load, before any constructor reads it.
 */
package com.elronor.cachet.security.webservice;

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

public class SessionServiceServiceLocator extends Service implements SessionServiceService {
    /**
     * The endpoint URL read by getSessionService() and getPort(Class); the setters store it
     * unparsed, so a bad value only fails when a stub is built.
     */
    private String SessionService_address;
    /**
     * The name given to each stub; setEndpointAddress and getPort(QName, Class) still compare
     * against strings[0], not this field.
     */
    private String SessionServiceWSDDServiceName;
    /**
     * Built on the first getPorts call and reused afterwards.
     */
    private HashSet ports;
    static final long  serialVersionUID = 1600620022272617956L;
    /**
     * Entry 0 is the default port name, 1 the default address, 3 and 2 the getPort error text, 4
     * and 5 the service QName's namespace and local part, and 6 the unknown-port message prefix.
     */
    private static String strings[];

    public SessionServiceServiceLocator() {
        this.SessionService_address = SessionServiceServiceLocator.strings[1];
        this.SessionServiceWSDDServiceName = SessionServiceServiceLocator.strings[0];
        this.ports = null;
    }

    public SessionServiceServiceLocator(EngineConfiguration config) {
        super(config);
        this.SessionService_address = SessionServiceServiceLocator.strings[1];
        this.SessionServiceWSDDServiceName = SessionServiceServiceLocator.strings[0];
        this.ports = null;
    }

    public SessionServiceServiceLocator(String wsdlLocation, QName serviceName) throws ServiceException {
        super(wsdlLocation, serviceName);
        this.SessionService_address = SessionServiceServiceLocator.strings[1];
        this.SessionServiceWSDDServiceName = SessionServiceServiceLocator.strings[0];
        this.ports = null;
    }

    public String getSessionServiceAddress() {
        return this.SessionService_address;
    }

    public String getSessionServiceWSDDServiceName() {
        return this.SessionServiceWSDDServiceName;
    }

    public void setSessionServiceWSDDServiceName(String name) {
        this.SessionServiceWSDDServiceName = name;
    }

    public SessionService_PortType getSessionService() throws ServiceException {
        URL endpoint;
        try {
            // A malformed address is reported here as a ServiceException wrapping the
            // MalformedURLException.
            endpoint = new URL(this.SessionService_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }

        return this.getSessionService(endpoint);
    }

    /**
     * An AxisFault from the stub constructor is dropped and null is returned, so callers of either
     * getSessionService overload must check for null.
     */
    public SessionService_PortType getSessionService(URL portAddress) throws ServiceException {
        try {
            SessionServiceSoapBindingStub stub = new SessionServiceSoapBindingStub(portAddress, this);
            stub.setPortName(this.getSessionServiceWSDDServiceName());
            return stub;
        } catch (AxisFault e) {
            return null;
        }
    }

    public void setSessionServiceEndpointAddress(String address) {
        this.SessionService_address = address;
    }

    /**
     * Accepts SessionService_PortType and any type assignable to it. A failure while building the
     * stub, including the NullPointerException that isAssignableFrom throws for a null argument,
     * comes out as a ServiceException wrapping the cause.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            if(SessionService_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                SessionServiceSoapBindingStub stub = new SessionServiceSoapBindingStub(new URL(this.SessionService_address), this);
                stub.setPortName(this.getSessionServiceWSDDServiceName());
                return stub;
            }
        } catch (Throwable e) {
            throw new ServiceException(e);
        }

        // For an unrelated interface the message is strings[3] followed by the interface's name.
        throw new ServiceException(SessionServiceServiceLocator.strings[3] + (serviceEndpointInterface == null?SessionServiceServiceLocator.strings[2]:serviceEndpointInterface.getName()));
    }

    /**
     * A null portName falls back to lookup by interface. A local part equal to strings[0] returns
     * the address-based stub. Any other name builds a stub by interface and then renames it to the
     * full QName; getPort(Class) either returns a stub or throws, so the cast holds.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if(portName == null) {
            return this.getPort(serviceEndpointInterface);
        } else {
            String inputPortName = portName.getLocalPart();
            if(SessionServiceServiceLocator.strings[0].equals(inputPortName)) {
                return this.getSessionService();
            } else {
                Remote port = this.getPort(serviceEndpointInterface);
                ((Stub)port).setPortName(portName);
                return port;
            }
        }
    }

    public QName getServiceName() {
        // Returns a new QName on each call, built from strings[4] and strings[5].
        return new QName(SessionServiceServiceLocator.strings[4], SessionServiceServiceLocator.strings[5]);
    }

    public Iterator getPorts() {
        // The set holds one QName, with namespace strings[4] and local part strings[0], matching
        // getServiceName's namespace.
        if(this.ports == null) {
            this.ports = new HashSet();
            this.ports.add(new QName(SessionServiceServiceLocator.strings[4], SessionServiceServiceLocator.strings[0]));
        }

        return this.ports.iterator();
    }

    public void setEndpointAddress(String portName, String address) throws ServiceException {
        // Matches only the original name in strings[0]: after
        // setSessionServiceWSDDServiceName("X"), setEndpointAddress("X", a) throws, while the
        // original name still updates the address.
        if(SessionServiceServiceLocator.strings[0].equals(portName)) {
            this.setSessionServiceEndpointAddress(address);
        } else {
            throw new ServiceException(SessionServiceServiceLocator.strings[6] + portName);
        }
    }

    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // Only the local part is checked; the QName's namespace is ignored.
        this.setEndpointAddress(portName.getLocalPart(), address);
    }

    static {
        strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
    /**
     * Alters only single-character input, which decodeString then XORs again at index 0.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x31);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] chars) {
        // Each character is XORed in place with the key for its index modulo 5.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 0x10);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 0x70);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 0x4F);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 0x74);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 0x31);
                    break;
            }
        }
        return (new String(chars)).intern();
    }
}
