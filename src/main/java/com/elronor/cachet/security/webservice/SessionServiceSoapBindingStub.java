/*
 * Client-side SOAP 1.1 proxy, built on Apache Axis, for a remote session service. login sends two
 * strings and gets back a byte array, which the other four operations send as their sessionToken
 * argument. A static table of five operation descriptors, filled once at class load, tells Axis
 * each operation's parameters, return type and fault. The constructor fills four parallel lists of
 * type mappings, which createCall registers on the first Call. Every public operation follows one
 * path: check that an endpoint is set, build a Call through createCall, configure it, invoke, then
 * cast the response or unwrap a fault. Names, namespaces and SOAP actions all come from the
 * encodedStrings table, which two static helpers decode while the class loads.
 */
package com.elronor.cachet.security.webservice;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.SerializerFactory;

import org.apache.axis.AxisFault;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.FaultDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;
import org.apache.axis.encoding.ser.SimpleDeserializerFactory;
import org.apache.axis.encoding.ser.SimpleListDeserializerFactory;
import org.apache.axis.encoding.ser.SimpleListSerializerFactory;
import org.apache.axis.encoding.ser.SimpleSerializerFactory;
import org.apache.axis.utils.JavaUtils;

/**
 * Extends the Axis Stub, whose protected fields hold the endpoint, credentials, timeout, port name
 * and properties that createCall copies onto each new Call.
 */
public class SessionServiceSoapBindingStub extends Stub implements SessionService_PortType {
    /**
     * types, typeQNames, serializerFactories and deserializerFactories are parallel lists: entry i
     * of each describes one mapping. createCall walks them by index up to
     * serializerFactories.size(), so every add to one list must be matched by an add to the
     * others, in the same order.
     */
    private java.util.Vector types = new java.util.Vector();

    private java.util.Vector typeQNames = new java.util.Vector();

    /**
     * Entries are either factory Class objects or factory instances, and createCall picks the
     * registerTypeMapping overload by checking which one it holds.
     */
    private java.util.Vector serializerFactories = new java.util.Vector();

    private java.util.Vector deserializerFactories = new java.util.Vector();

    /**
     * The static block fills five descriptors; indices 0 to 4 are used by login, logout,
     * refreshSession, getPermissionsForUserId and getPermissions, in that order.
     */
    static OperationDesc[] operationDescs;

    /**
     * Decoded once during class initialization. Java runs static initializers in textual order, so
     * this array is filled before the static block below reads it through initOperationDescs;
     * moving that block above this field would make those reads hit a null array. Entry 2 serves
     * as the namespace of every operation-level QName, and entry 16 as the namespace of the simple
     * XML types.
     */
    private static String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    static {
        // The array size must cover the highest index written in initOperationDescs, which is 4.
        operationDescs = new OperationDesc[5];
        initOperationDescs();
    }

