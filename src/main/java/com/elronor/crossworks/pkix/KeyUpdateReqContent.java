/*
 * Key update request body with an optional protocol encryption key under tag [0] and an optional
 * FullCertTemplates under tag [1]. The parsing constructors store the input in asn1Content and
 * call decodeFields, which walks every component by tag. toASN1Object writes the fields that are
 * set in the order [0], [1] and replaces asn1Content with the result.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.PublicKeyInfo;

public class KeyUpdateReqContent implements PKIBody {
   private int version = 0;
   private ASN1 asn1Content;
   private PublicKeyInfo protocolEncryptionKey;
   private FullCertTemplates fullCertTemplates;
   private static String[] decodedStrings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   public KeyUpdateReqContent() {
   }

   public KeyUpdateReqContent(ASN1Object asn) throws CodingException {
      this.asn1Content = new ASN1(asn);
      if (this.asn1Content != null) {
         this.decodeFields();
      }

   }

   public KeyUpdateReqContent(byte[] derBytes) throws CodingException {
      this.asn1Content = new ASN1(derBytes);
      if (this.asn1Content != null) {
         this.decodeFields();
      }

   }

   /**
    * index and i start equal and each advances once for every component that does not throw, so
    * getComponentAt(index) reads the same component as tmp. Any tag other than 0 or 1 throws, and
    * a repeated tag overwrites the earlier value. Example: [1]{templates} alone leaves the key
    * null, and an empty sequence leaves both fields null.
    */
   private void decodeFields() throws CodingException {
      int index = 0;

      for(int i = 0; i < this.asn1Content.countComponents(); ++i) {
         ASN1Object tmp = this.asn1Content.getComponentAt(i);
         if (tmp.getAsnType().getTag() == 0) {
            // getValue unwraps the tagged content before PublicKeyInfo parses it.
            this.protocolEncryptionKey = new PublicKeyInfo((ASN1Object)this.asn1Content.getComponentAt(index++).getValue());
         } else {
            if (tmp.getAsnType().getTag() != 1) {
               throw new CodingException(decodedStrings[2]);
            }

            // The template list is taken from inside tag [1], not directly from the component.
            this.fullCertTemplates = new FullCertTemplates((ASN1Object)this.asn1Content.getComponentAt(index++).getValue());
         }
      }

   }

   /**
    * Always emits [0] before [1], whatever order the input had. If neither field is set, the
    * result is an empty sequence.
    */
   public ASN1Object toASN1Object() throws CodingException {
      SEQUENCE sequence = new SEQUENCE();
      if (this.protocolEncryptionKey != null) {
         sequence.addComponent(new ContextSpecific(0, this.protocolEncryptionKey.toASN1Object()));
      }

      if (this.fullCertTemplates != null) {
         sequence.addComponent(new ContextSpecific(1, this.fullCertTemplates.toASN1Object()));
      }

      this.asn1Content = new ASN1(sequence);
      return sequence;
   }

   public PublicKeyInfo getProtocolEncryptionKey() {
      return this.protocolEncryptionKey;
   }

   public void setProtocolEncryptionKey(PublicKeyInfo value) {
      this.protocolEncryptionKey = value;
   }

   public FullCertTemplates getFullCertTemplates() {
      return this.fullCertTemplates;
   }

   public void setFullCertTemplates(FullCertTemplates value) {
      this.fullCertTemplates = value;
   }

   public String toString() {
      StringBuffer sb = new StringBuffer();
      if (this.protocolEncryptionKey != null) {
         sb.append(decodedStrings[1]);
         sb.append(this.protocolEncryptionKey.toString());
      }

      // Each section is printed only when its field is set, so an empty instance yields an empty
      // string.
      if (this.fullCertTemplates != null) {
         sb.append(decodedStrings[0]);
         sb.append(this.fullCertTemplates.toString());
      }

      return sb.toString();
   }

   private static char[] toXorChars(String method) {
      char[] chars = method.toCharArray();
      if (chars.length == 1) {
         int first = 0;
         chars[first] = (char)(chars[first] ^ 120);
      }

      return chars;
   }

   /**
    * XORs each character in place with the key for its index modulo 5 (78, 80, 108, 32, 120), then
    * interns the result.
    */
   private static String xorDecode(char[] chars) {
      int length = chars.length;

      for(int idx = 0; idx < length; ++idx) {
         chars[idx] = (char)(chars[idx] ^ switch(idx % 5) {
            case 0 -> 78;
            case 1 -> 80;
            case 2 -> 108;
            case 3 -> 32;
            default -> 120;
         });
      }

      return (new String(chars)).intern();
   }
}
