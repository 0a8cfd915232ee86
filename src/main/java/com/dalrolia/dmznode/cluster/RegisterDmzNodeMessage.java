/*
 * On execute, optionally resets the DMZ agent factory and then registers the carried DMZ node with
 * the current agent. After a reset, if the agent reports XSR, it also sends the active forwarding
 * rules. Both agent kinds are registered; the non-XSR path only logs an info message first. A
 * DmzException is logged with the node and not rethrown.
 */
package com.dalrolia.dmznode.cluster;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.dalrolia.dmznode.DmzAgentFactory;
import com.dalrolia.dmznode.DmzException;
import com.dalrolia.dmznode.DmzNode;

import org.apache.log4j.Logger;

public class RegisterDmzNodeMessage extends AbstractMessage{

    private static final Logger logger = Logger.getLogger(decode(toChars("")));
	static final long serialVersionUID=-3151769779511984475L;
	private DmzNode dmzNode;
	private boolean resetDmzAgentFactory;
	private static String[] strings = { decode(toChars("")), decode(toChars("")), decode(toChars("")) };

	public RegisterDmzNodeMessage(DmzNode dmzNode, boolean resetDmzAgentFactory) {
		this.dmzNode = dmzNode;
		this.resetDmzAgentFactory = resetDmzAgentFactory;
	}

	/** 
	 * Executes message handling for the cluster bus.
	 */
	@Override
	public void execute() {
        if (logger.isDebugEnabled()) logger.debug(strings[2] + dmzNode);
		// The reset has to happen before any getInstance call, so every later call in this method
		// works against the freshly created agent.
		if(resetDmzAgentFactory) {
			DmzAgentFactory.resetInstance();
		}
		try {
			if(DmzAgentFactory.getInstance().getAgent().isXsr()) {
				DmzAgentFactory.getInstance().getAgent().registerDmzNode(dmzNode);
			}
			else {
				logger.info(strings[1]);
				DmzAgentFactory.getInstance().getAgent().registerDmzNode(dmzNode);
			}

			// after a reset, send the active forwarding rules down to the DMZ node
			if(resetDmzAgentFactory && DmzAgentFactory.getInstance().getAgent().isXsr()) {
				DmzAgentFactory.getInstance().getAgent().sendActiveForwardingRules();
			}
		} catch (DmzException e) {
			logger.error(strings[0] + dmzNode, e);
		}
	}

	private static char[] toChars(String s) {
		char ac[] = s.toCharArray();
		if(ac.length == 1) {
			ac[0] ^= 0x3e;
		}

		return ac;
	}

	private static String decode(char ac[]) {
		int i = ac.length;
		for(int j = 0; i > j; j++) {
			// Same cycling XOR as the other classes, with five keys selected by position modulo 5.
			ac[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 62 : 26 : 87 : 127 : 35;
		}

		return (new String(ac)).intern();
	}
}
