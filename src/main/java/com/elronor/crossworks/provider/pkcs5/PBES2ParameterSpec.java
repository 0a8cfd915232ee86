/*
 * Read-only holder pairing the key-derivation-function and encryption-scheme identifiers that
 * PBES2Parameters accepts and returns; both are stored as passed, with no null check.
 */
package com.elronor.crossworks.provider.pkcs5;

import com.elronor.crossworks.AlgorithmIdentifier;

import java.security.spec.AlgorithmParameterSpec;

public class PBES2ParameterSpec implements AlgorithmParameterSpec {
   private AlgorithmIdentifier keyDerivationFunc;
   private AlgorithmIdentifier encryptionScheme;

   public PBES2ParameterSpec(AlgorithmIdentifier kdf, AlgorithmIdentifier encryptionScheme) {
      this.keyDerivationFunc = kdf;
      this.encryptionScheme = encryptionScheme;
   }

   public AlgorithmIdentifier getKeyDerivationFunc() {
      return this.keyDerivationFunc;
   }

   public AlgorithmIdentifier getEncryptionScheme() {
      return this.encryptionScheme;
   }
}
