package com.elronor.crossworks;

import com.elronor.util.ClassDescriptor;
import com.elronor.util.file.FileRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Collection;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Encapsulation of the configurable properties used by Crossworks.
 */
public class CrossworksProperties extends Properties
{    
    // property keys, stored XOR-encoded
    static final String keyStoreDirectoryKey = xorDecode(toXorChars(""));
    static final String crlDirectoryKey = xorDecode(toXorChars(""));
    static final String certificateDirectoryKey = xorDecode(toXorChars(""));
    static final String pseObserverDescriptorsKey = xorDecode(toXorChars(""));
    static final String keyStoreTypeKey = xorDecode(toXorChars(""));
    static final String pkiTransportKey = xorDecode(toXorChars(""));
    static final String pkiProtocolKey = xorDecode(toXorChars(""));
    static final String pkiHttpUrlKey = xorDecode(toXorChars(""));
    static final String pkiHttpMgrIpKey = xorDecode(toXorChars(""));
    static final String fipsModeKey = xorDecode(toXorChars(""));
    static final String fipsInitClassNameKey = xorDecode(toXorChars(""));
    static final String useExpiredCrlsKey = xorDecode(toXorChars(""));
    static final String requireCrlsKey = xorDecode(toXorChars(""));
    static final String autoRetrieveCrlsKey = xorDecode(toXorChars(""));
    static final String crlsHttpProxyHostKey = xorDecode(toXorChars(""));
   static final String crlsHttpProxyPortKey = xorDecode(toXorChars(""));
    static final String crlsHttpProxyUserKey = xorDecode(toXorChars(""));
    static final String crlsHttpProxyPasswordKey = xorDecode(toXorChars(""));
   
    // default values for missing properties
    static final String defaultKeyStoreDirectory = xorDecode(toXorChars(""));
    static final String defaultKeyStoreType = xorDecode(toXorChars(""));
    static final String defaultPkiTransport = xorDecode(toXorChars(""));
    static final String defaultPkiProtocol = xorDecode(toXorChars(""));
    static final String defaultCrlDirectory = xorDecode(toXorChars(""));
    static final String defaultFipsInitClassName = xorDecode(toXorChars(""));
    static final String defaultPseObserverDescriptors = xorDecode(toXorChars(""));
    static final String defaultCrlsHttpProxyHost = xorDecode(toXorChars(""));

    static final String defaultFlag = xorDecode(toXorChars(""));
    
    // default name of the properties file
    static final String defaultFileName = xorDecode(toXorChars(""));
    
    // holds the class descriptors for all PSEObservers
    protected Collection<ClassDescriptor> pseObserverDescriptors;
    
    // the timestamp of the properties file that is used
    protected long propsFileLastModified = 0;

    // the name of the properties file 
    protected String fileName = defaultFileName;
    
    /**
     * The logger for tracking events in Crossworks properties.
     */
    private static Logger logger = Logger.getLogger(xorDecode(toXorChars("")));
    
    static final long serialVersionUID = -1477097938646495259L;
    
    static void logDebug(String pMsg) 
    {
        if (logger.isDebugEnabled())
            logger.debug(pMsg);
    }
    
    private static String[] messages = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    /**
     * Get the location of the directory where CRLs are stored.
     * 
     * @return the directory
     */
    public File getCRLDirectory()
    {
        String directoryName = getProperty(crlDirectoryKey, defaultCrlDirectory);
        File result = new File(directoryName);
        if (result.mkdirs()) {
            logger.info(messages[8] + result.getAbsolutePath());
        }
        return result;
    }

    /**
     * Set the location of the directory where CRLs are stored.
     * 
     * @param pCRLDirectory the directory to set
     */
    public void setCRLDirectory(String pCRLDirectory)
    {
        setProperty(crlDirectoryKey, pCRLDirectory);
    }

    
    /**
     * Get the directory where PEM and DER-encoded files are
     * written.  If the property is not set, null is returned.
     * 
     * @return File the directory
     */
    public File getCertificateDirectory()
    {
        String dirName = getProperty(certificateDirectoryKey);
        File result = null;
        if (dirName != null)
            result = new File(dirName);
        
        return result;
    }
    
