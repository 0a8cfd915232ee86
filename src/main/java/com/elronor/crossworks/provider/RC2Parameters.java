/*
 * Converts RC2 cipher parameters, an effective key size in bits plus an optional IV, between a JCE
 * RC2ParameterSpec and a DER encoding, as an AlgorithmParametersSpi that the JCA calls through
 * java.security.AlgorithmParameters. Either engineInit form fills the private fields iv and
 * effectiveKeyBits, and engineGetEncoded, engineGetParameterSpec and engineToString read them
 * back. Until an init call, those fields stay null and 0. When encoding, getEffectiveLength swaps
 * the bit count for a code, and getActualLength swaps it back when decoding.
 */
package com.elronor.crossworks.provider;

import com.elronor.crossworks.asn1.ASN;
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

import javax.crypto.spec.RC2ParameterSpec;

//=============================================================================
/** RC2 Algorithm Parameters.
 *  Encode/Decode parameters in the PKCS form.
 */ 
//=============================================================================
public class RC2Parameters extends AlgorithmParametersSpi
{
	//--------------------------------------------------------------------------
    /**
    *  Encodes the effective key bits and the IV as a DER SEQUENCE.
    */
    //--------------------------------------------------------------------------
    protected byte [] engineGetEncoded() throws IOException
    {
    	SEQUENCE seq = new SEQUENCE();
		// The bit count is written as its mapped code, not as is: 64 bits goes out as INTEGER 120,
		// and a size other than 40, 64 or 128 is written as 0 after a message on System.err.
		seq.addComponent(new INTEGER(getEffectiveLength(effectiveKeyBits)));
		// With no IV the SEQUENCE holds only the INTEGER.
		if (iv != null) seq.addComponent(new OCTET_STRING(iv));
		return DerCoder.encode(seq);
    }
    
	//--------------------------------------------------------------------------
    /**
    *  The format is ignored.
    */
    //--------------------------------------------------------------------------
    protected byte [] engineGetEncoded(String format) throws IOException
    {
    	return engineGetEncoded();
    }
    
	//--------------------------------------------------------------------------
    /**
    *  Returns the parameters as an RC2ParameterSpec.
    */
    //--------------------------------------------------------------------------
	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
		throws InvalidParameterSpecException
	{
		/* Check if this is a target class. */
		AlgorithmParameterSpec aps = new RC2ParameterSpec(effectiveKeyBits,iv);
    	// isAssignableFrom succeeds only when the requested class is RC2ParameterSpec or a
    	// subclass of it; any other class, a supertype included, reaches the exception naming that
    	// class.
    	if (aps.getClass().isAssignableFrom(paramSpec)) return (aps);
    	else throw new InvalidParameterSpecException(strings[3] + paramSpec.getName());
	}

	//--------------------------------------------------------------------------
    /**
    *  Initializes from an RC2ParameterSpec.
    */
    //--------------------------------------------------------------------------
	protected void engineInit(AlgorithmParameterSpec paramSpec)
		throws InvalidParameterSpecException
	{
		// Any other spec type is rejected and leaves both fields as they were.
		if (paramSpec instanceof RC2ParameterSpec)
		{
			RC2ParameterSpec rps = (RC2ParameterSpec)paramSpec;
			// The IV is whatever array the spec returns, and the bit count is stored raw, with no
			// check against the three sizes getEffectiveLength maps.
			iv = rps.getIV();
			effectiveKeyBits = rps.getEffectiveKeyBits();
		}
		else throw new InvalidParameterSpecException(strings[2]);
	}

	//--------------------------------------------------------------------------
    /**
    *  Decodes either a bare IV or a SEQUENCE of effective key bits and IV.
    */
    //--------------------------------------------------------------------------
	protected void engineInit(byte [] params) throws IOException
	{
		try
		{
			// A CodingException from decoding is rethrown as IOException, the type this engineInit
			// form declares.
			ASN1Object obj = DerCoder.decode(params);
			// A bare OCTET STRING sets only the IV, leaving effectiveKeyBits at its earlier value,
			// which is 0 on a fresh instance.
			if (obj.isA(ASN.OCTET_STRING)) iv = (byte [])obj.getValue();
			else
			{
				// Otherwise the first component is read as the code INTEGER and mapped back, so 58
				// becomes 128 bits and an unknown code becomes 0.
				effectiveKeyBits = getActualLength(((BigInteger)
					obj.getComponentAt(0).getValue()).intValue());
				iv = (byte [])obj.getComponentAt(1).getValue();
			}
		}
		catch (CodingException e) {throw new IOException(strings[1] + e.toString());}
	}

