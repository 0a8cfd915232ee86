/*
 * Prepares VirtualData when a service starts. It sets up a temporary directory specific to this
 * node and applies buffer sizes from TuningParameters, falling back to defaults. getInstance
 * creates the single instance lazily while holding the class lock. initialize sets up the
 * directory before the buffer sizes, and an IOException from that step stops it before any size is
 * applied.
 */
package com.elronor.clusterbus.startup;

import com.elronor.clusterbus.NodeTempDirectory;
import com.elronor.util.TuningParameters;
import com.elronor.util.VirtualData;
import com.elronor.util.file.DirectoryRefresher;
import com.elronor.util.file.TempDirectory;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class VirtualDataInitializer
{

    private VirtualDataInitializer()
    {
    }

    public static synchronized VirtualDataInitializer getInstance()
    {
        if(instance == null)
            instance = new VirtualDataInitializer();
        return instance;
    }

    public void initialize()
        throws IOException
    {
        LOGGER.debug(s[4]);
        setUpTempDirectory();
        TuningParameters tp = TuningParameters.getInstance();
        // Default max is 0x40000 = 262144. The start size of 65536 is a quarter of that, and the
        // increment of 26214 is one tenth of it, rounded down. The tuning keys come from s[0],
        // s[3] and s[2].
        VirtualData.setMaxBufferSize(tp.getInteger(s[0], 0x40000));
        VirtualData.setStartBufferSize(tp.getInteger(s[3], 65536));
        VirtualData.setBufferSizeIncrement(tp.getInteger(s[2], 26214));
        LOGGER.debug(s[1]);
    }

    /**
     * Resolves the node's directory and gives its absolute path to VirtualData, then cleans the
     * directory and registers it with DirectoryRefresher. IOException passes to initialize.
     */
    private void setUpTempDirectory()
        throws IOException
    {
        LOGGER.debug(s[5]);
        TempDirectory tempDirectory = TempDirectory.getInstance();
        NodeTempDirectory nodeTempDirectory = NodeTempDirectory.getInstance();
        File directoryName = nodeTempDirectory.getNodeTempDirectory(tempDirName);
        VirtualData.setLocalTempDir(directoryName.getAbsolutePath());
        tempDirectory.cleanTempDir(directoryName);
        DirectoryRefresher.getInstance().add(directoryName);
    }

    /**
     * Only a one-character input is changed, XORed with 0x55. Otherwise the array is returned
     * unchanged.
     */
    private static char[] prepareChars(String value)
    {
        char[] chars = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x55;
        return chars;
    }

    // Decodes an obfuscated string using a rotating five-value XOR key.
    private static String decodeString(char[] chars)
    {
        // The key cycles every five characters. For example, index 6 uses the key for 6 % 5 = 1,
        // which is 62. The result is interned.
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 106;
                break;
            case 1:
                key = 62;
                break;
            case 2:
                key = 18;
                break;
            case 3:
                key = 79;
                break;
            default:
                key = 85;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static VirtualDataInitializer instance;
    private static final Logger LOGGER;
    private static final int DEFAULT_MAX_BUFFER_SIZE = 0x40000;
    /**
     * Directory name passed to NodeTempDirectory to resolve this node's folder.
     */
    private static final String tempDirName = decodeString(prepareChars(""));
    private static String s[] = {
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    static 
    {
        LOGGER = Logger.getLogger(decodeString(prepareChars("")));
    }
}
