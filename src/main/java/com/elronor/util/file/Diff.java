package com.elronor.util.file;

import com.elronor.util.ByteFormat;
import com.elronor.util.ElapsedTime;
import com.elronor.util.MillisFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Compare two files and report on any differences.
 * Files must be in local storage.
 */

public class Diff
{
    // Logging.
    private static Logger log = Logger.getLogger(decodeString(toXorChars("")));

    //
    // Possible results from a compare.
    //
    /** All positions in the files are identical. */
    public static final int RESULT_CODE_SAME = 0;
    /** Files do not have the same byte count (lengths). */
    public static final int RESULT_CODE_DIFFERENT_LENGTHS = 1;
    /** At least one position in the files are not identical. */
    public static final int RESULT_CODE_DIFFERENT = 2;
    /** The file has no data! */
    public static final int RESULT_CODE_EMPTY = 3;
    /** Files aren't found. No other action was possible. */
    public static final int RESULT_CODE_FILE_NOT_FOUND = 4;
    /** An error occurred other than file-not-found. Check the log. */
    public static final int RESULT_CODE_ERROR = 10;

    /**
     * Writes a progress message this often (milliseconds) so that a console
     * user can see the program is still working.
     */
    public static final long PROGRESS_ANNOUNCE_FREQUENCY_MILLIS = 10000;

    /**
     * Default upper limit on the buffer size, in bytes.
     */
    public static final int DEFAULT_MAX_BUF_SIZE = 10 * 1024;

    /**
     * Direct buffers are only used for files at least this large.
     */
    public static final int DIRECT_THRESHOLD_SIZE = 1024 * 1024;

    private static final ByteFormat byteFormat = new ByteFormat();

    // **************************************** Member fields

    // Constructor args;
    private File leftFile;
    private File rightFile;

    // Configuration fields.
    private int maxBufSize = DEFAULT_MAX_BUF_SIZE;
    private boolean useConsole;
    private boolean directEnabled = true;
    private boolean returnOnFirstDiff;

    // Run-time fields.
    /** Size read from the FileChannel. */
    private long fileLength;
    /**
     * The buffers are not allocated until after the file lengths are
     * known, then allocated and used to compare bytes.
     */
    private ByteBuffer leftBuffer = null;
    private ByteBuffer rightBuffer = null;

    /** Time a previous progress message was written. */
    private long lastProgressTime;

    /**
     * A running count of the number of differences found.
     */
    private long diffCount;

    // **************************************** Strings

    private static String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    //-------------------------------------------------------------------------
    //
    // PUBLIC API
    //
    //-------------------------------------------------------------------------

    /**
     * Constructor.
     * @param leftFile the first of two files to compare for byte-level equality.
     * @param rightFile the second of two files to compare for byte-level equality.
     * @throws IllegalArgumentException a reference is null.
     * @throws IOException a canonical path can't be resolved.
     */
    public Diff(final File leftFile, final File rightFile)
        throws IOException
    {
        if (leftFile == null)
            throw new IllegalArgumentException(strings[40]);
        if (rightFile == null)
            throw new IllegalArgumentException(strings[39]);

        this.leftFile  = leftFile.getCanonicalFile();
        this.rightFile = rightFile.getCanonicalFile();
    }

