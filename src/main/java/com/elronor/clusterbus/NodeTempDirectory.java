/*
 * Provides one lazily created shared object that finds a temporary directory for the local cluster
 * node. The node's name from BusManager, passed through FileUtil.beautifyName, picks a directory
 * from TempDirectory. The subdirectory variant adds a name under it and creates it if missing. Log
 * and error texts come from the strings table, which prepare and decrypt build when the class
 * loads.
 */
package com.elronor.clusterbus;

import com.dalrolia.cluster.clusterbus.BusManager;
import com.elronor.util.file.FileUtil;
import com.elronor.util.file.TempDirectory;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Temporary directory for specific node in cluster.
 * 
 */
public class NodeTempDirectory
{
    private static NodeTempDirectory instance;

    private static String[] strings = new String[]
    {
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
    };

    private static final Logger log =  Logger.getLogger(decrypt(prepare("")));
    
    
    /**
     * Synchronized so that concurrent first callers share one instance; after resetInstance, the
     * next call creates a fresh one.
     */
    public static synchronized NodeTempDirectory getInstance()
    {
        if (instance == null)
        {
            instance = new NodeTempDirectory();
        }
        return instance;
    }

    public static synchronized void resetInstance()
    {
        if (instance != null)
        {
            instance = null;
        }
    }

    public File getNodeTempDirectory() throws IOException
    {
        BusManager busManager = BusManager.getInstance();

        // The node id is read on every call, so the result follows the current local node; this
        // method does not create the directory itself.
        String nodeName = busManager.getLocalNodeId().getName();
        nodeName = FileUtil.beautifyName(nodeName);

        return TempDirectory.getInstance().getTempDirectory(nodeName);
    }

    public File getNodeTempDirectory(String subDirName) throws IOException
    {
        File result = new File(getNodeTempDirectory(), subDirName);
        // Missing parents are created with mkdirs, and an existing plain file causes an
        // IOException rather than being returned.
        ensureDirectory(result);
        return result;
    }

    private void ensureDirectory(File directory) throws IOException
    {
        if (!directory.exists())
        {
            log.info(strings[3] + directory.getPath());

            if (!directory.mkdirs())
            {
                throw new IOException(strings[2] + directory.getPath()
                                + strings[0]);
            }
        }
        else if (!directory.isDirectory())
        {
            throw new IOException(strings[1] + directory.getAbsolutePath());
        }
    }
    
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        // A one-character input is XORed twice: with 88 here, then with 17 at position 0 in
        // decrypt.
        if (chars.length == 1) 
        {
            chars[0] ^= 88;
        }
        return chars;
    }

    private static String decrypt(char[] chars)
    {
        // XOR each char with a key chosen by its position.
        for (int i = 0, len = chars.length; i < len; i ++)
        {
            int key;
            // The key repeats every five characters; for example, position 7 gives 7 % 5 = 2, so
            // the key is 21.
            switch (i % 5)
            {
                case 0: key = 17; break;
                case 1: key = 110; break;
                case 2: key = 21; break;
                case 3: key = 3; break;
                default: key = 88; break;
            }
            chars[i] ^= key;
        }
        
        return (new String(chars)).intern();
    }
}
