/*
 * Implements AlgorithmParameters for Cast5 in CBC mode, holding an IV and a key length. These can
 * be set from a Cast5CBCParameterSpec or from a DER SEQUENCE holding an optional OCTET STRING IV
 * followed by an INTEGER key length. engineGetEncoded writes that same layout, so its output can
 * be passed back to engineInit(byte[]). engineGetParameterSpec rebuilds a spec from the current
 * fields. Encoding-type names given to the overloads are ignored.
 */
package com.elronor.crossworks.provider;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * AlgorithmParameters for Cast5 cipher.
 */

public class Cast5CBCParameters extends AlgorithmParametersSpi
{
	/**
	 * Starts null and is left untouched when decoded bytes carry no IV.
	 */
	private byte[] iv;
	private int keyLength;
	
	/**
	 * Message texts: indexes 0 and 2 label engineToString output, 3 and 4 report unsupported spec
	 * requests and inputs, and 5 prefixes decode failures.
	 */
	private static String[] strings = {decrypt(toChars("")),
		decrypt(toChars("")), decrypt(toChars("")),
		decrypt(toChars("")), decrypt(toChars("")),
		decrypt(toChars(""))};

	public Cast5CBCParameters()
	{
	}

	protected byte[] engineGetEncoded()
		throws IOException
	{
		SEQUENCE seq = new SEQUENCE();
		// Without an IV the SEQUENCE holds only the key length, a form engineInit(byte[]) also
		// accepts.
		if(iv != null)
			seq.addComponent(new OCTET_STRING(iv));
		seq.addComponent(new INTEGER(keyLength));
		return(DerCoder.encode(seq));
	}

	protected byte[] engineGetEncoded(String _encodingType)
		throws IOException
	{
		return(engineGetEncoded());
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(Class p)
		throws InvalidParameterSpecException
	{
		Cast5CBCParameterSpec cast5Spec =
			new Cast5CBCParameterSpec(iv, keyLength);
		// Passes only when p is Cast5CBCParameterSpec or a subclass of it, so requesting
		// IvParameterSpec.class is rejected even though the returned spec is one.
		if(!cast5Spec.getClass().isAssignableFrom(p))
		{
			throw new InvalidParameterSpecException(strings[3] + p.getName());
		}
		return(cast5Spec);
	}

	protected void engineInit(AlgorithmParameterSpec _parameterSpec)
		throws InvalidParameterSpecException
	{
		if(!(_parameterSpec instanceof Cast5CBCParameterSpec))
		{
			throw new InvalidParameterSpecException(strings[4]);
		}
		Cast5CBCParameterSpec cast5Spec = (Cast5CBCParameterSpec)_parameterSpec;
		// Both fields are replaced together, so a later engineGetEncoded reflects this spec only.
		iv = cast5Spec.getIV();
		keyLength = cast5Spec.getKeyLength();
	}

	protected void engineInit(byte[] _params)
		throws IOException
	{
		try
		{
			// Index of the next component to read; it moves back by one when the optional IV is
			// absent.
			int ctr = 0;
			ASN1 asn = new ASN1(_params);
			ASN1Object comp = asn.getComponentAt(ctr++);
			// the IV is optional; step back if the first component is not it
			if(comp.isA(ASN.OCTET_STRING))
			{
				iv = (byte[])comp.getValue();
			}
			else
			{
				--ctr;
			}
			comp = asn.getComponentAt(ctr++);
			// intValue keeps only the low 32 bits, so a key length beyond the int range wraps.
			keyLength = ((BigInteger)comp.getValue()).intValue();
		}
		catch(CodingException ce)
		{
			// Only CodingException is converted, because the SPI method declares IOException; a
			// ClassCastException from an unexpected component type propagates unchanged.
			throw new IOException(strings[5] + ce.toString());
		}
	}

	protected void engineInit(byte[] _params, String _encodingType)
		throws IOException
	{
		engineInit(_params);
	}

	protected String engineToString()
	{
		StringBuffer sb = new StringBuffer();
		// Reads iv directly, so the parameters must be initialized first; the text shows the IV
		// length and its bytes from offset 0 through 8.
		sb.append(strings[0] + iv.length + strings[2] +
			Util.toString(iv, 0, 8));
		sb.append(strings[1] + keyLength);
		return(sb.toString());
	}
	   /**
	    * A single-character input is XORed with 46; other inputs are returned as they are.
	    */
	   private static char[] toChars (String x)
	   {
	      char[] b = x.toCharArray ();

	      if (b.length == 1)
	         b[0] ^= 46;

	      return b;
	   }

	   /**
	    * XORs characters in place with a key cycling every five positions and interns the result.
	    */
	   private static String decrypt (char[] x)
	   {
	      for (int i = 0, len = x.length; i < len; i++)
	      {
	         switch (i % 5)
	         {
	            case 0:
	               x[i] ^= 6;
	               break;
	            case 1:
	               x[i] ^= 69;
	               break;
	            case 2:
	               x[i] ^= 122;
	               break;
	            case 3:
	               x[i] ^= 4;
	               break;
	            default:
	               x[i] ^= 46;
	               break;
	         }
	      }

	      return new String (x).intern ();
	   }
}
