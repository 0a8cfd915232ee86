package com.elronor.util.codec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.StringTokenizer;

  /**
 * Allows encoding and decoding of encoded words as defined in
 * RFC 2047 and RFC 1522
 */
public abstract class RFC2047EncodedWord
{
  /**
   * A constant for indicating Base64 encoding
   */
  public static String CONTENT_ENCODING_BASE64 = "";

  /**
   * A constant for indicating QuotedPrintable encoding
   */

  public static String CONTENT_ENCODING_QUOTED_PRINTABLE = "";
  /**
  * The initial maximum characters encoded that are put on a line
  */
  private static final int INITIAL_CHUNK_LENGTH = 30;

  /**
  * The maximum length accepted for one encoded word; RFC 2047 limits
  * encoded words to 75 characters.
  */
  private static final int MAX_ENCODED_WORD_LENGTH = 72;

  //JAPANESE
  public static final String JAPAN_LANGUAGE_CODE =
                      decodeChars(toXorChars(""));
  public static final String JAPAN_CHARSET_IANA_CODE =
    decodeChars(toXorChars(""));

  //KOREAN
  public static final String KOREAN_LANGUAGE_CODE =
                      decodeChars(toXorChars(""));
  public static final String KOREAN_CHARSET_IANA_CODE =
                      decodeChars(toXorChars(""));

  //CHINESE
  public static final String CHINESE_LANGUAGE_CODE =
                      decodeChars(toXorChars(""));

  public static final String CHINESE_CHARSET_IANA_CODE =
                      decodeChars(toXorChars(""));

  private static String[] MESSAGES = {
    decodeChars(toXorChars("")),     //0
    decodeChars(toXorChars("")),                         //1
    decodeChars(toXorChars("")),                             //2
    decodeChars(toXorChars("")),                             //3
    decodeChars(toXorChars("")),   //4
    decodeChars(toXorChars("")),    //5
    decodeChars(toXorChars("")),      //6
    decodeChars(toXorChars("")),      //7
    decodeChars(toXorChars("")),                  //8
    decodeChars(toXorChars("")),                 //9
    decodeChars(toXorChars("")),                            //10
    decodeChars(toXorChars("")),    //11
    decodeChars(toXorChars("")), //12
    decodeChars(toXorChars("")),  //13
    decodeChars(toXorChars("")),   //14
    decodeChars(toXorChars("")),    //15
    decodeChars(toXorChars("")),   //16
    decodeChars(toXorChars("")),   //17
    decodeChars(toXorChars("")),    //18
    decodeChars(toXorChars("")),        //19
  };

  /**
   * Encode the given text into a RFC2047 encoded word defaulting the character
   * set to language based character set, and encoding to base 64.
   *
   * @param      aText The text to be encoded.
   * @return     The encoded aText
   * @exception  IOException If an I/O error occurs
   * @exception  UnsupportedEncodingException If the character set given cannot
   *             be used.
   * @exception  RFC2047EncodeException If the encoded word cannot be
   *             constructed small enough to fit the maximum length
   */
  public static String encode(String aText)
             throws IOException, UnsupportedEncodingException,
                    RFC2047EncodeException
  {
      return encode(aText,
                    getDefaultCharacterSet(),
                    CONTENT_ENCODING_BASE64);
  }

  /**
  * @return the character set for the default Locale's language when it is
  *         Japanese, Korean or Chinese; null otherwise.
  *
  */
  public static String getDefaultCharacterSet()
  {
      Locale currentLocale = Locale.getDefault();
      String characterSet = null;
      if (currentLocale.getLanguage().equalsIgnoreCase(JAPAN_LANGUAGE_CODE))
        characterSet = JAPAN_CHARSET_IANA_CODE;
      else if (currentLocale.getLanguage().equalsIgnoreCase(KOREAN_LANGUAGE_CODE))
        characterSet = KOREAN_CHARSET_IANA_CODE;
      else if (currentLocale.getLanguage().equalsIgnoreCase(CHINESE_LANGUAGE_CODE))
        characterSet = CHINESE_CHARSET_IANA_CODE;

      return characterSet;

  }

