/*
 * Holds an ordered list of FullCertTemplate entries. decode wraps each component of the incoming
 * sequence in a FullCertTemplate, keeping their order. toASN1Object hands the list to a SEQUENCE,
 * and toString joins the text of each entry after a fixed prefix.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.util.Vector;

public class FullCertTemplates implements ASN1Type {
   private int version = 0;
   /**
    * The Vector is untyped, but toString casts each element to FullCertTemplate, so an element of
    * any other type throws there.
    */
   private Vector fullCertTemplates = new Vector();
   private static String decodedPrefix = xorDecode(toXorChars(""));

   public FullCertTemplates() {
   }

   public FullCertTemplates(ASN1Object asn) throws CodingException {
      this();
      this.decode(asn);
   }

   /**
    * Appends rather than replaces, so decoding into a non-empty instance keeps the earlier
    * entries. An empty sequence adds nothing.
    */
   public void decode(ASN1Object asn) throws CodingException {
      for(int i = 0; i < asn.countComponents(); ++i) {
         this.fullCertTemplates.addElement(new FullCertTemplate(asn.getComponentAt(i)));
      }

   }

   public ASN1Object toASN1Object() throws CodingException {
      // Passes the live Vector to the SEQUENCE constructor. toASN1Object is not called on each
      // entry here.
      return new SEQUENCE(this.fullCertTemplates);
   }

   public Vector getFullCertTemplates() {
      return this.fullCertTemplates;
   }

   /**
    * Stores the caller's Vector by reference, so later calls to addFullCertTemplate and
    * getFullCertTemplates share it.
    */
   public void setFullCertTemplates(Vector value) {
      this.fullCertTemplates = value;
   }

   public void addFullCertTemplate(FullCertTemplate fullCertTemplate) {
      this.fullCertTemplates.addElement(fullCertTemplate);
   }

   public String toString() {
      StringBuffer sb = new StringBuffer();

      for(int i = 0; i < this.fullCertTemplates.size(); ++i) {
         sb.append(decodedPrefix);
         FullCertTemplate td = (FullCertTemplate)this.fullCertTemplates.elementAt(i);
         sb.append(td.toString());
      }

      return sb.toString();
   }

   private static char[] toXorChars(String method) {
      char[] chars = method.toCharArray();
      if (chars.length == 1) {
         int first = 0;
         chars[first] = (char)(chars[first] ^ 51);
      }

      return chars;
   }

   /**
    * XORs each character in place with the key for its index modulo 5 (85, 26, 106, 47, 51), then
    * interns the result.
    */
   private static String xorDecode(char[] chars) {
      int length = chars.length;

      for(int idx = 0; idx < length; ++idx) {
         chars[idx] = (char)(chars[idx] ^ switch(idx % 5) {
            case 0 -> 85;
            case 1 -> 26;
            case 2 -> 106;
            case 3 -> 47;
            default -> 51;
         });
      }

      return (new String(chars)).intern();
   }
}
