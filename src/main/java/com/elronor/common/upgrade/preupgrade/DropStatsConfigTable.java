/*
 * Drops one table during a pre-upgrade through UpgradeUtil.dropTable. The table is named by entry
 * 1 of a string table built on class load. Entry 2 is reported as the version and entry 0 as the
 * schema name. Each entry is built by XORing its characters with a mask that repeats every five
 * positions.
 */
package com.elronor.common.upgrade.preupgrade;

import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.UpgradeUtil;
import com.elronor.persistence.upgrade.preupgrade.PreUpgradeItem;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * Drops the stats configuration table.
 */
public class DropStatsConfigTable extends PreUpgradeItem { // NOPMD


	private static final Logger logger = Logger.getLogger(Strings.CLASS);
	private static String[] strings = Strings.create(); // NOPMD

	@Override
	public String getVersion() {
		return strings[2];
	}

	@Override
	public String getSchemaName() {
		return strings[0];
	}

	@Override
	public void executeUpgrade(DataStoreManager dsm, Connection conn) throws Exception {
		// Only the table name is needed, so dsm and conn are not used.
		UpgradeUtil.dropTable(strings[1]);
	}

	// <editor-fold defaultstate="collapsed" desc="Strings Details">
	private static class Strings
    {

        static final String CLASS = decode(toChars(""));

        public Strings()
        {
        }

        public static String[] create()
        {
		    
			// The order of this array fixes the indices the outer class reads, so reordering it
			// swaps version, schema name and table.
			return new String[] {
		    // <editor-fold defaultstate="collapsed" desc="Strings">								
				decode(toChars("")),
				decode(toChars("")), 
				decode(toChars(""))
            // </editor-fold>            
			};									
										
		}

		private static char[] toChars(String s)
		{
			char ac[] = s.toCharArray();
			// A single character gets 118 here, then 4 at position 0 in decode.
			if(ac.length == 1)
				ac[0] ^= 0x76;
			return ac;
		}

		private static String decode(char ac[])
		{
			int i = ac.length;
			for(int j = 0; j < i; j++)
			{
				int k;
				// The mask cycle is 4, 41, 18, 48, 118, so j = 9 gives 9 % 5 = 4 and the default
				// 118.
				switch(j % 5)
				{
				case 0:
					k = 4;
					break;

				case 1:
					k = 41;
					break;

				case 2:
					k = 18;
					break;

				case 3:
					k = 48;
					break;

				default:
					k = 118;
					break;
				}
				ac[j] ^= k;
			}

			return (new String(ac)).intern();
		}
    }
    // </editor-fold>
}