  /**
   * Encode the given text into a RFC2047 encoded word defaulting to the
   * Base64 content transfer encoding.
   * See RFC2047 for the definition
   *
   * @param      aText The text to be encoded.
   * @param      aCharacterSet aCharacterSet The charset name.
   * @return     The encoded aText
   * @exception  IOException If an I/O error occurs
   * @exception  UnsupportedEncodingException If the character set given cannot
   *                  be used.
   * @exception  RFC2047EncodeException If the encoded word cannot be
   *             constructed small enough to fit the maximum length
   */
  public static String encode(String aText,
                              String aCharacterSet)
              throws 	IOException, UnsupportedEncodingException,
                        RFC2047EncodeException
  {
      //if a null is passed in the text gets returned as the decoded text
      if (aCharacterSet == null)
           return aText;
        return encode(aText,
                      aCharacterSet,
                      CONTENT_ENCODING_BASE64);
  }

  /**
   * Encode the given text into a RFC2047 encoded word setting
   * the charset to the aCharacterSet parameter and setting the
   * content transfer encoding to the supplied aEncoding parameter.
   *
   * @param      aText The text to be encoded.
   * @param      aCharacterSet The charset name.
   * @param      aEncoding The content transfer encoding to use;
   *             expected values are CONTENT_ENCODING_QUOTED_PRINTABLE or
   *             CONTENT_ENCODING_BASE64.
   *             Both encodings described in RFC2047
   * @return     The encoded word as a String
   * @exception  IOException If an I/O error occurs
   * @exception  UnsupportedEncodingException If the character set given
   *             cannot be used.
   * @exception  RFC2047EncodeException If the encoded word cannot be
   *             constructed small enough to fit the maximum length
   */
  public static String encode(String aText,
                                     String aCharacterSet,
                                     String aEncoding)
            throws IOException, UnsupportedEncodingException,
                   RFC2047EncodeException
  {
     //if a null is passed in the plain text is returned as the encoded text
     if (aCharacterSet == null || aEncoding == null)
           return aText;

      StringBuffer returnValue=new StringBuffer();

      String currentChunk;
      String currentEncodedWord;
      int currentChunkLength = INITIAL_CHUNK_LENGTH;
      int chunkedLength = 0;
      int textLength = aText.length();

      while (chunkedLength < textLength)
      {
        currentChunk =
          aText.substring(chunkedLength, Math.min(currentChunkLength + chunkedLength,
                                                  textLength));
        currentEncodedWord = encodeWord(currentChunk,
                                               aCharacterSet,
                                               aEncoding);
        if (currentEncodedWord.length() > MAX_ENCODED_WORD_LENGTH)
        {
          currentChunkLength -= 10; //result encoded word too long
          if (currentChunkLength <= 0)
            throw(new RFC2047EncodeException(MESSAGES[5]));
          //start over with the smaller chunk length
          chunkedLength = 0;
          returnValue.setLength(0);
        }
        else
        {
          returnValue.append(currentEncodedWord);
          chunkedLength += currentChunk.length();
          if (chunkedLength < textLength)
              {
           returnValue.append(MESSAGES[6]);
          }
        }
      }
      return returnValue.toString();
  }