    /**
     * Builds each descriptor through the same steps: name, IN parameters in the order the matching
     * method passes them to invoke, return type and class, wrapped literal style, and the one
     * fault that operation declares.
     */
    private static void initOperationDescs() {
        OperationDesc oper;
        ParameterDesc param;
        oper = new OperationDesc();
        oper.setName(encodedStrings[3]);
        // The byte 1 is ParameterDesc.IN, so the argument is only sent. The two false flags keep
        // it out of the SOAP header in both directions. The XML type built from entries 16 and 11
        // is also the item type given to the String[] array mapping in the constructor.
        param = new ParameterDesc(
                new QName(
                        encodedStrings[2],
                        encodedStrings[12]),
                (byte) 1,
                new QName(
                        encodedStrings[16],
                        encodedStrings[11]),
                java.lang.String.class,
                false,
                false);
        oper.addParameter(param);
        param = new ParameterDesc(
                new QName(
                        encodedStrings[2],
                        encodedStrings[25]),
                (byte) 1,
                new QName(
                        encodedStrings[16],
                        encodedStrings[11]),
                java.lang.String.class,
                false,
                false);
        oper.addParameter(param);
        oper.setReturnType(new QName(
                encodedStrings[16],
                encodedStrings[14]));
        // The return class tells Axis to deserialize the response element into the byte[] that
        // login casts to.
        oper.setReturnClass(byte[].class);
        oper.setReturnQName(new QName(
                encodedStrings[2],
                encodedStrings[23]));
        // Wrapped literal style places the parameters as child elements of one element named after
        // the operation, with no SOAP encoding, which is why each method also sets the encoding
        // style to null.
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        // The fault's XML type (entry 17) is the same QName the constructor maps to
        // InvalidCredentialsException; that match is what lets a fault detail reach login's catch
        // block as that class. Entry 15 is the class name Axis records for the fault.
        oper.addFault(new FaultDesc(
                new QName(
                        encodedStrings[2],
                        encodedStrings[18]),
                encodedStrings[15],
                new QName(
                        encodedStrings[2],
                        encodedStrings[17]),
                true));
        operationDescs[0] = oper;
        oper = new OperationDesc();
        oper.setName(encodedStrings[10]);
        param = new ParameterDesc(
                new QName(
                        encodedStrings[2],
                        encodedStrings[8]),
                (byte) 1,
                new QName(
                        encodedStrings[16],
                        encodedStrings[14]),
                byte[].class,
                false,
                false);
        oper.addParameter(param);
        // AXIS_VOID marks an operation with no return value, so logout reads nothing from the
        // response.
        oper.setReturnType(XMLType.AXIS_VOID);
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        // Operations 1 to 4 share this fault descriptor. Its XML type (entry 22) matches the
        // mapping the constructor registers for InvalidSessionException.
        oper.addFault(new FaultDesc(
                new QName(
                        encodedStrings[2],
                        encodedStrings[20]),
                encodedStrings[9],
                new QName(
                        encodedStrings[2],
                        encodedStrings[22]),
                true));
        operationDescs[1] = oper;
        oper = new OperationDesc();
        // Same shape as descriptor 1, differing only in the operation name (entry 7).
        oper.setName(encodedStrings[7]);
        param = new ParameterDesc(
                new QName(
                        encodedStrings[2],
                        encodedStrings[8]),
                (byte) 1,
                new QName(
                        encodedStrings[16],
                        encodedStrings[14]),
                byte[].class,
                false,
                false);
        oper.addParameter(param);
        oper.setReturnType(XMLType.AXIS_VOID);
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new FaultDesc(
                new QName(
                        encodedStrings[2],
                        encodedStrings[20]),
                encodedStrings[9],
                new QName(
                        encodedStrings[2],
                        encodedStrings[22]),
                true));
        operationDescs[2] = oper;
        oper = new OperationDesc();
        oper.setName(encodedStrings[5]);
        param = new ParameterDesc(
                new QName(
                        encodedStrings[2],
                        encodedStrings[8]),
                (byte) 1,
                new QName(
                        encodedStrings[16],
                        encodedStrings[14]),
                byte[].class,
                false,
                false);
        oper.addParameter(param);
        // Second IN parameter; this order matches the array {sessionToken, userId} that
        // getPermissionsForUserId passes to invoke.
        param = new ParameterDesc(
                new QName(
                        encodedStrings[2],
                        encodedStrings[19]),
                (byte) 1,
                new QName(
                        encodedStrings[16],
                        encodedStrings[11]),
                java.lang.String.class,
                false,
                false);
        oper.addParameter(param);
        // This return type QName is the one the constructor maps to String[] with the array
        // factories, so the response array deserializes through that mapping.
        oper.setReturnType(new QName(
                encodedStrings[2],
                encodedStrings[21]));
        oper.setReturnClass(java.lang.String[].class);
        oper.setReturnQName(new QName(
                encodedStrings[2],
                encodedStrings[24]));
        // Each array item is read from an element with this QName, the same item name passed to
        // the ArraySerializerFactory in the constructor.
        oper.getReturnParamDesc().setItemQName(new QName(
                encodedStrings[2],
                encodedStrings[26]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new FaultDesc(
                new QName(
                        encodedStrings[2],
                        encodedStrings[20]),
                encodedStrings[9],
                new QName(
                        encodedStrings[2],
                        encodedStrings[22]),
                true));
        operationDescs[3] = oper;
        oper = new OperationDesc();
        // Differs from descriptor 3 only by having the token as its sole parameter and a different
        // return element name (entry 13).
        oper.setName(encodedStrings[6]);
        param = new ParameterDesc(
                new QName(
                        encodedStrings[2],
                        encodedStrings[8]),
                (byte) 1,
                new QName(
                        encodedStrings[16],
                        encodedStrings[14]),
                byte[].class,
                false,
                false);
        oper.addParameter(param);
        oper.setReturnType(new QName(
                encodedStrings[2],
                encodedStrings[21]));
        oper.setReturnClass(java.lang.String[].class);
        oper.setReturnQName(new QName(
                encodedStrings[2],
                encodedStrings[13]));
        oper.getReturnParamDesc().setItemQName(new QName(
                encodedStrings[2],
                encodedStrings[26]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new FaultDesc(
                new QName(
                        encodedStrings[2],
                        encodedStrings[20]),
                encodedStrings[9],
                new QName(
                        encodedStrings[2],
                        encodedStrings[22]),
                true));
        operationDescs[4] = oper;
    }

    /**
     * Leaves cachedEndpoint unset, so every operation throws NoEndPointException until an endpoint
     * is supplied through the Stub.
     */
    public SessionServiceSoapBindingStub() throws AxisFault {
        this(null);
    }

    /**
     * Calls this(service) first, so the type mappings are built before the endpoint URL is stored.
     */
    public SessionServiceSoapBindingStub(java.net.URL endpointURL, Service service) throws AxisFault {
        this(service);
        super.cachedEndpoint = endpointURL;
    }

    public SessionServiceSoapBindingStub(Service service) throws AxisFault {
        // A null service gets a fresh Axis client Service for the cast on the next line. A
        // caller's Service must be an org.apache.axis.client.Service, or that cast throws
        // ClassCastException.
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion(encodedStrings[27]);
        java.lang.Class beansf = BeanSerializerFactory.class;
        java.lang.Class beandf = BeanDeserializerFactory.class;
        java.lang.Class enumsf = EnumSerializerFactory.class;
        java.lang.Class enumdf = EnumDeserializerFactory.class;
        java.lang.Class arraysf = ArraySerializerFactory.class;
        java.lang.Class arraydf = ArrayDeserializerFactory.class;
        java.lang.Class simplesf = SimpleSerializerFactory.class;
        java.lang.Class simpledf = SimpleDeserializerFactory.class;
        java.lang.Class simplelistsf = SimpleListSerializerFactory.class;
        java.lang.Class simplelistdf = SimpleListDeserializerFactory.class;
        // Mapping 0: the String[] type, named by entry 21, which the descriptors for operations 3
        // and 4 use as their return type.
        QName qName =
                new QName(
                        encodedStrings[2],
                        encodedStrings[21]);
        typeQNames.add(qName);
        java.lang.Class cls = java.lang.String[].class;
        types.add(cls);
        // This QName is not added to typeQNames. It is the XML type of each array item and goes
        // only into the ArraySerializerFactory, together with the item element QName.
        qName =
                new QName(
                        encodedStrings[16],
                        encodedStrings[11]);
        QName qName2 =
                new QName(
                        encodedStrings[2],
                        encodedStrings[26]);
        serializerFactories.add(new ArraySerializerFactory(qName, qName2));
        // Added in step with the serializer factory so that index 0 lines up in both lists.
        deserializerFactories.add(new ArrayDeserializerFactory());
        // Mappings 1 and 2 tie the two fault exception classes to their XML types through bean
        // factory classes. These QNames must stay equal to the fault XML types in
        // initOperationDescs.
        qName =
                new QName(
                        encodedStrings[2],
                        encodedStrings[17]);
        typeQNames.add(qName);
        cls = InvalidCredentialsException.class;
        types.add(cls);
        serializerFactories.add(beansf);
        deserializerFactories.add(beandf);
        qName =
                new QName(
                        encodedStrings[2],
                        encodedStrings[22]);
        typeQNames.add(qName);
        cls = InvalidSessionException.class;
        types.add(cls);
        serializerFactories.add(beansf);
        deserializerFactories.add(beandf);
    }

    /**
     * Builds a fresh Call for each operation and copies over the session flag, credentials,
     * endpoint, timeout, port name and every cached property held by the Stub. On the first call
     * it also registers this stub's type mappings.
     */
    protected Call createCall() throws RemoteException {
        try {
            Call _call = super._createCall();
            // maintainSession is copied only when it was explicitly set, so an unset flag leaves
            // the Call's own default.
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            // firstCall() reports the first call once per stub, so the registration loop runs
            // once. The lock keeps two threads from entering it together.
            synchronized (this) {
                if (firstCall()) {
                    // A null encoding style matches the literal use of every descriptor.
                    _call.setEncodingStyle(null);
                    for (int i = 0; i < serializerFactories.size(); ++i) {
                        java.lang.Class cls = (java.lang.Class) types.get(i);
                        QName qName =
                                (QName) typeQNames.get(i);
                        Object x = serializerFactories.get(i);
                        // Mapping 0 holds factory instances while mappings 1 and 2 hold factory
                        // classes, so both branches run during the first call.
                        if (x instanceof Class) {
                            java.lang.Class sf = (java.lang.Class)
                                    serializerFactories.get(i);
                            java.lang.Class df = (java.lang.Class)
                                    deserializerFactories.get(i);
                            _call.registerTypeMapping(cls, qName, sf, df, false);
                        } else if (x instanceof SerializerFactory) {
                            org.apache.axis.encoding.SerializerFactory sf = (org.apache.axis.encoding.SerializerFactory)
                                    serializerFactories.get(i);
                            DeserializerFactory df = (DeserializerFactory)
                                    deserializerFactories.get(i);
                            _call.registerTypeMapping(cls, qName, sf, df, false);
                        }
                    }
                }
            }
            return _call;
        } catch (Throwable _and) {
            // Any failure, including runtime errors from the registration loop, is wrapped in an
            // AxisFault with entry 4 as its message, so callers see only RemoteException.
            throw new AxisFault(encodedStrings[4], _and);
        }
    }

    /**
     * Sends the two strings as the IN parameters of descriptor 0 and returns the byte array from
     * the response. A fault whose detail is an InvalidCredentialsException is rethrown as that
     * type.
     */
    public byte[] login(java.lang.String username, java.lang.String password) throws RemoteException, InvalidCredentialsException {
        // Checked before the Call is built, so nothing is sent without an endpoint.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(SessionServiceSoapBindingStub.operationDescs[0]);
        // The SOAP action header carries the same table entry as the operation name.
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(encodedStrings[3]);
        _call.setEncodingStyle(null);
        // Two Call properties named by entries 1 and 0 are switched off; all five operations set
        // this same pair.
        _call.setProperty(encodedStrings[1], Boolean.FALSE);
        _call.setProperty(encodedStrings[0], Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(encodedStrings[2], encodedStrings[3]));
        // Stub-level headers and attachments are added before invoke. extractAttachments, after
        // invoke, reads any that came back, and runs only on a normal response.
        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            // The argument order must follow the parameter order in descriptor 0.
            Object _resp = _call.invoke(new Object[]{username, password});
            // Axis can return a RemoteException as the response object instead of throwing it;
            // this rethrows it.
            if (_resp instanceof RemoteException) {
                throw (RemoteException) _resp;
            }
            extractAttachments(_call);
            try {
                // If the direct cast fails, the catch converts the response with
                // JavaUtils.convert, so a value of a compatible type still comes back as a byte[].
                return (byte[]) _resp;
            } catch (Exception _exception) {
                return (byte[]) JavaUtils.convert(_resp, byte[].class);
            }
        } catch (AxisFault axisFaultException) {
            // The fault detail is checked for RemoteException first, then for the declared fault.
            // A fault with any other detail, or none, is rethrown as the AxisFault itself, which
            // is a RemoteException.
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof RemoteException) {
                    throw (RemoteException) axisFaultException.detail;
                }
                if (axisFaultException.detail instanceof InvalidCredentialsException) {
                    throw (InvalidCredentialsException) axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Sends the token as the single IN parameter of descriptor 1 and returns nothing. An
     * InvalidSessionException fault detail is rethrown as that type.
     */
    public void logout(byte[] sessionToken) throws RemoteException, InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[1]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(encodedStrings[10]);
        _call.setEncodingStyle(null);
        _call.setProperty(encodedStrings[1], Boolean.FALSE);
        _call.setProperty(encodedStrings[0], Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(encodedStrings[2], encodedStrings[10]));
        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            // A void operation has no value to cast, so only the RemoteException check applies to
            // the response.
            Object _resp = _call.invoke(new Object[]{sessionToken});
            if (_resp instanceof RemoteException) {
                throw (RemoteException) _resp;
            }
            extractAttachments(_call);
        } catch (AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof RemoteException) {
                    throw (RemoteException) axisFaultException.detail;
                }
                if (axisFaultException.detail instanceof InvalidSessionException) {
                    throw (InvalidSessionException) axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Same flow as logout, using descriptor 2 and its own action name (entry 7).
     */
    public void refreshSession(byte[] sessionToken) throws RemoteException, InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[2]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(encodedStrings[7]);
        _call.setEncodingStyle(null);
        _call.setProperty(encodedStrings[1], Boolean.FALSE);
        _call.setProperty(encodedStrings[0], Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(encodedStrings[2], encodedStrings[7]));
        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            Object _resp = _call.invoke(new Object[]{sessionToken});
            if (_resp instanceof RemoteException) {
                throw (RemoteException) _resp;
            }
            extractAttachments(_call);
        } catch (AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof RemoteException) {
                    throw (RemoteException) axisFaultException.detail;
                }
                if (axisFaultException.detail instanceof InvalidSessionException) {
                    throw (InvalidSessionException) axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Sends the token and a user id, in the order of descriptor 3's parameters, and returns the
     * String array produced by the array mapping.
     */
    public java.lang.String[] getPermissionsForUserId(byte[] sessionToken, java.lang.String userId) throws RemoteException, InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(SessionServiceSoapBindingStub.operationDescs[3]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(encodedStrings[5]);
        _call.setEncodingStyle(null);
        _call.setProperty(encodedStrings[1], Boolean.FALSE);
        _call.setProperty(encodedStrings[0], Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(encodedStrings[2], encodedStrings[5]));
        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            Object _resp = _call.invoke(new Object[]{sessionToken, userId});
            if (_resp instanceof RemoteException) {
                throw (RemoteException) _resp;
            }
            extractAttachments(_call);
            try {
                // Falls back to JavaUtils.convert when the response is not already a String[].
                return (java.lang.String[]) _resp;
            } catch (Exception _exception) {
                return (java.lang.String[]) JavaUtils.convert(_resp, java.lang.String[].class);
            }
        } catch (AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof RemoteException) {
                    throw (RemoteException) axisFaultException.detail;
                }
                if (axisFaultException.detail instanceof InvalidSessionException) {
                    throw (InvalidSessionException) axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Token-only form of getPermissionsForUserId, using descriptor 4. The response element name
     * differs, but the array type is the same.
     */
    public java.lang.String[] getPermissions(byte[] sessionToken) throws RemoteException, InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(SessionServiceSoapBindingStub.operationDescs[4]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(encodedStrings[6]);
        _call.setEncodingStyle(null);
        _call.setProperty(encodedStrings[1], Boolean.FALSE);
        _call.setProperty(encodedStrings[0], Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(encodedStrings[2], encodedStrings[6]));
        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            Object _resp = _call.invoke(new Object[]{sessionToken});
            if (_resp instanceof RemoteException) {
                throw (RemoteException) _resp;
            }
            extractAttachments(_call);
            try {
                return (java.lang.String[]) _resp;
            } catch (Exception _exception) {
                return (java.lang.String[]) JavaUtils.convert(_resp, java.lang.String[].class);
            }
        } catch (AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof RemoteException) {
                    throw (RemoteException) axisFaultException.detail;
                }
                if (axisFaultException.detail instanceof InvalidSessionException) {
                    throw (InvalidSessionException) axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    // Single-character inputs get an extra XOR before the main decoding pass.
    private static char[] toXorChars(String value) {
        // toCharArray returns a new array, so the in-place changes here and in decodeString never
        // touch the input String. A one-character input is XORed with 39 here and again with the
        // position 0 key in decodeString; inputs of any other length pass through unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 39);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions.
    private static String decodeString(char[] chars) {
        // Changes the array in place, then copies it into the new String. Index i uses the key
        // chosen by i % 5: for a seven-character input, index 5 reuses the position 0 key and
        // index 6 the position 1 key.
        for (int i = 0, n = chars.length; i < n; i++) {
            char toXor = chars[i];
            int position = i % 5;
            byte key;
            switch (position) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 116;
                    break;
                // Positions 3 and 4 share one key. The default label is unreachable, because i % 5
                // is always 0 to 4 for the non-negative i of this loop.
                case 3:
                    key = 39;
                    break;
                case 4:
                default:
                    key = 39;
                    break;
            }
            // XOR with the same key twice restores a character, so running this routine twice on
            // one array gives back the starting characters.
            chars[i] = (char) (toXor ^ key);
        }
        // intern() makes equal decoded strings share one pooled instance.
        return new String(chars).intern();
    }
}
