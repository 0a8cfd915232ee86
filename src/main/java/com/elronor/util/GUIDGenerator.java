package com.elronor.util;

public class GUIDGenerator
{
	/**
	* Holds the default prefix string
	*/
	protected String _defaultPrefix;

	/**
	 * Holds the sequence number
	 */
	protected long _seq;
	
	/**
	 * Holds the location 
	 */
	protected String _location;
	
	/**
	 * Holds the GUIDGenerator instance
	 */
	protected static GUIDGenerator _GUIDGenerator;

	/**
	 * Constructs a GUIDGenerator.
	 */
	protected GUIDGenerator(long seq)
	{
		_seq = seq;
	}
	
	/**
	 * Gets the singleton instance.
	 */
	public static synchronized GUIDGenerator getInstance()
	{
		if (_GUIDGenerator == null)
		{
			_GUIDGenerator = new GUIDGenerator(0L);
		}
		
		return _GUIDGenerator;
	}

	/**
	 * Resets the singleton instance.
	 */
	static void resetInstance()
	{
		_GUIDGenerator = null;
	}
	
	/**
	 * Sets the default prefix string.
	 *
	 * @param prefix the default prefix string
	 */
	public void setDefaultPrefix(String prefix)
	{
		_defaultPrefix = prefix;
	}
	
	/**
	 * Gets the default prefix string.
	 *
	 * @return the default prefix string
	 */
	public String getDefaultPrefix()
	{
		return _defaultPrefix;
	}

	/**
	 * Sets the location string.
	 *
	 * @param location the location string.
	 */
	public void setLocation(String location)
	{
		_location = location;
	}
	
	/**
	 * Gets the location string.
	 *
	 * @return the location string.
	 */
	public String getLocation()
	{
		if (_location == null)
		{
			_location = resolveNetworkLocation();
		}
		
		return _location;
	}
	
	/**
	 * Sets the sequence number to increment from.
	 *
	 * @param seq the sequence number.
	 */
	public void setSequenceSeed(long seq)
	{
		_seq = seq;
	}
	
	/**
	 * Gets a GUID.
	 *
	 * @return the GUID string
	 */
	public String getGUID()
	{
		return getGUID(_defaultPrefix);
	}
	
	/**
	 * Gets a GUID (with the supplied prefix).
	 *
	 * @return the GUID string
	 */
	public String getGUID(String prefix)
	{
		StringBuffer buffer = new StringBuffer(100);
		
		if (prefix != null)
		{
			buffer.append(prefix);
		}
		buffer.append(System.currentTimeMillis());
		buffer.append('.');
		buffer.append(getSequence());
		buffer.append('@');
		buffer.append(getLocation());

		return buffer.toString();
	}
	
	/**
	 * Gets the next sequence number.
	 *
	 * @return the sequence number
	 */
	protected synchronized long getSequence()
	{
		return _seq++;
	}
	
	/**
	 * Gets our network location string
	 */
	private static String resolveNetworkLocation()
	{
		// Defer implementation for robustly resolving our host name to the
		// GINetUtil class.
		return GINetUtil.getInstance().getNetworkName();
	}
}
