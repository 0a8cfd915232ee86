/*
 * Static helpers for the snapshot tool: they locate directories through system properties and a
 * FileRegistry, build path keys relative to a root, list folder contents into sorted maps, and ask
 * on standard input before an existing output file is reused. getRelativeKey feeds saveSearchItem,
 * and saveSearchItem feeds searchFolder. getFileRegistry and getPreviousFileRegistry each
 * initialise a static registry on first use and ignore initialisation failures. dateFormat is
 * shared static state that setSDF replaces and convertDate uses.
 */
package com.elronor.common.upgrade.upgradecomparetool;

import com.elronor.util.file.FileRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class SnapshotHelper
{
   private static final String directoryPropertyName = decode(toChars(""));
   private static final String upgradeDirectoryKey = decode(toChars(""));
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
      decode(toChars(""))
   };
   private static final Logger logger = Logger.getLogger(decode(toChars("")));
   /**
    * Computed once at class load from a system property, with a default, plus a suffix.
    */
   private static final String snapshotFileName = System.getProperties().getProperty(decode(toChars("")), decode(toChars(""))) + decode(toChars(""));
   private static FileRegistry registry = null;
   /**
    * Both are set on the first call to their getter and reused on every later call.
    */
   private static FileRegistry previousRegistry = null;
   /**
    * Read once at class load; every key and path built in this package uses it.
    */
   private static String fileSeparator = System.getProperties().getProperty(decode(toChars("")));
   private static SimpleDateFormat dateFormat = new SimpleDateFormat(decode(toChars("")));

   private static void printAndLog(String message)
   {
      System.out.println(message);
      logger.info(message);
   }

   public static String getFileSeparator()
   {
      return fileSeparator;
   }

   /**
    * Exceptions from initialize are swallowed, so the registry is returned even if loading the
    * snapshot file failed.
    */
   public static FileRegistry getFileRegistry()
   {
      if (registry == null)
      {
         registry = FileRegistry.getInstance();
         File snapshotFile = new File(snapshotFileName);
         try
         {
            registry.initialize(snapshotFile, false);
         }
         catch (Exception hexp)
         {
         }
      }
      return registry;
   }

   /**
    * Once set, the cached registry is returned whatever path later calls pass, so only the first
    * fullPathFileName is ever loaded.
    */
   public static FileRegistry getPreviousFileRegistry(String fullPathFileName)
   {
      if (previousRegistry == null)
      {
         previousRegistry = FileRegistry.getInstance();
         File snapshotFile = new File(fullPathFileName);
         try
         {
            previousRegistry.initialize(snapshotFile, false);
         }
         catch (Exception he)
         {
         }
      }
      return previousRegistry;
   }

   /**
    * Returns the upgrade directory only when the registry names it, it exists, it holds the
    * previous snapshot file under the strings[10] subfolder, and that snapshot's registry has a
    * strings[6] entry. Each failed check prints a message and yields null.
    */
   public static File getUpgradeDirectory()
   {
      File upgradeDirectory = getFileRegistry().getFile(upgradeDirectoryKey);

      if (upgradeDirectory == null)
      {
         printAndLog(strings[8]);
      }
      else if (!upgradeDirectory.exists())
      {
         printAndLog(strings[11]
            + upgradeDirectory.getAbsolutePath()
            + strings[9]);
         upgradeDirectory = null;
      }
      else
      {
         String previousSnapshotName = upgradeDirectory.getAbsolutePath()
            + fileSeparator + strings[10]
            + fileSeparator + snapshotFileName;

         File previousSnapshotFile = new File(previousSnapshotName);

         if (!previousSnapshotFile.exists())
         {
            printAndLog(strings[7]
               + previousSnapshotFile.getAbsolutePath()
               + strings[9]);
            upgradeDirectory = null;
         }
         else
         {
            // This local variable shadows the static field of the same name; the getter still
            // fills the field.
            FileRegistry previousRegistry = getPreviousFileRegistry(previousSnapshotName);

            if (previousRegistry.getFile(strings[6]) == null)
            {
               printAndLog(strings[12]);
               upgradeDirectory = null;
            }
         }
      }
      return upgradeDirectory;
   }

   /**
    * Cuts the property directory's absolute path at the first occurrence of strings[10]; if it
    * starts at index 9, the first 9 characters are kept. The result is returned only if it exists
    * and the snapshot file exists in the property directory; otherwise null.
    */
   public static File getMyDirectory()
   {
      File snapshotDirectory = new File(System.getProperties().getProperty(directoryPropertyName));
      String snapshotDirectoryName = snapshotDirectory.getAbsolutePath();

      String myDirectoryName = snapshotDirectoryName.substring(
         0, snapshotDirectoryName.indexOf(strings[10]));
      File myDirectory = new File(myDirectoryName);

      if (!myDirectory.exists())
      {
         printAndLog(strings[14]
            + myDirectory.getAbsolutePath()
            + strings[9]);
         myDirectory = null;
      }
      else
      {
         File snapshotFile = new File(snapshotDirectory, snapshotFileName);
         if (!snapshotFile.exists())
         {
            printAndLog(strings[13]
               + snapshotFile.getAbsolutePath()
               + strings[9]);
            myDirectory = null;
         }
      }

      return myDirectory;
   }

   /**
    * Uses the current shared dateFormat, so the output follows the last successful setSDF call.
    */
   public static String convertDate(long lastModified)
   {
      Date date = new Date(lastModified);
      return dateFormat.format(date);
   }

   /**
    * An invalid pattern makes the SimpleDateFormat constructor throw; the message is printed, the
    * previous format stays, and false is returned.
    */
   public static boolean setSDF(String sdfPattern)
   {
      boolean success = true;
      try
      {
         dateFormat = new SimpleDateFormat(sdfPattern);
      }
      catch (Exception ex)
      {
         printAndLog(ex.getMessage());
         success = false;
      }
      return success;
   }

   /**
    * Strips as many leading characters as the base path has and adds a separator for directories.
    * With base /r and separator /, the file /r/a/b.txt gives /a/b.txt and the folder /r/a gives
    * /a/. If either argument is null, the result is an empty string.
    */
   public static String getRelativeKey(File baseDir, File absoluteFile, boolean echoError)
   {
      String retVal = "";
      if ((baseDir != null) && (absoluteFile != null))
      {
         retVal = absoluteFile.getAbsolutePath().substring(
            baseDir.getAbsolutePath().length());
         if (absoluteFile.isDirectory())
         {
            retVal += getFileSeparator();
         }
      }
      else if (echoError)
      {
         printAndLog(SnapshotHelper.strings[5] + baseDir
            + SnapshotHelper.strings[4] + absoluteFile);
      }
      return retVal;
   }

   /**
    * Lists only the direct children, not deeper levels, keyed by getRelativeKey; with a null root
    * or folder it returns an empty map.
    */
   public static TreeMap searchFolder(File rootFolder, File searchFolder)
   {
      TreeMap files = new TreeMap();
      if ((rootFolder != null) && (searchFolder != null))
      {
         File[] folderContents = searchFolder.listFiles();
         // listFiles() returns null for unreadable folders
         if (folderContents != null)
         {
            for (int i = 0; i < folderContents.length; ++i)
            {
               File currentFile = folderContents[i];
               saveSearchItem(rootFolder, currentFile, files);
            }
         }
      }
      return files;
   }

   /**
    * A duplicate key replaces the earlier file, so each relative path appears once in saveMap.
    */
   public static void saveSearchItem(File rootFolder, File saveFile, TreeMap<String, File> saveMap)
   {
      String key = getRelativeKey(rootFolder, saveFile, true);
      saveMap.put(key, saveFile);
   }

   /**
    * Returns true at once for a file that does not exist. Otherwise it prints a prompt and reads
    * words from standard input until one of the two recognised answers arrives, and only the first
    * of them yields true. Any other word or token prints strings[0] and reads again, while end of
    * input or a read error stops with false.
    */
   public static boolean verifyOutput(File outFile)
   {
      boolean canUseIt = !outFile.exists();

      if (!canUseIt)
      {
         printAndLog(SnapshotHelper.strings[2] + outFile.getAbsolutePath()
            + SnapshotHelper.strings[1]);
         // StreamTokenizer reports numbers as TT_NUMBER, so they fall to the final else and cause
         // another read.
         StreamTokenizer tokenizer = new StreamTokenizer(new InputStreamReader(System.in));
         boolean finished = false;
         while (!finished)
         {
            try
            {
               int nextToken = tokenizer.nextToken();
               if (nextToken == StreamTokenizer.TT_WORD)
               {
                  String token = tokenizer.sval;
                  if (token.equalsIgnoreCase(""))
                  {
                     canUseIt = true;
                     finished = true;
                  }
                  else if (token.equalsIgnoreCase(""))
                  {
                     finished = true;
                  }
                  else
                  {
                     printAndLog(SnapshotHelper.strings[0]);
                  }
               }
               else if (nextToken == StreamTokenizer.TT_EOF)
               {
                  // no more input to answer with
                  finished = true;
               }
               else
               {
                  printAndLog(SnapshotHelper.strings[0]);
               }
            }
            catch (IOException ioexp)
            {
               finished = true;
            }
         }
      }
      // Any refusal, including end of input, prints strings[3] before returning false.
      if (!canUseIt)
      {
         printAndLog(SnapshotHelper.strings[3]);
      }
      return canUseIt;
   }

   // First step of decoding an obfuscated string constant.
   private static char[] toChars(final String cipher)
   {
      final char[] s = cipher.toCharArray();
      if (s.length == 1)
      {
         s[0] ^= 0x2a;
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
               s[i] ^= 86;
               break;
            case 1:
               s[i] ^= 11;
               break;
            case 2:
               s[i] ^= 74;
               break;
            case 3:
               s[i] ^= 67;
               break;
            default:
               s[i] ^= 42;
         }
      }
      return new String(s).intern();
   }
}
