package com.dalrolia.transport.restarts;

import com.dalrolia.cluster.clusterbus.BusManager;
import com.elronor.util.VirtualData;
import com.elronor.util.file.FileUtil;
import com.elronor.util.file.TempDirectory;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Handles transitioning files to the ready state in the file system.<br>
 * <p>
 * Creates, maintains, and hands out a directory per cluster node, below the given
 * base directory, into which files are moved under sequential names.
 *
 */
public abstract class ReadyHandler {
    /**
     * Logging mechanism
     */
    private static final Logger         logger;
    /**
     * Name of the sub-directory below the base directory.
     */
    private final static String         subdirName        = fromXorChars(toXorChars(""));

    /**
     * Name of the node - used to create a directory under the sub-directory
     */
    private static String               nodeName = null;

    /**
     * Directory under which document files reside until they are ready.
     */
    private File                        readyDir;
    /**
     * the counter used to create file names
     */
    private int                         counter;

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

    /**
     * Creates a ready handler.
     *
     * @param baseDir base directory
     * @throws IOException if it cannot handle the ready directory
     */
    protected ReadyHandler(File baseDir)
        throws IOException
    {
        initNodeName();

        File basePlus = resolveDir(baseDir, subdirName);
        this.readyDir = resolveDir(basePlus, nodeName);
        
        TempDirectory.getInstance().cleanTempDir(readyDir);
    }

    private static synchronized void initNodeName() {
        if (nodeName == null)
            nodeName = FileUtil.beautifyName(BusManager.getInstance()
                .getLocalNodeId().getName());
    }
    
    ////////////////////////////////////////////////////////////////////
    //
    // Public
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * Moves the file into the ready dir.
     *
     * @param file the file to make ready
     * @return a virtual data representing the ready file
     * @throws IOException on error
     */
    public VirtualData makeReady(File file)
        throws IOException
    {
        File target = nextTargetFile();
        if (logger.isDebugEnabled()) {
            logger.debug(strings[11] + file.getAbsolutePath() + strings[9] + target);
        }
        file.renameTo(target);
        if (!target.exists()) {
            throw new IOException(strings[8] + file.getAbsolutePath() + strings[7] + target);
        }
        if (file.exists()) {
            logger.error(strings[10] + file.getAbsolutePath() + strings[9] + target);
        }
        logger.debug(strings[6]);
        return new VirtualData(target, false, true);
    }

    ////////////////////////////////////////////////////////////////////
    //
    // Private
    //
    ////////////////////////////////////////////////////////////////////

    private synchronized File nextTargetFile() {
        // When debugging, report the contents of the ready directory.
        if (logger.isDebugEnabled()) {
            logger.debug(strings[5] + readyDir);
            String list[] = readyDir.list();
            if (list == null) {
                logger.warn(strings[0]);
            } else {
                logger.debug(strings[1] + list.length);
            }
        }
        // whenever the counter goes over Integer's limits, start all over.
        // use infinite loops.

        while (true) {
            File file = new File(readyDir, Integer.toString(++counter));
            if (counter == Integer.MAX_VALUE) {
                logger.debug(strings[3]);
                counter = 0;
            }
            if (!file.exists()) {
                return file;
            }
            logger.warn(strings[2] + file + strings[4]);
        }
    }

    ////////////////////////////////////////////////////////////////////
    //
    // Private
    //
    ////////////////////////////////////////////////////////////////////

    private static File resolveDir(File parentDir, String subdir)
        throws IOException
    {
        File dir = new File(parentDir, subdir).getAbsoluteFile();
        FileUtil.validateDirectory(dir);
        return dir;
        
    }
    
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 116;
        return chars;
    }
    
    private static String fromXorChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] ^= (i % 5 == 2) ? 26 : ((i % 5 == 0) ? 73
                : ((i % 5 == 1) ? 12 : ((i % 5 == 3) ? 126 : 116)));
        return new String(chars).intern();
    }

}
