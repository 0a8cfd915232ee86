/*
 * Provides one shared Properties set loaded from a file located through FileRegistry. getInstance
 * creates it lazily under the class lock, and resetInstance drops it so the next getInstance
 * builds a new one and reads the file again. All public constants and private strings are computed
 * at class load by xorToString.
 */
package com.elronor.persistence.util;

import com.elronor.util.file.FileRegistry;

import java.util.Properties;

import org.apache.log4j.Logger;

public class TableSpaceNames extends Properties {

  private static final Logger logger                  = Logger.getLogger(xorToString(toCharBuffer("")));

  public static final String  SMALL                   = xorToString(toCharBuffer(""));

  public static final String  MEDIUM                  = xorToString(toCharBuffer(""));

  public static final String  LARGE                   = xorToString(toCharBuffer(""));

  public static final String  SMALL_TABLE             = xorToString(toCharBuffer(""));

  public static final String  SMALL_INDEX             = xorToString(toCharBuffer(""));

  public static final String  MEDIUM_TABLE            = xorToString(toCharBuffer(""));

  public static final String  MEDIUM_INDEX            = xorToString(toCharBuffer(""));

  public static final String  LARGE_TABLE             = xorToString(toCharBuffer(""));

  public static final String  LARGE_INDEX             = xorToString(toCharBuffer(""));

  private static final String fileName                = xorToString(toCharBuffer(""));

  /**
   * Stays null until the first getInstance and again after resetInstance.
   */
  private static TableSpaceNames instance;
  static final long           serialVersionUID        = -8661866777479725100L;

  private static String       loadFailureMessage      = xorToString(toCharBuffer(""));

  public static synchronized TableSpaceNames getInstance() {
    if (instance == null) {
      instance = new TableSpaceNames();
    }
    return instance;
  }

  /**
   * Callers that already hold the old instance keep using it; only later getInstance calls see a
   * reload.
   */
  public static synchronized void resetInstance() {
    if (instance != null) {
      instance = null;
    }
  }

  /**
   * Failures never escape: a failed registry initialization is ignored so loading is still tried,
   * and any exception while opening or loading the file is logged, leaving an empty or partly
   * filled set.
   */
  private TableSpaceNames() {

    try { // initialize the default file registry; failure is ignored

      FileRegistry.getInstance().initialize(FileRegistry.DEFAULT_FILE_REGISTRY, false);

    } catch (FileRegistry.InitializationException e){
    }

    try {
      load(FileRegistry.getInstance().getFileAsStream(fileName));

    } catch (Exception e) {
      logger.error(loadFailureMessage, e);
    }
  }

  /**
   * Only a single-character input has its one character XORed with 47; any other input is returned
   * unchanged.
   */
  private static char[] toCharBuffer(String clearText) {
      char[] charBuffer = clearText.toCharArray();
      if (charBuffer.length == 1) {
          charBuffer[0] ^= 47;        }
      return charBuffer;
  }
    
  /**
   * XORs each character in place with a key cycling by index mod 5 (75, 58, 125, 29, 47) and
   * returns the interned String.
   */
  private static String xorToString(char[] cipherCharArray) {
        final int bufferLength = cipherCharArray.length;
        for (int i = 0; i < bufferLength; i++) {
            int cipherKeyValue;
            switch (i % 5) {
                case 0:
                    cipherKeyValue = 75;
                    break;
                case 1:
                    cipherKeyValue = 58;
                    break;
                case 2:
                    cipherKeyValue = 125;
                    break;
                case 3:
                    cipherKeyValue = 29;
                    break;
                default:
                    cipherKeyValue = 47;
            }
            cipherCharArray[i] ^= cipherKeyValue;
        }
        return (new String(cipherCharArray)).intern();
  }    
}