    /**
     * Run <code>Diff</code> interactively from a console session.
     * If the exit status is 0 then all file bytes are identical.
     * If the exit status is non-zero then the files are NOT identical.
     * Use a non-0 status to indicate to the calling program that the files are NOT
     * an identical match.<p>
     * <p>
     * Writes to System.out regardless of this class logging configuration.
     *
     * @param args two filesystem locations for the files to be compared,
     * plus optional options for buffer size, direct buffers and stopping
     * on the first difference.
     */
    public static void main(String[] args)
    {
        try {
            String leftLoc = null;
            String rightLoc = null;
            int maxBufSize = DEFAULT_MAX_BUF_SIZE;
            boolean directEnabled = true;
            boolean returnOnFirstDiff = false;

            for (int i = 0; i < args.length; i++)
            {
                if ("".equals(args[i])
                    || (strings[49].equals(args[i]))
                    || strings[52].equalsIgnoreCase(args[i]))
                    usageAndExit((String) null);
                else if (args[i].startsWith(""))
                {
                    if (strings[45].equalsIgnoreCase(args[i]))
                    {
                        if (++i > args.length - 1)
                            usageAndExit(strings[46]);
                        maxBufSize = 1024 * Integer.parseInt(args[i]);
                    }
                    else if ((strings[50]).equals(args[i]))
                        returnOnFirstDiff = true;
                    else if (strings[53].equalsIgnoreCase(args[i]))
                        directEnabled = false;
                    else
                        usageAndExit(strings[47] + args[i]);
                }
                else
                {
                    if (leftLoc == null)
                        leftLoc = args[i];
                    else if (rightLoc == null)
                        rightLoc = args[i];
                    else
                        usageAndExit(strings[54] + args[i]);
                }
            }

            if (leftLoc == null || rightLoc == null)
                usageAndExit(strings[48]);

            Diff diff = new Diff(new File(leftLoc), new File(rightLoc));
            diff.setUseConsole(true);
            diff.setReturnOnFirstDiff(returnOnFirstDiff);
            diff.setUseDirect(directEnabled);
            diff.setMaxBufSize(maxBufSize);

            System.exit(diff.diff());
        }
        catch (Exception ex) {
            System.out.println(strings[51] + ex);
            System.exit(RESULT_CODE_ERROR);
        }
    }

    /**
     * If msg != null then write the message and exit.  If msg is null
     * then write usage and exit.
     */
    private static void usageAndExit(String msg)
    {
        if (msg != null)
            System.out.println(msg);
        System.out.println(strings[41]);
        if (msg == null) {
            System.out.println(strings[42] + new ByteFormat().format(Diff.DEFAULT_MAX_BUF_SIZE) + strings[43]);
            System.out.println(strings[44]);
        }
        System.exit(RESULT_CODE_ERROR);
    }

    //-------------------------------------------------------------------------
    //
    // Getter/Setters
    //
    //-------------------------------------------------------------------------

    /**
    * Set <code>true</code> to use <code>System.out</code> in addition to
    * the <code>Logging.</code>
    */
    public void setUseConsole(boolean use)
    {
        useConsole = use;
    }

    /**
     * Set <code>true</code> to stop after first difference found in two input files.
     */
    public void setReturnOnFirstDiff(boolean b)
    {
        returnOnFirstDiff = b;
    }

    /**
     * Get bytes of buffer.
     * @return value set via {@link #setMaxBufSize(int)} or the
     * instance {@link #DEFAULT_MAX_BUF_SIZE}.
     */
    public int getMaxBufSize()
    {
        return maxBufSize;
    }

    /**
     * Buffer size.
     * Sets an upper limit on the buffer for file comparisons.
     * @param maxBufSize bytes.
     */
    public void setMaxBufSize(int maxBufSize)
    {
        this.maxBufSize = maxBufSize;
    }

    /**
     * @return <code>true</code> if use of direct buffers is enabled. A return value
     * of true makes no promise that direct buffers are actually used.
     */
    public boolean useDirect()
    {
        return directEnabled;
    }

    /**
     * Enable use of direct buffers.
     */
    public void setUseDirect(boolean use)
    {
        directEnabled = use;
    }

    /**
     * Get running count of diffs.
     * @return the number of differences found.
     */
    public long getDiffCount()
    {
        return diffCount;
    }

    /**
     * Compare all bytes of two files.
     * Files must meet these pre-conditions:<ol>
     * <li>Files exist.</li>
     * <li>Files are not directories.</li>
     * </ol>
     * @throws NotAFileException file argument is a directory.
     * @return one of the RESULT_CODE_* constants in this class.
     */
    public int diff()
        throws IOException
    {
        if (log.isDebugEnabled()) {
            log.debug(toString());
        }

        // Pre-conditions
        if (!checkFilesExist(leftFile, rightFile))
            return RESULT_CODE_FILE_NOT_FOUND;
        checkNotDirectories(leftFile, rightFile);

        FileInputStream leftStream = null;
        FileInputStream rightStream = null;
        FileChannel leftChan = null;
        FileChannel rightChan = null;
        try {
            leftStream = new FileInputStream(leftFile);
            rightStream = new FileInputStream(rightFile);
            leftChan = leftStream.getChannel();
            rightChan = rightStream.getChannel();

            if (!checkSizes(leftChan, rightChan))
                return RESULT_CODE_DIFFERENT_LENGTHS;

            if (useConsole) {
                logMessage(strings[27]
                           + byteFormat.format2(fileLength)
                           + "");

                logMessage(strings[28] + describeFile(leftFile));
                logMessage(strings[26] + describeFile(rightFile));
            }
            if (leftFile.equals(rightFile)) {
                logMessage(strings[25]);
            }

            if (fileLength == 0L)
            {
                logMessage(strings[24]);
                return RESULT_CODE_EMPTY;
            }

            int compareResult = compareChannels(leftChan, rightChan);
            log.debug(strings[23] + compareResult);

            return compareResult;
        }
        finally {
            closeChannel(leftChan);
            closeChannel(rightChan);
            closeStream(leftStream);
            closeStream(rightStream);
        }
    }

