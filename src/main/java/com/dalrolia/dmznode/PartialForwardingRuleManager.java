package com.dalrolia.dmznode;

import com.dalrolia.dmznode.cluster.HostsUtil;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Manages the list of ports used for the partial port forwarding rules.
 *
 */
public class PartialForwardingRuleManager  {
    private static final String TEXT = decode(prepare(""));
    private static final String[] strings = {
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))
    };
    private static final Logger logger = Logger.getLogger(decode(prepare("")));
    public static final int MIN_PORT = 1024;
    public static final int MAX_PORT = 65535;

    private List<ForwardingTarget> targets;

    /**
     * Create a new manager for partial forwarding rules.
     *
     * @param targets this list of forwarding targets to manage
     */
    public PartialForwardingRuleManager(List<ForwardingTarget> targets) {
        assert targets != null;
        this.targets = targets;
    }

    /**
     * Get the ports in use as a string formatted for display in a GUI.
     *
     * @return the ports in use as a string formatted for display in a GUI;
     *   may be empty if no ports are in use
     */
    public String getForwardingPortsInUseForDisplay() {
        SortedSet<Integer> ports = getForwardingPortsInUse();
        return ports.isEmpty() ? "" : formatPortSet(ports);
    }

    private String formatPortSet(SortedSet<Integer> ports) {
        StringBuilder buf = new StringBuilder();
        for (int port : ports) {
            if (buf.length() != 0) {
                buf.append(strings[0]);
            }
            buf.append(port);
        }
        return buf.toString();
    }

    /**
     * Get a list of the ports in use by any forwarding rule.
     *
     * @return the list of ports in use
     */
    public synchronized SortedSet<Integer> getForwardingPortsInUse() {
        SortedSet<Integer> ports = new TreeSet<Integer>();
        for (ForwardingTarget target : targets) {
            for (PartialForwardingRule rule : target.getSortedForwardingRules()) {
                ports.add(rule.getFromPort());
            }
        }
        return ports;
    }    

    /**
     * Get the ports in use, excluding a port, formatted for display.
     *
     * @param excludePort the port to exclude from the list
     * @return the ports in use, excluding a port; may be empty
     */
    public String getForwardingPortsInUseForDisplay(int excludePort) {
        SortedSet<Integer> ports = getForwardingPortsInUse(excludePort);
        return ports.isEmpty() ? "" : formatPortSet(ports);
    }

    /**
     * Get the set of forwarding ports in use, excluding a port.
     * @param excludePort the port to exclude from the set
     * @return the ports in use, excluding the given port
     */
    public synchronized SortedSet<Integer> getForwardingPortsInUse(int excludePort) {
        SortedSet<Integer> ports = new TreeSet<Integer>();        
        for (ForwardingTarget target : targets) {
            for (PartialForwardingRule rule : target.getSortedForwardingRules()) {
                if (excludePort != rule.getFromPort()) {
                    ports.add(rule.getFromPort());
                }
            }
        }
        return ports;
    }

    /**
     * Is a port in use by any forwarding rule?
     *
     * @param port the port to check
     * @return true if the port is in use
     */
    public synchronized boolean isForwardingPortInUse(int port) {
        return getForwardingPortsInUse().contains(port);
    }
    
    /**
     * Get the number of partial forwarding rules required for
     * the supplied ForwardingTarget.  This is based on the number of
     * unique hostnames that are associated with the ForwardingTarget.
     * 
     * @param ft the forwarding target
     * @return the required forwarding rules count
     * @throws DmzException if the unique host names cannot be determined
     */
    public static synchronized int getRequiredRuleCount (
        ForwardingTarget ft) throws DmzException {
        return HostsUtil.getUniqueHostNames(ft).size();
    }

    /**
     * Computes the number of partial forwarding rules that are missing. This
     * is the required number of rules as determined in
     * {@code getRequiredRuleCount} minus the number that already exist. 
     * 
     * @param ft the forwarding target
     * @return if 0, all forwarding rules are present; if
     *   greater than 0, more rules are needed; if less than 0, rules could be removed
     * @throws DmzException if the unique host names cannot be determined
     */
    public static synchronized int getMissingRuleCount (ForwardingTarget ft) 
        throws DmzException {
        return getRequiredRuleCount(ft) - ft.getSortedForwardingRules().size();
    }

    /**
     * Do any forwarding-enabled targets need forwarding rules added or removed?
     *
     * @return true if at least one enabled target has a wrong number of forwarding rules
     * @throws DmzException if the unique host names cannot be determined
     */
    public synchronized boolean anyRulesNeedUpdate() throws DmzException {
        for (ForwardingTarget ft : targets ) {
            if (ft.isForwardingEnabled() && getMissingRuleCount(ft) != 0) {
                if (logger.isDebugEnabled()) {
                    logger.debug(strings[7] + ft);
                }
                return true;
            }
        }
        logger.debug(strings[6]);
        return false;
    }

    /**
     * Update forwarding rules so that {@link ForwardingTarget#getSortedForwardingRules()}
     * has one rule per unique host name of the {@link ForwardingTarget}.  This method
     * will add or remove port forwarding rules as required.
     *
     * <p>If no rules currently exist, the first new rule uses
     * {@link ForwardingTarget#getDefaultPort()}; otherwise new rules start at the port
     * of the last rule, plus 1.  Ports already in use are skipped, and after 65535 the
     * search continues at 1024.  If every port has been tried without creating the
     * needed rules, an exception is thrown.  Surplus rules are removed from the end
     * of the list.</p>
     * 
     * <p><em>Transaction handling:</em> a transaction is started before
     * the rules are updated and committed prior to exiting this method.</p>
     * 
     * @param ft the forwarding target
     * @return <code>true</code> if rules were added/removed; <code>false</code> if no
     *   rules were added or removed
     * @throws DmzException if no rule can be created (e.g., all ports are used)
     * @see PartialForwardingRule
     */
    public synchronized boolean updateRulesTr(ForwardingTarget ft) 
        throws DmzException {
        
        DataStoreManager dm = DataStoreManagerManager.getInstance().currentDataStoreManager();
        dm.beginTransaction();
        try {
            return updateRules(ft);
        }
        finally {
            dm.commit();
        }
    }

    /**
     * Update the forwarding rules for a target.
     *
     * @param ft the forwarding target
     * @return <code>true</code> if rules were added/removed; <code>false</code> if no
     *   rules were added or removed
     * @throws DmzException if the host names cannot be determined or no rule can be created
     * @see #updateRulesTr
     */
    public synchronized boolean updateRules(ForwardingTarget ft) throws DmzException {
        if (ft == null) {
            assert false;
        }
        int ruleCount = getMissingRuleCount(ft);
        if (ruleCount == 0) {
            return false;
        }

        List<PartialForwardingRule> rules = ft.getSortedForwardingRules();
        if (ruleCount > 0) {
            logger.debug(strings[5] + ruleCount + strings[1]);
            int startPort = rules.isEmpty() 
                ? ft.getDefaultPort()
                : rules.get(rules.size() - 1).getFromPort() + 1;
            int idx = startPort;
            do {
                if (idx > MAX_PORT) {   
                    idx = MIN_PORT;
                }
                if (!isForwardingPortInUse(idx)) {
                    PartialForwardingRule rule = new PartialForwardingRule(idx);
                    logger.debug(strings[4] + rule);
                    rules.add(rule);
                    if (--ruleCount == 0) {
                        ft.setForwardingRules(rules);
                        return true;
                    }
                }
            } while (++idx != startPort);
            throw new DmzException(strings[3]);
        }
        else if (ruleCount < 0) {
            ruleCount = Math.abs(ruleCount);
            logger.debug(strings[2] + ruleCount + strings[1]);
            for (int i = 0; i < ruleCount; ++i) {
                rules.remove(rules.size() - 1);
            }
        }
        ft.setForwardingRules(rules);

        return true;
    }

    // Applies the single-character mask before decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    // Decodes a masked string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 78;
                break;
            case 1:
                key = 80;
                break;
            case 2:
                key = 19;
                break;
            case 3:
                key = 20;
                break;
            default:
                key = 48;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
