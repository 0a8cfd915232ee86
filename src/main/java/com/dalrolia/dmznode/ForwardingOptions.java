/*
 * Carries the settings a ForwardingRule constructor copies into the rule: a zone name and optional
 * TerminationSecurityParams. Both are set only by constructors, and the no-argument form leaves
 * both null.
 */
package com.dalrolia.dmznode;

import com.dalrolia.xsr.agent.parameters.TerminationSecurityParameters;

public class ForwardingOptions {
    private TerminationSecurityParams terminationSecurityParams;

    private String dmzZone;
    /**
     * Filled at class load by toXorChars then decodeString; toString uses index 1 before index 0.
     */
    private static String[] decodedStrings = {decodeString(toXorChars("")),decodeString(toXorChars("")) };

    public ForwardingOptions() {
    }

    public ForwardingOptions(String dmzZone) {
        this.dmzZone = dmzZone;
    }

    public ForwardingOptions(String dmzZone, TerminationSecurityParams terminationSecurityParams) {
        this.terminationSecurityParams = terminationSecurityParams;
        this.dmzZone = dmzZone;
    }

    public TerminationSecurityParams getTerminationSecurityParams() {
        return terminationSecurityParams;
    }

    public String getDmzZone() {
        return dmzZone;
    }

    /**
     * Calls through getTerminationSecurityParams, so an instance built without params throws
     * NullPointerException here.
     */
    public TerminationSecurityParameters.TerminationSecurityParametersTLS toTlsTermSecParams() {
        return getTerminationSecurityParams().toTlsTermSecParams();
    }

    @Override
    public String toString() {
        // Null fields print as "null"; the zone is followed by a quote and a closing brace.
        return decodedStrings[1] + terminationSecurityParams + decodedStrings[0] + dmzZone + '\'' + '}';
    }

    // First step of decoding an obfuscated string literal
    private static char[] toXorChars(String s) {
        // Only one-character input is changed, XORed with 0x27 before decodeString applies its
        // positional key.
        char[] cs = s.toCharArray();

        if (cs.length == 1) {
            cs[0] ^= 0x27;
        }
        return cs;
    }

    // Second step: XORs each char with a repeating five-value key
    private static String decodeString(char[] xorChars) {
        // Works on the passed array in place; key choice repeats every five positions.
        char[] result = xorChars;

        for (int i = 0; (i < result.length); i++) {
            switch (i % 5) {
                case 0:
                    result[i] = (char) (result[i] ^ 0x6);
                    break;
                case 1:
                    result[i] = (char) (result[i] ^ 0x25);
                    break;
                case 2:
                    result[i] = (char) (result[i] ^ 0x63);
                    break;
                case 3:
                    result[i] = (char) (result[i] ^ 0x2b);
                    break;
                default:
                    result[i] = (char) (result[i] ^ 0x27);
            }
        }
        return new String(result).intern();
    }

}
