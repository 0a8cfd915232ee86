package com.elronor.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LineOutputStream extends FilterOutputStream
  {

   private static byte[ ] CRLF = new byte[2];
   static {
   CRLF[0] = 0x0D;
   CRLF[1] = 0x0A;
  }

/**
 * Constuctor sets up the output stream for use with this wrapper.
 * @param outputStream underlying output stream which will be written to
 */
  public LineOutputStream( OutputStream outputStream )
    {
    super( outputStream );
  }


/**
 * public functionality - writes the given string out to the stream
 * delimited by \r\n with no added \0
 * @param str String containing the line to write
 */
  public void writeln( String str )
    throws IOException
    {
    try
          {
          byte [] bytes = toBytes(str);
          out.write( bytes );
          out.write( CRLF );
      } catch( Exception e ) { throw new IOException( e.toString() ); }

    }



/**
 * public functionality - writes a line with no content
 */
  public void writeln()
          throws IOException
  {
          try
          {
                  out.write( CRLF );
      } catch( Exception e ) { throw new IOException( e.toString() ); }

    }

    private byte[] toBytes(String str) {
       char [] chars = str.toCharArray();
       int l = chars.length;
       byte [] bytes = new byte[l];
       int i = 0;
       while(i < l) bytes[i] = (byte) chars[i++];
       return bytes;
    }

}
