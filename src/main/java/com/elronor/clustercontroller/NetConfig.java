/*
 * Builds a small settings file holding three names (short, long and network name), either from
 * console prompts with defaults guessed from the local host, silently from those guesses, or
 * straight from command-line arguments. main picks the mode from the argument count. A constructor
 * then checks the target file and fills the names. writeConfig backs up any existing file and
 * writes comment and key=value lines, and updateExistingConfig rewrites a second file at a fixed
 * path by substituting the names after known markers. The line prefix and file suffix depend on
 * windowsFormat, which is fixed once when the class loads, and the static silent flag makes every
 * prompt return its default.
 */
package com.elronor.clustercontroller;

import com.dalrolia.util.NetUtil;
import com.elronor.util.ConsoleUtil;
import com.elronor.util.file.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Queries the user for a sane network configuration file. Configures
 * variables that are referenced by the installed services.
 */
public class NetConfig {

  // must be initialized before the static fields below that use it
  private static String[] strings = new String[]{xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars (""))};

  private static final String keyName = xorString (xorChars (""));

  private static final Logger logger = Logger.getLogger (xorString (xorChars ("")));

  /**
   * Static fields initialize in textual order, and isPropertyEmpty logs through logger, so this
   * line must stay below the logger field. It must also stay above HEADER_COMMENT2 and any use of
   * withSuffix, which read the flag.
   */
  private static final boolean windowsFormat = isPropertyEmpty();

  public static final String HEADER_COMMENT1 = xorString (xorChars (""));
  /**
   * Chosen once per run from the format flag, so the header written by writeAll differs between
   * the two formats.
   */
  public static final String HEADER_COMMENT2 = windowsFormat ? xorString (xorChars ("")) :
  xorString (xorChars (""));

  /**
   * These constants feed writeAll: the *_COMMENT texts go above each setting and the *_VAR values
   * are the keys of the key=value lines.
   */
  public static final String SHORT_NAME_COMMENT = xorString (xorChars (""));
  public static final String SHORT_NAME_VAR = xorString (xorChars (""));

  public static final String LONG_NAME_COMMENT1 = xorString (xorChars (""));
  public static final String LONG_NAME_COMMENT2 = xorString (xorChars (""));
  public static final String LONG_NAME_VAR = xorString (xorChars (""));

  public static final String NETWORK_NAME_COMMENT1 = xorString (xorChars (""));
  public static final String NETWORK_NAME_COMMENT2 = xorString (xorChars (""));
  public static final String NETWORK_NAME_COMMENT3 = xorString (xorChars (""));
  public static final String NETWORK_NAME_VAR = xorString (xorChars (""));

  /**
   * Resolved once at class load, after logger exists, because lookupLocalAddress logs. It is null
   * when the host cannot be resolved, and then both name guesses fall back to strings[37].
   */
  private static InetAddress localAddress = lookupLocalAddress();
  /**
   * Set only by main for the two-argument form, and before construction, because the prompt
   * methods read it while the constructor runs.
   */
  private static boolean silent;

  private File configFile;
  /**
   * Set by replaceValues when any line of the second file comes out different, and never cleared,
   * so it records whether the file as a whole changed.
   */
  private boolean changed;
  /**
   * Base name without suffix: validateFile appends the suffix for the real path, while
   * replaceValues substitutes this bare name.
   */
  private String fileName;
  private String shortName;
  private String longName;
  private String networkName;

  /** Gets the data from the console and constructs an instance */
  private NetConfig (String fileName) throws IOException {
    // The order matters: the short name must be chosen first, because guessLongName falls back to
    // it and promptNetworkName uses it as its default.
    this.setFileName (fileName);
    this.shortName = promptShortName();
    ConsoleUtil.writeln (strings[47] + shortName);
    this.longName = promptLongName();
    ConsoleUtil.writeln (strings[46] + longName);
    this.networkName = promptNetworkName();
    ConsoleUtil.writeln (strings[45] + networkName);
  }

  /** Instantiates a silent, command-line instance */
  private NetConfig (String fileName, String shortName, String longName, String networkName)
    throws IOException {
    // No prompting or guessing here: the three names are taken exactly as given, and only the file
    // is checked.
    this.setFileName (fileName);
    this.shortName = shortName;
    this.longName = longName;
    this.networkName = networkName;
  }

  private void setFileName (String fileName) throws IOException {
    ConsoleUtil.writeln (strings[49] + NetConfig.withSuffix (strings[48]) + strings[50]);
    this.fileName = fileName;
    // Validation may end the process, so no name is gathered for a file that cannot be written.
    validateFile();
  }

  private void validateFile() throws IOException {
    this.configFile = new File (withSuffix (this.fileName));
    ConsoleUtil.writeln (strings[51] + this.configFile.getCanonicalPath());
    // Only an existing, unwritable file is fatal, with exit status 1; a missing file passes
    // because writeConfig creates it.
    if ((this.configFile.exists()) && (!this.configFile.canWrite())) {
      // fail
      String msg = strings[52] + configFile.getCanonicalPath();
      ConsoleUtil.writeln (msg);
      logger.error (msg);
      System.exit (1);
    }
  }

  private String promptShortName() {
    String defaultName = guessShortName();
    logger.info (strings[14] + defaultName);
    // In silent mode the guess is returned with nothing printed, though it is still logged above.
    if (silent) {
      return defaultName;
    }
    ConsoleUtil.writeln (strings[15]);
    String answer = ConsoleUtil.prompt2 (strings[13] + defaultName + "");
    // An empty answer keeps the default; any other text is used as typed, without checks.
    return ("".equals (answer)) ? defaultName : answer;
  }


  private String promptLongName() {
    String defaultName = guessLongName();
    logger.info (strings[56] + defaultName);
    if (silent) {
      return defaultName;
    }
    // Repeats until the name contains a dot or the user confirms a dotless name through
    // promptBool. For example, "node1" answered with no asks again with the same default, while
    // "node1.lan" returns at once.
    while (true) {
      ConsoleUtil.writeln (strings[57]);
      String answer = ConsoleUtil.prompt2 (strings[13] + defaultName + "");
      String longName = "".equals (answer) ? defaultName : answer;
      if (longName.indexOf ('.') == -1) {
        if (!ConsoleUtil.promptBool
          (strings[55] + longName + strings[54])) continue;
      }

      return longName;
    }
  }

  private String promptNetworkName() {
    // Defaults to the short name already chosen, not to a host lookup.
    String defaultName = shortName;
    logger.info (strings[36] + defaultName);

    if (silent) {
      return defaultName;
    }

    ConsoleUtil.writeln (strings[35]);
    ConsoleUtil.writeln (strings[34]);

    // The same text is written as the comment above the network setting in the file.
    ConsoleUtil.writeln (NETWORK_NAME_COMMENT3);
    String answer = ConsoleUtil.prompt2 (strings[13] + defaultName + "");
    return ("".equals (answer)) ? defaultName : answer;
  }


  /**
   * Main method
   *
   * @param args Length 1 - interactive, Length 2 with the silent flag - silent,
   *             Length 4 - file name, short name, long name and network name
   * @throws IOException if the configuration file cannot be accessed
   */
  public static void main (String args[]) throws IOException {
    // With one argument the run is interactive; with two it is silent only if the second matches
    // strings[9], otherwise usage. Four arguments give file, short, long and network names
    // directly, and any other count prints a message and then usage. exitWithUsage ends the
    // process, so config is set whenever the try block runs.
    NetConfig config = null;
    if (args.length == 1) {
      config = new NetConfig (args[0]);
    } else if (args.length == 2) {
      // verify it's the silent flag
      if (args[1].equals (strings[9])) {
        silent = true;
        config = new NetConfig (args[0]);
      } else {
        exitWithUsage();
      }
    } else if (args.length == 4) {
      config = new NetConfig (args[0], args[1], args[2], args[3]);
    } else {
      ConsoleUtil.writeln (strings[11]);
      exitWithUsage();
    }

    // Any Throwable from either step is logged and printed, and the run still exits with status 0.
    // If writeConfig throws, updateExistingConfig is not attempted.
    try {
      config.writeConfig();
      config.updateExistingConfig();
    } catch (Throwable t) {
      String msg = strings[10] + t.toString();
      logger.error (msg, t);
      ConsoleUtil.writeln (msg);
    }

    if (silent) {
      ConsoleUtil.writeln (strings[12]);
      ConsoleUtil.writeln (strings[8]);
    }
    System.exit (0);
  }

  private void writeConfig() throws IOException {
    // An existing file is copied to its path plus strings[41] before the stream below truncates
    // it.
    if (configFile.exists()) {
      File backupFile = new File (configFile.getAbsolutePath() + strings[41]);
      String msg = strings[53] + backupFile.getAbsolutePath();
      ConsoleUtil.writeln (msg);
      logger.info (msg);
      FileUtil.copy (configFile, backupFile);
    }

    // write the settings to the config file
    PrintWriter writer = new PrintWriter (new FileOutputStream (configFile), true);
    // The output stream opened above truncates the file, so writeAll must produce its entire
    // content.
    writeAll (writer);
    writer.close();

    String retMsg = strings[2] + configFile.getCanonicalPath();
    logger.info (retMsg);
    ConsoleUtil.writeln (retMsg);
  }

  /**
   * Fixed layout: the header pair, then the short, long and network blocks, each with its
   * comments, one key=value line and a trailing blank line.
   */
  private void writeAll (PrintWriter writer) {
    writeComment (writer, HEADER_COMMENT1);
    writeComment (writer, HEADER_COMMENT2);
    writer.println();

    writeComment (writer, SHORT_NAME_COMMENT);
    writeSetting (writer, SHORT_NAME_VAR, shortName);
    writer.println();

    writeComment (writer, LONG_NAME_COMMENT1);
    writeComment (writer, LONG_NAME_COMMENT2);
    writeSetting (writer, LONG_NAME_VAR, longName);
    writer.println();

    writeComment (writer, NETWORK_NAME_COMMENT1);
    writeComment (writer, NETWORK_NAME_COMMENT2);
    writeComment (writer, NETWORK_NAME_COMMENT3);
    writeSetting (writer, NETWORK_NAME_VAR, networkName);
    writer.println();
  }

  private void writeComment (PrintWriter writer, String comment) {
    // The comment prefix is strings[19] in windows format and strings[18] otherwise.
    writer.println (windowsFormat ? strings[19] + comment : strings[18] + comment);
  }

  private void writeSetting (PrintWriter writer, String key, String value) {
    // In windows format the setting gets the strings[58] prefix, otherwise it is a bare key=value.
    // Every setting is also logged.
    String line = windowsFormat ? strings[58] + key + '=' + value : key + '=' + value;
    writer.println (line);
    logger.info (line);
  }

  /**
   * Reads the whole file at the fixed path strings[39], passes each line through replaceValues,
   * and writes it back after a backup only when some line changed. A missing file just logs and
   * returns.
   */
  private void updateExistingConfig() throws IOException {

    // locate the other config file
    File altFile = new File (strings[39]);

    // if not exist, not need to do any work
    if (!altFile.exists()) {
      logger.info (strings[44] + altFile);
      return;
    }

    String retMsg = strings[40] + altFile.getAbsolutePath();
    logger.debug (retMsg);
    ConsoleUtil.writeln (retMsg);

    // read through line by line and write out lines.
    BufferedReader reader = new BufferedReader (new FileReader (altFile));
    ArrayList<String> lines = new ArrayList<String>();

    while (true) {
      String line = reader.readLine();
      if (line == null) {
        break;
      }
      lines.add (replaceValues (line));
    }
    // All lines are held in memory and the reader closed before writing, because the same file is
    // then overwritten.
    reader.close();

    if (!changed) {
      String msg = strings[43] + altFile;
      logger.info (msg);
      ConsoleUtil.writeln (msg);
      return;
    }

    // copy to backup file and write out changes
    File backup = new File (altFile.getAbsolutePath() + strings[41]);
    String msg = strings[38] + altFile + strings[42]
                 + backup.getAbsolutePath();
    ConsoleUtil.writeln (msg);
    logger.info (msg);
    FileUtil.copy (altFile, backup);
    // writeLines truncates the file and prints the substituted lines in their original order.
    writeLines (altFile, lines);
  }

  /** @return the modified line, or the line if no changes are made */
  private String replaceValues (final String line) {
    // Seven markers map to the current names. Four values derive from networkName plus a suffix,
    // and one is the bare file name without its suffix.
    Map<String, String> hash = new HashMap<String, String>();
    hash.put (strings[30], networkName + strings[31]);
    hash.put (strings[25], networkName + strings[28]);
    hash.put (strings[33], fileName);
    hash.put (strings[32], shortName);
    hash.put (strings[29], longName);
    hash.put (strings[27], networkName);
    hash.put (strings[26], networkName + strings[24]);

    // make all the replacements
    String originalLine = line;
    String newLine = line;
    // Each substitution runs on the output of the previous one, so one line can receive several
    // replacements.
    for (Map.Entry<String, String> entry : hash.entrySet()) {
      newLine = replaceValue (newLine, entry.getKey(), entry.getValue());
    }

    // Note if any changes were made
    if (!originalLine.equals (newLine))
      changed = true;

    return newLine;
  }

  /**
   * Locates the value in line with name and replaces it with value, up to
   * the next space.
   */
  private String replaceValue (String line, String name, String value) {
    // Only the first occurrence of name is handled. The text up to and including name is kept, and
    // the old value after it is replaced up to the next space (kept) or to the end of the line.
    // For example, "a host=old rest" with name "host=" and value "new" gives index 2+5=7 and a
    // next space at 10, so the result is "a host=new rest".
    int index = line.indexOf (name);
    if (index == -1) return line;
    index += name.length();
    String newLine = line.substring (0, index);
    int nextSpace = line.indexOf (" ", index);
    if (nextSpace == -1) {
      newLine += value;
    } else {
      newLine = newLine + value + line.substring (nextSpace);
    }
    return newLine;
  }

  private void writeLines (File file, ArrayList lines)
    throws IOException {
    // PrintWriter does not throw on write errors, so checkError after each line turns a failure
    // into an IOException naming the file.
    PrintWriter writer = new PrintWriter (new FileOutputStream (file), true);
    Iterator it = lines.iterator();
    while (it.hasNext()) {
      String line = (String) it.next();
      writer.println (line);
      if (writer.checkError()) {
        throw new IOException (strings[3] + file);
      }
    }
    writer.close();

    String retMsg = strings[2] + file.getCanonicalPath();
    logger.info (retMsg);
    ConsoleUtil.writeln (retMsg);
  }

  /**
   * Falls back to strings[37] without a local address. Otherwise it uses the host name, stripped
   * of its domain suffix by NetUtil unless it is a raw IP.
   */
  private String guessShortName() {
    String guess = strings[37];
    if (localAddress == null) return guess;

    guess = localAddress.getHostName();
    if ((guess.indexOf ("") != -1)
        && (!NetUtil.isRawIp (guess))) {
      guess = NetUtil.stripDomainSuffix (guess);
    }
    return guess;
  }

  /**
   * Uses the canonical host name. If that is only a raw IP, the short name already stored on this
   * instance is used instead.
   */
  private String guessLongName() {
    String guess = strings[37];
    if (localAddress == null) return guess;

    guess = localAddress.getCanonicalHostName();
    if (NetUtil.isRawIp (guess)) {
      guess = this.shortName;
    }
    return guess;
  }

  /**
   * Runs once at class load. On UnknownHostException it logs and returns null instead of failing
   * class initialization.
   */
  private static InetAddress lookupLocalAddress() {
    try {
      logger.debug (strings[16]);
      return InetAddress.getLocalHost();
    } catch (UnknownHostException e) {
      logger.error (strings[17] + e.toString());
    }
    return null;
  }

  private static String withSuffix (String base) {
    // The suffix is strings[1] in windows format and strings[0] otherwise. validateFile and the
    // message in setFileName both depend on it.
    return windowsFormat ? (base + strings[1]) :
           (base + strings[0]);
  }

  private static boolean isPropertyEmpty() {
    // The flag is true only when the property named by strings[4] exists and equals the compared
    // literal; an absent property gives null and so false. The chosen mode is both logged and
    // printed.
    boolean isEmpty = "".equals (System.getProperties().getProperty (strings[4]));
    String logMsg = strings[6] + (isEmpty ? strings[5] : strings[7]);
    logger.info (logMsg);
    ConsoleUtil.writeln (logMsg);
    return isEmpty;
  }

  /**
   * Prints four usage lines and exits with status 0, the same status as a successful run.
   */
  private static void exitWithUsage() {
    ConsoleUtil.writeln (strings[23]);
    ConsoleUtil.writeln (strings[22]);
    ConsoleUtil.writeln (strings[21]);
    ConsoleUtil.writeln (strings[20]);
    System.exit (0);
  }

  private static char[] xorChars (String s) {
    // Only a one-character input is changed, by flipping its char with the fixed mask; longer
    // inputs pass through unchanged.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x5a;
    }
    return chars;
  }

  private static String xorString (char[] c) {
    // Each char is XORed in place with a key chosen by its index modulo 5; for example, index 7
    // gives 7 % 5 = 2 and uses 75. The result is interned, so equal outputs share one instance.
    for (int i = 0; i < c.length; i++) {
      c[i] ^= (i % 5 == 0) ? 10 : (i % 5 == 1) ? 22 : (i % 5 == 2) ? 75 : (i % 5 == 3) ? 51 : 90;
    }
    return new String (c).intern();
  }

}
