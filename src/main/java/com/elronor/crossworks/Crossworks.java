package com.elronor.crossworks;

import com.dalrolia.passportintegration.configuration.PassPortIntegrationConfiguration;
import com.dalrolia.util.StringUtil;
import com.dalrolia.xpp.XPPClientCertStoreParameters;
import com.dalrolia.xpp.XPPException;
import com.dalrolia.xpp.session.pool.SessionPoolManager;
import com.elronor.common.system.SystemProperties;
import com.elronor.crossworks.certmgmt.CertificateStore;
import com.elronor.crossworks.jce.CrossworksJCE;
import com.elronor.crossworks.passport.PassPortSecurityProvider;
import com.elronor.crossworks.provider.Cyclone;
import com.elronor.crossworks.util.Util;
import com.elronor.passportconnector.PassPortConnectionStatus;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.util.ClassDescriptor;

import iaik.security.provider.IAIK;

import java.io.File;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

import org.apache.log4j.Logger;

/**
 * Crossworks Technology Crypto API.
 * 
 */
public class Crossworks {

	/**
	 * Crossworks properties associated with this instance of Crossworks.
	 */
	protected CrossworksProperties properties;

	/**
	 * The cyclone security provider.
	 */
	protected SecurityProvider securityProvider;
	
	/**
	 * The CRL directory.
	 */
	protected File crlDirectory;

	/**
	 * Initialization state.
	 */
	protected boolean initialized = false;
	
	/**
	 * Base providers initialized.
	 */
	protected boolean baseSecurityProvidersInitialized = false;
	
	/**
	 * Default security providers initialized.
	 */
	protected boolean defaultSecurityProvidersInitialized = false;
	
	/**
	 * Entrust security providers initialized.
	 */
	protected boolean fipsSecurityProvidersInitialized = false;
	
	/**
	 * PassPort based security providers initialized.
	 */
	protected boolean passportSecurityProvidersInitialized = false;

	/**
	 * All providers have been initialized.
	 */
	protected boolean allSecurityProvidersInitialized = false;
	
	/**
	 * Crossworks security provider: string representation.
	 */
	public static final String PROVIDER_NAME_CROSSWORKS = fromScrambledChars(toScrambledChars(""));

	/**
	 * Crossworks JCE provider: string representation.
	 */
	public static final String PROVIDER_NAME_CROSSWORKS_JCE = fromScrambledChars(toScrambledChars(""));

	/**
	 * IAIK security provider: string representation.
	 */
	public static final String PROVIDER_NAME_IAIK = fromScrambledChars(toScrambledChars(""));

	/**
	 * Entrust security provider: string representation.
	 */
	public static final String PROVIDER_NAME_ENTRUST = fromScrambledChars(toScrambledChars(""));

	/**
	 * PassPort security provider: string representation.
	 */
	public static final String PROVIDER_NAME_XPP = fromScrambledChars(toScrambledChars(""));

	/**
	 * PassPort security provider: class name.
	 */
	public static final String PROVIDER_CLASS_XPP = fromScrambledChars(toScrambledChars(""));

	/**
	 * PassPort remote service security provider: string representation
	 */
	public static final String PROVIDER_NAME_XPP_REMOTE = fromScrambledChars(toScrambledChars(""));

	/**
	 * PassPort remote service security provider: class name
	 */
	public static final String PROVIDER_CLASS_XPP_REMOTE = fromScrambledChars(toScrambledChars(""));

	protected static Crossworks instance = null;
	private static Logger log = Logger.getLogger(fromScrambledChars(toScrambledChars("")));
private static String[] stringTable = new String[65];

