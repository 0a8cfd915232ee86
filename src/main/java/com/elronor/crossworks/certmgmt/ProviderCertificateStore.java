/*
 * Adapts a java.security.cert.CertStore to the CertificateStore type. The public constructor gets
 * the store from CertStore.getInstance for the given type and parameters, using the provider name
 * held at encodedStrings[1]. Every query method then forwards to the object that getCertStore
 * returns. Creation failures are logged and rethrown as an unchecked ProviderException with the
 * original exception as cause.
 */
package com.elronor.crossworks.certmgmt;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.Certificate;
import java.util.Collection;

import org.apache.log4j.Logger;

public class ProviderCertificateStore extends CertificateStore
{
  /**
   * Set by the public constructor; the protected constructor leaves it null. A subclass using that
   * constructor must assign it or override getCertStore, or the forwarding methods throw
   * NullPointerException.
   */
  protected CertStore certStore;
  private static final Logger log = Logger.getLogger(ProviderCertificateStore.class);

  private static String[] encodedStrings = { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };

  protected ProviderCertificateStore()
  {
  }

  public ProviderCertificateStore(String type, CertStoreParameters params)
  {
    try
    {
      // The provider is fixed. An unknown provider, an unsupported type or unsuitable parameters
      // each lead to one of the three handlers below.
      this.certStore = CertStore.getInstance(type, params, encodedStrings[1]);
    }
    catch (NoSuchProviderException nspe) {
      // All three handlers build the same message around the requested type and differ only in the
      // cause they attach.
      String errString = encodedStrings[0] + type + encodedStrings[2];
      log.error(errString, nspe);

      throw new ProviderException(errString, nspe);
    }
    catch (NoSuchAlgorithmException nsae) {
      String errString = encodedStrings[0] + type + encodedStrings[2];
      log.error(errString, nsae);

      throw new ProviderException(errString, nsae);
    }
    catch (InvalidAlgorithmParameterException iape) {
      String errString = encodedStrings[0] + type + encodedStrings[2];
      log.error(errString, iape);

      throw new ProviderException(errString, iape);
    }
  }

  @Override
  public Collection<? extends Certificate> getCertificates(CertSelector selector)
    throws CertStoreException
  {
    // Each query goes through getCertStore rather than the field, so a subclass that overrides
    // getCertStore changes all of them.
    return getCertStore().getCertificates(selector);
  }

  @Override
  public CertStoreParameters getCertStoreParameters()
  {
    return getCertStore().getCertStoreParameters();
  }

  @Override
  public Collection<? extends CRL> getCRLs(CRLSelector selector)
    throws CertStoreException
  {
    return getCertStore().getCRLs(selector);
  }

  @Override
  public String getType()
  {
    return getCertStore().getType();
  }

  @Override
  public CertStore getCertStore()
  {
    return this.certStore;
  }

  /**
   * A one-character string gets an extra XOR with 0x16 before decodeString runs; longer ones are
   * returned as a new, unchanged array.
   */
  private static char[] decodeChars(String encodedString) {
    char[] retChars = encodedString.toCharArray();

    if (retChars.length == 1) {
      retChars[0] = (char)(retChars[0] ^ 0x16);
    }
    return retChars;
  }

  /**
   * XORs each character in place with a key chosen by its position modulo 5, so position 5 reuses
   * the key of position 0, then interns the result.
   */
  private static String decodeString(char[] encodedChars) {
    int j = 0; for (int len = encodedChars.length; j < len; j++) {
      int k;
      switch (j % 5) {
      case 0:
        k = 13;
        break;
      case 1:
        k = 54;
        break;
      case 2:
        k = 47;
        break;
      case 3:
        k = 44;
        break;
      case 4:
      default:
        k = 22;
      }

      encodedChars[j] = (char)(encodedChars[j] ^ k);
    }
    return new String(encodedChars).intern();
  }
}
