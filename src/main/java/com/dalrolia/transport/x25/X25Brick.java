/*
 * Holds the settings for one host: an SNMP community password and port, a syslog table id and a
 * limit on outgoing calls. validate checks them, and toString and getResourceId render them.
 * X25IoCommonSettingsDelegate keeps a list of these objects. It calls validate on each one and
 * wraps any failure in a message carrying its own name.
 */
package com.dalrolia.transport.x25;

import com.dalrolia.util.StringUtil;

public class X25Brick {
	private String host;
	private String snmpCommunityPassword;
	/**
	 * The default 0 passes validate, which accepts any port from 0 to 65535.
	 */
	private int snmpPort = 0;
	/**
	 * Optional: validate never checks it, and toString leaves it out when null.
	 */
	private String syslogTableId;
	/**
	 * Defaults to 2; validate requires a value above zero.
	 */
	private int maxOutCalls = 2;
	
	public final String getHost() {
		return host;
	}
	public final void setHost(String host) {
		this.host = host;
	}
	public final String getSnmpCommunityPassword() {
		return snmpCommunityPassword;
	}
	public final void setSnmpCommunityPassword(String snmpCommunityPassword) {
		this.snmpCommunityPassword = snmpCommunityPassword;
	}
	public final int getSnmpPort() {
		return snmpPort;
	}
	public final void setSnmpPort(int snmpPort) {
		this.snmpPort = snmpPort;
	}
	public final String getSyslogTableId() {
		return syslogTableId;
	}
	public final void setSyslogTableId(String syslogTableId) {
		this.syslogTableId = syslogTableId;
	}
	public int getMaxOutCalls() {
		return maxOutCalls;
	}
	public void setMaxOutCalls(int maxOutCalls) {
		this.maxOutCalls = maxOutCalls;
	}
	
	/**
	 * @throws IllegalArgumentException if X25Brick settings are inconsistent.
	 */
	public void validate() throws IllegalArgumentException {
		
		// The checks run in field order and stop at the first failure. A brick with both a blank
		// host and a bad port reports only the host.
		if (StringUtil.isNullEmptyOrBlank(host)) {
			throw new IllegalArgumentException(cache8 + host + "");
		}
		
		// The password uses isNullOrEmpty, a different StringUtil check from the one applied to
		// host.
		if (StringUtil.isNullOrEmpty(snmpCommunityPassword)) {
			throw new IllegalArgumentException(cache10
					+ snmpCommunityPassword + "");
		}
		
		// Example: 0 and 65535 pass, while -1 and 65536 fail.
		if ( snmpPort < 0 || snmpPort > 65535) {
			throw new IllegalArgumentException(cache7 +
					snmpPort + "");
		}
		
		// Example: the default 2 passes, while 0 or any negative value fails.
		if (maxOutCalls <= 0) {
			throw new IllegalArgumentException(cache9
					+ maxOutCalls + "");
		}
	}
	
	/**
	 * The port part is appended unless the port is -1, a value validate would reject anyway. The
	 * syslog table part appears only when it is set.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder(cache2).append(cache4).append(host);
		sb.append(cache3);
		if (snmpPort != -1) {
			sb.append(cache1 ).append(snmpPort);
		}
		if (syslogTableId != null) {
			sb.append(cache0 ).append(syslogTableId);
		}
		sb.append(cache5 ).append(maxOutCalls);
		sb.append("");
		return sb.toString();
	}
	
	/**
	 * The id is built only from host, so two bricks with the same host get the same id.
	 */
	public String getResourceId() {
		return new StringBuilder(cache6).append(host).toString();
	}
	
	private static char[] toChars(String S) {
        char[] ac = S.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char)(ac[0] ^ 0x3a);
        }
        return ac;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(char ac[]) {
        int i = ac.length;
        int j = i;
        for (int k = 0; k < j; k++) {
            char c = ac[k];
            switch (k % 5) {
                case 0: // '\0'
                    c ^= 0x53;
                    break;
                case 1: // '\001'
                    c ^= 0x30;
                    break;
                case 2: // '\002'
                    c ^= 0x5a;
                    break;
                case 3: // '\003'
                    c ^= 0x35;
                    break;
                default:
                    c ^= 0x3a;
                    break;
            }
            ac[k] = c;
        }
        return new String(ac).intern();
    }

    private static String cache0 = decode(toChars(""));
    private static String cache1 = decode(toChars(""));
    private static String cache2 = decode(toChars(""));
    private static String cache3 = decode(toChars(""));
    private static String cache4 = decode(toChars(""));
    private static String cache5 = decode(toChars(""));
    private static String cache6 = decode(toChars(""));
    private static String cache7 = decode(toChars(""));
    private static String cache8 = decode(toChars(""));
    private static String cache9 = decode(toChars(""));
    private static String cache10 = decode(toChars(""));
}
