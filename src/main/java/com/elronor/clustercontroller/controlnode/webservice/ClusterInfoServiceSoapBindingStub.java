/*
 * Acts as a SOAP 1.1 client for sixteen cluster-information operations, built on Apache Axis, and
 * turns each reply into a Java value or an exception. When the class loads, the string table is
 * built first and the static block then fills one OperationDesc per operation from it. Each
 * constructor records five bean type mappings in four parallel vectors. Every public operation
 * checks that an endpoint is set, gets a configured Call from createCall, attaches its own
 * descriptor, SOAPAction and operation name, and invokes it with the session token and any name
 * argument, then casts or converts the result. A fault whose detail is a RemoteException or one of
 * the declared service exceptions is rethrown as that exception; any other fault propagates as the
 * AxisFault itself.
 */
package com.elronor.clustercontroller.controlnode.webservice;

import com.elronor.cachet.security.webservice.InvalidSessionException;

import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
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
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

/**
 * Inherits from the Axis Stub the cached endpoint, credentials, timeout, port name, properties,
 * headers and attachments that createCall and the operations read. The operation descriptors are
 * static and shared by all instances, while the type-mapping vectors belong to each instance.
 */
public class ClusterInfoServiceSoapBindingStub extends org.apache.axis.client.Stub implements ClusterInfoService_PortType {
    /**
     * Parallel with typeQNames, serializerFactories and deserializerFactories: slot i in all four
     * describes one mapping. createCall reads them by the same index, bounded by
     * serializerFactories.size(), so additions must go to all four in the same order, or a class
     * gets paired with the wrong XML type or factory.
     */
    private java.util.Vector typeClasses = new java.util.Vector();
    /**
     * XML type names, matching typeClasses entry by entry; several also appear as return types or
     * fault types in the operation descriptors.
     */
    private java.util.Vector typeQNames = new java.util.Vector();
    /**
     * The constructor stores factory classes here. createCall also accepts a SerializerFactory
     * instance in a slot and registers nothing for an entry of any other kind.
     */
    private java.util.Vector serializerFactories = new java.util.Vector();
    /**
     * Must hold the same kind of entry as serializerFactories at each index, because createCall
     * decides the cast for both from the serializer entry alone; a mismatch throws
     * ClassCastException, which createCall turns into an AxisFault.
     */
    private java.util.Vector deserializerFactories = new java.util.Vector();
    /**
     * Sixteen descriptors, indexed by the fixed positions the public methods pass to setOperation.
     * The array is filled once during class initialisation and read without locking afterwards.
     */
    static OperationDesc[] operationDescs;
    /**
     * Table read by index throughout the class as namespaces, local names, SOAPAction values,
     * property keys, class names and a fault message; each entry is its literal run through
     * encodeChars and then decodeChars. Java runs static initialisers in textual order, so this
     * declaration must stay above the static block that reads it; placed below, the block would
     * index a null array. An index must keep the same meaning wherever it is used, since
     * descriptors, type mappings and methods refer to the same entries.
     */
    private static String[] strings = {decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars("")),
                                       decodeChars(encodeChars(""))};

    static {
        // The two fill methods write fixed slots 0–9 and 10–15, so the array has to exist before
        // they run and be exactly this size; another operation needs a larger array here and a new
        // slot index.
        operationDescs = new OperationDesc[16];
        // The work is split across two methods, and neither reads anything the other writes, so
        // the two calls could run in either order.
        _initOperationDesc1();
        _initOperationDesc2();
    }

    /**
     * Builds descriptors 0 through 9, each with the same shape: name from the table, a byte[]
     * session parameter, sometimes a String parameter, a return XML type and Java class, a return
     * element name, wrapped style, literal use and the session fault. Axis shapes the reply from
     * the Java return class set here, so it must match the cast in the public method that uses the
     * slot.
     */
    private static void _initOperationDesc1() {
        OperationDesc oper;
        ParameterDesc param;
        oper = new OperationDesc();
        oper.setName(strings[7]);
        // Session-token parameter with element strings[2]/strings[30] and XML type
        // strings[23]/strings[26], mapped to byte[]. The two false flags keep it out of the SOAP
        // header in both directions, so it travels in the body.
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        // Second input for two-argument operations, always a String in the body under element
        // strings[35]. invoke matches its argument array to parameters in the order they are
        // added, so this must be added after the token.
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[35]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[27]), java.lang.String.class, false, false);
        oper.addParameter(param);
        // Return type in namespace strings[23], the same namespace as the parameter types.
        // strings[27] is the type name also used for the String parameter, and it serves both this
        // single-string reply and the String[] replies of other slots.
        oper.setReturnType(new javax.xml.namespace.QName(strings[23], strings[27]));
        oper.setReturnClass(java.lang.String.class);
        // Each descriptor has its own return element name, and Axis picks the return value out of
        // the wrapper element by this name.
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[29]));
        // Wrapped literal: the parameters sit inside one element named after the operation, which
        // agrees with the operation QName each method sets and with its null encoding style.
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        // Session fault with element strings[2]/strings[17], class name strings[36] and XML type
        // strings[32]/strings[36]. That type is the QName the constructor maps to
        // InvalidSessionException, so fault detail of that type can come back as that exception;
        // the final true marks the type as complex.
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        // getNodeType uses slot 0, and the name strings[7] must equal the SOAPAction and operation
        // name that method sets.
        operationDescs[0] = oper;

        oper = new OperationDesc();
        oper.setName(strings[19]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(strings[23], strings[27]));
        // Same XML type as the single-string reply of slot 0, but with Java class String[], so
        // repeated return elements are collected into an array; getMachineNames casts to String[].
        oper.setReturnClass(java.lang.String[].class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[34]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        // getMachineNames uses slot 1, with name strings[19] and the token as its only parameter.
        operationDescs[1] = oper;

        oper = new OperationDesc();
        // Slot 2 is named strings[8] and takes the token plus one String;
        // getConfiguredNodeNamesForMachine uses it and expects String[].
        oper.setName(strings[8]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[35]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[27]), java.lang.String.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(strings[23], strings[27]));
        oper.setReturnClass(java.lang.String[].class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[15]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        // getConfiguredNodeNamesForMachine passes index 2 to setOperation.
        operationDescs[2] = oper;

        oper = new OperationDesc();
        // Slot 3 is named strings[16] and returns one String under element strings[28];
        // getMachineName uses it.
        oper.setName(strings[16]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[35]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[27]), java.lang.String.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(strings[23], strings[27]));
        oper.setReturnClass(java.lang.String.class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[28]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        // getMachineName passes index 3 to setOperation.
        operationDescs[3] = oper;

        oper = new OperationDesc();
        oper.setName(strings[10]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[35]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[27]), java.lang.String.class, false, false);
        oper.addParameter(param);
        // Calendar reply with type strings[23]/strings[14], a different simple type from the
        // string replies, paired with Java class Calendar for getNodeStartDate.
        oper.setReturnType(new javax.xml.namespace.QName(strings[23], strings[14]));
        oper.setReturnClass(java.util.Calendar.class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[31]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        // getNodeStartDate passes index 4 to setOperation.
        operationDescs[4] = oper;

        oper = new OperationDesc();
        oper.setName(strings[12]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[35]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[27]), java.lang.String.class, false, false);
        oper.addParameter(param);
        // Status replies use type strings[2]/strings[22] in the service namespace, the QName the
        // constructor maps to Status as a bean; slots 5, 6 and 15 all share it.
        oper.setReturnType(new javax.xml.namespace.QName(strings[2], strings[22]));
        oper.setReturnClass(com.elronor.clustercontroller.controlnode.webservice.Status.class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[33]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        // getNodeStatus uses slot 5, named strings[12].
        operationDescs[5] = oper;

        oper = new OperationDesc();
        // Slot 6 has the same parameter list and return type as slot 5 and differs only in name
        // (strings[11]) and return element (strings[25]); getMachineStatus uses it.
        oper.setName(strings[11]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[35]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[27]), java.lang.String.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(strings[2], strings[22]));
        oper.setReturnClass(com.elronor.clustercontroller.controlnode.webservice.Status.class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[25]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        operationDescs[6] = oper;

        oper = new OperationDesc();
        oper.setName(strings[24]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        // Element type strings[2]/strings[37] is the bean QName for ConfiguredNode. The array Java
        // class tells Axis to collect repeated elements, with no separate array type; slot 11 uses
        // the same type with the single class.
        oper.setReturnType(new javax.xml.namespace.QName(strings[2], strings[37]));
        oper.setReturnClass(com.elronor.clustercontroller.controlnode.webservice.ConfiguredNode[].class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[20]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        // getConfiguredNodes uses slot 7, named strings[24], which takes only the token.
        operationDescs[7] = oper;

        oper = new OperationDesc();
        // Slot 8 is named strings[4] and adds a String filter argument to the slot 7 shape;
        // getConfiguredNodesForType uses it.
        oper.setName(strings[4]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[35]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[27]), java.lang.String.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(strings[2], strings[37]));
        oper.setReturnClass(com.elronor.clustercontroller.controlnode.webservice.ConfiguredNode[].class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[18]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        operationDescs[8] = oper;

        oper = new OperationDesc();
        // Slot 9 is named strings[9] and is another token-only String[] operation;
        // getActiveServiceNodeNames uses it.
        oper.setName(strings[9]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(strings[23], strings[27]));
        oper.setReturnClass(java.lang.String[].class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[21]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        operationDescs[9] = oper;

    }

    /**
     * Builds descriptors 10 through 15 with the same shape as the first method. Slot 11 is the
     * only descriptor in the class that declares a second fault.
     */
    private static void _initOperationDesc2() {
        OperationDesc oper;
        ParameterDesc param;
        oper = new OperationDesc();
        oper.setName(strings[46]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        // NodeStatus[] reply whose element type strings[2]/strings[45] is the QName the
        // constructor maps to NodeStatus.
        oper.setReturnType(new javax.xml.namespace.QName(strings[2], strings[45]));
        oper.setReturnClass(com.elronor.clustercontroller.controlnode.webservice.NodeStatus[].class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[38]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        // getNodeStatuses uses slot 10, named strings[46].
        operationDescs[10] = oper;

        oper = new OperationDesc();
        // Slot 11 is named strings[6] and returns a single ConfiguredNode; getConfiguredNode uses
        // it.
        oper.setName(strings[6]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[35]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[27]), java.lang.String.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(strings[2], strings[37]));
        oper.setReturnClass(com.elronor.clustercontroller.controlnode.webservice.ConfiguredNode.class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[44]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        // Second fault for getConfiguredNode: element strings[39], class name strings[40], XML
        // type strings[2]/strings[48]. That type is the QName mapped to ClusterServiceException in
        // the constructor, and it pairs with the extra catch branch in getConfiguredNode.
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[39]), strings[40],
                                                                new javax.xml.namespace.QName(strings[2], strings[48]), true));
        operationDescs[11] = oper;

        oper = new OperationDesc();
        // Slot 12 is named strings[42] and takes only the token; getControlNodeNames uses it.
        oper.setName(strings[42]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(strings[23], strings[27]));
        oper.setReturnClass(java.lang.String[].class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[49]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        operationDescs[12] = oper;

        oper = new OperationDesc();
        // Slot 13 is named strings[13]; getConfiguredNodeNames uses it.
        oper.setName(strings[13]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(strings[23], strings[27]));
        oper.setReturnClass(java.lang.String[].class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[50]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        operationDescs[13] = oper;

        oper = new OperationDesc();
        // Slot 14 is named strings[0]; getControlNodeHostNames uses it.
        oper.setName(strings[0]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(strings[23], strings[27]));
        oper.setReturnClass(java.lang.String[].class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[41]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        operationDescs[14] = oper;

        oper = new OperationDesc();
        // Slot 15 is named strings[47] and returns Status for the token alone; getClusterStatus
        // uses it.
        oper.setName(strings[47]);
        param = new ParameterDesc(new javax.xml.namespace.QName(strings[2], strings[30]), org.apache.axis.description.ParameterDesc.IN,
                                  new javax.xml.namespace.QName(strings[23], strings[26]), byte[].class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(strings[2], strings[22]));
        oper.setReturnClass(com.elronor.clustercontroller.controlnode.webservice.Status.class);
        oper.setReturnQName(new javax.xml.namespace.QName(strings[2], strings[43]));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.addFault(new org.apache.axis.description.FaultDesc(new javax.xml.namespace.QName(strings[2], strings[17]), strings[36],
                                                                new javax.xml.namespace.QName(strings[32], strings[36]), true));
        operationDescs[15] = oper;

    }

    /**
     * Creates a stub with a new Axis Service and no endpoint. Every operation throws
     * NoEndPointException until cachedEndpoint gets a value through the Stub base class.
     */
    public ClusterInfoServiceSoapBindingStub() throws org.apache.axis.AxisFault {
        this(null);
    }

    /**
     * Delegates to the service constructor first, so the type mappings are recorded before the
     * endpoint is cached. The URL is only stored here; no connection is made until an operation is
     * invoked.
     */
    public ClusterInfoServiceSoapBindingStub(java.net.URL endpointURL,
                                             javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        this(service);
        super.cachedEndpoint = endpointURL;
    }

    public ClusterInfoServiceSoapBindingStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // A null service is replaced by a new Axis Service. A non-null one is stored as given and
        // then cast to the Axis Service class on the next statement, so any other
        // javax.xml.rpc.Service implementation fails there with ClassCastException.
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion(strings[51]);
        Class cls;
        QName qName;
        Class beansf = BeanSerializerFactory.class;
        Class beandf = BeanDeserializerFactory.class;
        Class enumsf = EnumSerializerFactory.class;
        Class enumdf = EnumDeserializerFactory.class;
        Class arraysf = ArraySerializerFactory.class;
        Class arraydf = ArrayDeserializerFactory.class;
        Class simplesf = SimpleSerializerFactory.class;
        Class simpledf = SimpleDeserializerFactory.class;
        Class simplelistsf = SimpleListSerializerFactory.class;
        Class simplelistdf = SimpleListDeserializerFactory.class;
        // Each block appends one slot to all four vectors. All five mappings use the bean
        // serializer and deserializer factories, and the QNames match the return and fault types
        // in the descriptors.
        qName = new QName(strings[2], strings[48]);
        typeQNames.add(qName);
        // ClusterServiceException gets the QName strings[2]/strings[48] that descriptor 11 names
        // as its second fault type.
        cls = ClusterServiceException.class;
        typeClasses.add(cls);
        serializerFactories.add(beansf);
        deserializerFactories.add(beandf);

        // ConfiguredNode's QName serves slots 7, 8 and 11; the single and array replies share this
        // one mapping.
        qName = new QName(strings[2], strings[37]);
        typeQNames.add(qName);
        cls = ConfiguredNode.class;
        typeClasses.add(cls);
        serializerFactories.add(beansf);
        deserializerFactories.add(beandf);

        qName = new QName(strings[2], strings[45]);
        typeQNames.add(qName);
        cls = NodeStatus.class;
        typeClasses.add(cls);
        serializerFactories.add(beansf);
        deserializerFactories.add(beandf);

        // Status's QName serves slots 5, 6 and 15.
        qName = new QName(strings[2], strings[22]);
        typeQNames.add(qName);
        cls = Status.class;
        typeClasses.add(cls);
        serializerFactories.add(beansf);
        deserializerFactories.add(beandf);

        // Uses namespace strings[32] rather than the service namespace. The same QName appears as
        // the fault XML type in every descriptor, which is what lets session faults from all
        // sixteen operations map to InvalidSessionException.
        qName = new QName(strings[32], strings[36]);
        typeQNames.add(qName);
        cls = InvalidSessionException.class;
        typeClasses.add(cls);
        serializerFactories.add(beansf);
        deserializerFactories.add(beandf);

    }

    /**
     * Builds a fresh Call carrying the stub's cached settings; every public method calls this once
     * per request, so no Call is shared between requests. Operation-specific settings are applied
     * by the caller afterwards.
     */
    protected Call createCall() throws java.rmi.RemoteException {
        try {
            // The base Stub creates the Call from the service held in super.service, set by the
            // constructor.
            Call _call = super._createCall();
            // Session maintenance is copied only when it was set explicitly; otherwise the Call
            // keeps its own default.
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            // Username, password, endpoint, timeout and port name are each applied only when
            // non-null, so an unset value leaves the Call's default in place.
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
            // Copies every cached property. The calling method sets its own properties after this
            // returns, so for the same key the operation-specific value replaces the cached one.
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            // Type mappings are registered only on the first call.
            synchronized (this) {
                // The stub's monitor holds the firstCall check and the registration loop together.
                // A second thread making a request at the same moment waits until registration is
                // done, then sees firstCall return false.
                if (firstCall()) {
                    // Clears the encoding style before registering, so the mappings go into the
                    // literal (non-SOAP-encoded) type mapping that the operations later use.
                    _call.setEncodingStyle(null);
                    // The bound comes from serializerFactories. If another vector is shorter, get
                    // throws, and the Throwable handler below reports it as an AxisFault.
                    for (int i = 0; i < serializerFactories.size(); ++i) {
                        Class cls = (Class)typeClasses.get(i);
                        QName qName =
                                (QName)typeQNames.get(i);
                        Object x = serializerFactories.get(i);
                        // The constructor stores Class objects, so this branch handles every
                        // mapping it records; the instance branch covers factory objects placed in
                        // the vectors.
                        if (x instanceof Class) {
                            java.lang.Class sf = (java.lang.Class)
                                    serializerFactories.get(i);
                            java.lang.Class df = (java.lang.Class)
                                    deserializerFactories.get(i);
                            // With false, a mapping already registered for this class and QName is
                            // left in place instead of being replaced.
                            _call.registerTypeMapping(cls, qName, sf, df, false);
                        } else if (x instanceof javax.xml.rpc.encoding.SerializerFactory) {
                            org.apache.axis.encoding.SerializerFactory sf =
                                    (org.apache.axis.encoding.SerializerFactory)
                            serializerFactories.get(i);
                            org.apache.axis.encoding.DeserializerFactory df =
                                    (org.apache.axis.encoding.DeserializerFactory)
                            deserializerFactories.get(i);
                            _call.registerTypeMapping(cls, qName, sf, df, false);
                        }
                    }
                }
            }
            return _call;
        } catch (Throwable _t) {
            throw new org.apache.axis.AxisFault(strings[5], _t);
        }
    }

    /**
     * Uses slot 0 and sends the token and node name; returns the reply as a String. This method
     * shows the pattern every other operation follows, with only the slot, the table index, the
     * arguments and the return type changing.
     */
    public String getNodeType(byte[] sessionToken, String configuredNodeName) throws java.rmi.RemoteException,
                                                                                      com.elronor.cachet.security.webservice.InvalidSessionException {
        // Checked before createCall, so with no endpoint no Call is built and nothing is sent.
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        // The descriptor supplies the parameter names and types, the return class and the faults,
        // so the slot must be the one built for this operation.
        _call.setOperation(operationDescs[0]);
        _call.setUseSOAPAction(true);
        // The SOAPAction header value and the operation local name below both come from entry 7,
        // the same entry as slot 0's name.
        _call.setSOAPActionURI(strings[7]);
        // Null means literal: no SOAP encoding attributes are written, matching the literal use in
        // the descriptor.
        _call.setEncodingStyle(null);
        // Every operation sets table entries 3 and 1 to false, replacing any cached property with
        // the same key that createCall copied.
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        // Forces a SOAP 1.1 envelope whatever the Service default is.
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[7]));

        // Headers and attachments queued on the stub go onto this Call before invoke;
        // extractAttachments runs only after a reply that is not an exception.
        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            // Arguments are matched to slot 0's parameters by position: token first, then name.
            Object _resp = _call.invoke(new Object[] { sessionToken, configuredNodeName });

            // A RemoteException returned as a value is thrown here. If it is an AxisFault, the
            // handler below catches it and unwraps its detail like any other fault.
            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    // A null reply passes the cast and is returned as null; only a non-String
                    // value raises ClassCastException and reaches the conversion.
                    return (java.lang.String)_resp;
                } catch (java.lang.Exception _exception) {
                    // JavaUtils.convert returns the value unchanged when it knows no conversion,
                    // so an unconvertible reply ends in a ClassCastException thrown to the caller.
                    return (java.lang.String)JavaUtils.convert(_resp, java.lang.String.class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            // Detail holds the exception Axis built from the fault. A RemoteException detail is
            // checked first, then InvalidSessionException; with no detail, or one of another type,
            // the AxisFault itself is rethrown.
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 1 with only the token and returns the names as a String[]; as elsewhere, a null
     * reply comes back as null.
     */
    public String[] getMachineNames(byte[] sessionToken) throws java.rmi.RemoteException,
                                                                com.elronor.cachet.security.webservice.InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[1]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[19]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[19]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            // Slot 1 declares a single parameter, so the argument array has exactly one element.
            Object _resp = _call.invoke(new Object[] { sessionToken });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    // An array of another component type fails this cast and is handed to
                    // JavaUtils.convert to be rebuilt as String[].
                    return (java.lang.String[])_resp;
                } catch (java.lang.Exception _exception) {
                    return (java.lang.String[])JavaUtils.convert(_resp, java.lang.String[].class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 2 and sends the token and machineName; returns the matching names as String[].
     */
    public String[] getConfiguredNodeNamesForMachine(byte[] sessionToken, String machineName) throws java.rmi.RemoteException,
                                                                                                           com.elronor.cachet.security.webservice.InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[2]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[8]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[8]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            // machineName goes second, under the shared element strings[35] that slot 2 declares
            // for its String parameter.
            Object _resp = _call.invoke(new Object[] { sessionToken, machineName });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    return (java.lang.String[])_resp;
                } catch (java.lang.Exception _exception) {
                    return (java.lang.String[])JavaUtils.convert(_resp, java.lang.String[].class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 3 and returns the single String read from return element strings[28].
     */
    public String getMachineName(byte[] sessionToken, String configuredNodeName) throws java.rmi.RemoteException,
                                                                                        com.elronor.cachet.security.webservice.InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[3]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[16]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[16]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            // The node name is the second argument; a null name is passed to invoke as is, with no
            // check here.
            Object _resp = _call.invoke(new Object[] { sessionToken, configuredNodeName });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    return (java.lang.String)_resp;
                } catch (java.lang.Exception _exception) {
                    return (java.lang.String)JavaUtils.convert(_resp, java.lang.String.class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 4 and returns a Calendar; the descriptor's Calendar return class decides how Axis
     * parses the simple-typed reply.
     */
    public Calendar getNodeStartDate(byte[] sessionToken, String configuredNodeName) throws java.rmi.RemoteException,
                                                                                            com.elronor.cachet.security.webservice.InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[4]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[10]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[10]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            Object _resp = _call.invoke(new Object[] { sessionToken, configuredNodeName });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    // A reply Axis delivered as some other type, such as a Date, fails this cast
                    // and goes through JavaUtils.convert to become a Calendar.
                    return (java.util.Calendar)_resp;
                } catch (java.lang.Exception _exception) {
                    return (java.util.Calendar)JavaUtils.convert(_resp, java.util.Calendar.class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 5 and returns a Status bean, built by the bean deserializer that createCall
     * registered for QName strings[2]/strings[22].
     */
    public Status getNodeStatus(byte[] sessionToken, String configuredNodeName) throws java.rmi.RemoteException,
                                                                                       com.elronor.cachet.security.webservice.InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[5]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[12]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[12]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            Object _resp = _call.invoke(new Object[] { sessionToken, configuredNodeName });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    // Status is a bean type, so the cast succeeds when the registered deserializer
                    // produced the reply.
                    return (com.elronor.clustercontroller.controlnode.webservice.Status)_resp;
                } catch (java.lang.Exception _exception) {
                    return (com.elronor.clustercontroller.controlnode.webservice.Status)JavaUtils.convert(_resp,
                                                                                                                  com.elronor.clustercontroller.controlnode.webservice.Status.class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 6; the argument named configuredNodeName is sent second, like the other
     * two-argument operations, and the reply is a Status.
     */
    public Status getMachineStatus(byte[] sessionToken, String configuredNodeName) throws java.rmi.RemoteException,
                                                                                           com.elronor.cachet.security.webservice.InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[6]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[11]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[11]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            // Only the descriptor, the table entry 11 and the return element differ from
            // getNodeStatus; the argument list is the same.
            Object _resp = _call.invoke(new Object[] { sessionToken, configuredNodeName });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    return (com.elronor.clustercontroller.controlnode.webservice.Status)_resp;
                } catch (java.lang.Exception _exception) {
                    return (com.elronor.clustercontroller.controlnode.webservice.Status)JavaUtils.convert(_resp,
                                                                                                                  com.elronor.clustercontroller.controlnode.webservice.Status.class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 7 with only the token and returns ConfiguredNode[], built through the
     * ConfiguredNode bean mapping.
     */
    public ConfiguredNode[] getConfiguredNodes(byte[] sessionToken) throws java.rmi.RemoteException,
                                                                           com.elronor.cachet.security.webservice.InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[7]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[24]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[24]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            Object _resp = _call.invoke(new Object[] { sessionToken });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    // The descriptor's array return class lets Axis collect repeated elements; a
                    // non-array reply falls through to JavaUtils.convert.
                    return (com.elronor.clustercontroller.controlnode.webservice.ConfiguredNode[])_resp;
                } catch (java.lang.Exception _exception) {
                    return (com.elronor.clustercontroller.controlnode.webservice.ConfiguredNode[])JavaUtils.convert(_resp,
                                                                                                                            com.elronor.clustercontroller.controlnode.webservice.ConfiguredNode[].class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 8 and sends nodeType as the second argument; returns ConfiguredNode[].
     */
    public ConfiguredNode[] getConfiguredNodesForType(byte[] sessionToken, String nodeType) throws java.rmi.RemoteException,
                                                                                                    com.elronor.cachet.security.webservice.InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[8]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[4]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[4]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            // nodeType takes the position that other operations use for a node or machine name,
            // under the same element strings[35].
            Object _resp = _call.invoke(new Object[] { sessionToken, nodeType });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    return (com.elronor.clustercontroller.controlnode.webservice.ConfiguredNode[])_resp;
                } catch (java.lang.Exception _exception) {
                    return (com.elronor.clustercontroller.controlnode.webservice.ConfiguredNode[])JavaUtils.convert(_resp,
                                                                                                                            com.elronor.clustercontroller.controlnode.webservice.ConfiguredNode[].class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 9 with only the token and returns String[].
     */
    public String[] getActiveServiceNodeNames(byte[] sessionToken) throws java.rmi.RemoteException,
                                                                          com.elronor.cachet.security.webservice.InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[9]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[9]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[9]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            // Slot 9 declares only the token parameter, so the argument array holds just
            // sessionToken.
            Object _resp = _call.invoke(new Object[] { sessionToken });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    return (java.lang.String[])_resp;
                } catch (java.lang.Exception _exception) {
                    return (java.lang.String[])JavaUtils.convert(_resp, java.lang.String[].class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 10 with only the token and returns NodeStatus[], read through the NodeStatus bean
     * mapping.
     */
    public NodeStatus[] getNodeStatuses(byte[] sessionToken) throws java.rmi.RemoteException,
                                                                    com.elronor.cachet.security.webservice.InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[10]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[46]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[46]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            Object _resp = _call.invoke(new Object[] { sessionToken });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    // Elements are deserialized as NodeStatus beans under type
                    // strings[2]/strings[45].
                    return (com.elronor.clustercontroller.controlnode.webservice.NodeStatus[])_resp;
                } catch (java.lang.Exception _exception) {
                    return (com.elronor.clustercontroller.controlnode.webservice.NodeStatus[])JavaUtils.convert(_resp,
                                                                                                                        com.elronor.clustercontroller.controlnode.webservice.NodeStatus[].class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 11 and returns one ConfiguredNode. It is the only operation that can also throw
     * ClusterServiceException, because its descriptor declares that second fault.
     */
    public ConfiguredNode getConfiguredNode(byte[] sessionToken, String configuredNode) throws java.rmi.RemoteException,
                                                                                               com.elronor.cachet.security.webservice.InvalidSessionException,
                                                                                               ClusterServiceException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[11]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[6]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[6]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            // The configuredNode string goes second, under element strings[35].
            Object _resp = _call.invoke(new Object[] { sessionToken, configuredNode });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    return (com.elronor.clustercontroller.controlnode.webservice.ConfiguredNode)_resp;
                } catch (java.lang.Exception _exception) {
                    return (com.elronor.clustercontroller.controlnode.webservice.ConfiguredNode)JavaUtils.convert(_resp,
                                                                                                                          com.elronor.clustercontroller.controlnode.webservice.ConfiguredNode.class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof ClusterServiceException) {
                    throw (ClusterServiceException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 12 with only the token and returns String[].
     */
    public String[] getControlNodeNames(byte[] sessionToken) throws java.rmi.RemoteException,
                                                                    com.elronor.cachet.security.webservice.InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[12]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[42]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[42]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            // A one-element argument array, matching slot 12's single parameter.
            Object _resp = _call.invoke(new Object[] { sessionToken });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    return (java.lang.String[])_resp;
                } catch (java.lang.Exception _exception) {
                    return (java.lang.String[])JavaUtils.convert(_resp, java.lang.String[].class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 13 with only the token and returns String[]; its shape matches
     * getControlNodeNames, differing only in slot, table entry and return element.
     */
    public String[] getConfiguredNodeNames(byte[] sessionToken) throws java.rmi.RemoteException,
                                                                       com.elronor.cachet.security.webservice.InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[13]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[13]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[13]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            // Only the session token is sent.
            Object _resp = _call.invoke(new Object[] { sessionToken });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    return (java.lang.String[])_resp;
                } catch (java.lang.Exception _exception) {
                    return (java.lang.String[])JavaUtils.convert(_resp, java.lang.String[].class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 14, whose name and SOAPAction are table entry 0, and returns String[].
     */
    public String[] getControlNodeHostNames(byte[] sessionToken) throws java.rmi.RemoteException,
                                                                        com.elronor.cachet.security.webservice.InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[14]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[0]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[0]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            // Slot 14 declares one parameter, so only the token is passed.
            Object _resp = _call.invoke(new Object[] { sessionToken });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    return (java.lang.String[])_resp;
                } catch (java.lang.Exception _exception) {
                    return (java.lang.String[])JavaUtils.convert(_resp, java.lang.String[].class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Uses slot 15 with only the token and returns a Status through the same bean mapping as
     * getNodeStatus and getMachineStatus.
     */
    public Status getClusterStatus(byte[] sessionToken) throws java.rmi.RemoteException,
                                                               com.elronor.cachet.security.webservice.InvalidSessionException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operationDescs[15]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(strings[47]);
        _call.setEncodingStyle(null);
        _call.setProperty(strings[3], Boolean.FALSE);
        _call.setProperty(strings[1], Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(strings[2], strings[47]));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            // The token is the only argument to slot 15.
            Object _resp = _call.invoke(new Object[] { sessionToken });

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            } else {
                extractAttachments(_call);
                try {
                    return (com.elronor.clustercontroller.controlnode.webservice.Status)_resp;
                } catch (java.lang.Exception _exception) {
                    return (com.elronor.clustercontroller.controlnode.webservice.Status)JavaUtils.convert(_resp,
                                                                                                                  com.elronor.clustercontroller.controlnode.webservice.Status.class);
                }
            }
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException)axisFaultException.detail;
                } else if (axisFaultException.detail instanceof com.elronor.cachet.security.webservice.InvalidSessionException) {
                    throw (com.elronor.cachet.security.webservice.InvalidSessionException)axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }

    /**
     * Returns s's characters. Only when s has exactly one character is that character XORed with
     * 0x16; empty strings and strings of two or more characters come back unchanged. Example: "A"
     * (0x41) becomes 0x57 ('W').
     */
    private static char[] encodeChars(String s) {
        // toCharArray returns a new array, so XORing here and in decodeChars never changes the
        // String passed in.
        char[] chars = s.toCharArray();

        // A string shorter than two characters has its first character XORed with 0x16
        if (chars.length == 1) {
            // XOR undoes itself, so applying 0x16 twice to the same character restores it.
            chars[0] ^= 0x16;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5 (0x20, 0x14, 0x67, 0x15,
     * 0x16), starting over at the sixth character, and returns the interned result. Example: "AB"
     * gives 0x41^0x20 = 0x61 ('a') and 0x42^0x14 = 0x56 ('V'), so "aV". The caller's array is
     * modified as well, because decodedChars refers to it.
     */
    private static String decodeChars(char[] chars) {
        char[] decodedChars = chars;
        int i = 0;
        for (int len = decodedChars.length; i < len; i++) {
            // XOR each character with a key that repeats every five positions
            long shift = 0;
            // For a non-negative index the remainder is 0–4; for example, i = 7 gives 2 and key
            // 0x67.
            switch ((i % 5)
                   ) {
            case 0:
                shift = 0x20;
                break;
            case 1:
                shift = 0x14;
                break;
            case 2:
                shift = 0x67;
                break;
            case 3:
                shift = 0x15;
                break;
            // Reached only for remainder 4, since cases 0 through 3 cover every other value.
            default:
                shift = 0x16;
                break;
            }
            // The compound assignment narrows the long result back to char. Every key is below
            // 0x80, so only the low seven bits of each character can change.
            decodedChars[i] ^= shift;
        }

        // intern returns one shared instance per distinct value, so equal table entries are the
        // same String object.
        return new String(decodedChars).intern();
    }


}
