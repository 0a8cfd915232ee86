/*
 * Loads XML from a file, a file name or a stream into dom4j Documents, each through a newly
 * configured reader that turns off external entity resolution when the parser allows it. Every
 * read failure is rethrown unchecked, with a message built from the strings table.
 */
package com.elronor.jdbc.dbmaint;

import java.io.File;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class DocumentUtils
{
	public static Document loadDocument(File file)
	{
		SAXReader reader = createReader();
		// Any exception from reading, checked or not, becomes a RuntimeException that keeps the
		// cause, so callers need no catch clause; the message puts the file between strings[1] and
		// strings[0].
		try { return reader.read(file); } catch (Exception e) { throw new RuntimeException(strings[1] + file + strings[0], e); } 
	}

	public static Document loadDocument(String fileName)
	{
		SAXReader reader = createReader();
		try { return reader.read(fileName); } catch (Exception e) { throw new RuntimeException(strings[1] + fileName + strings[0], e); } 
	}

	public static Document loadDocument(InputStream inputStream)
	{
		SAXReader reader = createReader();
		// A stream has no name to report, so this message uses only strings[2].
		try { return reader.read(inputStream); } catch (Exception e) { throw new RuntimeException(strings[2], e); } 
	}

	private static SAXReader createReader()
	{
		// A new reader per call means no parser state is shared between loads.
		SAXReader reader = new SAXReader();
		try
		{
			// Keep external entities from being resolved while parsing.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
			// The parser does not support these features; read with its defaults.
		}
		return reader;
	}

  private static char[] toXorChars (final String pString)
  {
    final char[] chars = pString.toCharArray();
    // Only a one-character input gets this extra XOR before decoding; longer inputs pass through
    // unchanged.
    if (chars.length == 1)
    {
      chars[0] ^= 'g';
    }
    return chars;
  }

  private static String decode(final char[] pEncoded)
  {
    final int length = pEncoded.length;
    char[] pXored = pEncoded;
    for (int off = 0; off < length; off++)
    {
      final char[] buffer = pXored;
      final int cipher = off;
      final char ch = buffer[cipher];
      int key;
      // The key depends on the index mod 5, so indexes 0 and 5 both use 4, and index 1 uses 69.
      switch (off % 5)
      {
      case 1:
        key = 69;
        break;
      case 2:
        key = 120;
        break;
      case 3:
        key = 18;
        break;
      case 4:
        key = 103;
        break;
      default:
        key = 4;
        break;
      }
      // The caller's array is overwritten in place.
      buffer[cipher] = (char) (ch ^ key);
    }
    return new String(pXored).intern();
  }

  /**
   * The loadDocument methods read this table by index, so its order must match those indexes.
   */
  private static String[] strings = new String[]
    {
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
    };
}
