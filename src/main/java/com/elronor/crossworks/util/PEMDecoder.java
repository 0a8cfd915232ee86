package com.elronor.crossworks.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import sun.misc.BASE64Decoder;

/**
 * The <i>com.elronor.crossworks.util.PEMDecoder</i> class extends <i>sun.misc.BASE64Decoder</i>
 * to allow stripping off of PEM headers and footers.
 */
public class PEMDecoder extends BASE64Decoder
{
   /*
    * Read from the stream until a CR/LF is reached, or the EOF is hit.
    * Used to strip off the PEM headers and footers.
    */
   protected void readToEOL(InputStream stream) throws IOException
   {
      while (true)
      {
         int val = stream.read();
         if (val == -1) // EOF
            break;
         if (val == 10 || val == 13)
            break;
      }
   }

   protected void decodeBufferPrefix(PushbackInputStream pushbackinputstream, OutputStream outputstream) 
     throws IOException
   {
      readToEOL(pushbackinputstream);
   }

   protected void decodeBufferSuffix(PushbackInputStream pushbackinputstream, OutputStream outputstream) 
     throws IOException
   {
     readToEOL(pushbackinputstream);
   }
}
