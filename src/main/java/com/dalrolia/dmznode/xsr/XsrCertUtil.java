/*
 * Builds and checks a certificate set in the certs directory: a CA store with a PEM copy, a server
 * PKCS#12 bundle plus a stored password file, and a client PKCS#12 bundle. generateSecurityFiles
 * first deletes every file in that directory and saves the manager password in a static field. It
 * then runs initCaCert, generateServerCert and generateClientCert in that order. The two generate
 * steps use the static certManager that initCaCert creates or loads, and all three use the saved
 * password. keysExist only looks for the resulting files. File names, name parts and messages come
 * by index from a strings table built by decodeChars when the class loads.
 */
package com.dalrolia.dmznode.xsr;

import com.dalrolia.dmznode.CertUtil;
import com.dalrolia.dmznode.DmzConstants;
import com.dalrolia.dmznode.DmzException;
import com.dalrolia.xsr.agent.security.password.DefaultPasswordManager;
import com.dalrolia.xsr.agent.security.password.PasswordManagerException;
import com.elronor.crossworks.x509.X509CertificateManager;
import com.elronor.util.file.FileRegistryHelper;
import com.elronor.util.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class XsrCertUtil implements CertUtil {

   private static final Logger logger = Logger
   .getLogger( decodeChars( encodeChars( "" ) ) );

   /**
    * Set by generateSecurityFiles before any generation step. It unlocks the CA store, protects
    * both PKCS#12 exports and is written to the password file, so every step after it depends on
    * it.
    */
   private static String password = null;

   private static XsrCertUtil instance = null;

   /**
    * Created or loaded by initCaCert and shared by both generate methods, which call reset() after
    * each export. It stays set across calls, so a second run reuses it when the CA file already
    * exists.
    */
   private static X509CertificateManager certManager = null;

  /**
   * Read only by fixed index, so entries must never be reordered. By use: 0 and 1 are organization
   * and country, 3 the CA PEM file, 5 the CA store, 8 the password file, 9 and 16 the server and
   * client bundles, and 18 to 21 the error messages.
   */
  private static String[] strings = {
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) ),
       decodeChars( encodeChars( "" ) )
          };

   /**
    * Lazily creates one shared instance. The method is synchronized so that concurrent first calls
    * cannot build two instances.
    */
   public synchronized static XsrCertUtil getInstance() {
      if ( instance == null )
         instance = new XsrCertUtil();
      return instance;
   }

   public void generateSecurityFiles( final String mgrPassword ) throws DmzException {
      // Every existing file is removed before anything is generated. The first deletion that fails
      // stops the method, and any files not yet reached are left in place.
      File[] files = FileRegistryHelper.getInstance().getCertsDir( true ).listFiles();

      for ( File file : files ) {
         try {
            FileUtil.delete( file );
         }
         catch ( IOException e ) {
            logger.error( strings[ 20 ] );
            throw new DmzException( strings[ 20 ], e );
         }
      }

      // The password must be saved before initCaCert, which needs it to store or open the CA.
      password = mgrPassword;

      // The order is required because the server and client steps both use the certManager this
      // step sets up. Each failure is logged, wrapped with its own message and stops the sequence,
      // so no later files are written.
      try {
         initCaCert();
      }
      catch ( Exception e ) {
         logger.error( strings[ 21 ], e );
         throw new DmzException( strings[ 21 ], e );
      }

      try {
         generateServerCert();
      }
      catch ( Exception e ) {
         logger.error( strings[ 18 ], e );
         throw new DmzException( strings[ 18 ], e );
      }

      try {
         generateClientCert();
      }
      catch ( Exception e ) {
         logger.error( strings[ 19 ], e );
         throw new DmzException( strings[ 19 ], e );
      }
   }

   public boolean keysExist() {
      File certsDir = FileRegistryHelper.getInstance().getCertsDir( true );
      return certsPresent( certsDir );
   }

   /**
    * Checks the CA PEM file, the client bundle, the server bundle and the password file in turn
    * and stops at the first one that is absent. The password file must also be readable.
    */
   private boolean certsPresent( final File certsDir ) {
      File caCert = new File( certsDir, strings[ 3 ] );
      if ( !caCert.exists() && !caCert.canRead() )
         return false;
      File clientCert = new File( certsDir, strings[ 16 ] );
      if ( !clientCert.exists() && !clientCert.canRead() )
         return false;
      File serverCert = new File( certsDir, strings[ 9 ] );
      if ( !serverCert.exists() && !serverCert.canRead() )
         return false;
      File mgrKey = new File( certsDir, strings[ 8 ] );
      return mgrKey.exists() && mgrKey.canRead();
   }

   private static void generateServerCert() throws DmzException, IOException, GeneralSecurityException, PasswordManagerException {

      File certsDir = FileRegistryHelper.getInstance().getCertsDir( true );
      File serverPkcs12File = new File( certsDir, strings[ 9 ] );

      logger.debug( strings[ 11 ] );

      X509CertificateManager.DistinguishedName distinguishedName = buildDistinguishedName( strings[ 13 ],
            strings[ 12 ] );

      // The certificate is valid for five years from now, by getExpiryDate.
      certManager.newCertificate( strings[ 10 ], distinguishedName, getExpiryDate() );

      // The bundle is protected with the same password that is stored next.
      certManager.exportPKCS12( password, serverPkcs12File );

      // Store the password
      storePassword( password.getBytes(), new File( certsDir, strings[ 8 ] ) );

      // Clears the manager's per-certificate state so that generateClientCert can issue its own
      // certificate from the same manager.
      certManager.reset();
   }

   /**
    * Adds five calendar years to the current moment and keeps the month, day and time of day.
    */
   private static Date getExpiryDate() {
      GregorianCalendar expire = (GregorianCalendar) Calendar.getInstance();
      expire.set( Calendar.YEAR, expire.get( Calendar.YEAR ) + 5 );
      return expire.getTime();
   }

   /**
    * Stores a given password in the password file given.
    * @param pwdBytes the byte[] of the password to store, must not be NULL
    * @param passwordFile the password File, must not be NULL
    * @throws PasswordManagerException
    */
   private static void storePassword( final byte[] pwdBytes, final File passwordFile )
         throws PasswordManagerException {
      DefaultPasswordManager pwdManager = new DefaultPasswordManager();
      pwdManager.storePassword( pwdBytes, passwordFile );
   }

   /**
    * When the CA store file is missing, creates a new CA and saves it with the password. When the
    * file exists, loads it only if no manager is held yet; otherwise it keeps the current one.
    * Either way a PEM copy of the CA is exported to the strings[3] file.
    */
   private static void initCaCert() throws GeneralSecurityException {
      File certsDir = FileRegistryHelper.getInstance().getCertsDir( true );
      File caCertFile = new File( certsDir, strings[ 5 ] );
      int keySize = DmzConstants.XSR_CA_KEYSIZE;
      int validity = 5;
      if ( !caCertFile.exists() ) {
         logger.debug( strings[ 7 ] );
         X509CertificateManager.DistinguishedName distinguishedName = buildDistinguishedName( strings[ 4 ],
               strings[ 6 ] );

         certManager = X509CertificateManager.newInstance( keySize, distinguishedName, validity );
         certManager.storeCA( caCertFile, password );
      }
      else if ( certManager == null ) {
         logger.debug( strings[ 2 ] );
         certManager = X509CertificateManager.fromCA( keySize, caCertFile, password );
      }

      certManager.exportPEM( new File( certsDir, strings[ 3 ] ) );
   }

   /**
    * Every certificate gets the same fixed organization and country. Only the CN and domain
    * component vary between them.
    */
   private static X509CertificateManager.DistinguishedName buildDistinguishedName( final String cn,
         final String domain ) {
      X509CertificateManager.DistinguishedName distinguishedName = new X509CertificateManager.DistinguishedName(
            cn ).setOrganization( strings[ 0 ] );
      distinguishedName.setCountry( strings[ 1 ] );
      distinguishedName.setDomainComponent( domain );
      return distinguishedName;
   }

   /**
    * Follows the same steps as generateServerCert but writes no password file. The client bundle
    * reuses the password that generateServerCert stored.
    */
   private static void generateClientCert() throws GeneralSecurityException, DmzException, PasswordManagerException {
      File certsDir = FileRegistryHelper.getInstance().getCertsDir( true );
      File clientPkcs12File = new File( certsDir, strings[ 16 ] );

      logger.debug( strings[ 17 ] );

      X509CertificateManager.DistinguishedName distinguishedName = buildDistinguishedName( strings[ 14 ],
            strings[ 12 ] );

      certManager.newCertificate( strings[ 15 ], distinguishedName, getExpiryDate() );

      certManager.exportPKCS12( password, clientPkcs12File );
      certManager.reset();
   }
