/*
 * Describes forwarding from a source host and port to a target host and port, together with a zone
 * name and security params taken from ForwardingOptions. equals and hashCode use only the two
 * hosts and two ports, so rules that differ only in zone or params are equal. The setters' asserts
 * check their input only when assertions are enabled with -ea.
 */
package com.dalrolia.dmznode;

public class ForwardingRule
{
  /**
   * Both built at class load through toXorChars then decodeString; toString and toStringBrief pick
   * entries by index.
   */
  private static final String toStringPrefix = decodeString(toXorChars(""));
  private static String[] decodedStrings = { decodeString(toXorChars("")), decodeString(toXorChars("")) };
  private String fromHost;
  private String toHost;
  private int fromPort;
  private int toPort;
  private String dmzZone;
  private TerminationSecurityParams terminationSecurityParams;
  
  /**
   * The int ports are compared first, then the hosts with null-safe checks; dmzZone and
   * terminationSecurityParams are ignored.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }
    ForwardingRule that = (ForwardingRule)o;
    if (this.fromPort != that.fromPort) {
      return false;
    }
    if (this.toPort != that.toPort) {
      return false;
    }
    if (this.fromHost != null ? !this.fromHost.equals(that.fromHost) : that.fromHost != null) {
      return false;
    }
    if (this.toHost != null ? !this.toHost.equals(that.toHost) : that.toHost != null) {
      return false;
    }
    return true;
  }
  
  /**
   * Example: fromHost null, toHost "b" (98), ports 80 and 8080: 0, then 98, then 31*98+80 = 3118,
   * then 31*3118+8080 = 104738.
   */
  @Override
  public int hashCode()
  {
    int result = this.fromHost != null ? this.fromHost.hashCode() : 0;
    result = 31 * result + (this.toHost != null ? this.toHost.hashCode() : 0);
    result = 31 * result + this.fromPort;
    result = 31 * result + this.toPort;
    return result;
  }
  
  /**
   * fromHost is written only when non-null, followed by fromPort, the separator from
   * decodedStrings[0] and toPort; toHost is not included.
   */
  public String toStringBrief()
  {
    StringBuilder sb = this.fromHost == null ? new StringBuilder() : new StringBuilder(this.fromHost + "");
    sb.append(this.fromPort);
    sb.append(decodedStrings[0]);
    sb.append("");
    sb.append(this.toPort);
    return sb.toString();
  }
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(toStringPrefix);
    sb.append(decodedStrings[1]);
    sb.append(toStringBrief());
    sb.append("");
    return sb.toString();
  }
  
  /**
   * options must be non-null or NullPointerException follows. Values go through the setters, so
   * with assertions on, an empty toHost or a non-positive port raises AssertionError.
   */
  public ForwardingRule(String fromHost, int fromPort, String toHost, int toPort, ForwardingOptions options)
  {
    setFromHost(fromHost);
    setToHost(toHost);
    setFromPort(fromPort);
    setToPort(toPort);
    
    setDmzZone(options.getDmzZone());
    setTerminationSecurityParams(options.getTerminationSecurityParams());
  }
  
  /**
   * Default options give a null zone and null security params.
   */
  public ForwardingRule(String fromHost, int fromPort, String toHost, int toPort)
  {
    this(fromHost, fromPort, toHost, toPort, new ForwardingOptions());
  }
  
  public String getFromHost()
  {
    return this.fromHost;
  }
  
  /**
   * No check here; a null fromHost is handled by equals, hashCode and toStringBrief.
   */
  public void setFromHost(String fromHost)
  {
    this.fromHost = fromHost;
  }
  
  public String getToHost()
  {
    return this.toHost;
  }
  
  public void setToHost(String toHost)
  {
    assert (toHost != null) && (toHost.length() > 0);
    this.toHost = toHost;
  }
  
  public int getFromPort()
  {
    return this.fromPort;
  }
  
  public void setFromPort(int fromPort)
  {
    // Only the lower bound is asserted; a value such as 70000 is accepted.
    assert fromPort > 0;
    this.fromPort = fromPort;
  }
  
  public int getToPort()
  {
    return this.toPort;
  }
  
  public void setToPort(int toPort)
  {
    assert toPort > 0;
    this.toPort = toPort;
  }
  
  public String getDmzZone()
  {
    return this.dmzZone;
  }
  
  public void setDmzZone(String dmzZone)
  {
    this.dmzZone = dmzZone;
  }
  
  public TerminationSecurityParams getTerminationSecurityParams()
  {
    return this.terminationSecurityParams;
  }
  
  public void setTerminationSecurityParams(TerminationSecurityParams terminationSecurityParams)
  {
    this.terminationSecurityParams = terminationSecurityParams;
  }
  
  // First step of decoding an obfuscated string literal
  private static char[] toXorChars(String s)
  {
    // Only one-character input is altered, XORed with ';' before decodeString runs.
    char[] cs = s.toCharArray();
    
    if (cs.length == 1) {
      cs[0] ^= ';';
    }
    return cs;
  }
  
  // Second step: XORs each char with a repeating five-value key
  private static String decodeString(char[] xorChars)
  {
    // Changes the array in place with a key that repeats every five positions, then interns the
    // result.
    char[] result = xorChars;
    for (int i = 0; i < result.length; i++) {
      switch (i % 5)
      {
      case 0: 
        result[i] = ((char)(result[i] ^ '='));
        break;
      case 1: 
        result[i] = ((char)(result[i] ^ 0x11));
        break;
      case 2: 
        result[i] = ((char)(result[i] ^ '-'));
        break;
      case 3: 
        result[i] = ((char)(result[i] ^ '6'));
        break;
      default: 
        result[i] = ((char)(result[i] ^ ';'));
      }
    }
    return new String(result).intern();
  }
}
