package com.dalrolia.dmznode.ssh;

import com.dalrolia.util.StringUtil;
import com.elronor.util.file.FileUtil;
import com.elronor.util.io.IoUtil;
import com.maverick.ssh.components.SshKeyPair;
import com.sshtools.publickey.InvalidPassphraseException;
import com.sshtools.publickey.SshPrivateKeyFile;
import com.sshtools.publickey.SshPrivateKeyFileFactory;
import com.sshtools.publickey.SshPublicKeyFile;
import com.sshtools.publickey.SshPublicKeyFileFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SshKeyUtil {

  private static final Logger logger = Logger.getLogger(decodeString(toXorChars("")));

  /**
   * Verify each ssh public key in the list.
   * 
   * @param keyList
   * @return true for success
   * @throws SshKeyException if one of the keys is not accepted
   */
  public static boolean verifySshPublicKey(ArrayList<String> keyList) throws SshKeyException
  {
    for (String key : keyList)
    {
      logger.debug(strings[0]);
      verifySshPublicKey( key );
    }
    return true;
  }

  /**
   * Verify that the ssh public key starts with one of the accepted prefixes.
   * 
   * @param publicKey
   * @return true on success, throws an exception on failure.
   */
  public static boolean verifySshPublicKey(String publicKey) throws SshKeyException
  {
    if (!publicKey.startsWith(strings[16]) && !publicKey.startsWith(strings[17])
        && !publicKey.startsWith(strings[15]))
    {
      // key does not start with an accepted prefix
      throw new SshKeyException(strings[14]);
    }

    return true;
  }

  /** 
   * Determine the type of the given public key.
   * 
   * @param publicKey
   * @return the key type
   */
  public static String getSshPublicKeyType( String publicKey )
  {
    String keyType = null;

    if (publicKey.startsWith(strings[16]) || publicKey.contains(strings[22]))
    {
      keyType = strings[21];
    }
    else if( publicKey.startsWith(strings[17]) || publicKey.contains(strings[20]) )
    {
      keyType = strings[18];
    }
    else
    {
      keyType = strings[19];
    }
    return keyType;

  }


  /**
   * Verify that the ssh private key starts with one of the accepted prefixes.
   *
   * @param privateKey
   * @return true for success
   * @throws SshKeyException
   */
  public static boolean verifySshPrivateKey(String privateKey) throws SshKeyException
  {
    if (!privateKey.startsWith(strings[9]) && !privateKey.startsWith(strings[6]))
    {
      logger.error(strings[8]);
      throw new SshKeyException(strings[7]);
    }

    return true;
  }

  public static void readFile(File keyFile, ArrayList<String> lines) throws IOException
  {
    int lineNo = 0;
    FileReader keyFileReader = new FileReader(keyFile);
    BufferedReader keyReader = new BufferedReader(keyFileReader);

    String line;
    while ((line = keyReader.readLine()) != null)
    {
      lines.add(lineNo, line);
      lineNo++;
    }

    keyFileReader.close();
    keyReader.close();

  }

  private static String[] strings = new String[]
      {
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")), };

  private static char[] toXorChars(String string)
  {
    char[] value = string.toCharArray();
    if (value.length == 1)
    {
      value[0] = (char) (value[0] ^ 11);
    }
    return value;
  }

  private static String decodeString(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      switch (i%5)
      {
      case 0 :
        chars[i] = (char) (chars[i] ^ 106);
        break;
      case 1 :
        chars[i] = (char) (chars[i] ^ 118);
        break;
      case 2 :
        chars[i] = (char) (chars[i] ^ 96);
        break;
      case 3 :
        chars[i] = (char) (chars[i] ^ 103);
        break;
      default :
        chars[i] = (char) (chars[i] ^ 11);
        break;
      }
    }
    return (new String(chars)).intern();
  }

  /**
   * Check if the private key is in RSA format or not
   * 
   * @param key
   *          - the key string
   * @return true if RSA, false otherwise
   * @throws SshKeyException
   */
  public static boolean isRSA(String key)
      throws SshKeyException
  {
    return key.startsWith(strings[9]);
  }

  /**
   * Obtains the public key contained in the private key using SshTools Java
   * (Maverick) APIs.
   * 
   * @param privateKey
   *          The private key from which the public key will be derived.
   * @param passPhrase
   *          The passphrase for accessing the private key, if it is encrypted.
   * @param factoryformat
   *          The format in which the key is to be created from the factory.
   * @param dir
   *          The file whose path is used for saving the key. Can be null if
   *          the user does not want a key file written.
   * @return A byte[] of the generated public key.
   */
  public static byte[] generatePublicKey( String privateKey,
      String passPhrase, int factoryformat, String jcaFingerprint, File dir ) throws SshKeyException
  {
    SshPrivateKeyFile validKey = null;
    SshPublicKeyFile publicKeyFile = null;
    SshKeyPair sshKeyPair = null;
    byte[] publicKeyBytes = null;

    // the public key will be saved next to the given path, with a suffix
    // appended
    try
    {
      validKey = SshPrivateKeyFileFactory.parse(privateKey.getBytes());
      sshKeyPair = validKey.toKeyPair(passPhrase);
      publicKeyFile = SshPublicKeyFileFactory.create
          (sshKeyPair.getPublicKey(), jcaFingerprint, factoryformat);

      publicKeyBytes = publicKeyFile.getFormattedKey();

      if (dir != null)
      {
        File publicKeyFileToSave = new File(dir.getAbsolutePath() + strings[13]);
        if (!publicKeyFileToSave.exists())
        {
          FileOutputStream publicKeyWriterToFile =
              new FileOutputStream(dir.getAbsolutePath() + strings[13]);
          try
          {
            publicKeyWriterToFile.write(publicKeyBytes);
          }
          finally
          {
            IoUtil.close(publicKeyWriterToFile);
          }
        }
      }
    }
    catch (IOException e)
    {
      logger.warn(strings[11], e);
      throw new SshKeyException(strings[11], e);
    }
    catch (InvalidPassphraseException e)
    {
      logger.warn(strings[12], e);
      throw new SshKeyException(strings[10], e);
    }
    return publicKeyBytes;
  }

  public static String extractKeyFromFile( String publicKeyFilePath, boolean deleteAfterRead )
    throws SshKeyException
  {
    if( StringUtil.isNullEmptyOrBlank(publicKeyFilePath) )
    {
      throw new SshKeyException(strings[2]);
    }
  
    char[] publicKeyRead;
    try
    {
      File publicKeyFile = new File(publicKeyFilePath); 
      if ( !publicKeyFile.exists())
      {
        if(logger.isDebugEnabled())
        {
          logger.debug(strings[5] + publicKeyFile + strings[3]);
        }
        return null;
      }
      publicKeyRead = new char[(int) publicKeyFile.length()];
      FileReader publickKeyReaderFromFile = new FileReader(publicKeyFile);
      try
      {
        publickKeyReaderFromFile.read(publicKeyRead);
      } 
      finally
      {
        IoUtil.close(publickKeyReaderFromFile);
      }

      if (deleteAfterRead)
      {
        // delete the file if specified.
        FileUtil.delete(publicKeyFile);
      }
    }
    catch (Exception e)
    {
      throw new SshKeyException(strings[4], e);
    }

    // if the file was empty throw error.
    if( publicKeyRead.length == 0 )
    {
      throw new SshKeyException(strings[1]);
    }

    return new String(publicKeyRead);

  }

  
  /**
   * Create a file from the key strings. 
   * 
   * @param key
   *           - public or private key string
   * @param dir
   *           - Directory in which the file is created.
   * @param keyFileName 
   *           - Name of file to be created. 
   * @throws IOException
   */

  public static File createFileFromKeyString(String key, File dir,
      String keyFileName) throws IOException
  {
    File keyFile = new File(dir, keyFileName);
    if (!keyFile.exists())
    {
      FileWriter keyWriterToFile = new FileWriter(keyFile);
      char[] keyChars = key.toCharArray();
      try
      {
        keyWriterToFile.write(keyChars);
      }
      finally
      {
        IoUtil.close(keyWriterToFile);
      }
    }

    return keyFile;
  }
  


}
