/*
 * When executed, it logs the carried DMZ node at debug level and hands it to the SshAgent
 * singleton's keyVerified. There is no exception handling, so any runtime exception from
 * keyVerified propagates out of execute. The debug prefix and logger name are built once at class
 * initialisation through toChars and decode.
 */
package com.dalrolia.dmznode.cluster;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.dalrolia.dmznode.DmzNode;
import com.dalrolia.dmznode.ssh.SshAgent;

import org.apache.log4j.Logger;

/**
 * This message gets distributed throughout a cluster in order to notify all nodes
 * that a DMZ Node has had its keys verified.
 */
public class KeyVerifiedMessage extends AbstractMessage {
	static final long serialVersionUID=-7009161841146038912L;

    private static final Logger logger = Logger.getLogger(decode(toChars("")));
	private DmzNode dmzNode;
    private static String prefix=decode(toChars(""));

    public KeyVerifiedMessage(DmzNode dmzNode){
		this.dmzNode=dmzNode;
	}

	@Override
	public void execute() {
        if (logger.isDebugEnabled()) logger.debug(prefix + dmzNode);
		// Runs on whichever node executes the message, against that node's SshAgent instance.
		SshAgent.getInstance().keyVerified(dmzNode);
	}

    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= 0x36;
        }
        return ac;
    }

    private static String decode(char ac[]) {
        int i = ac.length;
        for(int j = 0; i > j; j++) {
            // Each character is XORed with a key picked by its position modulo 5, cycling through
            // five values.
            ac[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 54 : 123 : 55 : 76 : 60;
        }

        return (new String(ac)).intern();
    }
}
