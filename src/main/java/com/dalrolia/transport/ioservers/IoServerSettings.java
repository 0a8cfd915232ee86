package com.dalrolia.transport.ioservers;

/**
 * Common settings of an <code>IoServer</code> to be created by the
 * {@link IoServerFactory}.
 * <p/>
 * These settings include the server name and the timeout of the
 * <code>IoServer</code> (thus, all <code>IoServers</code>).
 *
 */
public class IoServerSettings
{

//**********************************************************************
//Static constants
//**********************************************************************

	private static final String className = decode(toChars(""));

	private static String[] strings = {decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))};

	/**
	 * Method to prepare a string
	 * for decryption
	 *
	 * @param s string to prepare
	 * @return characters of the string
	 */
	private static char[] toChars(String s)
	{
		char[] cs = s.toCharArray();
		if (cs.length == 1)
		{
			cs[0] ^= 0x2f;
		}
		return cs;
	}

	/**
	 * Method to decrypt
	 * strings
	 *
	 * @param s char[] to decrypt
	 * @return decrypted string
	 */
	private static String decode(char[] s)
	{
		for (int i = 0; i < s.length; i++)
			s[i] ^= ( i % 5 ) == 0 ? (char) 5 : ( i % 5 ) == 1 ? (char) 93 : ( i % 5 ) == 2 ? (char) 37 : ( i % 5 ) == 3 ? (char) 49 : (char) 47;
		return new String(s).intern();
	}
//**********************************************************************
//Fields
//**********************************************************************

	/**
	 * Name of <code>IoServer</code>.
	 */
	private String serverName;

	/**
	 * Timeout timer for <code>IoServer</code>.
	 */
	private int readTimeout = 30000;

	// minimum number of server job threads, none by default
	private int minServerJobThreads = 0;
	// maximum number of server job threads, 50 by default
	private int maxServerJobThreads = 50;

//**********************************************************************
//Protected methods of IoServerSettings
//**********************************************************************

	/**
	 * Protected constructor: Allows only subclasses
	 * to create objects and extend functionality,
	 * but prohibits instantiation from different packages.
	 */
	protected IoServerSettings()
	{
	}

//**********************************************************************
//Getters and setters
//**********************************************************************

	/**
	 * Set the server name.
	 *
	 * @param serverName the server name to be set
	 */
	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	/**
	 * Get the server name
	 *
	 * @return the current server name
	 */
	public String getServerName()
	{
		return serverName;
	}

	/**
	 * Get the reading timeout.
	 *
	 * @return the reading timeout
	 */
	public int getReadTimeout()
	{
		return readTimeout;
	}

	/**
	 * Set the reading timeout.
	 *
	 * @param readTimeout the reading timeout to be set
	 */
	public void setReadTimeout(int readTimeout)
	{
		this.readTimeout = readTimeout;
	}

	/**
	 * Getter for the minimum number of server job threads.
	 *
	 * @return the minimum number of server job threads.
	 */
	public int getMinServerJobThreads()
	{
		return minServerJobThreads;
	}
	/**
	 * Setter for the minimum number of server job threads.
	 *
	 * @param minServerJobThreads set the minimum number of
	 *        server job threads.
	 */
	public final void setMinServerJobThreads(int minServerJobThreads)
	{
		this.minServerJobThreads = minServerJobThreads;
	}
	/**
	 * Getter for the maximum number of server job threads.
	 *
	 * @return the maximum number of server job threads.
	 */
	public int getMaxServerJobThreads()
	{
		return maxServerJobThreads;
	}
	/**
	 * Setter for the maximum number of server job threads.
	 *
	 * @param thisMaxServerJobThreads set the maximum number
	 *        of server job threads to this.
	 */
	public final void setMaxServerJobThreads(int thisMaxServerJobThreads)
	{
		this.maxServerJobThreads = thisMaxServerJobThreads;
	}

//**********************************************************************
//Public methods
//**********************************************************************

	/**
	 * Check defined settings like timeout timer.
	 *
	 * @throws IoServerSettingsException  Thrown if there are errors in defined
	 *                                    settings.
	 */
	public void validate() throws IoServerSettingsException
	{
		if (getReadTimeout() <= 0)
		{
			throw new IoServerSettingsException(strings[4]);
		}
		if (getMinServerJobThreads() < 0)
		{
			throw new IoServerSettingsException(strings[5]);
        }
		if (getMaxServerJobThreads() <= 0)
		{
			throw new IoServerSettingsException(strings[6]);
        }
        if (getMaxServerJobThreads() < getMinServerJobThreads())
        {
			throw new IoServerSettingsException(strings[7]);
        }
    }
//**********************************************************************
//IoServerSettings-specific methods for printing
//**********************************************************************

	/**
	 * Appends the class name to the message
	 * used by the {@link #toString()} method for printing the object.
	 *
	 * @param buf the <code>StringBuilder</code> object to append to
	 */
	protected void appendClassName(final StringBuilder buf)
	{
		buf.append(className);
	}

	/**
	 * Appends the fields of these settings to the message
	 * used by the {@link #toString()} method.
	 *
	 * @param buf the <code>StringBuilder</code> object
	 */
	protected void buildFieldsString(final StringBuilder buf)
	{
		buf.append(strings[2]).append(serverName).append('\'');
		buf.append(strings[1]).append(readTimeout);
		buf.append(strings[0]).append(minServerJobThreads);
		buf.append(strings[3]).append(maxServerJobThreads);
	}

//**********************************************************************
//Inherited methods
//**********************************************************************

	/**
	 * Final method printing this object
	 * using {@link #appendClassName(StringBuilder)}
	 * and {@link #buildFieldsString(StringBuilder)}.
	 * Can be overridden using these builder methods.
	 *
	 * @return a formatted string to print
	 */
	@Override
	public final String toString()
	{
		final StringBuilder buf = new StringBuilder();
		appendClassName(buf);
		buf.append('{');
		buildFieldsString(buf);
		buf.append('}');
		return buf.toString();
	}
}
