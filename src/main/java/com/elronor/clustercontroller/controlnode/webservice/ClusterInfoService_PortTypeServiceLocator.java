/*
 * Client-side Axis service locator for the cluster info port. It holds an endpoint address and a
 * port name, both defaulted from a static string table and changeable through setters. It builds
 * ClusterInfoServiceSoapBindingStub instances pointed at that address. getClusterInfoService,
 * getPort by interface and getPort by QName all end in stub construction, while getPorts and
 * getServiceName describe the single port and service using the same table.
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

public class ClusterInfoService_PortTypeServiceLocator 
  extends Service
  implements ClusterInfoService_PortTypeService
{
  
  /**
   * The static block at the end of the class runs at class load, before any constructor, so these
   * instance initializers always read a filled table.
   */
  private String ClusterInfoService_address = strings[4];
  
  private String ClusterInfoServiceWSDDServiceName = strings[1];
  /**
   * Built lazily by getPorts and then reused.
   */
  private HashSet ports = null;
  static final long serialVersionUID = -6825776207362193153L;
  private static String[] strings;

  public ClusterInfoService_PortTypeServiceLocator() {}
  
  public ClusterInfoService_PortTypeServiceLocator(EngineConfiguration config)
  {
    super(config);
  }
  
  public ClusterInfoService_PortTypeServiceLocator(String wsdlLoc, QName sName)
    throws ServiceException
  {
    super(wsdlLoc, sName);
  }
  
  public String getClusterInfoServiceAddress()
  {
    return ClusterInfoService_address;
  }
  
  public String getClusterInfoServiceWSDDServiceName()
  {
    return ClusterInfoServiceWSDDServiceName;
  }
  
  public void setClusterInfoServiceWSDDServiceName(String name)
  {
   ClusterInfoServiceWSDDServiceName = name;
  }
  
  /**
   * Parses the current address. A MalformedURLException is rethrown as ServiceException, and a
   * valid URL goes to the URL overload.
   */
  public ClusterInfoService_PortType getClusterInfoService()
    throws ServiceException
  {
    URL endpoint;
    try
    {
      endpoint = new URL(ClusterInfoService_address);
    }
    catch (MalformedURLException e)
    {
      throw new ServiceException(e);
    }
    return getClusterInfoService(endpoint);
  }
  
  /**
   * Builds a stub bound to this locator and names its port. If the stub constructor throws
   * AxisFault, the exception is dropped and null is returned, so callers of either overload must
   * handle null.
   */
  public ClusterInfoService_PortType getClusterInfoService(URL portAddress)
    throws ServiceException
  {
    try
    {
      ClusterInfoServiceSoapBindingStub _stub = 
        new ClusterInfoServiceSoapBindingStub(portAddress, this);
      _stub.setPortName(getClusterInfoServiceWSDDServiceName());
      return _stub;
    }
    catch (AxisFault ax) {}
    
    return null;
  }
  
  public void setClusterInfoServiceEndpointAddress(String address)
  {
    ClusterInfoService_address = address;
  }
  /**
   * Builds a stub only for interfaces assignable to ClusterInfoService_PortType. Any Throwable
   * during construction, including a bad URL, becomes ServiceException. Any other interface fails
   * with message 5 plus the interface name, or plus message 6 when the interface is null.
   */
  public Remote getPort(Class serviceEndpointInterface)
    throws ServiceException
  {
    try
    {
      if (ClusterInfoService_PortType.class.isAssignableFrom(serviceEndpointInterface))
      {
        ClusterInfoServiceSoapBindingStub _stub =

          new ClusterInfoServiceSoapBindingStub(

            new URL(ClusterInfoService_address), this);
        _stub.setPortName(getClusterInfoServiceWSDDServiceName());
        return _stub;
      }
    }
    catch (Throwable t)
    {
      throw new ServiceException(t);
    }
    throw new ServiceException(strings[(5)] 

      + (serviceEndpointInterface == null ? strings[(6)] : 

      serviceEndpointInterface.getName()));
  }

  /**
   * A null QName falls back to lookup by interface. A local part equal to message 1 returns
   * getClusterInfoService, which may be null. Otherwise getPort either returns a stub or throws,
   * so the Stub cast below only runs on a stub that then takes the given port name.
   */
  public Remote getPort(QName portName, Class serviceEndpointInterface)
    throws ServiceException
  {
    if (portName == null) {
      return getPort(serviceEndpointInterface);
    }
    String inputPortName = portName.getLocalPart();
    if (strings[(1)].equals(inputPortName))
      return getClusterInfoService();

    Remote _stub = getPort(serviceEndpointInterface);
    ((Stub)_stub).setPortName(portName);
    return _stub;
  }
  
  public QName getServiceName()
  {
    return new QName(strings[(3)], 
      strings[(2)]);
  }
  
  /**
   * Lazily creates a set holding one QName from messages 3 and 1, then returns an iterator over
   * that same set on later calls.
   */
  public Iterator getPorts()
  {
    if (ports == null)
    {
      ports = new HashSet();
      ports.add(new QName(strings[(3)], 
        strings[(1)]));
    }
    return ports.iterator();
  }

  /**
   * Only a port name equal to message 1 is accepted; any other name throws ServiceException with
   * message 0 plus the name.
   */
  public void setEndpointAddress(String portName, String address)
    throws ServiceException
  {
    if (strings[(1)].equals(portName))
    {
      setClusterInfoServiceEndpointAddress(address);
    } else
    {
      throw new ServiceException(strings[(0)] 

        + portName);
    }
  }

  public void setEndpointAddress(QName portName, String address)
    throws ServiceException
  {
    setEndpointAddress(portName.getLocalPart(), address);
  }

  private static char[] toXorChars(String encodedMessage)
  {
    char[] buffer;

    buffer = encodedMessage.toCharArray();
    // A one-character input gets an extra XOR with 0x6f before xorDecode.
    if (buffer.length == 1) buffer[0] ^= 0x6f;

    return buffer;
  }

  private static String xorDecode(char[] buffer)
  {
    // The key cycles by i % 5 through 9, 127, 36, 98, 0x6f; for example, index 3 uses 98.
    for (int i = 0; i < buffer.length; i++)
      buffer[i] ^= ((char) (i % 5 == 0 ? 9
                    : i % 5 == 1 ? 127
                    :  i % 5 == 2 ? 36
                    : i % 5 == 3 ? 98
                                      : 0x6f));

    return (new String(buffer)).intern();
  }

  static
  {
    // Seven entries, indices 0 to 6, matching every index read above.
    strings = new String[] {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")) };
  }
}
