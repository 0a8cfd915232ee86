package com.elronor.util.file;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * FileRegistryHelper is a singleton that is used to determine locations of a wide
 * variety of directories in the file system. 
 *
 */
public class FileRegistryHelper {

	private static final Logger logger = Logger.getLogger(FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")));
	
	private static FileRegistryHelper instance;
	
	private FileRegistryHelper() {}

	
	/**
	 * Get the FileRegistryHelper.
	 * 
	 * @return  The Singleton instance.
	 */
	public static synchronized FileRegistryHelper getInstance() {
		
		if(instance == null) {
			instance = new FileRegistryHelper();
		}
		
		return instance;
	}

	
	public static synchronized void resetInstance() {
		
		instance = null;
	}


	
	/**
	 * Prints some of the resolved directories.
	 */
	public static void main(String[] args) {
		
		boolean create = false;
		
		System.out.println(FileRegistryHelper.strings[16] + FileRegistryHelper.getInstance().getDataDir(create));
		System.out.println(FileRegistryHelper.strings[17] + FileRegistryHelper.getInstance().getHttpDir(create));
		System.out.println(FileRegistryHelper.strings[17] + FileRegistryHelper.getInstance().getBackupDir(create));
	}
	

	/**
	 * Get the location of the HTTP directory.
	 * @param create  If true, and the directory doesn't exist, create it.
	 * @return  The location of the HTTP directory.
	 */
	public File getHttpDir(boolean create) {

		File dir = new File(getDataDir(false), FileRegistryHelper.strings[8]);
		
		if (create) {
			mkdirs(dir);
		}

		return dir;
	}
	

	/**
	 * Get the location of the FTP directory.
	 * @param create  If true, and the directory doesn't exist, create it.
	 * @return  The location of the FTP directory.
	 */
	public File getFtpDir(boolean create) {
		
		File dir = FileRegistry.getInstance().getFile(FileRegistryHelper.strings[1]);
		if (dir == null)
			dir = new File(getDataDir(false), FileRegistryHelper.strings[2]);
		
		if (create)
			mkdirs(dir);

		return dir;
	}
	
	
	/**
	 * Get the location of the SSH directory.
	 * @param create  If true, and the directory doesn't exist, create it.
	 * @return  The location of the SSH directory.
	 */
	public File getSshDir(boolean create) {
		
		File dir = FileRegistry.getInstance().getFile(FileRegistryHelper.strings[6]);
		if (dir == null)
			dir = new File(getDataDir(false), FileRegistryHelper.strings[5]);
		
		if (create)
			mkdirs(dir);
		
		return dir;
	}

	
	/**
	 * Get the location of the WEBDAV directory.
	 * @param create  If true, and the directory doesn't exist, create it.
	 * @return  The location of the WEBDAV directory.
	 */
	public File getWebDAVDir(boolean create) {

		File dir = FileRegistry.getInstance().getFile(FileRegistryHelper.strings[11]);
		if (dir == null)
			dir = new File(getDataDir(false), FileRegistryHelper.strings[12]);
		
		if (create) {
			mkdirs(dir);
		}

		return dir;
	}
	
	
	/**
	 * Get the location of the folder which contains the users
	 * for the FTP server.
	 * @param create  If true, and the directory doesn't exist, create it.
	 * @return  The location of the users directory.
	 */
	public File getFtpUsersDir(boolean create) {

		File dir = new File(getFtpDir(false), FileRegistryHelper.strings[3]);
		
		if (create) {
			mkdirs(dir);
		}
		
		return dir;
	}
	

	/**
	 * Get the location of the folder which contains the users
	 * for the SSH server.
	 * @param create If true, and the directory doesn't exist, create it.
	 * @return The location of the users directory.
	 */
	public File getSshUsersDir(boolean create) {

		File dir = new File(getSshDir(false), FileRegistryHelper.strings[3]);
		
		if (create) {
			mkdirs(dir);
		}
		
		return dir;
	}
	

	/**
	 * Get the users directory for the WebDAV server.
	 * @param create If true, and the directory doesn't exist, create it.
	 * @return The location of the users directory.
	 */
	public File getWebDAVUsersDir(boolean create) {
		
		File dir = new File(getWebDAVDir(false), FileRegistryHelper.strings[3]);
		
		if (create) {
			mkdirs(dir);
		}
		
		return dir;
	}
	
	
	/**
	 * Get the location of the backup directory.
	 * @param create  If true, and the directory doesn't exist, create it.
	 * @return  The location of the backup directory.
	 */
	public File getBackupDir(boolean create) {
		
		File dir = new File(getDataDir(false), FileRegistryHelper.strings[15]);
		
		if (create) {
			mkdirs(dir);
		}

		return dir;
	}
	
	
	/**
	 * Get the location of the peer network directory.
	 * @param create  If true, and the directory doesn't exist, create it.
	 * @return  The location of the peer network directory.
	 */
	public File getPeerNetworkDir(boolean create) {

		File dir = new File(getDataDir(false), FileRegistryHelper.strings[4]);
		
		if (create) {
			mkdirs(dir);
		}
		
		return dir;
	}
	
	
	/**
	 * Get the location of the restart directory.
	 * @param create  If true, and the directory doesn't exist, create it.
	 * @return  The location of the restart directory.
	 */
	public File getRestartDir(boolean create) {

		File dir = new File(getDataDir(false), FileRegistryHelper.strings[14]);
		
		if (create) {
			mkdirs(dir);
		}
		
		return dir;
	}
	
	
	/**
	 * Get the location of the common directory.
	 * @param create  Not used; the common directory is never created here.
	 * @return  The location of the common directory.
	 */
	public File getCommonDir(boolean create) {
		
		// use the file registry.  if there is no entry then fall back to a default dir
		File dir = FileRegistry.getInstance().getFile(FileRegistryHelper.strings[21]);
		if(dir == null) {
			dir = new File(FileRegistryHelper.strings[19], FileRegistryHelper.strings[20]);
			logger.warn(FileRegistryHelper.strings[18] + dir.getAbsolutePath());
		}
		
		return dir;
	}
	
	
	/**
	 * Get the location of the data directory.
	 * @param create  If true, and the directory doesn't exist, create it.
	 * @return  The location of the data directory.
	 */
	public File getDataDir(boolean create) {

		File dir = new File(getCommonDir(false), FileRegistryHelper.strings[0]);
	
		if (create) {
			mkdirs(dir);
		}
		
		return dir;
	}
	
	
	/**
	 * Get the location of the common/conf directory.
	 * @param create  If true, and the directory doesn't exist, create it.
	 * @return  The location of the common/conf directory.
	 */
	public File getCommonConf(boolean create) {

		File dir = new File(getCommonDir(false), FileRegistryHelper.strings[10]);
		
		if (create) {
			mkdirs(dir);
		}
		
		return dir;
	}
	
	
	/**
	 * Get the location of the keys directory.
	 * @param create  If true, and the directory doesn't exist, create it.
	 * @return  The location of the keys directory.
	 */
	public File getKeysDir(boolean create) {
		
		File dir = FileRegistry.getInstance().getFile(FileRegistryHelper.strings[9]);
		if (dir == null) {
			dir = new File(getCommonConf(false), FileRegistryHelper.strings[9]);
		}
		
		if (create) {
			mkdirs(dir);
		}

		return dir;
	}
	
	
	/**
	 * Get the location of the certificates directory.
	 * @param create  If true, and the directory doesn't exist, create it.
	 * @return  The location of the certificates directory.
	 */
	public File getCertsDir(boolean create) {

		File dir = FileRegistry.getInstance().getFile(FileRegistryHelper.strings[13]);
		if (dir == null) {
			dir = new File(getCommonConf(false), FileRegistryHelper.strings[13]);
		}
		
		if (create) {
			mkdirs(dir);
		}
		
		return dir;
	}
	
	
	/**
	 * Creates a directory along with it's parents if it does not already
	 * exist.
	 * 
	 * @param dir the directory to try to create.
	 * @return true if successful, false otherwise.
	 */
	public boolean mkdirs(File dir) {
		
		if (dir.exists())
			return true;
		
		dir.mkdirs();
		if (!dir.exists()) {
			logger.error(strings[7] + dir.getAbsolutePath());
			return false;
		}

		return true;
	}
	
	private static String[] strings = { // String table for obfuscation
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
		FileRegistryHelper.decodeString(FileRegistryHelper.scrambleToChars("")),
	};
	
	private static char[] scrambleToChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) { chars[0] ^= 'I'; }
		return chars;
	}
	
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0:  chars[i] ^= 30; break;
				case 1:  chars[i] ^= '0'; break;
				case 2:  chars[i] ^= 31; break;
				case 3:  chars[i] ^= 14; break;
				default: chars[i] ^= 'I'; break;
			}
		}
		return new String(chars).intern();
	}
	
}
// vim: ts=4:sw=4