	static {
		stringTable[0] = fromScrambledChars(toScrambledChars(""));
		stringTable[1] = fromScrambledChars(toScrambledChars(""));
		stringTable[2] = fromScrambledChars(toScrambledChars(""));
		stringTable[3] = fromScrambledChars(toScrambledChars(""));
		stringTable[4] = fromScrambledChars(toScrambledChars(""));
		stringTable[5] = fromScrambledChars(toScrambledChars(""));
		stringTable[6] = fromScrambledChars(toScrambledChars(""));
		stringTable[7] = fromScrambledChars(toScrambledChars(""));
		stringTable[8] = fromScrambledChars(toScrambledChars(""));
		stringTable[9] = fromScrambledChars(toScrambledChars(""));
		stringTable[10] = fromScrambledChars(toScrambledChars(""));
		stringTable[11] = fromScrambledChars(toScrambledChars(""));
		stringTable[12] = fromScrambledChars(toScrambledChars(""));
		stringTable[13] = fromScrambledChars(toScrambledChars(""));
		stringTable[14] = fromScrambledChars(toScrambledChars(""));
		stringTable[15] = fromScrambledChars(toScrambledChars(""));
		stringTable[16] = fromScrambledChars(toScrambledChars(""));
		stringTable[17] = fromScrambledChars(toScrambledChars(""));
		stringTable[18] = fromScrambledChars(toScrambledChars(""));
		stringTable[19] = fromScrambledChars(toScrambledChars(""));
		stringTable[20] = fromScrambledChars(toScrambledChars(""));
		stringTable[21] = fromScrambledChars(toScrambledChars(""));
		stringTable[22] = fromScrambledChars(toScrambledChars(""));
		stringTable[23] = fromScrambledChars(toScrambledChars(""));
		stringTable[24] = fromScrambledChars(toScrambledChars(""));
		stringTable[25] = fromScrambledChars(toScrambledChars(""));
		stringTable[26] = fromScrambledChars(toScrambledChars(""));
		stringTable[27] = fromScrambledChars(toScrambledChars(""));
		stringTable[28] = fromScrambledChars(toScrambledChars(""));
		stringTable[29] = fromScrambledChars(toScrambledChars(""));
		stringTable[30] = fromScrambledChars(toScrambledChars(""));
		stringTable[31] = fromScrambledChars(toScrambledChars(""));
		stringTable[32] = fromScrambledChars(toScrambledChars(""));
		stringTable[33] = fromScrambledChars(toScrambledChars(""));
		stringTable[34] = fromScrambledChars(toScrambledChars(""));
		stringTable[35] = fromScrambledChars(toScrambledChars(""));
		stringTable[36] = fromScrambledChars(toScrambledChars(""));
		stringTable[37] = fromScrambledChars(toScrambledChars(""));
		stringTable[38] = fromScrambledChars(toScrambledChars(""));
		stringTable[39] = fromScrambledChars(toScrambledChars(""));
		stringTable[40] = fromScrambledChars(toScrambledChars(""));
		stringTable[41] = fromScrambledChars(toScrambledChars(""));
		stringTable[42] = fromScrambledChars(toScrambledChars(""));
		stringTable[43] = fromScrambledChars(toScrambledChars(""));
		stringTable[44] = fromScrambledChars(toScrambledChars(""));
		stringTable[45] = fromScrambledChars(toScrambledChars(""));
		stringTable[46] = fromScrambledChars(toScrambledChars(""));
		stringTable[47] = fromScrambledChars(toScrambledChars(""));
		stringTable[48] = fromScrambledChars(toScrambledChars(""));
		stringTable[49] = fromScrambledChars(toScrambledChars(""));
		stringTable[50] = fromScrambledChars(toScrambledChars(""));
		stringTable[51] = fromScrambledChars(toScrambledChars(""));
		stringTable[52] = fromScrambledChars(toScrambledChars(""));
		stringTable[53] = fromScrambledChars(toScrambledChars(""));
		stringTable[54] = fromScrambledChars(toScrambledChars(""));
		stringTable[55] = fromScrambledChars(toScrambledChars(""));
		stringTable[56] = fromScrambledChars(toScrambledChars(""));
		stringTable[57] = fromScrambledChars(toScrambledChars(""));
		stringTable[58] = fromScrambledChars(toScrambledChars(""));
		stringTable[59] = fromScrambledChars(toScrambledChars(""));
		stringTable[60] = fromScrambledChars(toScrambledChars(""));
		stringTable[61] = fromScrambledChars(toScrambledChars(""));
		stringTable[62] = fromScrambledChars(toScrambledChars(""));
		stringTable[63] = fromScrambledChars(toScrambledChars(""));
		stringTable[64] = fromScrambledChars(toScrambledChars(""));
	}

