package com.elronor.util.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Refreshes directories periodically.  By default, this class does a
 * refresh every hour.  Another configurable setting is a set of directory objects
 * which are referreshed. For each directory, this class sets its modification time
 * attribute to the current in addition to peforming a list operation for its subfiles.
 *
 */
public class DirectoryRefresher implements Runnable {

  /**
   * Default refresh period, in milliseconds
   */
  public static long DEFAULT_REFRESH_PERIOD = (long) (60 * 1000 * 60);
  
  /**
   * Logging facility
   */
  private static final Logger logger = Logger.getLogger(decodeString(toCipherChars("")));
  
  /**
   * Singleton instance for this class
   */
  private static DirectoryRefresher instance = null;
  
  /**
   * Refresh period used by this runnable, in milliseconds
   */
  private long refreshPeriod = DEFAULT_REFRESH_PERIOD;
  
  /**
   * Thread running this runnable
   */
  private Thread thread;
  
  /**
   * Set of directories refereshed by this class
   */
  private Set directories = new HashSet();

  /**
   * Flag indicating if this runnable is running or not
   */
  private boolean running = true;

  /**
   * Gets the singleton instance for this class.
   * 
   * @return the singleton instance
   */
  public static synchronized DirectoryRefresher getInstance() {
    
    if (instance == null) {
      instance = new DirectoryRefresher();
    }
    return instance;
  }
  
  /**
   * Resets the singleton instance.
   */
  public static synchronized void resetInstance () {
    if (instance != null) {
      instance.shutdown();
      instance = null;
    }
  }

  /**
   * Sets the refresh period this runnable uses in milliseconds.
   * 
   * @param period
   *            refresh period in milliseconds
   */
  public synchronized void setRefreshPeriod(long period) {
    logger.debug(strings[19] + period + strings[18]);
    refreshPeriod = period;
    thread.interrupt();
  }

  /**
   * Gets the refresh period this runnable uses in milliseconds.
   * 
   * @return refereshPeriod refresh period in milliseconds
   */
  public synchronized long getRefreshPeriod() {
    return refreshPeriod;
  }
  
  /**
   * Adds a directory to the list of directories refershed by this class.
   * 
   * @param directory
   *            the directory to be added
   * @return <code>true</code> if the directory was added successfully;
   *         <code>false</code> otherwise
   * @exception IllegalArgumentException
   *                if the directory added either is null or is not a
   *                directory
   */
  public synchronized boolean add(File directory) {
    
    if (directory == null) {
      throw new IllegalArgumentException(strings[10]);
    } else if (!directory.isDirectory()) {
      throw new IllegalArgumentException(strings[9] + directory + strings[8]);
    } else {

      boolean result = directories.add(directory);
      logger.debug((result ? strings[7] : strings[6]) + strings[0] 
          + directory + strings[5]);

      return result;
    }
  }
  
  /**
   * Removes a directory from the list of directories refershed by this class.
   * 
   * @param directory
   *            the directory to be removed
   * @return <code>true</code> if the directory was removed successfully;
   *         <code>false</code> otherwise
   * @exception IllegalArgumentException
   *                if the directory to be removed is null
   */
  public synchronized boolean remove(File directory) {
    
    if (directory == null) {
      throw new IllegalArgumentException(strings[1]);
    } else {

      boolean result = directories.remove(directory);
      logger.debug((result ? strings[4] : strings[3]) 
          + strings[0] + directory + strings[2]);

      return result;
    }
  }
  
  /**
   * Refresh all directories refershed by this class.
   */
  public synchronized void refresh() {

    logger.debug(strings[14]);
    
    long current = System.currentTimeMillis();
    
    // iterate through set of directories 
    Iterator i = directories.iterator();
    while (i.hasNext()) {
      
      File dir = (File)i.next();
      
      // reset the modified time for directory to current time
      if (dir.isDirectory()) { 
        try {

          if (dir.setLastModified(current)) {
            logger.debug(strings[15] + dir);
          } else {
            logger.warn(strings[12] + dir);
          }
          // perform a list operation to access the directory  
          dir.list(new FilenameFilter() {
            
            public boolean accept (File dir, String name) {
              // do nothing
              return false;
            }
          });
          logger.debug(strings[11] + dir);
        } catch (Exception ex) {
          logger.warn(strings[17] + dir, ex);
        }
      // skip entries which are not directories
      } else {
        logger.warn(strings[16] + dir + strings[13]);
      }
    }
  }

  /**
   * Runs this runnable. This method is called when this runnable is started.
   */
  public void run() {
    
    logger.debug(strings[22]);
    
    while (running) {
        
      try {
        Thread.sleep(refreshPeriod);
      } catch (InterruptedException ex) {
        logger.debug(strings[20], ex);
      }
      if (running) refresh();
    }
    logger.debug(strings[21]);
  }
  
  /**
   * Hidden Constructor.
   */
  private DirectoryRefresher() {
    thread = new Thread(this, strings[23]);
    thread.start();
  }
  
  /**
   * Gracefully shutdown the runnable.
   */
  private synchronized void shutdown() {
    running = false;
    thread.interrupt();
    thread = null;
  }

/**
 * Applies the single-character XOR used for one-character strings.
 */private static char[] toCipherChars(String str) {
	 char[] chars = str.toCharArray();
	 if (chars.length == 1) {
		 chars[0] = (char)(chars[0] ^ 103);
	 }
	 return chars;
}

/**
 * Decodes an obfuscated string with a repeating five-value XOR key.
 */private static String decodeString(char[] chars) {
	 char[] output = chars;
	 for (int i = 0, n = output.length; i < n; ++i)
		 output[i] = (char)(output[i] ^ (i % 5 == 0 ? 56 : i % 5 == 1 ? 2 : i % 5 == 2 ? 87 : i % 5 == 3 ? 61 : 103));
	 return new String(output).intern();
}


private static String[] strings = {
		/*  0*/ decodeString(toCipherChars("")),
		/*  1*/ decodeString(toCipherChars("")),
		/*  2*/ decodeString(toCipherChars("")),
		/*  3*/ decodeString(toCipherChars("")),
		/*  4*/ decodeString(toCipherChars("")),
		/*  5*/ decodeString(toCipherChars("")),
		/*  6*/ decodeString(toCipherChars("")),
		/*  7*/ decodeString(toCipherChars("")),
		/*  8*/ decodeString(toCipherChars("")),
		/*  9*/ decodeString(toCipherChars("")),
		/*  10*/ decodeString(toCipherChars("")),
		/*  11*/ decodeString(toCipherChars("")),
		/*  12*/ decodeString(toCipherChars("")),
		/*  13*/ decodeString(toCipherChars("")),
		/*  14*/ decodeString(toCipherChars("")),
		/*  15*/ decodeString(toCipherChars("")),
		/*  16*/ decodeString(toCipherChars("")),
		/*  17*/ decodeString(toCipherChars("")),
		/*  18*/ decodeString(toCipherChars("")),
		/*  19*/ decodeString(toCipherChars("")),
		/*  20*/ decodeString(toCipherChars("")),
		/*  21*/ decodeString(toCipherChars("")),
		/*  22*/ decodeString(toCipherChars("")),
		/*  23*/ decodeString(toCipherChars("")),

};


} // class DirectoryRefresher
