package com.elronor.util.archive;

import com.elronor.util.io.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Base functions for archive classes.
 */
public abstract class Archive {

	/** Log4J logger. */
	private Logger logger = null;

	/** Listener for this archive. */
	private ArchiveListener listener = null;

	/** Encoded strings. */
	private static String[] encodedStrings = new String[] {
		/*  0 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/*  1 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/*  2 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/*  3 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/*  4 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/*  5 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/*  6 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/*  7 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/*  8 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/*  9 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 10 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 11 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 12 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 13 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 14 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 15 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 16 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 17 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 18 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 19 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 20 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 21 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 22 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 23 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 24 */ decodeString(stringToChars("")), //$NON-NLS-1$
		/* 25 */ decodeString(stringToChars("")), //$NON-NLS-1$
	};

	/**
	 * Creates a new Archive.
	 * 
	 * @param log Logger.
	 */
	protected Archive(Logger log) {
		this.logger = log;
	}

	/**
	 * Creates a new Archive.
	 * 
	 * @param log Logger.
	 * @param l Listener for this archive.
	 */
	protected Archive(Logger log, ArchiveListener l) {
		this(log);
		this.listener = l;
	}

	/**
	 * Archives a file or directory.
	 * 
	 * @param source File to archive.
	 * @param aliasPath Base path; its length is stripped from the front of each entry name.
	 * @throws IOException
	 */
	protected void archive(File source, File aliasPath) throws IOException {
		if (logger != null && logger.isDebugEnabled())
			logger.debug(encodedStrings[4] + source.getCanonicalPath() + encodedStrings[3] + aliasPath.getCanonicalPath());
		//find length of base path
		File baseDir = source.getCanonicalFile();
		String baseDirPath = aliasPath.getCanonicalPath();
		int baseDirPathLength = baseDirPath.length();
		if (!baseDirPath.endsWith(File.separator))
			baseDirPathLength++;
		//count number of entries
		if (hasListeners())
			notifyStart(countEntries(baseDir, baseDirPathLength));
		//archive
		archivePath(baseDir, baseDirPathLength);
	}

	/**
	 * Archives a path, checks the type of path to archive.
	 * 
	 * @param source File to archive.
	 * @param baseDirPathLength Length of the base directory path, e.g., all files will be children of this directory.
	 * @throws IOException
	 */
	private void archivePath(File source, int baseDirPathLength) throws IOException {
		if (logger != null && logger.isDebugEnabled())
			logger.debug(encodedStrings[4] + source.getCanonicalPath() + encodedStrings[0] + baseDirPathLength);
		if (source.isDirectory())
			archiveDirectory(source, baseDirPathLength);
		else if (source.isFile())
			archiveFile(source, baseDirPathLength);
	}

	/**
	 * Copy the directory and all of its children to the archive.
	 * 
	 * @param currentDirectory Directory being copied to the archive.
	 * @param baseDirPathLength Length of the base directory path, e.g., all files will be children of this directory.
	 * @throws IOException If it is unable to archive the directory.
	 */
	private void archiveDirectory(File currentDirectory, int baseDirPathLength) throws IOException {
		if (logger != null && logger.isDebugEnabled())
			logger.debug(encodedStrings[1] + currentDirectory.getCanonicalPath() + encodedStrings[0] + baseDirPathLength);
		//add a directory entry
		addEntry(currentDirectory, baseDirPathLength);
		//recurse over contents of directory
		File[] dirContents = currentDirectory.listFiles();
		for (int i = 0; i < dirContents.length; i++) {
			archivePath(dirContents[i], baseDirPathLength);
		}
	}

	/**
	 * Copy the file to the archive.
	 * 
	 * @param currentFile File being copied to the archive.
	 * @param baseDirPathLength Length of the base directory path, e.g., all files will be children of this directory.
	 * @throws IOException If it is unable to archive the file.
	 */
	private void archiveFile(File currentFile, int baseDirPathLength) throws IOException {
		if (logger != null && logger.isDebugEnabled())
			logger.debug(encodedStrings[23] + currentFile.getCanonicalPath() + encodedStrings[0] + baseDirPathLength);
		//open file
		FileInputStream source = null;
		try {
			source = new FileInputStream(currentFile);
		}
		catch (FileNotFoundException e) {
			if (logger != null)
				logger.warn(encodedStrings[19] + currentFile.getCanonicalPath() + encodedStrings[20], e);
			return;
		}
		//add entry
		ArchiveEntry entry = addEntry(currentFile, baseDirPathLength);
		//copy data from input stream to archive output stream
		try {
			if (logger != null && logger.isDebugEnabled())
				logger.debug(encodedStrings[25] + entry.getSize() + encodedStrings[12] + currentFile.getCanonicalPath() + encodedStrings[22]);
			copyStream(source, getArchiveOutputStream());
			if (logger != null && logger.isDebugEnabled())
				logger.debug(encodedStrings[21] + entry.getSize() + encodedStrings[12] + currentFile.getCanonicalPath() + encodedStrings[22]);
		}
		finally {
			IoUtil.close(source);
			//close entry
			try {
				entry.close();
			}
			catch (IOException e) {
				if (logger != null)
					logger.warn(encodedStrings[24] + entryToString(entry) + encodedStrings[7] + currentFile.getCanonicalPath(), e);
			}
		}
	}