	private Crossworks() {	}

	/**
	 * Provides access to this singleton object.
	 *
	 * @return An instance of Crossworks.
	 */
	public static Crossworks getInstance() {
		// don't need synchronization in common nonNull case; we
		// can only get here if (instance != null) if it's already completely constructed
		if (instance != null) return instance;
		synchronized (Crossworks.class) {
			if (instance == null) instance = new Crossworks();
			return instance;
		}

	}

	/**
	 * Removes the installed providers and discards the current instance.
	 */
	public static synchronized void resetInstance() {
		if (instance != null) instance.removeCrossworksProviders();
		instance = null;
	}

	/**
	 * First initialize, then install all security providers.  Installing the
	 * providers is guarded by allSecurityProvidersInitialized so that it is only
	 * executed once per runtime session
	 */
	public synchronized void initialize() {		
		initializeExceptSecurityProviders();
		initializeAllSecurityProviders();
	}

	/**
	 * Returns true if this instance is initialized.
	 */
	public synchronized boolean isInitialized() {
		return initialized;
	}

	/**
	 * Initialization for everything <em>except</em> the security providers.
	 * It initializes all protocol handlers and writes out basic information
	 * about the system in the log, if the log is set for DEBUG
	 *
	 * @see #initializeSecurityProviders
	 */
	public synchronized void initializeExceptSecurityProviders() {
		//don't re-intialize if we're already done
		if (initialized) return;

		initializeProtocolHandlers();

		//Log this initialization event.
		if (log.isDebugEnabled()) log.info(stringTable[49] + Util.getJvmInfo(true));

		initialized = true;
	}

        /**
         * Initialize base security providers.
         */
        public synchronized void initializeSecurityProviders() {
            //don't re-intialize if we're already done
            if (baseSecurityProvidersInitialized) return;

            //install the base providers
            if (isFipsMode()) {
                    initializeFIPsSecurityProviders();
            } else {
                    initializeDefaultSecurityProviders();
            }

            if (log.isDebugEnabled()) log.debug(stringTable[55]
                                                                + Util.getSecurityProviders());

            selfTestCrypto();

            baseSecurityProvidersInitialized = true;
        }

	public CryptoCapabilities getCapabilities() {
		return getSecurityProvider().getCapabilities();
	}

	public SecurityProvider getSecurityProvider() {
		if (securityProvider != null) return securityProvider;

		//using doubled-check locking to avoid synchronized block in common case
		synchronized (this) {
			//only create if we haven't done it already
			if (securityProvider == null) {
				if (isPassPortIntegrated()) {
					securityProvider = new PassPortSecurityProvider();
				} else if (isFipsMode()) {
					securityProvider = new EntrustSecurityProvider();
				} else {
					securityProvider = new SecurityProvider();
				}
			}
		}

		return securityProvider;
	}

	private void selfTestCrypto() {
		try {
			String plaintext = stringTable[61];
			byte[] rawKey = Crypto.hash(stringTable[60], stringTable[63].getBytes());
			SecretKey key = Crypto.generateSecretKey(stringTable[62], rawKey.length,
					rawKey);
			Crypto.encrypt(stringTable[62], key, plaintext.getBytes(StringUtil
					.getEncodingName()));
		} catch (Throwable e) {
			log.error(stringTable[64], e);
			//swallow this one
		}
	}

	/**
	 * Returns the current set of crossworks properties. If this is the first time
	 * getProperties() was called, the properties are created and loaded.
	 */
	public CrossworksProperties getProperties() {
		if (properties == null) {
			properties = new CrossworksProperties();
			try {
				properties.load();
			} catch (IOException e) {
				log.error(stringTable[4], e);
			}
		}

		return properties;
	}