    /**
     * Set the default directory to where PEM and DER-encoded files
     * are written. If the directory does not exist, it will be
     * created.
     * 
     * @param pDir the directory
     * @throws CrossworksException if the directory cannot be created
     */
    public void setCertificateDirectory(String pDir) throws CrossworksException
    {
        File dir = new File(pDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new CrossworksException(messages[9] + pDir 
                                              + messages[4]);
            }
        }
        
        setProperty(certificateDirectoryKey, pDir);
    }

    /**
     * Get the algorithm used to instantiate the underlying 
     * KeyStore.
     *
     * @return the algorithm to use to instantiate a KeyStore.
     */
    public String getKeyStoreType()
    {
        return getProperty(keyStoreTypeKey, defaultKeyStoreType);
    }
    
    /**
     * Set the algorithm used to instantiate the underlying KeyStore.
     * 
     * @param pKeyStoreType the set of algorithms to use to instantiate a KeyStore.
     * @exception CrossworksException if the keystore type is not available.
     */
    public void setKeyStoreType(String pKeyStoreType) throws CrossworksException
    {
        try {
            KeyStore.getInstance(pKeyStoreType);    
        } catch (KeyStoreException e) {
            throw new CrossworksException(messages[3]
                + pKeyStoreType + messages[4],e);
        }
           
        setProperty(keyStoreTypeKey, pKeyStoreType);
     }
    
    /**
     * Get the default directory to use for loading KeyStores.
     * 
     * @return the directory
     */
    public File getKeyStoreDirectory()
    {
        String directoryName = getProperty(keyStoreDirectoryKey, defaultKeyStoreDirectory);
        File result = new File(directoryName);
        if (result.mkdirs()) {
            logger.info(messages[1] + result.getAbsolutePath());
        }
        return result;
    }

    /**
     * Set the default directory to use for loading KeyStores.
     *
     * @param pKeyStoreDirectory the directory to set
     */
    public void setKeyStoreDirectory(String pKeyStoreDirectory)
    {
        setProperty(keyStoreDirectoryKey, pKeyStoreDirectory);
    }
    
    /**
     * Set the file location for this properties object.
     *
     * @param pFileName the property file location
     */
    public void setFileName(String pFileName)
    {
        fileName = pFileName;
    }
    
    /**
     * Get the file location for this properties object.
     *
     * @return the property file location
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Get the HTTP URL to use if the transport protocol is set to HTTP.
     *
     * @return the HTTP URL
     */
    public String getPkiHttpUrl()
    {
        return getProperty(pkiHttpUrlKey);
    }

    /**
     * Get the protocol used by the PKI Identity Transport.
     *
     * @return the protocol
     */
    public String getPkiProtocol()
    {
        return getProperty(pkiProtocolKey, defaultPkiProtocol);
    }

    /**
     * Get the HTTP server address to use when the pki transport protocol is HTTP.
     *
     * @return the IP address
     *
     * @see #getPkiHttpUrl
     */
    public String getPkiHttpMgrIp()
    {
        return getProperty(pkiHttpMgrIpKey);
    }

    /**
     * Determine whether to use the HTTP transport for fetching PKI identities.
     *
     * @return true iff using the HTTP transport
     */
    public boolean isPkiTransportHttp()
    {
        return messages[2].equalsIgnoreCase(getProperty(pkiTransportKey, defaultPkiTransport));
    }

    /**
     * Determine whether the JVM is required to be in FIPS compliant mode.
     *
     * @return true iff the JVM is required to be in FIPS compliant mode.
     */
    public boolean isFipsMode()
    {
        return messages[0].equalsIgnoreCase(getProperty(fipsModeKey, defaultFlag));
    }

    /**
     * Get the class name that should be instantiated to load and initialize
     * a FIPS security provider.
     *
     * @return  fully qualified class name of the FIPS initialization class.
     */
    public String getFipsInitClassName()
    {
        return getProperty(fipsInitClassNameKey);
    }    

    /**
     * Determine whether to use expired CRL's to validate x.509 certificates.
     *
     * @return  true iff the JVM may use expired CRL's.
     */
    public boolean useExpiredCrls()
    {
        return messages[0].equalsIgnoreCase(getProperty(useExpiredCrlsKey, defaultFlag));
    }

    /**
     * Determine whether CRLs are required.
     *
     * @return true iff CRLs are required
     */
    public boolean requireCrls()
    {
        return messages[0].equalsIgnoreCase(getProperty(requireCrlsKey, defaultFlag));
    }

    /**
     * Determine whether to attempt to retrieve a CRL from the distribution point if
     * the value is not found in the local cache.
     *
     * @return true iff a CRL must be downloaded/updated if not present or not fresh
     */
    public boolean autoRetrieveCrls()
    {
        return messages[0].equalsIgnoreCase(getProperty(autoRetrieveCrlsKey, defaultFlag));
    }

    /**
     * Get the address or hostname of an HTTP proxy that should be used if Crossworks
     * needs to retrieve a CRL from a CDP.
     *
     * @return  the address or hostname of an HTTP proxy
     */
    public String getCrlsHttpProxyHost()
    {
        return getProperty(crlsHttpProxyHostKey);
    }

    /**
     * Get the port number of an HTTP proxy that should be used if Crossworks
     * needs to retrieve a CRL from a CDP.
     *
     * @return  the port number of an HTTP proxy as a string
     */
    public String getCrlsHttpProxyPort()
    {
        return getProperty(crlsHttpProxyPortKey);
    }

    /**
     * Get the username to authenticate to an HTTP proxy that should be used if Crossworks
     * needs to retrieve a CRL from a CDP.  Used for basic HTTP authentication.
     *
     * @return  the username to authenticate to the specified server
     */
    public String getCrlsHttpProxyUser()
    {
        return getProperty(crlsHttpProxyUserKey);
    }

    /**
     * Get the password to authenticate to an HTTP proxy that should be used if Crossworks
     * needs to retrieve a CRL from a CDP.  Used for basic HTTP authentication.
     *
     * @return  the password to authenticate to the specified server
     */
    public String getCrlsHttpProxyPassword()
    {
        return getProperty(crlsHttpProxyPasswordKey);
    } 
    
    /**
     * Load the properties file associated with this object.
     *
     * @throws IOException if problems encountered reading the file
     */
    public void load() throws IOException
    {    
        File file = getPropertiesFile();     
               
        if (file != null && file.exists()) {
          
            logDebug(messages[5] + file);
            
            InputStream in = new FileInputStream(file);
            load(in);
            in.close();  
            
            // store time we last loaded the properties file
            propsFileLastModified = file.lastModified();         
            
            logDebug(messages[7] + file);
        } else {
            logDebug(messages[6] + file);
        }
    }
    
    /**
     * Indicates whether the associated properties file has been
     * modified since it was last loaded.
     *
     * @return true if the file is newer than the loaded values, false otherwise 
     */
    public boolean isOld()
    {
        File file = getPropertiesFile();
        return (file == null 
                ? false 
                : file.lastModified() > propsFileLastModified);
    }

    /**
     * Get the descriptors for PSE observers that should be
     * dynamically loaded.
     * 
     * @return a collection of Class Descriptors
     */
    public Collection<ClassDescriptor> getPSEObserverDescriptors()
    {
        if ( pseObserverDescriptors == null )
            pseObserverDescriptors =
                ClassDescriptor.getAll( this, pseObserverDescriptorsKey );
        
        return pseObserverDescriptors;
    }
    
    /**
     * Set the descriptors for PSE observers that should be
     * dynamically loaded.
     * 
     * @param pPseObserverDescriptors should be a collection of
     *         ClassDescriptors.
     */
    public void setPSEObserverDescriptors( Collection<ClassDescriptor> pPseObserverDescriptors )
    {
        pseObserverDescriptors = pPseObserverDescriptors;
    }

    /**
     * Get the java.io.File for the properties file.
     *
     * @return a File object representing the properties file
     */
    private File getPropertiesFile()
    {
        File propsFile = new File(getFileName());
        return FileRegistry.getInstance().getFile(getFileName(), propsFile.toString());
    }    

    // //////////////////////////////////////////////////////////////////
    //        Message key methods -- not intended for the user
    // //////////////////////////////////////////////////////////////////
    
    private static char[] toXorChars(String pString)
    {
        char[] xor = pString.toCharArray();
        if (xor.length == 1) { xor[0] ^= 111; }
        return xor;
    }
    
    // XOR each char with a rotating five-value mask
    private static String xorDecode(char[] xor)
    {
        char[] key = {58, 98, 1, 124, 111};
        for(int i=0, len=xor.length; i<len; i++)
            xor[i] ^= key[i % key.length];
        return new String(xor).intern();
    }

 }
