package com.elronor.clustercontroller.controlnode.startup;

import com.maverick.nio.Daemon;
import com.maverick.nio.DaemonContext;
import com.maverick.ssh.LicenseManager;
import com.maverick.ssh.SshConnector;
import com.maverick.sshd.events.SSHDLoggingListener;

import org.apache.log4j.Logger;

/**
 * Starts the various license managers.
 * 
 * 
 */
public class LicenseStarter implements ServiceStarter
{
    /** The log. */
    private static final Logger log = Logger.getLogger( decodeXor( toXorChars("") ) );

    /**
     * The license used for various product modules. This should be used as an
     * opaque key.
     */
    private static final String maverickLicense = decodeXor( toXorChars("") );

    /** The nio license. */
    private static final String nioLicense = decodeXor( toXorChars("") );

    private static boolean initialized = false;

    private static String[] messages = { decodeXor( toXorChars("") ),
                                         decodeXor( toXorChars("") ),
                                         decodeXor( toXorChars("") ),
                                         decodeXor( toXorChars("") ),
                                         decodeXor( toXorChars("") ),
                                         decodeXor( toXorChars("") ),
                                         decodeXor( toXorChars("") ),
                                         decodeXor( toXorChars("") ),
                                         decodeXor( toXorChars("") ),
                                         decodeXor( toXorChars("") )
                                       };

    /**
     * Installs the licenses.
     * 
     * @throws Exception
     */
    public synchronized void start() throws Exception
    {
        initLicenses();
    }

    /**
     * Initializing the license.
     * 
     */
    public synchronized void initLicenses()
    {
        if ( initialized )
        {
            log.debug( messages[9] );
            
            return;
        }

        installLicenses();

        initialized = true;
    }

    /**
     * Install the ssh and nio daemon licenses and register the SSHD logging listener.
     * 
     */
    private void installLicenses()
    {
        try
        {
            log.debug( messages[3] );
            LicenseManager.addLicense( maverickLicense );
            log.debug( messages[2] + SshConnector.getVersion() );
        }
        catch ( Throwable t )
        {
            log.error( messages[7], t );
        }

        try
        {
            log.debug( messages[1] );
            com.maverick.nio.LicenseManager.addLicense( nioLicense );

            if ( log.isDebugEnabled() )
            {
                log.debug( messages[4] + Daemon.getVersion() );
            }
            
            System.getProperties().setProperty( messages[5], messages[6] );
            SSHDLoggingListener listener = new SSHDLoggingListener();
            listener.setProduct( messages[0] );        
            DaemonContext.addEventListener( listener );
        }
        catch ( Throwable t )
        {
            log.error( messages[8], t );
        }
    }

    public void stop() throws Exception
    {
    }

    /**
     * Convert a string to an xor char array.
     * 
     * @param text The string to convert.
     * 
     * @return The converted string as a char array. 
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    /**
     * Decode a xored char array.
     * 
     * @param chars The char array to decode.
     * 
     * @return The decoded string.
     */
    private static String decodeXor(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
