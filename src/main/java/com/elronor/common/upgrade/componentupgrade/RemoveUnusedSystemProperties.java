/*
 * Deletes two system properties during a component upgrade and logs a message before and after the
 * removals. The property names, messages, version and schema name are all read by index from a
 * string table built once when the class loads. A nested helper builds each entry by XORing its
 * characters with a mask that repeats every five positions.
 */
package com.elronor.common.upgrade.componentupgrade;

import com.elronor.common.system.PropertyNotFoundException;
import com.elronor.common.system.SystemProperties;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.componentupgrade.ComponentUpgradeItem;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * <p>Removes unused and unecessary system properties</p>
 */
public class RemoveUnusedSystemProperties extends ComponentUpgradeItem {

	private static final Logger logger = Logger.getLogger(Strings.CLASS);
	/**
	 * Index use: 0 is the schema name, 1 the version, 2 and 5 the properties removed, and 3 and 4
	 * the logged messages.
	 */
	private static String[] strings = Strings.create(); // NOPMD

	@Override
	public String getVersion() {
		return strings[1];
	}

	@Override
	public String getSchemaName() {
		return strings[0];
	}

	@Override
	public void executeUpgrade(DataStoreManager dsm, Connection conn) throws Exception {
		logger.debug(strings[4]);
		removePropertyIfPresent(strings[5]);
		removePropertyIfPresent(strings[2]);
		logger.debug(strings[3]);
	}

	private void removePropertyIfPresent(String propName) {
		try
		{
			// The read serves only as an existence check, so a missing property raises
			// PropertyNotFoundException and skips the removal rather than failing the upgrade.
			SystemProperties.getProp(propName);
			SystemProperties.removeProperty(propName);
		} catch (PropertyNotFoundException e) {
			//do nothing - the property is not present
		}
	}

	// <editor-fold defaultstate="collapsed" desc="Strings Details">
	private static class Strings {

		static final String CLASS = decode(toChars(""));

		public Strings() {
		}

		public static String[] create()
		{
			// <editor-fold defaultstate="collapsed" desc="Strings">
	
			return new String[] { 
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars(""))
			};
									// </editor-fold>
		}
	
	
		private static char[] toChars(String string) { // NOPMD

			char[] src = string.toCharArray();

			// A one-character input is XORed twice: once here with 0x1c, then again in decode with
			// 0x51 because it sits at position 0.
			if (src.length == 1) {
				// single characters get an extra XOR
				src[0] ^= 0x1c;
			}

			return src;

		}
	
		private static String decode(char[] src) {

			int len = src.length;
	
			for (int i = 0; i < len; i++) {
	
				int mask;
				// The mask is chosen by position mod 5, so index 7 gives 7 % 5 = 2 and mask 0x77.
				switch (i % 5) {
					case 0: mask =  0x51; break;
					case 1: mask =  0x60; break;
					case 2: mask =  0x77; break;
					case 3: mask =  0x64; break;
					default: mask =  0x1c; break;
				}
	
				src[i] ^= mask;

			}
	
			return new String(src).intern();
	
		}
	}
	// </editor-fold>

}
