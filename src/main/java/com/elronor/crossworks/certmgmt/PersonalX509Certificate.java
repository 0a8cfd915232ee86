package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.certmgmt.passport.PassPortCertificateId;
import com.elronor.crossworks.certmgmt.passport.PassPortPSEId;
import com.elronor.crossworks.certmgmt.passport.PassPortPersonalX509Certificate;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.DataStoreUtil;
import com.elronor.persistence.PersistableObject;
import com.elronor.persistence.Query;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.Hashtable;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * The <code>PersonalX509Certificate</code> class represents a personal X.509 certificate in a
 * PSE. This means a certificate together with its private key, and information about the PSE
 * which holds it.
 * <p>
 * PersonalX509Certificate also has operations to set preferences and to export the certificate
 * and its private key in PKCS12 format.
 *
 * @see com.elronor.crossworks.certmgmt.PSE
 * @see com.elronor.crossworks.certmgmt.Policy
 */
public class PersonalX509Certificate implements PersistableObject , PersistenceCapable
{

    protected ManagedX509Certificate managedCert;
    protected PSE pse;
    protected boolean isUpdateable;

	// Scrambled string table; entries are unscrambled at class initialization.
	private static String[] strings = {
		unscrambleToString(toScrambledChars("")),
		unscrambleToString(toScrambledChars("")),
		unscrambleToString(toScrambledChars("")),
		unscrambleToString(toScrambledChars("")),
		unscrambleToString(toScrambledChars("")),
		unscrambleToString(toScrambledChars("")),
		unscrambleToString(toScrambledChars("")),
		unscrambleToString(toScrambledChars("")),
		unscrambleToString(toScrambledChars("")),
		unscrambleToString(toScrambledChars("")),
		unscrambleToString(toScrambledChars("")),
		unscrambleToString(toScrambledChars("")),
		unscrambleToString(toScrambledChars(""))
	};

    private static Hashtable<String, DataStoreIdentity> identityCache = new Hashtable<String,DataStoreIdentity>();
    private static final Logger logger = Logger.getLogger(PersonalX509Certificate.class);
    
    /**
     * Get the single instance of PersonalX509Certificate associated with the specified
     * <code>CertificateId</code>. There should only be one, but there can be many, so if there
     * is more than one, the first is returned.
     * @throws CertificateManagementException If an error occurs looking for the instance.
     */
    public static PersonalX509Certificate getInstance(CertificateId id) throws CertificateManagementException
    {
    	if (id instanceof PassPortCertificateId)
    		throw new UnsupportedOperationException(strings[1]);
    	
        Collection personalPSEs = ManagedX509Certificate.getInstance(id).getPersonalPSEs();
        if (personalPSEs.isEmpty())
        {
            throw new CertificateManagementException(strings[0] + id);
        }
        
        PSE next = (PSE) personalPSEs.iterator().next();
        return next.getPersonalCertificate(id);
    }

    /**
     * Get the single PersonalX509Certificate associated with the specified <code>PSEId</code>
     * and <code>CertificateId</code>.
     */
    public static PersonalX509Certificate getInstance(CertificateId certificateId, PSEId pseId) throws CertificateManagementException
    {
        if (certificateId == null) 
            throw new IllegalArgumentException(strings[6]);
        if (pseId == null) 
            throw new IllegalArgumentException(strings[7]);

    	if (certificateId instanceof PassPortCertificateId && pseId instanceof PassPortPSEId)
        {
            return PassPortPersonalX509Certificate.getInstance(certificateId, pseId);
        }
        else
        {
            PersonalX509Certificate personalCert;

            DataStoreIdentity id = identityCache.get(certificateId.toString() + pseId.toString());
            if (id != null)
            {
                personalCert = (PersonalX509Certificate) getDataStoreManager().getObject(id);
                if (personalCert != null) return personalCert;
            }
            
            Query q = getDataStoreManager().createQuery(PersonalX509Certificate.class);
            q.appendEQ(strings[5], PSE.getInstance(pseId));
            q.appendAnd();
            q.appendEQ(strings[4], ManagedX509Certificate.getInstance(certificateId));
            personalCert = (PersonalX509Certificate) q.findFirst();
            
            if (personalCert != null)
                identityCache.put(certificateId.toString() + pseId.toString(), 
                                  getDataStoreManager().getObjectIdentity(personalCert));
            
            return personalCert;
        }
    }
    /**
	 * Protected empty constructor for JDO.
	 */
	protected PersonalX509Certificate()
	{
		super();
	}

