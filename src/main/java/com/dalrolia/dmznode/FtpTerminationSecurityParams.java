/*
 * Adds two FTP flags, implicit and dataConnection, to the TLS settings held by
 * TerminationSecurityParams. Both are fixed at construction and have no setters. The shorter
 * constructor passes false for clientCert.
 */
package com.dalrolia.dmznode;

import com.elronor.crossworks.certmgmt.CertificateId;
import com.elronor.crossworks.certmgmt.PSEId;

public class FtpTerminationSecurityParams
  extends TerminationSecurityParams
{
  private boolean implicit;
  private boolean dataConnection;
  /**
   * Filled at class load by stringToChars then decodeString; toString uses indexes 2, 0 and 1 in
   * that order.
   */
  private static String[] decodedStrings = { decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")) };
  
  public FtpTerminationSecurityParams(PSEId keyManagerPsedId, PSEId trustManagerPsedId, CertificateId serverCert, boolean clientCert, boolean implicit, boolean dataConnection)
  {
    super(keyManagerPsedId, trustManagerPsedId, serverCert, clientCert);
    this.implicit = implicit;
    this.dataConnection = dataConnection;
  }
  
  /**
   * Delegates with clientCert set to false.
   */
  public FtpTerminationSecurityParams(PSEId keyManagerPsedId, PSEId trustManagerPsedId, CertificateId serverCert, boolean implicit, boolean dataConnection)
  {
    this(keyManagerPsedId, trustManagerPsedId, serverCert, false, implicit, dataConnection);
  }
  
  public boolean isImplicit()
  {
    return this.implicit;
  }
  
  public boolean isDataConnection()
  {
    return this.dataConnection;
  }
  
  @Override
  public String toString()
  {
    // Wraps the superclass text, then prints dataConnection before implicit and ends with a
    // closing brace.
    return decodedStrings[2] + super.toString() + decodedStrings[0] + this.dataConnection + decodedStrings[1] + this.implicit + '}';
  }
  
  // First step of decoding an obfuscated string literal
  private static char[] stringToChars(String s)
  {
    // Only one-character input is altered, XORed with 'n' before decodeString runs.
    char[] cs = s.toCharArray();
    
    if (cs.length == 1) {
      cs[0] ^= 'n';
    }
    return cs;
  }
  
  // Second step: XORs each char with a repeating five-value key
  private static String decodeString(char[] xorChars)
  {
    // Changes the passed array in place using the key at position i % 5, then interns the result.
    char[] result = xorChars;
    for (int i = 0; i < result.length; i++) {
      switch (i % 5)
      {
      case 0: 
        result[i] = ((char)(result[i] ^ 'P'));
        break;
      case 1: 
        result[i] = ((char)(result[i] ^ 0x6));
        break;
      case 2: 
        result[i] = ((char)(result[i] ^ '|'));
        break;
      case 3: 
        result[i] = ((char)(result[i] ^ 'G'));
        break;
      default: 
        result[i] = ((char)(result[i] ^ 'n'));
      }
    }
    return new String(result).intern();
  }
}
