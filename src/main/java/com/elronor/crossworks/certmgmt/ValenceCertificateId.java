/*
 * A certificate id type whose getPrefix returns its own literal, so its generated and validated
 * ids follow the SecurityId prefix rules.
 */
package com.elronor.crossworks.certmgmt;

public class ValenceCertificateId extends CertificateId {
   protected static final String PREFIX = "";
   static final long serialVersionUID = -4011023100113764962L;

   public ValenceCertificateId() {
   }

   /**
    * Protected, so callers outside this package and its subclasses can obtain only freshly
    * generated ids.
    */
   protected ValenceCertificateId(String id) {
      super(id);
   }

   @Override
   protected String getPrefix() {
      return "";
   }
}
