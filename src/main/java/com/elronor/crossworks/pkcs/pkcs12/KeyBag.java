/*
 * Carries one private key in a PKCS#12 key bag, converting between the PKCS#8 PrivateKeyInfo
 * structure and a JCA PrivateKey. Decoding re-encodes the structure, reads its algorithm
 * identifier to pick a KeyFactory, and generates the key. Encoding returns the key's own encoding
 * parsed as ASN.1, provided its format is accepted.
 */
package com.elronor.crossworks.pkcs.pkcs12;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class KeyBag implements SafeBagContent {
  private PrivateKey privateKey;
  
  public KeyBag() {
  }
  
  public KeyBag(PrivateKey privateKey) {
    this.privateKey=privateKey;
  }
  
  public void decode(ASN1Object obj) throws CodingException {
    try {
      byte[] encoded=DerCoder.encode(obj);
      PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(encoded);
      // Component 1 of PrivateKeyInfo is the algorithm identifier (component 0 is the version);
      // its transformation name selects the KeyFactory.
      AlgorithmIdentifier ai = new AlgorithmIdentifier(obj.getComponentAt(1));

	  KeyFactory kf=KeyFactory.getInstance(ai.getTransformationAlgorithm());
      this.privateKey=kf.generatePrivate(ks);
    } catch (GeneralSecurityException gse) {
      // Unknown algorithms or malformed keys become a CodingException, with a stored prefix placed
      // before the provider's message.
      throw new CodingException(strings[0]+gse.getMessage());
    }
  }
  
  @Override
  public String toString() {
    return privateKey.toString();
  }
  
  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  public ASN1Object toASN1Object() throws CodingException {
    // Only two stored format names are accepted, because the encoded bytes are parsed directly as
    // the bag structure; any other format throws with its name appended.
    if (privateKey.getFormat().equals(strings[3]) ||
        privateKey.getFormat().equals(strings[1])) {
      byte [] bytes=privateKey.getEncoded();
      return DerCoder.decode(bytes);
    }
    else
      throw new CodingException(strings[2]+privateKey.getFormat());
  }

  public void init() {
  }

  private static String strings[];
  
  // Helpers that unmask the XOR-encoded message strings.
  private static char[] toXorChars(String s) {
    char c[]=s.toCharArray();
    if(c.length== 1) {
      c[0]^=0x48;
    }
    return c;
  }
  
  private static String xorToString(char c[]) {
    for(int i=0,m=c.length;i<m;i++){
       c[i]^="+%*AH"
           .charAt(i%5);
    }
    return (new String(c)).intern();
  }
  
  static {
    strings=new String[]{
          xorToString(toXorChars("")),
          xorToString(toXorChars("")),
          xorToString(toXorChars("")),
          xorToString(toXorChars(""))
        };
  }
  
}
