/*
 * Cluster-bus message that, when executed, asks the local DMZ agent to deregister the DMZ node it
 * carries. A DmzException is logged together with the node and not rethrown, so execution ends
 * normally even when deregistration fails. The logger name and messages come from the static
 * strings table built through toChars and decode.
 */
package com.dalrolia.dmznode.cluster;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.dalrolia.dmznode.DmzAgentFactory;
import com.dalrolia.dmznode.DmzException;
import com.dalrolia.dmznode.DmzNode;

import org.apache.log4j.Logger;

public class DeregisterDmzNodeMessage extends AbstractMessage{

    private static final Logger logger = Logger.getLogger(decode(toChars("")));
	static final long serialVersionUID = -6397560187075783673L;
	private DmzNode dmzNode;
	private static String[] strings = { decode(toChars("")), decode(toChars("")) };

	public DeregisterDmzNodeMessage(DmzNode dmzNode){
		this.dmzNode=dmzNode;
	}

	/** 
	* Executes message handling for the cluster bus.
	 */
	@Override
	public void execute() {
        if (logger.isDebugEnabled()) logger.debug(strings[1] + dmzNode);
		try {
			// The agent is looked up from the factory singleton on every execution rather than
			// held by the message.
			DmzAgentFactory.getInstance().getAgent().deregisterDmzNode(dmzNode);
		} catch (DmzException e) {
			logger.error(strings[0] + dmzNode, e);
		}
		
	}

	private static char[] toChars(String s) {
		char ac[] = s.toCharArray();
		if(ac.length == 1) {
			ac[0] ^= 0x13;
		}
		return ac;
	}

	private static String decode(char ac[]) {
		int i = ac.length;
		for(int j = 0; i > j; j++) {
			// Same position-modulo-5 XOR scheme as the other message classes, with this class's
			// own five keys.
			ac[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 19 : 109 : 94 : 40 : 105;
		}

		return (new String(ac)).intern();
	}
}
