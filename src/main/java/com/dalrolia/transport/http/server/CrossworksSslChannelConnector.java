package com.dalrolia.transport.http.server;

import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.crossworks.ssl.SSLSecurity;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManagerManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.apache.log4j.Logger;
import org.mortbay.jetty.security.SslSelectChannelConnector;

public class CrossworksSslChannelConnector
extends SslSelectChannelConnector
{
	//-- Constants:
	
	private static String[] strings = {
			decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
	};
	
	private static final Logger logger = Logger.getLogger(decodeStrings(encodeChars("")));
	
	//-- Variables:
	
	private DataStoreIdentity identity;
	private KeyStore keyStore;
	private char[] keyPassword;
	private char[] storePassword;
	private boolean restrictCipherSuites;
	private String[] cipherSuites;
	
	/**
	 * Creates a connection using a Java keystore object for identity.
	 * @param keyStore Keystore containing a certificate and private key.
	 * @param keyPassword Password for the private key.
	 * @param storePassword Password for the keystore.
	 */
	public CrossworksSslChannelConnector(KeyStore keyStore, char[] keyPassword, char[] storePassword)
	{
		String error = null;
		
		if (keyStore == null)
		{
			error = strings[5];
		}
		else if (keyPassword == null)
		{
			error = strings[4];
		}
		else if (storePassword == null)
		{
			error = strings[6];
		}
			
		if (error != null)
		{
			logger.error(error);
			throw new IllegalArgumentException(error);
		}
		
		this.keyStore = keyStore;
		this.keyPassword = keyPassword;
		this.storePassword = storePassword;
		
		if (logger.isDebugEnabled())
		{
			logger.debug(strings[7] + keyStore.getType());
		}
	}
	
	/**
	 * Creates a connection using a Java keystore object for identity.
	 * @param keyStore Keystore containing a certificate and private key.
	 * @param keyPassword Password for the private key.
	 * @param storePassword Password for the keystore.
	 * @param restrictCipherSuites If {@code true} only the given cipher suites are enabled, otherwise JDK defaults are used.
	 * @param cipherSuites Cipher suites to enable.
	 */
	public CrossworksSslChannelConnector(KeyStore keyStore, char[] keyPassword, char[] storePassword, boolean restrictCipherSuites, String[] cipherSuites)
	{
		this(keyStore, keyPassword, storePassword);
		this.restrictCipherSuites = restrictCipherSuites;
		this.cipherSuites = cipherSuites;
	}
	
	/**
	 * Creates a connection using a CrossWorks certificate identity.
	 * @param identity Identity.
	 */
	public CrossworksSslChannelConnector(DataStoreIdentity identity)
	{
		if (identity == null)
		{
			throw new IllegalArgumentException(strings[11]);
		}
		
		this.identity = identity;
		logger.debug(strings[10] + identity);
	}

	/**
	 * Creates a connection using a CrossWorks certificate.
	 * @param v2Certificate Certificate.
	 */
	public CrossworksSslChannelConnector(PersonalX509Certificate v2Certificate)
	{
		this(resolveIdentity(v2Certificate));
	}
	
	/**
	 * Creates a connection using a CrossWorks certificate.
	 * @param v2Certificate Certificate.
	 * @param restrictCipherSuites If {@code true} only the given cipher suites are enabled, otherwise JDK defaults are used.
	 * @param cipherSuites Cipher suites to enable.
	 */
	public CrossworksSslChannelConnector(PersonalX509Certificate v2Certificate, boolean restrictCipherSuites, String[] cipherSuites)
	{
		this(v2Certificate);
		this.restrictCipherSuites = restrictCipherSuites;
		this.cipherSuites = cipherSuites;
	}
	
	private static DataStoreIdentity resolveIdentity(PersonalX509Certificate v2Certificate)
	{
		if (v2Certificate == null)
		{
			throw new IllegalArgumentException(strings[1]);
		}
		
		DataStoreIdentity identity = DataStoreManagerManager.getInstance().currentDataStoreManager().getObjectIdentity(v2Certificate);
		if (identity == null)
		{
			throw new IllegalStateException(strings[0] + v2Certificate); 
		}
		return identity;
	}
	
	private PersonalX509Certificate loadCertificate()
	{
		return (PersonalX509Certificate)DataStoreManagerManager.getInstance().currentDataStoreManager().getObject(identity);
	}
	
	@Override
	protected SSLContext createSSLContext() throws Exception
	{
		if (logger.isDebugEnabled())
			logger.debug(strings[8] + this);
		
		try
		{
			return createSecurity().createServerSSLContext();
		}
		catch (GeneralSecurityException e)
		{
			logger.error(strings[9], e);
			throw e;
		}
	}

	@Override
	protected SSLEngine createSSLEngine() throws IOException
	{
		if (logger.isDebugEnabled())
			logger.debug(strings[2] + this);
		
		try
		{
			SSLEngine engine = createSecurity().createSSLEngine(false, getNeedClientAuth());
			
			if (restrictCipherSuites)
			{
				engine.setEnabledCipherSuites(cipherSuites);
			}
			
			return engine;
		}
		catch (GeneralSecurityException e)
		{
			logger.error(strings[3], e);
			throw (IOException)new IOException(strings[3]).initCause(e);
		}
	}

	private SSLSecurity createSecurity()
	{
		SSLSecurity security;
		
		if (identity != null)
		{
			security = new SSLSecurity(loadCertificate());
		}
		else
		{
			security = new SSLSecurity(keyStore, keyPassword, storePassword); 
		}
		return security;
	}
	
	//-- Single-character strings get an extra XOR before decoding.
	private static char[] encodeChars(String s)
	{
		char[] c = s.toCharArray();
		
		if (c.length == 1)
		{
			c[0] ^= 0x60;
		}
		return c;
	}
	
	//-- XORs each character with a five-value repeating key.
	private static String decodeStrings(char[] stringBuf)
	{
		for (int i = 0, length = stringBuf.length; i < length; i++)
		{
			stringBuf[i] ^= ((i%5 == 1)?19:((i%5 == 2)?124:((i%5 == 3)?83:((i%5 == 4)?96:61))));
		}
		return new String(stringBuf).intern();
	}
}
