package com.elronor.clustercontroller.controlnode.startup;

import com.dalrolia.util.NetUtil;
import com.dalrolia.util.StringUtil;
import com.elronor.util.SystemUtil;
import com.elronor.util.VersionInformation;

import java.io.File;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;

/** This class implements a number of static logging utility methods. */
public class LogHelper
{
    /** The log directory. */
    private static final String logDirectory = decodeXor( toXorChars("") );

    /** Has logging already been initialized. */
    private static boolean initialized = false;

    private static String[] messages = { decodeXor( toXorChars("") ),
                                         decodeXor( toXorChars("") )
                                       };

    /**
     * Initialize the logging subsystem based on setting in the log4j
     * configuration file.
     * 
     */
    public static synchronized void initializeLogging()
    {
        if ( initialized == true )
        {
            return;
        }

        String log4jCfgFile = System.getProperties().getProperty( messages[1] );
        if ( StringUtil.isNullEmptyOrBlank( log4jCfgFile ) )
        {
            String errorMessage = messages[0];
            System.err.println( errorMessage );
            throw new IllegalArgumentException( errorMessage );
        }

        // Make sure the log directory exists before we try to log to it.
        new File( logDirectory ).mkdir();

        // Reset the log4j configuration.
        LogManager.resetConfiguration();

        // Configure logging from a properties file.
        int lastFSStart = log4jCfgFile.indexOf( "" );
        log4jCfgFile = log4jCfgFile.substring( lastFSStart + 1 );
        PropertyConfigurator.configureAndWatch( log4jCfgFile, 10000 );

        // Log some interesting system information.
        SystemUtil.getInstance().logSystemInfo();
        NetUtil.getInstance().logNetInfo();
        VersionInformation.getInstance().logVersionInfo();

        initialized = true;
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    // Reverses the position-dependent XOR applied to the stored string.
    private static String decodeXor(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
