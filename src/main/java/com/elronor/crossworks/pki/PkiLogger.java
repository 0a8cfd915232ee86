package com.elronor.crossworks.pki;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * PkiLogger implements a delegate for the log4j Logger class.
 *
 * @exclude
 *
 */

public class PkiLogger {

   /**
    * The underlying log4j Logger being delegated to by this instance.
    */
   private Logger logger;


   /**
    * Constructs a PkiLogger
    *
    * @param l - The underlying log4j Logger to delegate to.
    *
    */

   protected PkiLogger(Logger l) {
       logger = l;
   }


   /**
    * Get a logger for a supplied name.
    *
    * @param name - The supplied name for a log4j logger.
    * @return     - The corresponding PkiLogger.
    *
    */

   public static PkiLogger getLogger(String name) {
       return new PkiLogger( Logger.getLogger(name) );
   }


   /**
    * Get a logger for a supplied class type.
    *
    * @param clazz - The supplied class type to get a log4j logger for.
    * @return      - The corresponding PkiLogger.
    *
    */

   public static PkiLogger getLogger(Class clazz) {
       return new PkiLogger( Logger.getLogger(clazz) );
   }


   public boolean isDebugEnabled() {
       return(logger.isDebugEnabled());
   }


   public boolean isInfoEnabled() {
       return(logger.isInfoEnabled());
   }


   public void debug(Object message) {
       logger.debug(message);
   }


   public void debug(Object message, Throwable t) {
       logger.debug(message, t);
   }

   /**
    * Writes the given contents to the named file when debug logging is enabled.
    *
    * @param fileName - The file to write to.
    * @param contents - The bytes to write.
    *
    */

   public void debug(String fileName, byte contents[]) {
       FileOutputStream out = null;

       try {
           if (isDebugEnabled()) {
               out = new FileOutputStream(fileName);
               out.write(contents);
               out.close();
           }
       } catch (IOException ex) {
           error(messagePrefix + fileName, ex);
       }
   }


   public void info(Object message) {
       logger.info(message);
   }


   public void info(Object message, Throwable t) {
       logger.info(message, t);
   }


   public void error(Object message) {
       logger.error(message);
   }


   public void error(Object message, Throwable t) {
       logger.error(message, t);
   }


   // Message text is stored XOR-masked.

   private static String messagePrefix = xorDecode(toXorChars(""));

   private static char[] toXorChars(String s) {
       char c[] = s.toCharArray();

       if (c.length == 1) {
           c[0] = (char) (c[0] ^ 0x22);
       }

       return c;
   }

   private static String xorDecode(char[] chars) {
       int length = chars.length;

       for (int i = 0 ; i < length ; i++) {
           int repeatingKey[] = {122, 108, 76, 19, 34};
           chars[i] = (char) (chars[i] ^ repeatingKey[i % 5]);
       }

       return(new String(chars)).intern();
   }
}
