package com.elronor.util.file;

import com.dalrolia.util.StringUtil;
import com.elronor.persistence.util.Counter;
import com.elronor.util.ByteFormat;
import com.elronor.util.OsInfo;
import com.elronor.util.SystemUtil;
import com.elronor.util.io.IoUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

///////////////////////////////////////////////////////////////////////////
//
//	FileUtil.java
//
//	A static class intended as a place to put ad hoc functions relating
//	to IO and implemented using java.io.
//	<p> Methods fall into the following categories:
//	<ul>
//	<li>general purpose, operate on File objects <br>
//	doesDirectoryContainFiles <br>
//	copy <br>
//	copyDelete <br>
//	copyDeleteRename <br>
//	copyDos <br>
//	copyMac <br>
//	copyText <br>
//	copyUnix <br>
//	delete <br>
//	<li>used by the platform in the processing of names, operate on Strings <br>
//	appendPathSeparator <br>
//	decodeName <br>
//	encodeName <br>
//	getDepth <br>
//	getExtension <br>
//	getName <br>
//	insertSequenceNumber <br>
//	isAbsolutePath <br>
//	isAbsolutePathEither <br>
//	isAbsolutePathUnix <br>
//	isAbsolutePathWindows <br>
//	isDotPrefixedName <br>
//	needsEncoding <br>
//	qualifyName <br>
//	<li>copy/move variations used by the platform <br>
//	getUniqueName <br>
//	readWithLineEnders <br>
//	moveOrCopyAndDelete <br>
//	pruneDirectory <br>
//	</ul>
//
//
///////////////////////////////////////////////////////////////////////////
public class FileUtil
{
	/**
	* A reference to the Logger for the component.
	**/
	private static Logger log;

	/**
	* The maximum number of characters we allow in a file name.
	**/
	public static final int MAX_FILENAME_LENGTH = 256;

	/**
	* Allowed punctuation characters.
	**/
	public static final String ALLOWED_NON_LETTER_OR_DIGIT_CHARS = decryptString(toFixedCharArray(""));

	/**
	* Character used by {@link #beautifyPath} to substitute for
	* disallowed characters.
	**/
	public static final char SUBST_CHAR = '_';

	/**
	* Whether this os is any version of windows.
	*/
	private static final boolean windows = OsInfo.isWindows();

	/**
	 * The buffer size in bytes used when copying files.
	 */
	private static int ioBufferBytes = 32768;

