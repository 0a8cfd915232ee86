/*
 * Binds one restart id to a file in the restart directory, named by its RestartId form, and lets
 * callers test whether it is new, open it at a position, read its length, delete it, or pass it to
 * RestartReadyHandler for the ready directory. Each constructor call may also sweep the restart
 * directory of plain files older than maxFileAge, throttled by a static timestamp shared by all
 * handlers.
 */
package com.dalrolia.transport.restarts;

import com.dalrolia.transport.TransportConstants;
import com.elronor.util.MillisFormat;
import com.elronor.util.VirtualData;
import com.elronor.util.file.FileRegistryHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

/**
 * Manages a restart file in the restart directory and removes stale restart files.
 */
public class RestartHandler implements TransportConstants {
    /**
     * Logging mechanism
     */
    private static final Logger         logger;
    /**
     * Zero here makes the first sweep always run, as now minus zero far exceeds the fifteen-minute
     * gap.
     */
    private static long lastCleanupTime = 0L;
    /**
     * 4 * 1000 * 3600 = 14,400,000 ms, that is four hours.
     */
    private static long maxFileAge = 4L * 1000L * 3600L;
    protected String                    restartId;
    protected File                      restartFile;
    private static String strings[] = new String[12];
    static {
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
        strings[2] = fromXorChars(toXorChars(""));
        strings[3] = fromXorChars(toXorChars(""));
        strings[4] = fromXorChars(toXorChars(""));
        strings[5] = fromXorChars(toXorChars(""));
        strings[6] = fromXorChars(toXorChars(""));
        strings[7] = fromXorChars(toXorChars(""));
        strings[8] = fromXorChars(toXorChars(""));
        strings[9] = fromXorChars(toXorChars(""));
        strings[10] = fromXorChars(toXorChars(""));
        strings[11] = fromXorChars(toXorChars(""));
    }
    /**
     * Static logger initializer.
     */
    static {
        // Build the logger.
        logger = Logger.getLogger(fromXorChars(toXorChars("")));
    }
    ////////////////////////////////////////////////////////////////////
    //
    // Construction
    //
    ////////////////////////////////////////////////////////////////////
    public RestartHandler(String restartId) {
        this.restartId   = restartId;
        // The id must already be encoded: RestartId with false throws IllegalArgumentException
        // otherwise, before any file is set or any sweep is run.
        this.restartFile = new File(resolveRestartDir(), 
            (new RestartId(restartId, false)).toString());
        cleanOldFiles();
    }
    
    ////////////////////////////////////////////////////////////////////
    //
    // Public
    //
    ////////////////////////////////////////////////////////////////////
    public boolean isNewRestartFile() {
        // A missing file and an empty one both count as new.
        return !restartFile.exists() || restartFile.length() == 0;
    }
    
    public File getRestartFile() {
        return restartFile;
    }
    
    public RandomAccessFile openFile() throws IOException {
        return openFile(0L);
    }
    
    /**
     * The caller owns the returned file and must close it; openFile() is the same call starting at
     * position zero.
     */
    public RandomAccessFile openFile(long position) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(restartFile, strings[0]);
        raf.seek(position);
        return raf;
    }
    
    public long getFileLength() {
        return restartFile.length();
    }

    public VirtualData makeReady() 
        throws IOException 
    {
        // restartFile keeps naming the old path after the move, so isNewRestartFile then sees no
        // file there if the rename worked.
        return RestartReadyHandler.getInstance().makeReady(restartFile);
    }
    
    ////////////////////////////////////////////////////////////////////
    //
    // Private
    //
    ////////////////////////////////////////////////////////////////////
    private File resolveRestartDir() {
        return FileRegistryHelper.getInstance().getRestartDir(true);
    }

    private synchronized void cleanOldFiles() {
        long now = System.currentTimeMillis();
        // Example: last sweep at 1,000,000 ms and now 1,600,000 gives elapsed 600,000, under
        // 900,000, so the sweep is skipped.
        long elapsed = now - lastCleanupTime;
        MillisFormat formatter = new MillisFormat();
        // Cleanup runs at most once every fifteen minutes.
        if (elapsed < 900000L) {
            if (logger.isDebugEnabled())
                logger.debug(strings[7] + formatter.format(elapsed)
                    + strings[5] + formatter.format(900000L));
            return;
        }
        File restartDir = resolveRestartDir();
        if (logger.isDebugEnabled())
            logger.debug(strings[2] + restartDir.getAbsolutePath());
        File[] restartFiles = restartDir.listFiles();
        for (int i = 0; i < restartFiles.length; i++) {
            File file = restartFiles[i];
            long age  = now - file.lastModified();
            // Age 18,000,000 ms (five hours) exceeds 14,400,000 and the file is deleted; a
            // three-hour-old file is kept and only logged; directories are never removed here.
            if (age > maxFileAge && !file.isDirectory()) {
                if (logger.isDebugEnabled())
                    logger.debug(strings[4] + file.getName()
                        + strings[1] + formatter.format(age)
                        + strings[8] + formatter.format(maxFileAge));
                deleteRestartFile(file);
            } else {
                if (logger.isDebugEnabled())
                    logger.debug(strings[6] + file.getName()
                        + strings[3] + formatter.format(age)
                        + strings[8] + formatter.format(maxFileAge));
            }
        }
        // Set only after the loop ends, so a sweep that throws part way is retried by the next
        // constructor.
        lastCleanupTime = now;
    }
    
    public void cleanRestartFile() {
        if (restartFile != null)
            deleteRestartFile(restartFile);
    }
    
    private void deleteRestartFile(File file) {
        String errMsg = null;
        try {
            // Neither a false return nor an exception propagates; each only builds a log message.
            if (!file.delete()) {
                errMsg = strings[10] + file.getAbsolutePath();
            }
        } catch (Exception e) {
            errMsg = strings[10] + file.getAbsolutePath()
                + strings[9] + e;
        }
        if (errMsg != null) {
            // A file that is gone anyway is only a warning; one still present is logged as an
            // error.
            if (file.exists())
                logger.error(errMsg);
            else
                logger.warn(errMsg + strings[11]);
        }
    }
    
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 38;
        return chars;
    }
    
    private static String fromXorChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] ^= i % 5 == 0 ? 75 : (i % 5 == 1 ? 51
                : (i % 5 == 2 ? 120 : (i % 5 == 3 ? 14 : 38)));
        return new String(chars).intern();
    }
}
