/*
 * Keeps the PBES2 key-derivation and encryption-scheme identifiers as a JCA
 * AlgorithmParametersSpi, and converts them to and from a PBES2ParameterSpec and a DER SEQUENCE.
 * Either engineInit overload fills the two fields, which the encoder, the spec getter and
 * engineToString then read. The encoded form lists the key derivation function first and the
 * encryption scheme second, and decoding reads them in that same order. Overloads taking a format
 * name ignore it.
 */
package com.elronor.crossworks.provider.pkcs5;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class PBES2Parameters extends AlgorithmParametersSpi {
   /**
    * Package-private, so other classes in this package can read or set them directly.
    */
   AlgorithmIdentifier keyDerivationFunc;
   AlgorithmIdentifier encryptionScheme;
   /**
    * Message texts decoded once at class load and picked by index, so the order of entries must be
    * kept.
    */
   private static String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
      // Accepts PBES2ParameterSpec or any subclass as the requested type and builds a new spec
      // from the current fields.
      if(PBES2ParameterSpec.class.isAssignableFrom(paramSpec)) {
         return new PBES2ParameterSpec(this.keyDerivationFunc, this.encryptionScheme);
      } else {
         throw new InvalidParameterSpecException(strings[3] + paramSpec.getName());
      }
   }

   protected String engineToString() {
      StringBuilder buffer = new StringBuilder();
      // StringBuilder.append prints null for an identifier that was never set.
      buffer.append(strings[4]).append(this.keyDerivationFunc);
      buffer.append(strings[5]).append(this.encryptionScheme);
      return buffer.toString();
   }

   protected byte[] engineGetEncoded() throws IOException {
      try {
         SEQUENCE sequence = new SEQUENCE();
         // Order matters: decoding treats component 0 as the key derivation function and component
         // 1 as the scheme.
         sequence.addComponent(this.keyDerivationFunc);
         sequence.addComponent(this.encryptionScheme);
         return DerCoder.encode(sequence);
      } catch (CodingException e) {
         // The CodingException is attached as the cause, so its detail survives inside the
         // IOException.
         IOException ioe = new IOException(strings[2]);
         ioe.initCause(e);
         throw ioe;
      }
   }

   protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
      if(!(paramSpec instanceof PBES2ParameterSpec)) {
         // The rejected spec's class name is appended to the message.
         throw new InvalidParameterSpecException(strings[0] + paramSpec.getClass().getName());
      } else {
         PBES2ParameterSpec spec = (PBES2ParameterSpec)paramSpec;
         this.keyDerivationFunc = spec.getKeyDerivationFunc();
         this.encryptionScheme = spec.getEncryptionScheme();
      }
   }

   protected byte[] engineGetEncoded(String str) throws IOException {
      return this.engineGetEncoded();
   }

   protected void engineInit(byte[] encoded) throws IOException {
      try {
         ASN1Object object = DerCoder.decode(encoded);
         // Each component is wrapped in a new AlgorithmIdentifier; any CodingException from this
         // block becomes an IOException carrying it as the cause.
         this.keyDerivationFunc = new AlgorithmIdentifier(object.getComponentAt(0));
         this.encryptionScheme = new AlgorithmIdentifier(object.getComponentAt(1));
      } catch (CodingException e) {
         IOException ioe = new IOException(strings[1]);
         ioe.initCause(e);
         throw ioe;
      }
   }

   protected void engineInit(byte[] data, String strEncoding) throws IOException {
      this.engineInit(data);
   }

   private static char[] toXorChars(String string) {
      char[] output = string.toCharArray();
      if(output.length == 1) {
         // A one-character string gets an extra XOR with 49 before decoding.
         output[0] = (char)(output[0] ^ 49);
      }

      return output;
   }

   /**
    * XORs each char with a key chosen by index mod 5, cycling 35, 74, 111, 74, 49, then interns
    * the result.
    */
   private static String xorDecode(char[] input) {
      int length = (input).length;

      for(int index = 0; index < length; ++index) {
         char ch = input[index];
         byte key;
         switch(index % 5) {
         case 0:
            key = 35;
            break;
         case 1:
            key = 74;
            break;
         case 2:
            key = 111;
            break;
         case 3:
            key = 74;
            break;
         default:
            key = 49;
         }

         input[index] = (char)(ch ^ key);
      }

      return (new String(input)).intern();
   }
}
