/*
 * Supplies a list of cipher-suite names, read from an XML file that FileRegistry locates, through
 * one lazily created shared instance. getInstance builds the instance and loads the document under
 * the class lock; resetInstance drops it so the next getInstance reads the file again. The inner
 * document class runs an XPath query over the parsed file and keeps the string value of each
 * matching node. When the file is missing or cannot be parsed, get returns a shared empty array
 * instead of failing.
 */
package com.elronor.crossworks.ssl;

import com.elronor.util.file.FileRegistry;
import com.elronor.xml.tree.AbstractDocument;
import com.elronor.xml.tree.AbstractDocumentException;
import com.elronor.xml.tree.InvalidDocumentException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.XPath;

public class CipherSuites {
   private static final Logger logger;
   /**
    * Shared zero-length result, also used as the toArray template, so an empty suite list may be
    * this same object.
    */
   private static final String[] emptySuites;
   private static CipherSuites instance;
   private CipherSuitesDocument document;
   private static String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   static {
      logger = Logger.getLogger(xorDecode(toXorChars("")));
      emptySuites = new String[0];
   }

   /**
    * Synchronized on the class, so concurrent first calls create and load only one instance.
    */
   public static synchronized CipherSuites getInstance() {
      if(instance == null) {
         instance = new CipherSuites();
         instance.loadDocument();
      }

      return instance;
   }

   public static synchronized void resetInstance() {
      if(instance != null) {
         // release does nothing here; clearing instance is what forces a reload on the next
         // getInstance.
         instance.release();
         instance = null;
      }

   }

   private CipherSuites() {
   }

   private void release() {
   }

   private void loadDocument() {
      try {
         // The file is looked up by two names from the string table; a null or nonexistent file
         // leaves document null.
         File file = FileRegistry.getInstance().getFile(strings[0], strings[1]);
         if(file != null && file.exists()) {
            this.document = new CipherSuites.CipherSuitesDocument(file);
         } else {
            logger.debug(strings[3]);
         }
      } catch (AbstractDocumentException e) {
         if(logger.isDebugEnabled()) {
            logger.debug(strings[2], e);
         }
      }

   }

   public String[] get() {
      // Returns the document's own array, not a copy, so changes made by a caller affect later
      // calls.
      return this.document == null?emptySuites:this.document.getCipherSuites();
   }

   private static char[] toXorChars(String string) {
      char[] output = string.toCharArray();
      if(output.length == 1) {
         // A one-character string gets an extra XOR with 121 before decoding.
         output[0] = (char)(output[0] ^ 121);
      }

      return output;
   }

   /**
    * XORs each char with a key chosen by index mod 5, cycling 26, 71, 67, 102, 121, then interns
    * the result.
    */
   private static String xorDecode(char[] input) {
      int length = (input).length;

      for(int index = 0; index < length; ++index) {
         char ch = input[index];
         byte key;
         switch(index % 5) {
         case 0:
            key = 26;
            break;
         case 1:
            key = 71;
            break;
         case 2:
            key = 67;
            break;
         case 3:
            key = 102;
            break;
         default:
            key = 121;
         }

         input[index] = (char)(ch ^ key);
      }

      return (new String(input)).intern();
   }

   /**
    * Inner document that reads the cipher suites once, in its constructor, and then only hands
    * back the stored array.
    */
   private class CipherSuitesDocument extends AbstractDocument {
      private String[] cipherSuites;
      static final long serialVersionUID = -5570977541663460190L;
      private static String[] strings = {decode(xorChars("")), decode(xorChars("")), decode(xorChars(""))};

      /**
       * Applies no checks, so any document the superclass accepts is used as is.
       */
      protected void validate() throws InvalidDocumentException {
      }

      public CipherSuitesDocument(File file) throws AbstractDocumentException {
         super(file);
         if(CipherSuites.logger.isDebugEnabled()) {
            CipherSuites.logger.debug(strings[2] + file);
         }

         // Runs right after super(file), reading the suites from the document the superclass
         // holds.
         this.loadCipherSuites();
      }

      public String getSchemaLocation() {
         return null;
      }

      public Namespace getNamespace() {
         return Namespace.NO_NAMESPACE;
      }

      private void loadCipherSuites() {
         XPath xpath = DocumentHelper.createXPath(strings[1]);
         ArrayList suitesList = new ArrayList();
         // The order of the returned node list is kept in the resulting array.
         List result = xpath.selectNodes(this.getDocument());
         Iterator it = result.iterator();

         while(it.hasNext()) {
            Node node = (Node)it.next();
            suitesList.add(node.getStringValue());
         }

         // A zero-length template makes toArray allocate a new String[] of the right size; for
         // example, three nodes give a new array of three. With no nodes it returns emptySuites
         // itself.
         this.cipherSuites = (String[])suitesList.toArray(CipherSuites.emptySuites);
         if(CipherSuites.logger.isDebugEnabled()) {
            CipherSuites.logger.debug(strings[0] + Arrays.toString(this.cipherSuites));
         }

      }

      public String[] getCipherSuites() {
         return this.cipherSuites;
      }

      private static char[] xorChars(String string) {
         char[] output = string.toCharArray();
         if(output.length == 1) {
            output[0] = (char)(output[0] ^ 93);
         }

         return output;
      }

      /**
       * Same XOR scheme with keys 92, 92, 55, 88, 93; xorChars first XORs a single-char string
       * with 93.
       */
      private static String decode(char[] input) {
         int length = (input).length;

         for(int index = 0; index < length; ++index) {
            char ch = input[index];
            byte key;
            switch(index % 5) {
            case 0:
               key = 92;
               break;
            case 1:
               key = 92;
               break;
            case 2:
               key = 55;
               break;
            case 3:
               key = 88;
               break;
            default:
               key = 93;
            }

            input[index] = (char)(ch ^ key);
         }

         return (new String(input)).intern();
      }
   }
}
