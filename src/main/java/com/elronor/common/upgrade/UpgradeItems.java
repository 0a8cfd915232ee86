package com.elronor.common.upgrade;

import com.elronor.persistence.upgrade.UpgradeItemsInterface;

/**
 * This class provides the list items that are to be upgraded.
 *
 */
public class UpgradeItems implements UpgradeItemsInterface {

    /** The list of pre upgrade items. */
    private final String[] preUpgradeItems = {strings[31], strings[7], strings[29], strings[19], strings[18], strings[2], strings[1], strings[8], strings[14]};
    /** The list of post upgrade items. */
    private final String[] postUpgradeItems = {strings[3], strings[12], strings[30], strings[10], strings[11], strings[22], strings[5], strings[24], strings[13], strings[17]};
    /** The list of component upgrade items. */
    private final String[] componentUpgradeItems = {strings[20], strings[9], strings[16], strings[27], strings[4], strings[15], strings[0], strings[28], strings[21], strings[26], strings[23], strings[25], strings[6]};
    /** The list of string items */
    private static String[] strings;

    
    /** 
     * Initializes the strings.
     */
    static {
    	strings = new String[] {decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars("")),
    			decrypt(prepareChars(""))};
    }
    
    /**
     * Gets the Pre upgrade list
     * @return String[] array of pre-upgrade items
     */
    public String[] getPreUpgradeItems(){
    	return this.preUpgradeItems.clone();
    }
    
    /**
     * Gets the post upgrade list 
     * @return String[] array of post-upgrade items
     */
    public String[] getPostUpgradeItems(){
    	return this.postUpgradeItems.clone();
    }
    
    /**
     * Gets the component upgrade list
     * @return String[] array of component-upgrade items
     */
    public String[] getComponentUpgradeItems(){
    	return this.componentUpgradeItems.clone();
    }

	private static String decrypt(char[] c)
	{
		char[] output = c;
		int l;
		for (int i = 0, m = l = output.length; i < m; i += 1) 
			switch(i % 5)
			{
			case 0 : output[i] ^= 'k';
			break;
			case 1 : output[i] ^= '-';
			break;
			case 2 : output[i] ^= '{';
			break;
			case 3 : output[i] ^= 74 - 20;
			break;
			default : output[i] ^= 74 - 59;
			}
		return new String(output).intern();
	}        
    
	private static char[] prepareChars(String str) 
	{
		char[] charArray = str.toCharArray();
		if (charArray.length == 1) 
			charArray[0] ^= 74 - 59;
		return charArray;  
    }     
}
