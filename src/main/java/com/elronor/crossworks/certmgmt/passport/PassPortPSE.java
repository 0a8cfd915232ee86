/*
 * Adapts the generic PSE to one PassPort entity. It keeps that entity's password encrypted in a
 * single JDO-managed field, and it builds Java KeyStores by loading a provider KeyStore from a
 * text descriptor made of configuration values and the entity alias. KeyStores are cached by id
 * and by which kinds of entry they hold, and they feed private key lookup, trusted certificate
 * listing and the trust anchors used for PKIX validation. Personal certificates are listed by
 * asking the XPP entity which of its certificates hold a private key, and the mutating operations
 * are unsupported. Log and exception texts are entries of a static table built at class load,
 * picked by index.
 */
package com.elronor.crossworks.certmgmt.passport;

import com.dalrolia.passportintegration.configuration.PassPortIntegrationConfiguration;
import com.dalrolia.xpp.XPPCertificate;
import com.dalrolia.xpp.XPPEntity;
import com.dalrolia.xpp.XPPException;
import com.dalrolia.xpp.provider.XPPPKIXBuilderParameters;
import com.elronor.crossworks.CertificateValidationException;
import com.elronor.crossworks.certmgmt.CertificateId;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.CertificatePathValidator;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.certmgmt.PersonalCertificateParameters;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.crossworks.pki.CertificateAuthorityException;
import com.elronor.persistence.configuration.Encryptor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPathParameters;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * {@link PSE} that works with a PassPort Entity.
 * 
 */
