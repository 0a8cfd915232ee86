/*
 * Extends the TCP settings with TLS inputs: a personal certificate, a client-auth flag, a protocol
 * list, an override flag and cipher suites. The certificate is kept only as an identity from the
 * current data store manager, and getPersonalCertificate looks it up again on every call. The
 * result therefore depends on which data store manager is current at the time of the call.
 * validate adds a certificate check to the inherited port check.
 */
package com.dalrolia.transport.ioservers.tcptlsserver;

import com.dalrolia.transport.ioservers.IoServerSettingsException;
import com.dalrolia.transport.ioservers.tcpserver.TcpIoServerSettings;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManagerManager;

public class TcpTLSIoServerSettings extends TcpIoServerSettings
{
	/**
	 * null means no certificate has been set.
	 */
	private DataStoreIdentity personalCertIdentity;
	private boolean clientAuth;
	/**
	 * Package-private, so code in this package can read or assign it directly without the
	 * accessors.
	 */
	String[] protocols;
	private boolean overrideSSL;
	
	private String[] sslCipherSuites;

	public PersonalX509Certificate getPersonalCertificate()
	{
		// Returns null without touching the data store when no identity is stored; otherwise the
		// stored object is cast to a personal certificate.
		if (personalCertIdentity == null) return null;
		
		return  (PersonalX509Certificate)DataStoreManagerManager.getInstance().currentDataStoreManager().getObject(personalCertIdentity);
	}

	public void setPersonalCertificate(PersonalX509Certificate personalCertificate)
	{
		if (personalCertificate == null)
		{
			this.personalCertIdentity = null;
		}
		else
		{
			// Passing null clears the identity; otherwise the identity comes from whichever data
			// store manager is current now.
			this.personalCertIdentity = DataStoreManagerManager.getInstance()
					.currentDataStoreManager().getObjectIdentity(personalCertificate);
		}
	}

	public boolean isClientAuth()
	{
		return clientAuth;
	}

	public void setClientAuth(boolean clientAuth)
	{
		this.clientAuth = clientAuth;
	}
	
	public void validate() throws IoServerSettingsException
	{
		super.validate();

		// The base checks run first, so a bad port is reported before a missing certificate. This
		// check fails when no identity is set or when the lookup yields null.
		if (getPersonalCertificate() == null) throw new IoServerSettingsException(encodedStrings[3]);
	}
	
	protected void appendClassName(StringBuilder b)
	{
		b.append(className);
	}
	
	protected void buildFieldsString(StringBuilder b)
	{
		super.buildFieldsString(b);
		
		// The identity is printed rather than the certificate, so building the text never performs
		// a data store lookup.
		b.append(encodedStrings[0]).append(personalCertIdentity);
		// Both values appended here are fixed strings rather than fields, so clientAuth, protocols
		// and cipher suites don't appear in the text.
		b.append(encodedStrings[1]).append(encodedStrings[2]);
	}
	
	/**
	 * The array is returned as it is stored, without a copy, so a caller's changes to it show up
	 * in these settings.
	 */
	public String[] getProtocols()
	{
		return protocols;
	}

	public void setProtocols(String[] protocols)
	{
		this.protocols = protocols;
	}

	public boolean isOverrideSSL() {
		return overrideSSL;
	}

	public void setOverrideSSL(boolean overrideSSL) {
		this.overrideSSL = overrideSSL;
	}
	
   public String[] getSSLCiphersSuites(){
        return sslCipherSuites;
    }
    
    public void setSSLCiphersSuites(String[] ciphersSuites){
        this.sslCipherSuites = ciphersSuites;
    }
	
	private static final String className = charsToString(stringToChars(""));
	private static String[] encodedStrings = {
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	};

	private static char[] stringToChars(String str)
	{
		char[] retVal = str.toCharArray();
		if(retVal.length == 1)
		{
			retVal[0] ^= 90;
		}
		return retVal;
	}
	/**
	 * Position 4, for instance, is XORed with 90; the array passed in is overwritten and the
	 * result is interned.
	 */
	private static String charsToString(char[] charArray)
	{
		for(int pos = 0; pos < charArray.length; ++pos)
		{
			int mask = 1;
			switch (pos % 5)
			{
			case 0:
				mask = 33;
				break;
			case 1:
				mask = 49;
				break;
			case 2:
				mask = 10;
				break;
			case 3:
				mask = 85;
				break;
			default:
				mask = 90;
				break;
			}
			charArray[pos] ^= mask;
		}
		return new String(charArray).intern();
	}
}
