/*
 * Implements the ForwardingTarget forms of DmzAgent by turning a target into a ForwardingRule with
 * RunningHostsUtil.getLocalRule and passing it to the abstract rule-based methods that subclasses
 * supply. sendActiveForwardingRules replays the rules held by ActiveForwardingRules through the
 * same abstract requestForwarding. Log texts come from the messages array, built once at class
 * load by decryptChars and decryptString.
 */
package com.dalrolia.dmznode;

import com.dalrolia.dmznode.cluster.RunningHostsUtil;

import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * Base class for DMZ agents
 */
public abstract class DmzAgentBase implements DmzAgent
{
    private static final Logger logger = Logger.getLogger(DmzAgentBase.decryptString(DmzAgentBase
            .decryptChars("")));
    /**
     * Log and argument texts, each built at class initialization; messages[4] also serves as the
     * register-node argument in sendActiveForwardingRules.
     */
    private static String[] messages = {
            DmzAgentBase
                    .decryptString(DmzAgentBase
                            .decryptChars("")),
            DmzAgentBase
                    .decryptString(DmzAgentBase
                            .decryptChars("")),
            DmzAgentBase
                    .decryptString(DmzAgentBase
                            .decryptChars("")),
            DmzAgentBase
                    .decryptString(DmzAgentBase
                            .decryptChars("")),
            DmzAgentBase
                    .decryptString(DmzAgentBase
                            .decryptChars("")),
            DmzAgentBase
                    .decryptString(DmzAgentBase
                            .decryptChars("")),
            DmzAgentBase
                    .decryptString(DmzAgentBase
                            .decryptChars(""))};

    public void requestForwarding(ForwardingTarget target, String dmzNode)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(messages[5] + target);
        }
        // A request builds the rule with the false flag, a cancel with true; the rule is then sent
        // canonized and non-transient to the given node.
        ForwardingRule newTempForwReq = RunningHostsUtil.getLocalRule(target, false);
        requestForwarding(newTempForwReq, true, dmzNode, false);
    }
    
    public abstract void requestForwarding(ForwardingRule rule, boolean canonize, String registerDmzNode, boolean isTransient);

    public void cancelForwarding(ForwardingTarget target)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(messages[6] + target);
        }
        // Cancelling uses getLocalRule with true and canonizes the rule before delegating.
        ForwardingRule forwardingToCancel = RunningHostsUtil.getLocalRule(target, true);
        cancelForwarding(forwardingToCancel, true);
    }
    
    public void removeOldCNPorts(ForwardingTarget forwardingTarget)
    {
		if (logger.isDebugEnabled())
			logger.debug(messages[1]
					+ forwardingTarget + messages[0]);
		RunningHostsUtil.getLocalRule(
				forwardingTarget, true);
    }

    public abstract void cancelForwarding(ForwardingRule rule, boolean canonize);
    
    /** Requests all active forwarding rules to be forwarded */
    public void sendActiveForwardingRules() {
        // Works on the set returned by getRulesCopy and requests each rule in turn; an empty set
        // logs a size of 0 and sends nothing.
        HashSet<ForwardingRule> rules = ActiveForwardingRules.getInstance().getRulesCopy();
        if (logger.isDebugEnabled())
            logger.debug(messages[3] + rules.size() + messages[2]);

        for (ForwardingRule rule : rules) {
            // Every rule is sent canonized and non-transient, with messages[4] as the
            // register-node argument rather than a particular node.
            requestForwarding(rule, true, messages[4], false);
        }
    }

    /**
     * A one-character input has its character XORed with 0x29; an input of any other length passes
     * through as its plain characters.
     */
    private static char[] decryptChars (String str)
    {
        char[] cs = str.toCharArray();
        if (cs.length == 1)
            cs[0] = (char)(cs[0] ^ 0x29);
        return cs;
    }

    /**
     * Overwrites the array in place, XORing each character with a mask picked by index modulo 5,
     * then interns the result; for example index 6 gives 6 % 5 = 1 and mask 0x68.
     */
    private static String decryptString (char[] s)
    {
        for (int i = 0, n = s.length; i < n; i++)
        {
            int mod = i % 5;
            int mask = 0;
            switch (mod)
            {
                case 0:
                    mask = 0x62;
                    break;
                case 1:
                    mask = 0x68;
                    break;
                case 2:
                    mask = 0x60;
                    break;
                case 3:
                    mask = 0x73;
                    break;
                default:
                    mask = 0x29;
            }
            s[i] = (char)(s[i] ^ mask);
        }
        return new String(s).intern();
    }
}
