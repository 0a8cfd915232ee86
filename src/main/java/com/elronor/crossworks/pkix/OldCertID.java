/*
 * Identifies an existing certificate by issuer name and serial number, and serves as a
 * registration Control under the oldCertID identifier. It can be built from parts, from a
 * certificate, or by decoding a two-element SEQUENCE. toASN1Object writes the issuer, then the
 * serial. getEncoded and getFingerprint both rely on that encoding.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.GeneralName;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;

import java.math.BigInteger;

public class OldCertID implements Control {
   private GeneralName issuer;
   private BigInteger serialNumber;

   public OldCertID() {
   }

   public OldCertID(GeneralName issuer, BigInteger serialNumber) {
      this.issuer = issuer;
      this.serialNumber = serialNumber;
   }

   public OldCertID(X500Name issuer, BigInteger serialNumber) {
      // Wraps the X500Name as a GeneralName with choice 4.
      this(new GeneralName(4, issuer), serialNumber);
   }

   /**
    * Copies the issuer and serial number from the certificate, so isMatch on the same certificate
    * compares those same values.
    */
   public OldCertID(X509Certificate cert) {
      this(cert.getIssuer(), cert.getSerialNumber());
   }

   public OldCertID(byte[] encoding) throws CodingException {
      this.decode(DerCoder.decode(encoding));
   }

   public OldCertID(ASN1Object asn) throws CodingException {
      this.decode(asn);
   }

   public void decode(ASN1Object asn) throws CodingException {
      this.issuer = new GeneralName(asn.getComponentAt(0));
      // Component 1 must carry a BigInteger value, or the cast throws.
      this.serialNumber = (BigInteger)asn.getComponentAt(1).getValue();
   }

   public ObjectID getID() {
      return ObjectID.id_regCtrl_oldCertID;
   }

   public byte[] getEncoded() throws CodingException {
      return DerCoder.encode(this.toASN1Object());
   }

   public GeneralName getIssuer() {
      return this.issuer;
   }

   public BigInteger getSerialNumber() {
      return this.serialNumber;
   }

   /**
    * The issuer's name is cast to X500Name, so this needs an issuer that holds one. Serials are
    * compared with compareTo, so numeric equality decides the match.
    */
   public boolean isMatch(X509Certificate cert) {
      return ((X500Name)this.issuer.getName()).equals(cert.getIssuer()) && this.serialNumber.compareTo(cert.getSerialNumber()) == 0;
   }

   /**
    * Returns null when encoding throws CodingException, so callers must check for null.
    */
   public byte[] getFingerprint() {
      byte[] fp = null;

      try {
         ASN1 tmp = new ASN1(this.toASN1Object());
         fp = tmp.fingerprint();
      } catch (CodingException e) {
      }

      return fp;
   }

   /**
    * Requires exactly the same class, not a subclass. The issuer is compared with
    * GeneralName.equals and the serial with BigInteger.equals.
    */
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && o.getClass() == this.getClass()) {
         OldCertID cert = (OldCertID)o;
         return this.issuer.equals(cert.getIssuer()) && this.serialNumber.equals(cert.getSerialNumber());
      } else {
         return false;
      }
   }

   public ASN1Object toASN1Object() throws CodingException {
      SEQUENCE sequence = new SEQUENCE();
      sequence.addComponent(this.issuer.toASN1Object());
      sequence.addComponent(new INTEGER(this.serialNumber));
      return sequence;
   }

   /**
    * Prints the issuer and the serial, each on its own line. A null field prints as "null".
    */
   public String toString() {
      StringBuffer ret = new StringBuffer();
      ret.append(this.issuer).append("\n");
      ret.append(this.serialNumber).append("\n");
      return ret.toString();
   }
}
