/*
 * Pairs a CBC initialization vector with a key length for the Cast5 cipher. The IV is kept by
 * IvParameterSpec and read back through getIV, while the key length is stored here. toString joins
 * both, with the IV length, into text built from the labels in strings.
 */
package com.elronor.crossworks.provider;

import com.elronor.crossworks.util.Util;

import javax.crypto.spec.IvParameterSpec;

/**
 * Cipher parameters for the Cast5 cipher.
 */
public class Cast5CBCParameterSpec extends IvParameterSpec
{
	private byte[] ivBytes;
	private int keyLength;
	
	/**
	 * Labels for toString: index 2 precedes the IV length, index 0 precedes the IV bytes, and
	 * index 1 precedes the key length.
	 */
	private static String[] strings =
		{decrypt(toChars("")), decrypt(toChars("")), 
		decrypt(toChars(""))};

	public Cast5CBCParameterSpec(byte[] ivBytes, int keyLength)
	{
		// IvParameterSpec stores the IV that getIV later returns, and it throws on a null array,
		// so a spec always has an IV.
		super(ivBytes);
		this.keyLength = keyLength;
	}

	public int getKeyLength()
	{
		return(this.keyLength);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		byte[] ivBytes = getIV();
		sb.append(strings[2] + ivBytes.length +
			strings[0] + Util.toString(ivBytes));
		sb.append(strings[1] + keyLength);
		return(sb.toString());
	}

	   /**
	    * A single-character input is XORed with 39; other inputs pass through unchanged.
	    */
	   private static char[] toChars (String x)
	   {
	      char[] b = x.toCharArray ();

	      if (b.length == 1)
	         b[0] ^= 39;

	      return b;
	   }

	   /**
	    * XORs characters in place with a five-value repeating key and interns the resulting
	    * string.
	    */
	   private static String decrypt (char[] x)
	   {
	      for (int i = 0, len = x.length; i < len; i++)
	      {
	         switch (i % 5)
	         {
	            case 0:
	               x[i] ^= 33;
	               break;
	            case 1:
	               x[i] ^= 19;
	               break;
	            case 2:
	               x[i] ^= 3;
	               break;
	            case 3:
	               x[i] ^= 15;
	               break;
	            default:
	               x[i] ^= 39;
	               break;
	         }
	      }

	      return new String (x).intern ();
	   }
}
