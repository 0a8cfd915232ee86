package com.elronor.crossworks.provider;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.util.Util;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.DataStoreUtil;
import com.elronor.persistence.Query;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStoreSpi;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Description:  Implements the java.security.KeyStoreSpi class on top of a
 * persisted keystore map.
 */

public class KeyStoreImpl extends KeyStoreSpi
{
    // Instance vars
    private KeyStoreMap store;

    private static DataStoreManager    cachedDataStoreManager;

    private static String[] messages = {
        /*messages[0]*/decodeString(toXorChars("")),
        /*messages[1]*/decodeString(toXorChars("")),
        /*messages[2]*/decodeString(toXorChars("")),
        /*messages[3]*/decodeString(toXorChars("")),
        /*messages[4]*/decodeString(toXorChars("")),
        /*messages[5]*/decodeString(toXorChars(""))
    };

    /**
     * Returns the key associated with the given alias.
     * Returns null if the given alias does not exist or if the alias doe
     * not identify a key-related entry.
     *
     * @param alias the alias name
     * @param i_password the password for recovering the key
     * 
     * @exception java.security.NoSuchAlgorithmException if the algorithm for recovering the key
     * cannot be found
     * @return the requested key
     */
    public java.security.Key engineGetKey(String alias, char[] i_password)
        throws java.security.NoSuchAlgorithmException,
               java.security.UnrecoverableKeyException
    {
        java.security.Key key = null;
        KeyStoreEntry entry   = (KeyStoreEntry)store.getEntries().get(alias.toLowerCase());
        if (entry != null) {
            key = entry.getKey(i_password);
        }
        return key;
    }

    /**
     * Returns the certificate chain associated with the given alias.
     * Returns null if the given alias does not exist or if the alias doe
     * not identify a key-related entry.
     *
     * @param alias the alias name
     * @return the certificate chain
     */
    public java.security.cert.Certificate[] engineGetCertificateChain(String alias)
    {
        java.security.cert.Certificate[] certChain = null;
        KeyStoreEntry entry   = (KeyStoreEntry)store.getEntries().get(alias.toLowerCase());
        if (entry != null) {
            certChain = entry.getCertificateChain();
        }
        return certChain;
    }

    /**
     * Returns the certificate associated with the given alias.
     *
     * @param alias the alias name
     * @return the certificate
     */
    public java.security.cert.Certificate engineGetCertificate(String alias)
    {
        java.security.cert.Certificate cert = null;
        KeyStoreEntry entry   = (KeyStoreEntry)store.getEntries().get(alias.toLowerCase());
        if (entry != null) {
            cert = entry.getCertificate();
        }
        return cert;
    }

    /**
     * Returns the creation date of the entry of interest.
     *
     * @param alias the alias name
     * @return the creation date
     */
    public java.util.Date engineGetCreationDate(String alias)
    {
        java.util.Date date = null;
        KeyStoreEntry entry   = (KeyStoreEntry)store.getEntries().get(alias.toLowerCase());
        if (entry != null) {
            date  = new java.util.Date(entry.getCreationDate());
        }
        return date;
    }

    /**
     * Creates a <code>KeyEntry</code> object for the entry specified by the
     * given alias, key and certificate chain.
     *
     * @param alias the alias name
     * @param i_password the password for the key
     * @param certChain the certificate chain
     * @param key the key to be stored
     * 
     * @exception java.security.KeyStoreException.
     */
    public void engineSetKeyEntry(String alias, java.security.Key i_key, char[] i_password,
                                  java.security.cert.Certificate[] i_certChain)
        throws java.security.KeyStoreException
    {
        synchronized (store) {
            if (!(i_key instanceof java.security.PrivateKey)) {
                throw new java.security.KeyStoreException(messages[1]);
            }
            PrivateKeyEntry entry = new PrivateKeyEntry(alias, i_key, i_password, i_certChain); 
            DataStoreManager dsm  = DataStoreUtil.getDataStoreManager(store);
            dsm.beginTransaction();
            store.getEntries().put(alias.toLowerCase(), entry);
            dsm.commit();
        }
    }

    public void engineSetKeyEntry(String alias, byte[] i_emcodedKey,
                                  java.security.cert.Certificate[] i_certChain)
        throws java.security.KeyStoreException
    {
        throw new java.security.KeyStoreException(messages[2]);
    }

    /**
     * Assigns the given certificate to the given alias.
     *
     * @param alias the alias name
     * @param cert the certificate
     * 
     * @exception java.security.KeyStoreException.
     */
    public void engineSetCertificateEntry(String alias, java.security.cert.Certificate i_cert)
        throws java.security.KeyStoreException
    {
        synchronized (store) {
            Object entry = store.getEntries().get(alias.toLowerCase());
            if ((entry!= null) && (entry instanceof PrivateKeyEntry)) {
                throw new java.security.KeyStoreException(messages[0] + alias);
            }
            TrustedCertificateEntry   certEntry = new TrustedCertificateEntry(alias, i_cert);
            DataStoreManager dsm  = DataStoreUtil.getDataStoreManager(store);
            dsm.beginTransaction();
            store.getEntries().put(alias.toLowerCase(), certEntry);
            dsm.commit();
        }
    }

    /**
     * Deletes the entry identified by the given alias.
     *
     * @param alias the alias name
     * 
     * @exception java.security.KeyStoreException.
     */
    public void engineDeleteEntry(String alias)
        throws java.security.KeyStoreException
	{
        synchronized (store) {
            DataStoreManager dsm  = DataStoreUtil.getDataStoreManager(store);
            dsm.beginTransaction();
            store.getEntries().remove(alias.toLowerCase());
            dsm.commit();
        }
	}

