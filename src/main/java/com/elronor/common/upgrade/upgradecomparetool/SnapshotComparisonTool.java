/*
 * Compares two directory trees entry by entry and reports each path as a difference record. run
 * calls parseArgs first, which sets the static flags, excludedDirs, snapshotFileName and
 * outputPath; compareSnapshots then relies on them. compareSnapshots builds a left map, either
 * from a saved snapshot file under myDirectory or from a live scan of the upgrade directory, then
 * scans myDirectory into a right map. The two maps are paired by relative-path key into
 * SnapshotDifference objects, which are logged and, unless logOnly is set, written to outputPath.
 * All message and option texts come from the strings table filled by the static initializer.
 */
package com.elronor.common.upgrade.upgradecomparetool;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class SnapshotComparisonTool
{
   /**
    * Assigned in the static initializer at the end of the class, which runs before main, so every
    * method can use it.
    */
   private static final Logger log;
   private static final String label;

   /**
    * Entries carry a file separator on both ends and are matched by exact string equality against
    * the relPath that scanDirectory receives, so an entry only takes effect when that path is
    * built with the same leading and trailing separators.
    */
   private TreeSet<String> excludedDirs = new TreeSet<String>();

   /**
    * When set, no output file is opened and each reported difference is logged at info level
    * instead of written.
    */
   private static boolean logOnly = false;
   /**
    * When set, differences marked same are not reported, and right-side directories whose key is
    * absent from the left map are not scanned.
    */
   private static boolean onlyDifferences = false;

   /**
    * parseArgs requires exactly one of this flag and useUpgradeDirectory to be set.
    */
   private static boolean useMyDirectory = false;
   private static boolean useUpgradeDirectory = false;
   private static boolean showDetail = false;
   private static boolean showChecksum = false;
   
   /**
    * Skips the SnapshotHelper.verifyOutput check before the output file is opened.
    */
   private static boolean forceOutput = false;

   /**
    * Defaults are assigned in the static initializer and replaced by options; the usage text
    * prints the current values of both.
    */
   private static String snapshotFileName;
   private static String outputPath;

   public static void main(String[] args) throws IOException
   {
      new SnapshotComparisonTool().run(args);
   }

   private SnapshotComparisonTool()
   {
   }

   /**
    * The order matters, because compareSnapshots reads the flags and paths that parseArgs sets.
    */
   private void run(String[] args) throws IOException
   {
      log.info(strings[64]);
      parseArgs(args);
      compareSnapshots();
   }

   private void parseArgs(String[] args)
   {
      // Options that take a value pass i++ to their helper, so the helper reads the element after
      // the option and the loop's own increment then steps past that value. Example: with args
      // {opt, name} and i = 0, nextArgument reads args[1], i becomes 1, and the loop moves on to
      // 2.
      for (int i = 0; i < args.length; i++)
      {
         String arg = args[i];
         if (arg.startsWith("")) {
            if (arg.equalsIgnoreCase(strings[7])) {
               snapshotFileName = nextArgument(args, i++);
            } else if (arg.equalsIgnoreCase(strings[11])) {
               outputPath = nextArgument(args, i++);
            } else if (arg.equalsIgnoreCase(strings[17])) {
               // Wrapping the directory in separators makes it match the form of relPath compared
               // in scanDirectory.
               String dir = SnapshotHelper.getFileSeparator() + nextArgument(args, i++) + SnapshotHelper.getFileSeparator();
               excludedDirs.add(dir);
            } else if (arg.equalsIgnoreCase(strings[4])) {
               logOnly = true;
            } else if (arg.equalsIgnoreCase(strings[10])) {
               onlyDifferences = true;
            } else if (arg.equalsIgnoreCase(strings[5])) {
               useMyDirectory = true;
            } else if (arg.equalsIgnoreCase(strings[3])) {
               useUpgradeDirectory = true;
            } else if (arg.equalsIgnoreCase(strings[16])) {
               showDetail = true;
            } else if (arg.equalsIgnoreCase(strings[12])) {
               forceOutput = true;
            } else if (arg.equalsIgnoreCase(strings[9])) {
               showChecksum = true;
            } else if (arg.equalsIgnoreCase(strings[2])) {
               // collectArgument joins several following elements with single spaces, and the i++
               // here skips only the first of them.
               String sdf = collectArgument(args, i++);
               // A value that SnapshotHelper.setSDF rejects prints the usage text and exits.
               if (!SnapshotHelper.setSDF(sdf)) {
                  exitWithUsage();
               } else {
                  String[] toks = sdf.split(strings[6]);
                  // Together with the i++ above, this advances i by the number of pieces the value
                  // splits into with strings[6]. Example: three pieces move i three places past
                  // the option.
                  i += toks.length - 1;
               }
            } else if (arg.equals(strings[1]) || arg.equalsIgnoreCase(strings[8])) {
               exitWithUsage();
            } else {
               // An unrecognised option is only printed; parsing continues with the next argument.
               print(strings[13] + arg);
            }
         } else if (arg.equals("") || arg.equalsIgnoreCase(strings[0])) {
            exitWithUsage();
         } else {
            printUsageAndExit(strings[14] + arg);
         }
      }
      // The XOR is false when both flags or neither flag is set, and both cases end in the usage
      // text.
      if ( ( useMyDirectory ^ useUpgradeDirectory ) == false)
      {
         printUsageAndExit(strings[15]); 
      }
   }

   private void exitWithUsage()
   {
      printUsageAndExit(null);
   }

   /**
    * Prints the optional error and then the full usage text, which embeds the current
    * snapshotFileName and outputPath. It never returns, because it ends the process.
    */
   private void printUsageAndExit(String errorMsg)
   {
      if (errorMsg != null) {
         print(errorMsg);
      }
      print(strings[38]); 
      print(strings[42]); 
      print(strings[24]); 
      print(strings[35]); 
      print(strings[39]); 
      print(strings[21]); 
      print(strings[41]); 
      print(strings[32]); 
      print(strings[36]); 
      print(strings[23]); 
      print(strings[25]); 
      print(strings[28]); 
      print(strings[30] + snapshotFileName + strings[26]); 
      print(strings[20]); 
      print(strings[18]); 
      print(strings[33] + outputPath + strings[26]); 
      print(strings[43]); 
      print(strings[27]); 
      print(strings[19]); 
      print(strings[37]); 
      print(strings[31]); 
      print(strings[29]); 
      print(strings[22]); 
      print(strings[40]); 
      print(strings[34]); 
      // The exit status is 0 in every case, including after an error message.
      System.exit(0);
   }

   private void print(String msg)
   {
      System.out.println(msg);
   }

   /**
    * Sends the same text to standard output and to the info log, so progress is visible on the
    * console and kept in the log.
    */
   private void printAndLog(String msg)
   {
      System.out.println(msg);
      log.info(msg);
   }

   /**
    * The increment changes only this local copy, and the caller advances its own index. When no
    * element follows, printUsageAndExit ends the process, so the return below is reached only with
    * a valid index.
    */
   private String nextArgument(String[] args, int i)
   {
      if (++i >= args.length) {
         printUsageAndExit(strings[63] + args[i - 1]);
      }
      return args[i];
   }

   private String collectArgument(String[] args, int i)
   {
      int start = i;
      boolean done = false;
      int count = 0;
      String collected = ""; 
      while (done == false) {
         i++;
         // Running off the end with nothing collected is a usage error; after at least one
         // element, it just stops the loop.
         if (i >= args.length) {
            if (count == 0) {
               printUsageAndExit(strings[63] + args[start]);
            } else {
               done = true;
            }
         }
         if (done == false) {
            String arg = args[i];
            if (arg.startsWith("")) {
               done = true;
            } else {
               if (count > 0) {
                  collected += " "; 
               }
               collected += arg;
               count++;
            }
         }
      }
      log.debug(strings[66] + count + strings[65] + collected);
      return collected;
   }

   /**
    * Returns early, having only printed messages, when either directory cannot be resolved or the
    * snapshot file cannot be read. Otherwise every key from both maps ends up in differences
    * exactly once.
    */
   private void compareSnapshots()
   {
      File myDirectory = SnapshotHelper.getMyDirectory();
      if (myDirectory != null) {
         printAndLog(strings[47] + myDirectory.getAbsolutePath());
      }
      File upgradeDirectory = null;
      // The upgrade directory is looked up only when it will serve as the left side.
      if (useMyDirectory == false) {
         upgradeDirectory = SnapshotHelper.getUpgradeDirectory();
         if (upgradeDirectory != null) {
            printAndLog(strings[60] + upgradeDirectory.getAbsolutePath());
         }
      }
      File leftDirectory = null;
      if (useMyDirectory) {
         leftDirectory = myDirectory;
      } else {
         if (upgradeDirectory == null) {
            printAndLog(strings[54]);
         } else {
            leftDirectory = upgradeDirectory;
         }
      }
      if (leftDirectory == null || myDirectory == null) {
         return;
      }
      TreeMap<String,SnapshotItem> leftItems = new TreeMap<String,SnapshotItem>();
      TreeMap<String,SnapshotDifference> differences = new TreeMap<String,SnapshotDifference>();
      boolean leftSuccess = true;
      // This is a reference comparison, true only when the useMyDirectory branch chose
      // myDirectory; the left side is then read from a saved snapshot file instead of a live scan.
      if (leftDirectory == myDirectory) {
         printAndLog(strings[61] + leftDirectory + strings[53]);
         leftSuccess = loadSnapshotFile(leftDirectory, leftItems);
      } else {
         printAndLog(strings[61] + upgradeDirectory + strings[50]);
         // Passing null for the last argument turns off the onlyDifferences pruning for the left
         // scan.
         scanDirectory(upgradeDirectory, leftItems, "", null); 
      }
      if (!leftSuccess) {
         return;
      }
      printAndLog(strings[49] + leftItems.size() + strings[44]); 
      TreeMap<String,SnapshotItem> rightItems = new TreeMap<String,SnapshotItem>();
      printAndLog(strings[57] + myDirectory + strings[62]); 
      // leftItems is passed so that, with onlyDifferences, right-side directories unknown to the
      // left side are pruned from the scan.
      scanDirectory(myDirectory, rightItems, "", leftItems); 
      printAndLog(strings[58] + rightItems.size() + strings[44]); 
      // Each matched key is removed from rightItems so that the second loop sees only right-only
      // keys. Example: with left {a, b} and right {b, c}, the result is a(left, null), b(left,
      // right) and c(null, right).
      for (String key : leftItems.keySet())
      {
         SnapshotItem leftItem = leftItems.get(key);
         if (rightItems.containsKey(key)) {
            SnapshotItem rightItem = rightItems.get(key);
            addDifference(key, leftItem, rightItem, differences);
            rightItems.remove(key);
         } else {
            addDifference(key, leftItem, null, differences);
         }
      }
      for (String key : rightItems.keySet())
      {
         SnapshotItem rightItem = rightItems.get(key);
         addDifference(key, null, rightItem, differences);
      }
      printAndLog(strings[46] + differences.size() + strings[48]); 
      // Counts only the differences reported after the onlyDifferences filter, not all entries.
      long diffCount = 0L;
      File outputFile = new File(outputPath);
      PrintStream ps = null;
      try {
         if (logOnly == false) {
            // Because of short-circuit evaluation, verifyOutput is consulted only when forceOutput
            // is false.
            if (forceOutput || SnapshotHelper.verifyOutput(outputFile)) {
               ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
            }
         }
      } catch (IOException e) {
         printAndLog(strings[52] + outputPath);
      }
      if (ps != null) {
         printAndLog(strings[45] + outputFile.getAbsolutePath());
      }
      for (String key : differences.keySet())
      {
         SnapshotDifference diff = differences.get(key);
         // Invalid entries are announced here but still pass through the filter and reporting
         // below.
         if (diff.getIsValid() == false) {
            printAndLog(strings[59] + diff.getRelPath() + strings[56] + diff.getErrMsg());
         }
         if (onlyDifferences && diff.getIsSame()) {
            continue;
         }
         diffCount++;
         String msg = diff.toString(showDetail, showChecksum);
         if (logOnly) {
            log.info(msg);
         } else {
            log.debug(msg);
            if (ps != null) {
               ps.println(msg);
            }
         }
      }
      // The summary count is printed only when filtering was on and a file was written.
      if (onlyDifferences && ps != null) {
         printAndLog(strings[55] + diffCount + strings[51]); 
      }
      if (ps != null) {
         ps.close();
      }
   }

   /**
    * Reads snapshotFileName from the strings[68] subdirectory of rootDir into snapshotItems, keyed
    * by relative path, with size and checksum taken from each line. It returns true only when the
    * file was read to the end without an IOException; a missing directory or file returns false
    * after a message.
    */
   private boolean loadSnapshotFile(File rootDir, TreeMap<String, SnapshotItem> snapshotItems)
   {
      boolean success = false;
      File snapshotDir = new File(rootDir, strings[68]);
      if (snapshotDir.exists()) {
         File snapshotFile = new File(snapshotDir, snapshotFileName);
         if (snapshotFile.exists()) {
            String snapshotPath = snapshotFile.getAbsolutePath();
            printAndLog(strings[71] + snapshotPath);
            BufferedReader reader = null;
            try {
               reader = new BufferedReader(new FileReader(snapshotFile));
               String line = null;
               long cs, size;
               while (( line = reader.readLine() ) != null) {
                  String[] tokens = line.split(strings[6]);
                  // Lines with fewer than three tokens cannot carry a path, size and checksum, so
                  // they are reported and skipped.
                  if (tokens.length < 3) {
                     printAndLog(strings[72] + line);
                     continue;
                  }
                  int j = tokens.length - 1;
                  cs = Long.valueOf(tokens[j--]);
                  size = Long.valueOf(tokens[j]);
                  // The path is cut from the raw line rather than rebuilt from tokens, so
                  // separator characters inside it are kept. The search finds the last occurrence
                  // of the checksum token, then the last occurrence of the size token before it.
                  // Subtracting 1 drops the one character in front of the size token. Example: if
                  // the size token starts at index 12, i is 11 and relPath is the first 11
                  // characters.
                  int i = line.lastIndexOf(tokens[j], line.lastIndexOf(tokens[j + 1]) - 1) - 1;
                  String relPath = line.substring(0, i);
                  snapshotItems.put(relPath, new SnapshotItem(relPath, rootDir, size, cs));
               }
               // Success is reported even when some lines were skipped above.
               success = true;
            } catch (IOException e) {
               printAndLog(strings[69] + e);
            } finally {
                  // Errors while closing are ignored, so they cannot replace the result or an
                  // earlier exception.
                  try { if (reader != null) { reader.close(); } } catch (IOException ignore) {}
            }
         } else
         {
            printAndLog(strings[73] + snapshotFile.getAbsolutePath() + strings[67]);
         }
      } else
      {
         printAndLog(strings[70] + snapshotDir.getAbsolutePath() + strings[67]);
      }
      return success;
   }

   /**
    * Logs each directory it visits and stops at excluded ones, skipping their whole subtree.
    * Otherwise it records the directory itself, then its files, then recurses into its
    * subdirectories. The last parameter is a map of snapshot items used only for pruning when
    * onlyDifferences is set.
    */
   private void scanDirectory(File rootDir, TreeMap<String, SnapshotItem> snapshotItems, String relPath, TreeMap<String, SnapshotItem> differences)
   {
      boolean excluded = false;
      if (excludedDirs.contains(relPath)) {
         excluded = true;
      }
      StringBuffer sb = new StringBuffer();
      if (excluded) {
         sb.append(strings[77]); 
      } else {
         sb.append(strings[74]); 
      }
      File absDir = new File(rootDir, relPath);
      sb.append(strings[75]); 
      sb.append(absDir.getAbsolutePath());
      log.info(sb.toString());
      if (excluded)
      {
         return;
      }
      if (onlyDifferences && differences != null) {
         String key = SnapshotHelper.getRelativeKey(rootDir, absDir, true);
         if (differences.containsKey(key) == false) {
            StringBuffer sb2 = new StringBuffer();
            sb2.append(strings[76]);
            sb2.append(absDir.getAbsolutePath());
            log.info(sb2.toString());
            return;
         }
      }
      // The directory gets its own entry, so directories take part in the comparison as well as
      // files.
      addSnapshotItem(rootDir, absDir, snapshotItems);
      TreeMap<String,File> pathList = SnapshotHelper.searchFolder(rootDir, absDir);
      // Files are added in a first pass and subdirectories are recursed into in a second pass, so
      // all of a directory's files are recorded before anything below it.
      for (String rp : pathList.keySet())
      {
         File rpAbs = pathList.get(rp);
         if (rpAbs.isDirectory()) {
            continue;
         }
         addSnapshotItem(rootDir, rpAbs, snapshotItems);
      }
      for (String rp : pathList.keySet())
      {
         File rpAbs = pathList.get(rp);
         if (rpAbs.isDirectory() == false) {
            continue;
         }
         scanDirectory(rootDir, snapshotItems, rp, differences);
      }
   }

   /**
    * Uses the same getRelativeKey call and flag as the pruning check in scanDirectory, so the keys
    * agree. A repeated key replaces the earlier item.
    */
   private void addSnapshotItem(File rootDir, File absPath, TreeMap<String, SnapshotItem> snapshotItems)
   {
      String key = SnapshotHelper.getRelativeKey(rootDir, absPath, true);
      SnapshotItem s = new SnapshotItem(key, absPath);
      snapshotItems.put(key, s);
   }

   /**
    * A repeated key would replace the earlier difference. compareSnapshots avoids this by removing
    * matched right keys before its second loop.
    */
   private void addDifference(String relPathKey, SnapshotItem leftItem, SnapshotItem rightItem, TreeMap<String, SnapshotDifference> differences)
   {
      SnapshotDifference diff = new SnapshotDifference(relPathKey, leftItem, rightItem);
      differences.put(relPathKey, diff);
   }

   /**
    * Filled once by the static initializer with 78 entries, which are read by index throughout the
    * class.
    */
   private static String[] strings;

   static {
   label = fromXorChars(toXorChars(""));
   strings = new String[78];
   strings[0] = fromXorChars(toXorChars(""));
   strings[1] = fromXorChars(toXorChars(""));
   strings[2] = fromXorChars(toXorChars(""));
   strings[3] = fromXorChars(toXorChars(""));
   strings[4] = fromXorChars(toXorChars(""));
   strings[5] = fromXorChars(toXorChars(""));
   strings[6] = fromXorChars(toXorChars(""));
   strings[7] = fromXorChars(toXorChars(""));
   strings[8] = fromXorChars(toXorChars(""));
   strings[9] = fromXorChars(toXorChars(""));
   strings[10] = fromXorChars(toXorChars(""));
   strings[11] = fromXorChars(toXorChars(""));
   strings[12] = fromXorChars(toXorChars(""));
   strings[13] = fromXorChars(toXorChars(""));
   strings[14] = fromXorChars(toXorChars(""));
   strings[15] = fromXorChars(toXorChars(""));
   strings[16] = fromXorChars(toXorChars(""));
   strings[17] = fromXorChars(toXorChars(""));
   strings[18] = fromXorChars(toXorChars(""));
   strings[19] = fromXorChars(toXorChars(""));
   strings[20] = fromXorChars(toXorChars(""));
   strings[21] = fromXorChars(toXorChars(""));
   strings[22] = fromXorChars(toXorChars(""));
   strings[23] = fromXorChars(toXorChars(""));
   strings[24] = fromXorChars(toXorChars(""));
   strings[25] = fromXorChars(toXorChars(""));
   strings[26] = fromXorChars(toXorChars(""));
   strings[27] = fromXorChars(toXorChars(""));
   strings[28] = fromXorChars(toXorChars(""));
   strings[29] = fromXorChars(toXorChars(""));
   strings[30] = fromXorChars(toXorChars(""));
   strings[31] = fromXorChars(toXorChars(""));
   strings[32] = fromXorChars(toXorChars(""));
   strings[33] = fromXorChars(toXorChars(""));
   strings[34] = fromXorChars(toXorChars(""));
   strings[35] = fromXorChars(toXorChars(""));
   strings[36] = fromXorChars(toXorChars(""));
   strings[37] = fromXorChars(toXorChars(""));
   strings[38] = fromXorChars(toXorChars(""));
   strings[39] = fromXorChars(toXorChars(""));
   strings[40] = fromXorChars(toXorChars(""));
   strings[41] = fromXorChars(toXorChars(""));
   strings[42] = fromXorChars(toXorChars(""));
   strings[43] = fromXorChars(toXorChars(""));
   strings[44] = fromXorChars(toXorChars(""));
   strings[45] = fromXorChars(toXorChars(""));
   strings[46] = fromXorChars(toXorChars(""));
   strings[47] = fromXorChars(toXorChars(""));
   strings[48] = fromXorChars(toXorChars(""));
   strings[49] = fromXorChars(toXorChars(""));
   strings[50] = fromXorChars(toXorChars(""));
   strings[51] = fromXorChars(toXorChars(""));
   strings[52] = fromXorChars(toXorChars(""));
   strings[53] = fromXorChars(toXorChars(""));
   strings[54] = fromXorChars(toXorChars(""));
   strings[55] = fromXorChars(toXorChars(""));
   strings[56] = fromXorChars(toXorChars(""));
   strings[57] = fromXorChars(toXorChars(""));
   strings[58] = fromXorChars(toXorChars(""));
   strings[59] = fromXorChars(toXorChars(""));
   strings[60] = fromXorChars(toXorChars(""));
   strings[61] = fromXorChars(toXorChars(""));
   strings[62] = fromXorChars(toXorChars(""));
   strings[63] = fromXorChars(toXorChars(""));
   strings[64] = fromXorChars(toXorChars(""));
   strings[65] = fromXorChars(toXorChars(""));
   strings[66] = fromXorChars(toXorChars(""));
   strings[67] = fromXorChars(toXorChars(""));
   strings[68] = fromXorChars(toXorChars(""));
   strings[69] = fromXorChars(toXorChars(""));
   strings[70] = fromXorChars(toXorChars(""));
   strings[71] = fromXorChars(toXorChars(""));
   strings[72] = fromXorChars(toXorChars(""));
   strings[73] = fromXorChars(toXorChars(""));
   strings[74] = fromXorChars(toXorChars(""));
   strings[75] = fromXorChars(toXorChars(""));
   strings[76] = fromXorChars(toXorChars(""));
   strings[77] = fromXorChars(toXorChars(""));
   // The logger is created here, alongside the default snapshot file name and output path.
   log = Logger.getLogger(fromXorChars(toXorChars("")));
   snapshotFileName = fromXorChars(toXorChars(""));
   outputPath = fromXorChars(toXorChars(""));
   }
   
  
   /**
    * Reversible char array obfuscation method. This is simple enough to format 
    * a given message so that it is not instantly recognizable. Each char is 
    * XOR'd using one of 5 keys based on the characters position in the text.
    */
    
   private static char[] toXorChars(String str)
   {
   // Only a one-character input is changed, with its char XORed with 0x24. Any other length,
   // including zero, comes back unchanged as a char array.
   char[] chars = str.toCharArray();
   if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x24);
   }
   return chars;
   }
   /**
    * Modifies the given array in place, XORing each char with one of five keys chosen by position
    * modulo 5. Example: index 7 gives 7 % 5 = 2, so the key 0x33 is used.
    */
   private static String fromXorChars(char[] str)
   {
   for (int i = 0; i < str.length; i++) {
      char key = 0;
      switch (i % 5) {
         case 0: key = (char) 0x10; break;
         case 1: key = (char) 0x71; break;
         case 2: key = (char) 0x33; break;
         case 3: key = (char) 0x01; break;
         case 4: key = (char) 0x24; break;
      }
      str[i] = (char) (str[i] ^ key);
   }
   // Interning returns the shared canonical instance of the resulting text.
   return new String(str).intern();
   }
}
