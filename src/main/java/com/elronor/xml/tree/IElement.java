/*
 * Describes an XML element that can be serialized to a string or a stream, or returned as a DOM
 * node.
 */
package com.elronor.xml.tree;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Node;

/**
 * An XML element of the tree model.
 */
public interface IElement {

    Object getElement();

    String toXMLString() throws AbstractElementException;

    void writeTo(OutputStream out) throws AbstractElementException, IOException;

    Node asDOMNode() throws AbstractElementException;

    String getSchemaLocation();
}