    private String describeFile(File f)
    {
        return new Date(f.lastModified()) + strings[9] + f;
    }

    /**
     * Compare byte-2-byte.
     * @return same as {@link #diff()} method.
     * @see #diff()
     */
    private int compareChannels(
        FileChannel leftChan,
        FileChannel rightChan)
        throws IOException
    {
        ElapsedTime timer = new ElapsedTime();
        lastProgressTime = System.currentTimeMillis();

        allocateBuffers();

        int leftReadCount = 0;
        int rightReadCount = 0;
        long totalBytesRead = 0;

        while (true)
        {
            rewindBuffers(leftBuffer, rightBuffer);

            leftReadCount = leftChan.read(leftBuffer);
            rightReadCount = rightChan.read(rightBuffer);
            if (rightReadCount != leftReadCount) {
                throw new IllegalStateException(strings[38]);
            }

            if (leftReadCount <= 0) {
                return reportResult(timer);
            }

            if (compareBuffers(leftBuffer, rightBuffer, totalBytesRead)) {
                return RESULT_CODE_DIFFERENT;
            }
            totalBytesRead += leftReadCount;

            reportProgress(totalBytesRead, timer);
        }
    }

    private void allocateBuffers()
    {
        if (leftBuffer != null) {
            // got 'em, relax
        }
        else {
            int bufSize = computeBufferSize();

            if (directEnabled && fileLength >= DIRECT_THRESHOLD_SIZE) {
                leftBuffer = ByteBuffer.allocateDirect(bufSize);
                rightBuffer = ByteBuffer.allocateDirect(bufSize);
            }
            else {
                leftBuffer = ByteBuffer.allocate(bufSize);
                rightBuffer = ByteBuffer.allocate(bufSize);
            }
            if (log.isDebugEnabled())
                log.debug(strings[22]
                          + new ByteFormat().format(bufSize)
                          + strings[21]
                          + leftBuffer.isDirect());
        }
    }

    private int computeBufferSize()
    {
        if (fileLength < maxBufSize)
        {
            return (int) fileLength;
        }
        else {
            return maxBufSize;
        }
    }

    private boolean compareBuffers(
        ByteBuffer leftBuffer,
        ByteBuffer rightBuffer,
        long totalBytesRead)
    {
        rewindBuffers(leftBuffer, rightBuffer);

        if (leftBuffer.equals(rightBuffer)) {
            return false;
        }

        rewindBuffers(leftBuffer, rightBuffer);

        long startDiffCount = diffCount;

        for (int i = 0; i < leftBuffer.limit(); i++)
        {
            byte leftByte = leftBuffer.get();
            byte rightByte = rightBuffer.get();
            if (leftByte != rightByte)
            {
                logMessage(strings[36]
                           +
                           (++diffCount) + strings[35]
                           +
                           (totalBytesRead + i)
                           +
                           strings[37]
                           +
                           describeByte(leftByte)
                           + strings[34] +
                           describeByte(rightByte));

                if (returnOnFirstDiff) {
                    return true;
                }
            }
        }

        // The buffers were unequal, so at least one difference must have been found.
        if (startDiffCount == diffCount) {
            throw new IllegalStateException(strings[33]);
        }

        return false;
    }

    private void rewindBuffers(ByteBuffer left, ByteBuffer right)
    {
        left.rewind();
        right.rewind();
    }

    private String describeByte(byte b)
    {
        return Character.isISOControl(b) ? (b) + "" :
               (b) + strings[29] + ((char) b) + "";
    }

