/*
 * Base for serializable identifiers whose string form must begin with a prefix that each subclass
 * supplies. The no-arg constructor asks the generator for a fresh GUID built from getPrefix, while
 * the String constructor checks a given id before storing it. equals, hashCode and toString all
 * work from the single id field. Both constructors call the overridable getPrefix (and the no-arg
 * one calls getGenerator) before any subclass constructor body runs, so those overrides must not
 * depend on subclass fields.
 */
package com.elronor.crossworks.certmgmt;

import com.dalrolia.util.StringUtil;
import com.elronor.util.GUIDGenerator;

import java.io.Serializable;

public abstract class SecurityId implements Serializable {
   protected String id;
   static final long serialVersionUID = -1730864436960652242L;
   /**
    * Message fragments for the String constructor's exceptions, built once at class load and
    * picked by index.
    */
   private static String[] encodedStrings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

   public SecurityId() {
      this.id = this.createId();
   }

   /**
    * Rejects null, empty or blank ids first, then any id where the prefix is not at index 0. For
    * example, with prefix "X" the id "X-1" is kept, while "AX-1" is rejected because indexOf
    * returns 1.
    */
   public SecurityId(String id) {
      if (StringUtil.isNullEmptyOrBlank(id)) {
         throw new IllegalArgumentException(encodedStrings[0] + id + "");
      } else if (id.indexOf(this.getPrefix()) != 0) {
         throw new IllegalArgumentException(encodedStrings[2] + id + encodedStrings[1] + this.getPrefix() + "");
      } else {
         this.id = id;
      }
   }

   protected String createId() {
      return this.getGenerator().getGUID(this.getPrefix());
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      } else {
         // Requires the exact same runtime class, so two different subclasses holding the same id
         // string are unequal. hashCode uses only id, which keeps it consistent with this test.
         return !obj.getClass().equals(this.getClass()) ? false : this.id.equals(((SecurityId)obj).id);
      }
   }

   @Override
   public String toString() {
      return this.id;
   }

   /**
    * Overridable so a subclass can supply another generator for createId.
    */
   protected GUIDGenerator getGenerator() {
      return GUIDGenerator.getInstance();
   }

   protected abstract String getPrefix();

   @Override
   public int hashCode() {
      return this.id.hashCode();
   }

    /**
     * Alters only a one-character input, by XOR on its single char; other input is returned
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] value = str.toCharArray();
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 77);
        }
        return value;
   }

    /**
     * XORs each char in place with one of five keys cycling by index mod 5 and returns the
     * interned String.
     */
    private static String decodeString(char[] value) {
        for(int i = 0; i < value.length; ++i)
            switch (i % 5) {
        case 0:
            value[i] = (char)(value[i] ^ 64);
            break;
        case 1:
            value[i] = (char)(value[i] ^ 109);
            break;
        case 2:
            value[i] = (char)(value[i] ^ 126);
            break;
        case 3:
            value[i] = (char)(value[i] ^ 59);
            break;
        case 4:
            value[i] = (char)(value[i] ^ 77);
            break;
        }
        return new String(value).intern();
   }
}
