package com.dalrolia.transport.http.server;

import com.dalrolia.transport.util.TransportServerUtil;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.crossworks.certmgmt.passport.PassPortPersonalX509Certificate;
import com.elronor.crossworks.certmgmt.passport.PassPortPersonalX509CertificateId;
import com.elronor.crossworks.ssl.SSLSecurity;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.util.ElapsedTime;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import org.apache.log4j.Logger;
import org.mortbay.jetty.security.SslSocketConnector;

public class CrossworksSslConnector
extends SslSocketConnector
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
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
	};
	
	private static Logger logger = Logger.getLogger(decodeStrings(encodeChars("")));
	
	//-- Variables:
	
	private DataStoreIdentity identity;
	private PassPortPersonalX509CertificateId passPortId;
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
	public CrossworksSslConnector(KeyStore keyStore, char[] keyPassword, char[] storePassword)
	{
		String error = null;
		
		if (keyStore == null)
		{
			error = strings[14];
		}
		else if (keyPassword == null)
		{
			error = strings[15];
		}
		else if (storePassword == null)
		{
			error = strings[16];
		}
			
		if (error != null)
		{
			logger.error(error);
			throw new IllegalArgumentException(error);
		}
		
		this.keyStore = keyStore;
		this.keyPassword = keyPassword;
		this.storePassword = storePassword;
	}
	
	/**
	 * Creates a connection using a Java keystore object for identity.
	 * @param keyStore Keystore containing a certificate and private key.
	 * @param keyPassword Password for the private key.
	 * @param storePassword Password for the keystore.
	 * @param restrictCipherSuites If {@code true} only the given cipher suites are enabled, otherwise JDK defaults are used.
	 * @param cipherSuites Cipher suites to enable.
	 */
	public CrossworksSslConnector(KeyStore keyStore, char[] keyPassword, char[] storePassword, boolean restrictCipherSuites, String[] cipherSuites)
	{
		this(keyStore, keyPassword, storePassword);
		this.restrictCipherSuites = restrictCipherSuites;
		this.cipherSuites = cipherSuites;
	}
	
	/**
	 * Creates a connection using a Certificate.
	 */
	public CrossworksSslConnector(PersonalX509Certificate v2Certificate)
	{
		if (v2Certificate == null)
		{
			throw new IllegalArgumentException(strings[18]);
		}
		else if (v2Certificate instanceof PassPortPersonalX509Certificate)
		{
			passPortId = ((PassPortPersonalX509Certificate)v2Certificate).getId();
			logger.debug(strings[19]);
		}
		else
		{
			identity = resolveIdentity(v2Certificate);
			logger.debug(strings[17] + identity);
		}
	}
	
	/**
	 * Creates a connection using a Certificate.
	 * @param restrictCipherSuites If {@code true} only the given cipher suites are enabled, otherwise JDK defaults are used.
	 * @param cipherSuites Cipher suites to enable.
	 */
	public CrossworksSslConnector(PersonalX509Certificate v2Certificate, boolean restrictCipherSuites, String[] cipherSuites)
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
	
	@Override
	protected void configure(Socket socket)
	throws IOException
	{
		ElapsedTime elapsedTime = null;
		
		if (logger.isDebugEnabled())
		{
			logger.debug(strings[11] + socket);
			elapsedTime = new ElapsedTime();
		}
		
		try
		{
			super.configure(socket);
		}
		catch (IOException e)
		{
			String errorMessage = e.getMessage();
			
			//-- Socket exceptions with these messages are only logged at debug level.
			if (e instanceof SocketException && errorMessage != null && (errorMessage.contains(strings[10]) || errorMessage.contains(strings[12])))
			{
				if (logger.isDebugEnabled())
					logger.debug(strings[9] + e, e);
			}
			else
			{
				//-- Log the handshake failure.
				TransportServerUtil.logSslHandshakeError(e, strings[13], socket, getNeedClientAuth(), logger.isDebugEnabled());
				throw e;
			}
		}
		
		if (logger.isDebugEnabled())
		{
			logger.debug(strings[8] + elapsedTime);
		}
	}
	
	@Override
	protected SSLServerSocketFactory createFactory()
	throws Exception
	{
		SSLSecurity security;
		
		if (hasIdentity())
		{
			//-- Certificate.
			security = new SSLSecurity(loadCertificate());
		}
		else
		{
			//-- Java keystore object.
			security = new SSLSecurity(keyStore, keyPassword, storePassword); 
		}
		return security.createServerSocketFactory();
	}
	
	@Override
	protected ServerSocket newServerSocket(String host, int port, int backlog)
	throws IOException
	{
		logger.debug(strings[6] + host + strings[5] + port + strings[7] + backlog);
		
		try
		{
			ServerSocket serverSocket = super.newServerSocket(host, port, backlog);
			logger.debug(strings[3] + serverSocket);
			
			if (restrictCipherSuites)
			{
				((SSLServerSocket)serverSocket).setEnabledCipherSuites(cipherSuites);
			}
			
			return serverSocket;
		}
		catch (IOException e)
		{
			logger.error(strings[2] + host + strings[5] + port + strings[4] + e, e);
			throw e;
		}
	}
	
	/**
	 * Do we have a legitimate identity?
	 * @return {@code true} if we can load a certificate for the server, otherwise {@code false}.
	 */
	private boolean hasIdentity()
	{
		return identity != null || passPortId != null;
	}
	
	private PersonalX509Certificate loadCertificate()
	throws CertificateManagementException
	{
		return passPortId != null?
				passPortId.getPersonalCertificate()
			:	(PersonalX509Certificate)DataStoreManagerManager.getInstance().currentDataStoreManager().getObject(identity);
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
			stringBuf[i] ^= ((i%5 == 1)?17:((i%5 == 2)?85:((i%5 == 3)?112:((i%5 == 4)?96:93))));
		}
		return new String(stringBuf).intern();
	}
}
