/*
 * Holds one restart id in the form FileUtil.encodeName produces and gives it back through
 * toString, which RestartHandler uses as the restart file name.
 */
package com.dalrolia.transport.restarts;

import com.elronor.util.file.FileUtil;

import java.io.File;

import org.apache.log4j.Logger;

public class RestartId {
    /**
     * Logging mechanism
     */
    private static final Logger         logger;
    private String                      encodedId;
    private static String strings[] = new String[2];
    static {
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
    }
    /**
     * Static logger initializer.
     */
    static {
        // Build the logger.
        logger = Logger.getLogger(fromXorChars(toXorChars("")));
    }

    public RestartId(File restartFile) {
        // The file name is taken as unencoded, so it is passed through FileUtil.encodeName rather
        // than checked.
        this(restartFile.getName(), true);
    }
    public RestartId(String id, boolean isUnencoded) {
        if (isUnencoded) {
            encodedId = FileUtil.encodeName(id);
        } else {
            // An id given as already encoded must need no further encoding, else
            // IllegalArgumentException is thrown and no object is made.
            if (!isValid(id)) {
                throw new IllegalArgumentException(strings[0] + id);
            } else {
                this.encodedId = id;
            }
        }
        logger.debug(strings[1] + encodedId);
    }
    
    @Override
    public String toString() {
        return encodedId;
    }
    
    public static boolean isValid(String id) {
        // True exactly when FileUtil.needsEncoding reports the id needs no change.
        return !FileUtil.needsEncoding(id);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 83;
        return chars;
    }
    
    private static String fromXorChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] ^= i % 5 == 0 ? 3 : (i % 5 == 1 ? 30
                : (i % 5 == 2 ? 125 : (i % 5 == 3 ? 79 : 83)));
        return new String(chars).intern();
    }
}