	/**
	 * Returns the current Crossworks configuration parameter values.
	 * @return the Crossworks configuration parameter values
	 */
	public CrossworksConfiguration getConfiguration() {
		return CrossworksConfiguration.getInstance();
	}

	/**
	 * overwrite the loaded properties with this instance of CrossworksProperties.
	 */
	public void setProperties(CrossworksProperties properties) {
		this.properties = properties;
	}

	/**
	 * Returns the directory that contains the private key store.
	 */
	public File getKeyStoreDirectory() {
		return getProperties().getKeyStoreDirectory();
	}

	/**
	 * Sets the directory that contains the private key store.
	 */
	public void setKeyStoreDirectory(String path) throws CrossworksException {
		getProperties().setKeyStoreDirectory(path);
	}

	/**
	 * Return the directory that stores all CRLs.
	 */
	public File getCRLDirectory() {
		return getProperties().getCRLDirectory();
	}

	/**
	 * Sets the directory that stores all CRLs.
	 */
	public void setCRLDirectory(String path) throws CrossworksException {
		getProperties().setCRLDirectory(path);
	}

	/**
	 * Returns the location beneath which all certificates are found.
	 */
	public File getCertificateDirectory() {
		return getProperties().getCertificateDirectory();
	}

	/**
	 * Initialize all security providers.
	 */
	protected synchronized void initializeAllSecurityProviders() {
		//don't re-intialize if we're already done
		if (allSecurityProvidersInitialized) return;

		//can't support passport and FIPS at the same time
		if (isPassPortIntegrated() && isFipsMode()) throw new SecurityException(
				stringTable[54]);

		if (isPassPortIntegrated()) {
			initializePassPortSecurityProviders();
		} else if (isFipsMode()) { // non-passport FIPS mode
			initializeFIPsSecurityProviders();
		} else {
			initializeDefaultSecurityProviders(); // default mode
		}

		if (log.isDebugEnabled()) log.debug(stringTable[55]
				+ Util.getSecurityProviders());

		//perform a self-test
		selfTestCrypto();

		//test the providers if we're running in debug mode
		testAllProviders();

		allSecurityProvidersInitialized = true;
	}

	/**
	 * Initializes the default security providers.
	 */
	protected void initializeDefaultSecurityProviders() {
		Provider crossworks = null;
		Provider iaik = null;
		Provider crossworksJce = null;

		//don't re-intialize
		if (defaultSecurityProvidersInitialized) return;

		//install crossworks security provider
		if (Security.getProvider(PROVIDER_NAME_CROSSWORKS) == null) {
			crossworks = new Cyclone();
			log.debug(stringTable[51] + crossworks.getName());
			Security.insertProviderAt(crossworks, 2);
		}

		//install crossworks JCE provider
		if (Security.getProvider(PROVIDER_NAME_CROSSWORKS_JCE) == null) {
			crossworksJce = new CrossworksJCE();
			log.debug(stringTable[51] + crossworksJce.getName());
			Security.insertProviderAt(crossworksJce, getProviderPosition(PROVIDER_NAME_CROSSWORKS) + 1);
		}

		//install IAIK security provider
		if (Security.getProvider(PROVIDER_NAME_IAIK) == null) {
			iaik = new IAIK();
			int p = getProviderPosition(stringTable[59]);
			log.debug(stringTable[51] + iaik.getName());
			Security.insertProviderAt(iaik,
					(p > 0 ? p : getProviderPosition(PROVIDER_NAME_CROSSWORKS_JCE) + 1));
		}

		//create the security provider
		securityProvider = new SecurityProvider();
		defaultSecurityProvidersInitialized = true;
	}