	/**
	 * Adds an entry describing the source.
	 * 
	 * @param source File to add.
	 * @param baseDirPathLength Length of the base directory path, e.g., all files are children of this path.
	 * @return Archive entry describing the file, <code>null</code> if the file has no entry name.
	 * @throws IOException If it is unable to archive the entry.
	 */
	private ArchiveEntry addEntry(File source, int baseDirPathLength) throws IOException {
		//get entry name
		String entryName = getEntryName(source, baseDirPathLength);
		if (entryName == null) {
			if (logger != null && logger.isDebugEnabled())
				logger.debug(encodedStrings[5] + source.getCanonicalPath());
			return null;
		}
		//notify listeners
		if (hasListeners())
			notifyUpdate(source.getCanonicalPath(), (source.isDirectory() ? -1 : source.length()));
		//create entry
		ArchiveEntry entry = createEntry(entryName);
		entry.setTime(source.lastModified());
		entry.setSize(source.isFile() ? source.length() : 0);
		entry.write();
		//output
		if (logger != null && logger.isDebugEnabled())
			logger.debug(encodedStrings[6] + entryToString(entry) + encodedStrings[7] + source.getCanonicalPath());
		return entry;
	}

	/**
	 * Computes name of entry.
	 * 
	 * @param source File to archive.
	 * @param baseDirPathLength Length of the root directory, e.g., all files will be children of this directory.
	 * @return Entry name, <code>null</code> if it would be empty.
	 * @throws IOException
	 */
	protected String getEntryName(File source, int baseDirPathLength) throws IOException {
		//canonical path with forward slashes
		String entryName = source.getCanonicalPath().replace(File.separatorChar, '/');
		if (source.isDirectory() && !entryName.endsWith("")) //$NON-NLS-1$
			entryName += "";  //$NON-NLS-1$
		entryName = entryName.substring(baseDirPathLength);
		//check for no entry name
		if (entryName.length() == 0)
			return null;
		//return result
		return entryName;
	}

	/**
	 * Creates an archive entry.
	 * 
	 * @param name Name of the entry to create.
	 * @return Archive entry with the name set.
	 */
	protected abstract ArchiveEntry createEntry(String name);

	/**
	 * Gets an output stream for the archive.
	 * 
	 * @return Output stream.
	 */
	protected abstract OutputStream getArchiveOutputStream();

	/**
	 * Gets an input stream for the archive.
	 * 
	 * @return Input stream.
	 */
	protected abstract InputStream getArchiveInputStream();

	/**
	 * Gets the next entry in the archive.
	 * <p>
	 * The best way to use this method is
	 * <code><pre>
	 * ArchiveEntry entry = null;
	 * while ((entry = getNextEntry()) != null) {
	 *     //process the entry
	 * }
	 * </pre></code>
	 * This keeps the archive and its entries in sync.
	 * 
	 * @return Next archive entry in the archive, <code>null</code> if there isn't another entry.
	 * @throws IOException If it is unable to read the next entry.
	 */
	protected abstract ArchiveEntry getNextEntry() throws IOException;

	/**
	 * Extracts the archive into the given directory.
	 * 
	 * @param currentDirectory Output directory for the archive.
	 * @throws IOException If the archive is corrupted or it is unable to write the archive.
	 */
	protected void extract(File currentDirectory) throws IOException {
		if (logger != null && logger.isDebugEnabled())
			logger.debug(encodedStrings[2] + currentDirectory.getCanonicalPath());
		for (ArchiveEntry entry = null; ((entry = getNextEntry()) != null);) {
			extractEntry(entry, currentDirectory);
		}
	}

	/**
	 * Extract the given entry into the given directory.
	 * 
	 * @param entry Archive entry to extract.
	 * @param currentDirectory Output directory for the archive.
	 * @throws IOException If the archive is corrupted or it is unable to write the archive.
	 */
	private void extractEntry(ArchiveEntry entry, File currentDirectory) throws IOException {
		if (logger != null && logger.isDebugEnabled())
			logger.debug(encodedStrings[18] + entryToString(entry) + encodedStrings[15] + currentDirectory.getCanonicalPath());
		//target file
		File outputFile = new File(currentDirectory, entry.getName());
		if (!isWithinDirectory(new File(currentDirectory, "."), outputFile)) //$NON-NLS-1$
			throw new IOException("Archive entry is outside of the output directory: " + entry.getName()); //$NON-NLS-1$
		//notify listeners
		if (hasListeners())
			notifyUpdate(outputFile.getCanonicalPath(), (entry.isDirectory() ? -1 : (entry.getSize() == -1 ? -2 : entry.getSize())));
		//create directory?
		if (entry.isDirectory())
			createDirectory(outputFile);
		else {
			//write file
			writeEntryData(entry, outputFile);
		}
		if (logger != null && logger.isDebugEnabled())
			logger.debug(encodedStrings[17] + outputFile.getCanonicalPath() + encodedStrings[16] + new Date(entry.getTime()));
		//set time
		outputFile.setLastModified(entry.getTime());
	}