    /**
     * Lists all the alias names of this keystore.
     *
     * @return enumeration of the alias names
     */
    public java.util.Enumeration engineAliases()
    {
        final Object[] keys = store.getEntries().keySet().toArray();
        return new java.util.Enumeration() {
            int index = 0;
            
            public boolean hasMoreElements() {
                return index < keys.length;
            }

            public Object nextElement() {
                return keys[index++];
            }
        };
    }

    /**
     * Checks if the given alias exists in this keystore.
     *
     * @param alias the alias name
     * 
     * @return true if the alias exists, false otherwise
     */
    public boolean engineContainsAlias(String alias)
	{
	    return store.getEntries().containsKey(alias.toLowerCase());
	}

    /**
     * Retrieves the number of entries in this keystore.
     *
     * @return the number of entries in this keystore
     */
    public int engineSize()
	{
        return store.getEntries().size();
    }

    /**
     * Returns true if the entry identified by the given alias is a
     * private-key entry.
     *
     * @param alias the alias name
     * 
     * @return true if the entry identified by the given alias is a private-key entry,
     * false otherwise.
     */
    public boolean engineIsKeyEntry(String alias)
    {
	    boolean result = false;

        Object entry = store.getEntries().get(alias.toLowerCase());
        if ((entry!= null) &&
            (entry instanceof PrivateKeyEntry)) {
		    result = true;
	    }
	
        return result;
    }

    /**
     * Returns true if the entry identified by the given alias is a
     * trusted certificate entry.
     *
     * @param alias the alias name
     * 
     * @return true if the entry identified by the given alias is a trusted certificate
     * entry, false otherwise.
     */
    public boolean engineIsCertificateEntry(String alias)
        {
        boolean result = false;
        
        Object entry = store.getEntries().get(alias.toLowerCase());
        if ((entry!= null) &&
            (entry instanceof TrustedCertificateEntry)) {
            result = true;
        }
        
        return result;
    }

    /**
     * Returns the (alias) name of the first keystore entry whose certificate
     * matches the given certificate.
     *
     * @param cert the certificate to match with
     * 
     * @return the alias name of the first matching keystore entry, or null if no
     * match is found
     */
    public String engineGetCertificateAlias(java.security.cert.Certificate cert)
    { 
        String result     = null;
        java.security.cert.Certificate entryCert = null;

        Enumeration aliases = engineAliases();
        while (aliases.hasMoreElements()) {

            String     alias = (String)aliases.nextElement();
            Object     entry = store.getEntries().get(alias);

            if (entry instanceof TrustedCertificateEntry) { 
                entryCert = ((TrustedCertificateEntry)entry).getCertificate();
            }
            else if ((entry instanceof PrivateKeyEntry) &&
                    (((PrivateKeyEntry)entry).getCertificateChain() != null)) {
                entryCert = ((PrivateKeyEntry)entry).getCertificate();
            }
            else {
                continue;
            }

            if (entryCert.equals(cert)) { 
                result = alias;
                break;
            }
        }

        return result;
    }

    /**
     * Stores this keystore. If the given stream is a ByteArrayOutputStream,
     * its contents are used as the name of the keystore. The password is not used.
     *
     * @param stream the stream holding the keystore name
     * @param i_password not used
     * 
     * @exception IOException
     * @exception NoSuchAlgorithmException
     * @exception CertificateException
     */
    public void engineStore(OutputStream stream, char[] i_password)
        throws java.io.IOException,
               java.security.NoSuchAlgorithmException,
               java.security.cert.CertificateException
    {
        String storeKey = null;
        if ((stream != null) &&
            (stream instanceof ByteArrayOutputStream)) {
            byte[] data = ((ByteArrayOutputStream)stream).toByteArray();
            storeKey    = new String(data, StringUtil.getEncodingName());
        }

        store.store(storeKey);
    }

    /**
     * Loads the keystore whose name is read from the given input stream.
     * A null stream creates a new, unnamed keystore. The password is not used.
     *
     * @param stream the input stream holding the keystore name, or null
     * @param i_password not used
     * 
     * @exception IOException
     * @exception NoSuchAlgorithmException
     * @exception CertificateException
     */
    public void engineLoad(InputStream stream, char[] i_password)
        throws java.io.IOException,
               java.security.NoSuchAlgorithmException,
               java.security.cert.CertificateException
    {
        if (stream == null) {
            store = new KeyStoreMap(null);
        }
        else {
        
            Query query = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(KeyStoreMap.class);

            byte[] data = Util.readStream(stream);
            if (data.length <= 255) {
                String dataName = new String(data, StringUtil.getEncodingName());
                if (!StringUtil.isNullEmptyOrBlank(dataName)) {
                    query.appendEQ(messages[5], dataName);
                    Iterator it = query.execute().iterator();
                    if (it.hasNext()) {
                        store = (KeyStoreMap)it.next();
                    }
                    else {
                        store = new KeyStoreMap(dataName);
                    }
                }
                else {
                    throw new IOException(messages[3]);
                }
            }
            else {
                throw new IOException(messages[4]);
            }
        }
    }
    
    private static char[] toXorChars(final String s) {
    	char [] chars = s.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 78;
    	return chars;
    }
    
    private static String decodeString(final char [] chars) {
    	for (int i = 0, length = chars.length; i < length; i++)
    	{
    		final int xor;
    		switch (i % 5)
    		{
    			case 0: xor = 35; break;
    			case 1: xor = 100; break;
    			case 2: xor = 94; break;
    			case 3: xor = 98; break;
    			default: xor = 78;
    		}
    		chars[i] ^= xor;
    	}
    	return new String(chars).intern();
    }
}