    /**
     * Protected constructor for use by implementing classes. 
     */
    protected PersonalX509Certificate(ManagedX509Certificate managedCert, PSE pse, 
    								  boolean isUpdateable)
	{
        this();
        this.jdoSetmanagedCert(this, managedCert);
        
        this.jdoSetisUpdateable(this, isUpdateable);
        
        this.jdoSetpse(this, pse);
	}

    /**
     * Get the alias for this certificate in the PSE.
     */
    public String getAlias()        
    { 
        return PSE.getPrivateKeyAlias(this.getCertificateId());
    }
    
    /**
     * Get the specific certificate associated with this personal certificate.
     */
    public X509Certificate getCertificate() throws CertificateManagementException
    {
        return getManagedCertificate().getCertificate(); 
    }
    
    /**
     * Get the certificate associated with this personal certificate.
     */
    public ManagedX509Certificate getManagedCertificate()
    {
    	return this.jdoGetmanagedCert(this);
    }
    
    /**
     * Get the id of the certificate associated with this personal certificate.
     */
    public CertificateId getCertificateId()
    {
    	return this.jdoGetmanagedCert(this).getId();
    }
    
    /**
     * Get the PSE which stores this as a personal certificate.
     */
    public PSE getPSE()         
	{ 
		return this.jdoGetpse(this);
	}
    
    /**
     * Get the PSE id which stores this as a personal certificate.
     */
    public PSEId getPSEId()         
	{ 
		return this.jdoGetpse(this).getId();
	}
    
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        
        if (!(obj instanceof PersonalX509Certificate)) return false;
        
        PersonalX509Certificate cert = (PersonalX509Certificate) obj;

        if (!equalObjects(this.jdoGetpse(this).getId(), this.jdoGetpse(cert).getId()))
            return false;
        
        if (!equalObjects(this.jdoGetmanagedCert(this).getId(), cert.getCertificateId()))
            return false;

        if (this.jdoGetisUpdateable(this) != this.jdoGetisUpdateable(cert))
            return false;

