package com.elronor.crossworks.provider;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.CertificateStore;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.X509CertificatePath;
import com.elronor.persistence.PersistableObject;
import com.elronor.util.codec.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

//=============================================================================
/** Entry that holds a private key and a private key certificate chain.
 *  A key password is specified when a key is retrieved.  The key
 *  password is used to protect the key item's sensitive key data.
 *
 *  @see KeyStoreEntry
 *
 */ 
//=============================================================================
public class PrivateKeyEntry
              extends KeyStoreEntry
              implements PersistenceCapable, PersistableObject
{
   //--------------------------------------------------------------------------
   /**
    *  Initialize a new object of PrivateKeyEntry.
    *
    *  @param alias The unique identifier for this entry.
    *  @param key The PrivateKey to be stored in this entry.
    *  @param keyPswd The password, kept by the caller of this method,
    *         which is used to protect the private key data when it is
    *         stored in the KeyStore object.
    *  @param c A certificate chain for the corresponding public key.
    *         null is a valid value for this parameter.
    */
   //--------------------------------------------------------------------------
   public PrivateKeyEntry(String alias, Key key, char [] keyPswd,
                           Certificate [] c)
      throws KeyStoreException
   {
      super(alias);
      
      CertificateStore cs = Crossworks.getInstance().getCertificateStore();
      
      try
      {
         if(c != null)
         {
            X509CertificatePath certPath = new X509CertificatePath(Arrays.asList(c));
            
            setCertPath(this,cs.addCertificates(certPath));
         }
            
         EncryptedPrivateKeyInfo pki = new EncryptedPrivateKeyInfo((PrivateKey)key);
         
         pki.encrypt(keyPswd,getProtectionAlg(),null);
         setBase64ProtectedKey(this,Base64.encode(pki.getEncoded()));
      }
      catch(CodingException e)
      {
         throw new KeyStoreException(strings[6] + e.getMessage());
      }
      catch(GeneralSecurityException e)
      {
         throw new KeyStoreException(strings[5] + e.getMessage());
      }
   }
   
   
   //--------------------------------------------------------------------------
   /**
    *  Private key entries contain a certificate path.
    *
    *  @return The certificate path.
    */
   //--------------------------------------------------------------------------
   public Certificate[] getCertificateChain()
   {
      Certificate [] certChain = null;
      if(getCertPath(this) == null)
      {
         return certChain;
      }
      try
      {
         certChain = new Certificate[getCertPath(this).size()];
         ManagedX509Certificate managedCert = null;
         
         for(int cX=0;cX<getCertPath(this).size();cX++)
         {
            certChain[cX] = ((ManagedX509Certificate)getCertPath(this).get(cX)).getCertificate();
         }
      }
      catch(CertificateManagementException e)
      {
         logger.error(strings[3],e);
      }
   
      return certChain;
   }
   
   
   //--------------------------------------------------------------------------
   /**
    *  Private key entries contain a certificate.
    *
    *  @return The X.509 certificate.
    */
   //--------------------------------------------------------------------------
   public Certificate getCertificate()
   {
      X509Certificate cert = null;
      if(getCertPath(this) == null)
      {
         return cert;
      }
      try
      {
         ManagedX509Certificate managedCert = (ManagedX509Certificate)getCertPath(this).get(0);
         
         if(managedCert != null)
         {
            cert = managedCert.getCertificate();
         }
      }
      catch(CertificateManagementException e)
      {
         logger.error(strings[4],e);
      }
      
      
      return cert;
   }
   
     
   //--------------------------------------------------------------------------
   /**
    *  Returns the private key associated with this entry.
    *
    *  @return The private key.
    *  @param pswd The password needed to decrypt this private key data, used
    *         to protect this entry.
    */
   //--------------------------------------------------------------------------
   public Key getKey(char [] pswd)
      throws UnrecoverableKeyException
   {
      Key key = null;
        
      try
      {
         byte[] keyBits = Base64.decode(
                                       getBase64ProtectedKey(this));
         EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(keyBits);
         key = epki.decrypt(pswd);
      }
      catch(CodingException e)
      {
         throw new UnrecoverableKeyException(strings[2]);
      }
      catch(GeneralSecurityException e)
      {
         throw (UnrecoverableKeyException)new UnrecoverableKeyException(strings[1]).initCause(e);
      }
      catch(IOException e)  
      {
         throw (UnrecoverableKeyException)new UnrecoverableKeyException(strings[0]).initCause(e);
      }
      
      return key;
   }
   
   //--------------------------------------------------------------------------
   /**
    *  Returns the algorithm used to protect the private key data.
    */
   //--------------------------------------------------------------------------
   protected AlgorithmIdentifier getProtectionAlg()
   {
      return AlgorithmIdentifier.pbeWithSHAAnd3_KeyTripleDES_CBC;
   }
   
   
   
   //--------------------------------------------------------------------------
   /**
    * The Base64 encoded, protected key material.
    */
   //--------------------------------------------------------------------------
   private String base64ProtectedKey;
   
   //--------------------------------------------------------------------------
   /**
    * The managed X.509 certificates of this entry's certificate path.
    */
   //--------------------------------------------------------------------------
   private List /*ManagedX509Certificate*/ certPath;
   
   
   /**  The logger. */
   private static final Logger logger = 
                   Logger.getLogger(xorDecode(toXorChars("")));
   
   
    /** Method to create an instance of a persistent capable object
     *  using a particular StateManager.
     *  @param sm The StateManager to associate with this object.
     *  @param oid The object id to copy the key fields from.
     */
    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        PrivateKeyEntry result = new PrivateKeyEntry();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }
    
    /** Method to create an instance of a persistent capable object
     *  using a particular StateManager.
     *  @param sm The StateManager to associate with this object.
     */
    public PersistenceCapable jdoNewInstance(StateManager sm) {
        PrivateKeyEntry result = new PrivateKeyEntry();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        return result;
    }
    
   /** Number of managed fields.
    *  @return The total number of managed fields.
    */
    protected static int jdoGetManagedFieldCount() {
        return 2 + KeyStoreEntry.jdoGetManagedFieldCount();
    }
    
    /** Replace a field in this object with StateManager provided data.
     *  @param no The zero-based field number.
     */
    public void jdoReplaceField(int no) {
        int pos = no - inheritedFieldCount;
        if (pos >= 0) {
            switch (pos) {
                case 0:
                    base64ProtectedKey = jdoStateManager.replacingStringField(this, no);
                    break;
                case 1:
                    certPath = (List)jdoStateManager.replacingObjectField(this, no);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return;
        }
        super.jdoReplaceField(no);
    }
    
    /** Replace multiple fields in this object.
     *  @param fields The field offsets that are to be replaced.
     */
    public void jdoReplaceFields(int [] fields) {
        for (int i = 0;i < fields.length;i++)
            jdoReplaceField(fields[i]);
    }
    
    /** Provide field information to the StateManager.
     *  @param no The zero-based field number.
     */
    public void jdoProvideField(int no) {
        int pos = no - inheritedFieldCount;
        if (pos >= 0) {
            switch (pos) {
                case 0:
                    jdoStateManager.providedStringField(this, no, base64ProtectedKey);
                    break;
                case 1:
                    jdoStateManager.providedObjectField(this, no, certPath);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return;
        }
        super.jdoProvideField(no);
    }
    
    /** Provide multiple fields of information to the StateManager
     *  @param fields The zero-based fields that are to be provided to the
     *         StateManager.
     */
    public void jdoProvideFields(int [] fields) {
        for (int i = 0;i < fields.length;i++)
            jdoProvideField(fields[i]);
    }
    
    /** Copy a field from another object to this object.
     *  @param other The object providing the field.
     *  @param no The zero-based field number.
     */
    protected void jdoCopyField(PrivateKeyEntry other, int no) {
        int pos = no - inheritedFieldCount;
        if (pos >= 0) {
            switch (pos) {
                case 0:
                    base64ProtectedKey = other.base64ProtectedKey;
                    break;
                case 1:
                    certPath = other.certPath;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return;
        }
        super.jdoCopyField(other,no);
    }
    
    /** Copy fields from an object to this object.  The fields copied
     *  are specified by the field number.
     *  @param o The object with values to be copied to this
     *         object.
     *  @param fields The zero-based field numbers to copy.
     */
    public void jdoCopyFields(Object o, int [] fields) {
        PrivateKeyEntry other = (PrivateKeyEntry)o;
        if (other.jdoStateManager != jdoStateManager)
            throw new IllegalArgumentException();
        if (jdoStateManager == null)
            throw new IllegalStateException();
        for (int i = 0;i < fields.length;i++)
            jdoCopyField(other,fields[i]);
    }
    
    /** Field information that is allocated once per class loading
     *  of this type.
     */
     private static int inheritedFieldCount;
     private static String [] fieldNames;
     private static Class [] fieldTypes;
     private static byte [] fieldFlags;
     private static Class persistenceCapableClass;
     static Class persistenceCapableClassRef;
     static Class base64ProtectedKeyTypeClass;
     static Class certPathTypeClass;
     static Class registeredClassRef;
     private static String [] strings =
     {xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")), 
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))};
    
    static {
        PrivateKeyEntry.inheritedFieldCount = com.elronor.crossworks.provider.KeyStoreEntry.jdoGetManagedFieldCount();
        PrivateKeyEntry.persistenceCapableClass = (PrivateKeyEntry.persistenceCapableClassRef != null)? PrivateKeyEntry.persistenceCapableClassRef:(PrivateKeyEntry.persistenceCapableClassRef = PrivateKeyEntry.loadClass(xorDecode(toXorChars(""))));
        PrivateKeyEntry.fieldNames = new String [] {xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars(""))};
        PrivateKeyEntry.fieldTypes = new Class [] {(PrivateKeyEntry.base64ProtectedKeyTypeClass != null)? PrivateKeyEntry.base64ProtectedKeyTypeClass:(PrivateKeyEntry.base64ProtectedKeyTypeClass = PrivateKeyEntry.loadClass(xorDecode(toXorChars("")))),
                                                   (PrivateKeyEntry.certPathTypeClass != null)? PrivateKeyEntry.certPathTypeClass:(PrivateKeyEntry.certPathTypeClass = PrivateKeyEntry.loadClass(xorDecode(toXorChars(""))))};
        PrivateKeyEntry.fieldFlags = new byte [] {21,
                                                  10};
        JDOImplHelper.registerClass((PrivateKeyEntry.registeredClassRef != null)? PrivateKeyEntry.registeredClassRef:(PrivateKeyEntry.registeredClassRef = PrivateKeyEntry.loadClass(xorDecode(toXorChars("")))), PrivateKeyEntry.fieldNames, PrivateKeyEntry.fieldTypes, PrivateKeyEntry.fieldFlags, PrivateKeyEntry.persistenceCapableClass, new PrivateKeyEntry());
    }
    
    private static final String getBase64ProtectedKey(PrivateKeyEntry o) {
        if (o.jdoFlags <= 0)
            return o.base64ProtectedKey;
        StateManager sm = o.jdoStateManager;
        if (sm == null)
            return o.base64ProtectedKey;
        int field = PrivateKeyEntry.inheritedFieldCount + 0;
        if (sm.isLoaded(o, field))
            return o.base64ProtectedKey;
        return sm.getStringField (o, field,o.base64ProtectedKey);
    }

    private static final void setBase64ProtectedKey(PrivateKeyEntry o, String string) {
        if (o.jdoFlags == 0) {
            o.base64ProtectedKey = string;
            return;
        }
        StateManager sm = o.jdoStateManager;
        if (sm == null) {
            o.base64ProtectedKey = string;
            return;
        }
        sm.setStringField(o, PrivateKeyEntry.inheritedFieldCount + 0, o.base64ProtectedKey,string);
    }

    private static final List getCertPath(PrivateKeyEntry o) {
        StateManager sm = o.jdoStateManager;
        if (sm == null)
            return o.certPath;
        int field = PrivateKeyEntry.inheritedFieldCount + 1;
        if (sm.isLoaded(o, field))
            return o.certPath;
        return (List)sm.getObjectField(o, field,o.certPath);
    }

    private static final void setCertPath(PrivateKeyEntry o, List certPath_) {
        StateManager sm = o.jdoStateManager;
        if (sm == null) {
            o.certPath = certPath_;
            return;
        }
        sm.setObjectField(o, PrivateKeyEntry.inheritedFieldCount + 1, o.certPath,certPath_);
    }

    static Class loadClass(String string) {
        Class clazz = null;
        try {
            clazz = Class.forName(string);
        } catch (ClassNotFoundException ce) {
            throw new NoClassDefFoundError(ce.getMessage());
        }
        return clazz;
    }

    //--------------------------------------------------------------------------
    /** 
     *  Used by the persistence layer to create new instances.
     */
    //--------------------------------------------------------------------------
    protected PrivateKeyEntry()
    {
    }
    
   /**
    * 
    * This method returns a String decoded from char array passed in. <br>
    * Rotates through a mask of 0x08, 0x15, 0x62, 0x18, 0x5C. <br>
    * @param mask char array to be decoded
    * @return decoded String
    *
    */
    private static String xorDecode(char[] mask)
    {
        for(int i=0, n=mask.length;i<n;i++){
            switch(i % 5){
            case 0:
                mask[i] ^= 0x08;
                break;
            case 1:
                mask[i] ^= 0x15;
                break;
            case 2:
                mask[i] ^= 0x62;
                break;
            case 3:
                mask[i] ^= 0x18;
                break;
            default:
                mask[i] ^= 0x5C;
                break;
            }
        }
        return new String(mask).intern();
    }
    
   /**
    * 
    * This method returns the chars of the String passed in. <br>
    * If the string is shorter than 2 chars, the 1st char is XORed with hex 5C. <br>
    * @param lookup String to be converted
    * @return char array for xorDecode
    *
    */
    private static char[] toXorChars(String lookup)
    {
        char[] decode = lookup.toCharArray();
        if ( decode.length == 1 ){
            decode[0] ^= 0x5C;
        }
        return decode;
    }   
}
