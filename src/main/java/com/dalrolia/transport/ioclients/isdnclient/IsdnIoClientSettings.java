package com.dalrolia.transport.ioclients.isdnclient;

import com.dalrolia.transport.ioclients.IoClientSettings;
import com.dalrolia.transport.ioclients.IoClientSettingsException;
import com.dalrolia.transport.isdn.IsdnIoCommonSettings;
import com.dalrolia.transport.isdn.IsdnIoCommonSettingsDelegate;
import com.dalrolia.transport.isdn.IsdnLink;
import com.elronor.util.AddressUtil;
import com.elronor.util.IntegerValidationRange;
import com.elronor.util.codec.HexadecimalCodec;

import java.util.Arrays;
import java.util.List;

/**
 * The client settings for an ISDN Tlink.
 *
 *
 */
public final class IsdnIoClientSettings extends IoClientSettings implements IsdnIoCommonSettings 
{
	private static final String CLASS_NAME = decodeString(decodeChars(""));

	private static final String[] STRINGS = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	private static final HexadecimalCodec hexCodec = new HexadecimalCodec();

	/**
	 * The window size range for X.25.
	 */
	public static final IntegerValidationRange X25_WINDOW_SIZE_RANGE = new IntegerValidationRange(0, 7);

	/**
	 * The allowed packet sizes for X.25.
	 * NOTE: Must be sorted by its value because the binary search is used in {@link Arrays#binarySearch(int[], int)}.
	 */
	public static final int[] X25_SUPPORTED_PACKET_SIZES = { 0, 128, 256, 512, 1024, 2048, 4096 };

	/**
	 * The maximum length of call user data for X.25.
	 */
	public static final int X25_MAX_CALL_USER_DATA_LENGTH = 16;

	// Delegate for common fields.
	private final IsdnIoCommonSettingsDelegate commonDelegate = new IsdnIoCommonSettingsDelegate(CLASS_NAME);
	
	private String logicalName;
	private String remoteNumber;
	private String localNumber;

	private String remoteNUA;
	private String localNUA;
	private int x25PacketSize = 0;
	private int x25WindowSize = 0;
	private String callUserData;
	private byte[] callUserDataBytes;
	/**
	 * @return The logical name.
	 */
	public String getLogicalName()
	{
		return logicalName;
	}

	/**
	 * Sets the logical name.
	 * @param logicalName
	 */
	public void setLogicalName(String logicalName)
	{
		this.logicalName = logicalName;
	}

	/**
	 * @return the remote ISDN number.
	 */
	public String getRemoteNumber()
	{
		return remoteNumber;
	}

	/**
	 * Sets the remote ISDN number.
	 * @param remoteNumber
	 */
	public void setRemoteNumber(String remoteNumber)
	{
		this.remoteNumber = remoteNumber;
	}

	/**
	 * @return the local ISDN number.
	 */
	public String getLocalNumber()
	{
		return localNumber;
	}

	/**
	 * Sets the local ISDN number.
	 * @param localNumber
	 */
	public void setLocalNumber(String localNumber)
	{
		this.localNumber = localNumber;
	}

	/**
	 * @return the remote NUA setting for X.25. It can be null.
	 */
	public final String getRemoteNUA()
	{
		return remoteNUA;
	}

	/**
	 * Sets the remote NUA setting for X.25. It can be null.
	 * @param remoteNUA
	 */
	public final void setRemoteNUA(String remoteNUA)
	{
		this.remoteNUA = remoteNUA;
	}

	/**
	 * @return the local NUA setting for X.25. It can be null.
	 */
	public final String getLocalNUA()
	{
		return localNUA;
	}

	/**
	 * Sets the local NUA setting for X.25. It can be null.
	 * @param localNUA
	 */
	public final void setLocalNUA(String localNUA)
	{
		this.localNUA = localNUA;
	}

	/**
	 * @return the X.25 packet size. The default is 0.
	 */
	public final int getX25PacketSize()
	{
		return x25PacketSize;
	}

	/**
	 * Sets the X.25 packet size. It must be within {@link #X25_SUPPORTED_PACKET_SIZES}.
	 * @param x25PacketSize
	 */
	public final void setX25PacketSize(int x25PacketSize)
	{
		this.x25PacketSize = x25PacketSize;
	}