	/**
	 * Initialize security providers for PassPort integrated use.
	 */
	protected void initializePassPortSecurityProviders() {
		Provider xpp = null;
		Provider passPortRemote = null;

		//don't re-intialize
		if (passportSecurityProvidersInitialized) return;
		initializeDefaultSecurityProviders();

		//install xpp security provider before IAIK
		if (Security.getProvider(PROVIDER_NAME_XPP) == null) {
			xpp = createProvider(PROVIDER_CLASS_XPP);
			log.debug(stringTable[51] + xpp.getName());
			Security.insertProviderAt(xpp, getProviderPosition(PROVIDER_NAME_IAIK) - 1);
		}

		//install xpp remote security provider
		if (Security.getProvider(PROVIDER_NAME_XPP_REMOTE) == null) {
			passPortRemote = createProvider(PROVIDER_CLASS_XPP_REMOTE);
			log.debug(stringTable[51] + passPortRemote.getName());
			Security.insertProviderAt(passPortRemote, getProviderPosition(PROVIDER_NAME_XPP) + 1);
		}

		//set up connection parameters to the PassPort server
		PassPortIntegrationConfiguration config = PassPortIntegrationConfiguration.getInstance();
		System.getProperties().setProperty(stringTable[50], config.getFirstServerHostName());
		System.getProperties().setProperty(stringTable[52], String.valueOf(config.getPsPort()));

		//set cyclone's security provider for PassPort integrated mode.
		securityProvider = new PassPortSecurityProvider();

		//observe connection status. on a re-connect, re-initialize the
		//PassPort session pool
		PassPortConnectionStatus.getInstance().addObserver(new Observer() {
			public void update(Observable obj, Object arg) {
				PassPortConnectionStatus.Status newStatus = (PassPortConnectionStatus.Status) arg;
				if (newStatus.equals(PassPortConnectionStatus.Status.UP)) {
					resetPassPortSessionPool();
				}
			}
		});

		//make sure the PassPort session pool is ready
		resetPassPortSessionPool();

		passportSecurityProvidersInitialized = true;
	}

	/**
	 * Begin to use PassPort or re-setup the PassPort integration after a loss
	 * of connection to the server.
	 */
	protected synchronized void resetPassPortSessionPool() {
		log.info(stringTable[11]);

		//close the pool if we're re-initializing
		if (SessionPoolManager.getInstance().isInit()) {
			try {
				log.info(stringTable[6]);
				SessionPoolManager.getInstance().close();
			} catch (XPPException e) {
				log.warn(stringTable[18], e);
			}
		}

		//connect with the configured server and credentials
		try {
			log.info(stringTable[15]);
			PassPortIntegrationConfiguration config = PassPortIntegrationConfiguration
					.getInstance();
			XPPClientCertStoreParameters authParams = new XPPClientCertStoreParameters(
					config.getFirstServerHostName(), config.getPsPort(), config
							.getPsUserLogin(), config.getPsUserPassword());

			int initialSize = SystemProperties.getValueAsInteger(stringTable[12],
					Integer.parseInt(stringTable[10]));

			int incrementBy = SystemProperties.getValueAsInteger(stringTable[17],
					Integer.parseInt(stringTable[10]));

			int maxPoolSize = SystemProperties.getValueAsInteger(stringTable[19],
					Integer.parseInt(stringTable[21]));

			if (log.isDebugEnabled()) {
				log.debug(stringTable[13]
						+ config.getFirstServerHostName() + stringTable[5] + config.getPsPort()
						+ stringTable[9] + config.getPsUserLogin() + stringTable[20]
						+ initialSize + stringTable[14] + maxPoolSize + stringTable[16]
						+ incrementBy);
			}

			//initialize the pool
			SessionPoolManager.getInstance().init(authParams, initialSize, maxPoolSize,
					incrementBy);
			log.info(stringTable[7]);
		} catch (XPPException e) {
			log.warn(stringTable[8], e);
		}
	}

	/**
	 * Initialize the FIPS security provider.
	 */
	protected void initializeFIPsSecurityProviders() {
		Provider crossworks = null;
		Provider crossworksJce = null;

		//don't re-intialize if we're already done
		if (fipsSecurityProvidersInitialized) return;

		//install crossworks security provider
		if (Security.getProvider(PROVIDER_NAME_CROSSWORKS) == null) {
			crossworks = new Cyclone();
			log.debug(stringTable[51] + crossworks.getName());
			Security.addProvider(crossworks);
		}

		//install crossworks JCE provider
		if (Security.getProvider(PROVIDER_NAME_CROSSWORKS_JCE) == null) {
			crossworksJce = new CrossworksJCE();
			log.debug(stringTable[51] + crossworksJce.getName());
			Security.addProvider(crossworksJce);
		}

		//load and initialize the supplied class that will perform Entrust Security Initialization
		loadFipsInitializer();

		//log an event since we're configured correctly
		log.info(stringTable[53]);

		securityProvider = new EntrustSecurityProvider();
		fipsSecurityProvidersInitialized = true;
	}