    private void reportProgress(long totalBytesRead, ElapsedTime timer)
    {
        if (System.currentTimeMillis() - lastProgressTime
                < PROGRESS_ANNOUNCE_FREQUENCY_MILLIS) {
            return;
        }
        lastProgressTime = System.currentTimeMillis();

        logMessage(strings[7]
                   + percentComplete(totalBytesRead)
                   + strings[9]
                   + byteFormat.format2(totalBytesRead)
                   + strings[8]
                   + byteFormat.format(fileLength)
                   + strings[6]
                   + timer
                   + estimateRemaining(totalBytesRead, timer)
                  );
    }

    private String percentComplete(long totalBytesRead)
    {
        int percentComplete = (int) (((float) totalBytesRead / (float) fileLength) * 100);
        return percentComplete + "";
    }

    private String estimateRemaining(long totalBytesRead, ElapsedTime timer)
    {
        if (totalBytesRead < 1024 * 1024) {
            return "";
        }

        long elapsed = timer.getElapsedMillis();
        long estimateRemainingMillis = ((fileLength * elapsed) / totalBytesRead) - elapsed;
        return strings[10] + new MillisFormat().format(estimateRemainingMillis);
    }

    private int reportResult(ElapsedTime timer)
    {
        if (diffCount == 0L) {
            logMessage(strings[18]);
        }
        else {
            logMessage(strings[20] + diffCount);
        }

        logMessage(strings[7]
                       + byteFormat.format2(fileLength)
                       + strings[19]
                       + timer);

        return diffCount == 0L ? RESULT_CODE_SAME : RESULT_CODE_DIFFERENT;
    }

    private boolean checkFilesExist(File left, File right)
    {
        if (!left.exists()) {
            logMessage(strings[32] + left);
            return false;
        }
        else if (!right.exists()) {
            logMessage(strings[31]
                          + right
                         );
            return false;
        }
        else {
            return true;
        }
    }

    private void checkNotDirectories(File leftFile, File rightFile)
        throws IOException
    {
        // assumed files exist
        if (leftFile.isDirectory())
            throw new NotAFileException(strings[4] + leftFile);
        if (rightFile.isDirectory())
            throw new NotAFileException(strings[3] + rightFile);
    }

    /**
     * @return <code>true</code> if the files have the same size.  This is not proof
     * that the files are identical, but at least its a step in that direction.
     */
    private boolean checkSizes(FileChannel leftChan, FileChannel rightChan)
        throws IOException
    {
        // Check sizes.
        fileLength = leftChan.size();
        if (rightChan.size() != fileLength)
        {
            if (useConsole) {
                logMessage(strings[2]);

                logMessage(strings[0] + byteFormat.format2(fileLength));
                logMessage(strings[1] + byteFormat.format2(rightChan.size()));
            }
            return false;
        }
        return true;
    }

    private void closeStream(FileInputStream stream)
    {
        if (stream == null) {
            return;
        }

        try {
            stream.close();
        } catch (IOException ex) {
            logMessage(strings[5] + stream);
        }
    }

    private void closeChannel(FileChannel chan)
    {
        if (chan == null) {
            return;
        }

        try {
            chan.close();
        } catch (IOException ex) {
            logMessage(strings[30] + chan);
        }
    }

    private void logMessage(String msg)
    {
        if (msg == null) {
            return;
        }

        if (useConsole) {
            System.out.println(msg);
        }

        if (log.isDebugEnabled())
            log.debug(msg);
    }

    @Override
    public String toString()
    {
        return strings[17] + leftFile
            + strings[11]  + rightFile
            + strings[12]  + (new ByteFormat().format2(maxBufSize))
            + strings[14]  + useConsole
            + strings[15]  + directEnabled
            + strings[13]  + returnOnFirstDiff
            + strings[16] + (new ByteFormat().format2(DIRECT_THRESHOLD_SIZE));
    }

    private static char[] toXorChars(final String str)
    {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 32;
        }

        return chars;
    }

    /**
     * Convert the characters to a string, XOR-ing with nearby constants.
     */
    private static String decodeString(final char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            int j;
            switch (i % 5)
            {
            case 0:
            j = 'N';
            break;

            case 1:
            j = 'Y';
            break;

            case 2:
            j = ':';
            break;

            case 3:
            j = '\b';
            break;

            default:
                j = 32;
            break;
            }
            chars[i] = (char) (chars[i] ^ j);
        }
        return new String(chars).intern();
    }
}
