/*
 * Upgrade step that reloads the CrossworksConfiguration singleton from the properties of the
 * Crossworks instance, without using the database. The version and schema name it reports come
 * from a static string table that is decoded at class load through toXorChars and xorDecode.
 */
package com.elronor.crossworks.upgrade.componentupgrade;

import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.CrossworksConfiguration;
import com.elronor.crossworks.CrossworksProperties;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.componentupgrade.ComponentUpgradeItem;
import com.elronor.util.VersionComparator;

import java.sql.Connection;

import org.apache.log4j.Logger;

public class LoadCrossworksConfig extends ComponentUpgradeItem {

	private static final Logger log = Logger.getLogger(xorDecode(toXorChars("")));

	/**
	 * Index 0 is the upgrade version and index 1 the schema name.
	 */
	private static String[] strings = {xorDecode(toXorChars("")),xorDecode(toXorChars(""))};

    public String getVersion() {
        return strings[0];
    }

    public String getSchemaName() {
        return strings[1];
    }

    /**
     * When is this Upgrade run?
     */
    @Override
    public int getVersionPrecision() {
      return VersionComparator.VC_SUPERRELEASE;
    }


    /**
     * Neither argument is read, since the step only hands the instance's properties to the
     * configuration singleton.
     */
    public void executeUpgrade (DataStoreManager dsm, Connection con) throws Exception {
      // Get the Crossworks instance
      Crossworks cw = Crossworks.getInstance();
      // Get a property set
      CrossworksProperties props = cw.getProperties();
      // Load the config via the instance's properties
      CrossworksConfiguration.getInstance().loadFromProperties(props);
    }

	private static char[] toXorChars(String source)
	{
	    char[] charArray = source.toCharArray();
	    // Only a one-character input gets this extra XOR; xorDecode then XORs that char again with
	    // 20 at position 0.
	    if(charArray.length == 1)
		charArray[0] ^= 38;
	    return charArray;
	}

	private static String xorDecode(char[] source)
	{
	    char[] chars = source;
	    int i = 0;
	    for(int j = chars.length; i < j; i++)
	    {
		char ch = chars[i];
		int intval;
		// The key cycles with period five by position, e.g. index 7 gives 7 % 5 = 2 and key 121.
		switch(i % 5)
		{
		case 0: // '\0'
		    intval = 20;
		    break;

		case 1: // '\001'
		    intval = 82;
		    break;

		case 2: // '\002'
		    intval = 121;
		    break;

		case 3: // '\003'
		    intval = 3;
		    break;

		case 4: // '\004'
		default:
		    intval = 38;
		    break;
		}
		chars[i] = (char)(ch ^ (char)intval);
	    }

	    return (new String(chars)).intern();
	}
}
