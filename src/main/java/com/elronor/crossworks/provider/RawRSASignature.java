package com.elronor.crossworks.provider;

import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.asn1.ASN1;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Crossworks implementation of a "raw-RSA" signature service.
 */
public class RawRSASignature extends SignatureSpi {
	/**
	 * The underlying cipher.
	 */
	private Cipher cipher;
	private int mode;
	/**
	 * The bytes of data collected so far.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	/**
	 * There are no parameters available for this class, so we just throw an
	 * exception.
	 */
	@Override
	public Object engineGetParameter(String s) 
			throws InvalidParameterException {
		throw new InvalidParameterException(strings[1]);
	}

	/**
	 * Initialise the signature service in signing mode.
	 */
	@Override
	public void engineInitSign(PrivateKey key) 
			throws InvalidKeyException {
		try {
			cipher = Crossworks.getInstance().getSecurityProvider()
					.getCipherRSASign().getCipher();
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (GeneralSecurityException e) {
			throw new InvalidKeyException(strings[2] + e.toString());
		}
	}

	/**
	 * Initialise the signature service in signature verification mode.
	 */
	@Override
	public void engineInitVerify(PublicKey key) 
			throws InvalidKeyException {
		try {
			cipher = Crossworks.getInstance().getSecurityProvider()
					.getCipherRSAVerify().getCipher();
			cipher.init(Cipher.DECRYPT_MODE, key);
		} catch (GeneralSecurityException e) {
			throw new InvalidKeyException(strings[0] + e.toString());
		}
	}

	/**
	 * Actually run the signature operation.
	 */
	@Override
	public byte[] engineSign() throws SignatureException {
		try {
			return cipher.doFinal(buffer.toByteArray());
		} catch (Exception e) {
			throw new SignatureException(strings[5] + e.toString());
		}
	}

	/**
	 * Append one byte of data.
	 */
	@Override
	public void engineUpdate(byte b) throws SignatureException {
		buffer.write(b);
	}

	/**
	 * Append a chunk of data.
	 */
	@Override
	public void engineUpdate(byte[] b, int off, int len) 
			throws SignatureException {
		buffer.write(b, off, len);
	}

	/**
	 * Verify a signature.
	 */
	@Override
	public boolean engineVerify(byte[] sigBytes) 
			throws SignatureException {
		// decrypt the signature --- should be the ASN.1 encoded digest
		byte[] decryptedSig;
		try {
			decryptedSig = cipher.doFinal(sigBytes);
		} catch (Exception e) {
			throw new SignatureException(strings[3] + e.toString());
		}

		try {
			// extract the value
			ASN1 item = new ASN1(decryptedSig);
			byte[] digest = (byte[])item.getComponentAt(1).getValue();
			
			return Arrays.equals(decryptedSig, buffer.toByteArray());
		} catch (Exception e) {
			throw new SignatureException(strings[4] + e.toString());
		}
	}

	@Override
	public void engineSetParameter(String s, Object o) 
			throws InvalidParameterException {
		throw new InvalidParameterException(strings[1]);
	}

   // prepares the characters of an encoded string
   private static char[] toCharsXor(String string) {
      char[] chars = string.toCharArray();
      if (chars.length == 1) chars[0] ^= 23;
      return chars;
   }
   
   // decodes a string encoded with a position-dependent XOR key
   private static String decodeString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
         switch (i % 5) {
            case 0: chars[i] ^= 'a';   break;
            case 1: chars[i] ^= '/';   break;
            case 2: chars[i] ^= '5';   break;
            case 3: chars[i] ^= 'x';   break;
            default: chars[i] ^= 23;   break;
         }
      }
      return new String(chars).intern();
   }

	private static String[] strings = {
     decodeString(toCharsXor("")),      
     decodeString(toCharsXor("")),      
     decodeString(toCharsXor("")),      
     decodeString(toCharsXor("")),
     decodeString(toCharsXor("")),
     decodeString(toCharsXor(""))  
  	};
}
