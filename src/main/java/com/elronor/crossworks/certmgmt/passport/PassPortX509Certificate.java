/*
 * Wraps certificates fetched from the Passport store as managed X.509 certificates whose id is the
 * store alias. Static factories look a certificate up by alias or by issuer name and serial
 * number. They turn store, coding and security failures into logged
 * CertificateManagementExceptions and wrap a hit through the store-certificate constructor.
 * Instance methods report at most one personal PSE, found by re-reading the store entry, and throw
 * for the other PSE listings.
 */
package com.elronor.crossworks.certmgmt.passport;

import com.dalrolia.xpp.XPPCertificate;
import com.dalrolia.xpp.XPPException;
import com.dalrolia.xpp.cert.XPPX509CertSelector;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.IncompleteCertificatePathException;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Managed X.509 certificate held in the Passport certificate store.
 */
public class PassPortX509Certificate 
    extends ManagedX509Certificate 
{
    /**
     * The logger name is decoded by the same helpers as the strings table; this works during class
     * initialization because it only calls static methods, not the strings field declared further
     * down.
     */
    private static final Logger logger = 
        Logger.getLogger(xorDecodeString(toXorChars("")));


   
    static final long serialVersionUID = -8827298314085142256L;

    /**
     * The friendly name is set from the alias, the same key used to fetch the entry from the store
     * again.
     */
    protected PassPortX509Certificate(X509Certificate cert,
        PassPortCertificateId id)
        throws CertificateManagementException 
    {
        super(cert, id);
        setFriendlyName(id.getAlias());
    }
    
    /**
     * Converts the store certificate and derives its id from the store name, then delegates to the
     * other constructor.
     */
    protected 
        PassPortX509Certificate(XPPCertificate cert)
        throws CertificateManagementException 
    {
        this(X509Certificate.from(cert),  
            PassPortCertificateId.fromAlias(cert.getName()));
    }

    /**
     * Unlike getInstanceNamed, a missing alias is an error here: a null from the lookup becomes a
     * CertificateManagementException that names the id.
     */
    public static PassPortX509Certificate getInstance(
        PassPortCertificateId id)
        throws CertificateManagementException 
    {
        final PassPortX509Certificate result =
            getInstanceNamed(id.getAlias());
        if (result != null) return result;
        throw new CertificateManagementException(
            strings[0] + id + strings[1]);
    }
    
    
    /**
     * Returns null when the store has no entry for the alias, so callers must check the result.
     * CertificateManagementException passes through unchanged so it is not wrapped twice; any
     * other exception is logged with the alias and wrapped.
     */
    public static PassPortX509Certificate 
        getInstanceNamed(String aliasInStore)
        throws CertificateManagementException
    {
        try {
            final XPPCertificate xCert = 
                PassPortCertificateStore.getXPPCertStore().
                getCertificate(aliasInStore);
            return (xCert == null) ? null : new PassPortX509Certificate(xCert);
        }
        // just rethrow
        catch(CertificateManagementException cme) {
            throw cme;
        }
        catch(Exception e) {
            final String errMsg = strings[3] + aliasInStore + "";
            logger.error(errMsg, e);
            throw new CertificateManagementException(errMsg, e);
        }
    }
    
    /**
     * Rejects a null name or serial with IllegalArgumentException before the store is touched.
     */
    public static PassPortX509Certificate 
        getInstance(X500Name subjectName, final BigInteger serialNumber)
        throws CertificateManagementException
    {
        if (subjectName == null)
        {
            throw new IllegalArgumentException(strings[11]);
        }
        if (serialNumber == null)
        {
            throw new IllegalArgumentException(strings[14]);
        }
        
        try
        {
            final XPPX509CertSelector entryOfInterest = 
                new XPPX509CertSelector();
            // The given name is set as the issuer criterion of the selector, so a match needs both
            // that issuer and the serial number.
            entryOfInterest.setIssuer(subjectName.asX500Principal());
            entryOfInterest.setSerialNumber(serialNumber);
            
            final Collection matches = PassPortCertificateStore
                .getXPPCertStore().getCertificates(entryOfInterest);
            // No match throws, with the serial written in hex, so serial 255 appears as ff;
            // several matches only log a warning with the count, and the first element from the
            // collection's iterator is used.
            if (matches.size() == 0)
            {
                throw new CertificateManagementException(strings[6] 
                    + subjectName + strings[9]
                    + serialNumber.toString(16) + strings[7]);
            }
            if (matches.size() > 1)
            {
                logger.warn(strings[8] + matches.size() 
                    + strings[10]
                    + subjectName + strings[9]
                    + serialNumber.toString(16) + strings[13]);
            }
            return new PassPortX509Certificate(
                (XPPCertificate)matches.iterator().next());
        }
        catch(CertificateManagementException cme)
        {
            // Just rethrow.
            throw cme;
        }
        catch(CodingException e)
        {
            // Coding, security and store failures are each logged and wrapped with the same
            // message built from the name and the hex serial.
            final String errMsg = strings[12] 
                + subjectName + strings[9] 
                + serialNumber.toString(16);
            logger.error(errMsg, e);
            throw new CertificateManagementException(errMsg, e);
        }
        catch(GeneralSecurityException e)
        {
            final String errMsg = strings[12] 
                + subjectName + strings[9] 
                + serialNumber.toString(16);
            logger.error(errMsg, e);
            throw new CertificateManagementException(errMsg, e);
        }
        catch(XPPException e)
        {
            final String errMsg = strings[12] 
                + subjectName + strings[9] 
                + serialNumber.toString(16);
            logger.error(errMsg, e);
            throw new CertificateManagementException(errMsg, e);
        }
    }
    
    /**
     * Always throws UnsupportedOperationException.
     */
    @Override
    public Collection getAllPSEs() {
        // Passport is not PSE aware.
        throw new UnsupportedOperationException(strings[2]);        
    }

    /**
     * Returns zero or one PSE: the alias entry is read from the store again and, only if it holds
     * a private key, a PSE is resolved from its entity name. Store and security errors are logged
     * as warnings and give an empty result, not an exception.
     */
    @Override
    public Collection<PSE> getPersonalPSEs()
    {
        final Collection result = new ArrayList(1);
        
        // We assume that a private key means a PSE.
        final String alias = ((PassPortCertificateId)getId()).getAlias();
        try
        {
            final XPPCertificate xppCert = PassPortCertificateStore
                .getXPPCertStore().getCertificate(alias);
            if (xppCert != null && xppCert.hasPrivateKey())
            {
                result.add(PassPortPSE.getInstance(
                    PassPortPSEId.fromAlias(xppCert.getEntityName()))); 
            }
        }
        catch(XPPException e)
        {
            final String errMsg = strings[5] + alias;
            logger.warn(errMsg, e);
        }
        catch(GeneralSecurityException e)
        {
            final String errMsg = strings[5] + alias;
            logger.warn(errMsg, e);
        }
        return result;
    }

    /**
     * Delegates path building to primGetPath.
     */
    @Override
    public List<ManagedX509Certificate> getPath() throws CertificateManagementException,
        IncompleteCertificatePathException
    {
        return primGetPath();
    }
    
    /**
     * Always throws UnsupportedOperationException, like getAllPSEs.
     */
    @Override
    public Collection getTrustedPSEs() {
        // Passport is not PSE aware.
        throw new UnsupportedOperationException(strings[4]);
    }
    
    private static char[] toXorChars(String pString)
    {
        final char[] result = pString.toCharArray();
        // Single-character strings get an extra XOR with 0x25; with key 0x7b at index 0 the net
        // XOR is 0x25 ^ 0x7b = 0x5e.
        if (result.length == 1)
        {
            result[0] ^= 0x25;
        }
        return result;
    }
    
    private static String xorDecodeString(char[] pChar)
    {
        final int n = pChar.length;
        for (int i = 0; i < n; i++)
        {
            int key = 0;
            // Keys repeat every five characters, so index 3 and index 8 both use 0x18; characters
            // are changed in place, which consumes the array passed in.
            switch (i % 5)
            {
                case 0: key = 0x007b; break;
                case 1: key = 0x0056; break;
                case 2: key = 0x0033; break;
                case 3: key = 0x0018; break;
                default: key = 0x0025; break;
            }
            pChar[i] = (char)(pChar[i] ^ (char)key);
        }
        return new String(pChar).intern();
    }
    
    /**
     * Fifteen message fragments built when the class loads; though declared last, it is filled
     * before any method reads it, because nothing reads it during static initialization.
     */
    private static final String[] strings = new String[] {
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
    };

}
