/*
 * Cluster-bus request that, when executed on the receiving node, replies with that node's current
 * set of started nodes from NodeLifecycleManager. NodeLifecycleManager.fetchStartedNodes sends it
 * to the first member and casts the reply to a TreeSet.
 */
package com.elronor.clusterbus.nodelifecycle;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.dalrolia.cluster.clusterbus.NotAMemberException;

import java.util.TreeSet;

import org.apache.log4j.Logger;

public class GetStartedNodesMessage extends AbstractMessage {
    private static final Logger log;
    static final long serialVersionUID = 7446226814240475481L;
    private static String logMessage = xorDecode(toXorChars(""));

    static {
        log = Logger.getLogger(xorDecode(toXorChars("")));
    }

    public void execute() {
        // getStartedNodes returns a copy taken under the set's lock, so later joins or departures
        // do not change the reply.
        TreeSet s = NodeLifecycleManager.getInstance().getStartedNodes();
        try {
            respond(s);
        } catch (NotAMemberException e) {
            // If respond throws NotAMemberException, no reply is sent and the exception is only
            // logged at info level.
            log.info(logMessage, e);
        }
    }

    private static char[] toXorChars(final String s) {
        char[] ca = s.toCharArray();
        // For one character the net change is an XOR with 0x58 here and then with 0x77 in
        // xorDecode.
        if (ca.length == 1) {
            ca[0] = (char) (ca[0] ^ 0x58);
        }
        return ca;
    }

    private static String xorDecode(final char[] ca) {
        final int len = ca.length;
        for (int i = 0; i < len; i++) {
            char c = ca[i];
            switch (i % 5) {
            case 0:
                c = (char) (c ^ 0x77);
                break;
            case 1:
                c = (char) (c ^ 0x62);
                break;
            case 2:
                c = (char) (c ^ 0x32);
                break;
            case 3:
                c = (char) (c ^ 0x37);
                break;
            default:
                c = (char) (c ^ 0x58);
            }
            ca[i] = c;
        }
        return new String(ca).intern();
    }
}