	//--------------------------------------------------------------------------
    /**
    *  The format is ignored.
    */
    //--------------------------------------------------------------------------
	protected void engineInit(byte [] params,String format) throws IOException
	{
    	// As in engineGetEncoded(String), the format name is not consulted.
    	engineInit(params);
	}

	//--------------------------------------------------------------------------
    /**
    *  Returns a string describing these algorithm parameters.
    */
    //--------------------------------------------------------------------------
	protected String engineToString()
	{
    	StringBuffer sb = new StringBuffer();
    	sb.append(strings[5] + effectiveKeyBits);
    	// The IV part is added only when an IV is set, giving its length and Util.toString over
    	// the array from offset 0 with count 8.
    	if (iv != null) sb.append(strings[4] + iv.length + strings[6] + Util.toString(iv,0,8));
    	return (sb.toString());
	}
	
    //--------------------------------------------------------------------------
    /**
    *  Maps an encoded RC2 parameter version to the effective key bits.
    */
    //--------------------------------------------------------------------------
    protected int getActualLength(int code)
    {
    	int retval = 0;
    	// Each code is matched exactly: 160 gives 40, 120 gives 64 and 58 gives 128.
    	if (code == bitsCode40) retval = 40;
    	else if (code == bitsCode64) retval = 64;
    	else if (code == bitsCode128) retval = 128;
    	else System.err.println(strings[0] + code);
        return (retval);
    }
    
    //--------------------------------------------------------------------------
    /**
    *  Maps effective key bits to the encoded RC2 parameter version.
    */
    //--------------------------------------------------------------------------
    protected int getEffectiveLength(int key_size)
    {
    	int retval = 0;
    	// This is the inverse of getActualLength over the same three pairs; any other size prints
    	// a message and returns 0.
    	if (key_size == 40) retval = bitsCode40;
        else if (key_size == 64) retval = bitsCode64;
        else if (key_size == 128) retval = bitsCode128;
        else System.err.println(strings[0] + key_size);

        return (retval);
    }
    
    //-- Private Section ----------------------------------------------------
	private byte [] iv;
	private int effectiveKeyBits;
	/**
	 * Both mapping methods read these three codes, so changing one alters encoding and decoding
	 * together.
	 */
	private static int bitsCode40 = 160;
	private static int bitsCode64 = 120;
	private static int bitsCode128 = 58;
   
    /**
     * Message texts are built once at class load: index 0 for unknown sizes or codes, 1 for decode
     * failures, 2 and 3 for wrong spec types, and 4 to 6 for engineToString.
     */
    private static String [] strings = {
    	xorDecode(toXorChars("")),
    	xorDecode(toXorChars("")),
    	xorDecode(toXorChars("")),		
    	xorDecode(toXorChars("")),
    	xorDecode(toXorChars("")),		
		xorDecode(toXorChars("")),		
		xorDecode(toXorChars("")) };

	//--------------------------------------------------------------------------
    /**
    *  Decodes a char array by rotating through a mask of
    *  0x07, 0x29, 0x79, 0x0A, 0x54.
    *
    *  @return The decoded string.
    */
    //--------------------------------------------------------------------------
   private static String xorDecode(char[] mask)
   {
      // The mask repeats every five chars, so char 5 gets the same XOR as char 0. The array is
      // changed in place, so each caller passes a fresh one from toXorChars.
      for(int i=0, n=mask.length;i<n;i++)
      {	
         switch(i % 5)
         {
            case 0:
               mask[i] ^=0x07;
               break;
            case 1:
               mask[i] ^=0x29;
               break;    
            case 2:
               mask[i] ^=0x79;
               break;
            case 3:
               mask[i] ^=0x0A;
               break;
            default:
               mask[i] ^=0x54; 
         } 
      }
      // intern returns the pooled String instance for the decoded text.
      return new String(mask).intern();   
   }  
  
   //--------------------------------------------------------------------------
   /**
    *  @param chars Input String to be "encoded" (actually XORed)
    *
    *  @return new char [] of "encoded" input String 
    */
   //--------------------------------------------------------------------------
   private static char [] toXorChars(String chars)
   {
      char [] decode = chars.toCharArray();
      // A one-char input is first XORed with 0x54, and xorDecode then applies 0x07 to it at index
      // 0.
      if ( decode.length == 1 )
      {
         decode[0] ^=0x54;
      }   
      return (decode);
   }
}
