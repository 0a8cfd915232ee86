/*
 * Holds a password-based encryption salt and iteration count as a JCA AlgorithmParametersSpi, and
 * moves them between a PBEParameterSpec, a DER encoding and a readable string. Either engineInit
 * overload fills the two fields, and the other methods read them back. An instance must therefore
 * be initialized before it is encoded, described or exported as a spec. The overloads that take a
 * format name ignore it and delegate to the plain versions.
 */
package com.elronor.crossworks.provider.pkcs12;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

public class PBEParameters extends AlgorithmParametersSpi {
   private byte[] salt;
   private int iterationCount;
   /**
    * Message texts decoded once at class load; each method picks its text by index, so the order
    * of entries must be kept.
    */
   private static String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
      PBEParameterSpec spec = new PBEParameterSpec(this.salt, this.iterationCount);
      // Accepts only PBEParameterSpec or a subclass of it as the requested type; any other class
      // is rejected with its name in the message.
      if(!spec.getClass().isAssignableFrom(paramSpec)) {
         throw new InvalidParameterSpecException(strings[4] + paramSpec.getName());
      } else {
         return spec;
      }
   }

   protected String engineToString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append(strings[3] + this.iterationCount);
      buffer.append(strings[2] + this.salt.length + strings[1] + Util.toString(this.salt, 0, this.salt.length));
      return buffer.toString();
   }

   protected byte[] engineGetEncoded() throws IOException {
      SEQUENCE sequence = new SEQUENCE();
      // A null salt is left out, so the sequence then holds only the INTEGER.
      if(this.salt != null) {
         sequence.addComponent(new OCTET_STRING(this.salt));
      }

      // The iteration count always follows the salt, which is the order engineInit(byte[]) reads
      // back.
      sequence.addComponent(new INTEGER(this.iterationCount));
      return DerCoder.encode(sequence);
   }

   protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
      if(!(paramSpec instanceof PBEParameterSpec)) {
         throw new InvalidParameterSpecException(strings[0]);
      } else {
         PBEParameterSpec spec = (PBEParameterSpec)paramSpec;
         this.salt = spec.getSalt();
         this.iterationCount = spec.getIterationCount();
      }
   }

   protected byte[] engineGetEncoded(String str) throws IOException {
      return this.engineGetEncoded();
   }

   protected void engineInit(byte[] data, String strEncoding) throws IOException {
      this.engineInit(data);
   }

   protected void engineInit(byte[] bytes) throws IOException {
      try {
         ASN1Object object = DerCoder.decode(bytes);
         this.salt = (byte[])object.getComponentAt(0).getValue();
         // Expects the salt as a byte array at position 0 and the count as a BigInteger at
         // position 1.
         this.iterationCount = ((BigInteger)object.getComponentAt(1).getValue()).intValue();
      } catch (CodingException e) {
         // Only a CodingException is converted; its text is appended to the fixed message.
         throw new IOException(strings[5] + e.toString());
      }
   }

   private static char[] toXorChars(String string) {
      char[] output = string.toCharArray();
      // A one-character string gets an extra XOR with 92 before xorDecode runs.
      if(output.length == 1) {
         output[0] = (char)(output[0] ^ '\\');
      }

      return output;
   }

   /**
    * XORs each char in place with a key picked by its index mod 5, cycling 32, 116, 106, 44, 92;
    * for example, index 7 gives 7 % 5 = 2 and key 106. The result is interned.
    */
   private static String xorDecode(char[] input) {
      int length = (input).length;

      for(int index = 0; index < length; ++index) {
         char ch = input[index];
         byte key;
         switch(index % 5) {
         case 0:
            key = 32;
            break;
         case 1:
            key = 116;
            break;
         case 2:
            key = 106;
            break;
         case 3:
            key = 44;
            break;
         default:
            key = 92;
         }

         input[index] = (char)(ch ^ key);
      }

      return (new String(input)).intern();
   }
}
