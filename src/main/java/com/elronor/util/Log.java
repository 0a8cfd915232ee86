/*
 * Writes timestamped log lines to up to four sinks at once: the console, a rotating log file, a
 * rotating error file and a caller-supplied output stream. Each message passes through the level
 * filter and prefix building in log() and is then handed to every enabled sink. Instances come
 * from the constructors or from createInstance(), which caches one Log per properties-file path or
 * caller key. The static instance returned by getInstance() is only what setInstance() last
 * stored. Property names, date patterns and console texts all come from the messages table.
 */
package com.elronor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

//*************************************************************************************************//
//* The purpose of this class is to provide logging abilities.								  	  *//
//*************************************************************************************************//
public class Log implements Logger {

  // Logging constants
  private static String[] messages = {
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars(""))
  };

	/**
	 * Lower numbers are more severe, and a message is written only when its level is at or below
	 * logLevel.
	 */
	public static final int LOG_DEBUG = 4; 
	public static final int LOG_INFO = 3; 
	public static final int LOG_ERROR = 2;
	public static final int LOG_FATAL = 1;
	
	// Static members - holds instance of this singleton
	private static Log instance = null;

	// Instances keyed by properties file path or key
	private static Hashtable instances = new Hashtable();

	/**
	 * The base path for rotation; rotated files append an index to this path's string form.
	 */
	private File		logFile			=null;							// Base file location
	private File		errorBasePath		=null;							// Base error file location
	private File		currentLogFile =null;				// Log file currently written
	private File		currentErrorFile=null;				// Error file currently written
	private OutputStream stream			=null;							// Output stream to print to
		
	// Private booleans
	private boolean consoleEnabled		=true;
    /**
     * Set true by openLogFile() and false by closeFile() or by a failed open, so it also tells
     * whether writer can be used.
     */
    private boolean fileEnabled			=false;
  private boolean streamEnabled		=false;
	private boolean threadNameEnabled	=false;
	private boolean timeStampEnabled	=true;
	private boolean millisecondsEnabled	=false;
	private boolean classNameEnabled	=false;
	private boolean keepErrorsEnabled	=false;

	/**
	 * With the default of LOG_INFO, debug messages (level 4) are dropped while info, error and
	 * fatal pass.
	 */
	private int logLevel = LOG_INFO;
	
	// File I/O
    private  PrintWriter writer	=null;

	// File wrap counters
	private int logFileIndex		=0;
	private int errorFileIndex	=0;
	private int linesWritten		=0;
	private int errorLinesWritten	=0;
	
	// File I/O constants - can be modified at runtime
	private int maxFileLines	=50000;							// Checked before each write
	/**
	 * Rotated file indexes cycle from 1 up to this value. The unsuffixed base file is only used
	 * before the first rotation.
	 */
	private int highestWrapNum	=2;								// Number of wrapped files
																//		before over-writing the first

  public Log() { }


    /**
     * Each setting is read under a property name taken from the messages table, and an absent
     * property keeps the field default. Non-numeric wrap or line counts are silently ignored. A
     * log file property opens that file at once, through setLogFile().
     */
    public Log(Properties props)
  {
		// Log file
      String file = props.getProperty(messages[12]);
      if (null != file)
      {
			setLogFile(new File(file));
		}
		// Error file
		String errorFile = props.getProperty(messages[16]);
		if (null != errorFile)
			{
			keepErrors(new File(errorFile));
		}
		// Log level
    String levelStr = props.getProperty(messages[13]);
		if (null != levelStr)
			{
			setLogLevel(levelStr);
		}
		// Highest wrap number
    String wrapNumStr = props.getProperty(messages[9]);
		if (null != wrapNumStr)
			{
			try {
				setHighestWrapNum(Integer.parseInt(wrapNumStr));
      } catch(NumberFormatException e) {}
		}
		// Maximum lines per file
    String maxLinesStr = props.getProperty(messages[14]);
		if (null != maxLinesStr)
			{
			try {
				setMaxFileLines(Integer.parseInt(maxLinesStr));
      } catch(NumberFormatException e) {}
		}
		// Show class name
    String propStr = props.getProperty(messages[10]);
		if (null != propStr)
			{
			useClassName(isAffirmative(propStr));
		}
		// Use console
    propStr = props.getProperty(messages[18]);
		if (null != propStr)
			{
			useConsole(isAffirmative(propStr));
		}
		// Use thread name
    propStr = props.getProperty(messages[11]);
		if (null != propStr)
			{
			useThreadName(isAffirmative(propStr));
		}
		// Show time stamp
    propStr = props.getProperty(messages[17]);
		if (null != propStr)
			{
			useTimeStamp(isAffirmative(propStr));
		}
		// Use milliseconds in time stamp
    propStr = props.getProperty(messages[15]);
		if (null != propStr)
			{
			useMilliseconds(isAffirmative(propStr));
		}
	}

    /**
     * The stream is stored but streamEnabled stays false, so nothing is written to it until
     * useStream(true) is called.
     */
    public Log(OutputStream outStream)
  {
		stream = outStream;
	}

    public Log(File logFile)
  {
		setLogFile(logFile);
	}

    public Log(File logFile, OutputStream outStream)
  {
		setLogFile(logFile);
		stream = outStream;
	}
	
  
	/**
	 * A second call is harmless, because the fileEnabled check returns before writer is touched
	 * again.
	 */
	public void closeFile()
  {
		if (false == fileEnabled)
      return;
		writer.close();
		fileEnabled = false;
	}

    /**
     * Synchronized so two threads asking for the same path share one cached Log instead of each
     * loading the file.
     */
    public static synchronized Log createInstance(File propFile) throws FileNotFoundException, IOException
  {
		String filePath = propFile.getPath();
		Log instance = (Log) instances.get(filePath);
		if (null != instance)
      return instance;
    InputStream inStream;
		// A bare file name with no parent directory is looked up as a system class path resource;
		// anything else is opened from the file system.
		if (null == propFile.getParent())
			{
      inStream = ClassLoader.getSystemResourceAsStream(filePath);
      if (null == inStream)
				{
				throw new IOException(messages[0] + filePath);
			}
		}
      else
			{
			inStream = new FileInputStream(filePath);
		}
		Properties props = new Properties();
		props.load(inStream);
		inStream.close();
		instance = new Log(props);
		instances.put(filePath, instance);
		return instance;
  }

  /**
   * The key is only used for caching. If a Log already exists for the key, the props passed in are
   * ignored.
   */
  public static synchronized Log createInstance(Properties props, String key)
  {
		Log instance = (Log) instances.get(key);
		if (null != instance)
      return instance;
		instance = new Log(props);
		instances.put(key, instance);
		return instance;
	}

  public void debug(Throwable t)
  {
	  debug(stackTraceToString(t));
	}

    public void debug(String str)
  {
		log(LOG_DEBUG, str);
	}

    public void error(Throwable t)
  {
		error(stackTraceToString(t));
	}

    public void error(String str)
  {
		log(LOG_ERROR, str);
	}

    public void fatal(Throwable t)
  {
		fatal(stackTraceToString(t));
	}

    public void fatal(String str)
  {
		log(LOG_FATAL, str);
	}

    public int getHighestWrapNum()
  {
		return highestWrapNum;
	}

    /**
     * createInstance() does not set this field, so the result is null until setInstance() is
     * called.
     */
    public static Log getInstance()
  {
		return instance;
	}

    public int getMaxFileLines()
  {
		return maxFileLines;
	}
	
    /**
     * Moves to the next error file index, wrapping back to 1 after highestWrapNum.
     */
    private void rotateErrorFile()
  {
		errorFileIndex ++;
		if (errorFileIndex > highestWrapNum)
			{
			errorFileIndex = 1;
		}
    currentErrorFile = new File(errorBasePath + "" + errorFileIndex);
	}

    private void rotateLogFile()
  {
		logFileIndex ++;
		if (logFileIndex > highestWrapNum)
			{
			logFileIndex = 1;
		}
    // With a logFile of "app.log" and highestWrapNum 2, successive rotations write "app.log1",
    // "app.log2", then "app.log1" again.
    currentLogFile = new File(logFile + "" + logFileIndex);
  }

  /**
   * Only the first character counts, without regard to case: "yes" and "True" give true and "no"
   * gives false. An empty string makes charAt throw StringIndexOutOfBoundsException.
   */
  private static boolean isAffirmative(String yesOrNo)
  {
		char c = Character.toUpperCase(yesOrNo.charAt(0));
      return ('Y' == c) || ('T' == c);
	}

    private String stackTraceToString(Throwable t)
  {
		StringWriter innerWriter = new StringWriter();
		t.printStackTrace(new PrintWriter(innerWriter));
		return innerWriter.toString();
	}

  /**
   * A new SimpleDateFormat is built on every call, so concurrent callers never share one formatter
   * instance.
   */
  public String getTimeStamp()
  {
		SimpleDateFormat format;
    if (millisecondsEnabled)
			{
      format = new SimpleDateFormat(messages[3]);
    } else {
      format = new SimpleDateFormat(messages[2]);
		}
		return format.format(new Date());
	}

  public void info(Throwable t)
  {
	  info(stackTraceToString(t));
	}

    public void info(String str)
  {
		log(LOG_INFO, str);
	}
	
    /**
     * Creates any missing parent directories first. A mkdirs failure is only printed to the
     * console, and the open is still attempted.
     */
    private void setLogFile(File inputFile)
  {
		String inputParent = inputFile.getParent();
	
		// Create directory if not already there.
		if (null != inputParent)
			{
			File directory = new File(inputParent);
			if ((null != directory) && (false == directory.exists()))
				{
				boolean success = directory.mkdirs();
				if (false == success)
					{
          System.out.println(messages[4] + directory);
				}
			}
		}
	
		// Set file
		currentLogFile = inputFile;
		logFile = inputFile;
		openLogFile();
	}

  /**
   * Only records the target. The error file is opened and closed for each message in
   * writeErrorFile().
   */
  public void keepErrors(File newErrorFile)
  {
			keepErrorsEnabled = true;
			errorLinesWritten = 0;
			currentErrorFile = newErrorFile;
			errorBasePath = newErrorFile;
	}

    /**
     * Prefixes are added in a fixed order: time stamp, thread name, then class name, each followed
     * by a space.
     */
    private void log(int level, String str)
  {
		// With logLevel at LOG_ERROR (2), error(...) at level 2 passes and info(...) at level 3
		// returns here.
		if (level > logLevel)				// Check at the top for quick escape
      return;
		
		String threadName = "";
		String className = "";
		String timeStamp = "";

		// Build debug message if required.
		if (timeStampEnabled)
			{
			timeStamp = getTimeStamp() + ' ';
		}
		if (threadNameEnabled)
			{
			threadName = Thread.currentThread().getName() + ' ';
		}
		if (classNameEnabled)
			{
			className = getClass().getName() + ' ';
		}

		// Log the message
		String message = timeStamp + threadName + className + str;
		if (consoleEnabled)
			{
			System.out.println(message);
		}
    if (fileEnabled)
			{
			writeLogFile(message);
		}
		// Show errors and fatals as both log and error
		if ((keepErrorsEnabled) && (level <= LOG_ERROR))
			{		
			// Error and fatal messages are written here in addition to the normal log file, so
			// they appear in both.
			writeErrorFile(message);
		}
		// Output stream
    if (streamEnabled)
			{
			writeStream(message);
		}
	}
	
	
    /**
     * Opens the current error file in append mode and closes it after one line, so the file is
     * never held open between messages. If the open fails, the exception and the message go to the
     * console instead.
     */
    private void writeErrorFile(String message)
  {
		if (errorLinesWritten >= maxFileLines)
			{
			rotateErrorFile();
		}
		
		PrintWriter printer;
		try {
      FileOutputStream outStream = new FileOutputStream(currentErrorFile.getPath(), true);		// True = append mode
      printer = new PrintWriter(outStream);
    } catch(IOException e) {
		    System.out.println(e.toString());
	        System.out.println(message);
			return;
		}
    printer.println(message);
    printer.close();
		errorLinesWritten ++;
	}
	
    /**
     * Once linesWritten reaches maxFileLines, the writer is closed, the index advanced and the
     * next file opened; openLogFile() resets linesWritten to 0.
     */
    private void writeLogFile(String message)
  {
		if (linesWritten >= maxFileLines)
			{
			closeFile();
			rotateLogFile();
			openLogFile();
		}
    writer.println(message);
    linesWritten ++;
	}
	
    private void writeStream(String message)
  {
		// getBytes() with no argument encodes with the platform default charset.
		byte[] bytes = (message + '\n').getBytes();
		try {
			stream.write(bytes);
    } catch(IOException e) {
      System.out.println(e.toString());
		      // After a write failure the stream is dropped and disabled, so later messages do not
		      // try it again.
		      stream = null;
		streamEnabled = false;
		}
	}
	
	/**
	 * FileOutputStream is opened without append, so any existing content in the target file is
	 * replaced. The PrintWriter's auto-flush makes each println reach the file immediately.
	 */
	private void openLogFile() {
    fileEnabled = true;
    linesWritten = 0;

		try {
      FileOutputStream fileStream = new FileOutputStream(currentLogFile);

      writer = new PrintWriter(fileStream, true);
    } catch (IOException e) {
		System.out.println(e.toString());
		  writer = null;
		fileEnabled = false;
		}
	}

    /**
     * Ignored, apart from a console message, once any log file has been set, so a running log file
     * cannot be switched here.
     */
    public void setFile(File theLogFile)
  {
		if (null != logFile)
			{
      System.out.println(messages[1]);
	        return;
	    }
	    setLogFile(theLogFile);
	}

    public void setHighestWrapNum(int highest)
  {
		highestWrapNum = highest;
	}

    public static void setInstance(Log _instance)
  {
		instance = _instance;
	}

  private void setLevelValue(int level )
  {
    logLevel = level;
  }

    /**
     * The name is trimmed and upper-cased, then compared with four level names from the messages
     * table. An unknown name still sets the level to LOG_INFO but returns false.
     */
    public boolean setLogLevel(String levelStr)
  {
		boolean isNameCorrect = true;
		levelStr = levelStr.trim().toUpperCase();
		int levelInt;
		
      if (levelStr.equals(Log.messages[8]))
        levelInt = LOG_FATAL;
      else if (levelStr.equals(Log.messages[7]))
        levelInt = LOG_ERROR;
      else if (levelStr.equals(Log.messages[6]))
        levelInt = LOG_INFO;
      else if (levelStr.equals(Log.messages[5]))
        levelInt = LOG_DEBUG;
      else {
		    isNameCorrect = false;
		levelInt = LOG_INFO;
      }
		setLevelValue(levelInt);
		return isNameCorrect;
	}

    public void setMaxFileLines(int maxLines)
  {
		maxFileLines = maxLines;
	}

    public boolean useClassName()
  {
		return classNameEnabled;
	}

    public void useClassName(boolean value)
  {
		classNameEnabled = value;
	}

    public boolean useConsole()
  {
		return consoleEnabled;
	}

    public void useConsole(boolean value)
  {
		consoleEnabled = value;
	}

    public boolean useFile()
  {
		return fileEnabled;
	}

    public void useFile(boolean value)
  {
    // Without an open writer the flag cannot be switched, in either direction.
    if (null == writer)
      return;
		fileEnabled = value;
	}
	
    public boolean useMilliseconds()
  {
		return millisecondsEnabled;
	}

    public void useMilliseconds(boolean value)
  {
		millisecondsEnabled = value;
	}

    public boolean useStream()
  {
		return streamEnabled;
	}

    public void useStream(boolean value)
  {
    // Enabling is refused when no stream was supplied, which keeps writeStream() from writing to
    // null.
    if (null == stream)
      return;
		streamEnabled = value;
	}

    public boolean useThreadName()
  {
		return threadNameEnabled;
	}

    public void useThreadName(boolean value)
  {
		threadNameEnabled = value;
	}

    public boolean useTimeStamp()
  {
		return timeStampEnabled;
	}

    public void useTimeStamp(boolean value)
  {
		timeStampEnabled = value;
	}

  /**
   * A one-character string has its character XORed with 'b'; any other length is returned
   * unchanged.
   */
  private static char [ ] toXorChars(final java.lang.String toEncode)
  {
    char [ ] asChars = toEncode.toCharArray( );
    if(asChars.length == 1 )
    {
      asChars[0] ^= (byte)'b';
      return asChars;
    }
    
    return asChars;
  }
  
  /**
   * XORs each character in place with one of five key values chosen by index modulo 5, then
   * returns the interned string.
   */
  private static java.lang.String decrypt(final char thekey[ ])
  {
    int length = thekey.length;
    char buffer[] = thekey;
    for(int index = 0; length >index; ++index)
      buffer[index] ^= (byte)
      ((index %  5
       ==
       0)
        ?
        39:((index %  5
             ==
             1)
             ?
             70:((index %  5
                  ==
                  2)
                  ?
                  45:((index %  5
                       ==
                       3)
                       ?
                       36:'b'))));
    return (new java.lang.String(buffer)).intern();
  }
}
