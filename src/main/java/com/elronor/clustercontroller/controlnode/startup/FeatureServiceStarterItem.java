package com.elronor.clustercontroller.controlnode.startup;

import com.elronor.clustercontroller.license.LicenseManager;
import com.elronor.licensing.ClusterLicense;
import com.elronor.licensing.FeatureNotLicensedException;
import com.elronor.licensing.LicenseExpiredException;

import org.apache.log4j.Logger;

/**
 * Checks the license file to see if a given feature is defined and if it is equal to true, creates a ServiceStarterItem for the class.
 * Returned value will be null if license does not contain feature or if the feature is not set to true.
 * 
 *
 */
public class FeatureServiceStarterItem
{
    /**
     * Logger for this class.
     */
    private static final Logger log = Logger.getLogger( decodeXor( toXorChars("") ) );
    
    private static String[] messages = { decodeXor( toXorChars("") ),
                                         decodeXor( toXorChars("") )
                                       };

    /**
     * Returns a ServiceStarterItem for the given feature and className combination if it is enabled on the license.
     * 
     * @param featureName
     * @param serviceName
     * @param className
     * @param cnAllowed
     * @param teAllowed
     * @param txAllowed
     * @return the starter item, or null if the feature is not enabled
     */
    public static ServiceStarterItem getServiceStarterItem
    ( String featureName, 
      String serviceName, 
      String className, 
      boolean cnAllowed, 
      boolean teAllowed, 
      boolean txAllowed )
    {
        ServiceStarterItem item = null;
        
        ClusterLicense license = LicenseManager.getInstance().getLicense();
        
        try
        {
            if ( license.hasFeature( serviceName ) && 
                 license.getFeatureValue( serviceName ).equals( messages[0] ) )
            {
                item = new ServiceStarterItem( featureName, className, cnAllowed, teAllowed, txAllowed );
            }
        }
        catch ( LicenseExpiredException e )
        {
            log.error( messages[1], e );
        }
        catch ( FeatureNotLicensedException e )
        {
            log.error( messages[1], e );
        }
        
        return item;
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // Reverses the position-dependent XOR applied to the stored string.
    private static String decodeXor(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