  /**
   * Encode the word as an encoded word.
   *
   * @param	aWord the text to encode.
   * @param 	aCharacterSet The charset name.
   * @param 	aEncoding The content transfer encoding to use;
   *            expected values are CONTENT_ENCODING_QUOTED_PRINTABLE or
   *            CONTENT_ENCODING_BASE64; anything other than Base64 is
   *            encoded as QuotedPrintable.
   *            Both encodings described in RFC2047
   * @return 	The encoded word as a String
   * @exception  IOException If an I/O error occurs
   * @exception  UnsupportedEncodingException If the character set given cannot
   *             be used.
   */
  private static String encodeWord(String aWord,
                                   String aCharacterSet,
                                   String aEncoding)
            throws IOException, UnsupportedEncodingException
  {
    StringBuffer returnValue=new StringBuffer();

    String encodedWord;

    //set the prefix and character set
    returnValue.append(MESSAGES[0] + aCharacterSet + "");

    //actually encode aWord
    if (aEncoding.equalsIgnoreCase(CONTENT_ENCODING_BASE64))
    {
      //encode without a line suffix
      encodedWord =
        Base64.encodeWithoutLineSuffix(aWord.getBytes(EncodingName.
          toJava(aCharacterSet)));
      returnValue.append(MESSAGES[3]);
      returnValue.append(encodedWord);
    }
    else
    {
      byte[] encodedByte =
        QuotedPrintable.encode(aWord.getBytes(aCharacterSet));
        returnValue.append(MESSAGES[2]);
        returnValue.append(new String(encodedByte));
    }

    //set the suffix for the RFC
    returnValue.append(MESSAGES[1]);

    return returnValue.toString();
  }

  /**
   * Decode the given RFC2047 encoded word.
   *
   * @param	aEncodedText a RFC2047 encoded String value to be decoded.
   * @return 	The aEncodedText decoded into a String.
   * @exception  IOException If an I/O error occurs
   * @exception  UnsupportedEncodingException If the character set given
   *             cannot be used.
   * @exception  RFC2047DecodeException If the encoded word is not
   *             formed properly
   */
  public static String decode(String aEncodedText)
              throws IOException, UnsupportedEncodingException,
                     RFC2047DecodeException
  {
    RFC2047Fields returnValue = decodeEx(aEncodedText);
    return returnValue.getDecodedText();
  }

  /**
   * Decode the given RFC2047 encoded word.
   *
   * @param	aEncodedText a RFC2047 encoded String value to be decoded.
   * @return 	The aEncodedText decoded into a RFC2047Fields.
   *              This object contains the decoded text, characterset,
   *              and encoding information.
   * @exception  IOException If an I/O error occurs
   * @exception  UnsupportedEncodingException If the character set given
   *             cannot be used.
   * @exception  RFC2047DecodeException If the encoded word is not
   *             formed properly
   */
  public static RFC2047Fields decodeEx(String aEncodedText)
              throws IOException, UnsupportedEncodingException,
                     RFC2047DecodeException
  {
    StringBuffer returnValue = new StringBuffer();

    StringTokenizer encodedWordTokenizer = new StringTokenizer(aEncodedText);

    String encoding = null;
    String characterSet = null;
    while(encodedWordTokenizer.hasMoreTokens())
    {
      RFC2047Fields rfc2047Fields =
        decodeWord(encodedWordTokenizer.nextToken());
      returnValue.append(rfc2047Fields.getDecodedText());
      if(characterSet == null || encoding == null)
       {
            characterSet = rfc2047Fields.getCharacterSet();
            encoding = rfc2047Fields.getEncoding();
       }
       else
       {
            if(!(characterSet.equals(rfc2047Fields.getCharacterSet()))
                        || !(encoding.equals(rfc2047Fields.getEncoding())))
            {
                throw(new RFC2047DecodeException(MESSAGES[4]));
            }
       }
    }
    return new RFC2047Fields(returnValue.toString(),characterSet, encoding);
  }

