package com.elronor.util.archive;

import java.io.IOException;

/**
 * Base methods for working with archive entries.
 */
public abstract class ArchiveEntry {

	/**
	 * Gets the name of the entry.
	 * 
	 * @return Name of the entry.
	 */
	public abstract String getName();

	/**
	 * Sets the time when this entry was last modified.
	 * 
	 * @param t Time entry was last modified.
	 */
	public abstract void setTime(long t);

	/**
	 * Gets the time when this entry was last modified.
	 * 
	 * @return Time entry was last modified.
	 */
	public abstract long getTime();

	/**
	 * Sets the number of bytes in the entry.
	 * 
	 * @param s Size of the entry in bytes.
	 */
	public abstract void setSize(long s);

	/**
	 * Gets the number of bytes in the entry.
	 * 
	 * @return Size of the entry in bytes.
	 */
	public abstract long getSize();

	/**
	 * Checks if the entry is a directory.
	 * 
	 * @return <code>true</code> if the entry is a directory.
	 */
	public abstract boolean isDirectory();

	/**
	 * This method is called to write the details of the entry to the archive.
	 * The data for the entry should be written immediately after this entry.
	 * The data should be followed by a call to {@link #close()}.
	 * 
	 * @throws IOException If there is a problem writing the details of the entry to the archive.
	 */
	public abstract void write() throws IOException;

	/**
	 * This method is called after writing the entry's data to the archive.
	 * 
	 * @throws IOException If there is a problem closing the data.
	 */
	public abstract void close() throws IOException;

}
