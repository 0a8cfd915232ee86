/*
 * Singleton holding DMZ node settings: a forward timeout and a name fixed when the class loads,
 * and two boolean flags kept in SystemProperties under keys from a decoded string table.
 * useOutProxy(boolean, String) combines the stored flag with the host, a non-proxy host check and
 * the current agent to decide, per host, whether the outbound proxy is used. The static block must
 * fill the table before it creates the instance, because the constructor reads from the table.
 */
package com.dalrolia.dmznode;

import com.elronor.common.system.SystemProperties;

import org.apache.log4j.Logger;

public class DmzConfig {
	
	private static Logger logger;
	private static DmzConfig instance;
	
	private String configName;
	private int syncFwdTimeoutSecs;
	
	private static String[] stringTable;
	
	static {
		// Each entry is decoded once when the class loads. The indexes are fixed, so reordering
		// the entries changes which key or message every method below uses.
		stringTable = new String[] {
				decodeString(toXorChars("")),
				decodeString(toXorChars("")),
				decodeString(toXorChars("")),
				decodeString(toXorChars("")),
				decodeString(toXorChars("")),
				decodeString(toXorChars("")),
				decodeString(toXorChars("")),
				decodeString(toXorChars("")),
				decodeString(toXorChars("")),
				decodeString(toXorChars(""))
		};

		logger = Logger.getLogger(decodeString(toXorChars("")));
		instance = new DmzConfig();
	}
	
	static public DmzConfig getInstance() {
		return instance;
	}
	
	private DmzConfig() {
		syncFwdTimeoutSecs = DmzConstants.SYNC_FWD_TIMEOUT_SECS;
		configName = stringTable[9];
	}
	
	public void setOutProxy(boolean value) {
		SystemProperties.setValue(stringTable[6], value);
	}
	
	public boolean useOutProxy() {
		// The default comes from table entry 8 through Boolean.parseBoolean, so it is true only if
		// that entry reads "true" in any letter case. The other flag shares the same default.
		return SystemProperties.getValueAsBoolean(stringTable[6], Boolean.parseBoolean(stringTable[8]));
	}

	public boolean useOutProxy(boolean isDmzHost, String host) {
		
		// Checks run in this order, and the first one that fails returns false. Each check logs,
		// at debug level, its own reason text after the host.
		if(isDmzHost) {
			if(logger.isDebugEnabled())
				logger.debug(stringTable[1] + host + stringTable[0]);
			return false;
		}
		
		if(!useOutProxy()) {
			if(logger.isDebugEnabled())
				logger.debug(stringTable[1] + host + stringTable[3]);
			return false;
		}
		
		if(NonProxyHost.isNonProxyHost(host)) {
			if(logger.isDebugEnabled())
				logger.debug(stringTable[1] + host + stringTable[5]);
			return false;
		}
		
		try {
			if(DmzAgentFactory.getInstance().getAgent().isXsr())
				return true;
			else {
				if(logger.isDebugEnabled())
					logger.debug(stringTable[1] + host + stringTable[4]);
				return false;
			}
		} catch (DmzException e) {
			logger.error(stringTable[1] + host + stringTable[2], e);
			return false;
		}
	}
	
	public int getSyncFwdTimeoutSecs() {
		return syncFwdTimeoutSecs;
	}
	
	public String getU() {
		return configName;
	}
	
	public void setOutboundSecurityTerminateInDmz(boolean value) {
		SystemProperties.setValue(stringTable[7], value);
	}
	
	public boolean shouldOutboundSecurityTerminateInDmz() {
		return SystemProperties.getValueAsBoolean(stringTable[7], Boolean.parseBoolean(stringTable[8]));
	}
	
	// First stage of string decoding: single-character strings get an extra XOR.
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x79);
		return chars;
	}
		
	// Second stage: XOR each character with a key cycling over five values.
	private static String decodeString(char[] str) {
		int len = str.length;
		
		for(int i=0; i < len; i++)
			str[i] = (char) (str[i] ^ (i%5==0?110:(i%5==1?23:(i%5==2?44:(i%5==3?55:121)))));

		return new String(str).intern();
	}
	
}
