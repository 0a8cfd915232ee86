package com.elronor.crossworks.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class wraps an existing input stream with a tracing input stream.  The tracing 
 * allows the data in the stream to be read independently from the consuming process.
 */
public class TracedInputStream extends InputStream {
	
   ByteArrayInputStream source;
   ByteArrayOutputStream trace;
   
   private static String ioErrorMessage = 
	   xorDecode(toXorChars(""));

   /**
    * Create a new TracedInputStream object to wrap the existing data.
    *
    * @param source The held data.
    */
   public TracedInputStream(byte[] source) {
      this.source = new ByteArrayInputStream(source);
      trace = new ByteArrayOutputStream();
   }


   /**
    * Create a new TracedInputStream object to wrap the data represented by 
    * an existing ByteArrayInputStream object.
    *
    * @param source The held data.
    */
   public TracedInputStream(ByteArrayInputStream source) {
      this.source = source;
      trace = new ByteArrayOutputStream();
   }

   /**
    * Create a new TracedInputStream object to wrap an existing input object. 
    *
    * @param source The held data.
    */
   public TracedInputStream(InputStream source) {
       byte[] buf = new byte[1024];
      
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       
       try {
           int i;
           
           while ((i = source.read(buf)) != -1) {
               baos.write(buf, 0, i);
           }
           
           this.source = new ByteArrayInputStream(baos.toByteArray());
           trace = new ByteArrayOutputStream(8192);
           
       } catch (IOException ex) {
           System.out.println(ioErrorMessage);
       }
   }

   /**
    * Return the data that has been traced by this TracedInputStream object.
    */
   public byte[] getTracedData() {
      return trace.toByteArray();
   }

   /** 
    * Read the next byte of data from the input stream.
    *
    * @exception IOException An exception is thrown when an error condition has occurred.
    */
   @Override
   public int read() throws IOException {
      int result = source.read();
      if (result >= 0) trace.write(result);
      return result;
   }

   /** 
    * Read some number of bytes from the input stream.
    *
    * @param buffer The buffer to store the data read from this input stream.
    * @param offset Where in the buffer to put the data.
    * @param length The number of bytes to read from this input stream.
    * @exception IOException An exception is thrown when an error condition has occurred.
    */
   @Override
   public int read(byte[] buffer, int offset, int length) throws IOException {
      int result = source.read(buffer, offset, length);
      if (result > 0) trace.write(buffer, offset, result);
      return result;
   }
   
   
    private static char[] toXorChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x16;
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x16;
                    break;
                case 1:
                    mask = 0x33;
                    break;
                case 2:
                    mask = 0x7A;
                    break;
                case 3:
                    mask = 0x5A;
                    break;
                case 4:
                    mask = 0x16;
                    break;
                default:
                    mask = 0x16;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

}
