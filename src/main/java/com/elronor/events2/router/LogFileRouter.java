/*
 * Writes each received event as one text line (timestamp, level, type, metadata text, extended
 * content) to a log file, or to standard output when no file path is configured. A configuration
 * is applied by resetting to defaults and then reading XML attributes, after which the file path
 * is qualified and has its substitution keys replaced. onStart may roll the file, then opens the
 * writer and schedules daily roll tasks; onEvent rolls when the tracked size reaches the limit and
 * then writes. Rolling closes the writer, shifts numbered copies up by one, deletes copies beyond
 * the retention count and reopens. Roll-timer threads and event callers share the writer, size
 * counter and timer, and the methods that change them are synchronized on this instance.
 */
package com.elronor.events2.router;

import com.dalrolia.util.StringUtil;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventLevel;
import com.elronor.events2.metadata.TextMetadataProcessor;
import com.elronor.events2.util.XmlUtil;
import com.elronor.util.Substituter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class LogFileRouter extends OutboundEventRouter {
  private DateFormat dateFormat;
  private File logFile;
  /**
   * Counts characters written (line length plus separator length), not encoded bytes; openLogFile
   * seeds it from the existing file length because the file is opened for appending.
   */
  private long bytesWritten;
  /**
   * Measured once by initialize and added per line in writeLine so the size counter includes line
   * endings.
   */
  private int lineSeparatorLength;
  private PrintWriter writer;
  /**
   * Set in onSetConfiguration from whether filePath is non-blank; when false, output goes to
   * standard output and every rolling step returns early.
   */
  private boolean writesToFile;
  /**
   * Daemon timer created by startRollTimer and cancelled by stopRollTimer; each RollTask schedules
   * its successor on this same timer.
   */
  private java.util.Timer rollTimer;

  // file logging parameters

  /** The path of the file to which events are logged. */
  private String filePath;

  /** Indicates whether the log file is rolled when it is first opened. */
  private boolean rollOnStart;

  /**
   * Indicates whether the log is automatically flushed every time a line is
   * written.
   */
  private boolean autoFlush;

  /** Indicates whether dates and times get logged in a fixed time zone. */
  private boolean fixedTimeZone;

  /**
   * The maximum size of the current log file, in characters. If the size of the
   * log file is exceeded, the current log file is rolled.
   */
  private long maxFileSize;

  /** The maximum number of rolled log files to keep. */
  private int maxRolledFiles;

  /** The maximum length of extended event content to log. */
  private int extendedContentMaxLength;

  /**
   * The time(s) at which the current log file is rolled, each given as hour
   * and minute.
   */
  private String rollSchedule;

  // defaults

  /** The default file path. This is <code>null</code>. */
  private static final String defaultFilePath = null;

  /**
   * The default value indicating whether the log file is rolled on start. This
   * is <code>false</code>.
   */
  private static final boolean DEFAULT_ROLL_ON_START = false;

  /**
   * The default value indicating whether the log is flushed on every line. This
   * is <code>false</code>.
   */
  private static final boolean DEFAULT_AUTO_FLUSH = false;

  /**
   * The default value indicating whether a fixed time zone is used. This is
   * <code>false</code>.
   */
  private static final boolean DEFAULT_FIXED_TIME_ZONE = false;

  /** The default maximum file size threshold. This is Long.MAX_VALUE. */
  private static final long DEFAULT_MAX_FILE_SIZE = Long.MAX_VALUE;

  /** The default maximum number of rolled log files to keep. */
  private static final int DEFAULT_MAX_ROLLED_FILES = Integer.MAX_VALUE - 1;

  /**
   * The default maximum length of extended event content. This is
   * Integer.MAX_VALUE.
   */
  private static final int DEFAULT_EXTENDED_CONTENT_LENGTH = Integer.MAX_VALUE;

  /** The default schedule for rolling log files. This is <code>null</code>. */
  private static final String defaultRollSchedule = null;

  /**
   * initialize runs first so lineSeparatorLength is set, and setDefaultParameterValues creates the
   * dateFormat that logEvent needs before any configuration arrives.
   */
  public LogFileRouter() {
    initialize();
    setDefaultParameterValues();
  }

  @Override
  protected synchronized boolean onStart() throws EventRouterException {
    // Rolling before openLogFile moves the old file aside, so the new writer starts on a path that
    // no longer holds the previous contents.
    if (rollOnStart) {
      rollLogFile();
    }
    openLogFile();
    startRollTimer();
    return true;
  }

  @Override
  protected synchronized boolean onStop() {
    // The timer is cancelled before the writer is closed, so no new roll task is started for a
    // router that is stopping.
    stopRollTimer();
    closeLogFile();
    return true;
  }

  /**
   * Events are dropped until the router is started; the size check comes before the write, so a
   * file can pass maxFileSize by up to one line.
   */
  public synchronized void onEvent(Event event) {
    if (!isStarted()) return;
    rollLogFileIfOversized();
    logEvent(event);
  }

  /**
   * Blank parts are skipped by append, so an event with no metadata and no extended content yields
   * just the timestamp, level name and type name separated by single spaces.
   */
  protected void logEvent(Event event) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(dateFormat.format(event.getTimestamp()));
    append(buffer, event.getEventLevel().getName());
    append(buffer, event.getEventType().getName());
    append(buffer, getMetadataContentString(event));
    append(buffer, getExtendedContentString(event));
    writeLine(buffer.toString());
  }

  protected String getMetadataContentString(Event event) {
    // The cast requires the processor for this event to be a TextMetadataProcessor; any other type
    // raises ClassCastException.
    TextMetadataProcessor mp = (TextMetadataProcessor) getMetadataProcessor(event);
    return mp.getText();
  }

  protected String getExtendedContentString(Event event) {
    // Missing extended content becomes an empty string, which append then drops; otherwise it is
    // cut to extendedContentMaxLength.
    return event.getExtendedContent() == null
      ? ""
      : event.getExtendedContent().toString(extendedContentMaxLength);
  }

  protected void append(StringBuffer buffer, String value) {
    // Null, empty and blank values add nothing, so no doubled spaces appear between fields.
    if (!StringUtil.isNullEmptyOrBlank(value)) {
      buffer.append(' ').append(value);
    }
  }

  /**
   * Prints one empty line through a PrintWriter and measures the result, e.g. 1 for a "\n"
   * separator or 2 for "\r\n".
   */
  protected void initialize() {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    pw.println();
    lineSeparatorLength = sw.toString().length();
  }

  @Override
  protected synchronized void onSetConfiguration(Element config) {
    // Defaults are restored first so attributes absent from a new configuration do not keep values
    // from an earlier one.
    setDefaultParameterValues();
    if (config != null) parseParameters(config);
    writesToFile = !StringUtil.isNullEmptyOrBlank(filePath);
    // Applied after the reset because setDefaultParameterValues replaces dateFormat with a new
    // instance in the default time zone.
    if (fixedTimeZone) dateFormat.setTimeZone(TimeZone.getTimeZone(MESSAGES[17]));
  }

  protected void setDefaultParameterValues() {
    filePath = defaultFilePath;
    rollOnStart = DEFAULT_ROLL_ON_START;
    autoFlush = DEFAULT_AUTO_FLUSH;
    fixedTimeZone = DEFAULT_FIXED_TIME_ZONE;
    maxFileSize = DEFAULT_MAX_FILE_SIZE;
    maxRolledFiles = DEFAULT_MAX_ROLLED_FILES;
    extendedContentMaxLength = DEFAULT_EXTENDED_CONTENT_LENGTH;
    rollSchedule = defaultRollSchedule;
    // A new format is built on every reset, dropping any time zone set by an earlier
    // configuration.
    dateFormat = new SimpleDateFormat(TIMESTAMP_PATTERN);
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(MESSAGES[22]+this+MESSAGES[15]
        +parametersAsString());
    }
  }

  protected void parseParameters(Element config) {
    // filePath and rollSchedule are read without a fallback, unlike the other attributes, which
    // keep their current defaults when absent.
    filePath = XmlUtil.getAttribute(config, FILE_PATH_ATTRIBUTE);
    rollOnStart = XmlUtil.getBooleanAttribute(config, ROLL_ON_START_ATTRIBUTE, rollOnStart);
    fixedTimeZone = XmlUtil.getBooleanAttribute(config, FIXED_TIME_ZONE_ATTRIBUTE, fixedTimeZone);
    autoFlush = XmlUtil.getBooleanAttribute(config, AUTO_FLUSH_ATTRIBUTE, autoFlush);
    maxFileSize = XmlUtil.getLongAttribute(config, MAX_FILE_SIZE_ATTRIBUTE, maxFileSize);
    // Enforces a floor of 100, e.g. a configured size of 10 becomes 100, so a tiny limit cannot
    // trigger a roll on every event.
    maxFileSize = Math.max(100, maxFileSize);
    maxRolledFiles = XmlUtil.getIntegerAttribute(config, MAX_ROLLED_FILES_ATTRIBUTE, maxRolledFiles);
    extendedContentMaxLength = XmlUtil.getIntegerAttribute(config, EXTENDED_CONTENT_LENGTH_ATTRIBUTE, extendedContentMaxLength);
    rollSchedule = XmlUtil.getAttribute(config, ROLL_SCHEDULE_ATTRIBUTE);
    // Qualifying runs before substitution so the key that qualifyFileName inserts is itself
    // replaced by substituteParameters.
    filePath = qualifyFileName(filePath);
    substituteParameters();
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(MESSAGES[16]+this+MESSAGES[15]
        +parametersAsString());
    }
  }

  /**
   * When the file name lacks the marker text (compared case-insensitively), prepends the
   * local-node substitution key and a separator text to the name inside the same parent directory;
   * otherwise the name is returned unchanged.
   */
  private String qualifyFileName(String fileName) {
    String qualifiedFileName = fileName;
    if (fileName != null) {
      File file = new File(fileName);
      String path = file.getParent();
      String name = file.getName();
      int i = name.toLowerCase().lastIndexOf(
            (new String(MESSAGES[25])).toLowerCase());
      if (-1 == i) qualifiedFileName = path + File.separator + ""
          + LOCAL_NODE_KEY + MESSAGES[26] + name;
    }
    return qualifiedFileName;
  }

  protected void substituteParameters() {
    // Keys marked with '%' are replaced by the local node and host name; only filePath is
    // processed.
    Substituter substituter = new Substituter('%');
    substituter.set(LOCAL_NODE_KEY, Event.getLocalNode());
    substituter.set(HOST_NAME_KEY, Event.getHostName());
    if (filePath != null) filePath = substituter.process(filePath);
  }

  /**
   * Builds a one-line summary of every parameter, used only in debug messages.
   */
  protected String parametersAsString() {
    StringBuffer sb = new StringBuffer();
    sb.append(MESSAGES[12]).append(filePath).append(')');
    sb.append(MESSAGES[11]).append(rollOnStart).append(')');
    sb.append(MESSAGES[6]).append(fixedTimeZone).append(')');
    sb.append(MESSAGES[5]).append(autoFlush).append(')');
    sb.append(MESSAGES[7]).append(maxFileSize).append(')');
    sb.append(MESSAGES[10]).append(maxRolledFiles).append(')');
    sb.append(MESSAGES[8]).append(extendedContentMaxLength).append(')');
    sb.append(MESSAGES[9]).append(rollSchedule).append(')');
    return sb.toString();
  }

  protected void openLogFile() throws EventRouterException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(MESSAGES[1]+this);
    }
    // getPrintWriter may throw, in which case the counter and the time-zone line are not updated.
    writer = getPrintWriter();
    bytesWritten = 0;
    if (logFile != null) {
      bytesWritten = logFile.length();
    }
    // This opening line goes through writeLine and so is counted toward the file size.
    logTimeZone(MESSAGES[0]);
  }

  protected void closeLogFile() {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(MESSAGES[32]+this);
    }
    // The closing line is written while the writer is still open; afterwards writer is null and
    // writeLine silently drops output until openLogFile runs again.
    logTimeZone(MESSAGES[33]);
    // Standard output is only flushed, never closed, so it stays usable by the rest of the
    // process.
    if (isFile()) writer.close();
    else writer.flush();
    writer = null;
  }

  protected void logTimeZone(String action) {
    writeLine(dateFormat.format(new Date())+" "+EventLevel.HIGH.getName()
      +" "+action+MESSAGES[31]
      +dateFormat.getTimeZone().getID()+"");
  }

  /**
   * Synchronized so the counter and the printed line stay in step when called from the timer
   * thread and from event callers.
   */
  protected synchronized void writeLine(String line) {
    if (writer != null) {
      writer.println(line);
      bytesWritten += line.length() + lineSeparatorLength;
    }
  }

  protected boolean isFile() {
    return writesToFile;
  }

  protected PrintWriter getPrintWriter() throws EventRouterException {
    // With autoFlush true the PrintWriter flushes on every println; otherwise output may stay
    // buffered until close or flush.
    return writesToFile
      ? new PrintWriter(getFileWriter(), autoFlush)
      : new PrintWriter(System.out, autoFlush);
  }

  protected FileWriter getFileWriter() throws EventRouterException {
    try {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(MESSAGES[19]+filePath+MESSAGES[21]+this);
      }
      logFile = new File(filePath);
      // Parent directories are created first so a path in a new directory can be opened;
      // FileWriter in append mode keeps existing content.
      logFile.getParentFile().mkdirs();
      return new FileWriter(logFile, true);
    } catch (IOException ex) {
      String msg = MESSAGES[20]+filePath+MESSAGES[18]+this;
      LOGGER.error(msg, ex);
      throw new EventRouterException(msg, ex);
    }
  }

  protected void rollLogFileIfOversized() {
    // Only file output rolls; with the default Long.MAX_VALUE limit this never triggers.
    if (isFile() && bytesWritten >= maxFileSize) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(MESSAGES[24]+bytesWritten
          +MESSAGES[23]+this);
      }
      rollLogFile();
    }
  }

  /**
   * Order matters: the writer is closed before the file is renamed, old copies are deleted, then a
   * fresh file is opened at the original path.
   */
  protected synchronized void rollLogFile() {
    if (!isFile()) return;
    if (LOGGER.isDebugEnabled()) LOGGER.debug(MESSAGES[14]+filePath);
    if (isStarted()) closeLogFile();
    renameFile(filePath);
    // Deletion starts just past the retention count, e.g. maxRolledFiles 3 keeps path1 to path3
    // and removes path4 and every consecutive number after it.
    deleteFiles(filePath, maxRolledFiles + 1);
    if (isStarted()) {
      try {
        openLogFile();
      } catch (EventRouterException ex) {
        // A failed reopen is only logged; writer then stays null and later events are dropped
        // until a roll or restart succeeds.
        LOGGER.error(MESSAGES[13]+this, ex);
      }
    }
  }

  /**
   * Builds the list path, path1, path2 and so on up to the first name that does not exist, then
   * renames from the highest down so no target is overwritten; e.g. with path and path1 present,
   * path1 becomes path2, then path becomes path1.
   */
  protected void renameFile(String filePath) {
    List files = new ArrayList();
    files.add(new File(filePath));
    while (((File) files.get(files.size() - 1)).exists()) {
      files.add(new File(filePath + "" + files.size()));
    }
    for (int i = files.size() - 1; i > 0; i--) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(MESSAGES[30]
          +files.get(i - 1)+MESSAGES[29]+files.get(i));
      }
      ((File) files.get(i - 1)).renameTo((File) files.get(i));
    }
  }

  /**
   * Deletes files with consecutive numeric suffixes starting at index and stops at the first gap,
   * so numbered files after a gap are left in place.
   */
  protected void deleteFiles(String filePath, int index) {
    File file = null;
    for (;;) {
      file = new File(filePath + "" + index++);
      if (file.exists()) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug(MESSAGES[27]+file);
        }
        file.delete();
      } else {
        break;
      }
    }
  }

  protected void startRollTimer() throws EventRouterException {
    if (isFile() && !StringUtil.isNullEmptyOrBlank(rollSchedule)) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(MESSAGES[2]+this);
      }
      // A daemon timer does not keep the JVM running; one task is scheduled per distinct roll
      // date.
      rollTimer = new java.util.Timer(true);
      Date[] dates = getRollDates(rollSchedule);
      for (int i = 0; i < dates.length; i++) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug(MESSAGES[3]+dates[i]
            +MESSAGES[4]+this);
        }
        rollTimer.schedule(new RollTask(dates[i]), dates[i]);
      }
    }
  }

  protected void stopRollTimer() {
    if (rollTimer != null) {
      if (LOGGER.isDebugEnabled()) LOGGER.debug(MESSAGES[28]+this);
      rollTimer.cancel();
      rollTimer = null;
    }
  }

  /**
   * Each schedule entry must give exactly two fields, hour and minute, or an EventRouterException
   * is thrown; each time is set on today's date and advanced whole days until it is no longer
   * before now, e.g. at 10:00 an entry for 02:30 gives tomorrow at 02:30.
   */
  protected Date[] getRollDates(String schedule)
      throws EventRouterException {
    Date currentDate = new Date();
    Set rollDatesSet = new HashSet();
    String[] rollTimes = split(schedule, "");
    for (int i = 0; i < rollTimes.length; i++) {
      String[] r = split(rollTimes[i].trim(), "");
      if (r.length != 2) {
        String msg = MESSAGES[35]+rollTimes[i]+MESSAGES[34];
        LOGGER.error(msg);
        throw new EventRouterException(msg);
      }
      Calendar rollCal = null;
      try {
        int hour = Integer.parseInt(r[0]);
        int min = Integer.parseInt(r[1]);
        rollCal = Calendar.getInstance();
        if (fixedTimeZone) {
          rollCal.setTimeZone(TimeZone.getTimeZone(MESSAGES[17]));
        }
        rollCal.set(Calendar.HOUR_OF_DAY, hour);
        rollCal.set(Calendar.MINUTE, min);
      } catch (NumberFormatException ex) {
        String msg = MESSAGES[36]+rollTimes[i]
          +'"';
        LOGGER.error(msg, ex);
        throw new EventRouterException(msg, ex);
      }
      rollCal.set(Calendar.SECOND, 0);
      rollCal.set(Calendar.MILLISECOND, 0);
      while (rollCal.getTime().before(currentDate)) {
        rollCal.add(Calendar.DAY_OF_MONTH, 1);
      }
      // The set removes duplicate times, so repeated entries schedule a single task.
      rollDatesSet.add(rollCal.getTime());
    }
    return (Date[]) rollDatesSet.toArray(new Date[rollDatesSet.size()]);
  }

  /**
   * StringTokenizer drops empty tokens, so adjacent delimiters do not produce empty entries.
   */
  protected String[] split(String string, String delimeters) {
    List list = new ArrayList();
    StringTokenizer tokenizer = new StringTokenizer(string, delimeters);
    while (tokenizer.hasMoreTokens()) {
      list.add(tokenizer.nextToken());
    }
    return (String[]) list.toArray(new String[list.size()]);
  }

  protected DateFormat getDateFormat() {
    return dateFormat;
  }

  /**
   * One-shot task that rolls the log and then schedules its successor one calendar day after its
   * own scheduled date rather than after the current time, so the time of day does not drift with
   * late runs.
   */
  protected class RollTask extends TimerTask {
    private Date scheduledDate;

    /**
     * Debug texts used by run and scheduleNextDay, built when the class is loaded.
     */
    private static String[] rollMessages = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
    };

    public RollTask(Date scheduledDate) {
      this.scheduledDate = scheduledDate;
    }

    @Override
    public void run() {
      if (LOGGER.isDebugEnabled()) LOGGER.debug(rollMessages[0]);
      rollLogFile();
      scheduleNextDay();
    }

    private void scheduleNextDay() {
      Calendar tomorrowDate = Calendar.getInstance();
      tomorrowDate.setTime(scheduledDate);
      tomorrowDate.add(Calendar.DAY_OF_MONTH, 1);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(rollMessages[1]+scheduledDate+rollMessages[2]
          +tomorrowDate.getTime());
      }
      rollTimer.schedule(new RollTask(tomorrowDate.getTime()),
        tomorrowDate.getTime());
    }

    /**
     * A one-character string has its single char XORed with a fixed value; longer strings pass
     * through unchanged before xorDecode.
     */
    private static char[] toXorChars(String in) {
      char[] out = in.toCharArray();
      if (out.length == 1) out[0] ^= (char) 0x7e;
      return out;
    }

    /**
     * XORs each char in place with one of five key values picked by its position modulo 5 and
     * returns the interned result.
     */
    private static String xorDecode(char[] in) {
      int l = in.length;
      for (int i = 0; i < l; i++) {
        char k;
        switch (i % 5) {
          case 0: k = (char) 0x2f; break;
          case 1: k = (char) 0x4a; break;
          case 2: k = (char) 0x7e; break;
          case 3: k = (char) 0x54; break;
          default: k = (char) 0x7e;
        } in[i] ^= k;
      } return new String(in).intern();
    }
  }

  // parameters
  private static final String FILE_PATH_ATTRIBUTE = xorDecode(toXorChars(""));
  private static final String ROLL_ON_START_ATTRIBUTE = xorDecode(toXorChars(""));
  private static final String AUTO_FLUSH_ATTRIBUTE = xorDecode(toXorChars(""));
  private static final String FIXED_TIME_ZONE_ATTRIBUTE = xorDecode(toXorChars(""));
  private static final String MAX_FILE_SIZE_ATTRIBUTE = xorDecode(toXorChars(""));
  private static final String MAX_ROLLED_FILES_ATTRIBUTE = xorDecode(toXorChars(""));
  private static final String EXTENDED_CONTENT_LENGTH_ATTRIBUTE = xorDecode(toXorChars(""));
  private static final String ROLL_SCHEDULE_ATTRIBUTE = xorDecode(toXorChars(""));

  // parameter substitution tags
  private static final String LOCAL_NODE_KEY = xorDecode(toXorChars(""));
  private static final String HOST_NAME_KEY = xorDecode(toXorChars(""));

  // formats
  private static final String TIMESTAMP_PATTERN = xorDecode(toXorChars(""));

  /**
   * Built once at class load like the other constants; all debug output above is guarded by
   * isDebugEnabled.
   */
  private static final Logger LOGGER = Logger.getLogger(
    xorDecode(toXorChars("")));

  /**
   * Messages are referenced by index throughout the class, so reordering or removing an entry
   * changes every later message.
   */
  private static String[] MESSAGES = {
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars(""))
  };

  /**
   * Outer-class counterpart of the RollTask helper, with its own XOR value for one-character
   * strings.
   */
  private static char[] toXorChars(String in) {
    char[] out = in.toCharArray();
    if (out.length == 1) out[0] ^= (char) 0x23;
    return out;
  }

  /**
   * Same scheme as the RollTask helper but with a different set of five key values, so the two
   * helpers are not interchangeable.
   */
  private static String xorDecode(char[] in) {
    int l = in.length;
    for (int i = 0; i < l; i++) {
      char k;
      switch (i % 5) {
        case 0: k = (char) 0x37; break;
        case 1: k = (char) 0x2a; break;
        case 2: k = (char) 0x03; break;
        case 3: k = (char) 0x7c; break;
        default: k = (char) 0x23;
      } in[i] ^= k;
    } return new String(in).intern();
  }
}
