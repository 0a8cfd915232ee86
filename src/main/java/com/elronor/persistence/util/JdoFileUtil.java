/*
 * Finds descriptor files by recursively scanning a classes directory, accepting subdirectories and
 * files whose lower-cased name ends with a fixed extension. Both public methods resolve the same
 * starting directory and share collectFiles, which returns absolute paths. When handed a
 * collection, collectFiles also adds the matching File objects to it in the same order. The log
 * category and other constants are rebuilt at class load by the decode helpers.
 */
package com.elronor.persistence.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public abstract class JdoFileUtil
{

  private static final Logger log;


  static
  {

    log = Logger.getLogger(decode(toChars("")));

  }


  public static String[] getJdoFilePathsFromClasses()
  {
    File classesDir = getClassesDirectory();
    // Passing null collects paths only.
    return collectFiles(classesDir, null);
  }

  public static Collection getJdoFilesFromClasses()
  {
    File classesDir = getClassesDirectory();
    Collection files = new LinkedList();
    // The returned path array is discarded; only the filled collection is used.
    collectFiles(classesDir, files);
    return files;
  }

  private static File getClassesDirectory()
  {
    // The candidate is a fixed prefix, the separator and stringTable[1]. If it does not exist, the
    // prefix is applied a second time, and that result is returned without an existence check.
    String classesDirname = "" + File.separator + stringTable[1];
    File classesDir = new File(classesDirname);
    if (!classesDir.exists())
    {
      classesDirname = "" + classesDirname;
      classesDir = new File(classesDirname);
    }
    return classesDir;
  }


  private static String[] collectFiles(File baseDir, Collection files)
  {
    File[] jdoPaths;
    Collection jdoPathList = new LinkedList();

    // listFiles returns null unless baseDir is an existing, readable directory; entry order is
    // whatever the file system reports.
    jdoPaths = baseDir.listFiles(new  JdoFileFilter());
    
    for (int i = 0; i < jdoPaths.length; i++)
    {
      if (jdoPaths[i].isDirectory())
      {
        // The same collection is passed down, so files from every depth land in one list.
        String[] nestedPaths = collectFiles(jdoPaths[i], files);
        jdoPathList.addAll(Arrays.asList(nestedPaths));
      }
      else
      {
        log.debug(stringTable[0] + jdoPaths[i].getAbsolutePath());
        if (files != null)
        {
          files.add(jdoPaths[i]);
        }
        jdoPathList.add(jdoPaths[i].getAbsolutePath());
      }
    }
    return (String[])jdoPathList.toArray(new String[jdoPathList.size()]);
  }

  // First step of decoding an obfuscated string constant
  private static char[] toChars(String text)
  {
    char[] chars = text.toCharArray();
    if (chars.length == 1)
    {
      // Only one-character inputs get this extra XOR with 5 before decode.
      chars[0] ^= 5;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value key
  private static String decode(char[] chars)
  {
    // Index 3 gives 3 % 5 = 3, key 105; index 5 wraps back to 73.
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 73;
          break;
        case 1:
          key = 120;
          break;
        case 2:
          key = 112;
          break;
        case 3:
          key = 105;
          break;
        default:
          key = 5;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }


  /**
   * Accepting every directory lets collectFiles descend into it; only regular files are tested
   * against the extension.
   */
  private static class JdoFileFilter implements FileFilter
  {

    private static String extension;


    static
    {

      extension = decode(toChars(""));

    }


    public boolean accept(File file)
    {
      if (file.isDirectory())
      {
        return true;
      }
      // Only the file name is lower-cased, so matching ignores case only when extension is itself
      // lower case.
      return file.getName().toLowerCase().endsWith(extension);
    }

    // First step of decoding an obfuscated string constant
    private static char[] toChars(String text)
    {
      char[] chars = text.toCharArray();
      if (chars.length == 1)
      {
        // Only one-character inputs get this extra XOR with 0x54 before decode.
        chars[0] ^= 0x54;
      }
      return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value key
    private static String decode(char[] chars)
    {
      for (int i = 0; i < chars.length; i++)
      {
        int key;
        switch (i % 5)
        {
          case 0:
            key = 108;
            break;
          case 1:
            key = 28;
            break;
          case 2:
            key = 38;
            break;
          case 3:
            key = 48;
            break;
          default:
            key = 84;
            break;
        }
        chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
    }

  }
  

  /**
   * stringTable[0] prefixes the debug log line and stringTable[1] names the classes directory, so
   * the order of the two assignments below matters.
   */
  private static String[] stringTable;

  static
  {
    stringTable = new String[2];
    int i = 0;

    stringTable[i++] = decode(toChars(""));
    stringTable[i++] = decode(toChars(""));
  }


}
