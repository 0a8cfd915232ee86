/*
 * Request body that holds an optional protocol encryption key and a FullCertTemplates list. Both
 * parsing constructors store the input in asn1Content, and decodeFields then fills the two fields
 * from it. toASN1Object rebuilds the sequence from the fields and also replaces asn1Content. As a
 * result, the cached form matches the fields after each encoding.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.PublicKeyInfo;

public class InitReqContent implements PKIBody {
   private int version = 0;
   /**
    * Holds the last parsed or last encoded form. The parsing constructors set it, and so does
    * toASN1Object.
    */
   private ASN1 asn1Content;
   private PublicKeyInfo protocolEncryptionKey;
   private FullCertTemplates fullCertTemplates;
   private static String[] decodedStrings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   public InitReqContent() {
   }

   public InitReqContent(ASN1Object asn) throws CodingException {
      this.asn1Content = new ASN1(asn);
      if (this.asn1Content != null) {
         this.decodeFields();
      }

   }

   public InitReqContent(byte[] derBytes) throws CodingException {
      this.asn1Content = new ASN1(derBytes);
      this.decodeFields();
   }

   /**
    * Only the first component is tested. If it is context-specific, it is read as the key and
    * index moves to 1. Otherwise index stays 0, and that component is read as the template list.
    * Example: [0]{key}, SEQUENCE fills both fields, while a lone SEQUENCE fills only the
    * templates. Components after the template list are ignored.
    */
   private void decodeFields() throws CodingException {
      int index = 0;
      if (this.asn1Content.getComponentAt(index).isA(ASN.ContextSpecific)) {
         // The tag number is not checked, so any context-specific first component is taken as the
         // key. Its content is unwrapped with getValue.
         this.protocolEncryptionKey = new PublicKeyInfo((ASN1Object)this.asn1Content.getComponentAt(index++).getValue());
      }

      this.fullCertTemplates = new FullCertTemplates(this.asn1Content.getComponentAt(index));
   }

   public ObjectID getContentType() {
      return null;
   }

   public ASN1Object toASN1Object() throws CodingException {
      SEQUENCE sequence = new SEQUENCE();
      if (this.protocolEncryptionKey != null) {
         sequence.addComponent(new ContextSpecific(0, this.protocolEncryptionKey.toASN1Object()));
      }

      // fullCertTemplates is used without a null check here, so it must be set before encoding.
      sequence.addComponent(this.fullCertTemplates.toASN1Object());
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

      sb.append(decodedStrings[0]);
      // As in toASN1Object, the template list is required here.
      sb.append(this.fullCertTemplates.toString());
      return sb.toString();
   }

   private static char[] toXorChars(String method) {
      char[] chars = method.toCharArray();
      if (chars.length == 1) {
         int first = 0;
         chars[first] = (char)(chars[first] ^ 38);
      }

      return chars;
   }

   /**
    * XORs each character in place with the key for its index modulo 5 (17, 19, 108, 68, 38), then
    * interns the result.
    */
   private static String xorDecode(char[] chars) {
      int length = chars.length;

      for(int idx = 0; idx < length; ++idx) {
         chars[idx] = (char)(chars[idx] ^ switch(idx % 5) {
            case 0 -> 17;
            case 1 -> 19;
            case 2 -> 108;
            case 3 -> 68;
            default -> 38;
         });
      }

      return (new String(chars)).intern();
   }
}
