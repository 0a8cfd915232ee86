package com.elronor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class VirtualData implements Cloneable, Serializable
{
	// --------------------------------------------------------
	// Constants
	// --------------------------------------------------------
	private static final Logger logger = Logger.getLogger(decodeString(stringToChars("")));

	private static final Logger readWriteLogger = Logger.getLogger(decodeString(stringToChars("")));

	private static final Logger positionLogger = Logger.getLogger(decodeString(stringToChars("")));

	/** The maximum amount of memory to use */
	static int maxBufferSize = 16 * 1024;

	/** The initial buffer size to use */
	static int startBufferSize = 1024;

	/** The incremental buffer size to use */
	static int bufferSizeIncrement = 1024;

	/** The directory to use when overflowing this */
	static File localTempDir = null;

	/**
	 * A flag to determine if we are running in distributed environment
	 */
	static boolean distributed = false;

	/**
	 * The directory to use when overflowing this in a distributed environment
	 */
	static File sharedTempDir = null;

	/** The size of the temporary buffer to use */
	static int tempBufferSize = 4096;	

	// --------------------------------------------------------
	// Variables
	// --------------------------------------------------------
	protected int _myMaxBufferSize; // the max buffer size for this instance

	protected int _myStartBufferSize; // the start buffer size for this instance

	protected int _myBufferSizeIncrement; // the buffer size inc for this
											// instance

	protected ArrayList<byte[]> _buffer = new ArrayList<byte[]>();

	protected int _bufferLength = 0;

	protected int _bufferIndex = -1;

	protected int _startPos = 0;

	protected int _endPos = 0;

	protected long _count;

	protected String _filename = null; // the filename to use if specified

	protected File _overflowFile; // the physical file on disk

	protected boolean _overflowOpen = false;

	protected transient RandomAccessFile _raf;

	protected long _readPos = 0; // the last read position in the virtual data

	private static long lastOverflowPos = -1;

	private static long lastWritePos = -1;

	private static long lastReadPos = -1;

	private boolean deleteOverflow = true;

	static final long serialVersionUID = 9104688054030671504L;

	// ------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------
	public VirtualData()
	{
		this(getMaxBufferSize());
	}

	public VirtualData(byte[] bytes)
	{
		this(bytes, getMaxBufferSize());
	}

	public VirtualData(char[] chars)
	{
		this(chars, getMaxBufferSize());
	}

	public VirtualData(int maxSize)
	{
		this(getStartBufferSize(), maxSize);
	}

	public VirtualData(int startSize, int maxSize)
	{
		this(startSize, maxSize, getBufferSizeIncrement());
	}

	/**
	 * Creates a virtual data from the given file. If moveToOverflow is true
	 * then it moves the file to a new overflow file. The given file is not
	 * deleted when this is freed.
	 * 
	 * @param file
	 *            the file to use
	 * @param moveToOverflow
	 *            flag to indicate if we should move to the overflow directory
	 * @throws IOException
	 *             if the file cannot be found or if it cannot be moved into the
	 *             overflow directory
	 */
	public VirtualData(File file, boolean moveToOverflow) throws IOException
	{
		this(file, moveToOverflow, false);
	}

	/**
	 * Creates a virtual data from the given file. If moveToOverflow is true
	 * then it moves the file to a new overflow file. If deleteOverflow is
	 * true, then the overflow file is deleted after this is freed.
	 * 
	 * @param file
	 *            the file to use
	 * @param moveToOverflow
	 *            flag to indicate if we should move to the overflow directory
	 * @param deleteOverflow
	 *            flag to indicate if the overflow file is deleted when freed
	 * @throws IOException
	 *             if the file cannot be found or if it cannot be moved into the
	 *             overflow directory
	 */
	public VirtualData(File file, boolean moveToOverflow, boolean deleteOverflow) throws IOException
	{
		this(0, 0, 0);
		this.deleteOverflow = deleteOverflow;
		if (!file.exists())
			throw new IOException(stringTable[52] + file.getAbsolutePath());

		if (!moveToOverflow)
			_overflowFile = file;
		else
		{
			// Always attempt to delete the file if
			// we can.
			this.deleteOverflow = true;

			createOverflowFile();
			if (logger.isDebugEnabled())
				logger.debug(stringTable[57] + file.getAbsolutePath() + stringTable[55] + _overflowFile.getAbsolutePath());
			if (!file.renameTo(_overflowFile))
			{
				String message = stringTable[59] + file.getAbsolutePath() + stringTable[55] + _overflowFile.getAbsolutePath();
				if (! deleteOverflow)
				{
					logger.error(message);
					throw new IOException(message);
				}
				else 
				{
					logger.debug(message);
					_overflowFile = file;
				}
			}
		}
		if (logger.isDebugEnabled())
			logger.debug(stringTable[58] + _overflowFile.getAbsolutePath() + stringTable[54] + (this.deleteOverflow?stringTable[53]:stringTable[51]) + stringTable[56]);
		_count = overflowLength();

	}

	/**
	 * Creates a virtual data object from the InputStream.
	 * 
	 * @param inputStream
	 *            the stream to use
	 * @throws IOException
	 *             if an error occurs reading from the input stream
	 */
	public VirtualData(InputStream inputStream) throws IOException
	{
		this();
		readFrom(inputStream);
	}

	// ------------------------------------------------------------
	// Serializable
	// ------------------------------------------------------------
	private void writeObject(ObjectOutputStream stream) throws IOException
	{
		// Before we attempt to serialize this object, we must
		// close the overflow file so it can be read from the beginning
		if (_overflowFile != null && _raf != null && _overflowOpen)
		{
			closeOverflow();
			openOverflowFile();
		}
		
		// Serialize the object
		stream.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Finish building
		in.defaultReadObject();
		
		// Ensure that we preserve the open state
		try
		{
			if (_overflowFile != null && _overflowOpen)
				openOverflowFile();
		}
		catch (IOException ex)
		{
			logger.error(super.toString() + stringTable[87] + _overflowFile.getAbsolutePath() + stringTable[86], ex);
			throw ex;
		}
	}

	// ------------------------------------------------------------
	// public methods
	// ------------------------------------------------------------
	/**
	 * Always returns null; this object is not cloned.
	 * 
	 * @return null
	 */
	public Object clone()
	{
		return null;
	}

	/**
	 * Returns a copy of this virtual data.
	 * 
	 * @return a copy of this virtual data
	 * @throws IOException
	 *             if an error occurs copying this data
	 */
	public VirtualData copy() throws IOException
	{
		VirtualData virtualData = new VirtualData();
		virtualData.write(this);
		return virtualData;
	}

	/**
	 * Creates a temp buffer of the correct size.
	 * 
	 * @return the tempbuffer.
	 */
	protected byte[] createTempBuffer()
	{
		return new byte[getTempBufferSize()];
	}

	/**
	 * Compares this virtual data object against the specified object.
	 * 
	 * @param object
	 *            the object to compare against
	 * @return true if the objects are equal; false, otherwise
	 */
	public boolean equals(Object object)
	{
		if (this == object)
			return true;

		if (! (object instanceof VirtualData))
			return false;

		VirtualData virtualData = (VirtualData) object;

		// First check if the length is the same
		if (length() != virtualData.length())
			return false;

		long thisReadPos = getReadPosMarker();
		long thatReadPos = virtualData.getReadPosMarker();

		setReadPosMarker(0);
		virtualData.setReadPosMarker(0);

		// Create the temp buffer. We absolutely need at least two
		// - One for each VirtualData object
		byte[] myTempBuffer = createTempBuffer();
		byte[] thatTempBuffer = createTempBuffer();

		int readThis, readThat, i;
		boolean equal = true;

		while (equal)
		{
			readThis = read(myTempBuffer);
			readThat = virtualData.read(thatTempBuffer);

			// If the amounts are not the same we are not equal
			if (readThis != readThat)
				equal = false;

			// If the amounts are the same and -1, we have reached
			// the end of the streams, so exit the loop
			else if (readThis == -1)
				break;

			// Loop through the buffer, if any mismatch is found, quit
			// else keep looking
			for (i = 0; equal && i < readThis; i++)
				equal = myTempBuffer[i] == thatTempBuffer[i];
		}

		setReadPosMarker(thisReadPos);
		virtualData.setReadPosMarker(thatReadPos);
		return equal;
	}

	/**
	 * Increase the buffer size by the given length - or set number.
	 * 
	 * @param incrementOrLength
	 *            the minimun buffer size to increase.
	 */
	protected void expandBuffer(int incrementOrLength)
	{
		int newLength = Math.max(incrementOrLength, _myBufferSizeIncrement);
		newLength =
		        Math.min(_myMaxBufferSize - _bufferLength, newLength);
		addBuffer(newLength);
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable
	{
		free();
	}

	/** Frees internal resources used by this instance */
	public void free()
	{
		if (logger.isDebugEnabled())
			logger.debug(super.toString() + stringTable[74]);

		if (_raf != null)
		{
			if (logger.isDebugEnabled())
				logger.debug(super.toString() + stringTable[75] + _overflowFile.getAbsolutePath());

			try
			{
				_raf.close();
			}
			catch (IOException ex)
			{
				logOverflowFileError(stringTable[76], ex);
			}
		}

		if (deleteOverflow)
		{
			if (_overflowFile != null)
			{
				boolean deleted = _overflowFile.delete();
				if (logger.isDebugEnabled())
					logger.debug(super.toString() + stringTable[72] + _overflowFile + stringTable[73] + deleted);
			}
		}
		
		freeBuffer();

		_raf = null;
		_overflowOpen = false;
		_overflowFile = null;
		_count = 0;
		_readPos = 0;
	}

	/**
	 * return last character of the buffer, and the current read marker is
	 * shifted back before the last character.
	 * 
	 * @return the last charcter or -1
	 */
	public int getLastCharacter()
	{
		if (_readPos == 0)
			return -1;
		else
		{
			if (_readPos > length())
				_readPos = length();
			_readPos--;
			return read();
		}
	}

	/**
	 * Returns the temporary directory used by VirtualData
	 * @return
	 *  the temporary directory used by VirtualData
	 */
	public static File getLocalTempDir()
	{
		return localTempDir;
	}

	/**
	 * Returns the maximum amount of memory to have loaded at once
	 * 
	 * @return the maximum amount of memory to have loaded at once
	 */
	public static int getMaxBufferSize()
	{
		return maxBufferSize;
	}

	/**
	 * Returns the last read position in the virtual data
	 * 
	 * @return the last read position
	 * @see #read()
	 */
	public long getReadPosMarker()
	{
		return _readPos;
	}

	/**
	 * Returns the shared temporary directory used by VirtualData
	 * @return
	 *  the shared temporary directory used by VirtualData
	 */
	public static File getSharedTempDir()
	{
		return sharedTempDir;
	}

	/**
	 * Returns the size of the temporary buffer used by VirtualData
	 * @return
	 *  the size of the temporary buffer used by VirtualData
	 */
	public static int getTempBufferSize()
	{
		return tempBufferSize;
	}

	/**
	 * Returns the distributed flag.
	 * 
	 * @return the distributed flag.
	 */
	public static boolean isDistributed()
	{
		return distributed;
	}

	/**
	 * Determines if the current read marker is at the end of the virtual data
	 * 
	 * @return true if the read marker is at the end of the virtual data; false,
	 *         otherwise
	 */
	public boolean isEOF()
	{
		return _readPos >= length();
	}

	/**
	 * Returns the number of bytes in this VirtualData.
	 * 
	 * @return the number of bytes in this VirtualData
	 */
	public long length()
	{
		return _count;
	}

	/**
	 * Returns the length of this virtual data held by the overflow file.
	 * 
	 * @return the length of this virtual data held by the overflow file
	 */
	private long overflowLength() throws IOException
	{
		// Ensure the overflow file has been opened
		ensureOverflowOpen();
		return _raf.length();
	}

	/**
	 * Logs the error occuring when interacting with the overflow file.
	 * 
	 * @param str
	 *            the string to prepend to the logged message
	 * @param ex
	 *            the exception to log
	 */
	protected void logOverflowFileError(String str, Exception ex)
	{
		logger.error(super.toString() + stringTable[4] + str + stringTable[5] + _overflowFile.getAbsolutePath(), ex);
		if (_raf != null)
		{
			try
			{
				logger.error(super.toString() + stringTable[5] + _overflowFile.getAbsolutePath() + stringTable[7]
				        + _raf.getFD().valid());
			}
			catch (IOException ex2)
			{
				logger.error(super.toString() + stringTable[6] + _raf, ex);
			}
		}
	}

	/** Opens the overflow file this VirtualData is using. */
	protected void openOverflowFile() throws IOException
	{
		if (logger.isDebugEnabled())
			logger.debug(super.toString() + stringTable[84] + _overflowFile.getAbsolutePath());

		// Ensure to create the path to the temp file if necessary
		File parent = _overflowFile.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();

		// Open the RandomAccessFile
		_raf = new RandomAccessFile(_overflowFile, stringTable[83]);
		_overflowOpen = true;
	}

	/**
	 * Writes the data as the given position. If the length is less than the
	 * position, then this method does nothing.
	 * 
	 * @param pos
	 *            the position to write to
	 * @param data
	 *            the data to write out
	 */
	public void overWrite(long pos, int data) throws IOException
	{
		if (pos >= length())
			return;

		if (pos < _bufferLength)
		{
			int intPos = (int) pos;
			byte[] buffer = bufferAt(indexForPosition(intPos));
			buffer[intPos - _startPos] = (byte) data;
		}
		else
		{
			long filePos = pos - _bufferLength;
			try
			{
				writeToOverflowFile(filePos, data);
			}
			catch (IOException ex)
			{
				logOverflowFileError(stringTable[30] + (filePos) + stringTable[19], ex);
				throw ex;
			}
		}
	}

	/**
	 * Read the next byte of data in the virtual data object, either from the
	 * memory buffers or from the overflow file.
	 * 
	 * @return returns the next byte in the stream
	 */
	public int read()
	{
		if (isEOF())
			return -1;

		if (readWriteLogger.isDebugEnabled())
		{
			if (lastReadPos < 0 || _readPos <= lastReadPos || _readPos >= lastReadPos + 1024)
			{
				readWriteLogger.debug(stringTable[36] + (this) + stringTable[9] + _readPos);
				lastReadPos = _readPos;
			}
		}

		if (_readPos < _bufferLength)
		{
			byte[] buffer = bufferAt(indexForPosition(_readPos));

			return buffer[(int) (_readPos++ - _startPos)] & 0xFF;
		}

		try
		{
			ensureOverflowOpen();

			_raf.seek(_readPos++ - _bufferLength);
			return _raf.read() & 0xff;
		}
		catch (IOException ex)
		{
			logOverflowFileError(stringTable[20] + (_readPos) + stringTable[19], ex);
			return -1;
		}
	}

	/**
	 * Read an array of data in the virtual data object.
	 * 
	 * @param buffer
	 *            the buffer to store the data into
	 * @return the number of bytes read
	 */
	public synchronized int read(byte[] buffer)
	{
		return read(buffer, 0);
	}

	/**
	 * Read an array of data in the virtual data object.
	 * 
	 * @param buffer
	 *            the buffer to store the data into
	 * @param offset
	 *            the offset within the buffer to store the data into
	 * @return the number of bytes read
	 */
	public synchronized int read(byte[] buffer, int offset)
	{
		return read(buffer, offset, buffer.length - offset);
	}

	/**
	 * Read an array of data in the virtual data object.
	 * 
	 * @param buffer
	 *            the buffer to store the data into
	 * @param offset
	 *            the offset within the buffer to store the data into
	 * @param length
	 *            the requested number of bytes to read
	 * @return the number of bytes read
	 */
	public synchronized int read(byte buffer[], int offset, int length)
	{
		if (isEOF())
			return -1;

		if (readWriteLogger.isDebugEnabled())
		{
			if (lastReadPos < 0 || _readPos <= lastReadPos || _readPos >= lastReadPos + 1024 * length)
			{
				readWriteLogger.debug(stringTable[77] + length + stringTable[78] + (this) + stringTable[9] + _readPos + stringTable[79] + offset + stringTable[18]);
				lastReadPos = _readPos;
			}
		}

		// Get the actual length to read
		int readSize = (int) Math.min(length, length() - _readPos);
		int returnCount = 0;

		if (_readPos < _bufferLength)
		{
			int startBufferIndex = indexForPosition(_readPos);
			int startBufferPosition = (int) _readPos - _startPos;
			byte[] srcBuffer;
			while (readSize > 0 && _readPos < _bufferLength)
			{
				srcBuffer = bufferAt(startBufferIndex);

				int thisReadSize = Math.min(readSize, srcBuffer.length - startBufferPosition);
				System.arraycopy(srcBuffer, startBufferPosition, buffer, offset, thisReadSize);
				startBufferIndex++;
				startBufferPosition = 0;
				readSize -= thisReadSize;
				_readPos += thisReadSize;
				offset += thisReadSize;
				returnCount += thisReadSize;
			}
		}

		// Read the remaining data from the file
		if (readSize > 0)
		{
			int readCount = readFromOverflowFile(_readPos - _bufferLength, buffer, offset, readSize);
			if (readCount == -1)
			{
				logger.warn(super.toString() + stringTable[80] + _overflowFile.getAbsolutePath());
				readCount = 0;
				if (returnCount == 0)
					returnCount = -1;
			}
			returnCount += readCount;
			_readPos += readCount;
		}

		return returnCount;
	}

	/**
	 * Reads length of data with in this method and places it into the first
	 * parameter.
	 * 
	 * @param to
	 *            the virtualdata object to write to
	 * @param length
	 *            the length to transfer
	 */
	public int read(VirtualData to, int length) throws IOException
	{
		int readCount = 0;
		int read = 0;
		byte[] tmp = createTempBuffer();
		while (length > 0)
		{
			read = read(tmp, 0, Math.min(length, tmp.length));
			if (read == -1)
			{
				if (readCount == 0)
					readCount = -1;
				break;
			}
			to.write(tmp, 0, read);
			length -= read;
			readCount += read;
		}
		return readCount;
	}

	/**
	 * Reads the next line with no limit on its length.
	 */
	public final byte[] readByteLine()
	{
		return readByteLine(-1);
	}

	/**
	 * Read a line from this VirtualData, up until it sees a carriage return an
	 * linefeed.
	 * 
	 * @param maxLength
	 *            the maximum length of the line to read
	 * @return the next line in the VirtualData
	 */
	public final byte[] readByteLine(int maxLength)
	{
		byte[] tmp = new byte[128];
		int i = 0, count = 0;
		byte[] buffer = new byte[128];
		int n = 0;
		boolean done = false;
		while (!done && (count = read(tmp)) >= 1)
		{
			for (i = 0; i < count; i++)
			{
				if (tmp[i] == '\n')
				{
					if (n > 0 && buffer[n - 1] == '\r')
						n--;
					i++;
					done = true;
					break;
				}
				else if (n == maxLength)
				{
					done = true;
					break;
				}

				if (n >= buffer.length)
				{
					byte[] tmp2 = new byte[n + 128];
					System.arraycopy(buffer, 0, tmp2, 0, n);
					buffer = tmp2;
				}
				buffer[n++] = tmp[i];
			}
		}
		_readPos -= (count - i);

		if (n == 0 && count < 0)
			return null;
		byte[] result = new byte[n];
		System.arraycopy(buffer, 0, result, 0, n);
		return result;
	}

	/**
	 * Reads the data from the file and stores the data in the VirtualData
	 * object.
	 * 
	 * @param file
	 *            the file to read the data from
	 * @throws IOException
	 *             if an error occurs reading from the file
	 */
	public void readFrom(File file) throws IOException
	{
		FileInputStream fis = new FileInputStream(file);
		try
		{
			readFrom(fis);
		}
		finally
		{
			fis.close();
		}
	}

	/**
	 * Reads the data from the input stream and stores the data in the
	 * VirtualData object.
	 * 
	 * @param inputStream
	 *            the input stream to read the data from
	 * @throws IOException
	 *             if an error occurs reading from the InputStream
	 */
	public void readFrom(InputStream inputStream) throws IOException
	{
		readFrom(inputStream, -1);
	}

	/**
	 * Reads the data from the input stream and stores the data in the
	 * VirtualData object.
	 * 
	 * @param inputStream
	 *            the input stream to read the data from
	 * @param inputSize
	 *            the size of data to read
	 * @throws IOException
	 *             if an error occurs reading from the InputStream
	 */
	public void readFrom(InputStream inputStream, long inputSize) throws IOException
	{
		boolean selectSize = (inputSize == -1);
		byte[] tmp = createTempBuffer();
		int read;
		while (selectSize || inputSize > 0)
		{
			if (selectSize)
				read = inputStream.read(tmp);
			else
				read = inputStream.read(tmp, 0, (int) Math.min(inputSize, tmp.length));

			if (read == -1)
				break;

			write(tmp, 0, read);
			if (!selectSize)
				inputSize -= read;
		}
	}

	/**
	 * Reads the data from the overflow file and returns it in the byte array.
	 * 
	 * @param filePos
	 *            the position in the file to read
	 * @param buffer
	 *            the byte array to store the data in
	 * @param offset
	 *            the offset within the destination byte array
	 * @param length
	 *            the number of bytes to read
	 * @return the number of bytes read
	 */
	protected int readFromOverflowFile(long filePos, byte[] buffer, int offset, int length)
	{
		if (readWriteLogger.isDebugEnabled())
		{
			if (lastOverflowPos < 0 || filePos <= lastOverflowPos || filePos >= lastOverflowPos + 1024 * length)
			{
				readWriteLogger.debug(super.toString() + stringTable[16] + (length) + stringTable[15] + (filePos) + stringTable[17] + offset + stringTable[18]);
				lastOverflowPos = filePos;
			}
		}

		try
		{
			ensureOverflowOpen();
			_raf.seek(filePos);
			return _raf.read(buffer, offset, length);
		}
		catch (IOException ex)
		{
			logOverflowFileError(stringTable[20] + (filePos) + stringTable[19], ex);
		}
		return -1;
	}

	/**
	 * Removes a given numbers of bytes from the end of the data stream.
	 * 
	 * @param count
	 *            number of bytes to remove
	 */
	public void removeBytes(long count)
	{
		if (logger.isDebugEnabled())
			logger.debug(super.toString() + stringTable[61] + (count) + stringTable[50]);
		_count -= count;
		if (_count < 0)
			_count = 0;
	}

	/**
	 * Clears the virtual data and allocates a single buffer of the current
	 * in-memory size (or the start size if there are no buffers).
	 */
	public void reset()
	{
		int size = bufferResetLength();
		if (logger.isDebugEnabled())
			logger.debug(super.toString() + stringTable[68] + size);
		free();
		addBuffer(size);
	}

	/**
	 * Set the distributed flag.
	 * 
	 * @param isDistributed
	 */
	public static void setIsDistributed(boolean isDistributed)
	{
		logger.warn(stringTable[3] + (isDistributed));
		distributed = isDistributed;
	}

	/**
	 * Sets the temporary file location
	 * 
	 * @param newTempDir
	 *            the temporary file location
	 */
	public static void setLocalTempDir(String newTempDir)
	{
		if (newTempDir == null)
		{
			logger.info(stringTable[21]);
			localTempDir = null;
		}
		else
		{
			File newDir = new File(newTempDir);
			if (newDir.isDirectory())
			{
				logger.info(stringTable[22] + (newTempDir));
				localTempDir = newDir;
			}
		}
	}

	/**
	 * Sets the maximum amount of memory to have loaded at once
	 * 
	 * @param maxSize
	 *            the maximum amount of memory to have loaded at once
	 */
	public static void setMaxBufferSize(int maxSize)
	{
		logger.info(stringTable[85] + (maxSize));
		maxBufferSize = maxSize;
	}

	/**
	 * Sets the filename for when this virtual data moves to overflow data.
	 * 
	 * @param filenamePrefix
	 *            the name of the file
	 */
	public void setOverflowFilename(String filenamePrefix)
	{
		logger.info(stringTable[71] + filenamePrefix);
		_filename = filenamePrefix;
	}

	/**
	 * Sets the read position marker for this virtual data.
	 * 
	 * @param position
	 *            the new read marker
	 * @see #read()
	 */
	public void setReadPosMarker(long position)
	{
		if (positionLogger.isDebugEnabled())
			positionLogger.debug(super.toString() + stringTable[81] + (position));
		_readPos = position;
	}

	/**
	 * Sets the shared temporary directory.
	 * @param newSharedTempDirname
	 */
	public static void setSharedTempDir(String newSharedTempDirname)
	{
		if (newSharedTempDirname == null)
		{
			logger.info(stringTable[89]);
			sharedTempDir = null;
		}
		else
		{
			File newDir = new File(newSharedTempDirname);
			if (newDir.isDirectory())
			{
				logger.info(stringTable[90] + (newSharedTempDirname));
				sharedTempDir = newDir;
			}
		}
	}

	/**
	 * Sets the size of the temporary buffer used.
	 * @param newTempBufferSize
	 */
	public static void setTempBufferSize(int newTempBufferSize)
	{
		logger.info(stringTable[0] + (newTempBufferSize));
		tempBufferSize = newTempBufferSize;
	}

	public static void setTempDirectory(String newTempDir)
	{
		logger.info(stringTable[33] + newTempDir);
		setLocalTempDir(newTempDir);
	}

	/**
	 * Returns a newly created temporary File with contents of this
	 * VirtualData. You should only use this method as a last resort method
	 * 
	 * @return a newly created temporary File with contents of this VirtualData
	 * @throws IOException
	 *             if an error occurs creating the File object
	 */
	public File toFile(boolean flush) throws IOException
	{
		if (flush)
			toFile();
		
		File file = File.createTempFile(VirtualData.stringTable[12], null, sharedTempDir);

		FileOutputStream stream = new FileOutputStream(file);

		long count = 0;
		byte line[] = readByteLine();
		while (line.length > 0)
		{
			count += line.length + 2;
			line = readByteLine();
		}

		writeTo(stream, count + 2);
		stream.close();
		return file;
	}
	
	/**
	 * Returns a newly created temporary File with the contents of this
	 * VirtualData. You should only use this method as a last resort method
	 * 
	 * @return a newly created temporary File with the contents of this
	 *         VirtualData
	 * @throws IOException
	 *             if an error occurs creating the File object
	 */
	public File toFile() throws IOException
	{
		File file = File.createTempFile(stringTable[12], null, sharedTempDir);

		FileOutputStream stream = new FileOutputStream(file);

		writeTo(stream);
		stream.close();

		return file;
	}

	/**
	 * Returns this VirtualData's contents as a byte array. This method should
	 * be avoided because it defeats the purpose behind the class: efficient
	 * large data storage.
	 * 
	 * @param virtualData
	 *            the VirtualData object to convert to a byte array
	 * @return this virtualData's contents as a byte array
	 * @throws RuntimeException
	 *             If the VirtualData's size is greater than Integer.MAX_VALUE
	 */
	public static byte[] valueOf(VirtualData virtualData)
	{
		if (virtualData.length() > Integer.MAX_VALUE)
		{
			throw new RuntimeException(stringTable[31] + virtualData.length() + stringTable[32]);
		}
		byte[] bytes = new byte[(int) virtualData.length()];
		long pos = virtualData.getReadPosMarker();
		virtualData.setReadPosMarker(0);
		virtualData.read(bytes);
		virtualData.setReadPosMarker(pos);
		return bytes;
	}

	/**
	 * Writes the data from the byte array onto the VirtualData.
	 * 
	 * @param buffer
	 *            the buffer to write out
	 * @throws IOException
	 *             occurs when writing to the overflow file
	 */
	public void write(byte[] buffer) throws IOException
	{
		write(buffer, 0, buffer.length);
	}

	/**
	 * Writes the data from the byte array onto the VirtualData.
	 * 
	 * @param buffer
	 *            the buffer to write out
	 * @param length
	 *            the number of bytes to write
	 * @throws IOException
	 *             occurs when writing to the overflow file
	 */
	public void write(byte[] buffer, int length) throws IOException
	{
		write(buffer, 0, length);
	}

	/**
	 * Writes the data from the byte array onto the VirtualData.
	 * 
	 * @param buffer
	 *            the buffer to write out
	 * @param offset
	 *            the offset within the buffer to write
	 * @param length
	 *            the number of bytes to write
	 * @throws IOException
	 *             occurs when writing to the overflow file
	 */
	public void write(byte buffer[], int offset, int length) throws IOException
	{
		// Set up some logging stuff
		if (readWriteLogger.isDebugEnabled())
		{
			if (lastWritePos < 0 || _count <= lastWritePos || _count >= lastWritePos + 1024 * length)
			{
				readWriteLogger.debug(stringTable[8] + length + stringTable[10] + offset + stringTable[11] + (this) + stringTable[9] + _count);
				lastWritePos = _count;
			}
		}

		// If we are capable of writing some of the data into the buffer
		// then write 'as much as we can'
		if (_count + length > _bufferLength && _bufferLength < _myMaxBufferSize)
			expandBuffer(length);

		if (_count < _bufferLength)
		{
			// Write the data / move the offset / update the count
			int bufferIndex = indexForPosition(_count);
			int bufferOffset = (int) _count - _startPos;

			byte[] srcBuffer;
			while (length > 0 && _count < _bufferLength)
			{
				srcBuffer = bufferAt(bufferIndex);
				int writtenSize = Math.min(length, srcBuffer.length - bufferOffset);
				System.arraycopy(buffer, offset, srcBuffer, bufferOffset, writtenSize);
				bufferOffset = 0;
				length -= writtenSize;
				offset += writtenSize;
				_count += writtenSize;
				bufferIndex++;
			}
		}

		// If we still have data to write, write the data to the file
		if (length > 0)
		{
			writeToOverflowFile(_count - _bufferLength, buffer, offset, length);
			_count += length;
		}

	}

	/**
	 * Writes the data from the character array onto the VirtualData.
	 * 
	 * @param buffer
	 *            the character buffer to write out
	 * @throws IOException
	 *             occurs when writing to the overflow file
	 */
	public void write(char buffer[]) throws IOException
	{
		write(buffer, buffer.length);
	}

	/**
	 * Writes the data from the character array onto the VirtualData.
	 * 
	 * @param buffer
	 *            the buffer to write out
	 * @param length
	 *            the number of bytes to write
	 * @throws IOException
	 *             occurs when writing to the overflow file
	 */
	public void write(char buffer[], int length) throws IOException
	{
		int i = 0;
		byte[] tmp = createTempBuffer();
		while (length > 0)
		{
			int bufferLength = Math.min(length, tmp.length);
			for (int j = 0; j < bufferLength; j++)
				tmp[j] = (byte) buffer[i++];
			write(tmp, 0, bufferLength);
			length -= bufferLength;
		}
	}

	/**
	 * Writes the data to the end of the virtual data object.
	 * 
	 * @param data
	 *            write the (byte) data into the virtual data object
	 */
	public void write(int data) throws IOException
	{
		if (readWriteLogger.isDebugEnabled())
		{
			if (lastWritePos < 0 || _count <= lastWritePos || _count >= lastWritePos + 1024)
			{
				readWriteLogger.debug(stringTable[34] + (this) + stringTable[9] + _count);
				lastWritePos = _count;
			}
		}

		if (_count >= _bufferLength && _bufferLength < _myMaxBufferSize)
			expandBuffer(1);

		if (_count < _bufferLength)
		{
			byte[] buffer = bufferAt(indexForPosition(_count));
			buffer[(int) (_count++ - _startPos)] = (byte) data;
		}
		else
		{
			try
			{
				writeToOverflowFile(_count - _bufferLength, data);
				_count++;
			}
			catch (IOException ex)
			{
				logOverflowFileError(stringTable[35], ex);
				throw ex;
			}
		}
	}

	/**
	 * Writes the data from the given virtual data object into this object from
	 * position 0.
	 * 
	 * @param virtualData
	 *            the virtualdata object to write into this object
	 */
	public void write(VirtualData virtualData) throws IOException
	{
		virtualData.setReadPosMarker(0);
		writeRemaining(virtualData);
	}

	/**
	 * Writes the remaining data from the given virtual data object into this
	 * object.
	 * 
	 * @param virtualData
	 *            the virtualdata object to write into this object
	 */
	public void writeRemaining(VirtualData virtualData) throws IOException
	{
		if (readWriteLogger.isDebugEnabled())
			readWriteLogger.debug(stringTable[8] + (virtualData) + stringTable[70] + (virtualData.getReadPosMarker()) + stringTable[69] + this);

		int readCount = 0;
		byte[] tmp = createTempBuffer();

		while ((readCount = virtualData.read(tmp)) != -1)
			write(tmp, 0, readCount);
	}

	/**
	 * Writes the characters followed by a line feed.
	 */
	public void writeln(char[] data) throws IOException
	{
		write(data);
		write('\n');
	}

	/**
	 * Writes the contents of this VirtualData to the output stream.
	 * 
	 * @param outputStream
	 *            the stream to write to
	 * @throws IOException
	 *             if an error occurs writing to the outputstream
	 */
	public void writeTo(OutputStream outputStream) throws IOException
	{
		writeTo(outputStream, 0);
	}


	/**
	 * Writes the contents of this VirtualData to the output stream.
	 * 
	 * @param outputStream
	 *            the stream to write to
	 * @throws IOException
	 *             if an error occurs writing to the outputstream
	 */
	public void writeTo(OutputStream outputStream, long position) throws IOException
	{
		writeTo(outputStream, position, length() - position);
	}
	
	/**
	 * Writes the contents of this VirtualData to the output stream.
	 * 
	 * @param outputStream
	 *            the stream to write to
	 * @param position
	 *            the position in the VirtualData to start writing from
	 * @param length
	 *            the number of bytes to write
	 * @throws IOException
	 *             if an error occurs writing to the outputstream
	 * @throws IndexOutOfBoundsException
	 *             if position is less than 0, length is less than 0 or position
	 *             + length is greater than VirtualData.length
	 * @throws IllegalArgumentException
	 *             if outputStream is null
	 */
	public void writeTo(OutputStream outputStream, long position, long length) throws IOException
	{
		if (readWriteLogger.isDebugEnabled())
		{
			readWriteLogger.debug(stringTable[8] + this + stringTable[46]
				+ (outputStream == null ? stringTable[40] : outputStream.getClass().getName())
				+ stringTable[43] + position + stringTable[38] + length + stringTable[50]);
		}

		// Check arguments
		if (outputStream == null)
			throw new IllegalArgumentException(stringTable[47]);

		if (position < 0)
			throw new IndexOutOfBoundsException(stringTable[49] + position + stringTable[45]);

		if (length < 0)
			throw new IndexOutOfBoundsException(stringTable[44] + length + stringTable[45]);

		if (position + length > length())
			throw new IndexOutOfBoundsException(stringTable[49] + position + stringTable[48] + length + stringTable[42] + length() + "");

		// Create temp value for read size and temp buffer
		int read = 0;
		long writeSize = length;
		byte[] tmp = createTempBuffer();

		// Set the position marker to the given
		setReadPosMarker(position);

		// while we have data to read and we have not returned an error
		// keep going
		while (writeSize > 0 && read >= 0)
		{
			// Get the amount to read for this iteration
			int readSize = (int) Math.min(tmp.length, writeSize);

			// Attempt to read from this VirtualData
			read = read(tmp, 0, readSize);

			// If we read an invalid number of bytes, log the event
			if (read <= 0)
			{
				logger.warn(super.toString() + stringTable[39] + readSize + stringTable[41] + read);
			}

			// If we actually read data, write it to the stream
			if (read > 0)
			{
				outputStream.write(tmp, 0, read);
				writeSize -= read;
			}
		}
	}

	/**
	 * Writes the data to a position in the file.
	 * 
	 * @param filePos
	 *            the position in the file to write to
	 * @param buffer
	 *            the buffer to write from
	 * @param offset
	 *            the offset within 'buffer' to begin writing from
	 * @param length
	 *            the length of bytes to write
	 * @throws IOException
	 *             error occurs writing to overflow file
	 */
	protected void writeToOverflowFile(long filePos, byte buffer[], int offset, int length) throws IOException
	{
		if (readWriteLogger.isDebugEnabled())
		{
			if (lastOverflowPos < 0 || filePos <= lastOverflowPos || filePos >= lastOverflowPos + 1024 * length)
			{
				readWriteLogger.debug(super.toString() + stringTable[14] + length + stringTable[13] + filePos);
				lastOverflowPos = filePos;
			}
		}

		ensureOverflowOpen();
		_raf.seek(filePos);
		_raf.write(buffer, offset, length);
	}

	/**
	 * Writes a single byte to a position in the file.
	 * 
	 * @param filePos
	 *            the position in the file to write to
	 * @param title
	 *            the byte to write
	 * @throws IOException
	 *             error occurs writing to overflow file
	 */
	protected void writeToOverflowFile(long filePos, int title) throws IOException
	{
		if (readWriteLogger.isDebugEnabled())
		{
			if (lastOverflowPos < 0 || filePos <= lastOverflowPos || filePos >= lastOverflowPos + 1024)
			{
				readWriteLogger.debug(super.toString() + stringTable[88] + filePos);
				lastOverflowPos = filePos;
			}
		}

		ensureOverflowOpen();
		_raf.seek(filePos);
		_raf.writeByte(title);
	}

	/**
	 * Constructs a virtual data from the given byte array and maximum size.
	 * 
	 * @param array
	 *            the data to use as storage
	 * @param maxSize
	 *            the maximum size of this object in memory
	 */
	public VirtualData(byte[] array, int maxSize)
	{
		this(array, maxSize, getBufferSizeIncrement());
	}

	/**
	 * Constructs a virtual data from the given byte array and maximum size.
	 * 
	 * @param array
	 *            the data to use as storage
	 * @param maxSize
	 *            the maximum size of this object in memory
	 */
	public VirtualData(byte[] array, int maxSize, int increment)
	{
		this(array.length, maxSize, increment);
		try
		{
			write(array);
		}
		catch (IOException ex)
		{
			String excMsg = stringTable[24] + array.length
			        + stringTable[23];
			logger.error(excMsg, ex);
			throw new VirtualDataException(excMsg, ex);
		}
	}

	/**
	 * Constructs a virtual data from the given char array and maximum size.
	 * 
	 * @param array
	 *            the data to use as storage
	 * @param maxSize
	 *            the maximum size of this object in memory
	 */
	public VirtualData(char[] array, int maxSize)
	{
		this(array, maxSize, getBufferSizeIncrement());
	}

	/**
	 * Constructs a virtual data from the given char array and maximum size.
	 * 
	 * @param array
	 *            the data to use as storage
	 * @param maxSize
	 *            the maximum size of this object in memory
	 */
	public VirtualData(char[] array, int maxSize, int increment)
	{
		this(array.length, maxSize, increment);
		try
		{
			write(array);
		}
		catch (IOException ex)
		{
			String excMsg = stringTable[24] + array.length
			        + stringTable[67];
			logger.error(excMsg, ex);
			throw new VirtualDataException(excMsg, ex);
		}
	}

	/**
	 * Constructs from the given maxSize.
	 * 
	 * @param startSize
	 *            the initial size to use
	 * @param maxSize
	 *            the maximum size of this object in memory
	 */
	public VirtualData(int startSize, int maxSize, int increment)
	{
		_count = 0;
		_readPos = 0;

		_myStartBufferSize = Math.min(startSize, maxSize);
		_myMaxBufferSize = maxSize;
		_myBufferSizeIncrement = increment;

		addBuffer(_myStartBufferSize);
	}

	public static int getBufferSizeIncrement()
	{
		return bufferSizeIncrement;
	}

	public static void setBufferSizeIncrement(int bufferSizeIncrement)
	{
		logger.info(stringTable[62] + (bufferSizeIncrement));
		VirtualData.bufferSizeIncrement = bufferSizeIncrement;
	}

	public static int getStartBufferSize()
	{
		return startBufferSize;
	}

	public static void setStartBufferSize(int startBufferSize)
	{
		logger.info(stringTable[29] + (startBufferSize));
		VirtualData.startBufferSize = startBufferSize;
	}

	public void closeOverflow() throws IOException
	{
		if (positionLogger.isDebugEnabled())
			positionLogger.debug(super.toString() + stringTable[28] + (_overflowOpen ? stringTable[26] : stringTable[27]) + stringTable[5] + _raf);

		if (_raf != null && _overflowOpen)
		{
			// Sync the RandomAccessFile with the underlying disk
			//-----------------------------------------------------------------
			_raf.getFD().sync();
			//-----------------------------------------------------------------

			// close the RandomAccessFile
			//-----------------------------------------------------------------
			_raf.close();
			_raf = null;
			//-----------------------------------------------------------------
			_overflowOpen = false;
			if (logger.isDebugEnabled())
				logger.debug(super.toString() + stringTable[25] + _overflowFile.getAbsolutePath());
		}
	}

	protected void createOverflowFile()
	{
		_overflowFile = _filename != null ? new File(localTempDir, _filename) : createTempFile();
		_overflowOpen = false;
		if (logger.isDebugEnabled())
			logger.debug(super.toString() + stringTable[82] + _overflowFile.getAbsolutePath());
	}

	/**
	 * Returns the temporary file that this virtual data will use if/when it
	 * overflows to disk.
	 * 
	 * @return the temporary file that this virtual data will use if/when it
	 *         overflows to disk
	 */
	protected File createTempFile()
	{
		File file = new File(localTempDir, Integer.toHexString(hashCode()) + "" + GUIDGenerator.getInstance().getGUID() + stringTable[1]);

		if (logger.isDebugEnabled())
			logger.debug(super.toString() + stringTable[2] + file.getAbsolutePath());

		return file;
	}

	protected void ensureOverflowOpen() throws IOException
	{
		// If the overflow file has not been created yet, create it
		if (_overflowFile == null)
			createOverflowFile();

		// If the overflow file is not open, open it
		if (!_overflowOpen)
			openOverflowFile();

	}

	/**
	 * Adds a buffer with the given length.
	 * 
	 * @param length
	 */
	protected void addBuffer(int length)
	{
		if (positionLogger.isDebugEnabled())
			positionLogger.debug(super.toString() + stringTable[60] + (length) + stringTable[50]);
		if (length > 0)
		{
			_buffer.add(new byte[length]);
			_bufferLength += length;
		}
	}

	/**
	 * Gets a buffer at the given index.
	 * 
	 * @param i
	 * @return
	 */
	protected byte[] bufferAt(int i)
	{
		return _buffer.get(i);
	}

	/**
	 * Get the new buffer length - ie the 'reset' length
	 * 
	 * @return
	 */
	protected int bufferResetLength()
	{
		return ! (_buffer == null || _buffer.size() == 0) ? _bufferLength : _myStartBufferSize;
	}

	protected void freeBuffer()
	{
		// free up the buffer
		_buffer.clear();
		_bufferLength = 0;
	}

	/**
	 * Returns the index within the memory buffers for the given position.
	 * 
	 * @param pos
	 */
	protected int indexForPosition(long pos)
	{
		if (pos < 0)
			throw new IllegalArgumentException(stringTable[37] + pos);

		int bufferCount = _buffer.size();

		if (pos >= _startPos && pos < _endPos)
			return _bufferIndex < bufferCount ? _bufferIndex : -1;

		if (pos < _startPos)
		{
			_bufferIndex = -1;
			_endPos = 0;
		}
		byte[] bytes;
		while (++_bufferIndex < bufferCount)
		{
			bytes = bufferAt(_bufferIndex);
			_startPos = _endPos;
			_endPos += bytes.length;
			if (pos < _endPos)
				return _bufferIndex;
		}
		_bufferIndex--;
		return -1;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(stringTable[66]);
		buffer.append(new ByteFormat().format2(length()));
		buffer.append(stringTable[64]);
		buffer.append(getReadPosMarker());
		buffer.append(stringTable[65]);
		buffer.append(getMaxBufferSize());
		buffer.append(stringTable[63]);
		buffer.append(_overflowFile);

		return buffer.toString();
	}

	/**
	 * Encoded message fragments used in log and exception messages.
	 */
	private static String[] stringTable =
	    {
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")), decodeString(stringToChars("")),
	            decodeString(stringToChars("")) };

	
	private static char[] stringToChars(String data)
	{
		char[] ret = data.toCharArray();
		if (ret.length == 1)
			ret[0] = (char) (ret[0] ^ '+');
		return ret;
	}

	private static String decodeString(char[] encoded)
	{
		for (int i = 0, len = encoded.length; i < len; i++)
		{
			switch (i % 5)
			{
			case 0:
				encoded[i] = (char) (encoded[i] ^ 'k');
				break;
			case 1:
				encoded[i] = (char) (encoded[i] ^ '<');
				break;
			case 2:
				encoded[i] = (char) (encoded[i] ^ 's');
				break;
			case 3:
				encoded[i] = (char) (encoded[i] ^ 'g');
				break;
			default:
				encoded[i] = (char) (encoded[i] ^ '+');
				break;
			}
		}
		return new String(encoded).intern();
	}
}