	static
	{
		log = Logger.getLogger(decryptString(toFixedCharArray("")));
	}
	private static String[] strings = {
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray("")),
		decryptString(toFixedCharArray(""))
	};

	///////////////////////////////////////////////////////////////////////////
	//=================[ General-purpose methods ]=======================
	///////////////////////////////////////////////////////////////////////////
	/**
	* Tests whether the directory exists and can be written to.
	*
	* @param dir The directory to test for existence and writeability.
	*
	* @throws IOException Thrown if the directory does not exist or cannot
	* be written to, and <CODE>NotADirectoryException</CODE> if it exists
	* but is not a directory.
	**/
	public static void assertWriteableDir(File dir)
			throws IOException
	{
		if(!dir.exists())
		{
			throw new FileNotFoundException(StringUtil.lookupMessageResource(strings[35])
				+ strings[33] + dir);
		}
		if(!dir.isDirectory())
		{
			throw new NotADirectoryException(StringUtil.lookupMessageResource(strings[34])
				+ strings[33] + dir);
		}
		if(!dir.canWrite())
		{
			throw new IOException(StringUtil.lookupMessageResource(strings[36])
				+ strings[33] + dir);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//	qualifyName
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	* Append a file or directory name to a path name.
	*
	* @param prefix	An already qualified name, to which the <i>name</i>
	* 				will be appended.
	* @param name	A file/directory name.
	* @param separator	Path separator to append (only if the prefix doesn't
	*					end with a path separator.
	* @return	The qualified name.
	**/
	public static String qualifyName(String prefix, String name, String separator)
	{
		if(StringUtil.isNullEmptyOrBlank(prefix))
		{
			return name;
		}
		if(StringUtil.isNullEmptyOrBlank(name))
		{
			return prefix;
		}
		if(StringUtil.isNullEmptyOrBlank(separator))
		{
			separator = "";
		}
		if(prefix.endsWith(separator))
		{
			return prefix + name;
		}
		else
		{
			return prefix + separator + name;
		}
	}

	/**
	* Convenience that uses the default separator.
	*
	* @see #qualifyName(String, String, String)
	**/
	public static String qualifyName(String prefix, String name)
	{
		return qualifyName(prefix, name, "");
	}

	///////////////////////////////////////////////////////////////////////////
	//	appendPathSeparator
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	* Append a separator to the end of a path if not already present.
	*
	* @param path	The path to which the separator will be appended.
	* @param separator	The separator to append.
	* @return	The path.
	**/
	public static String appendPathSeparator(String path, String separator)
	{
		if(path.endsWith(separator))
		{
			return path;
		}
		else
		{
			return path + separator;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//	isAbsolutePath, isAbsolutePathUnix, isAbsolutePathWindows,
	//	isAbsolutePathEither
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	* Return true if a filename is a valid absolute pathname, false if invalid
	* or relative pathname, by the rules of the current platform.
	*
	* @param name	The pathname to check for absoluteness.
	* @return	If absolute true, otherwise false.
	**/
	public static boolean isAbsolutePath(String name)
	{
		if(OsInfo.isWindows())
		{
			return isAbsolutePathWindows(name);
		}
		else
		{
			return isAbsolutePathUnix(name);
		}
	}

	public static boolean isAbsolutePathUnix(String name)
	{
			return(name.startsWith(""));
	}

	public static boolean isAbsolutePathWindows(String name)
	{
			return(name.startsWith("") ||
				(name.length() >= 2 && Character.isLetter(name.charAt(0)) && name.charAt(1) == ':'));
	}

	public static boolean isAbsolutePathEither(String name)
	{
			return(isAbsolutePathUnix(name) || isAbsolutePathWindows(name));
	}

	///////////////////////////////////////////////////////////////////////////
	//	copy
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	* Copies file <i>source</i> to file <i>target</i>. Directories are
	* copied recursively. <p>
	* Does not copy permissions.
	*
	* @param source The source file.
	* @param target The target file.
	*
	* @throws IOException Errors copying.
	*/

	public static void copy(File source, File target)
			throws IOException
	{
		log.debug(strings[56] + source + strings[31] + target);
		if (!source.exists())
		{
			throw new FileNotFoundException(strings[54] + source);
		}
		if (source.isDirectory())
		{
			if (target.exists())
			{
				if (!target.isDirectory())
				{
					throw new NotADirectoryException(strings[55] + target);
				}
			}
			else if (!target.mkdirs())
			{
				throw new IOException(strings[52] + target.toString());
			}
			String files[] = source.list();
			for (int i = 0; i < files.length; i++)
			{
				copy(new File(source, files[i]), new File(target, files[i]));
			}
		}
		else
		{
			if (target.exists() && (!target.canWrite()))
			{
				throw new CannotWriteException(strings[53] + target);
			}
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			int c;
			try
			{
				in = new BufferedInputStream(new FileInputStream(source),
					ioBufferBytes);
				out = new BufferedOutputStream(new FileOutputStream(target),
					ioBufferBytes);
				while ((c = in.read()) != -1)
				{
					out.write(c);
				}
			}
			finally
			{
				IoUtil.close(out);
				IoUtil.close(in);
			}
		}
	}


	/**
	* Copies file <i>source</i> to file <i>target</i> and deletes
	* <i>source</i>. Mechanism for moving files across disks. <br>
	* Does not copy permissions.
	*
	* @param source The source file.
	* @param target The target file.
	*
	* @throws IOException Thrown on IO errors.
	**/
	public static void copyDelete(File source, File target)
			throws IOException
	{
		copy(source, target);
		delete(source);
	}

	/**
	* Copy to target, delete source, and rename target to source.
	*/
	public static void copyDeleteRename(File source, File target)
			throws IOException
	{
		copy(source, target);
		delete(source);
		if (!target.renameTo(source))
		{
			throw new IOException(strings[32]
				+ target.toString() + strings[31] + source.toString());
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//	delete
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	* Delete a file or, if <i>file</i> is a directory, recursively delete
	* the directory and its contents.
	*
	* @param file	File or directory to delete.
	* @exception IOException Thrown if a file cannot be deleted.
	**/
	public static void delete(File file)
			throws IOException
	{
		if (file == null)
		{
			return;
		}
		log.debug(strings[17] + file);
		if (!file.exists())
		{
			return;
		}
		if (file.isDirectory())
		{
			String files[] = file.list();
			for (int i = 0; i < files.length; i++)
			{
				delete(new File(file, files[i]));
			}
		}
		if (!file.delete())
		{
			throw new IOException(strings[30] + file);
		}
		if (file.exists())
		{
			throw new IOException(strings[30] + file);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//	copyDos
	//	copyUnix
	//	copyMac
	//	copyText
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	* Invoke {@link #copyText} with DOS line ender.
	**/
	public static void copyDos(File source, File target)
			throws IOException
	{
		copyText(source, target, strings[13]);
	}

	/**
	* Invoke {@link #copyText} with UNIX line ender, ASCII 0xA.
	**/
	public static void copyUnix(File source, File target)
			throws IOException
	{
		copyText(source, target, "\n");
	}

	/**
	* Invoke {@link #copyText} with MAC line ender, ASCII 0xD.
	**/
	public static void copyMac(File source, File target)
			throws IOException
	{
		copyText(source, target, "\r");
	}

	/**
	* Normalize line endings of a text file. <p>
	* Copies text file <i>source</i> to text file <i>target</i> replacing
	* all line ending characters with the string <i>lineEnding</i>.
	* The strings ending each line are "\n", "\r", and "\r\n". See also
	* {@link #copyDos}, {@link #copyUnix}, {@link #copyMac}. <br>
	* If <i>target</i> is an existing directory, the file is copied into it
	* under the source's name. An existing target file is not overwritten.
	*
	* @param	source	The source file.
	* @param	target	The target file.
	* @param	lineEnding	The string to replace the line ending character.
	*
	* @exception IOException	Wraps errors from java.io.
	**/
	public static void copyText(File source, File target, String lineEnding)
			throws IOException
	{
		if (source == null)
		{
			throw new IllegalArgumentException(strings[6]);
		}
		if (target == null)
		{
			throw new IllegalArgumentException(strings[8]);
		}
		if (StringUtil.isNullOrEmpty(lineEnding))
		{
			throw new IllegalArgumentException(strings[12]);
		}
		if (!source.exists())
		{
			throw new FileNotFoundException(strings[7] + source);
		}
		if (!source.isFile())
		{
			throw new NotAFileException(strings[10] + source);
		}
		if ((target.exists()) && (target.isDirectory()))
		{
			target = new File(target, source.getName());
		}
		if (target.exists())
		{
			throw new FileAlreadyExistsException(strings[11] + target);
		}
		File pfile = target.getParentFile();
		if((pfile != null) && !pfile.exists())
		{
			if(!pfile.mkdirs())
			{
				throw new IOException(strings[9] + pfile);
			}
		}
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try
		{
			reader = new BufferedReader(new FileReader(source));
			writer = new BufferedWriter(new FileWriter(target));
			String line;
			while( (line = reader.readLine()) != null)
			{
				writer.write(line, 0, line.length());
				writer.write(lineEnding, 0, lineEnding.length());
			}
		}
		finally
		{
			IoUtil.close(reader);
			IoUtil.close(writer);
		}
	}


	///////////////////////////////////////////////////////////////////////////
	//	readWithLineEnders
	//
	///////////////////////////////////////////////////////////////////////////

	// The size limit when calling "FileUtil.readWithLineEnders"
	private static long FILE_SIZE_LIMIT = 1048576;

	/**
	* Read an entire text file into a string. <P>
	* Reads an entire text file (<i>name</i>) into a string,
	* terminating lines with string <i>lineEnder</i>. <br>
	* We place a limit on the size of the file we will read. Files larger than
	* the limit must be treated as streams.
	*
	* @param	name	The path of the file to read.
	* @param	lineEnder	String indicating end of line; if null the
	*			system line ender is used.
	* @return	The contents of the file as a string.
	*
	* @exception IOException Wraps errors from java.io.
	**/
	public static String readWithLineEnders(File name, String lineEnder)
			throws IOException
	{
		if (name.length() > FILE_SIZE_LIMIT)
		{
			throw new IllegalArgumentException(strings[44] + name
				+ strings[45] + new ByteFormat().format2(name.length())
				+ strings[43] + FILE_SIZE_LIMIT);
		}
		if (lineEnder == null)
		{
			lineEnder = com.elronor.util.SystemUtil.getInstance().getLineEnder();
		}
		BufferedReader reader = new BufferedReader(new FileReader(name));
		StringBuffer buffer = new StringBuffer((int) name.length());
		try
		{
			while(true)
			{
				String str = reader.readLine();
				if (str == null)
				{
					break;
				}
				buffer.append(str).append(lineEnder);
			}
		}
		finally
		{
			reader.close();
		}
		return buffer.toString();
	}


	///////////////////////////////////////////////////////////////////////////
	//	getUniqueName
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	* Obtain a unique file name. <P>
	* Return a pathname comprising <i>prefix</i> and <i>name</i> if
	* the latter doesn't exist. Else, repeatedly append an integer ([2..])
	* until there is no pathname conflict.
	*
	* @param	prefix	The directory in which to look for <i>name</i>.
	* @param	name	Filename component of the path.
	*
	* @return	A File identifying the unique name composed of the prefix
	*			and the unique filename.
	**/
	public static File getUniqueName(File prefix, String name)
	{
		log.debug(strings[28] + prefix + strings[27] + name);
		File aFile = new File(prefix, name);
		boolean found = aFile.exists();
		if (found)
		{
			int n = 2;
			while (found)
			{
				String newName = name + n;
				aFile = new File(prefix, newName);
				found = aFile.exists();
				n++;
			}
		}
		log.debug(strings[29] + aFile);
		return aFile;
	}

	/**
	* Obtain a unique file name. <P>
	* Return a pathname comprising <i>prefix</i>, <i>base</i>, and
	* <i>extension</i> if
	* the same doesn't exist. Else, repeatedly append an integer ([2..])
	* until there is no conflict with a file in <i>prefix</i> directory.
	*
	* @param	prefix	The directory in which to look for <i>name</i>.
	* @param	base	Filename component of the path (without extension).
	* @param	extension The file extension.
	*
	* @return	A File identifying the unique name composed of the prefix,
	*			base, and extension.
	**/
	public static File getUniqueName(File prefix, String base, String extension)
	{
		log.debug(strings[28] + prefix + strings[27] + base + strings[51] + extension);
		File aFile = new File(prefix, base + extension);
		boolean found = aFile.exists();
		if (found)
		{
			int n = 2;
			while (found)
			{
				String newName = base + n + extension;
				aFile = new File(prefix, newName);
				found = aFile.exists();
				n++;
			}
		}
		log.debug(strings[29] + aFile);
		return aFile;
	}


	///////////////////////////////////////////////////////////////////////////
	//	move
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	* Moves a file. <p>
	* If the target exists an exception is thrown. <p>
	* If the file cannot be moved throw an IOException to provide
	* notification to the user.
	*
	* @param oldFile	Name of file to be moved.
	* @param newFile	New name for the file.
	* @param deleteExisting If true, the file is renamed; if false it is
	*				copied and the source deleted.
	*
	* @exception	FileNotFoundException Thrown if the source does not exist.
	* @exception	FileAlreadyExistsException Thrown if the target does exist.
	* @exception	IOException Thrown if a rename is attempted and fails.
	**/
	public static void move(File oldFile, File newFile, boolean deleteExisting)
		throws IOException, SecurityException
	{
		log.debug(strings[40] + oldFile + strings[31] + newFile
			+ strings[42] + deleteExisting + "");
		if(!oldFile.exists())
		{
			throw new FileNotFoundException(strings[7] + oldFile);
		}
		if(newFile.exists())
		{
			throw new FileAlreadyExistsException(strings[11] + newFile);
		}
		if(deleteExisting)
		{
			if(!oldFile.renameTo(newFile))
			{
				throw new IOException(
					strings[41]
					+ oldFile + strings[31] + newFile);
			}
		}
		else
		{
			copyDelete(oldFile, newFile);
		}
	}

	/**
	* Tries renaming <i>oldFile</i> to <i>newFile</i>. If the rename fails
	* calls {@link #copyDelete}.
	*
	* @throws FileNotFoundException Thrown if the source does not exist.
	* @throws FileAlreadyExistsException Thrown if the target does exist.
	* @throws IOException Thrown if the copy or delete fails.
	*/
	public static void moveOrCopyAndDelete(File oldFile, File newFile)
		throws IOException, SecurityException
	{
		log.debug(strings[40]
			+ oldFile + strings[31] + newFile);

		if(!oldFile.exists())
		{
			throw new FileNotFoundException(strings[7] + oldFile);
		}
		if(newFile.exists())
		{
			throw new FileAlreadyExistsException(strings[11] + newFile);
		}
		if (!oldFile.renameTo(newFile))
		{
			log.debug(strings[47]);
			copyDelete(oldFile, newFile);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//	pruneDirectory
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	* Prune a directory. <p>
	* Deletes files of the directory, in the order given by
	* {@link DateComparableFile}, until the total size of its files is no
	* more than <i>pruneTo</i>. Subdirectories are neither counted nor pruned.
	*
	* @param dir The directory to prune.
	* @param pruneTo The number of bytes of disk space we should prune TO.
	* Units expected are bytes (as per {@link java.io.File#length()}).
	*
	* @throws IOException Thrown if <i>dir</i> is not a directory or a file
	* cannot be deleted.
	**/
	public static void pruneDirectory(File dir, long pruneTo)
		throws IOException
	{
		if (0 == pruneTo)
		{
			return;
		}
		if (null == dir)
		{
			return;
		}
		if (!dir.exists())
		{
			return;
		}
		if (!dir.isDirectory())
		{
			throw new NotADirectoryException();
		}
		log.debug(strings[21] + dir
			+ strings[16]);

		String dlist[] = dir.list();

		if ((null == dlist) || (0 == dlist.length))
		{
			// nothing to prune
			return;
		}
		File thisFile;
		TreeSet filesInOrder = new TreeSet();
		long origSize = 0;	// size of the directory we're pruning
		long dirSize = 0;	// maintain it as we go.
		long fileSize = 0;
		String parentPath = dir.getPath();
		for (int i=0, iEnd=dlist.length; i<iEnd; i++)
		{
			thisFile = new DateComparableFile(parentPath, dlist[i]);
			if (thisFile.isDirectory())
			{
				// only a flat directory is pruned; subdirectories are not counted
				continue;
			}
			fileSize = thisFile.length();
			origSize += fileSize;	// sum it all up
			filesInOrder.add(thisFile);
		}
		if (origSize <= pruneTo)
		{
			return; // already within the limit
		}
		log.info(strings[15]
			+ dir + strings[24] + origSize
			+ strings[22] + pruneTo + strings[25]);
		int filepos = 0;
		long cumfsize = 0;
		Iterator it = filesInOrder.iterator();
		// Now prune out what's in all the files.
		while ((origSize > pruneTo) && it.hasNext())
		{
			thisFile = (File) it.next();
			fileSize = thisFile.length();
			log.debug(strings[17]
				+ thisFile.getName() + strings[23] + fileSize + strings[20]);
			if (!thisFile.delete())
			{
				throw new IOException(strings[18]
					+ thisFile.toString());
			}
			filepos++;	// number of files deleted
			dirSize += fileSize; // track what we deleted
			cumfsize += fileSize; // prune based on what we've deleted
			origSize = origSize - cumfsize; // remaining size of the directory
			cumfsize = 0; // reset it since we've deleted a file.
		}
		int backonFile = filesInOrder.size() - filepos; // number of files remaining
		log.info(strings[14]
			+ filepos + strings[19]
			+ dirSize + strings[26]
			+ backonFile + strings[19]
			+ origSize + strings[20]);
	}


	///////////////////////////////////////////////////////////////////////////
	//	getExtension
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	* Get a file extension from a file name.
	*
	* @param	path	Path to a file - not necessarily qualified.
	*
	* @return	The file extension (from the last period on) if one exists,
	*			else the empty string.
	**/
	public static String getExtension(String path)
	{
		if(StringUtil.isNullEmptyOrBlank(path))
		{
			return "";
		}
		File test = new File(path);
		String name = test.getName();
		if(StringUtil.isNullEmptyOrBlank(name))
		{
			return "";
		}
		int loc = name.lastIndexOf('.');
		if(loc < 1 ||
			loc == name.length() - 1)

		{
			return "";
		}
		return name.substring(loc);
	}


	///////////////////////////////////////////////////////////////////////////
	//	getName
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	* Get the filename from a path. <P>
	* Return any characters that follow the last path separator, ignoring
	* a trailing separator.
	* If there are none, return the entire input field.
	*
	* @param	path	Path to a file - not necessarily qualified.
	* @param	sep	The character used as the separator.
	*
	* @return	The name part (portion after the last path separator)
	*					of the path, or an empty string.
	**/
	public static String getName(String path, char sep)
	{
		if(StringUtil.isNullEmptyOrBlank(path))
		{
			return "";
		}
		if (path.charAt(path.length() - 1) == sep)
		{
			if (path.length() == 1)	// only token
			{
				return path;
			}
			path = path.substring(0, path.length() - 1);
		}
		int loc = path.lastIndexOf(sep);
		if(loc == -1)
		{
			return path;
		}
		return path.substring(loc + 1);
	}



	///////////////////////////////////////////////////////////////////////////
	//	insertSequenceNumber
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	* Insert '_' and a sequence number before the extension of a path, or
	* append them if the path has no extension.
	*/
	public static String insertSequenceNumber(String path, int sequenceNum)
	{
		String returnValue;
		int loc = path.lastIndexOf('.');
		if((loc < 1) ||
			(loc == (path.length() - 1)) )
		{
			// no extension in path
			returnValue = path + '_' + sequenceNum;
		}
		else
		{
			returnValue = path.substring(0, loc) + '_' + sequenceNum + '.' +
				path.substring(loc + 1, path.length());
		}
		return returnValue;
	}

	/**
	* Count the separators in a path, ignoring a trailing separator.
	*
	* @return number of separators
	*/
	public static int getDepth(String path, char sep)
	{
		int lastIndex = path.length() - 1;
		if (path.charAt(lastIndex) == sep)
		{
			// We don't want to count the last character if it's a separator.
			path = path.substring(0, lastIndex);
		}
		int total = 0;
		for(int i = 0; i < path.length(); i++)
		{
			if (sep == path.charAt(i))
			{
				total++;
			}
		}
		log.debug(strings[38] + path + strings[37] + total);
		return total;
	}

	/**
	* @see FileUtil#getDepth(String, char)
	*
	* defaults to platform File.separatorChar
	*/
	public static int getDepth(String path)
	{
		return getDepth(path, File.separatorChar);

	}


	///////////////////////////////////////////////////////////////////////////
	//	isDotPrefixedName
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	* Returns true if the name after the last separator is dot-prefixed.
	* <i>path</i> is not necessarily a QUALIFIED filename.
	*
	* @param path	A possibly qualified file path.
	* @return	True if the name after the last separator is dot-prefixed.
	**/
	public static boolean isDotPrefixedName(String path)
	{
		if(StringUtil.isNullEmptyOrBlank(path))
		{
			return false;
		}
		return isDotPrefixedName(new File(path));
	}

	/**
	* @see #isDotPrefixedName(String)
	*/
	public static boolean isDotPrefixedName(File file)
	{
		String name = file.getName();
		if(StringUtil.isNullEmptyOrBlank(name))
		{
			return false;
		}
		return name.startsWith("");
	}

	/**
	* Returns true if the file is hidden or its name is dot-prefixed.
	*/
	public static boolean isHiddenOrDotPrefixed(File file)
	{
		return file.isHidden() || isDotPrefixedName(file);
	}

	/**
	* Returns the canonical file object for the given file object.
	* If the canonical path cannot be accessed, returns the absolute path.
	*
	* @param fileObj The file to resolve.
	* @return	Canonical file object
	*/
	public static File getCanonicalFile(File fileObj)
	{
		try
		{
			return fileObj.getCanonicalFile();
		}
		catch(IOException exception)
		{
			log.warn(strings[57] + fileObj, exception);
			return fileObj.getAbsoluteFile();
		}
	}

	public static void setIOBufferBytes(int bufferSize)
	{
		ioBufferBytes = bufferSize;
	}

	///////////////////////////////////////////////////////////////////////////
	//	encodeName
	//	decodeName
	//	needsEncoding
	//	isEscapeChar
	//	escapeChar
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	* Replace all characters other than letters, digits, '_', ' ' and '.'
	* with their hex UNICODE values. <br>
	* Filenames with more than {@link #MAX_FILENAME_LENGTH} characters are truncated
	* to that length.
	**/
	public static String encodeName(String path)
	{
		if(StringUtil.isNullEmptyOrBlank(path))
		{
			return path;
		}
		if (path.length() > MAX_FILENAME_LENGTH)
		{
			log.debug(strings[39] + path);
			path = path.substring(0, MAX_FILENAME_LENGTH);
		}
		StringBuffer buf = new StringBuffer(path.length());
		for(int i = 0; i < path.length(); i++)
		{
			buf.append(escapeChar(path.charAt(i)));
		}
		return buf.toString();
	}

	/**
	* Replace each '%' followed by two hex digits with the character of
	* that value.
	*/
	public static String decodeName(String name)
	{
		if(StringUtil.isNullEmptyOrBlank(name))
		{
			return name;
		}
		StringBuffer buf = new StringBuffer(name.length());
		for(int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if(c == '%' && i < name.length() - 2)
			{
				buf.append(Character.toString((char) Integer.parseInt(
					name.substring(i + 1, i + 3), 16)));
				i += 2;
			}
			else
			{
				buf.append(c);
			}
		}

		return buf.toString();
	}

	/**
	* Return <code>true</code> if the name is blank, longer than
	* {@link #MAX_FILENAME_LENGTH}, or contains any character other than
	* letters, digits, '_', ' ' and '.'.
	**/
	public static boolean needsEncoding(String name)
	{
		if(StringUtil.isNullEmptyOrBlank(name))
		{
			return true;
		}
		if(name.length() > MAX_FILENAME_LENGTH)
		{
			return true;
		}
		for(int i = 0; i < name.length(); i++)
		{
			if(isEscapeChar(name.charAt(i)))
			{
				return true;
			}
		}
		return false;
	}


	/**
	* True if the character must be escaped in a file name.
	*/
	private static boolean isEscapeChar(char c)
	{
		return !Character.isLetterOrDigit(c) && c != '_' && c != ' ' && c != '.';
	}

	private static String escapeChar(char c)
	{
		if(isEscapeChar(c))
		{
			return "" + Integer.toHexString((int) c);
		}
		return Character.toString(c);
	}


/**
* Return a path disallowing all but letters, digits,
* {@link #ALLOWED_NON_LETTER_OR_DIGIT_CHARS} and File.separatorChar;
* other characters are replaced by {@link #SUBST_CHAR}. <p>
* Should be invoked only if we previously determined that the path isn't
* what we want.
*
* @param path The path to sanitize.
* @return the converted path.
*/
	public static String beautifyPath(String path)
	{
		return beautifyPath(path,
			ALLOWED_NON_LETTER_OR_DIGIT_CHARS + File.separatorChar,
			SUBST_CHAR);
	}

	/**
	* @param path The path to sanitize.
	* @param allowed The allowed characters other than letters and digits.
	* A drive colon at index 1 is also kept on windows.
	* @param mask The character to substitute for disallowed characters.
	* @return the converted path.
	*/
	public static String beautifyPath(String path, String allowed, char mask)
	{
		StringBuffer byeByEvilBytes = new StringBuffer(path.length());
		char c = 0;
		char subst = mask;

		for (int i = 0; i < path.length(); i++)
		{
			subst = c = path.charAt(i);
			if (!Character.isLetterOrDigit(c))
			{
				subst = mask;
				if (allowed.indexOf(c) > -1)
				{
					subst = c;
				}
				else if ((':' == c) && windows && (1 == i))
				{
					subst = c;
				}
			}
			byeByEvilBytes.append(subst);
		}
		return byeByEvilBytes.toString();
	}


/**
* Like {@link FileUtil#beautifyPath}, but without allowing the path
* separator or a drive colon.
*
* @param name The name to sanitize.
* @return the converted name.
*/
	public static String beautifyName(String name)
	{
		return beautifyName(name,
			ALLOWED_NON_LETTER_OR_DIGIT_CHARS,
			SUBST_CHAR);
	}

	/**
	* @param name The name to sanitize.
	* @param allowed The allowed characters other than letters and digits.
	* @param mask The character to substitute for disallowed characters.
	* @return the converted name.
	* @see #beautifyPath
	*/
	public static String beautifyName(String name, String allowed, char mask)
	{
		StringBuffer byeByEvilBytes = new StringBuffer(name.length());
		char subst;
		char c;

		for (int i = 0; i < name.length(); i++)
		{
			c = name.charAt(i);
			subst = mask;
			if (Character.isLetterOrDigit(c) ||
				(allowed.indexOf(c) > -1))
			{
				subst = c;
			}
			byeByEvilBytes.append(subst);
		}
		return byeByEvilBytes.toString();
	}

	/**
	* Shortens a name longer than <i>maxBytes</i> by replacing its start
	* with the next value of the named counter.
	*
	* @param entityname The file name.
	* @param maxBytes The maximum length of the name.
	* @param counterName The name of the counter.
	*/
	 public static String checkFilenameLength(String entityname,
		int maxBytes, String counterName)
	{
		if( (entityname != null) && (entityname.length() > maxBytes))
		{
			String original = entityname;
			String id = Long.toString(
				Counter.getInstance(counterName).incrementCounter());
			entityname = entityname.substring(
				entityname.length() - maxBytes + id.length() + 1);
			entityname = id + "" + entityname;
			log.warn(strings[49]
				+ original + strings[48]
				+ entityname + strings[50]);
		}
		return entityname;
	}

	/**
	* Encode each element of a path as {@link FileUtil#encodeName} does,
	* keeping existing %XX escapes and a windows drive indicator. Elements
	* are truncated to {@link #MAX_FILENAME_LENGTH} characters.
	*
	* @param path A path to cleanse.
	* @return the encoded path.
	*/
	public static String encodePath(String path)
	{
		if (path == null)
		{
			return null;
		}

		StringBuffer sb = new StringBuffer(path.length());
		String[] splits = path.split(strings[46]);

		for (int i = 0; i < splits.length;i++)
		{
			// don't encode the drive indicator on windows systems:
			if (windows && (i == 0) && (2 == splits[i].length())
				&& Character.isLetter(splits[i].charAt(0))
				&& (splits[i].endsWith("")))
			{
				sb.append(splits[i]);
			}
			else
			{
				// same as needsEncoding, except that valid %XX escapes are kept
				for (int j = 0;
					(j < splits[i].length()) && (j < MAX_FILENAME_LENGTH);
					j++)
				{
					char c = splits[i].charAt(j);
					if (c == '%' && j < splits[i].length() - 2)
					{
						// verify that the next two chars are a hex number, 00-FF
						try
						{
							Integer.parseInt(splits[i].substring(j + 1, j + 3), 16);
							sb.append(c);
						}
						catch (NumberFormatException ignore)
						{
							if (j + 2 >= MAX_FILENAME_LENGTH)
							{
								break;
							}
							sb.append(escapeChar(c));
						}
					}
					else if (isEscapeChar(c))
					{
						if (j + 2 >= MAX_FILENAME_LENGTH)
						{
							break;
						}
						sb.append(escapeChar(c));
					}
					else
					{
						sb.append(c);
					}
				}
			}
			if (i < splits.length - 1)
			{
				sb.append(File.separatorChar);
			}
		}
		return sb.toString();
	}


	/**
	* Check directory existence and permission, creating it if missing;
	* throw exception if problems.
	**/
	public static void validateDirectory(File dir)
			throws IOException
	{
		if (!dir.exists())
		{
			log.info(strings[5] +
				dir.getAbsolutePath());
			if (!dir.mkdirs())
			{
				String username = com.elronor.util.SystemUtil.getInstance().getUsername();
				String errorMsg = strings[1] + dir.getAbsolutePath()
					+ strings[0] + username;
				File file = dir.getAbsoluteFile().getParentFile();
				if ((file != null) && (file.exists()) && (!file.canWrite()))
				{
					log.warn(strings[2] + username
						+ strings[4] + file);
				}
				throw new IOException(errorMsg);
			}
		}
		else if (!dir.isDirectory())
		{
			throw new IOException(strings[3] + dir.getAbsolutePath()
				+ "");
		}
	}

	/**
	 * Check directory for files.  Check is recursive, skips subdirectories
	 * contained in <i>visited</i> and terminates at first found file under
	 * given directory.
	 */
	public static boolean doesDirectoryContainFiles(File dir, Set<File> visited) throws FileNotFoundException {
		List<File> files = Arrays.asList(dir.listFiles());

		for (File f : files) {
			if (f.isFile()) {
				return true;
			}

			if (visited.contains(f)) {
				continue;
			}

			if (doesDirectoryContainFiles(f, visited)) {
				return true;
			}
		}

		return false;
	}

	private static char[] toFixedCharArray(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1)
			chars[0] ^= 0x27;
		return chars;
	}

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decryptString(char chars[])
	{
		int i = 0;
		for(int l = chars.length; i < l; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 111;
					break;
				case 1:
					key = 70;
					break;
				case 2:
					key = 110;
					break;
				case 3:
					key = 29;
					break;
				default:
					key = 39;
					break;
			}
			chars[i] ^= key;
		}

		return (new String(chars)).intern();
	}
}
