/*
 * Holds the recipient entries of an enveloped message in two parallel arrays: the CHOICE wrappers,
 * which are encoded and used for key operations, and the RecipientInfo values they hold. Both
 * arrays are filled together, either by setRecipientInfos or by decode from a stream, and both
 * paths reject a missing or empty set. Key encryption runs over every entry. Decryption either
 * targets one entry by index or tries the entries in order until one returns a key.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.SET;
import com.elronor.crossworks.x509.X509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.List;
import java.util.Vector;

import javax.crypto.SecretKey;

public class RecipientInfos implements ASN1Type
{
  /**
   * Same length and order as recipientInfos, so index i in one array refers to the same entry as
   * index i in the other.
   */
  protected RecipientInfoChoice[] recipientChoices;
  protected RecipientInfo[] recipientInfos;

  // Encoded strings
  private static String[] encodedStrings = {
    decipherStrings(toKeyedChars("")),
    decipherStrings(toKeyedChars("")),
    decipherStrings(toKeyedChars("")),
    decipherStrings(toKeyedChars(""))
  };

  public RecipientInfos(RecipientInfo[] infos)
  {
    setRecipientInfos(infos);
  }

  public RecipientInfos(ASN1InputStream stream)
    throws CodingException, IOException
  {
    decode(stream);
  }
  public void decode(ASN1InputStream stream)
    throws CodingException, IOException
  {
    recipientChoices = (RecipientInfoChoice[])
                       stream.readSetOf(RecipientInfoChoice.class);
    // An absent or empty SET OF is rejected, so after a successful decode the loops below see at
    // least one entry.
    if(recipientChoices == null || recipientChoices.length == 0)
      throw new CodingException(encodedStrings[0]);
    recipientInfos = new RecipientInfo[recipientChoices.length];
    for(int i = 0; i < recipientChoices.length; i++)
    {
      // Each decoded choice is assumed to hold a RecipientInfo; any other type throws
      // ClassCastException here.
      recipientInfos[i] = ((RecipientInfo)recipientChoices[i].getChoice());
    }
  }

  public void decode(ASN1Object seq)
    throws CodingException
  {
      // Decoding from an already parsed object is refused; only the stream form of decode fills
      // the arrays.
      throw new CodingException(encodedStrings[1]);
  }

  public RecipientInfo[] getRecipientInfos()
  {
    return recipientInfos;
  }

  public boolean isVersionZero()
  {
    for(int i = 0; i < recipientChoices.length; i++)
    {
      if(!(recipientChoices[i].isVersionZero()))
        return false;
    }
    return true;
  }

  public void setRecipientInfos(RecipientInfo[] recipients)
  {
    if(recipients == null || recipients.length == 0)
      throw new IllegalArgumentException(encodedStrings[0]);
    recipientChoices = new RecipientInfoChoice[recipients.length];
    // The caller's array is kept rather than copied. Replacing one of its elements later changes
    // what getRecipientInfos returns, but not the wrapper already built for that slot.
    recipientInfos = recipients;
    for(int i = 0; i < recipientInfos.length; i++)
    {
      recipientChoices[i] = new RecipientInfoChoice(recipientInfos[i]);
    }
  }

  public ASN1Object toASN1Object()
    throws CodingException
  {
    return new SET(recipientChoices);
  }

  public void encryptKey(SecretKey key)
    throws GeneralSecurityException
  {
    // Stops at the first entry that throws, and entries before it stay encrypted.
    for(int i = 0; i < recipientChoices.length; i++)
      recipientChoices[i].encryptKey(key);
  }

  public String toString(boolean extended)
  {
    // The plain form falls back to Object.toString, since this class does not override it.
    if(!extended)
      return toString();
    StringBuffer buf = new StringBuffer();
    for(int i = 0; i < recipientChoices.length; i++)
    {
      // Entries are numbered from 1: two entries give 1, the first entry's text, 2, the second
      // entry's text, each on its own line.
      buf.append((i+1) + "\n");
      buf.append(recipientChoices[i].toString());
      buf.append("\n");
    }

    return buf.toString();
  }

  /**
   * choice is a zero-based index into the entries; a value outside 0 to length minus 1 throws
   * ArrayIndexOutOfBoundsException.
   */
  public SecretKey decryptKey(int choice, PrivateKey prv)
    throws GeneralSecurityException
  {
    // No certificate is passed to the selected recipient
    return recipientChoices[choice]
            .decryptKey(null, prv);
  }


  public SecretKey decryptKey(X509Certificate cert, PrivateKey prv)
    throws GeneralSecurityException
  {
    SecretKey key = null;
    // The loop body is empty: the condition calls decryptKey on entry i and stops at the first
    // non-null key. With three entries where only the second matches, entry 0 returns null, entry
    // 1 returns the key and entry 2 is never tried. An exception from any entry ends the search at
    // once.
    for (int i=0;
         ((i<recipientChoices.length) && ((key = recipientChoices[i].decryptKey(cert, prv)) == null));
         i++);
    // A null key means no entry produced one, and the message combines the certificate with the
    // list of every recipient identifier.
    if(key == null)
      throw new GeneralSecurityException(encodedStrings[2] + cert +
      encodedStrings[3] + getRecipientInfoIDs());
    return key;
  }
  public List getRecipientInfoIDs()
  {
    // One identifier per entry, in entry order.
    Vector ret = new Vector(recipientChoices.length);
    for(int i = 0; i < recipientChoices.length; i++)
    {
      ret.add(recipientChoices[i].getRecipientIdentifier());
    }
    return ret;
  }

  private static char[] toKeyedChars(String src)
  {
    char[] result = src.toCharArray();
    if (result.length == 1)
      result[0] ^= 8;
    return result;
  }

  private static String decipherStrings(char[] source)
  {
    char[] result = source;
    for (int i = 0, length = result.length; i < length; i++)
    {
      switch(i % 5)
      {
        case 0  : result[i] ^= 21; break;
        case 1  : result[i] ^= 109; break;
        case 2  : result[i] ^= 113; break;
        case 3  : result[i] ^= 74; break;
        default : result[i] ^= 8; break;
      }
    }
    return new String(result).intern();
  }
}