	/**
	 * Checks if a file is the given directory or lies below it.
	 * 
	 * @param directory Directory that should contain the file.
	 * @param file File to check.
	 * @return <code>true</code> if the file is inside the directory.
	 * @throws IOException If a canonical path cannot be computed.
	 */
	private boolean isWithinDirectory(File directory, File file) throws IOException {
		String dirPath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(dirPath))
			return true;
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * Creates a directory.
	 * 
	 * @param file Path to a directory to create.
	 */
	private void createDirectory(File file) throws IOException {
		if (logger != null && logger.isDebugEnabled())
			logger.debug(encodedStrings[14] + file.getCanonicalPath());
		file.mkdirs();
	}

	/**
	 * Writes data from the current archive entry to the given file.
	 * 
	 * @param entry Archive entry being extracted.
	 * @param outputFile File to write.
	 * @throws IOException If it is unable to write the data to the file.
	 */
	private void writeEntryData(ArchiveEntry entry, File outputFile) throws IOException {
		if (logger != null && logger.isDebugEnabled())
			logger.debug(encodedStrings[11] + outputFile.getCanonicalPath());
		//make any needed directories
		File parent = outputFile.getParentFile();
		if (parent != null)
			parent.mkdirs();
		//open file
		FileOutputStream target = new FileOutputStream(outputFile);
		try {
			if (logger != null && logger.isDebugEnabled())
				logger.debug(encodedStrings[10] + entry.getSize() + encodedStrings[12] + outputFile.getCanonicalPath() + encodedStrings[9]);
			//copy bytes
			copyStream(getArchiveInputStream(), target);
		}
		finally {
			target.close();
			if (logger != null && logger.isDebugEnabled())
				logger.debug(encodedStrings[13] + outputFile.length() + encodedStrings[12] + outputFile.getCanonicalPath() + encodedStrings[9]);
		}
	}

	/**
	 * Counts entries, includes source file and children.
	 * 
	 * @param source File to count.
	 * @param baseDirPathLength Length of the root directory, e.g., all files will be children of this directory.
	 * @return Number of entries.
	 * @throws IOException
	 */
	protected long countEntries(File source, int baseDirPathLength) throws IOException {
		if (source.isFile())
			return 1;
		else if (source.isDirectory()) {
			long total = 0;
			if (getEntryName(source, baseDirPathLength) != null)
				total++;
			//count files in the directory
			File[] files = source.listFiles();
			for (int i = 0; i < files.length; i++) {
				total += countEntries(files[i], baseDirPathLength);
			}
			return total;
		}
		return 0;
	}

	/**
	 * Checks if there are any listeners.
	 * 
	 * @return <code>true</code> if there is a listener.
	 */
	protected boolean hasListeners() {
		return listener != null;
	}

	/**
	 * Calls the start method of listeners, if any.
	 * 
	 * @param totalProcessed Total number of elements to process.
	 */
	protected void notifyStart(long totalProcessed) {
		if (listener != null)
			listener.start(totalProcessed);
	}

	/**
	 * Calls the update method on listeners, if any.
	 * 
	 * @param name Name of the element being processed.
	 * @param size Size of the element being processed.
	 */
	protected void notifyUpdate(String name, long size) {
		if (listener != null)
			listener.update(name, size);
	}

	/**
	 * Reads from the input stream and writes it to the output stream.
	 * 
	 * @param source Input stream to read from.
	 * @param target Output stream to write to.
	 * @throws IOException Any exception from reading the input stream or writing the output stream.
	 */
	protected void copyStream(InputStream source, OutputStream target) throws IOException {
		final byte[] b = new byte[8192];
		int read = 0;
		while ((read = source.read(b)) > 0) {
			target.write(b, 0, read);
		}
	}

	/**
	 * Converts an archive entry to a string.
	 * 
	 * @param entry Entry to convert.
	 * @return Name, last modified, and size of the entry.
	 */
	protected String entryToString(ArchiveEntry entry) {
		return entry.getName() + encodedStrings[8] + new Date(entry.getTime()) + encodedStrings[8] + entry.getSize();
	}

	/**
	 * Converts a string so it isn't literal text.
	 * 
	 * @param s Text to convert.
	 * @return Converted text.
	 */
	private static char[] stringToChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 124;
		}
		return chars;
	}

	/**
	 * Converts an encoded array of characters to text.
	 * 
	 * @param chars Characters to convert.
	 * @return Text from the characters.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= (char)((i % 5) == 0 ? 28 : (i % 5) == 1 ? 37 : (i % 5) == 2 ? 67 : (i % 5) == 3 ? 76 : 124);
		}
		return new String(chars).intern();
	}

}
