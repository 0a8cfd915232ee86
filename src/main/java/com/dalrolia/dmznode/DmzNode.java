/*
 * Serializable value describing one DMZ node: internal host and port, external host, a public key
 * string, a multiplexer port range, control port, data connection count and zone. Only the
 * internal host and port define identity in equals and hashCode. Nodes that differ in any other
 * field are therefore equal and collide in sets and maps. toString gives a short label built from
 * a decoded prefix, and toStringEx extends it with the other connection settings, using separators
 * from the decoded table.
 */
package com.dalrolia.dmznode;

import java.io.Serializable;

public class DmzNode implements Serializable { 
	
	/**
	 * Static fields, such as this prefix and the table, are not written by serialization. Each JVM
	 * rebuilds them when the class loads.
	 */
	private static final String prefix;
	
	private String internalHost;
	private int internalPort;
	private String externalHost;
	private String encodedHostPublicKey;
	
	private int minRangeMpxPort;
	private int maxRangeMpxPort;
	private int controlPort;
	private int nbDataConnections;
	
	private String dmzZone;
	
	public String getDmzZone() {
		return dmzZone;
	}

	public void setDmzZone(String dmzZone) {
		this.dmzZone = dmzZone;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Using getClass rather than instanceof means a subclass instance never equals a plain
		// DmzNode.
		if (o == null || getClass() != o.getClass()) return false;

		DmzNode dmzNode = (DmzNode) o;

		if (internalPort != dmzNode.internalPort) return false;
		// A null host equals only another null host. The zone, external host, key and the other
		// ports play no part.
		if (internalHost != null ? !internalHost.equals(dmzNode.internalHost) : dmzNode.internalHost != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = internalHost != null ? internalHost.hashCode() : 0;
		// This uses the same two fields as equals, so equal nodes hash alike. For example, host
		// hash h and port 8080 give 31 * h + 8080, and a null host counts as 0.
		result = 31 * result + internalPort;
		return result;
	}

	/**
	 * Keeping this value fixed lets earlier serialized nodes still deserialize. Changing it makes
	 * them fail with InvalidClassException.
	 */
	static final long serialVersionUID = 1681567285266971547L;
	
	private static String[] stringTable;
	
	static {
		stringTable = new String[] {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
		};

		prefix = decodeString(toXorChars(""));
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder(prefix);
		sb.append(" ");
		sb.append(internalHost);
		sb.append("");
		sb.append(internalPort);
		
		return sb.toString();
	}
	
	public String toStringEx() {
		// Table entries 2, 0, 4, 3 and 1 go between the values in that order, so the table's index
		// order differs from the output order.
		return toString() + stringTable[2] + externalHost + stringTable[0] + minRangeMpxPort + stringTable[4] + maxRangeMpxPort 
		+ stringTable[3] + controlPort + stringTable[1] + nbDataConnections;
	}

	/**
	 * The maximum port is set before the minimum. The setters' asserts run only when assertions
	 * are enabled with -ea; otherwise any value is stored as given.
	 */
	public DmzNode(String internalHost, int internalPort, String externalHost, String encodedPublicKey, int minMpx, int maxMpx, int controlPort, int nbDataConnections, String dmzZone) {
		setInternalHost(internalHost);
		setInternalPort(internalPort);
		setExternalHost(externalHost);
		setEncodedHostPublicKey(encodedPublicKey);
		setMaxRangeMpxPort(maxMpx);
		setMinRangeMpxPort(minMpx);
		setControlPort(controlPort);
		setNbDataConnections(nbDataConnections);
		setDmzZone(dmzZone);
	}
	
	public int getNbDataConnections() {
		return nbDataConnections;
	}

	public void setNbDataConnections(int nbDataConnections) {
		this.nbDataConnections = nbDataConnections;
	}

	public int getControlPort() {
		return controlPort;
	}
	public void setControlPort(int controlPort) {
		assert controlPort > 0;
		this.controlPort = controlPort;
	}
	public int getMinRangeMpxPort() {
		return minRangeMpxPort;
	}
	public void setMinRangeMpxPort(int minRangeMpxPort) {
		assert minRangeMpxPort > 0;
		this.minRangeMpxPort = minRangeMpxPort;
	}
	public int getMaxRangeMpxPort() {
		return maxRangeMpxPort;
	}
	public void setMaxRangeMpxPort(int maxRangeMpxPort) {
		assert maxRangeMpxPort > 0;
		this.maxRangeMpxPort = maxRangeMpxPort;
	}
	public String getInternalHost() {
		return internalHost;
	}
	public void setInternalHost(String internalHost) {
		assert internalHost != null;
		this.internalHost = internalHost;
	}
	public int getInternalPort() {
		return internalPort;
	}
	public void setInternalPort(int internalPort) {
		assert internalPort > 0;
		this.internalPort = internalPort;
	}
	public String getExternalHost() {
		return externalHost;
	}
	public void setExternalHost(String externalHost) {
		this.externalHost = externalHost;
	}
	public String getEncodedHostPublicKey() {
		return encodedHostPublicKey;
	}
	public void setEncodedHostPublicKey(String encodedHostPublicKey) {
		this.encodedHostPublicKey = encodedHostPublicKey;
	}
	
	// First stage of string decoding: single-character strings get an extra XOR.
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x5b);
		return chars;
	}
		
	// Second stage: XOR each character with a key cycling over five values.
	private static String decodeString(char[] str) {
		int len = str.length;
		
		for(int i=0; i < len; i++)
			str[i] = (char) (str[i] ^ (i%5==0?70:(i%5==1?56:(i%5==2?122:(i%5==3?102:91)))));

		return new String(str).intern();
	}
	
}
