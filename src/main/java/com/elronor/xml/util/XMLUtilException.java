/*
 * Checked exception for the XML helpers; parseDateTime catches and logs its own instances, so only
 * getRootElementNamespacePrefix passes one to callers.
 */
package com.elronor.xml.util;

public class XMLUtilException extends Exception {
   static final long serialVersionUID = 3140603970805772L;

   public XMLUtilException() {
      super("");
   }

   public XMLUtilException(String message) {
      super(message);
   }

   /**
    * Keeps the underlying failure as the cause.
    */
   public XMLUtilException(String message, Throwable nestedException) {
      super(message, nestedException);
   }
}