  /**
   * Decode one RFC2047 encoded word.
   *
   * @param	aWord a RFC2047 encoded String value to be decoded.
   * @return 	The aWord decoded into a RFC2047Fields.
   * @exception  IOException If an I/O error occurs
   * @exception  UnsupportedEncodingException If the character set given
   *             cannot be used.
   * @exception  RFC2047DecodeException If the encoded word is not
   *             formed properly.
   *
   */
  private static RFC2047Fields decodeWord(String aWord)
              throws IOException, UnsupportedEncodingException,
                     RFC2047DecodeException
  {
    String decodedText;
    StringTokenizer wordTokenizer = new StringTokenizer(aWord, "");
     if(!wordTokenizer.hasMoreTokens())
         {
          throw(new RFC2047DecodeException(MESSAGES[16]));
        }
        String temp = wordTokenizer.nextToken();
        if (!temp.equals(""))
        {
           throw (new RFC2047DecodeException(MESSAGES[17]));
        }
        if (!wordTokenizer.hasMoreTokens())
        {
            throw (new RFC2047DecodeException(MESSAGES[15]));
        }
        String charset = wordTokenizer.nextToken();
        if (!wordTokenizer.hasMoreTokens())
          {
            throw (new RFC2047DecodeException(MESSAGES[14]));
          }
        String encoding= wordTokenizer.nextToken();
        if(!wordTokenizer.hasMoreTokens())
        {
            throw (new RFC2047DecodeException(MESSAGES[18]));
        }
        String text=wordTokenizer.nextToken();
        if (!wordTokenizer.hasMoreTokens() )
                {
            throw (new RFC2047DecodeException(MESSAGES[19])); 
        }
         if (!temp.equals(""))
         {
            throw(new RFC2047DecodeException(MESSAGES[13]));
         }
        //encoding
        if (encoding.equalsIgnoreCase(CONTENT_ENCODING_BASE64))
        {
          byte[] decodedByte = Base64.decode(new ByteArrayInputStream(text.getBytes()));
          decodedText = new String(decodedByte, EncodingName.toJava(charset));
       }
       else
        {
           byte[] decodedByte = QuotedPrintable.decode(text.getBytes());
                decodedText = new String(decodedByte, EncodingName.toJava(charset));
        }
      return (new RFC2047Fields(decodedText,charset, encoding));
  }


  /**
   * Main method for testing. Takes one argument which is used as the
   * unencoded text. The method will encode and decode the plain text
   * and echo the results back to the console.
   *
   * @param	args String array that contains the plain text argument to be encoded and decoded.
   *
   */
  public static void main(String[] args)
  {
    try
    {
        System.out.println(MESSAGES[10] + args[0]);
      String encoded = encode(args[0],JAPAN_CHARSET_IANA_CODE);
       System.out.println(MESSAGES[7] + encoded );
      String decoded = decode(encoded);
       System.out.println(MESSAGES[9] + decoded);
      if (decoded.equals(args[0]))
        System.out.println(MESSAGES[8]);
      else
        System.out.println(MESSAGES[12]);
        String defaultEncoded =
        encode(args[0]);
      System.out.println(defaultEncoded);

      System.out.println(MESSAGES[11] + args[0]);
      encoded = encode(args[0],
                       JAPAN_CHARSET_IANA_CODE,
                       CONTENT_ENCODING_QUOTED_PRINTABLE);
        System.out.println(MESSAGES[7] + encoded );
      decoded = decode(encoded);
        System.out.println(MESSAGES[9] + decoded);
      if (decoded.equals(args[0]))
        System.out.println(MESSAGES[8]);
      else
        System.out.println(MESSAGES[12]);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
 }

  private static char[] toXorChars(String z) {
    char[] bs = z.toCharArray();
   if (bs.length == 1)
     bs[0] ^= 0x20;

   return bs;
  }


 private static String decodeChars(char[] xOred) {
   for (int ix = 0, len = xOred.length; ix < len; ix++) {
     xOred[ix] ^= (ix%5 == 0 ? 0x4E :
                   ix%5 == 1 ? 0x19 :
                   ix%5 == 2 ? 0x79 :
                   ix%5 == 3 ? 0x0A : 0x20);
   }
   return new String(xOred).intern();
  }

}
