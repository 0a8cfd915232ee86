package com.dalrolia.dmznode;

import java.util.HashSet;

import org.apache.log4j.Logger;

public class ActiveForwardingRules {
    private static final String label = xorToString(toCharArray(""));
    private static String[] messages = new String[]{xorToString(toCharArray("")), xorToString(toCharArray("")), xorToString(toCharArray(""))};
    private static final Logger logger = Logger.getLogger(xorToString(toCharArray("")));
    private static final ActiveForwardingRules instance = new ActiveForwardingRules();
    private HashSet<ForwardingRule> rules = new HashSet();

    public static synchronized ActiveForwardingRules getInstance() {
        return instance;
    }

    public synchronized HashSet<ForwardingRule> getRulesCopy() {
        return new HashSet(this.rules);
    }

    public synchronized boolean addRule(ForwardingRule rule) {
        boolean added = this.rules.add(rule);
        if (added && logger.isDebugEnabled()) {
            logger.debug(messages[1] + rule);
        }

        return added;
    }

    public synchronized boolean removeRule(ForwardingRule rule) {
        boolean removed = this.rules.remove(rule);
        if (removed && logger.isDebugEnabled()) {
            logger.debug(messages[2] + rule);
        }

        return removed;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(label);
        sb.append(messages[0]);
        sb.append(this.rules.size());
        return sb.toString();
    }

    private static char[] toCharArray(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'O';
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char[] c) {
        for (int i = 0; i < c.length; ++i) {
            char key;
            switch(i % 5) {
            case 0:
                key = 'V';
                break;
            case 1:
                key = 'z';
                break;
            case 2:
                key = '\u0006';
                break;
            case 3:
                key = 'l';
                break;
            default:
                key = 'O';
            }

            c[i] = (char)(c[i] ^ key);
        }

        return (new String(c)).intern();
    }
}
