/*
 * Peer notice that a node is starting or stopping. NodeLifecycleManager.notifyPeers sends one to
 * each other member, and on the receiving node execute passes the sender's NodeId to that node's
 * manager. There, onNodeStarted adds the node, wakes waitForNodeToStart callers and notifies
 * listeners. onNodeStopped notifies listeners only if the node was in the started set.
 */
package com.elronor.clusterbus.nodelifecycle;

import com.dalrolia.cluster.clusterbus.AbstractMessage;

import org.apache.log4j.Logger;

/**
 * NodeLifecycleMessage is a message that gets sent from peers when a node starts or stops. It will notify the listeners
 * in the NodeLifecycleManager of an update.
 * 
 * @see NodeLifecycleManager
 */
public class NodeLifecycleMessage extends AbstractMessage {

    private static final Logger log;

    static final long serialVersionUID = 723189160690503645L;

    /**
     * Carried in the serialized message: true means the sender started, false means it is
     * stopping.
     */
    private boolean started;
    private static String logMessage = xorDecode(toXorChars(""));

    static {
        log = Logger.getLogger(xorDecode(toXorChars("")));
    }

    public NodeLifecycleMessage(boolean started) {
        this.started = started;
    }

    public void execute() {

        log.debug(logMessage);

        // getSource gives the sending node, so the local manager records the peer rather than
        // itself.
        if (started) {
            NodeLifecycleManager.getInstance().onNodeStarted(getSource());
        } else {
            NodeLifecycleManager.getInstance().onNodeStopped(getSource());
        }
    }

    private static char[] toXorChars(final String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char) (ca[0] ^ 0x4A);
        }
        return ca;
    }

    private static String xorDecode(final char[] ca) {
        final int len = ca.length;
        for (int i = 0; i < len; i++) {
            char c = ca[i];
            switch (i % 5) {
            case 0:
                c = (char) (c ^ 0x64);
                break;
            case 1:
                c = (char) (c ^ 0x20);
                break;
            case 2:
                c = (char) (c ^ 0x52);
                break;
            case 3:
                c = (char) (c ^ 0x3F);
                break;
            default:
                c = (char) (c ^ 0x4A);
            }
            ca[i] = c;
        }
        return new String(ca).intern();
    }
}
