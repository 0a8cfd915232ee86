package com.elronor.licensing;

import com.elronor.clustercontroller.license.LicenseManager;

import org.apache.log4j.Logger;

public class LicenseHelper
{
	private static final Logger logger;

	private static final ClusterLicense license;
    
    private static String[] messages = {
        decryptToString(
                stringToKeyChars("")),
        decryptToString(
                stringToKeyChars(""))
    };

	static
	{
	    logger = Logger.getLogger(
	            decryptToString(
	                    stringToKeyChars("")));

		license = loadLicense();
	}

	/**
     * Loads the license.
     */
    private static ClusterLicense loadLicense()
    {
		ClusterLicense license = null;

		LicenseManager manager = LicenseManager.getInstance();

		try {

			if (!manager.isInitialized()) {
				manager.initialize(ClusterLicense.defaultLicenseFile);
			}

			license = manager.getLicense();

		} catch (LicenseException le) {

			/*
			 * Log errors locating/loading the license.
			 */
			logger.error(messages[0], le);
		}

    	return license;
    }

	/**
	 *
	 * @param protocols
	 * @return true if one of the protocols are in the license
	 */
    public static boolean isProtocolLicensed(String[] protocols)
    {
	for (String protocol : protocols) {
	    if (messages[1].equals(protocol)) {
		return true;
	    } else if (license.isFeatureLicensed(protocol)) {
		return true;
	    }
	}

	return false;
    }

    /**
     * @param str A string.
     * @return The string's characters, with the first one masked when
     * the string is shorter than two characters.
     */
    private static char[] stringToKeyChars(String str)
    {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x7D;
        }

        return chars;
    }

    /**
     * @param chars A cipher text char array.
     * @return The specified char array as a plain text String
     */
    private static String decryptToString(char[] chars)
    {
        char prime;
        for (int i = 0, n = chars.length; i < n; i++)
        {
            switch(i % 5)
            {
                case 0:
                    prime = 0x77;
                    break;
                case 1:
                    prime = 0x04;
                    break;
                case 2:
                    prime = 0x67;
                    break;
                case 3:
                    prime = 0x36;
                    break;
                default:
                    prime = 0x7D;
                    break;
            }

            chars[i] ^= prime;
        }

        return (new String(chars)).intern();
    }

}
