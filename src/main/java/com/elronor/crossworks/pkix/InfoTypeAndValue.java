/*
 * Pairs an object identifier with an arbitrary value and encodes the pair as a two-element
 * SEQUENCE. The value is stored as Object, so it can hold either an ASN1Type or an already-built
 * ASN1Object. When encoding, toASN1Object casts the value to ASN1Type.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;

public class InfoTypeAndValue implements ASN1Type {
   protected ObjectID infoType;
   protected Object infoValue;
   private static String[] decodedStrings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   public InfoTypeAndValue(ObjectID type, ASN1Type value) {
      this.infoType = type;
      this.infoValue = value;
   }

   public InfoTypeAndValue(ObjectID type, ASN1Object asn) {
      this.infoType = type;
      this.infoValue = asn;
   }

   public InfoTypeAndValue(ASN1Object asn) throws CodingException {
      this.decode(asn);
   }

   public void decode(ASN1Object asn) throws CodingException {
      // Component 0 is cast directly to ObjectID rather than read through getValue. Component 1 is
      // kept as the raw, undecoded ASN1Object. Any further components are ignored.
      this.infoType = (ObjectID)asn.getComponentAt(0);
      this.infoValue = asn.getComponentAt(1);
   }

   public ASN1Object toASN1Object() throws CodingException {
      SEQUENCE set = new SEQUENCE();
      set.addComponent(this.infoType);
      // Throws ClassCastException if the stored value is not an ASN1Type.
      set.addComponent((ASN1Type)this.infoValue);
      return set;
   }

   public void setType(ObjectID type) {
      this.infoType = type;
   }

   public void setValue(ASN1Object asn) {
      this.infoValue = asn;
   }

   public void setValue(ASN1Type asn) {
      this.infoValue = asn;
   }

   public String toString() {
      return this.toString(false);
   }

   /**
    * Prints the type on one line and the value on the next, each after its label. A null type or
    * value throws NullPointerException here.
    */
   public String toString(boolean print) {
      StringBuffer sb = new StringBuffer();
      sb.append(decodedStrings[1] + this.infoType.toString()).append("\n");
      sb.append(decodedStrings[0] + this.infoValue.toString());
      return sb.toString();
   }

   private static char[] toXorChars(String method) {
      char[] chars = method.toCharArray();
      if (chars.length == 1) {
         int first = 0;
         chars[first] = (char)(chars[first] ^ 44);
      }

      return chars;
   }

   /**
    * XORs each character in place with the key for its index modulo 5 (74, 3, 93, 112, 44), then
    * interns the result.
    */
   private static String xorDecode(char[] chars) {
      int length = chars.length;

      for(int idx = 0; idx < length; ++idx) {
         chars[idx] = (char)(chars[idx] ^ switch(idx % 5) {
            case 0 -> 74;
            case 1 -> 3;
            case 2 -> 93;
            case 3 -> 112;
            default -> 44;
         });
      }

      return (new String(chars)).intern();
   }
}
