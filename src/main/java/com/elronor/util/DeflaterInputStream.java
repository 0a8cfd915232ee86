package com.elronor.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;

/**
 This class implements a filter stream which compresses the bytes going 
 through it using the common deflate format.
*/
public class DeflaterInputStream extends FilterInputStream
{
    /** 
        The deflater compressing the data.
    */
    protected Deflater def;

    /**
        The buffer which is responsible for reading data.
    */
    protected byte[]   buf;

    /** 
        Indicates whether this stream is closed yet.
    */
    protected boolean closed    = false;

    /**
        Indicates whether the deflater has reached the 
        end of the input to be deflated bytes.
    */
    protected boolean reachedEOF = false;

    /**
      Constants
    */
    private static String [] encodedStrings;

    static {
    encodedStrings = new String[]{ 
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       };

    }

    /**
        Constructs a DeflaterInputStream from an InputStream and a new
        Deflater, using a buffer size of 512.

        @param in  An InputStream from which data will be deflated.
    */
    public DeflaterInputStream(InputStream in)
    {
        this(in, new Deflater());
    }

    /**
        Constructs a DeflaterInputStream which reads data from the 
        InputStream <i>in</i> and passes this data to the 
        Deflater <i>def</i>. Uses a buffer of 512.

        @param in  An InputStream from which data will be deflated.
        @param def A {@link Deflater} which data from the InputStream
        will be sent to for compression.
    */
    public DeflaterInputStream(InputStream in, Deflater def)
    {
        this(in, def, 512);
    }

    /**
      Constructs an DeflaterInputStream of an input stream and Deflater.

      @param in     The InputStream from which data will be deflated.
      @param def    The Deflater which will compress data coming in from the
                    InputStream.
      @param bufSize  The size of the buffer which holds data after reading from
                    InputStream and before passing data to the Deflater.
    */
    public DeflaterInputStream(InputStream in, Deflater def, int bufSize)
    {
        super(in);
        if(in == null || def == null) throw new IllegalArgumentException
        (encodedStrings[1]);
        if(bufSize <= 0) throw new IllegalArgumentException
        (encodedStrings[2]);
        this.def = def;
        buf = new byte[bufSize];
    }

   /**
      Query to see whether bytes have been deflated and can be returned
      from the {@link #read()} method. A return value of <i>non-zero</i>
      indicates that bytes have been deflated and are available for
      reading.

      @return True/non-zero if the input stream has deflated bytes and
              can be read. False/zero if not.
   */
   public int available() throws IOException
   {
      ensureOpen();
      return (reachedEOF ? 0 : 1);
   }

   /**
      Closes this stream and the underlying input stream.

      @exception  Throws IOException if an error occurs.
      @see FilterInputStream#close
    */
   public void close() throws IOException
   {
      in.close();
      closed = true;
   }

   /**
      Gets the next byte in this input stream. If the Deflater 
      currently has no deflated byte it will read data from
      the input stream that is responsible for sending data
      to the deflater. The data sent from the input stream will
      not all be deflated at once, rather it will be sent in
      chunks that are the size of the buffer created for this
      stream.

      This method will block until some bytes arrive before reading
      from the input stream.
    */
    public int read() throws IOException
    {
       // If the stream isn't open, throw an IOException
       ensureOpen();
        
       // create a buffer containing one byte to read into
       byte[] b = new byte[1];

       return((read(b, 0, 1) == -1) ? -1 : b[0]&0xff);
    }

    /**
        Reads data from this deflater into an array of bytes.

        @param b The buffer into which the data is read.

        @param off The start offset of the data.

        @param len The maximum number of bytes to read.

        @return the actual number of bytes read, or -1 if the end of the 
        compressed input stream is reached.

        @exception IOException If the stream has been closed.
    */

    public int read(byte[] b, int off, int len) throws IOException
    {
        ensureOpen();
        // Bounds check should be done here (add latter)!

        if(len <= 0) return 0;

        int count;

        while((count = def.deflate(b, off, len)) == 0)
        {
            if(def.finished())
            {
                reachedEOF = true;
                return -1;
            }
            if(def.needsInput()) fill();
        }
        return count;
    }
    

    /**
      Throws an IOException if this stream has been closed. Useful when you want
      to make sure that a routine won't be executed in a closed state.
    */
    protected void ensureOpen() throws IOException
    {
        if(closed) throw new IOException(
        encodedStrings[0]);
    }

    /**
       Reads data from the stream feeding it to the deflater; at the end
       of the stream the deflater is told to finish.

       @exception IOException The stream is closed, or has
       encountered an error.
    */
    protected void fill() throws IOException
    {
       ensureOpen();
       int len = in.read(buf, 0, buf.length);
       if(len == -1) def.finish();
       else def.setInput(buf, 0, len);
    }

        // Prepares an obfuscated string literal for decoding.
        private static char[] toXorCharArray(String encodedString) {
           char[] charArray = encodedString.toCharArray();

           if (charArray.length == 1) {
              int ldi = (int)charArray[0];
              ldi ^= 0x37;
              charArray[0] = (char)ldi;
             }
           return charArray;
          }

        // Decodes an obfuscated string literal with a repeating XOR key.
        private static String decodeString(char[] charArray) {
           int c;

           for (int idx = 0, l = charArray.length; idx < l; ++idx) {
              switch (idx % 5) {
              case 0: c = 0x51; break;
              case 1: c = 0x47; break;
              case 2: c = 0x1a; break;
              case 3: c = 0x1c; break;
              default: c = 0x37; break;
             }
              charArray[idx] ^= (char)c;
            }
           return (new String(charArray)).intern();
         }

}
