/*
 * Thrown by NodeDefinitionManager.get when no definition has the name; the message is that name.
 */
package com.dalrolia.cluster.management;

public class NodeNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public NodeNotFoundException(String nodeName) {
        super(nodeName);
    }
}