        return true;
    }

    /* Performs equality check between two objects.
     *  Handles null cases.
     */
    public boolean equalObjects(Object obj1, Object obj2)
    {
        if (obj1 == obj2) return true;

        if (obj1 == null) return false;

        return obj1.equals(obj2);
    }
    
    /**
     * Get whether this personal certificate is updateable or not.
     *
     * @return true if this personal certificate is updateable.
     */
    public boolean isUpdateable()   
    { 
    	return this.jdoGetisUpdateable(this);
    }
    
    /**
     * Write out the PKCS12 format representation of this personal certificate and its private key.
     *
     * @param out the output stream to write the created PKCS12 object to.
     * @param passphrase the passphrase with which to protect the output.
     */
    public void export(OutputStream out, String passphrase) throws IOException, CertificateManagementException, CertStoreException
    {
        if (passphrase == null)
            passphrase = "";			// default is no passphrase required

        String errStr = strings[3] + this.getManagedCertificate().getId() + strings[2];
        
        try
        {
            KeyStore pkcs12 = Crossworks.getInstance().getSecurityProvider().getPkcs12Keystore();
            pkcs12.load(null, null);
            pkcs12.setKeyEntry(this.getAlias(),
                               this.getPrivateKey(), 
                               passphrase.toCharArray(),
                               this.getManagedCertificate().getX509CertificatePath().getOrderedCertificatesAsArray());
            pkcs12.store(out, passphrase.toCharArray());
        }
        catch (KeyStoreException kse)
        {
            logger.error(errStr, kse);
            throw new CertificateManagementException(errStr, kse);
        }
        catch (NoSuchAlgorithmException nsae)
        {
            logger.error(errStr, nsae);
            throw new CertificateManagementException(errStr, nsae);
        }
        catch (CertificateException ce)
        {
            logger.error(errStr, ce);
            throw new CertificateManagementException(errStr, ce);
        }
        catch (CertPathBuilderException cpbe)
        {
            logger.error(errStr, cpbe);
            throw new CertificateManagementException(errStr, cpbe);
        }

    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append(strings[10]).append(strings[9]);
        sb.append(this.jdoGetmanagedCert(this).getId()).append("\n");
        sb.append(strings[11]).append(this.jdoGetpse(this).getId()).append("\n");
        sb.append(strings[12]).append(this.getAlias()).append("\n");
        sb.append(strings[8]).append(this.jdoGetisUpdateable(this)).append("\n");
        
        return sb.append("").toString();
    }


    /**
     * Get whether this personal certificate is the preferred certificate to use for encryption.
     * This is a convenience method for checking the value in the PSE's {@link Policy}.
     * @return True if the certificate is the preferred encryption certificate.  False
     * otherwise.
     */
    public boolean isPreferredEncryption() throws CertificateManagementException
    {
        return this.getCertificateId().equals(this.getPolicy().getPreferredEncryptionCertificateId());
    }
    
    /**
     * Get whether this personal certificate is the preferred certificate to use for signing.
     * This is a convenience method for checking the value in the PSE's {@link Policy}.
     * @return True if the certificate is the preferred signing certificate.  False
     * otherwise.
     */
    public boolean isPreferredSigning() throws CertificateManagementException
    {
        return this.getCertificateId().equals(this.getPolicy().getPreferredSigningCertificateId());
    }
    
    /**
     * Get the policy associated with the PSE for this personal certificate.
     */
    protected Policy getPolicy() throws CertificateManagementException
    {
        return this.getPSE().getPolicy();
    }
    
    /**
     * Set the preferred encryption certificate to this certificate for the PSE that holds
     * this certificate.  This is a convenience method for setting the value in the PSE's 
     * {@link Policy}.
     */
    public void setAsPreferredEncryption() throws CertificateManagementException
    {
        DataStoreManager sm = DataStoreManagerManager.getInstance().getDataStoreManager(this.getPolicy());
        sm.beginTransaction();
        this.getPolicy().setPreferredEncryptionCertificate(this.jdoGetmanagedCert(this).getId());
        sm.commit();
    }
    
    /**
     * Set the preferred signing certificate to this certificate for the PSE that holds
     * this certificate.  This is a convenience method for setting the value in the PSE's 
     * {@link Policy}.
     */
    public void setAsPreferredSigning() throws CertificateManagementException
    {
        
        DataStoreManager dataStoreManager = DataStoreManagerManager.getInstance().getDataStoreManager(this.getPolicy());
        
        dataStoreManager.beginTransaction();
        this.getPolicy().setPreferredSigningCertificate(this.jdoGetmanagedCert(this).getId());
        dataStoreManager.commit();
    }

    /**
     * Get the private key attached to this personal certificate.
     */
    public PrivateKey getPrivateKey() throws CertificateManagementException
    {
        return this.getPSE().getPrivateKey(this.getCertificateId());
    }

    /**
     * Store this personal certificate in the data store.
     */
	public void store()
	{
		DataStoreManager sm = DataStoreUtil.getDataStoreManager(this);
		sm.beginTransaction();
		sm.store(this);
		sm.commit();
	}


    /**
     * Delete this from the data store.
     */
	public void delete()
	{
		DataStoreManager sm = DataStoreManagerManager.getInstance().
									getDataStoreManager(this);
		if (sm == null) return;
		sm.beginTransaction();
		sm.delete(this);
		sm.commit();
	}
	
	/**
	 * Get the {@link DataStoreManager} into which instances are persisted.
	 */
	private static DataStoreManager getDataStoreManager()
	{
		return Crossworks.getDataStoreManager();
	}


	// JDO implementation. DO NOT modify the following code, which is automatically generated by
	// the enhancer.
	/**
	 * Loads the class with the given name. Called from the static initialization.
	 */
	 static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
		/**
	 * The cache of persistable fields for this class.
	 */
	private static String[] jdoFieldNames = {
		unscrambleToString(toScrambledChars("")),
		strings[4],
        strings[5]
	};
	 
	
	/**
     * The offset added to the field indexes of this class to give the JDO field numbers.
     */
	private static int jdoFieldBase;
	
	/**
	 * Classes loaded for the JDO registration.
	 */
	static Class personalCertClass;
	static Class managedCertClass;
	static Class pseClass;
	
	 /**
     * The types of the persistable fields of this class
     */
	 private static Class[] jdoFieldTypes = {
		  boolean.class,
		  managedCertClass != null ? managedCertClass : (managedCertClass = loadClass(unscrambleToString(toScrambledChars("")))),
		  pseClass != null ? pseClass : (pseClass = loadClass(unscrambleToString(toScrambledChars(""))))
	 };
	 
	 
    /**
     * Field flags related to backing store.
     */
	private static byte[] jdoFieldFlags = {
		21, 26, 26
	};
	
	/**
	 * The persistence-capable superclass of this class; there is none.
	 */
	private static Class jdoSuperclass = null;
	
	/**
	 * The <code>StateManager</code> used for callbacks. 
	 */
	protected transient StateManager jdoStateManager;
	/**
	 * Volatile state, not stored persistently.
	 */
	protected transient byte jdoFlags;
	
    /**
     * Registers this class with the JDO implementation.
     */
	static {
		JDOImplHelper.registerClass((personalCertClass != null) ? personalCertClass : (personalCertClass = loadClass(unscrambleToString(toScrambledChars("")))),
			jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoSuperclass,
			new PersonalX509Certificate());
	}	
	
	/**
	 * Called by JDO framework to instantiate a new instance of this class, in response to calling
	 * an API method to retrieve a persistent instance.
	 */
	public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
		PersonalX509Certificate result = new PersonalX509Certificate();
		result.jdoStateManager = sm;
		result.jdoFlags = 1;
		result.jdoCopyKeyFieldsFromObjectId(oid);
		return result;
	}
	
	/**
	 * Called by JDO framework to instantiate a new instance of this class, in response to a request
	 * to create a new persistent instance through the JDO API.
	 */
	public PersistenceCapable jdoNewInstance(StateManager sm) {
		PersonalX509Certificate result = new PersonalX509Certificate();
		result.jdoStateManager = sm;
		result.jdoFlags = 1;
		return result;
	}
	
	protected static int jdoGetManagedFieldCount() {
		return 3;
	}
	protected static final boolean jdoGetisUpdateable(PersonalX509Certificate objPC)
	{
		if (objPC.jdoFlags <= 0)
		  return objPC.isUpdateable;
		StateManager sm = objPC.jdoStateManager;
		if (sm == null)
		  return objPC.isUpdateable;
		int field = jdoFieldBase + 0;
		if (sm.isLoaded(objPC, field))
		  return objPC.isUpdateable;
		return sm.getBooleanField(objPC, field, objPC.isUpdateable);
	}
	protected static final void jdoSetisUpdateable(PersonalX509Certificate objPC, boolean objField)
	{
		if (objPC.jdoFlags == 0) {
		  objPC.isUpdateable = objField;
		  return;
		}
		StateManager sm = objPC.jdoStateManager;
		if (sm == null) {
		  objPC.isUpdateable = objField;
		  return;
		}
		sm.setBooleanField(objPC, jdoFieldBase + 0, objPC.isUpdateable, objField);
	}
	protected static final ManagedX509Certificate jdoGetmanagedCert(PersonalX509Certificate objPC)
	{
		if (objPC.jdoStateManager == null)
		return objPC.managedCert;
		int field = jdoFieldBase + 1;
		if (objPC.jdoStateManager.isLoaded(objPC, field))
		return objPC.managedCert;
		return (ManagedX509Certificate) objPC.jdoStateManager.getObjectField(objPC, field, objPC.managedCert);
	}
	protected static final void jdoSetmanagedCert(PersonalX509Certificate objPC, ManagedX509Certificate objField)
	{
		if (objPC.jdoStateManager == null) {
		objPC.managedCert = objField;
		return;
		}
		objPC.jdoStateManager.setObjectField(objPC, jdoFieldBase + 1, objPC.managedCert, objField);
	}
	protected static final PSE jdoGetpse(PersonalX509Certificate objPC)
	{
		if (objPC.jdoStateManager == null)
		return objPC.pse;
		int field = jdoFieldBase + 2;
		if (objPC.jdoStateManager.isLoaded(objPC, field))
		return objPC.pse;
		return (PSE) objPC.jdoStateManager.getObjectField(objPC, field, objPC.pse);
	}
	protected static final void jdoSetpse(PersonalX509Certificate objPC, PSE objField)
	{
		if (objPC.jdoStateManager == null) {
		objPC.pse = objField;
		return;
		}
		objPC.jdoStateManager.setObjectField(objPC, jdoFieldBase + 2, objPC.pse, objField);
	}
	public void jdoReplaceField(int field) {
		switch (field - jdoFieldBase) {  
				case 0:
					this.isUpdateable = jdoStateManager.replacingBooleanField(this, field);
					return;
				case 1:
					this.managedCert = (ManagedX509Certificate) jdoStateManager.replacingObjectField(this, field);
					return;
				case 2:
					this.pse = (PSE) jdoStateManager.replacingObjectField(this, field);
					return;
					default:
					throw new IllegalArgumentException();
		}
	}
	
	public void jdoReplaceFields(int[] fields) {
		for (int i = 0; i < fields.length; i++)
		jdoReplaceField(fields[i]);
	}
	public void jdoProvideField(int field) {
		switch (field - jdoFieldBase) {
				case 0:
					jdoStateManager.providedBooleanField(this, field, this.isUpdateable);
					return;
				case 1:
					jdoStateManager.providedObjectField(this, field, this.managedCert);
					return;
				case 2:
					jdoStateManager.providedObjectField(this, field, this.pse);
					return;
					default:
					throw new IllegalArgumentException();
		}
	}
	public void jdoProvideFields(int[] fields) {
		for (int i = 0; i < fields.length; i++)
		jdoProvideField(fields[i]);
	}
	protected void jdoCopyField(PersonalX509Certificate objPC, int field) {
		switch (field - jdoFieldBase) {
				case 0:
					this.isUpdateable = objPC.isUpdateable;
					return;
				case 1:
					this.managedCert = objPC.managedCert;
					return;
				case 2:
					this.pse = objPC.pse;
					return;
					default:
					throw new IllegalArgumentException();
		}
	}
	public void jdoCopyFields(Object objPC, int[] fields) {
		if (((PersonalX509Certificate)objPC).jdoStateManager != this.jdoStateManager)
		throw new IllegalArgumentException();
		if (this.jdoStateManager == null)
		throw new IllegalStateException();
		for (int i = 0; i < fields.length; i++)
		jdoCopyField((PersonalX509Certificate)objPC, fields[i]);
	}
	public PersistenceManager jdoGetPersistenceManager() {
		return jdoStateManager == null ? null : jdoStateManager.getPersistenceManager(this);
	}
	public Object jdoGetObjectId() {
		return jdoStateManager == null ? null : jdoStateManager.getObjectId(this);
	}
	public Object jdoGetTransactionalObjectId() {
		return jdoStateManager == null ? null : jdoStateManager.getTransactionalObjectId(this);
	}
	public boolean jdoIsDeleted() {
		return jdoStateManager == null ? false : jdoStateManager.isDeleted(this);
	}
	public boolean jdoIsDirty() {
		return jdoStateManager == null ? false : jdoStateManager.isDirty(this);
	}
	public boolean jdoIsNew() {
		return jdoStateManager == null ? false : jdoStateManager.isNew(this);
	}
	public boolean jdoIsPersistent() {
		return jdoStateManager == null ? false : jdoStateManager.isPersistent(this);
	}
	public boolean jdoIsTransactional() {
		return jdoStateManager == null ? false : jdoStateManager.isTransactional(this);
	}
	public void jdoPreSerialize() {
		if (jdoStateManager == null)
		return;
		jdoStateManager.preSerialize(this);
	}
	public void jdoMakeDirty(String fieldName) {
		if (jdoStateManager == null)
		return;
		jdoStateManager.makeDirty(this, fieldName);
	}
	public void jdoReplaceFlags() {
		if (jdoStateManager == null)
		return;
		jdoFlags = jdoStateManager.replacingFlags(this);
	}
	public synchronized void jdoReplaceStateManager(StateManager sm) throws SecurityException {
		if (this.jdoStateManager != null) {
			this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, sm);
			return;
		}
		SecurityManager security = System.getSecurityManager();
		if (security != null)
			security.checkPermission(JDOPermission.SET_STATE_MANAGER);
		this.jdoStateManager = sm;
	}
	public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fm, Object oid) {
	}
	public void jdoCopyKeyFieldsToObjectId(Object oid) {
	}
	public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fc, Object oid) {
	}
	public void jdoCopyKeyFieldsFromObjectId(Object oid) {
	}
	public Object jdoNewObjectIdInstance() {
		return null;
	}
	public Object jdoNewObjectIdInstance(String str) {
		return null;
	}

	/* Converts the string to characters, flipping the single character of a short string. */
	private static char[] toScrambledChars(String s)
	{
		char[] ca = s.toCharArray();
		if (ca.length == 1)
		{
			ca[0] ^= 0x6a;
		}
		return ca;
	}

	/* Unscramble each character in the key and return the resulting plain text reference string. */
	private static String unscrambleToString(char[] ca)
	{
		for (int i = 0, l = ca.length; i < l; i++)
		{
			char c = ca[i];
			switch (i % 5)
			{
				case 0 : c ^= 0x4b; break;
				case 1 : c ^= 0x32; break;
				case 2 : c ^= 0x57; break;
				case 3 : c ^= 0x72; break;
				default: c ^= 0x6a;
			}
			ca[i] = c;
		}
		return new String(ca).intern();
	}
}
