/*
 * Describes an XML document that can be serialized to a string or a stream, or returned as a DOM
 * node.
 */
package com.elronor.xml.tree;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Node;

/**
 * An XML document of the tree model.
 */
public interface IDocument {

    Object getDocument();

    String toXMLString() throws AbstractDocumentException;

    void writeTo(OutputStream out) throws AbstractDocumentException, IOException;

    Node asDOMNode() throws AbstractElementException;

    String getSchemaLocation();
}
