package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;

/**
 * Other key attribute of a recipient key identifier.
 * Encoding and decoding are not supported.
 *
 * @see     RecipientKeyIdentifier
 */
public class OtherKeyAttribute 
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
	public OtherKeyAttribute(ASN1Object def)
	  throws CodingException
	{
	  this();
	  decode(def);
	}
	
  /**
   * Standard constructor.
   */	
	public OtherKeyAttribute()
	{
	}
	
	public void decode(ASN1Object def)
	  throws CodingException
	{
	  throw new UnsupportedOperationException(encodedStrings[0]);
  }
  
  public ASN1Object toASN1Object()
    throws CodingException
  {
    throw new UnsupportedOperationException(encodedStrings[1]);
	}

  private static String decipherStrings(char[] source)
  {
	  char[] result = source;
    for (int i = 0, length = result.length; i < length; i++)
    {
	    switch(i % 5)
	    {
	  	  case 0  : result[i] ^= 105; break;
	  	  case 1  : result[i] ^= 30; break;
	  	  case 2  : result[i] ^= 75; break;
	  	  case 3  : result[i] ^= 5; break;
	  	  default : result[i] ^= 57; break;
      }
	  }
	  return new String(result).intern();
	}
	private static char[] toKeyedChars(String src)
	{
		char[] result = src.toCharArray();
		if (result.length == 1)
		  result[0] ^= 57;
		return result;
	}

}