	/**
	 * @return the X.25 window size. The default is 0.
	 */
	public final int getX25WindowSize()
	{
		return x25WindowSize;
	}

	/**
	 * Sets the X.25 facility WS setting.
	 * @param x25WindowSize it must be in the range {@link #X25_WINDOW_SIZE_RANGE}.
	 */
	public final void setX25WindowSize(int x25WindowSize)
	{
		this.x25WindowSize = x25WindowSize;
	}

	/**
	 * @return the ISDN call user data as a string in hex format. The default is null.
	 */
	public String getCallUserData()
	{
		return callUserData;
	}

	/**
	 * @return the call user data as a byte array, cached after the first conversion.
	 * @throws IllegalArgumentException if the call user data string is not in a valid hex format.
	 */
	public byte[] getCallUserDataAsByteArray() throws IllegalArgumentException
	{
		if (callUserDataBytes == null)
			callUserDataBytes = hexCodec.byteArrayFromHexString(callUserData);
		return callUserDataBytes;
	}

	/**
	 * Sets the ISDN call user data as a string in hex format.
	 * @param callUserData it must be a valid hex string, otherwise it will throw an {@link IllegalArgumentException} in {@link #getCallUserDataAsByteArray()} anyway.
	 */
	public void setCallUserData(String callUserData)
	{
		this.callUserData = callUserData;
		this.callUserDataBytes = null;
	}

	//~ (inherited) Methods ------------------------------------------------------------------------

	/**
	 * Validates the settings.
	 * @throws IoClientSettingsException if the settings are invalid.
	 */
	@Override
	public void validate()
		throws IoClientSettingsException
	{
		super.validate();

		try
		{
			commonDelegate.validate();
		}
		catch (IllegalArgumentException e)
		{
			throw new IoClientSettingsException(e.getMessage());
		}

		if (!AddressUtil.isValidIsdnNumber(remoteNumber))
		{
			throw new IoClientSettingsException(STRINGS[10] + remoteNumber);
		}

		if (localNumber != null && !AddressUtil.isValidIsdnNumber(localNumber))
		{
			throw new IoClientSettingsException(STRINGS[14] + localNumber);
		}

		// Null is allowed.
		if (remoteNUA != null && !AddressUtil.isValidX121Address(remoteNUA))
		{
			throw new IoClientSettingsException(STRINGS[9] + remoteNUA);
		}

		if (localNUA != null && !AddressUtil.isValidX121Address(localNUA))
		{
			throw new IoClientSettingsException(STRINGS[8] + localNUA);
		}
		
		if (Arrays.binarySearch(X25_SUPPORTED_PACKET_SIZES, x25PacketSize) < 0)
		{
			throw new IoClientSettingsException(STRINGS[13] + x25PacketSize);
		}
		
		if (!X25_WINDOW_SIZE_RANGE.isInRange(x25WindowSize))
		{
			throw new IoClientSettingsException(STRINGS[12] + x25WindowSize);
		}

		try
		{
			// make sure it is a valid hex string.
			if (callUserData != null && getCallUserDataAsByteArray().length > X25_MAX_CALL_USER_DATA_LENGTH)
			{
				throw new IoClientSettingsException(STRINGS[15] + callUserData);
			}
		}
		catch (IllegalArgumentException e)
		{
			throw new IoClientSettingsException(STRINGS[11] + callUserData);
		}
	}

	@Override
	protected void appendClassName(StringBuilder sb)
	{
		sb.append(CLASS_NAME);
	}

	@Override
	protected void buildFieldsString(StringBuilder sb)
	{
		super.buildFieldsString(sb);

		if (logicalName != null)
		{
			sb.append(STRINGS[6]).append(logicalName);
		}

		sb.append(STRINGS[2]).append(remoteNumber);

		if (localNumber != null)
		{
			sb.append(STRINGS[3]).append(localNumber);
		}

		if (remoteNUA != null)
		{
			sb.append(STRINGS[1]).append(remoteNUA);
		}

		if (localNUA != null)
		{
			sb.append(STRINGS[7]).append(localNUA);
		}

		sb.append(STRINGS[5]).append(x25WindowSize);
		sb.append(STRINGS[0]).append(x25PacketSize);

		if (callUserData != null)
		{
			sb.append(STRINGS[4]).append(callUserData);
		}
		commonDelegate.buildFieldsString(sb);

	}