	private void loadFipsInitializer() {
		String initClass = getProperties().getFipsInitClassName();
		if (StringUtil.isNullEmptyOrBlank(initClass)) {
			String errorMsg = stringTable[23];
			log.error(errorMsg);
			throw new SecurityException(errorMsg);
		}
		try {
			SecurityInitializer initializer = (SecurityInitializer) Class.forName(initClass).newInstance();
			initializer.init();
		} catch (Exception e) {
			String errorMsg = stringTable[22];
			log.error(errorMsg, e);
			throw new SecurityException(errorMsg, e);
		}
	}

	/**
	 * Returns true if FIPS is turned on.
	 */
	public boolean isFipsMode() {
		return getProperties().isFipsMode();
	}

	/**
	 * Indicates whether PassPort integration is configured.
	 */
	public boolean isPassPortIntegrated() {
		return PassPortIntegrationConfiguration.getInstance().isPsIntegrated();
	}

	/**
	 * Returns the one-based position of the specified provider in the list of
	 * installed providers, or 0 if it is not installed. Useful for when you
	 * attempt to install a provider immediately after another provider.
	 */
	protected int getProviderPosition(String providerName) {
		Provider[] providers = Security.getProviders();

		for (int i = 0; i < providers.length; i++) {
			if (providers[i].getName().equalsIgnoreCase(providerName)) return i + 1;
		}

		return 0;
	}

	/**
	 * Create an instance of a Provider from it's fully qualified class name.
	 */
	protected Provider createProvider(String providerClassName) {
		try {
			return (Provider) Class.forName(providerClassName).newInstance();
		} catch (Exception e) {
			String errorMsg = stringTable[24] + providerClassName;
			log.error(errorMsg, e);
			throw new SecurityException(errorMsg, e);
		}
	}

	protected void initializeProtocolHandlers() {
		String s = System.getProperties().getProperty(stringTable[3]);
		if (StringUtil.isNullEmptyOrBlank(s)) s = "";
		else s = s + "";
		s += stringTable[2];
		System.getProperties().setProperty(stringTable[3], s);
	}

	public CertificateStore getCertificateStore() {
		return isPassPortIntegrated()? CertificateStore.getInstance(PROVIDER_NAME_XPP, null)
				: CertificateStore.getInstance(stringTable[0], null);
	}

	public Collection<ClassDescriptor> getPSEObserverDescriptors() {
		return getProperties().getPSEObserverDescriptors();
	}

	public void setPSEObserverDescriptors(Collection<ClassDescriptor> descriptors) {
		getProperties().setPSEObserverDescriptors(descriptors);
	}

	public static synchronized void loadSupportClasses() {
		// these classes are loaded just so the static initializers are run
		loadSupportClass(stringTable[56]);
		loadSupportClass(stringTable[58]);
		loadSupportClass(stringTable[57]);
	}

	private static void loadSupportClass(String name) {
		try {
			Class.forName(name);
		} catch (ClassNotFoundException e) {
			if (log.isDebugEnabled()) log.debug(e);
		}
	}

	/**
	 * Returns the current DataStoreManager.
	 */
	public static synchronized DataStoreManager getDataStoreManager() {
		return DataStoreManagerManager.getInstance().currentDataStoreManager();
	}

	/**
	 * Prints the Crossworks crypto capabilities.
	 */
	public static void main(String[] args) {
		System.out.println(stringTable[1] + Crossworks.getInstance().getCapabilities());
	}

	//*************************************************************************
	// Section for testing with the debugger!
	//*************************************************************************

