/*
 * Holds one certificate as a PKCS#12 certificate bag and converts it to and from ASN.1. Encoding
 * writes the x509Certificate object identifier, then the certificate's DER bytes in an OCTET
 * STRING under explicit context tag 0. Decoding reverses that path and always rebuilds an
 * X509Certificate.
 */
package com.elronor.crossworks.pkcs.pkcs12;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.X509Certificate;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

public class CertBag implements SafeBagContent {
  private Certificate certificate;
  /**
   * Set only by the constructors; decode leaves it as it was.
   */
  private ObjectID bagId;
  
  public CertBag() {
  }
  
  public CertBag(ObjectID bagId, Certificate cert) {
    this.bagId = bagId;
    this.certificate = cert;
  }
  
  public CertBag(X509Certificate cert) {
    this.bagId = ObjectID.x509Certificate;
    this.certificate = cert;
  }
  
  public void decode(ASN1Object obj) throws CodingException {
    // Component 1 is the tagged wrapper; its value is the OCTET STRING, whose own value is the raw
    // certificate bytes.
    ASN1Object octstr = obj.getComponentAt(1);
    ASN1Object cert = (ASN1Object)octstr.getValue();
    this.certificate = new X509Certificate((byte[])cert.getValue());
  }
  
  @Override
  public String toString() {
    // Needs a certificate to be present; its text is placed between two stored message strings.
    return (new StringBuffer()).append(strings[1]).append(certificate.toString()).append(strings[0]).toString();
  }
  
  public Certificate getCertificate() {
    return certificate;
  }
  
  public ASN1Object toASN1Object() throws CodingException {
    SEQUENCE seq = new SEQUENCE();
    try {
      // The type identifier written here comes from ObjectID.x509Certificate, not from bagId.
      seq.addComponent(ObjectID.x509Certificate);
      byte [] bytes=certificate.getEncoded();
      OCTET_STRING octetStr = new OCTET_STRING(bytes);
      seq.addComponent(new ContextSpecific(0, octetStr));
      return seq;
    }
    catch (CertificateEncodingException cee) {
      // Certificate encoding failures surface as CodingException carrying the original message.
      throw new CodingException(cee.getMessage());
    }
  }
  
  public void init() {
  }
  
  private static String strings[];
  
  static
  {
	strings=new String[]{
			xorToString(toXorChars("")),
			xorToString(toXorChars("")) 
		};
	
  }
  
	// Helpers that unmask the XOR-encoded message strings.
	private static char[] toXorChars(String s){
		char c[]=s.toCharArray();
		// Single-character inputs get an extra XOR with 0xb before the five-char keyed pass.
		if(c.length== 1){
			c[0]^=0xb;
		}
		return c;
	}
	
	private static String xorToString(char c[]){
		for(int i=0,m=c.length;i<m;i++){
			c[i]^="J\005H]\013".charAt(i%5);
		}
		return (new String(c)).intern();
	}
	
}