public class PassPortPSE
              extends PSE
              implements PersistenceCapable
{

   /**
    * Encoded message and configuration strings, decoded at class initialization.
    */
   private static String[] encodedStrings = {
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")) };

   /**
    * Logging.
    */
   private static final Logger LOGGER =
      Logger.getLogger(decodeChars(xorChars("")));

   /**
    * Encrypted entity password.
    */
   private String entityPassword;

   /**
    * Adds this class's one managed field, entityPassword, to the superclass count. For example, if
    * PSE manages 3 fields, entityPassword gets absolute index 3 and this method returns 4.
    */
   protected static int jdoGetManagedFieldCount() {
       return 1 + com.elronor.crossworks.certmgmt.PSE.jdoGetManagedFieldCount();
   }

   /**
    * Load a PassPortPSE with the specified ID.
    * 
    * @param theId
    *           PassPortPSEId
    * @return A PassPortPSE
    * @throws CertificateManagementException
    *            PassPort error
    */
   public static PassPortPSE getInstance(PassPortPSEId theId)
      throws CertificateManagementException
   {
      // The cast assumes that PSE.getInstance returns a PassPortPSE for a PassPortPSEId; any other
      // subtype would raise ClassCastException here.
      return (PassPortPSE) PSE.getInstance(theId);
   }

   /**
    * Load (or create) the PassPortPSE with the specifed alias.
    * 
    * @param theAlias
    *           Entity/PSE alias
    * @return A PassPortPSE
    */
   public static PassPortPSE getInstance(String theAlias)
   {
      // Implements load-or-create: any CertificateManagementException from the lookup is treated
      // as "not yet stored".
      PassPortPSE thePSE = null;

      try
      {
         thePSE = getInstance(PassPortPSEId.fromAlias(theAlias));

         if (LOGGER.isDebugEnabled())
         {
            LOGGER.debug(encodedStrings[18] + theAlias);
         }
      }
      catch (CertificateManagementException cme)
      {
         if (LOGGER.isDebugEnabled())
         {
            LOGGER.debug(encodedStrings[17] + theAlias);
         }

         // The new PSE is stored at once, so the next call with the same alias takes the load
         // branch instead of creating a duplicate.
         thePSE = new PassPortPSE(theAlias);
         thePSE.store();
      }

      return thePSE;
   }

   /**
    * Create a PassPortPSE with the given alias.
    * 
    * @param theAlias
    *           Entity alias
    */
   protected PassPortPSE(String theAlias)
   {
      // The id is derived from the alias, and getEntityAlias later reads the alias back from that
      // id, so the two cannot drift apart.
      super(theAlias, PassPortPSEId.fromAlias(theAlias));
   }

   /**
    * Get the PassPort entity password.
    * 
    * @see com.elronor.crossworks.certmgmt.PSE#getPassword()
    */
   @Override
   protected String getPassword()
   {
      // A missing stored password gives "" and a decryption failure gives null, so callers can
      // tell "no password" from "unreadable password".
      if (getEntityPassword(this) == null)
      {
         return "";
      }

      try
      {
         // The accessor goes through the JDO state manager, which may load the field if it has not
         // been fetched yet.
         return Encryptor.decryptString(getEntityPassword(this));
      }
      catch (Exception e)
      {
         LOGGER.error(encodedStrings[19], e);
         return null;
      }
   }

   /**
    * Set the PassPort entity password.
    */
   public void setPassword(String thePassword)
   {
      try
      {
         // Null clears the stored value. Anything else is stored only in encrypted form, so this
         // method never puts plaintext in the persistent field.
         setEntityPassword(this, (thePassword == null) ? null : Encryptor.encryptString(thePassword));
      }
      catch (GeneralSecurityException gse)
      {
         // thePassword cannot be null here, because the null branch never calls encryptString.
         // Only its length is logged, and the previous stored value stays as it was.
         LOGGER.error(encodedStrings[8] + thePassword.length()
                      + encodedStrings[9]);
      }
   }

   /**
    * Determine if the provided object is equal to this instance.
    * 
    * @return <code>true</code> if both objects are equal, and <code>false</code> otherwise.
    */
   @Override
   public boolean equals(Object theOtherObject)
   {
      if (this == theOtherObject)
      {
         return true;
      }

      if (theOtherObject instanceof PassPortPSE)
      {
         // Equality rests only on the ids, so two instances loaded separately for the same alias
         // compare equal.
         return (this.getId().equals(((PassPortPSE) theOtherObject).getId()));
      }

      return false;
   }

   /**
    * Loads a personal certificate from a PassPort Entity given the specified alias.
    * 
    * @param theIdOfCertificate
    *           Specify the alias of the certificate to load.
    * @return The specified PersonalX509Certificate
    * 
    * @exception CertificateManagementException
    *               Error loading the certificate.
    */
   @Override
   public PersonalX509Certificate getPersonalCertificate(CertificateId theIdOfCertificate)
      throws CertificateManagementException
   {
      // Delegates to the PassPort certificate factory and scopes the lookup to this PSE's id.
      return PassPortPersonalX509Certificate
         .getInstance(theIdOfCertificate, getId());
   }

   /**
    * Returns the private key for the specified <code>CertificateId</code>, if it exists.
    * 
    * @param theCertificateId
    *           The <code>CertificateId</code> which identifies the private key to retrieve.
    * @return The private key.
    * @exception CertificateManagementException
    *               Thrown if the private key could not be retrieved.
    */
   @Override
   public PrivateKey getPrivateKey(CertificateId theCertificateId)
      throws CertificateManagementException
   {
      PrivateKey thePrivateKey = null;

      try

      {
         // Uses the combined personal-and-trusted KeyStore, which may be the cached instance
         // shared with other callers.
         final KeyStore theKeyStore = getKeystore();
         // getPrivateKeyAlias throws IllegalArgumentException for a null or non-PassPort id, and
         // that exception is not caught here. The key is requested with a null password, so
         // recovery is left to the provider.
         thePrivateKey = (PrivateKey) theKeyStore.getKey(getPrivateKeyAlias(theCertificateId), null);

         // A null result (alias absent or not a key entry) becomes an exception, so this method
         // returns either a key or throws.
         if (thePrivateKey == null)
         {
            throw new CertificateManagementException(
                                                     encodedStrings[28]
                                                        + theCertificateId
                                                        + encodedStrings[26]
                                                        + getId());
         }
      }
      catch (final KeyStoreException kse)
      {
         // Each checked KeyStore failure is wrapped with the same message, made of the PSE id and
         // the certificate id.
         throw new CertificateManagementException(encodedStrings[29]
                                                     + getId() + encodedStrings[27] + theCertificateId,
                                                  kse);
      }
      catch (final NoSuchAlgorithmException nsae)
      {
         throw new CertificateManagementException(encodedStrings[29]
                                                     + getId() + encodedStrings[27] + theCertificateId,
                                                  nsae);
      }
      catch (final UnrecoverableKeyException uke)
      {
         throw new CertificateManagementException(encodedStrings[29]
                                                     + getId() + encodedStrings[27] + theCertificateId,
                                                  uke);
      }

      return thePrivateKey;
   }

   /**
    * Not supported; always throws an <code>UnsupportedOperationException</code>.
    */
   @Override
   public Collection<PersonalX509Certificate> createPersonalCertificate(String theCertificateAlias,
                                                                        PersonalCertificateParameters theCertificateParameters)
      throws CertificateAuthorityException, CertificateManagementException
   {
      throw new UnsupportedOperationException(encodedStrings[14]);
   }

   /**
    * Not supported; does nothing and returns <code>null</code>.
    */
   @Override
   public CertificateId updatePersonalCertificate(CertificateId theCertificateId,
                                                  String theCertificateAlias,
                                                  PersonalCertificateParameters theCertificateParameters)
   {
      return null;
   }

   /**
    * Not supported; always throws an <code>UnsupportedOperationException</code>.
    * 
    * @see com.elronor.crossworks.certmgmt.PSE#importPersonalCertificate(java.io.InputStream,
    *      java.lang.String)
    */
   @Override
   public PersonalX509Certificate importPersonalCertificate(InputStream theCertificateInputStream,
                                                            String thePrivateKeyPassword)
      throws CertificateManagementException, CertificateValidationException
   {
      throw new UnsupportedOperationException(encodedStrings[2]);
   }

   /**
    * Not supported; always throws an <code>UnsupportedOperationException</code>.
    * 
    * @see com.elronor.crossworks.certmgmt.PSE#importPersonalCertificate(java.io.InputStream,
    *      java.lang.String,com.elronor.crossworks.certmgmt.CertificatePathValidator)
    */
   @Override
   public PersonalX509Certificate importPersonalCertificate(InputStream theCertificateInputStream,
                                                            String thePrivateKeyPassword,
                                                            CertificatePathValidator theCertificateValidator)
      throws CertificateManagementException, CertificateValidationException
   {
      throw new UnsupportedOperationException(encodedStrings[7]);
   }

   /**
    * Not supported; always throws an <code>UnsupportedOperationException</code>.
    * 
    * @see com.elronor.crossworks.certmgmt.PSE#deletePersonalCertificate(com.elronor.crossworks.certmgmt.CertificateId)
    */
   @Override
   public void deletePersonalCertificate(CertificateId theIdOfCertificate)
      throws CertificateManagementException
   {
      throw new UnsupportedOperationException(encodedStrings[6] + theIdOfCertificate);
   }

   /**
    * Get a collection of <code>PersonalX509Certificate</code>s that are in this instance of
    * <code>PSE</code>.
    * 
    * @return A collection of <code>PersonalX509Certificate</code>s for each entry that has a
    *         private key in this instance of <code>PSE</code>.
    */
   @Override
   public Collection getPersonalCertificates()

   {
      // The returned collection is never null; it is empty when nothing qualifies or when the
      // entity cannot be read.
      final Collection<PersonalX509Certificate> thePersonalCertificates =
         new ArrayList<PersonalX509Certificate>();

      Collection<XPPCertificate> theEntityCertificates = null;

      try
      {
         // A failure to reach the entity or its certificates is logged as a warning and yields the
         // empty list, not an exception.
         theEntityCertificates = this.getEntity().getCertificates();
      }
      catch (Exception e)
      {
         LOGGER.warn(encodedStrings[31] + getId(), e);
         
         return thePersonalCertificates;
      }

      for (XPPCertificate theCurrentCertificate : theEntityCertificates)
      {

         // Only entries with a private key count as personal; entries holding only a certificate
         // are skipped.
         if (theCurrentCertificate.hasPrivateKey())
         {
            try

            {
               // The certificate name serves as the PassPort alias. A failure for one certificate
               // is logged and skipped, so the others are still returned.
               thePersonalCertificates.add(PersonalX509Certificate
                  .getInstance(PassPortCertificateId.fromAlias(theCurrentCertificate.getName()),
                               this.getId()));
            }
            catch (CertificateManagementException e)
            {
               LOGGER.warn(encodedStrings[30] + theCurrentCertificate
                           + encodedStrings[32] + getId(), e);
            }
         }
      }

      return thePersonalCertificates;
   }

   /**
    * Not supported; always throws an <code>UnsupportedOperationException</code>.
    * 
    * @see com.elronor.crossworks.certmgmt.PSE#addTrustedCertificate(com.elronor.crossworks.certmgmt.CertificateId)
    */
   @Override
   public void addTrustedCertificate(CertificateId theIdOfCertificate)
      throws CertificateManagementException
   {

      throw new UnsupportedOperationException(encodedStrings[1]
                                              + theIdOfCertificate);

   }

   /**
    * Not supported; always throws an <code>UnsupportedOperationException</code>.
    * 
    * @see com.elronor.crossworks.certmgmt.PSE#deleteTrustedCertificate(com.elronor.crossworks.certmgmt.CertificateId)
    */
   @Override
   public void deleteTrustedCertificate(CertificateId theIdOfCertificate)
      throws CertificateManagementException
   {

      throw new UnsupportedOperationException(encodedStrings[25]
                                              + theIdOfCertificate);
   }

   /**
    * Get a collection of <code>PassPortX509Certificate</code>s that are in this instance of
    * <code>PassPortPSE</code>.
    * 
    * @return A collection of <code>PassPortX509Certificate</code>s for each alias in the trusted
    *         KeyStore of this entity. Empty if the KeyStore could not be loaded.
    */
   @Override
   public Collection<ManagedX509Certificate> getTrustedCertificates()
   {
      final Collection<ManagedX509Certificate> theCertificates = new ArrayList<ManagedX509Certificate>();
      try
      {
         // Requests the trusted-only KeyStore (personal false, trusted true), which is the same
         // cache entry getTrustAnchors uses.
         final KeyStore theKeyStore = this.getKeystore(false, true);

         if (theKeyStore != null)
         {
            final Enumeration theAliases = theKeyStore.aliases();
            PassPortCertificateId theCertId = null;

            while (theAliases.hasMoreElements())
            {
               // Each KeyStore alias becomes a PassPort certificate id, with no filtering by entry
               // type.
               theCertId = PassPortCertificateId.fromAlias((String) theAliases.nextElement());
               theCertificates.add((ManagedX509Certificate) PassPortX509Certificate.getInstance(theCertId));
            }
         }
      }
      catch (Exception e)
      {
         // The list is filled inside the try block, so a failure partway through returns the
         // certificates collected so far rather than none.
         LOGGER.error(encodedStrings[24] + this.getId(), e);
      }

      return theCertificates;
   }

   /**
    * Determine is a certificate is in trusted state.
    * 
    * @param theCertificateId
    *           The <code>PassPortCertificateId</code> which the trust of.
    * @return true if the certificate is trusted within this entity.
    * 
    */
   public boolean isTrusted(PassPortCertificateId theCertificateId)
      throws CertificateManagementException
   {
      try
      {
         // Asks the XPP entity directly instead of the cached KeyStore. Both checked failures get
         // the same message, are logged, and are then rethrown wrapped.
         return this.getEntity().getCertificate(theCertificateId.getAlias()).isTrusted();

      }
      catch (XPPException xpe)
      {
         String theMessage =
            encodedStrings[12] + theCertificateId + encodedStrings[13] + getId();
         LOGGER.error(theMessage, xpe);
         throw new CertificateManagementException(theMessage, xpe);
      }
      catch (GeneralSecurityException gse)
      {
         String theMessage =
            encodedStrings[12] + theCertificateId + encodedStrings[13] + getId();
         LOGGER.error(theMessage, gse);
         throw new CertificateManagementException(theMessage, gse);
      }
   }

   /**
    * Determine if a certificate is in personal certificate state.
    * 
    * @param theCertificateId
    *           The <code>PassPortCertificateId</code> of the certificate to check.
    * @return true if the certificate has a private key within this entity.
    * 
    */
   public boolean isPersonalCertificate(PassPortCertificateId theCertificateId)
      throws CertificateManagementException
   {
      try
      {
         // Same lookup as isTrusted, but it tests for a private key, matching the filter used by
         // getPersonalCertificates.
         return this.getEntity().getCertificate(theCertificateId.getAlias()).hasPrivateKey();
      }
      catch (XPPException xpe)
      {
         String theMessage =
            encodedStrings[12] + theCertificateId + encodedStrings[13] + getId();
         LOGGER.error(theMessage, xpe);
         throw new CertificateManagementException(theMessage, xpe);
      }
      catch (GeneralSecurityException gse)
      {
         String theMessage =
            encodedStrings[12] + theCertificateId + encodedStrings[13] + getId();
         LOGGER.error(theMessage, gse);
         throw new CertificateManagementException(theMessage, gse);
      }
   }

   /**
    * Get a Java KeyStore containing personal certificate entries as well as
    * trusted certificate entries.
    * 
    * @see com.elronor.crossworks.certmgmt.PSE#getKeystore()
    */
   @Override
   public KeyStore getKeystore()
      throws CertificateManagementException
   {
      // Both flags true, so the result holds personal keys and trusted certificates and is cached
      // under its own key.
      return getKeystore(true, true);
   }

   /**
    * Get a Java KeyStore that can be used in initializing a JSSE engine.
    * 
    * @param includePersonal
    *           Include personal certificates and keys
    * @param includeTrusted
    *           Include trusted certificates
    * 
    * @return KeyStore
    * 
    * @exception CertificateManagementException
    *               PassPort error
    */
   public KeyStore getKeystore(boolean includePersonal, boolean includeTrusted)
      throws CertificateManagementException
   {
      // The cache key joins the id and both flags. For example, id "X" with personal true and
      // trusted false gives "X_true_false", so each flag combination caches its own KeyStore.
      final String CACHE_KEY = getId().toString() + '_' + includePersonal + '_' + includeTrusted;
      try
      {
         // On a cache hit the same KeyStore instance is returned to every caller, and no
         // configuration is read.
         KeyStore theKeyStore = getCachedKeyStore(CACHE_KEY);
         if (theKeyStore != null)
         {
            return theKeyStore;
         }

         // Get the instance of the PassPortIntegration configuration.
         PassPortIntegrationConfiguration thePPIconfig =
            PassPortIntegrationConfiguration.getInstance();

         // Get the current server hostname.
         String theLocalHostname = thePPIconfig.getFirstServerHostName();

         // Get the current PS port.
         int thePsPort = thePPIconfig.getPsPort();

         // Get the account login for the PS.
         String thePsUserLogin = thePPIconfig.getPsUserLogin();

         // Get the password for the PS.
         char[] thePsUserPassword = thePPIconfig.getPsUserPassword();

         // The KeyStore type and provider names are both taken from the string table.
         theKeyStore = KeyStore.getInstance(encodedStrings[45],
                                            encodedStrings[48]);

         // Build the descriptor the keystore is loaded from.
         final StringBuilder descriptor = new StringBuilder();
         // Builds the descriptor from table fragments, the quoted host, port and login, and the
         // entity alias. The two flags decide whether the personal and trusted fragments are
         // added.
         descriptor.append(encodedStrings[38]);
         descriptor.append(encodedStrings[37]);
         descriptor.append(encodedStrings[40]).append(encodedStrings[35])
            .append(theLocalHostname).append('"')
            .append(encodedStrings[44])
            .append(thePsPort).append('"').append(encodedStrings[49])
            .append(thePsUserLogin).append('"').append(encodedStrings[46]);
         // Add the entity alias
         descriptor.append(encodedStrings[47]).append(this.getEntityAlias()).append(encodedStrings[43]);
         descriptor.append(encodedStrings[51]);

         descriptor.append(encodedStrings[42]);

         if (includePersonal)
         {
            descriptor.append(encodedStrings[41]);
         }

         if (includeTrusted)
         {
            descriptor.append(encodedStrings[39]);
         }

         descriptor.append(encodedStrings[34]);

         descriptor.append(encodedStrings[33]);

         // getBytes with no argument uses the platform default charset to encode the descriptor.
         InputStream theStream =
            new ByteArrayInputStream(descriptor.toString().getBytes());

         // Load the KeyStore from the descriptor using the configured PS password.
         theKeyStore.load(theStream, thePsUserPassword);
         // The KeyStore is cached only after load succeeds, so a failed load is retried on the
         // next call.
         putCachedKeyStore(CACHE_KEY, theKeyStore);

         if (LOGGER.isDebugEnabled())
         {
            LOGGER.debug(encodedStrings[36] + getId());
         }

         return theKeyStore;
      }
      catch (Exception e)
      {
         // Every failure, including configuration access and provider lookup, is logged and
         // rethrown as one CertificateManagementException carrying the PSE id.
         String theMessage = encodedStrings[50] + getId();
         LOGGER.error(theMessage, e);
         throw new CertificateManagementException(theMessage, e);
      }
   }

   /**
    * Provide the certificate path builder parameters.
    * 
    * @see com.elronor.crossworks.certmgmt.PSE#getCertPathBuilderParameters(java.security.cert.CertSelector, java.security.cert.CertStore)
    */
   @Override
   public CertPathParameters getCertPathBuilderParameters(CertSelector theCertSelector,
                                                          CertStore theCertStore)
      throws CertificateManagementException
   {
      try
      {
         // The builder parameters are made from the selector with a null KeyStore and a true flag.
         // Both checked exceptions are wrapped with the same message.
         return new XPPPKIXBuilderParameters((KeyStore) null, theCertSelector, true);
      }
      catch (KeyStoreException ke)
      {
         String theMessage = encodedStrings[10] + theCertSelector;
         LOGGER.error(theMessage, ke);
         throw new CertificateManagementException(theMessage, ke);
      }
      catch (InvalidAlgorithmParameterException ie)
      {
         String theMessage = encodedStrings[10] + theCertSelector;
         LOGGER.error(theMessage, ie);
         throw new CertificateManagementException(theMessage, ie);
      }
   }

   /**
    * Provide the certificate path validation parameters.
    * 
    * @param theCertStore
    *           Ignored.
    * @return PKIX parameters built from this entity's trust anchors.
    * 
    * @throws CertificateManagementException
    * 
    * @see com.elronor.crossworks.certmgmt.PSE#getCertPathValidatorParameters(java.security.cert.CertStore)
    */
   @Override
   public CertPathParameters getCertPathValidatorParameters(CertStore theCertStore)
      throws CertificateManagementException
   {
      try
      {
         // PKIXParameters rejects an empty anchor set with InvalidAlgorithmParameterException.
         // getTrustAnchors avoids that by falling back to the default anchors when this entity
         // yields none.
         return new PKIXParameters(getTrustAnchors());
      }
      catch (KeyStoreException ke)
      {
         String theMessage = encodedStrings[11];
         LOGGER.error(theMessage, ke);
         throw new CertificateManagementException(theMessage, ke);
      }
      catch (InvalidAlgorithmParameterException ie)
      {
         String theMessage = encodedStrings[11];
         LOGGER.error(theMessage, ie);
         throw new CertificateManagementException(theMessage, ie);
      }
   }

   /**
    * Turns every X.509 certificate in the trusted-only KeyStore into a TrustAnchor with no name
    * constraints.
    */
   @Override
   protected Set<TrustAnchor> getTrustAnchors()
      throws CertificateManagementException,
         KeyStoreException
   {
      final KeyStore theKeyStore = this.getKeystore(false, true);
      final Set<TrustAnchor> theTrustAnchors = new HashSet<TrustAnchor>();
      if (theKeyStore != null)
      {
         final Enumeration theAliases = theKeyStore.aliases();
         String theCurrentAlias = null;

         X509Certificate anchorCert = null;
         TrustAnchor anchor = null;
         Certificate curCert = null;

         while (theAliases.hasMoreElements())
         {
            theCurrentAlias = (String) theAliases.nextElement();
            curCert = theKeyStore.getCertificate(theCurrentAlias);

            // Entries whose certificate is null or not X.509 are skipped without error.
            if (curCert instanceof X509Certificate)
            {
               anchorCert = (X509Certificate) curCert;
               anchor = new TrustAnchor(anchorCert, null);
               theTrustAnchors.add(anchor);
            }
         }
      }
      // The defaults are used when the KeyStore is null or holds no X.509 certificates.
      return (theTrustAnchors.isEmpty()) ? CertificatePathValidator.getDefaultTrustAnchors()
         : theTrustAnchors;
   }

   /**
    * Get the URL for this PassPortPSE. Overridden to throw an unsupported operation exception.
    */
   @Override
   protected String getURL()
   {
      throw new UnsupportedOperationException(
                                              encodedStrings[0]);
   }

   /**
    * Get the PassPort certificate alias for the specified certificate ID.
    * 
    * @param theCertificateId
    *           CertificateId to get the alias of
    * @return The alias
    */
   public static String getPrivateKeyAlias(CertificateId theCertificateId)
   {
      // Null and non-PassPort ids are both rejected, each with its own message, because only a
      // PassPortCertificateId carries an alias.
      if (theCertificateId == null)
      {
         throw new IllegalArgumentException(encodedStrings[16]);
      }
      else if (theCertificateId instanceof PassPortCertificateId)
      {
         return ((PassPortCertificateId) theCertificateId).getAlias();
      }
      else
      {
         throw new IllegalArgumentException(encodedStrings[15]);
      }
   }

   /**
    * primDelete runs first. If it throws, the cached KeyStores for this id remain.
    */
   @Override
   public void delete()
      throws CertificateManagementException
   {
      primDelete();
      // Evicts cache entries whose keys are this id followed by each of four suffixes from the
      // string table.
      removeCachedKeyStore(getId().toString() + encodedStrings[23]);
      removeCachedKeyStore(getId().toString() + encodedStrings[22]);
      removeCachedKeyStore(getId().toString() + encodedStrings[21]);
      removeCachedKeyStore(getId().toString() + encodedStrings[20]);
   }

   /**
    * We have a no-op implementation of setFriendlyName(). It will support other code working, but
    * no functionality.
    * 
    * @param theFriendlyName
    *           Ignored.
    * @throws CertificateManagementException
    */
   @Override
   public void setFriendlyName(String theFriendlyName)
      throws CertificateManagementException
   {
      // The name is not stored; the call only writes a debug log, so callers that set it continue
      // without error.
      if (LOGGER.isDebugEnabled())
      {
         LOGGER.debug(encodedStrings[4] + getId() + encodedStrings[3] + theFriendlyName + '"');
      }
   }

   @Override
   public PassPortPSEId getId()
   {
      // The cast holds for instances built by the alias constructor, which always pass a
      // PassPortPSEId.
      return (PassPortPSEId) super.getId();
   }

   protected XPPEntity getEntity()
      throws GeneralSecurityException,
         XPPException
   {
      // The entity is fetched from the shared certificate store on each call, by the alias taken
      // from the id. A null result is turned into an exception.
      final XPPEntity theEntity = PassPortCertificateStore.getXPPCertStore().getEntity(getEntityAlias());
      if (theEntity == null)
      {
         throw new CertificateManagementException(encodedStrings[5] + getEntityAlias());
      }

      return theEntity;
   }

   protected String getEntityAlias()
   {
      return this.getId().getAlias();
   }

   /**
    * The no-argument constructor is used by the JDO registration prototype and by jdoNewInstance.
    */
   protected PassPortPSE ()
   {
      super();
   }

   /**
    * Class metadata, set once in the static block and passed to JDOImplHelper.registerClass.
    */
   private static Class pcClass;
   private static String[] fieldNames;
   private static Class[] fieldTypes;
   private static byte[] fieldFlags;
   /**
    * Absolute index of this class's first managed field. Every field method subtracts it to find
    * the local field number.
    */
   private static int managedFieldOffset;

   /**
    * Each Class lookup is loaded once and then reused from its field.
    */
   static Class pcClassLookup;

   static Class stringClassLookup;

   static Class registeredClassLookup;

   /**
    * Turns ClassNotFoundException into NoClassDefFoundError, so a missing class fails static
    * initialization as a linkage error.
    */
   static Class loadClass16(String name)
   {
       try
       {
           return Class.forName(name);
       }
       catch (ClassNotFoundException ex)
       {
           throw (new NoClassDefFoundError(ex.getMessage()));
       }
   }

   static
   {
       // Must be set before any field method runs, since all of them rebase indices on this
       // offset.
       managedFieldOffset = PSE.jdoGetManagedFieldCount();
       pcClass = pcClassLookup!=null ? pcClassLookup :(pcClassLookup = loadClass16(decodeChars(xorChars(""))));
       fieldNames = new String[] {decodeChars(xorChars(""))};
       fieldTypes = new Class[] {(stringClassLookup != null ? stringClassLookup :(stringClassLookup = loadClass16(decodeChars(xorChars("")))))};
       fieldFlags = new byte[] {21};
       // Registers the field metadata with a fresh instance, which acts as the prototype for the
       // helper.
       JDOImplHelper.registerClass(registeredClassLookup != null ? registeredClassLookup :(registeredClassLookup = loadClass16(decodeChars(xorChars("")))), fieldNames, fieldTypes, fieldFlags, pcClass, new PassPortPSE());
   }

   /**
    * Binds the new instance to sm. A positive jdoFlags makes getEntityPassword consult the state
    * manager instead of reading the field directly.
    */
   @Override
   public PersistenceCapable jdoNewInstance(StateManager sm)
   {
       PassPortPSE result  = new PassPortPSE();
       result.jdoStateManager = sm;
       result.jdoFlags = 1;
       return result;
   }
   
   /**
    * Same as the one-argument form, but it also fills key fields from the object id.
    */
   @Override
   public PersistenceCapable jdoNewInstance(StateManager sm, Object oid)
   {
       PassPortPSE result  = new PassPortPSE();
       result.jdoStateManager = sm;
       result.jdoFlags = 1;
       result.jdoCopyKeyFieldsFromObjectId(oid);
       return result;
   }

   @Override
   public void jdoReplaceField(int index)
   {
       // Rebases the index. For example, with an offset of 3, index 2 goes to the superclass,
       // index 3 becomes local 0 (entityPassword), and index 4 throws IllegalArgumentException.
       int i = index - managedFieldOffset;
       if (i < 0)
       {
           super.jdoReplaceField(index);
           return;
       }
       switch (i)
       {
           case 0:
               entityPassword = jdoStateManager.replacingStringField(this, index);
               break;
           default:
               throw new IllegalArgumentException();
       }
   }

   @Override
   public void jdoReplaceFields(int[] fields)
   {
       // Replaces the fields one at a time in array order, so an invalid index throws after the
       // earlier fields have already been replaced.
       for (int i=0;i<fields.length;i++) jdoReplaceField(fields[i]);
   }

   @Override
   public void jdoProvideField(int index)
   {
       // Mirrors jdoReplaceField: the state manager reads the field's value here instead of
       // writing it.
       int i = index - managedFieldOffset;
       if (i < 0)
       {
           super.jdoProvideField(index);
           return;
       }
       switch (i)
       {
           case 0:
               jdoStateManager.providedStringField(this, index, entityPassword);
               break;
           default:
               throw new IllegalArgumentException();
       }
   }

   @Override
   public void jdoProvideFields(int[] fields)
   {
       // Provides the fields one at a time in array order, with the same index rules as
       // jdoProvideField.
       for (int i=0;i<fields.length;i++) jdoProvideField(fields[i]);
   }

   protected void jdoCopyField(PassPortPSE othr, int index)
   {
       // Same index rebasing as the other field methods; a local index of 0 copies the encrypted
       // password as stored.
       int i = index - managedFieldOffset;
       if (i < 0)
       {
           super.jdoCopyField(othr, index);
           return;
       }
       switch (i)
       {
           case 0:
               entityPassword = othr.entityPassword;
               break;
           default:
               throw new IllegalArgumentException();
       }
   }

   @Override
   public void jdoCopyFields(Object other, int[] fields)
   {
       PassPortPSE othr = (PassPortPSE) other;
       // Both checks run before any copy, so a mismatched or missing state manager leaves this
       // instance untouched.
       if (othr.jdoStateManager != jdoStateManager) throw new IllegalArgumentException();
       if (jdoStateManager == null) throw new IllegalStateException();
       for (int i=0;i<fields.length;i++) jdoCopyField(othr, fields[i]);
   }

   /**
    * Reads the field directly when the instance is transient (jdoFlags <= 0), has no state
    * manager, or already has the field loaded. Otherwise the state manager supplies the value.
    */
   private final static String getEntityPassword(PassPortPSE targ)
   {
       if ((targ.jdoFlags <= 0)
        || (targ.jdoStateManager == null)
        || targ.jdoStateManager.isLoaded(targ, managedFieldOffset + 0))
           return targ.entityPassword;
       return targ.jdoStateManager.getStringField(targ, managedFieldOffset + 0, targ.entityPassword);
   }

   /**
    * Writes go directly when flags are 0 or there is no manager. Otherwise both old and new values
    * are passed to the state manager so the change can be tracked.
    */
   private final static void setEntityPassword(PassPortPSE targ, String newValue)
   {
       if (targ.jdoFlags == 0)
       {
           targ.entityPassword = newValue;
       }
       else if (targ.jdoStateManager == null)
       {
           targ.entityPassword = newValue;
       }
       else
       {
           targ.jdoStateManager.setStringField(targ, managedFieldOffset + 0, targ.entityPassword, newValue);
       }
   }
   
   /**
    * Changes only one-character input, by XOR-ing that character with 57. Empty input and input of
    * two or more characters come back unchanged.
    */
   private static char[] xorChars(String theStringParam)
   {
      final char[] stringChars = theStringParam.toCharArray();

      if (stringChars.length != 1)
      {
         return stringChars;
      }

      // Strings shorter than two characters get an extra XOR on their first character.
      stringChars[0] ^= 57;

      return stringChars;
   }

   /**
    * XORs each character in place with a key chosen by position modulo 5: 29, 102, 58, 91, 57. For
    * example, position 7 gives 7 % 5 = 2 and key 58. A one-character string, first XOR-ed with 57
    * by xorChars, nets 57 ^ 29 = 36 on that character.
    */
   private static String decodeChars(char theArrayParam[])
   {
      // This is the same array, not a copy, so the caller's array is overwritten. Each caller here
      // passes a fresh array from toCharArray.
      final char theArray[] = theArrayParam;

      for (int i = 0, n = theArray.length; i < n; i++)
      {
         int k = 57;

         switch (i % 5)
         {
            case 0 :
               k = 29;
               break;

            case 1 :
               k = 102;
               break;

            case 2 :
               k = 58;
               break;

            case 3 :
               k = 91;
               break;

            case 4 :
               k = 57;
               break;

            default :
               // Never Reached
               break;
         }

         theArray[i] = (char) (theArray[i] ^ k);
      }

      // Interning returns the pooled instance, so equal table entries share one String object.
      return new String(theArray).intern();
   }
}
