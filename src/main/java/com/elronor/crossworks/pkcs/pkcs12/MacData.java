/*
 * Holds the MAC section of a PKCS#12 file: a DigestInfo with the MAC value, the salt, and the
 * iteration count used for the MAC. It can be built from values or decoded from a SEQUENCE, and it
 * encodes back to a three-element SEQUENCE of DigestInfo, OCTET STRING and INTEGER.
 */
package com.elronor.crossworks.pkcs.pkcs12;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.cms.DigestInfo;
import com.elronor.crossworks.util.Util;

import java.math.BigInteger;

public class MacData implements ASN1Type {
  DigestInfo mac;
  byte[] macSalt;
  int iterations;
  
  public MacData(DigestInfo mac, byte [] macSalt, int iterations) {
    this.mac=mac;
    this.macSalt=macSalt;
    this.iterations=iterations;
  }
  
  public MacData(ASN1Object macData) throws CodingException {
    decode(macData);
  }

  public void decode(ASN1Object macData) throws CodingException {
    mac=new DigestInfo(macData.getComponentAt(0));
    macSalt=(byte[])macData.getComponentAt(1).getValue();
    // The iteration count is optional on input and defaults to 1: a two-component SEQUENCE gives
    // 1, while a third INTEGER of 2048 gives 2048.
    iterations=1;
    if (macData.countComponents() == 3) {
      BigInteger bi=(BigInteger)macData.getComponentAt(2).getValue();
      // BigInteger.intValue keeps only the low 32 bits, so counts beyond the int range do not
      // survive.
      iterations = bi.intValue();
    }
  }
  
  public ASN1Object toASN1Object() throws CodingException {
    SEQUENCE seq=new SEQUENCE();
    seq.addComponent(mac);
    seq.addComponent(new OCTET_STRING(macSalt));
    // The count is always written, even when it is 1, so a decoded two-component input re-encodes
    // with three components.
    seq.addComponent(new INTEGER(iterations));
    return seq;
  }

  public DigestInfo getMac() {
    return mac;
  }

  public void setMac(DigestInfo mac) {
    this.mac=mac;
  }
  
  public byte[] getMacSalt() {
    return macSalt;
  }

  public void setMacSalt(byte[] macSalt) {
    this.macSalt=macSalt;
  }
  
  public int getIterations() {
    return iterations;
  }

  public void setIterations(int iterations) {
    this.iterations=iterations;
  }
  
  @Override
  public String toString() {
    // Writes labelled lines for the MAC, the salt as rendered by Util.toString, and the count,
    // each ending in a newline.
    StringBuffer sb = new StringBuffer(strings[0]);
    sb.append(strings[3]).append(mac).append("\n");
    sb.append(strings[1]).append(Util.toString(macSalt)).append("\n");
    sb.append(strings[2]).append(iterations).append("\n");
    sb.append("");
    return sb.toString();
  }
  
  private static String strings[];
  
  // Helpers that unmask the XOR-encoded message strings.
  private static char[] toXorChars(String s) {
    char c[]=s.toCharArray();
    if(c.length== 1) {
      // Single-character inputs get an extra XOR with 0x62 before the five-char keyed pass.
      c[0]^=0x62;
    }
    return c;
  }
  
  private static String xorToString(char c[]) {
    for(int i=0,m=c.length;i<m;i++) {
      c[i]^="UO\020Nb"
        .charAt(i%5);
    }
    return (new String(c)).intern();
  }
  
  static{
    strings=(new String[] {
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")) 
        });
  }
}
