/*
 * Walks the folder tree returned by SnapshotHelper.getMyDirectory and records each folder and file
 * that is not excluded in a sorted map, keyed by its path relative to that root. It then writes
 * one line per entry, made of the key, the last-modified time and, for files only, the size, to an
 * output file or to the log. main builds the tool, parseArgs fills the static option fields and
 * may end the JVM, and generateSnapshot performs the scan and the write. scanDirectory recurses
 * through SnapshotHelper.searchFolder and saveSearchItem, and counts each folder it scans in
 * visitedCount.
 */
package com.elronor.common.upgrade.upgradecomparetool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class SnapshotGenerationTool
{
   private static final Logger logger = Logger.getLogger(decode(toChars("")));
   /**
    * Folder keys with a separator added on both sides; scanDirectory skips a folder only when its
    * relative key equals one of these strings exactly.
    */
   private TreeSet<String> excludedPaths;
   /**
    * Counts only the folders that are actually scanned, excluded ones not included; it is reported
    * in the summary line.
    */
   private long visitedCount;
   private static final String label = decode(toChars(""));
   /**
    * Static options written by parseArgs: verbose sends entries to the info log and suppresses the
    * output file, and forceOutput skips the overwrite prompt.
    */
   private static boolean verbose = false;
   private static boolean forceOutput = false;
   private static String outputPath = decode(toChars(""));
   private static String[] strings = new String[] {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))
   };

   public static void main(String[] args) throws IOException
   {
      SnapshotGenerationTool tool = new SnapshotGenerationTool();
      tool.run(args);
   }

   private SnapshotGenerationTool()
   {
      excludedPaths = new TreeSet<>();
      visitedCount = 0;
   }

   private void run(String[] args) throws IOException
   {
      logger.info(strings[29]);
      parseArgs(args);
      generateSnapshot();
   }

   private void parseArgs(String[] args)
   {
      // Options that take a value pass i++ to getNextArg, which reads args[i+1]; the loop's own
      // ++i then steps past that value so it is not parsed as an option.
      for (int i = 0; i < args.length; ++i)
      {
         String arg = args[i];
         if (arg.startsWith(""))
         {
            if (arg.equalsIgnoreCase(strings[7]))
            {
               outputPath = getNextArg(args, i++);
            }
            else if (arg.equalsIgnoreCase(strings[10]))
            {
               // Wrapped in separators so it has the same form as the folder keys that
               // scanDirectory receives.
               String excluded = SnapshotHelper.getFileSeparator() + getNextArg(args, i++)
                  + SnapshotHelper.getFileSeparator();
               excludedPaths.add(excluded);
            }
            else if (arg.equalsIgnoreCase(strings[9]))
            {
               verbose = true;
            }
            else if (arg.equalsIgnoreCase(strings[8]))
            {
               forceOutput = true;
            }
            else if (arg.equals(strings[11]) || arg.equalsIgnoreCase(strings[3]))
            {
               exitWithUsage();
            }
            else
            {
               // An unrecognised option here only prints a message, and parsing continues with the
               // next argument.
               printLine(strings[5] + arg);
            }
         }
         else if (arg.equals("") || arg.equalsIgnoreCase(strings[4]))
         {
            exitWithUsage();
         }
         else
         {
            showUsageAndExit(strings[6] + arg);
         }
      }
   }

   private void exitWithUsage()
   {
      showUsageAndExit((String) null);
   }

   /**
    * Prints the optional error and then the usage text, which shows outputPath as it stands at
    * that point (the default, or a value already parsed), and exits with status 0 in every case.
    */
   private void showUsageAndExit(String errMsg)
   {
      if (errMsg != null)
      {
         printLine(errMsg);
      }
      printLine(strings[18]);
      printLine(strings[14]);
      printLine(strings[17] + outputPath + strings[15]);
      printLine(strings[21]);
      printLine(strings[16]);
      printLine(strings[13]);
      printLine(strings[19]);
      printLine(strings[22]);
      printLine(strings[20]);
      System.exit(0);
   }

   private void printLine(String msg)
   {
      System.out.println(msg);
   }

   private void printAndLog(String msg)
   {
      System.out.println(msg);
      logger.info(msg);
   }

   private void printProgressDot() {
      System.out.print('.');
   }

   /**
    * If index is the last argument, this prints the usage text naming the option and exits, so the
    * return is reached only when a value follows.
    */
   private String getNextArg(String[] args, int index)
   {
      int nextIndex = index + 1;
      if (nextIndex >= args.length)
      {
         showUsageAndExit(strings[12] + args[index]);
      }
      return args[nextIndex];
   }

   /**
    * Does nothing when getMyDirectory returns null. Otherwise it scans from the root with an empty
    * relative path and opens the output file only when not verbose and either forced or confirmed
    * by verifyOutput. If opening fails, it still logs every entry. An entry for a file with key K,
    * modified at 1000 and 42 bytes long reads "K 1000 42".
    */
   private void generateSnapshot()
   {
      File rootFolder = SnapshotHelper.getMyDirectory();
      if (rootFolder != null)
      {
         printAndLog(strings[26] + rootFolder.getAbsolutePath());
      }
      if (rootFolder != null)
      {
         TreeMap<String, File> saveMap = new TreeMap<>();
         scanDirectory(rootFolder, saveMap, "");
         // Ends the line of progress dots printed during the scan.
         printLine("");
         printAndLog(strings[28] + visitedCount + strings[23] + saveMap.size()
            + strings[27]);

         File outFile = new File(outputPath);
         PrintStream outputStream = null;

         try
         {
            // Short-circuit order matters: in verbose mode the prompt is never shown, and
            // forceOutput bypasses it.
            if (!verbose && (forceOutput || SnapshotHelper.verifyOutput(outFile)))
            {
               outputStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(outFile)));
            }
         }
         catch (IOException ex)
         {
            printAndLog(strings[25] + outputPath);
         }

         if (outputStream != null)
         {
            printAndLog(strings[24] + outFile.getAbsolutePath());
         }

         Set<String> keySet = saveMap.keySet();
         // TreeMap keys iterate in sorted order, so the output is ordered by relative path.
         for (String key : keySet)
         {
            File saveFile = saveMap.get(key);
            StringBuffer sb = new StringBuffer();
            sb.append(key)
              .append(" ")
              .append(saveFile.lastModified())
              .append(" ");

            if (saveFile.isDirectory())
            {
               sb.append("");
            }
            else
            {
               sb.append(saveFile.length());
            }

            String entry = sb.toString();

            // Non-verbose entries go to the debug log and the file, while verbose entries go only
            // to the info log.
            if (!verbose)
            {
               logger.debug(entry);
               if (outputStream != null)
               {
                  outputStream.println(entry);
               }
            }
            else
            {
               logger.info(entry);
            }
         }

         // Closing flushes the buffered stream; without it, trailing entries could stay unwritten.
         if (outputStream != null)
         {
            outputStream.close();
         }
      }
   }

   /**
    * Logs whether the folder is excluded and returns at once if it is. Otherwise it records the
    * folder itself, lists its direct children, records the non-directories among them, and
    * recurses into each subfolder using the child's relative key as relativePath. The first call
    * passes an empty path, so the root is scanned as well.
    */
   private void scanDirectory(File rootFolder, TreeMap map, String relativePath)
   {
      boolean isExcluded = excludedPaths.contains(relativePath);
      StringBuffer sb = new StringBuffer();
      if (isExcluded)
      {
         sb.append(strings[1]);
      }
      else
      {
         sb.append(strings[0]);
      }

      File currentFolder = null;
      if (rootFolder != null)
      {
         // Resolves the relative key against the root; keys come from getRelativeKey.
         currentFolder = new File(rootFolder, relativePath);
         sb.append(strings[2])
           .append(currentFolder.getAbsolutePath());
      }
      logger.info(sb.toString());

      if (isExcluded)
      {
         return;
      }

      printProgressDot();
      ++visitedCount;

      SnapshotHelper.saveSearchItem(rootFolder, currentFolder, map);
      TreeMap searchMap = SnapshotHelper.searchFolder(rootFolder, currentFolder);

      Set<String> fileKeySet = searchMap.keySet();
      for (String itemKey : fileKeySet)
      {
         File saveFile = (File) searchMap.get(itemKey);
         if (!saveFile.isDirectory())
         {
            SnapshotHelper.saveSearchItem(rootFolder, saveFile, map);
         }
      }

      // A second pass over the same map, so all files of a folder are recorded before any descent
      // into its subfolders.
      Set<String> folderKeySet = searchMap.keySet();
      for (String itemKey : folderKeySet)
      {
         File currentItem = (File) searchMap.get(itemKey);
         if (currentItem.isDirectory())
         {
            scanDirectory(rootFolder, map, itemKey);
         }
      }
   }

   // First step of decoding an obfuscated string constant.
   private static char[] toChars(final String cipher)
   {
      final char[] s = cipher.toCharArray();
      // A single-character array gets this extra XOR before decode applies its per-position keys.
      if (s.length == 1)
      {
         s[0] ^= 0x12;
      }
      return s;
   }

   // Decodes an obfuscated string constant with a rotating XOR key.
   private static String decode(final char[] cipher)
   {
      final char[] s = cipher;
      for (int i = 0, len = s.length; i < len; i++)
      {
         switch (i % 5)
         {
            case 0:
               s[i] ^= 96;
               break;
            case 1:
               s[i] ^= 81;
               break;
            case 2:
               s[i] ^= 124;
               break;
            case 3:
               s[i] ^= 47;
               break;
            default:
               s[i] ^= 18;
         }
      }
      // intern returns the pooled instance, so equal constants share one String object.
      return new String(s).intern();
   }
}