	//~ (inherited) Methods ------------------------------------------------------------------------

	public void addIsdnLink(IsdnLink isdnLink)
	{
		commonDelegate.addIsdnLink(isdnLink);
	}

	public int getHighestIncomingChannel()
	{
		return commonDelegate.getHighestIncomingChannel();
	}

	public int getHighestOutgoingChannel()
	{
		return commonDelegate.getHighestOutgoingChannel();
	}

	public int getHighestTwoWayChannel()
	{
		return commonDelegate.getHighestTwoWayChannel();
	}

	public List<IsdnLink> getIsdnLinks()
	{
		return commonDelegate.getIsdnLinks();
	}

	public int getLayer2WindowSize()
	{
		return commonDelegate.getLayer2WindowSize();
	}

	public int getLayer3PacketSize()
	{
		return commonDelegate.getLayer3PacketSize();
	}

	public int getLayer3WindowSize()
	{
		return commonDelegate.getLayer3WindowSize();
	}

	public int getLowestIncomingChannel()
	{
		return commonDelegate.getLowestIncomingChannel();
	}

	public int getLowestOutgoingChannel()
	{
		return commonDelegate.getLowestOutgoingChannel();
	}

	public int getLowestTwoWayChannel()
	{
		return commonDelegate.getLowestTwoWayChannel();
	}

	public int getMaximumDataSize()
	{
		return commonDelegate.getMaximumDataSize();
	}

	public boolean isBandwidthLimitedTo56k()
	{
		return commonDelegate.isBandwidthLimitedTo56k();
	}

	public void setBandwidthLimitedTo56k(boolean bandwidthLimitedTo56k)
	{
		commonDelegate.setBandwidthLimitedTo56k(bandwidthLimitedTo56k);
	}

	public void setHighestIncomingChannel(int highestIncomingChannel)
	{
		commonDelegate.setHighestIncomingChannel(highestIncomingChannel);
	}

	public void setHighestOutgoingChannel(int highestOutgoingChannel)
	{
		commonDelegate.setHighestOutgoingChannel(highestOutgoingChannel);
	}

	public void setHighestTwoWayChannel(int highestTwoWayChannel)
	{
		commonDelegate.setHighestTwoWayChannel(highestTwoWayChannel);
	}

	public void setLayer2WindowSize(int layer2WindowSize)
	{
		commonDelegate.setLayer2WindowSize(layer2WindowSize);
	}

	public void setLayer3PacketSize(int layer3PacketSize)
	{
		commonDelegate.setLayer3PacketSize(layer3PacketSize);
	}

	public void setLayer3WindowSize(int layer3WindowSize)
	{
		commonDelegate.setLayer3WindowSize(layer3WindowSize);
	}

	public void setLowestIncomingChannel(int lowestIncomingChannel)
	{
		commonDelegate.setLowestIncomingChannel(lowestIncomingChannel);
	}

	public void setLowestOutgoingChannel(int lowestOutgoingChannel)
	{
		commonDelegate.setLowestOutgoingChannel(lowestOutgoingChannel);
	}

	public void setLowestTwoWayChannel(int lowestTwoWayChannel)
	{
		commonDelegate.setLowestTwoWayChannel(lowestTwoWayChannel);
	}

	public void setMaximumDataSize(int maximumDataSize)
	{
		commonDelegate.setMaximumDataSize(maximumDataSize);
	}
	private static char[] decodeChars(String s)
	{
		char[] a = s.toCharArray();
		if (a.length == 1)
			a[0] ^= 0x5;
		return a;
	}
	private static String decodeString(char[] a)
	{
		int l = a.length;
		for (int i = 0; i < l; i++)
		{
			char ch = a[i];
			int i2 = 0x0;
			switch (i % 5)
			{
				case 0:
				i2 = 0x70;
				break;
				case 1:
				i2 = 0x5d;
				break;
				case 2:
				i2 = 0x6c;
				break;
				case 3:
				i2 = 0x68;
				break;
				default:
				i2 = 0x5;
				break;
			}
			a[i] = (char)(ch ^ i2);
		}
		return new String(a).intern();
	}
}
