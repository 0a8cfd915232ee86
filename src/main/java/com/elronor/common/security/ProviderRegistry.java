/*
 * Decides at class load which user authority backs security and hands out authority and
 * user-manager instances. The static block first resolves the config folder, the logger and the
 * config file path. It then seeds ConfigItem rows, importing the XML file before inserting any
 * missing defaults, and finally sets externalProvider from the configured authority name,
 * constructing an AuthenticationService when it is external. getUserAuthority and getUserManager
 * instantiate class names taken from Configuration by reflection, while the internal variants
 * construct the built-in classes directly. Java runs static initialisers in textual order, so
 * strings is filled before the static block reads it.
 */
package com.elronor.common.security;

import com.dalrolia.passportintegration.configuration.PassPortIntegrationConfiguration;
import com.elronor.cachet.administration.ConfigItem;
import com.elronor.cachet.security.AuthenticationService;
import com.elronor.common.security.exception.ConfigurationException;
import com.elronor.common.security.util.Configuration;
import com.elronor.jdbc.dbmaint.DocumentUtils;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;
import com.elronor.util.file.FileRegistry;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class ProviderRegistry {
	
	/**
	 * Written once in the static block. It is true only when the configured authority name differs
	 * from strings[15], which is also the default seeded under key strings[18].
	 */
	private static boolean externalProvider;
	private static Logger log;
	/**
	 * Both blank finals are assigned in the static block. configFileName is the system-property
	 * value, or its default, with configFolder appended.
	 */
	private static final String configFolder    ;
	private static final String configFileName ;
	/**
	 * Indexed by position throughout this class, so entries must not be reordered or removed.
	 * strings[8] is the ConfigItem field that every lookup filters on.
	 */
	private static String[] strings = {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	} ;
	static {
		configFolder = xorDecode(toXorChars("")) ;
		// log must be set before seedConfigItems runs, because importConfigFile logs through it.
		log = Logger.getLogger(xorDecode(toXorChars("")));
		configFileName = java.lang.System.getProperties().getProperty(xorDecode(toXorChars("")), xorDecode(toXorChars(""))) + configFolder ;
		log.debug(xorDecode(toXorChars("")));
		
		seedConfigItems()	;
		
		try {
			// Any exception here, including a NullPointerException from a null authority name, is
			// logged and then System.exit(0) ends the JVM with status 0 during class
			// initialisation.
			externalProvider = !Configuration.getUserAuthority().equals(strings[15]);
		} catch (Exception e) {
			log.error(e);
			System.exit(0)	;
		}
	
		log.debug(xorDecode(toXorChars("")));
		log.debug((externalProvider) ? xorDecode(toXorChars("")) + Configuration.getUserAuthority() : xorDecode(toXorChars("")));
		
		if (externalProvider) {
			// The instance is not kept. Only its constructor's effects matter.
			new AuthenticationService(); 
		}
	}
	
	/**
	 * Runs the file import first, then inserts each default only when findOnly finds no row for
	 * its key, so file values take precedence. For example, if the file supplied key strings[17],
	 * the first block skips storing strings[16]. Each insert commits in its own transaction, so
	 * items stored before a failure stay stored. Several blocks store an item whose value equals
	 * its key.
	 */
	private static void seedConfigItems() {
		importConfigFile() ;

		DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager() ;

		Query configItemQuery = dsm.createQuery(ConfigItem.class);
		configItemQuery.appendEQ(strings[8], strings[17]);
		if (configItemQuery.findOnly() == null) {
			dsm.beginTransaction();
			dsm.store(new ConfigItem(strings[17], strings[16]));
			dsm.commit();
		}

		configItemQuery = dsm.createQuery(ConfigItem.class);
		configItemQuery.appendEQ(strings[8], strings[26]);
		if (configItemQuery.findOnly() == null) {
			dsm.beginTransaction();
			dsm.store(new ConfigItem(strings[26], strings[30]));
			dsm.commit();
		}

		configItemQuery = dsm.createQuery(ConfigItem.class);
		configItemQuery.appendEQ(strings[8], strings[32]);
		if (configItemQuery.findOnly() == null) {
			dsm.beginTransaction();
			dsm.store(new ConfigItem(strings[32], strings[24]));
			dsm.commit();
		}

		configItemQuery = dsm.createQuery(ConfigItem.class);
		configItemQuery.appendEQ(strings[8], strings[28]);
		if (configItemQuery.findOnly() == null) {
			dsm.beginTransaction();
			dsm.store(new ConfigItem(strings[28], strings[19]));
			dsm.commit();
		}

		configItemQuery = dsm.createQuery(ConfigItem.class);
		configItemQuery.appendEQ(strings[8], strings[18]);
		if (configItemQuery.findOnly() == null) {
			dsm.beginTransaction();
			dsm.store(new ConfigItem(strings[18], strings[15]));
			dsm.commit();
		}

		configItemQuery = dsm.createQuery(ConfigItem.class);
		configItemQuery.appendEQ(strings[8], strings[23]);
		if (configItemQuery.findOnly() == null) {
			dsm.beginTransaction();
			dsm.store(new ConfigItem(strings[23], strings[25]));
			dsm.commit();
		}

		configItemQuery = dsm.createQuery(ConfigItem.class);
		configItemQuery.appendEQ(strings[8], strings[27]);
		if (configItemQuery.findOnly() == null) {
			dsm.beginTransaction();
			dsm.store(new ConfigItem(strings[27], strings[27]));
			dsm.commit();
		}

		configItemQuery = dsm.createQuery(ConfigItem.class);
		configItemQuery.appendEQ(strings[8], strings[29]);
		if (configItemQuery.findOnly() == null) {
			dsm.beginTransaction();
			dsm.store(new ConfigItem(strings[29], strings[22]));
			dsm.commit();
		}

		configItemQuery = dsm.createQuery(ConfigItem.class);
		configItemQuery.appendEQ(strings[8], strings[21]);
		if (configItemQuery.findOnly() == null) {
			dsm.beginTransaction();
			dsm.store(new ConfigItem(strings[21], strings[21]));
			dsm.commit();
		}

		configItemQuery = dsm.createQuery(ConfigItem.class);
		configItemQuery.appendEQ(strings[8], strings[31]);
		if (configItemQuery.findOnly() == null) {
			dsm.beginTransaction();
			dsm.store(new ConfigItem(strings[31], strings[31]));
			dsm.commit();
		}

		configItemQuery = dsm.createQuery(ConfigItem.class);
		configItemQuery.appendEQ(strings[8], strings[20]);
		if (configItemQuery.findOnly() == null) {
			dsm.beginTransaction();
			dsm.store(new ConfigItem(strings[20], strings[20]));
			dsm.commit();
		}
	}

	/**
	 * Warns but carries on when the file registry is not initialised, and returns quietly when no
	 * regular file exists. Otherwise it adds one ConfigItem per root child element whose name is
	 * not already stored. Existing items are left untouched and logged with both the file value
	 * and the stored value. Any exception is logged and swallowed, so seeding of defaults still
	 * proceeds.
	 */
	private static void importConfigFile() {

		FileRegistry fileRegistry = FileRegistry.getInstance() ;
		
		if (!fileRegistry.isInitialized())
			log.warn(strings[4])	;
		
		File configFile = fileRegistry.getFile(configFolder, configFileName) ;
		
		// nothing to import when the config file is missing
		if (configFile == null || !configFile.isFile()) {
			log.debug(strings[3]) ;
			return ;
		}
		
		try {
			if (log.isInfoEnabled()) 
				log.info(strings[7]) ;

			DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager() ;
			
			Document messageCenterDocument = DocumentUtils.loadDocument(configFile) ;

			// Only the direct children of the root are read, and nested elements are not walked.
			// With duplicate names, the first wins: a root holding a=1 then a=2 stores a=1,
			// because the second lookup finds the row the first one committed.
			List<Element> propertyElements = messageCenterDocument.getRootElement().elements() ;
			int importedPropertiesCount = 0 ;
			for (Element prop : propertyElements) {
				String key = prop.getName() ;
				// Element text is trimmed, so surrounding whitespace and line breaks in the file
				// never reach the stored value.
				String value = prop.getText().trim() ;

				Query existingConfigItemQuery = dsm.createQuery(ConfigItem.class) ;
				existingConfigItemQuery.appendEQ(strings[8], key) ;
				ConfigItem configItem = (ConfigItem) existingConfigItemQuery.findOnly() ;
				if (configItem == null) {
					dsm.beginTransaction() ;
					dsm.store(new ConfigItem(key, value)) ;
					dsm.commit() ;

					importedPropertiesCount++ ;
					if (log.isDebugEnabled()) 
						log.debug(strings[14]+key+strings[5]+value+"") ;
				}
				else {
					if (log.isDebugEnabled()) 
						log.debug(strings[11]+key+strings[5]+value+strings[13]+configItem.getItemValue()+"") ;
				}
			}
			if (log.isInfoEnabled()) 
				log.info(strings[10]+importedPropertiesCount+strings[6]+configFolder+strings[9]) ;
		}
		catch (Exception e) {
			log.error(strings[12], e) ;
		}
	}
	
	public static boolean isExternalProvider() {
		return externalProvider ;
	}
	
	/**
	 * Asks the PassPort integration configuration on every call. The answer is independent of
	 * externalProvider.
	 */
	public static boolean isPassPortProvider() {
		return PassPortIntegrationConfiguration.getInstance().isAmIntegrated() ;
	}
	
	/**
	 * Returns a new instance on each call, regardless of the configured authority.
	 */
	public static InternalUserAuthority getInternalUserAuthority() {
		return new CachetUserAuthority() ;
	}
	
	/**
	 * The class named in Configuration must have a no-argument constructor that newInstance can
	 * reach. A missing class, a constructor failure, or a class that is not a UserAuthority
	 * (ClassCastException) is logged and rethrown as ConfigurationException with the cause
	 * attached.
	 */
	public static UserAuthority getUserAuthority()
	throws ConfigurationException {
		String userAuthority = Configuration.getUserAuthority() ;
		
		try {
			Class<?> cls = Class.forName(userAuthority) ;
			
			if (log.isDebugEnabled())
				log.debug(strings[34]+userAuthority) ;
			UserAuthority rval = (UserAuthority)cls.newInstance() ;
			
			if (log.isDebugEnabled())
				log.debug(strings[35]+userAuthority) ;
			return rval ;
		}
		catch (Exception e) {
			String msg = strings[33]+userAuthority ;
			log.error(msg, e) ;
			throw new ConfigurationException(msg, e) ;
		}
	}
	
	/**
	 * Needs a declared constructor taking exactly one byte[] parameter, and the session is passed
	 * to it unchanged. Lookup, access or cast failures are wrapped in ConfigurationException, as
	 * in getUserAuthority.
	 */
	public static UserManager getUserManager(byte[] session)
	throws ConfigurationException {
		String userManager = Configuration.getUserManager() ;
		
		try {
			Class<?> cls = Class.forName(userManager) ;
			
			if (log.isDebugEnabled())
				log.debug(strings[1]+userManager) ;
			Constructor<?> cons = cls.getDeclaredConstructor(new Class<?>[] {byte[].class}) ;
			UserManager rval = (UserManager)cons.newInstance(new Object[] {session})  ;
			
			if (log.isDebugEnabled())
				log.debug(strings[0]+userManager) ;
			return rval ;
		}
		catch (Exception e) {
			String msg = strings[2]+userManager ;
			log.error(msg, e) ;
			throw new ConfigurationException(msg, e) ;
		}
	}
	
	/**
	 * No reflection is involved, so unlike getUserManager this never throws
	 * ConfigurationException.
	 */
	public static InternalUserManager getInternalUserManager(byte[] session)
	{
		return new CachetUserManager(session) ;
	}
	
	
	/**
	 * Only a one-character input is pre-XORed, with 0x57. Inputs of any other length pass through
	 * unchanged to xorDecode.
	 */
	private static char[] toXorChars(String val) {
		char[] array = val.toCharArray() ;
		if (array.length == 1)
			array[0] = (char)(array[0] ^ (char)0x57) ;
		return array ;
	}
	
	/**
	 * XORs in place with a five-key cycle by index mod 5, where index 0 uses 0x4d and index 6 uses
	 * 0x18. The result is interned.
	 */
	private static String xorDecode(char[] array) {
		for (int i=0, ni=array.length; i<ni; i++) {
			switch (i % 5) {
				case 1 : {array[i] = (char)(array[i] ^ (char)0x18) ;break;}
				case 2 : {array[i] = (char)(array[i] ^ (char)0x61) ;break;}
				case 3 : {array[i] = (char)(array[i] ^ (char)0x77) ;break;}
				case 4 : {array[i] = (char)(array[i] ^ (char)0x57) ;break;}
				default: {array[i] = (char)(array[i] ^ (char)0x4d) ;}
			}
		}
		return new String(array).intern() ;
	
	}
}
