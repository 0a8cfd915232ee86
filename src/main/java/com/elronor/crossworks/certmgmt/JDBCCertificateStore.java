package com.elronor.crossworks.certmgmt;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.certmgmt.certificatefilters.CertificateFilterUtils;
import com.elronor.crossworks.message.CertificatesOnly;
import com.elronor.crossworks.message.CrossworksMessageException;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.X509CRL;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.X509CertificatePath;
import com.elronor.crossworks.x509.extensions.BasicConstraints;
import com.elronor.crossworks.x509.extensions.KeyUsage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class JDBCCertificateStore extends ProviderCertificateStore {

    private static final Logger logger =
            Logger.getLogger(decodeString(decodeChars("")));


    /**
     * Construct a <code>JDBCCertificateStore</code> based on <code>ProviderCertificateStore</code>.
     * During initialization, get a {@link CertStore} with parameters that specify nothing about the
     * repository.
     */
    public JDBCCertificateStore() {
        super();
        try {
            certStore = CertStore.getInstance(strings[10],
                    new DummyCertStoreParameters(), strings[11]);
        } catch (NoSuchAlgorithmException e) {
            String msg = strings[12];
            logger.error(msg, e);
            throw new ProviderException(msg, e);
        } catch (NoSuchProviderException e) {
            String msg = strings[12];
            logger.error(msg, e);
            throw new ProviderException(msg, e);
        } catch (InvalidAlgorithmParameterException e) {
            String msg = strings[12];
            logger.error(msg, e);
            throw new ProviderException(msg, e);
        }
    }


    /**
     * Get a collection of those certificates presumed (by
     * application of <code>tester</code>) to be <i>deletable</i> from the store.
     *
     * @param tester a policy for identifying deletable certificates.
     * @return       the certificates.
     */
    @Override
    public Collection getDeletableCertificates(CertificateTester tester)
        throws CertStoreException
    {
        try {
            return new DeletableCertificateFinder(tester).getDeletableCertificates();
        } catch (CertificateManagementException e) {
            throw new CertStoreException(strings[13], e);
        }
    }

    /**
     * Add certificates from an {@link com.elronor.crossworks.x509.X509CertificatePath} to the cert store.
     *
     * @param path a path containing the certificates to be added
     * @return a list of the added certificates, in reverse order of the path ordered user last
     * @throws CertStoreException if the addition doesn't happen for some reason
     */
    @Override
    public List<ManagedX509Certificate> addCertificates(X509CertificatePath path)
        throws CertStoreException {
        List<ManagedX509Certificate> certAddOutcomes = new ArrayList<ManagedX509Certificate>();
        for (Certificate cert : path.orderCertificatesUserLast().getOrderedCertificates()) {
            certAddOutcomes.add(0, addCertificate(cert));
        }
        return certAddOutcomes;
    }


    /**
     * Load certificates from a stream into the store.  Duplicate certificates
     * are not stored.
     */
    @Override
    public Collection<ManagedX509Certificate> addCertificates(InputStream certInputStream)
        throws CertStoreException, IOException
    {
        X509Certificate[] certs = new X509Certificate[1];
        byte[] certBytes = Util.readStream(certInputStream);
        try {
            //try first as a single certificate, then as a certificates-only message
            certs[0] = new X509Certificate(certBytes);
        } catch (CodingException e) {
            try {
                CertificatesOnly certsOnly = new CertificatesOnly(new ByteArrayInputStream(certBytes));
                certs = certsOnly.getCertificates();
                X509CertificatePath certPath = new X509CertificatePath(certsOnly.getCertificates());
                X509Certificate[] orderedCerts = certPath.orderCertificatesUserLast().getOrderedCertificatesAsArray();
                if (orderedCerts.length == certs.length)
                    certs = orderedCerts;
            } catch (CodingException e2) {
                throw new CertStoreException(strings[17], e2);
            } catch (CrossworksMessageException e2) {
                throw new CertStoreException(strings[17], e2);
            }
        }
        return addCertificates(certs);
    }

    /**
     * Import all the certificates from a directory or file.
     */
    @Override
    public void addCertificates(File file) {
        if (file == null)
            logger.warn(strings[24]);
        else if (! file.exists())
            logger.warn(strings[23]
                            + file.getAbsolutePath() + strings[21]);
        else if (file.isDirectory())
            addCertificatesFromDirectory(file);
        else if (file.isFile())
            addCertificatesFromFile(file);
        else logger.warn(strings[23] + file.getAbsolutePath() + strings[22]);
    }

    protected void addCertificatesFromDirectory(File dir) {
        logger.debug(strings[16] + dir.getAbsolutePath());
        File[] list = dir.listFiles(new CertificateFileFilter());
        if (list == null) {
            logger.warn(strings[15] + dir.getAbsolutePath() + strings[14]);
        }
        else {
            for (int x = 0; x < list.length; x++)
                addCertificates(list[x]);
        }
    }

    protected void addCertificatesFromFile(File file) {
        logger.debug(strings[18] + file.getAbsolutePath());
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            addCertificates(in);
        } catch (Exception e) {
            logger.warn(strings[19] + file.getAbsolutePath(), e);
        }
        finally {
            try {
                if (in != null) 
                	in.close();
            }
            catch (IOException e) {
                ;
            }
        }
    }

    /**
     * Load certificates from an array into the store.  Duplicate certificates
     * are not stored.
     */
    public Collection<ManagedX509Certificate> addCertificates(Certificate[] certs)
        throws CertStoreException
    {
        Collection<ManagedX509Certificate> certAddOutcomes = new ArrayList<ManagedX509Certificate>();
        for (int x = 0; x < certs.length; x++) {
            certAddOutcomes.add(addCertificate(certs[x]));
        }
        return certAddOutcomes;
    }


    /**
     * Add a certificate without specifying anything about where it came from in addition to what it says in the
     * cert itself.
     *
     * @return the certificate that was added
     */
    @Override
    public ManagedX509Certificate addCertificate(Certificate cert)
        throws CertStoreException
    {
        if (cert instanceof X509Certificate) {

            try {

                // Check to see if the certificate is already in the store
                ManagedX509Certificate addedCert = retrieveCert(cert);

                // If the certificate is not in the store, then add it.
                if (addedCert == null) {

                    // Create a store-enabled ManagedX509Certificate for the certificate
                    addedCert = new ManagedX509Certificate((X509Certificate) cert);

                    // See if the cert seems to be a CA.

                    BasicConstraints basicConstraints =
                        (BasicConstraints) addedCert.getCertificate().getExtension(ObjectID.basicConstraints);

                    KeyUsage keyUsage =
                        (KeyUsage) addedCert.getCertificate().getExtension(ObjectID.keyUsage);


                    // Note: Self signed certificates whose basic constraints indicate a CA, or whose keyUsage
                    // allows crlSign or keyCertSign, are considered Root CAs; the others are marked as self-signed
                    if (addedCert.isSelfSigned()) {
                            if (   basicConstraints != null && basicConstraints.isCA()
                                || keyUsage != null && (keyUsage.isCrlSign() || keyUsage.isKeyCertSign())) {

                                addedCert.setCertType(CertificateFilterUtils.CertificateType.rootCA);

                            } else {
                                addedCert.setCertType(CertificateFilterUtils.CertificateType.selfSigned);
                            }
                    } else {
                        // Certificate is not self-signed so check if it is either an intermediary certificate
                        // or an End-Entity certificate
                        if (    keyUsage != null && (keyUsage.isCrlSign() || keyUsage.isKeyCertSign())) {
                            addedCert.setCertType(CertificateFilterUtils.CertificateType.intermediary);
                        } else {
                            addedCert.setCertType(CertificateFilterUtils.CertificateType.endEntity);
                        }
                    }


                    // Store the certificate
                    addedCert.store();
                }

                return addedCert;

            } catch (CertificateManagementException e) {
                throw new CertStoreException(strings[2] + cert, e);
            }

        } else throw new IllegalArgumentException(strings[0]);
    }

    /**
     * Add a CRL to the store.
     *
     * @param crlInputStream a DER-encoded CRL
     * @return the CRL that was added
     */
    @Override
    public ManagedX509CRL addCRL(InputStream crlInputStream)
        throws CertStoreException, IOException
    {
        return addCRL(crlInputStream, null);
    }


    /**
     * Add a CRL to the store.
     *
     * @param crlInputStream a DER-encoded CRL
     * @param distributionPoint an optional distribution point stored with the CRL
     * @return the CRL that was added
     */
    @Override
    public ManagedX509CRL addCRL(InputStream crlInputStream, String distributionPoint)
        throws CertStoreException, IOException
    {
        try {
            return addCRL(new X509CRL(crlInputStream), distributionPoint);
        } catch (CodingException e) {
            throw new CertStoreException(strings[20]);
        }
    }

    /**
     * Add a CRL to the store.
     *
     * @param crl the CRL to add
     * @return the CRL that was added
     */
    @Override
    public ManagedX509CRL addCRL(java.security.cert.CRL crl)
        throws CertStoreException
    {
    	return addCRL(crl,null);
    }
    
    /**
     * Add a CRL to the store, unless a matching one is already there.
     *
     * @param crl the CRL to add
     * @param distributionPoint an optional distribution point stored with the CRL
     * @return the stored CRL
     */
    @Override
    public ManagedX509CRL addCRL(java.security.cert.CRL crl, String distributionPoint)
            throws CertStoreException {
        if (crl instanceof X509CRL) {
             X509CRL x509Crl = (X509CRL) crl;
            try {
                // Check to see if the CRL is already in the store
                ManagedX509CRLSelector selector = new ManagedX509CRLSelector();
                selector.setIssuer(x509Crl.getIssuer());
                selector.setThisUpdate(x509Crl.getThisUpdate());
                if (!StringUtil.isNullEmptyOrBlank(distributionPoint))
                    selector.setDistributionPoint(distributionPoint);

                Collection<?> existingCRLs =
                    getCRLs(selector);
                ManagedX509CRL crlResult;
                int numberOfRecords = existingCRLs.size();

                if (numberOfRecords > 0) {
                    // Check to see how many results were found to indicate if there was
                    // any ambiguity in the repository
                    if (numberOfRecords > 1) {
                        logger.warn(
                            strings[6]
                            +  numberOfRecords + strings[5]
                            + x509Crl);
                    } else {
                        if (logger.isDebugEnabled())
                            logger.debug(strings[8] + x509Crl);
                    }

                    crlResult = (ManagedX509CRL) existingCRLs.iterator().next();
                } else {

                // Add the x509 CRL to the store
                ManagedX509CRL addedCRL = new ManagedX509CRL(x509Crl);
                addedCRL.setDistributionPoint(distributionPoint);
                addedCRL.store();

                crlResult = addedCRL;
                }
                return crlResult;
            } catch (CRLManagementException e) {
                throw new CertStoreException(e);
            }
        } else throw new IllegalArgumentException(strings[7]);
    }


    /**
     * Look up a certificate in the store by its serial number and issuer.
     *
     * @param cert the certificate to look for in the store
     * @return the stored certificate, or null if the store does not contain it
     * @throws CertStoreException if a stored certificate with the same serial number and issuer
     *         differs from <code>cert</code>
     */
    protected ManagedX509Certificate retrieveCert(Certificate cert)
        throws CertStoreException
    {
        if (cert instanceof X509Certificate) {
            try {
                X509Certificate cert509x = (X509Certificate) cert;
                ManagedX509CertSelector selector = new ManagedX509CertSelector();
                selector.setSerialNumber(cert509x.getSerialNumber());
                selector.setIssuer(cert509x.getIssuer());

                ManagedX509Certificate result = null;

                Collection<?> certs = getCertificates(selector);
                if (certs != null && certs.size() > 0) {
                    result = (ManagedX509Certificate)
                        certs.iterator().next();
                    if (! cert509x.equals(result.getCertificate()))
                        throw new CertStoreException(strings[1]);
                }
                return result;
            }
            catch (CertificateManagementException e) { throw new CertStoreException(e); }
        } else throw new IllegalArgumentException(strings[0]);
    }

    /**
     * Delete a certificate from the store.
     *
     * @param  certificateId an Identifier for the certificate.
     * @see    CertificateId
     */
    @Override
    public void deleteCertificate(CertificateId certificateId)
        throws CertStoreException
    {
        try {
            ManagedX509Certificate.getInstance(certificateId).delete();
        } catch (CertificateManagementException e) {
            throw new CertStoreException(
                strings[3] + certificateId
                + strings[4], e);
        }
    }

    /**
     * Delete a CRL from the store.
     * 
     * @param crlId     an Identifier for the CRL.
     * @see             CRLId
     */
    @Override
    public void deleteCRL(CRLId crlId)
        throws CertStoreException
    {
        try {
            ManagedX509CRL.getInstance(crlId).delete();
        } catch (CRLManagementException e) {
            throw new CertStoreException(strings[9] + crlId, e);
        }
    }

    
    private static char[] decodeChars(String encodedString)
    {
        char[] result = encodedString.toCharArray();
        if (result.length == 1)
            result[0] ^= 0x29;
        return result;
    }

    private static String decodeString(char[] encodedString)
    {
        for (int l = 0, len = encodedString.length; l < len; l++) {
            switch (l % 5) {
            case 0:
                encodedString[l] ^= 60;
                break;
            case 1:
                encodedString[l] ^= 78;
                break;
            case 2:
                encodedString[l] ^= 36;
                break;
            case 3:
                encodedString[l] ^= 108;
                break;
            default:
                encodedString[l] ^= 41;
            }
        }

        return new String(encodedString).intern();
    }

    private static String[] strings =
        new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };


    public static class DummyCertStoreParameters
            implements CertStoreParameters, AlgorithmParameterSpec {

        /**
         * @return shallow clone of this object
         * @see Object#clone()
         * @see Cloneable
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                logger.warn(strings[1], e);
                return new DummyCertStoreParameters();
            }
        }

        /**
         * @return a description of these parameters
         * @see Object#toString()
         */
        @Override
        public String toString() {
            return strings[0];
        }

        private static char[] toChars(String encodedString) {
            char[] result = encodedString.toCharArray();
            if (result.length == 1)
                result[0] ^= 61;
            return result;
        }

        private static String xorToString(char[] encodedString) {
            for (int l = 0, len = encodedString.length; l < len; l++) {
                switch (l % 5) {
                    case 0:
                        encodedString[l] ^= 125;
                        break;
                    case 1:
                        encodedString[l] ^= 7;
                        break;
                    case 2:
                        encodedString[l] ^= 9;
                        break;
                    case 3:
                        encodedString[l] ^= 60;
                        break;
                    default:
                        encodedString[l] ^= 61;
                }
            }

            return new String(encodedString).intern();
        }

        private static String[] strings =
                new String[] {
                        xorToString(toChars("")),
                        xorToString(toChars("")),
                };

    }

    class CertificateFileFilter implements FilenameFilter {
        
    	private static String[] strings =
            new String[] {
        	xorToString(toChars("")),
        	xorToString(toChars("")),
            xorToString(toChars("")),
            xorToString(toChars("")),
            xorToString(toChars("")),
        };
        
    	
    	public boolean accept(File dir, String name) {
            String lowercaseName = name.toLowerCase();
            return lowercaseName.endsWith(strings[4])
                || lowercaseName.endsWith(strings[1])
                || lowercaseName.endsWith(strings[2])
                || lowercaseName.endsWith(strings[3])
                || lowercaseName.endsWith(strings[0])
                || new File(dir, name).isDirectory();
        }
        
        private static char[] toChars(String encodedString) {
            char[] result = encodedString.toCharArray();
            if (result.length == 1)
                result[0] ^= 107;
            return result;
        }

        private static String xorToString(char[] encodedString) {
            for (int l = 0, len = encodedString.length; l < len; l++) {
                switch (l % 5) {
                    case 0:
                        encodedString[l] ^= 6;
                        break;
                    case 1:
                        encodedString[l] ^= 49;
                        break;
                    case 2:
                        encodedString[l] ^= 68;
                        break;
                    case 3:
                        encodedString[l] ^= 105;
                        break;
                    default:
                        encodedString[l] ^= 107;
                }
            }

            return new String(encodedString).intern();
        }

       
    }
}