	/**
	 * Lists out all of the security providers and the classes that implement
	 * each Service it supports.
	 */
	public static void testAllProviders() {
		if (!log.isDebugEnabled()) return;

		Provider[] providers = Security.getProviders();

		for (Provider p : providers) {
			testProvider(p.getName());
		}
	}

	/**
	 * List out the classes that handle each algorithm that is listed in one of the
	 * Service sets.
	 */
	public static void testProvider(String providerName) {
		if (!log.isDebugEnabled() || providerName == null) return;

		log.debug(stringTable[42]);
		log.debug(stringTable[44] + providerName);
		log.debug(stringTable[42]);

		Provider provider = Security.getProvider(providerName);
		if (provider == null) {
			log.debug(stringTable[46] + providerName);
			return;
		}

		Set<String> keySet = (Set<String>) (Set) provider.keySet();
		for (String s : keySet) {
			String name = s;
			try {
				Object instance = null;

				if (s.startsWith(stringTable[28])) {
					name += stringTable[37] + provider.get(s);
					s = s.substring(stringTable[28].length());
				}

				if (s.startsWith(stringTable[41])) {
					instance = AlgorithmParameters.getInstance(s
							.substring(stringTable[41].length()), provider);
				} else if (s.startsWith(stringTable[35])) {
					instance = Cipher.getInstance(s
							.substring(stringTable[35].length()), provider);
				} else if (s.startsWith(stringTable[48])) {
					instance = KeyAgreement.getInstance(s
							.substring(stringTable[48].length()), provider);
				} else if (s.startsWith(stringTable[33])) {
					instance = KeyFactory.getInstance(s
							.substring(stringTable[33].length()), provider);
				} else if (s.startsWith(stringTable[34])) {
					instance = KeyGenerator.getInstance(s
							.substring(stringTable[34].length()), provider);
				} else if (s.startsWith(stringTable[30])) {
					instance = KeyPairGenerator.getInstance(s
							.substring(stringTable[30].length()), provider);
				} else if (s.startsWith(stringTable[27])) {
					instance = Mac.getInstance(s
							.substring(stringTable[27].length()), provider);
				} else if (s.startsWith(stringTable[39])) {
					instance = MessageDigest.getInstance(s
							.substring(stringTable[39].length()), provider);
				} else if (s.startsWith(stringTable[26])) {
					instance = SecretKeyFactory.getInstance(s
							.substring(stringTable[26].length()), provider);
				} else if (s.startsWith(stringTable[31])) {
					instance = Signature.getInstance(s
							.substring(stringTable[31].length()), provider);
				}

				if (instance == null) {
					log.debug(stringTable[36] + name + stringTable[25]
							+ providerName + stringTable[38]);
				} else {
					log.debug(stringTable[29] + name
							+ stringTable[32] + instance.getClass().getName()
							+ stringTable[40] + providerName + stringTable[47]
							+ instance.getClass().getClassLoader());

				}
			} catch (Exception e) {
				log.debug(stringTable[45] + name + stringTable[25] + providerName
						+ stringTable[43] + e.toString());
			}
		}
	}

	private void removeCrossworksProviders() {
		Security.removeProvider(PROVIDER_NAME_ENTRUST);
		Security.removeProvider(PROVIDER_NAME_IAIK);
		Security.removeProvider(PROVIDER_NAME_XPP_REMOTE);
		Security.removeProvider(PROVIDER_NAME_XPP);
		Security.removeProvider(PROVIDER_NAME_CROSSWORKS_JCE);
		Security.removeProvider(PROVIDER_NAME_CROSSWORKS);
	}

	// Decodes the obfuscated string constants.
	private static char[] toScrambledChars(String source) {
		char[] result = source.toCharArray();
		if (result.length == 1) result[0] = (char) (result[0] ^ '=');
		return result;
	}

	private static String fromScrambledChars(char[] source) {
		char xorValues[] = new char[] { 80, 18, 115, 66, '=' };
		for (int i = 0, length = source.length; i < length; i++) {
			source[i] = (char) (source[i] ^ xorValues[i % 5]);
		}
		return new String(source).intern();
	}
}
