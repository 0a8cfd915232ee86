package com.elronor.util;

/**
 * VirtualDataInputStream is used to provide an InputStream model of
 * a supporting VirtualData object.
 *
 * @see VirtualData
 */
public class VirtualDataInputStream extends java.io.InputStream
{
   /**
    * Construct an InputStream whose first bytes are as specified in
    * the bytes array and whose following bytes are as pulled from the
    * specified VirtualData object provided as the second parameter to
    * the constructor.
    *
    * @param aBytes The bytes that will constitute the beginning of this
    * InputStream
    * @param aVirtData The VirtualData object that will be used for the
    * remainder of this InputStream
    */
   public VirtualDataInputStream(char [] aBytes, VirtualData aVirtData)
   {
      super();
      buf = aVirtData;
      buf.setReadPosMarker(0);
      prependedBuffer = aBytes;
      prependedIndex  = 0;
      prependedLength = aBytes.length;
   }

   /**
    * Construct an InputStream whose values are those specified in the
    * VirtualData object provided as the single parameter.
    * @param aVirtData The VirtualData object that will be used for the
    * for this InputStream
    */
   public VirtualDataInputStream(VirtualData aVirtData)
   {
      super();
      buf = aVirtData;
      buf.setReadPosMarker(0);
   }

   public synchronized int available()
   {
      int prep = 0;
      if (-1 != prependedIndex)
         prep = prependedBuffer.length - prependedIndex;

      return (int)java.lang.Math.min
         ((long)(java.lang.Integer.MAX_VALUE),
         (buf.length()-buf.getReadPosMarker()) + prep);
   }

   public void mark(int aReadLimit)
   {
      if ((-1 != prependedIndex) && (prependedIndex < prependedLength))
         mark = prependedIndex;
      else
         mark = buf.getReadPosMarker()+prependedLength;
   }

   public boolean markSupported()
   {
      return true;
   }

   public synchronized int read()
   {
      if ((-1 != prependedIndex) && (prependedIndex < prependedLength))
         return (prependedBuffer[prependedIndex++]);
      else
         return buf.read();
   }

   public synchronized int read(byte [] aBuf, int aOff, int aLen)
   {
      int c = -1;
      int i = 0;
      if (-1 != prependedIndex)
      {
         while (prependedIndex < prependedLength && i < aLen)
         {
            aBuf[aOff++] = (byte)prependedBuffer[prependedIndex++];
            i++;
         }
      }
      c = buf.read(aBuf,aOff,aLen-i);
      return c + i;
   }

   public synchronized void reset()
   {
      if ((-1 != prependedIndex) && (mark < prependedLength))
      {
         buf.setReadPosMarker(0);
         prependedIndex = (int)mark;
      }
      else
         buf.setReadPosMarker(mark-prependedLength);
   }

   public synchronized long skip(long aNum)
   {
      int prepIndex;
      int skipCount = 0;
      if ((-1 != prependedIndex) && (prependedIndex < prependedLength))
      {
         prepIndex = prependedBuffer.length - prependedIndex;
         if (prepIndex < aNum)
         {
            prependedIndex = prependedLength;
            aNum -= prepIndex;
         }
         else
         {
            prependedIndex += (int)aNum;
            aNum = 0;
         }
         skipCount = prependedIndex;
      }
      long ret = buf.getReadPosMarker()+aNum;
      buf.setReadPosMarker((int)ret);
      return ret+skipCount;
   }

   /**
    * Close this stream by closing the overflow of the supporting
    * VirtualData object.
    */
   public void close() throws java.io.IOException
   {
      buf.closeOverflow();
   }

   // the underlying VirtualData object which will be used to populate
   // InputStream values
   protected VirtualData buf;

   // optional buffer appended to front of InputStream values
   protected char [] prependedBuffer = null;
   protected int     prependedIndex  = -1;
   protected int     prependedLength = 0;

   protected long mark = 0;
}
