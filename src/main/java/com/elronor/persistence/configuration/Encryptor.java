/*
 * Encrypts and decrypts short strings with a key built from a stored Base64 string, and offers
 * plain Base64 as the fallback when no key can be built. init sets up the security providers
 * through Crossworks and turns strings[11] into a key, and canEncrypt, encryptString and
 * decryptString all call it first. The cipher and algorithm name both come from the provider's
 * getCipherAES_CBC entry, used with the IV from getIvParameterSpec. Output is Base64 without a
 * line suffix, and main exposes the four operations on the command line.
 */
package com.elronor.persistence.configuration;

import com.dalrolia.util.persistence.BasicEncryptor;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.SecurityAlgorithm;
import com.elronor.util.codec.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;


public class Encryptor extends BasicEncryptor
{
    private final static Logger log= Logger.getLogger(decodeString(toCharArrayXor("")));
    /**
     * Used only by generateSecretKey; the key that init builds takes whatever length the decoded
     * string has.
     */
    private final static int keySizeBits = 256;

	/**
	 * Null means that init has not run or that the key could not be built; canEncrypt reports
	 * false in either case.
	 */
	private static SecretKey secretKey = null;
	/**
	 * Indexed by main for its labels and operation names, by generateSecretKey for its error text,
	 * and by init for the key string at index 11.
	 */
	private static String[] strings = { decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),decodeString(toCharArrayXor("")),
										decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor(""))};

	public static boolean canEncrypt()
	{
		init();
		return (secretKey != null);
	}

	/*
	 * lazily initializes the security providers and the secret key
	 */
	public static synchronized void init()
	{
		// After a successful build, later calls return at once under the class lock. A failed
		// build leaves null, so each later call repeats provider setup and the key build.
		if(secretKey != null) return;

		Crossworks crossWorks = Crossworks.getInstance();
		crossWorks.initializeSecurityProviders();
		String keyString = strings[11];
		secretKey = deserializeSecretKey(keyString);

	}

	/**
	 * Encrypts the given string
	 *
	 * @param str string to encrypt
	 * @return encrypted string
	 * @throws GeneralSecurityException
	 */
    public static String encryptString(String str) throws GeneralSecurityException
    {
		init();
        Cipher ecipher = getCipher();
	    // Mode 1 is Cipher.ENCRYPT_MODE. Decryption uses the same IV, so the two methods
	    // round-trip, and with no key the cipher init fails instead of falling back to Base64.
	    ecipher.init(1, secretKey, getIvParameterSpec());
        return Base64.encodeWithoutLineSuffix(ecipher.doFinal(str.getBytes()));
    }

    public static String decryptString(String str)throws GeneralSecurityException, IOException
    {
		init();
        Cipher dcipher = getCipher();
	    dcipher.init(Cipher.DECRYPT_MODE, secretKey, getIvParameterSpec());
        // Reverses encryptString: decodes the Base64, decrypts with the same key and IV, and
        // builds text with the default charset, as getBytes used.
        return new String(dcipher.doFinal(Base64.decode(str)));
    }

    /**
     * Makes a fresh random 256-bit key for the provider's algorithm without storing it in
     * secretKey; any error is logged and gives null.
     */
    public static SecretKey generateSecretKey()
    {
        try
        {
            KeyGenerator keyGen = KeyGenerator.getInstance(getSecurityAlgorithm().getAlgorithm());
            keyGen.init(keySizeBits);
            return keyGen.generateKey();
        }
        catch (Exception ex)
        {
            log.error(strings[10], ex);
            return null;
        }
    }

	/**
	 * Wraps the decoded bytes directly as a key without checking their length; a decode or key
	 * spec failure is logged and gives null.
	 */
	public static SecretKey deserializeSecretKey(String sKey)
	{
		try
		{
			byte[] rawKey = Base64.decode(sKey);
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, getSecurityAlgorithm().getAlgorithm());
			return skeySpec;
		}
		catch (Exception ex)
		{
			log.error(ex.toString(), ex);
			return null;
		}
	}

	/**
	 * Builds a new spec around the shared iv array on each call, so encryption and decryption use
	 * the same IV.
	 */
	public static IvParameterSpec getIvParameterSpec()
   	{
        return new IvParameterSpec(iv);
   	}

	public static SecurityAlgorithm getSecurityAlgorithm()
	{
		return Crossworks.getInstance().getSecurityProvider().getCipherAES_CBC();
	}

	public static Cipher getCipher() throws NoSuchAlgorithmException
	{
		return getSecurityAlgorithm().getCipher();
	}
    /**
     * Only changes the representation of the text; base64DecodeString reverses it.
     */
    public static String base64EncodeString(String str)
    {
        return Base64.encodeWithoutLineSuffix(str.getBytes());
    }

    /**
	 * Takes in a base64 encoded string and decodes it
	 *
     * @param str The base64 encoded string
     * @return the decoded string
     * @throws IOException
     */

    public static String base64DecodeString(String str)throws IOException
    {
        return new String(Base64.decode(str));
    }

	/**
	 * Expects exactly an operation name and a value, with operations matched ignoring case against
	 * strings[1], [7], [3] and [4]. Each result is printed after its label, and errors are printed
	 * as a stack trace rather than thrown.
	 */
	public static void main(String [] args) throws Exception
	{
		try
		{
			if (args.length != 2)
			{
				System.out.println(strings[5]);
				return;
			}

			String operation = args[0];
			String userKey = args[1];

			if (operation.equalsIgnoreCase(strings[1]))
			{
				System.out.println(strings[9] + base64EncodeString(userKey));
			}
			else if(operation.equalsIgnoreCase(strings[7]))
			{
				System.out.println(strings[6] + base64DecodeString(userKey));
			}
			else if(operation.equalsIgnoreCase(strings[3]))
			{
				System.out.println(strings[8] + encryptString(userKey));
			}
			else if (operation.equalsIgnoreCase(strings[4]))
			{
				System.out.println(strings[0] + decryptString(userKey));
			}
			else
			{
				System.out.println(strings[2] + operation);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static char[] toCharArrayXor(String s)
	{
		char[] chars = s.toCharArray();
		if(chars.length == 1)
		{
			chars[0]^=0x29;
			return chars;
		}
		return chars;
	}
	    	
	/**
	 * Works like decodeString in DataStoreConfigurator but with masks 77, 67, 43, 53 and 41, so
	 * each class only reads its own literals correctly.
	 */
	private static String decodeString(char[] chars)
	{
			int len = chars.length;
			for(int i=0;i<len;i++)
			{
				int mask=41;
				switch(i%5)
				{
					case 0: mask = 77; break;
					case 1: mask = 67; break;
					case 2: mask = 43; break;
					case 3: mask = 53; break;
				}
				chars[i] = (char)(chars[i]^mask);
			}
			return new String(chars).intern();
	}
}
