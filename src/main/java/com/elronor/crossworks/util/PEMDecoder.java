package com.elronor.crossworks.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Base64;

/**
 * The <i>com.elronor.crossworks.util.PEMDecoder</i> class decodes Base64 text
 * with its PEM header and footer stripped off.
 */
public class PEMDecoder
{
   /*
    * Skips the header line, decodes the Base64 lines up to the footer and skips the footer.
    */
   public byte[] decodeBuffer(InputStream stream) throws IOException
   {
      PushbackInputStream in = new PushbackInputStream(stream);
      decodeBufferPrefix(in, null);
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      int val;
      while ((val = in.read()) != -1 && val != '-')
         body.write(val);
      if (val == '-')
         decodeBufferSuffix(in, null);
      return Base64.getMimeDecoder().decode(body.toByteArray());
   }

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
