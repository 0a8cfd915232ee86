/*
 * Runs the control node inside the current JVM as a single shared Executive. The class initializer
 * decodes a table of text before the logger field and before any instance can be built. The
 * constructor then sets a JVM-wide system property from that table. start sets up logging, writes
 * a banner and starts the ControlNode singleton, logging any failure. stop writes a closing
 * banner, silences log4j's internal messages and shuts down the embedded Derby database.
 */
package com.elronor.clustercontroller.executive.singlevm;

import com.dalrolia.cluster.executive.Executive;
import com.elronor.clustercontroller.controlnode.ControlNode;
import com.elronor.clustercontroller.controlnode.startup.LogHelper;
import com.elronor.persistence.util.GIDBUtil;

import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;

public class SingleVmExecutive extends Executive
{
    /**
     * Decoded log and property text; all seven slots are filled when the class initializes, so the
     * constructor, start and stop can read any of them.
     */
    private static String[]strings = new String[7];
    
    static
    {
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));
        strings[3] = decodeString(toXorChars(""));
        strings[4] = decodeString(toXorChars(""));
        strings[5] = decodeString(toXorChars(""));
        strings[6] = decodeString(toXorChars(""));
    }
    
    private static final Logger log = Logger.getLogger(decodeString(
    		toXorChars("")));
    
    private static SingleVmExecutive instance;
    
    /**
     * Lazily creates the one instance; synchronized so two threads arriving together cannot both
     * see null and build two executives.
     */
    public static synchronized SingleVmExecutive getInstance()
    {
        if (instance == null)
        {
            instance = new SingleVmExecutive();
        }
        
        return instance;
    }
    
    private SingleVmExecutive()
    {
        // Uses slot 4 as the key and slot 3 as the value, so the property is set before start runs
        // anything that reads it.
        System.getProperties().setProperty(strings[4], strings[3]);
    }
    
    @Override
    public void start()
    {
        // initialize logging early in the startup process
        LogHelper.initializeLogging();
        
        // Slot 0 is written before and after slot 6, framing the start message as a three-line
        // banner.
        log.info(strings[0]);
        log.info(strings[6]);
        log.info(strings[0]);
        
        try
        {
            // Any exception from the control node start is logged here and not rethrown, so start
            // returns normally even when startup fails.
            ControlNode.getInstance().start();
        }
        catch (Exception e)
        {
            log.error(strings[5], e);
        }
    }
    
    @Override
    public void stop()
    {
        log.info(strings[0]);
        log.info(strings[1]);
        log.info(strings[0]);
        log.info(strings[2]);
        
        // Quiet mode stops log4j from printing its own internal diagnostics while shutting down. A
        // SQLException from the Derby shutdown is dropped.
        LogLog.setQuietMode(true);
        try
        {
          GIDBUtil.shutDownDerby();
        }
        catch(SQLException sqlE)
        {
          // Ignore
        }
    }
    
    /**
     * Returns the input's characters unchanged unless the input has exactly one character; that
     * character is XORed with the default key before decodeString applies its own index-0 key.
     */
    private static char[] toXorChars(String in)
    {
        char []chars = in.toCharArray();
        if(chars.length == 1)
                chars[0] ^= (char)0x12;
        return chars;
    }
    /**
     * Works in place, since dec aliases enc. Each char is XORed with a key chosen by its index
     * modulo 5. For example, index 7 gives 7%5=2 and uses case 2, and index 4 falls to default.
     * Interning makes equal results share one String instance.
     */
    private static String decodeString(char []enc)
    {
        char []dec = enc;
        for(int x = 0; x < enc.length; x++)
        {
                int b;
                switch(x%5)
                {
                default:
                        b = 0x12; break;
                        
                case 0:
                        b = 0x54; break;
                        
                case 1:
                        b = 0x73; break;
                        
                case 2:
                        b = 0x47; break;
                        
                case 3:
                        b = 0x5a; break;
                }
                dec[x] ^= b;
        }
        
        return new String(dec).intern();
    }
}
