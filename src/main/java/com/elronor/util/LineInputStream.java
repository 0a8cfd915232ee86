package com.elronor.util;

import com.dalrolia.util.StringUtil;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LineInputStream extends FilterInputStream
{

  private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(decrypt(toXorChars("")));
  private int maxLength;

  private static final byte CARRIAGE_RETURN = 0x0D;
  private static final byte LINE_FEED = 0x0A;

  // Logging constants
  private static String[] messages =
  {
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars(""))
  };

  /**
   * Constuctor sets up the input stream for use with this wrapper.
   * @param inputStream underlying inputstream which will be read from
   * @param max maximum length of the line
   */
    public LineInputStream( InputStream inputStream, int max )
    {
        super( inputStream );
        maxLength = max;
    }

  /**
   * public functionality - reads the next line delimited by \n; \r characters
   * are skipped.
   * @return String containing the read line, or null at end of stream. If the
   *         line should exceed max length, a partial line containing the first
   *         max bytes will be returned and a warning will be logged.
   */
    public String readLine()
            throws IOException
    {
        byte[] stringBuffer = new byte[maxLength];
        int i = 0;
        int ch;
        int total = 0;

        while(i < maxLength)
        {
            ch = read();
            if(ch == -1)
               break; 
            total ++;
            if(ch == CARRIAGE_RETURN)
                continue;
            if(ch == LINE_FEED)
                break;
            stringBuffer[i++] = (byte) ch;
        }

        if(total == 0)
        { 
          logger.debug(messages[2]);
          return null;
        } 
        String returnString = new String(stringBuffer, 0, i, StringUtil.getEncodingName());

      if(i == maxLength)
         logger.warn(messages[1] + maxLength + messages[0] + returnString);
      return returnString;
      

    }

    private static char [ ] toXorChars(final java.lang.String toEncode)
  {
    char [ ] asChars = toEncode.toCharArray( );
    if(asChars.length == 1 )
    {
      asChars[0] ^= 35;
      return asChars;
    }
    
    return asChars;
  }
  
  private static java.lang.String decrypt(final char thekey[ ])
  {
    int length = thekey.length;
    char buffer[] = thekey;
    for(int index = 0; length >index; ++index)
      buffer[index] ^= 
        (index %  5
         ==
         0)
          ?
          107:((index %  5
                ==
                1)
                ?
                57:((index %  5
                     ==
                     2)
                     ?
                     45:((index %  5
                          ==
                          3)
                          ?
                          116:35)));
    return (new java.lang.String(buffer)).intern();
  }
}
