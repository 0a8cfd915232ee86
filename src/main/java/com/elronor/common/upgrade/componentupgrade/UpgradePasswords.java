package com.elronor.common.upgrade.componentupgrade;

import com.dalrolia.util.persistence.DataStoreConfiguration;
import com.elronor.common.net.ServerDefinition;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.configuration.Encryptor;
import com.elronor.persistence.upgrade.componentupgrade.ComponentUpgradeItem;

import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Re-encrypts the server definition passwords and the datastore password.
 */
public class UpgradePasswords extends ComponentUpgradeItem { // NOPMD

	private static final Logger logger = Logger.getLogger(Strings.CLASS);
	private static String[] strings = Strings.create(); // NOPMD

	@Override
	public String getVersion() {
		return strings[0];
	}

	@Override
	public String getSchemaName() {
		return strings[1];
	}

	@Override
	public void executeUpgrade(DataStoreManager dsm, Connection conn) throws Exception {

		logger.info(strings[4]);

		for (ServerDefinition defaultServerDef :
				(List<ServerDefinition>) dsm.createQuery(ServerDefinition.class).execute()) {

			try {
				try {
					// Try to get the encrypted password
					defaultServerDef.getPassword();
				} catch (Exception e) {
					// The password cannot be read with the current scheme,
					// so store it again from the old style password
					dsm.beginTransaction();
					defaultServerDef.setPassword(defaultServerDef.getOldStylePassword());
					dsm.commit();
				}
			} catch (Exception e) {
				logger.warn(strings[2], e);
				throw e;
			}
		}

		// Re-encrypt the datastore password
		try {
			DataStoreConfiguration config = new DataStoreConfiguration();
			config.setPassword(Encryptor.encryptString(config.getAuthentication().getPassword()));
			config.saveConfiguration();
		} catch (Exception e) {
			logger.warn(strings[3], e);
			throw e;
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
				decode(toChars(""))
			};									
															// </editor-fold>												
						
		}
	
	
		
		private static char[] toChars(String string) { // NOPMD
			char[] src = string.toCharArray();
			if (src.length == 1) {
				// single characters get an extra XOR
				src[0] ^= 0x03;
			}
			return src;
		}

		private static String decode(char[] src) {
			int len = src.length;
			for (int i = 0; i < len; i++) {
				int mask;
				switch (i % 5) {
					case 0: mask = 0x39; break;
					case 1: mask = 0x55; break;
					case 2: mask = 0x73; break;
					case 3: mask = 0x73; break;
					default: mask = 0x03; break;
				}
				src[i] ^= mask;
			}
			return new String(src).intern();
		}
	}
	// </editor-fold>
}
