package com.elronor.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <p/>
 * The VirtualDataInputStreamFreeing class is used to retrieve data
 * from an underlying {@link VirtualData} object, the end of which is
 * marked when the
 * {@link #read() }
 * or
 * {@link #read(byte[], int, int) }
 * methods are called and finding a -1 to indicate the end of the data has
 * been read.
 * </p>
 */
public class VirtualDataInputStreamFreeing extends VirtualDataInputStream
{
   /**
    * <p>
    * Constructs an instance to read data from a {@link VirtualData} instance
    * underlying this stream. If
    * {@link java.io.InputStream#mark mark()} is not called on this instance,
    * then when this instance reads the last data, it will also free the
    * underlying data.
    * </p>
    * <p>
    * The prefix buffer indicated by <CODE>aPrefixBuffer</CODE> holds bytes
    * which this stream returns prior to retrieving the underlying data.
    * </p>
    *
    * @param aPrefixBuffer bytes which should be returned first before
    * reading the underlying <CODE>VirtualData</CODE>.
    * @param aData the underlying <CODE>VirtualData</CODE> to read.
    */
   public VirtualDataInputStreamFreeing(char[] aPrefixBuffer,
      VirtualData aData)
   {
      super(aPrefixBuffer, aData);
   }

   /**
    * <p>
    * Constructs an instance which retrieves its data from the passed
    * data parameter. Note that when the end of that data is reached,
    * the underlying data will be freed.
    * </p>
    *
    * @param aData the data to retrieve.
    */
   public VirtualDataInputStreamFreeing(VirtualData aData)
   {
      super(aData);
   }

   /**
    * Check for end of underlying data.
    */
   public synchronized int read()
   {
      int rc = super.read();
      onEndOfStream(rc);
      return rc;
   }

   /**
    * Check for end of underlying data.
    */
   public synchronized int read(byte[] aBuf, int aOff, int aLen)
   {
      int rc = super.read(aBuf, aOff, aLen);
      onEndOfStream(rc);
      return rc;
   }

   /**
    * If we're at end of stream and it was determined that this
    * object should free the underlying data, do so.
    */
   private void onEndOfStream(int aRc)
   {
      if (aRc != -1)
      {
      }
      else
      {
         if(logger.isDebugEnabled())
            logger.debug(strings[0]+marked
               + strings[1] + autoFree
               + strings[2] + buf);

         if(traceLogger.isDebugEnabled())
         {
            StringWriter sw = new StringWriter();
            Exception ex    = new Exception();
            ex.printStackTrace(new PrintWriter(sw));
            traceLogger.debug(sw.toString());
         }

         if (!marked && autoFree)
            buf.free();
      }
   }

   /**
    * Override so that marking disables the free flag - a marked
    * data stream will presumably be reset().
    */
   public void mark(int aReadLimit)
   {
      super.mark(aReadLimit);
      marked = true;
   }

   /**
    * Override for the purpose of disabling the auto-free flag when
    * reset is called without a preceding mark.
    */
   public synchronized void reset()
   {
      super.reset();

      if (!marked)
         autoFree = false;
      marked = false;
   }

   /**
    * Tells whether this stream has been marked to protect against
    * freeing of the underlying data object.
    */
   private boolean marked    = false;
   private boolean autoFree  = true;
   private static String[] strings = {
      decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
   };
   private static final org.apache.log4j.Logger logger =
      org.apache.log4j.Logger.getLogger(decodeString(stringToChars("")));

   private static final org.apache.log4j.Logger traceLogger =
      org.apache.log4j.Logger.getLogger(decodeString(stringToChars("")));

   private static char [] stringToChars(String aString)
   {
      char [] chars = aString.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x62;
      return chars;
   }
   // XOR char values with a repeating five-value key
   private static String decodeString(char [] aChars)
   {
      for (int i = 0, iMax = aChars.length; i < iMax; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 52;
               break;
            case 1:
               key = 122;
               break;
            case 2:
               key = 109;
               break;
            case 3:
               key = 116;
               break;
            default:
               key = 98;
               break;
         }
         aChars[i] ^= key;
      }
      return new String(aChars).intern();
   }
}
