package com.elronor.util.file;

import com.dalrolia.util.StringUtil;
import com.elronor.util.OsInfo;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The temp directory class is used to encapsulate all the logic used to create a temporary folder
 * on the file system.
 *
 * The final temp directory is a combination of a base directory and an associated sub directory.
 * The base directory is used to represent the logical path to where the temp directory resides. The
 * base directory is resolved using the following searching algorithm; if not found, an operating
 * system dependent default base directory is used.
 *
 * <ol>
 *  <li>Search for the base directory in the file registry under
 * {@link #registryKey} </li> <li>Search for the base directory in a system property</li>
 * </ol>
 */
public class TempDirectory {
  private static final Logger logger =
      Logger.getLogger(fromXorChars(toXorChars("")));


  private static final String subDirName = fromXorChars(toXorChars(""));
  private static final String windowsTempPath = fromXorChars(toXorChars(""));
  private static final String registryKey = fromXorChars(toXorChars(""));
  private static final String unixTempPath = fromXorChars(toXorChars(""));

  private static String[] decodedStrings =
      {fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars(""))};


  private static TempDirectory instance;

  private File tempDirectory;

  // Constructors
  // ---------------------------------------------------------------------------

  /**
   * Returns a singleton instance to this class.
   *
   * @return the temp directory instance
   * @throws IOException if the temp directory could not be resolve or created
   */
  public static synchronized TempDirectory getInstance() throws IOException
  {
    if (null == instance) {
      instance = new TempDirectory();
    }
    return instance;
  }

  public static synchronized void resetInstance()
  {
    if (instance != null) {
      instance = null;
    }
  }

  /**
   * Creates the temp directory, resolving its location.
   *
   * @throws IOException if the resolved location could not be created
   * @see #getInstance()
   */
  private TempDirectory() throws IOException
  {
    initialize();
  }

  public static void main(String[] args) throws IOException
  {
    System.out.println(TempDirectory.getInstance().toString());
  }

  /**
   * Returns a handle to the temp directory for this temp directory.
   *
   * @return a handle to the temp directory for this temp directory
   * @throws IOException if the temp directory could not be created
   */
  public File getTempDirectory() throws IOException
  {
    ensureDirectory(tempDirectory);
    return tempDirectory;
  }


  /**
   * Returns a handle to a temp sub directory in the temp directory of this temp directory.
   * <p/>
   * The given file is in the format of:
   * <p/>
   * <p><code>[temp<sub>directory</sub>]/&lt;subDirName&gt;/</code></p>
   *
   * @return a handle to a temp sub directory in the temp directory of this temp directory
   * @param subDirName the name of the sub directory
   * @throws IOException if the temp directory could not be created
   */
  public File getTempDirectory(String subDirName) throws IOException
  {
    File dir = new File(getTempDirectory(), subDirName);
    ensureDirectory(dir);
    return dir;
  }

  /**
   * Deletes the specified temp directory using {@link FileUtil#delete}.
   *
   * @param tmpDir a handle to the temp directory to be deleted
   * @throws IOException if the temp directory could not be deleted
   */
  public void deleteTempDirectory(File tmpDir) throws IOException
  {
    if (logger.isDebugEnabled()) {
      logger.debug(decodedStrings[0] + tmpDir);
    }
    FileUtil.delete(tmpDir);
  }

  /**
   * Delete all the files in the temporary directory. Sub directories are left in place.
   *
   * @param tmpDir the directory to clean
   */
  public void cleanTempDir(File tmpDir)
  {
    logger.debug(decodedStrings[7] + tmpDir.getAbsolutePath());
    File[] files = tmpDir.listFiles();
    if (null == files) {
      logger.error(decodedStrings[4] + tmpDir.getAbsolutePath());
      return;
    }
    if (files.length == 0) {
      return;
    }
    logger.info(decodedStrings[2] + files.length + decodedStrings[3]
        + ((files.length == 1) ? "" : "") + decodedStrings[6]);
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        logger.debug(decodedStrings[5] + files[i].getAbsolutePath());
      } else {
        deleteTempFile(files[i]);
      }
    }
  }


  /**
   * Deletes the specified file in a temp directory.
   *
   * @param file Represents the file in the temp directory to be deleted.
   */
  public void deleteTempFile(File file)
  {
    logger.info(decodedStrings[11] + file.getAbsolutePath());
    String errorStr = null;
    try {
      if (!file.delete()) {
        errorStr = decodedStrings[13] + file.getAbsolutePath();
      }
    } catch (Exception e) {
      errorStr = decodedStrings[13] + file.getAbsolutePath() + decodedStrings[12] + e;
    }
    if (null != errorStr) {
      logger.error(errorStr);
    }
  }

  @Override
  public String toString()
  {
    File dir = null;
    String str;
    try {
      str = getTempDirectory().getAbsolutePath();
    } catch (IOException e) {
      logger.error(e.toString(), e);
      return (decodedStrings[19] + e.toString() + "");
    }
    return str;
  }

  // Private helper methods

  /**
   * Initialize this temp directory.
   *
   * @throws IOException
   */
  private void initialize() throws IOException
  {
    // ---------------------------------------------------------------------
    // Resolve the base directory
    // ---------------------------------------------------------------------
    File globalBase = FileRegistry.getInstance().getFile(registryKey);
    if (null == globalBase) {
      globalBase = resolveDefaultBase();
    }
    File baseDir = globalBase; // For clarity

    // ---------------------------------------------------------------------
    // Initialize the temp directory
    // ---------------------------------------------------------------------
    tempDirectory = new File(baseDir, subDirName);
    logger.info(decodedStrings[1] + tempDirectory);
    ensureDirectory(tempDirectory);
  }

  /**
   * Ensures that the given directory exists and is in fact a directory.
   *
   * @throws IOException if the given file is not a directory and is not possible to create
   */
  private void ensureDirectory(File dir) throws IOException
  {
    if (!dir.exists()) {
      logger.info(decodedStrings[14] + dir.getPath());
      if (!dir.mkdirs()) {
        throw new IOException(decodedStrings[18] + dir.getPath() + decodedStrings[17]);
      }
    } else if (!dir.isDirectory()) {
      throw new IOException(decodedStrings[16] + dir.getAbsolutePath() + decodedStrings[15]);
    }
  }

  /**
   * Resolves the default base directory from a system property, falling back to a path based on
   * the operating system.
   */
  private File resolveDefaultBase()
  {
    String path = System.getProperties().getProperty(decodedStrings[9]);
    if (StringUtil.isNullEmptyOrBlank(path)) {
      path = (OsInfo.isWindows()) ? windowsTempPath : unixTempPath;
      logger.warn(decodedStrings[8] + path);
    } else {
      logger.debug(decodedStrings[10] + path);
    }
    return new File(path);
  }

  private static char[] toXorChars(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x51);
    }

    return chars;
  }

  private static String fromXorChars(char[] chars)
  {
    char xor = 0;
    for (int i = 0, len = chars.length; i < len; ++i) {
      // cycle xor every 5 to avoid patterns
      switch (i % 5) {
        case 0:
          xor = 0x24;
          break;
        case 1:
          xor = 0x7B;
          break;
        case 2:
          xor = 0x3B;
          break;
        case 3:
          xor = 0x35;
          break;
        default:
          xor = 0x51;
      }
      chars[i] = (char) (chars[i] ^ xor);
    }
    return new String(chars).intern();
  }
}
// END CLASS DEFINITION TempDirectory
// ---------------------------------------------------------------------------
