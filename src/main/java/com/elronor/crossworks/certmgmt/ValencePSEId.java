/*
 * A PSE id type that converts between an alias and an id: fromAlias prepends a literal, and
 * getAlias removes getPrefix's length from the front of toString.
 */
package com.elronor.crossworks.certmgmt;

public class ValencePSEId extends PSEId {
   public static final String PREFIX = "";
   static final long serialVersionUID = 1962312212005411924L;

   public ValencePSEId() {
   }

   public ValencePSEId(String id) {
      super(id);
   }

   @Override
   protected String getPrefix() {
      return "";
   }

   /**
    * Passes through the SecurityId String constructor, so a blank combined value, or one not
    * starting with getPrefix, throws IllegalArgumentException.
    */
   public static ValencePSEId fromAlias(String alias) {
      return new ValencePSEId("" + alias);
   }

   /**
    * Strips exactly getPrefix().length() leading characters. For ids accepted by the String
    * constructor, those characters are the prefix.
    */
   public String getAlias() {
      return this.toString().substring(this.getPrefix().length());
   }
}
