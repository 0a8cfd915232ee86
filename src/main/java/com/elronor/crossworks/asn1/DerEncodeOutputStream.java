package com.elronor.crossworks.asn1;

import com.elronor.util.VirtualData;
import com.elronor.util.VirtualDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DerEncodeOutputStream extends VirtualDataOutputStream
{
	private static String [] messages =
	{
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
	};

	public DerEncodeOutputStream()
	{
		super(128,
			  VirtualData.getMaxBufferSize(),
			  128);
	}

	public DerEncodeOutputStream(int maxBufferSize)
	{
		super(maxBufferSize);
	}

	/**
	 * Returns a copy of the written data as a byte[].  Note that calling
	 * this routine will result in all of the data being copied to an
	 * in memory buffer which will be the full size of the virtual data.
	 * @return the data as a byte[] or null if there was a problem retrieving
	 * it from the virtual data container.
	 */
	public synchronized byte[] toByteArray()
	{
		byte[] data = null;
		try
		{
			if (size() > Integer.MAX_VALUE)
				throw new RuntimeException(messages[1] + size() + messages[0] + Integer.MAX_VALUE);
			ByteArrayOutputStream tmpOutputStream =
				new ByteArrayOutputStream((int)size());
			writeTo(tmpOutputStream);
			data = tmpOutputStream.toByteArray();
		}
		catch (IOException ioEx) {}
		return (data);
	}

	private static char [] toXorChars(String str)
	{
		char [] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x13;
		return(chars);
	}

	private static String decryptString(char [] chars)
	{
		final char xorTable[] = { 'A', 'f', 16, 30, 19 };

		for (int i = 0; i < chars.length; ++i)
			chars[i] ^= xorTable[i%xorTable.length];
		return (new String(chars).intern());
	}

}
