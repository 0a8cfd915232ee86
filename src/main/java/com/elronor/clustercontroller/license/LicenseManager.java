package com.elronor.clustercontroller.license;

import com.elronor.licensing.ClusterLicense;
import com.elronor.licensing.LicenseException;

import java.io.FileNotFoundException;

/**
 * Provides a singleton interface for the license verifier. The constructor is private;
 * the getInstance() method should be used to retrieve the singleton.
 */
public class LicenseManager {
    private static LicenseManager instance;
    
    private ClusterLicense license;

    private static String[] strings = {xorToString(toXorChars("")),
    	xorToString(toXorChars("")), xorToString(toXorChars("")),
    	xorToString(toXorChars(""))};

    /**
     * Factory method to retrieve the singleton for this class.
     * 
     * @return The singleton for this class.
     */
    public static synchronized LicenseManager getInstance() {
        if (LicenseManager.instance == null) {
            LicenseManager.instance = new LicenseManager();
        }

        return instance;
    }

    /**
     * Constructor is private to prevent creation outside of this class.
     */
    private LicenseManager() {

    }

    /**
     * Initializes the license verifier.
     * 
     * @param licensePath
     *          The path to a valid license.
     * @throws LicenseException
     *           The license file could not be found.
     *          
     */
    public synchronized void initialize(String licensePath)
            throws LicenseException {
        if (isInitialized()) {
            throw new IllegalStateException(strings[2]);
        }
        
        try {
        	license = new ClusterLicense(licensePath);
        } catch (FileNotFoundException ex) {
        	throw new LicenseException(strings[3] + licensePath + strings[1]);
        }
    }

    /**
     * Returns true if the license verifier has been initialized, false otherwise.
     * 
     * @return True if the verifier has been initialized, false otherwise.
     */
    public synchronized boolean isInitialized() {
        return (license != null);
    }

    /**
     * Retrieves the extracted license. isInitialized() should be called before this
     * method to ensure the verifier and license have been initialized.
     * 
     * @return The license held by this class.
     * @throws IllegalStateException
     *           The verifier and license have not been initialized.
     */
    public synchronized ClusterLicense getLicense()
            throws IllegalStateException {
        if (!isInitialized()) {
            throw new IllegalStateException(strings[0]);
        }
        
        return license;
    }

	private static char[] toXorChars(String val) {
		char[] returnChar = val.toCharArray();
		if (returnChar.length == 1) {
			returnChar[0] = (char)(returnChar[0] ^ 105);
		}
		return returnChar;
	}

	private static String xorToString(char[] src) {
		for(int i=0,j=src.length; i < j;i++){
			switch(i%5) {
			case 0:
				src[i] ^= 17;
				break;
			case 1:
				src[i] ^= 51;
				break;
			case 2:
				src[i] ^= 97;
				break;
			case 3:
				src[i] ^= 98;
				break;
			default:
				src[i] ^= 105;
				break;
			}
		}
		return (new String(src)).intern();
	}
}
