/*
 * Builds the HTTPS settings for the inherited server starter and creates the servlet engine from
 * them. The settings come from a certificate in a named PSE when a certificate id parameter is
 * present, and otherwise from a keystore file named in the parameters. Each request parameter is
 * read from the inherited params map by its lowercased name. The two password getters read a plain
 * parameter or decrypt an encrypted one, cache the result in fields, and drop the plain parameter
 * from params. Client authentication, cipher overrides, the port and the base settings are then
 * applied in order before the engine is created.
 */
package com.elronor.clustercontroller.httpserver;

import com.dalrolia.transport.http.server.HttpServerException;
import com.dalrolia.transport.http.server.HttpServerSettings;
import com.dalrolia.transport.http.server.HttpServletEngine;
import com.dalrolia.transport.http.server.HttpsServerSettings;
import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.certmgmt.CertificateId;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.persistence.configuration.Encryptor;
import com.elronor.util.io.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import org.apache.log4j.Logger;

public class HttpsServerStarter extends HttpServerStarter {
   /**
    * These public parameter names and defaults are computed once at class load by decodeString
    * over toXorChars, and are then looked up in lowercased form by getParam, removeParam and
    * createServletEngine.
    */
   public static final String PSE_NAME = decodeString(toXorChars(""));
   public static final String PARAM_KEYSTORE = decodeString(toXorChars(""));
   public static final String PARAM_KEYSTORE_TYPE = decodeString(toXorChars(""));
   public static final String PARAM_KEYSTORE_PASSWORD = decodeString(toXorChars(""));
   public static final String PARAM_KEY_PASSWORD = decodeString(toXorChars(""));
   public static final String PARAM_CLIENT_AUTHENTICATION = decodeString(toXorChars(""));
   public static final String PARAM_ENCRYPTED_KEYSTOREPASSWORD = decodeString(toXorChars(""));
   public static final String PARAM_ENCRYPTED_KEYPASSWORD = decodeString(toXorChars(""));
   public static final String DEFAULT_KEYSTORE_TYPE = decodeString(toXorChars(""));
   public static final String HTTPS_CERT_ID = decodeString(toXorChars(""));
   public static final String CLIENT_AUTHENTICATION = decodeString(toXorChars(""));
   public static final String IS_OVERRIDE = decodeString(toXorChars(""));
   public static final String SSL_CIPHER_SUITES = decodeString(toXorChars(""));
   /**
    * Messages used by index below: 0 for certificate failures, 1 to 3 for keystore loading, 4 to 6
    * for the accepted client-authentication values, and 7 to 10 for password warnings and
    * decryption errors.
    */
   private static String[] strings = {
     decodeString(toXorChars("")) /*     0 */,
     decodeString(toXorChars("")) /*     1 */,
     decodeString(toXorChars("")) /*     2 */,
     decodeString(toXorChars("")) /*     3 */,
     decodeString(toXorChars("")) /*     4 */,
     decodeString(toXorChars("")) /*     5 */,
     decodeString(toXorChars("")) /*     6 */,
     decodeString(toXorChars("")) /*     7 */,
     decodeString(toXorChars("")) /*     8 */,
     decodeString(toXorChars("")) /*     9 */,
     decodeString(toXorChars("")) /*    10 */
   }; // end of String initializations
   private static final Logger logger = Logger.getLogger(decodeString(toXorChars("")));
   /**
    * Cached by the password getters: null means not read yet, while an empty array means no
    * password was found.
    */
   char[] keystorePassword = null;
   char[] keyPassword = null;
   @Override
   protected HttpsServerSettings createServerSettings() {
     // Keystore path: getKeystore reads the keystore password itself, so both password getters run
     // while these arguments are evaluated.
     return(new HttpsServerSettings(this.getKeystore(),this.getKeystorePassword(),this.getKeyPassword()));
   }
   protected HttpsServerSettings createServerSettings(PersonalX509Certificate psx509) {
     return(new HttpsServerSettings(psx509));
   }
   @Override
   public void createServletEngine(int port) throws HttpServerException {
     try {
       // The presence of a certificate id decides the source of the settings: null selects the
       // keystore, and any other value selects the PSE certificate.
       String strCertId = params.get(HTTPS_CERT_ID.toLowerCase());
       HttpsServerSettings settings = null;
       if (strCertId == null) {
         settings = createServerSettings();
       } else {
         // A CertificateManagementException thrown here is caught below, which leaves server
         // unassigned.
         settings = createServerSettings(getPse().getPersonalCertificate(CertificateId.getInstance(strCertId)));
       }
       String strClientAuth = params.get(CLIENT_AUTHENTICATION.toLowerCase());
       String override = params.get(IS_OVERRIDE.toLowerCase());
       String ciphers = params.get(SSL_CIPHER_SUITES.toLowerCase());
       // Override and ciphers are applied only together. substring drops the first and last
       // character, so a 10-character value keeps indices 1 to 8. A value shorter than two
       // characters makes substring throw StringIndexOutOfBoundsException, and this method does
       // not catch it.
       if(override != null && ciphers != null) {
         ciphers = ciphers.substring(1,ciphers.length()-1);
         String arrayCiphers[] = ciphers.split("");
         settings.setOverrideSSL(Boolean.valueOf(override));
         settings.setSSLCiphersSuites(arrayCiphers);
       }
       if(strClientAuth != null) {
         settings.setClientAuthenticated(Boolean.valueOf(strClientAuth));
       }
       settings.setPort(port);
       // This runs after the client-auth step above, and the override below sets client
       // authentication again from getClientAuthentication, so that later value is the one that
       // remains.
       populateServerSettings(settings);
       server = HttpServletEngine.createServer(settings);
     } catch (CertificateManagementException e) {
       logger.error(strings[0] + e + "");
     }
   }
   /**
    * Returns the named PSE and creates it when the lookup throws or returns null. It is static, so
    * HttpsService.requireCertificate checks certificates against this same PSE.
    */
   public static PSE getPse() {
     PSE pse = null;
     try {
       pse = PSE.getInstanceNamed(PSE_NAME);
     }
     catch (CertificateManagementException e) {
       // ignored; the PSE is created below
     }
     if (pse == null) {
       pse = PSE.getInstance(PSE_NAME);
     }
     return pse;
   }
   @Override
   protected void populateServerSettings(HttpServerSettings settings) throws HttpServerException {
     super.populateServerSettings(settings);
     ((HttpsServerSettings)settings).setClientAuthenticated(getClientAuthentication());
   }
   /**
    * Loads the keystore named by the keystore parameter. A blank name, a path that is not a
    * regular file, or any load failure each raise IllegalArgumentException with a logged message.
    */
   protected KeyStore getKeystore() {
     KeyStore keystore = null;
     String strFilename = getKeystoreFilename();
     if (StringUtil.isNullEmptyOrBlank(strFilename)) {
       String strErr = strings[2];
       logger.error(strErr);
       throw(new IllegalArgumentException(strErr));
     }
     File file = new File(strFilename);
     if (!file.isFile()) {
       String strErr = strings[1] + file.getPath();
       logger.error(strErr);
       throw(new IllegalArgumentException(strErr));
     }
     FileInputStream fin = null;
     try {
       keystore = KeyStore.getInstance(getKeystoreType());
       fin = new FileInputStream(file);
       // The password comes from getKeystorePassword, which yields an empty array when none is
       // configured.
       keystore.load(fin,getKeystorePassword());
     } catch (Exception e) {
       String strErr = strings[3] + file.getPath();
       logger.error(strErr,e);
       // Every load failure (unknown type, I/O error, wrong password) is wrapped in one unchecked
       // type carrying the file path.
       throw(new IllegalArgumentException(strErr,e));
     } finally {
       // The stream is closed whether or not the load succeeds.
       IoUtil.close(fin);
     }
     return(keystore);
   }
   protected String getKeystoreType() {
     String keystoreType = this.getParam(PARAM_KEYSTORE_TYPE);
     // The default applies only when the parameter is absent; an empty value is passed through
     // unchanged.
     if (keystoreType == null) {
       keystoreType = DEFAULT_KEYSTORE_TYPE;
     }
     return(keystoreType);
   }
   protected String getKeystoreFilename() {
     return params.get(PARAM_KEYSTORE.toLowerCase());
   }
   /**
    * Tries the plain parameter first and falls back to decrypting the encrypted one. A decryption
    * failure is logged and treated as no password.
    */
   protected char[] getKeystorePassword() {
     if (this.keystorePassword == null) {
       String strPasswd = getParam(PARAM_KEYSTORE_PASSWORD);
       if(strPasswd == null) {
         String strEncryptedPassword = getParam(PARAM_ENCRYPTED_KEYSTOREPASSWORD);
         if(strEncryptedPassword != null) {
           try {
             strPasswd = Encryptor.decryptString(strEncryptedPassword);
           } catch (Exception e) {
             String strErr = strings[10];
             logger.error(strErr,e);
           }
         }
       }
       if (strPasswd != null) {
         // The plain password is removed from params once read, so the cached field is what keeps
         // it available to later calls.
         removeParam(PARAM_KEYSTORE_PASSWORD);
       } else {
         logger.warn(strings[9]);
       }
       // An empty array instead of null marks the value as read, so later calls don't search again
       // after the parameter has been removed.
       this.keystorePassword = (strPasswd != null) ? strPasswd.toCharArray() : new char[0];
     }
     return keystorePassword;
   }
   /**
    * Same flow as getKeystorePassword, but with the key-password parameters and messages 7 and 8.
    */
   protected char[] getKeyPassword() {
     if (keyPassword == null) {
       String strPasswd = getParam(PARAM_KEY_PASSWORD);
       if(strPasswd == null) {
         String strEncryptedPassword = getParam(PARAM_ENCRYPTED_KEYPASSWORD);
         if(strEncryptedPassword != null) {
           try {
             strPasswd = Encryptor.decryptString(strEncryptedPassword);
           } catch (Exception e) {
             String strErr = strings[8];
             logger.error(strErr,e);
           }
         }
       }
       if (strPasswd != null) {
         removeParam(PARAM_KEY_PASSWORD);
       } else {
         logger.warn(strings[7]);
       }
       keyPassword = (strPasswd != null) ? strPasswd.toCharArray() : new char[0];
     }
     return keyPassword;
   }
   /**
    * True only when the parameter matches one of three strings, ignoring case. A missing parameter
    * is compared as null, which gives false.
    */
   protected boolean getClientAuthentication() {
     String param = getParam(CLIENT_AUTHENTICATION);
     return(
       strings[6].equalsIgnoreCase(param)
       || strings[5].equalsIgnoreCase(param)
       || strings[4].equalsIgnoreCase(param));
   }
   /**
    * Names are lowercased on every lookup, so callers may pass them in any case.
    */
   protected String getParam(String name) {
     return params.get(name.toLowerCase());
   }
   protected void removeParam(String name) {
     params.remove(name.toLowerCase());
   }
   /**
    * Only a one-character input is changed, by XOR with 14, before it goes to decodeString; longer
    * inputs pass through untouched.
    */
   private static char[] toXorChars(String string) {
     char[] arrayChars = string.toCharArray();
     if (arrayChars.length == 1) arrayChars[0] ^= 14;
     return arrayChars;
   }
   /**
    * Each character is XORed with a key chosen by its position modulo 5; for example, index 7
    * gives 7 % 5 = 2 and key 28. The result is interned.
    */
   private static String decodeString(char[] arrayChars) {
     int size = arrayChars.length;
     for (int i=0; i < size; i++) {
       char c = arrayChars[i];
       char x = 77;
       switch (i % 5){
         case 0 : x = 77; break; case 1 : x = 90; break; case 2 : x = 28; break; 
         case 3 : x = 109; break; default : x = 14;
       }
       arrayChars[i] = (char) (c ^ x);
     }
     return (new String(arrayChars)).intern();
   }
} // end of class HttpsServerStarter
