/*
 * Holds one certificate request entry and converts it to and from an ASN.1 SEQUENCE. decode reads
 * an integer request ID, then a CertTemplate, then any mix of context-specific fields tagged 0 to
 * 3. toASN1Object writes the fields back in the fixed order 0, 1, 2, 3 and leaves out any that are
 * null. The byte and ASN1Object constructors both run decode, so fields missing from the input
 * stay null. The labels used by toString and by the decode error come from a static table that is
 * filled when the class loads.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.math.BigInteger;

public class FullCertTemplate implements ASN1Type {
   private int version = 0;
   private int certRequestID;
   private CertTemplate certTemplate;
   private POPOSigningKey popoSigningKey;
   private PKIPublicationInfo publicationInfo;
   private ASN1Object certID;
   private PKIArchiveOptionsVersionOne archiveOptions;
   /**
    * Filled once when the class loads. Index 0 prefixes the unknown-tag error. Indices 1 to 5
    * label the sections printed by toString(boolean).
    */
   private static String[] decodedStrings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   /**
    * Every optional part starts null, so toASN1Object leaves it out until it is set. certRequestID
    * defaults to 0.
    */
   public FullCertTemplate() {
      this.certID = null;
      this.certTemplate = null;
      this.popoSigningKey = null;
      this.archiveOptions = null;
      this.publicationInfo = null;
   }

   public FullCertTemplate(ASN1Object asn) throws CodingException {
      this();
      this.decode(asn);
   }

   public FullCertTemplate(byte[] enc) throws CodingException {
      this();
      this.decode(DerCoder.decode(enc));
   }

   /**
    * The first two components are read by position: the request ID must come first and the
    * template second. If component 0 does not hold a BigInteger, the cast throws
    * ClassCastException. The remaining components are matched by tag, so their order does not
    * matter, and a repeated tag overwrites the earlier value.
    */
   public void decode(ASN1Object asn) throws CodingException {
      int x = 0;
      // intValue keeps only the low 32 bits, so an ID of 4294967301 (2^32 + 5) decodes as 5.
      this.certRequestID = ((BigInteger)asn.getComponentAt(x++).getValue()).intValue();
      this.certTemplate = new CertTemplate(0, asn.getComponentAt(x++));

      // The loop starts at x, which is 2 after the two required reads.
      for(int i = x; i < asn.countComponents(); ++i) {
         ASN1Object obj = asn.getComponentAt(i);
         if (obj.getAsnType().getTag() == 0) {
            // Tag 0 always decodes as POPOSigningKeyVersionOne. getValue first unwraps the content
            // under the tag.
            this.popoSigningKey = new POPOSigningKeyVersionOne((ASN1Object)obj.getValue());
         } else if (obj.getAsnType().getTag() == 1) {
            this.archiveOptions = new PKIArchiveOptionsVersionOne((ASN1Object)obj.getValue());
         } else if (obj.getAsnType().getTag() == 2) {
            this.publicationInfo = new PKIPublicationInfo((ASN1Object)obj.getValue());
         } else {
            // Any tag outside 0 to 3 aborts decoding. Fields already set earlier in this loop stay
            // set on the object.
            if (obj.getAsnType().getTag() != 3) {
               throw new CodingException(decodedStrings[0] + obj.getAsnType().getTag());
            }

            // certID is kept as the raw ASN1Object, without further parsing, and toASN1Object
            // emits it unchanged under tag 3.
            this.certID = (ASN1Object)obj.getValue();
         }
      }

   }

   /**
    * Emits the ID, then the template if it is set, then the tagged parts in order. Example: with
    * only archiveOptions and certID set, the sequence is INTEGER, [1], [3]. decode expects the
    * template as the second component, so set it before producing an encoding that will be decoded
    * again.
    */
   public ASN1Object toASN1Object() throws CodingException {
      SEQUENCE set = new SEQUENCE();
      set.addComponent(new INTEGER(this.certRequestID));
      if (this.certTemplate != null) {
         set.addComponent(this.certTemplate.toASN1Object());
      }

      if (this.popoSigningKey != null) {
         set.addComponent(new ContextSpecific(0, this.popoSigningKey.toASN1Object()));
      }

      if (this.archiveOptions != null) {
         set.addComponent(new ContextSpecific(1, this.archiveOptions.toASN1Object()));
      }

      if (this.publicationInfo != null) {
         set.addComponent(new ContextSpecific(2, this.publicationInfo.toASN1Object()));
      }

      if (this.certID != null) {
         set.addComponent(new ContextSpecific(3, this.certID));
      }

      return set;
   }

   public int getCertRequestID() {
      return this.certRequestID;
   }

   public void setCertRequestID(int value) {
      this.certRequestID = value;
   }

   public ASN1Object getCertID() {
      return this.certID;
   }

   public void setCertID(ASN1Object value) {
      this.certID = value;
   }

   public CertTemplate getCertTemplate() {
      return this.certTemplate;
   }

   public void setCertTemplate(CertTemplate value) {
      this.certTemplate = value;
   }

   public POPOSigningKey getPOPOSigningKey() {
      return this.popoSigningKey;
   }

   public void setPOPOSigningKey(POPOSigningKey signature) {
      this.popoSigningKey = signature;
   }

   public PKIArchiveOptionsVersionOne getArchiveOptions() {
      return this.archiveOptions;
   }

   public void setArchiveOptions(PKIArchiveOptionsVersionOne options) {
      this.archiveOptions = options;
   }

   public PKIPublicationInfo getPublicationInfo() {
      return this.publicationInfo;
   }

   public void setPublicationInfo(PKIPublicationInfo publicationInfo) {
      this.publicationInfo = publicationInfo;
   }

   public String toString() {
      return this.toString(false);
   }

   /**
    * Appends the request ID, then a labelled section for each non-null part. certID has no section
    * here.
    */
   public String toString(boolean print) {
      StringBuffer sb = new StringBuffer();
      sb.append(decodedStrings[4] + this.certRequestID);
      if (this.certTemplate != null) {
         sb.append(decodedStrings[1]);
         sb.append(this.certTemplate.toString());
      }

      if (this.popoSigningKey != null) {
         sb.append(decodedStrings[3]);
         sb.append(this.popoSigningKey.toString());
      }

      if (this.archiveOptions != null) {
         sb.append(decodedStrings[2]);
         sb.append(this.archiveOptions.toString());
      }

      if (this.publicationInfo != null) {
         sb.append(decodedStrings[5]);
         sb.append(this.publicationInfo.toString());
      }

      return sb.toString();
   }

   /**
    * Changes only a one-character input, which it XORs with 10. Any other length passes through
    * unchanged.
    */
   private static char[] toXorChars(String method) {
      char[] chars = method.toCharArray();
      if (chars.length == 1) {
         int first = 0;
         chars[first] = (char)(chars[first] ^ 10);
      }

      return chars;
   }

   /**
    * XORs each character in place with a key chosen by its index modulo 5 (62, 28, 84, 104, 10),
    * so index 7 uses 84. The result is interned.
    */
   private static String xorDecode(char[] chars) {
      int length = chars.length;

      for(int idx = 0; idx < length; ++idx) {
         chars[idx] = (char)(chars[idx] ^ switch(idx % 5) {
            case 0 -> 62;
            case 1 -> 28;
            case 2 -> 84;
            case 3 -> 104;
            default -> 10;
         });
      }

      return (new String(chars)).intern();
   }
}
