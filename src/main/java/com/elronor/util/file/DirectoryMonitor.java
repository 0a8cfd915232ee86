package com.elronor.util.file;

import com.elronor.util.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;

/********************************************************************
 * Polls a directory and reports files that have stopped changing to
 * a <code>DirectoryMonitorListener</code>.
 ********************************************************************/
public class DirectoryMonitor

	implements Runnable {

/** Flag used by <code>stop()</code> to signal running thread. */
  private boolean
    stopped = false;
  
/** File object for directory being monitor. */
  private File
    directory;
  
/** File path for directory being monitor as string. */
  private String
    path;

/** Polling interval in seconds. */
  private long
    interval;
  
/** Whether a missing directory is created. */
  private boolean
    createMissing;
  
/** Whether subdirectories are reported as files. */
  private boolean
    includeDirectories;
  
/** Files found by the last listing. */
  private TreeSet
    files;
  
/** Object which responds to new file events. */
  private DirectoryMonitorListener
    listener;
  
/** Logging facility. */
  private Logger
    logger;

/** Thread running this monitor. */
  private Thread
    thread;

/********************************************************************
 * Creates the monitor and starts its polling thread.
 ********************************************************************/
  public DirectoryMonitor(
      File                     directory_,
      boolean                  createMissing_,
      boolean                  includeDirectories_,
      long                     interval_,
      DirectoryMonitorListener listener_,
      Logger                   logger_) {
    directory = directory_;
    path = directory.getPath();
    createMissing = createMissing_;
    includeDirectories = includeDirectories_;
    interval = interval_;
    listener = listener_;
    logger = logger_;
    logger.info(strings[15] + directory);
    logger.info(strings[17] + interval_ + strings[16]);
    
    thread = new Thread(this);
    thread.start();
  } // constructor
  
/********************************************************************
 * Responds to files that are new by sending and event.  A file is
 * new if it has not changed for "interval" seconds.  The
 * application needs to monitor events and determine what to do with
 * the file.
 ********************************************************************/
  private void notifyNewFiles() {
    
    // if no files, don't bother with the rest
    if (0 == files.size()) {
      return;
    }
    
    long timestamp;
    long size;

    Iterator it = files.iterator();
    while (it.hasNext()) {
      SmartyFile file = (SmartyFile)it.next();
      
      // The file may have been removed since the last listing; skip it.
      if (!file.exists()) {
        logger.debug(strings[5] + file.getName());
        continue; // proceed to next file
      }
      
      timestamp = file.lastModified();
      size = file.length();
      String filename = file.getName();
      logger.debug(strings[8] + filename
          + strings[7] + timestamp
          + strings[4] + size);
           
      if (isStopped()) {
        return; // exit loop
      }
      
      // Detect files that have not changed for "interval"
      if (timestamp == file.savedLastModified() && size == file.savedLength()) {
        logger.debug(strings[6] + filename);
        listener.newFile(file);
      } else {
        logger.debug(strings[9] + filename);
      }
    }
    // The tree set is not refreshed here.  Every new file needs to
    // be handled individually.  listFiles() is called after this
    // in run().
  } // notifyNewFiles()
  
/********************************************************************
 * Creates the monitored directory.
 *
 * @return true if the directory was created
 ********************************************************************/
  private boolean createDirectory() {
    logger.info(strings[13] + directory);
    boolean result = false;
    try {
      result = directory.mkdirs();
      if (!result) {
        logger.error(strings[14] + directory);
      }
    } catch (SecurityException ex) {
      logger.error(ex.toString());
      logger.error(strings[14] + directory);
    }
    return result;
    
  } // createDirectory()

/********************************************************************
 * @return the monitored directory
 ********************************************************************/
  public File getDirectory() {
    return directory;
  }
  
/********************************************************************
 * @return true while the monitor thread is running
 ********************************************************************/
  public boolean isAlive() {
    return thread.isAlive();
  }
  
/********************************************************************
 * Waits for the monitor thread to finish.
 *
 * @param millis the number of milliseconds to wait (0 = to die)
 * @throws SecurityException
 ********************************************************************/
  public void join(long millis) throws SecurityException{
    try {
      thread.join(millis);
    } catch (java.lang.InterruptedException ex) {
      logger.info(strings[11]);
    }
  } // join()
    
/********************************************************************
 * Lists file all files in the directory.  Directories are skipped
 * unless includeDirectories is set.  If the monitor
 * is set to create missing directories then it will be created.
 ********************************************************************/
  private void listFiles() {
    
    files = new TreeSet();
       
    if (!directory.exists()) {
      if (createMissing) {
        logger.info(strings[10] + directory.getPath());
        if (!createDirectory()) return;
      } else {
        return; // can't get file list if directory not found
      }
    }
    
    String[] fileNames = directory.list();
    if (null == fileNames || 0 == fileNames.length) {
      return; // no files in the directory
    }
    
    int size = fileNames.length;
    for (int i = 0; i < size; i++) {
      SmartyFile file = new SmartyFile(path, fileNames[i]);
      // don't add directories to the file list unless includeDirectories is set
      if (includeDirectories || !(file.isDirectory())) {
        files.add(file);
      }
    }
  } // listFiles()
  
/********************************************************************
 * Runs the monitor.  
 *
 * Algorithm
 * <li>Creates a listing of all files
 * <li>Sleeps
 * <li>Check all files to see if they are new
 * <li>Sends events to the listener for all new files.
 * <li>Creates another listing of files to accommodate files that
 * appear or disappear.
 * 
 * The DirectoryMonitor thread stops when the stopped flag is set
 * or when it is interrupted.  The flag can be set publicly by
 * calling stop().
 ********************************************************************/
  public void run() {    
    logger.info(strings[2] + directory);

    listFiles();
    logger.info(strings[3] + files.size());
    
    while (!isStopped()) {
      
      try {
          Thread.sleep(interval * 1000);
      } catch (InterruptedException ex) {
        logger.debug(strings[1]);
        break;
      }
      
      // Send out File Events for the ones that are new
      notifyNewFiles();
      
      // Create another list to handle files being added or deleted
      listFiles();
    } // end while
    
    logger.info(strings[0] + directory);
  } // run()
  
/********************************************************************
 * Stops the file monitor.  
 * 
 * @throws SecurityException
 ********************************************************************/
  public synchronized void stop() throws SecurityException {
    stopped = true;
    try {
      thread.interrupt();
    } catch (SecurityException ex) {
      logger.error(strings[12]);
      logger.error(ex.toString());
      throw ex;
    }
  } // stop()
  
/********************************************************************
 * @return true once stop() has been called
 ********************************************************************/
  private synchronized boolean isStopped() {
    return stopped;
  } // isStopped()

/**
 * Applies the single-character XOR used for one-character strings.
 */private static char[] toCipherChars(String str) {
	char[] chars = str.toCharArray();
	if (chars.length == 1) {
		chars[0] = (char)(chars[0] ^ 121);
	}
	return chars;
}

/**
 * Decodes an obfuscated string with a repeating five-value XOR key.
 */private static String decodeString(char[] chars) {
	char[] output = chars;
	for (int i = 0, n = output.length; i < n; ++i)
	output[i] = (char)(output[i] ^ (i % 5 == 0 ? 91 : i % 5 == 1 ? 116 : i % 5 == 2 ? 87 : i % 5 == 3 ? 14 : 121));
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

};


} // class DirectoryMonitor