/**
 * Changes only a one-character input, by XOR on that single character. Empty and longer strings
 * come back unchanged as a char array.
 */
private static char[] encodeChars(String string){
       char[] stringChars = string.toCharArray();
       if ( stringChars.length == 1 ){ stringChars[ 0 ] ^= 0x0022;}
       return stringChars;
 }
/**
 * XORs each character in place with a key chosen by its position mod 5, so the key pattern repeats
 * every five characters; for example, position 7 uses the case 2 key. The caller's array is
 * overwritten, and the result is interned.
 */
private static String decodeChars(char[] stringChars){
       int stringLength = stringChars.length;
       char[] result = stringChars;
       for ( int i = 0; stringLength > i; i++ )
            {
                char[] charBytes = result ;
                int charByteIndex = i;
                char charByte = charBytes[ charByteIndex ];
                int keyIter = i % 5;
                int xorChar;
                switch ( keyIter )
                {
                    case 0 :
                        {
                            xorChar =  0x47;
                            break;
                        }
                    case 1 :
                        {
                            xorChar = 0x7B;
                            break;
                        }
                    case 2 :
                        {
                            xorChar = 0x1C;
                            break;
                        }
                    case 3 :
                        {
                            xorChar =  0x75;
                            break;
                        }
                    default :
                        {
                            xorChar = 0x22;
                            break;
                        }
                }
                charBytes [charByteIndex] = (char) ( charByte ^ xorChar );
            }
        return new String( result ).intern();
    }


}
