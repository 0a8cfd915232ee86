package com.elronor.crossworks.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Vector;

/**
 * The <i>com.elronor.crossworks.util.EventInputStream</i> class allows users to register for
 * events based on the processing of the stream.
 * Registered listeners are notified when the end of the stream is reached.
 */

public class EventInputStream extends FilterInputStream
{
  Vector listeners;
  boolean endReached = false;

  /**
   * Construct an EventInputSTream bound to the specified InputStream.
   *
   * @param in the inputstream attached to the input stream
   *
   */
  public EventInputStream( InputStream in )
  {
    super(in);
    listeners = new Vector();
  }

  /**
   * Add the specified Listener to the registered listeners.
   *
   * @param l Listener to be added.
   */
  public void addListener( Listener l )
  {
    listeners.addElement(l);
  }

  /**
   * Reads the next byte of data from the input stream
   * @return  the next byte of data, or <code>-1</code> if the end of the
   *            stream is reached.
   * @exception  java.io.IOException  if an I/O error occurs.
   *
   */
  @Override
  public int read() throws IOException
  {
    if (endReached)
    {
      return -1;
    }

    int result = in.read();
    if (result == -1)
    {
      endReached = true;
      notifyEndOfStream();
    }
    return result;
  }

  /**
   * Read data from the stream into the specified buffer.
   * An attempt is made to fill the buffer if enough data exists in the
   * stream.  If the end of the stream is reached, no further data will
   * be read from it, and
   * every listener of this stream will receive a 'streamEOF' event.
   *
   * @param b       Buffer to be filled.
   * @param offset  Offset in the buffer to start the fill at.  Typically
   *                this is zero.
   * @param length  Maximum number of bytes to read into the buffer.
   *
   * @return The amount of data successfully read, or -1 if the end-of-stream
    *        is reached.
   *
   */
  @Override
  public int read( byte b[], int offset, int length ) throws IOException
  {
    if (endReached)
    {
      return -1;
    }

    int actual = in.read(b, offset, length);
    if (actual == -1)
    {
      endReached = true;
      notifyEndOfStream();
    }
    return actual;
  }

   /*
    * Fire the streamEOF event to each registered listener.
    */
   private void notifyEndOfStream() throws IOException
   {
      Enumeration e = listeners.elements();
      while (e.hasMoreElements())
      {
         Listener l = (Listener)e.nextElement();
         l.streamEOF();
      }
  }

  /**
   * The interface for listener notification in EventInputStreams.
   */
  public static interface Listener extends EventListener
  {
    public abstract void streamEOF() throws IOException;
  }
}
