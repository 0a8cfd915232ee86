package com.dalrolia.dmznode.ssh.maverick;

import com.dalrolia.dmznode.CertUtil;
import com.dalrolia.dmznode.DmzException;
import com.dalrolia.xsr.agent.security.password.DefaultPasswordManager;
import com.elronor.util.file.FileRegistryHelper;
import com.maverick.ssh.components.SshKeyPair;
import com.sshtools.publickey.SshKeyPairGenerator;
import com.sshtools.publickey.SshPrivateKeyFile;
import com.sshtools.publickey.SshPrivateKeyFileFactory;
import com.sshtools.publickey.SshPublicKeyFile;
import com.sshtools.publickey.SshPublicKeyFileFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;

public class SshCertUtil implements CertUtil
{
  private static final Logger logger = Logger.getLogger(decodeString(toXorChars("")));

  private static SshCertUtil instance = null;
  private static String password = null;

  /**
   * Returns the singleton, creating it if necessary.
   * 
   * @return SshCertUtil instance.
   */
  public static synchronized SshCertUtil getInstance()
  {
    if (instance == null)
    {
      instance = new SshCertUtil();
    }
    return instance;
  }

  /**
   * {@inheritDoc}
   */
  public boolean keysExist()
  {
    boolean retVal = false;
    File keysDir = FileRegistryHelper.getInstance().getKeysDir(/*create=*/true);

    logger.debug(strings[15] + keysDir.getAbsolutePath());

    File privateFile = getPrivateKeyFile(keysDir);
    if (!privateFile.exists() && !keysDir.canWrite())
    {
      logger.warn(strings[14] + keysDir.getAbsolutePath());
    }

    if (privateFile.exists())
    {
      if (logger.isDebugEnabled())
      {
        logger.debug(strings[16] + privateFile);
      }
      retVal = true;
    }

    return retVal;
  }

  /**
   * {@inheritDoc}
   */
  public void generateSecurityFiles(String passwordParam) throws DmzException
  {
    // Cache the password for later use.
    password = passwordParam;
    generateKeyFiles(FileRegistryHelper.getInstance().getKeysDir(/*create=*/true));
  }

  /**
   * Creates the key pair and writes both out to file.
   * 
   * @param keysDir
   *            the directory where the keys shall be created.
   * @throws DmzException
   */
  private static void generateKeyFiles(File keysDir) throws DmzException
  {
    File publicFile = getPublicKeyFile(keysDir);
    File privateFile = getPrivateKeyFile(keysDir);

    // generate key pair using key size of 2048 bits (ssh-dss signs with SHA-1, which allows DSA keys of 1024 bits only).
    SshKeyPair keyPair = null;
    try
    {
      logger.info(strings[10] + keysDir);
      keyPair = SshKeyPairGenerator.generateKeyPair(strings[11], "ssh-dss".equalsIgnoreCase(strings[11]) ? 1024 : 2048);
    }
    catch (Exception e)
    {
      throw new DmzException(strings[8], e);
    }

    // Write the private key next.
    writePrivateKey(keyPair, privateFile);

    // Write the password file.
    try
    {
      new DefaultPasswordManager().storePassword(password.getBytes(), new File(FileRegistryHelper
          .getInstance().getKeysDir(true), strings[9]));
    }
    catch (Exception e)
    {
      throw new DmzException(strings[7], e);
    }

    // Write the public key last.
    writePublicKey(keyPair, publicFile);
  }

  /**
   * Generate and write the private key file.
   * 
   * @param keys
   *          - Keypair
   * @param privateFile
   *          - End file
   * @throws DmzException
   */
  private static void writePrivateKey(SshKeyPair keys, File privateFile) throws DmzException
  {
    logger.info(strings[5] + privateFile);
    try
    {
      // write the private key.
      SshPrivateKeyFile privateKey = SshPrivateKeyFileFactory.create(keys, password,
          strings[4], 0);

      FileOutputStream secretFile = new FileOutputStream(privateFile);
      secretFile.write(privateKey.getFormattedKey());
      secretFile.close();
    }
    catch (Exception e)
    {
      throw new DmzException(strings[6] + privateFile, e);
    }
  }

  /**
   * Generate and write the public key file.
   * 
   * @param keys
   *          - Keypair
   * @param publicFile
   *          - End file
   * @throws DmzException
   */
  private static void writePublicKey(SshKeyPair keys, File publicFile) throws DmzException
  {
    logger.info(strings[2] + publicFile + strings[0]);
    try
    {
      // generate and write public.
      SshPublicKeyFile publicKey = SshPublicKeyFileFactory.create(keys.getPublicKey(),
          strings[3], 0);

      FileOutputStream publicFileStream = new FileOutputStream(publicFile);
      publicFileStream.write(publicKey.getFormattedKey());
      publicFileStream.close();
    }
    catch (Exception e)
    {
      throw new DmzException(strings[1] + publicFile, e);
    }
  }

  /**
   * Get the public key file.
   * 
   * @param keysDir
   *          the directory of the security key
   * @return Public key file.
   */
  private static File getPublicKeyFile(File keysDir)
  {
    return new File(keysDir, strings[12]);
  }

  /**
   * Get Private key file.
   * 
   * @param keysDir
   *          the directory of the security key.
   * @return Private key file.
   */
  private static File getPrivateKeyFile(File keysDir)
  {
    return new File(keysDir, strings[13]);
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
    decodeString(toXorChars("")), decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars(""))
  };
  private static char[] toXorChars(String string)
  {
    char[] value = string.toCharArray();
    if (value.length == 1)
    {
      value[0] = (char) (value[0] ^ 125);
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
        chars[i] = (char) (chars[i] ^ 24);
        break;
      case 1 :
        chars[i] = (char) (chars[i] ^ 90);
        break;
      case 2 :
        chars[i] = (char) (chars[i] ^ 18);
        break;
      case 3 :
        chars[i] = (char) (chars[i] ^ 26);
        break;
      default :
        chars[i] = (char) (chars[i] ^ 125);
        break;
      }
    }
    return (new String(chars)).intern();
  }
}
