/*
 * Adds a TCP port to the shared server settings, checks its range in validate, and appends it to
 * the text that the base class builds from the fields.
 */
package com.dalrolia.transport.ioservers.tcpserver;

import com.dalrolia.transport.ioservers.IoServerSettings;
import com.dalrolia.transport.ioservers.IoServerSettingsException;

public class TcpIoServerSettings extends IoServerSettings
{	
	private int port;

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}
	
	public void validate() throws IoServerSettingsException
	{
		super.validate();
		
		// Only 1 through 65535 pass, so a port that was never set, and is still 0, fails
		// validation, as does a negative value.
		if (port < 1 || port > 65535) throw new IoServerSettingsException(encodedStrings[1]);
	}
	
	protected void appendClassName(StringBuilder b)
	{
		b.append(className);
	}
	
	protected void buildFieldsString(StringBuilder b)
	{
		super.buildFieldsString(b);
		
		// The base fields are written first, so the port comes after every inherited field in the
		// output.
		b.append(encodedStrings[0]).append(port);
	}
	
	private static final String className = charsToString(stringToChars(""));
	private static String[] encodedStrings = {
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	};

	private static char[] stringToChars(String str)
	{
		char[] retVal = str.toCharArray();
		if(retVal.length == 1)
		{
			retVal[0] ^= 34;
		}
		return retVal;
	}
	/**
	 * Same per-position XOR as the servers' helpers, but with its own masks; position 4, for
	 * instance, uses 34.
	 */
	private static String charsToString(char[] charArray)
	{
		for(int pos = 0; pos < charArray.length; ++pos)
		{
			int mask = 1;
			switch (pos % 5)
			{
			case 0:
				mask = 29;
				break;
			case 1:
				mask = 119;
				break;
			case 2:
				mask = 46;
				break;
			case 3:
				mask = 37;
				break;
			default:
				mask = 34;
				break;
			}
			charArray[pos] ^= mask;
		}
		return new String(charArray).intern();
	}
}
