/*
 * Empty PKIBody that is itself an ASN.1 NULL, so toASN1Object returns this same instance.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.NULL;
import com.elronor.crossworks.asn1.ObjectID;

public class NULLBody extends NULL implements PKIBody {
   public ObjectID getContentType() {
      return null;
   }

   public ASN1Object toASN1Object() {
      return this;
   }
}
