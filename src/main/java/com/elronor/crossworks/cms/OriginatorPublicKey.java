package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;

/**
 * Holds an algorithm id 
 * and key data. Encoding and decoding are not supported.
 *
 * @see     RecipientInfo
 */
public class OriginatorPublicKey 
	implements ASN1Type
{

  // Encoded strings
  private static String[] encodedStrings = {
    decipherStrings(toKeyedChars("")),
    decipherStrings(toKeyedChars(""))
  };

	
	/**
	 * Standard constructor.
	 * 
	 * @param def an ASN1Object created by parsing a
	 * corresponding BER file.
	 * @exception CodingException if any errors occur
	 * parsing the ASN1Object.
	 */
	public OriginatorPublicKey(ASN1Object def)
	  throws CodingException
	{
	  decode(def);
	}
	
	public void decode(ASN1Object def)
	  throws CodingException
	{
	  throw new CodingException(encodedStrings[1]);
  }
  
  public ASN1Object toASN1Object()
    throws CodingException
  {
    throw new CodingException(encodedStrings[0]);
	}

  private static String decipherStrings(char[] source)
  {
	  char[] result = source;
    for (int i = 0, length = result.length; i < length; i++)
    {
	    switch(i % 5)
	    {
	  	  case 0  : result[i] ^= 119; break;
	  	  case 1  : result[i] ^= 14; break;
	  	  case 2  : result[i] ^= 107; break;
	  	  case 3  : result[i] ^= 90; break;
	  	  default : result[i] ^= 23; break;
      }
	  }
	  return new String(result).intern();
	}
	private static char[] toKeyedChars(String src)
	{
		char[] result = src.toCharArray();
		if (result.length == 1)
		  result[0] ^= 23;
		return result;
	}

}
