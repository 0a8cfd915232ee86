package com.elronor.crossworks.pki;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.certmgmt.CMPCertificateParameters;
import com.elronor.crossworks.certmgmt.CMPCertificateUpdateParameters;
import com.elronor.crossworks.certmgmt.PersonalCertificateParameters;
import com.elronor.crossworks.pkix.AuthorizationCode;
import com.elronor.crossworks.pkix.OptionalValidity;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Collection;

/**
 * This class defines common attributes and logic for certificate authorities
 * that implement the CMP protocol, or variations of it.
 */
public abstract class CMPCertificateAuthority implements CertificateAuthority
{
    // ******************************************************************
    // Encoded strings
    private static String[] strings;


    // ******************************************************************
    // Member attributes

    protected CMPProtocol protocol;


    // *****************************************************************
    // *****************************************************************
    // Public methods

    /**
     * Creates an instance of a CMPCertificateAuthority using its default
     * protocol.
     */
    protected CMPCertificateAuthority()
    {
        super();
        protocol = (CMPProtocol) getDefaultProtocol();
    }


    /**
     * Initialize this CertificateAuthority. If this method is not called,
     * then the default certificate template, parameters, and protocol
     * must be set manually.
     *
     * @param params the CMPCertificateParameters or CMPCertificateUpdateParameters 
     * containing the initialization information for the CA.
     * @throws IllegalArgumentException if the parameters are not either CMPCertificateParameters 
     * or CMPCertificateUpdateParameters.
     * @throws CertificateAuthorityException if there is an error from the CA.
     */
    public void initialize(PersonalCertificateParameters params) 
        throws CertificateAuthorityException
    {
        if (!(params instanceof CMPCertificateParameters) && 
            !(params instanceof CMPCertificateUpdateParameters)) {
            throw new IllegalArgumentException(strings[7] + params.getClass().getName());
        }
        
        if (params instanceof CMPCertificateParameters) {
            init((CMPCertificateParameters)params);
        }
        else if (params instanceof CMPCertificateUpdateParameters) {
            init((CMPCertificateUpdateParameters)params);
        }
    }

    /**
     * Initialize this CertificateAuthority for registration.
     * 
     * @param params The CMPCertificateParameters containing the initialization information 
     * for the CA.
     * @throws CertificateAuthorityException if there is an error from the CA.
     */
    protected void init(CMPCertificateParameters params)
        throws CertificateAuthorityException
    {
        try {
            protocol.setCATransport(createTransport(params));
            
            AuthorizationCode ac = createAuthorizationCode(params.getAuthorizationCode());
            protocol.initializeForRegister(params.getReferenceNumber(), ac);
        }
        catch (InvalidKeyException ex) {
            String m = strings[0];
            throw (CertificateAuthorityException) new CertificateAuthorityException(m).initCause(ex);
        }
    }
    
    /**
     * This method initializes the CertificateAuthority to request an
     * update certificate from the CA.  After calling this method, call
     * update to obtain the certificate and private key.
     * 
     * @param params The CMPCertificateUpdateParameters containing the initialization
     * information for the CA.
     * @throws CertificateAuthorityException if there is a problem initializing
     * the CA.
     */
    protected void init(CMPCertificateUpdateParameters params) 
        throws CertificateAuthorityException
    {
        protocol.setCATransport(createTransport(params));
        
        // Set the Proof of possession verification info for indirect requests
        protocol.initializeForUpdate(params.getCertificateToUpdate(), 
            params.getVerificationCertificate(), 
            params.getSigningKey());
    }
    
    /**
     * Sets up a certificate request with the certificate authority and returns
     * the newly obtained certificates and keys.
     *
     * @return a Collection of CertificateAndPrivateKeys containing the newly
     *          obtained certificates and keys.
     * @throws CertificateAuthorityException if there is a problem
     *          during registration.
     */
    public Collection register() throws CertificateAuthorityException
    {
        return protocol.register();
    }

    /**
     * Requests a new certificate from the certificate authority. This method
     * should only be called after a successful call to initialize, and
     * uses the values supplied there.
     *
     * @return a CertificateAndPrivateKey object containing the certificate
     *          and key obtained from the certificate authority.
     * @throws CertificateAuthorityException if there is a problem
     *          while requesting the certificate.
     */
    public CertificateAndPrivateKey update()
        throws CertificateAuthorityException
    {
        return protocol.update();
    }
    
    /**
     * Requests a new certificate from the certificate authority using the
     * given certificates and key.
     * 
     * @param signingCert The signing certificate to update.
     * @param verificationCert An optional verification certificate.
     * @param verificationKey The optional private verification key corresponding
     *  to the certificate.
     * @return a CertificateAndPrivateKey object containing the certificate
     *          and key obtained from the certificate authority.
     * @throws CertificateAuthorityException if there is a problem
     *          while requesting the certificate.
     */
    public CertificateAndPrivateKey update(X509Certificate signingCert,
        X509Certificate verificationCert, PrivateKey verificationKey)
        throws CertificateAuthorityException
    {
        return protocol.update(signingCert, verificationCert, verificationKey);
    }    

    /**
     * Request a certificate to be revoked or placed on hold.
     */
    public void revokeCertificate()
    {
        // Not supported
    }

    /**
     * Set a single reference number for the registration on this certificate
     * authority.
     *
     * @param referenceNumber The reference number to supply the certificate
     *  authority with at registration or update.
     */
    public void setReferenceNumber(String referenceNumber)
    {
        protocol.setReferenceNumber(referenceNumber);
    }

    /**
     * Set a single authorization code for the registration on this certificate
     * authority.
     *
     * @param authCode The authorization code to supply the certificate
     *  authority with at registration or update.
     * @throws InvalidKeyException if the code is invalid.
     */
    public void setAuthorizationCode(String authCode)
        throws InvalidKeyException
    {
        protocol.setAuthorizationCode(createAuthorizationCode(authCode));
    }

    /**
     * Set the requested signature algorithm. This algorithm will be used
     * during the creation of the request for a new certificate.
     * 
     * @param alg The AlgorithmIdentifier of the signature algorithm to
     * be used when building the signature for the certificate authority.
     */
    public void setRequestedSigningAlg(AlgorithmIdentifier alg)
    {
        protocol.setRequestedSigningAlg(alg);
    }

    /**
     * Set the local extensions to be submitted to the CA as requested
     * extensions.
     * @param extensions A list of extensions to be sent as the requested
     * extensions for the certificate to the CA.
     */
    public void setRequestedExtensions(X509Extensions extensions)
    {
        protocol.setRequestedExtensions(extensions);
    }

    /**
     * Set the requested validity period.
     *
     * @param validity The OptionalValidity object defining the start and
     * end time of the certificate.
     */
    public void setRequestedValidity(OptionalValidity validity)
    {
        protocol.setRequestedValidity(validity);
    }

    /**
     * Set the requested subject on the certificate.
     *
     * @param subject The X500Name that will be used as the subject in the
     * certificate.
     */
    public void setRequestedSubject(X500Name subject)
    {
        protocol.setRequestedSubject(subject);
    }

    /**
     * Set the requested public key.
     *
     * @param pubKey The requested public key for the certificate.
     */
    public void setRequestedPublicKey(PublicKey pubKey)
    {
        protocol.setRequestedPublicKey(pubKey);
    }

    /**
     * Get the currently set CMPProtocol.
     *
     * @return The CMPProtocol used in requesting and updating certificates.
     */
    public CMPProtocol getProtocol()
    {
        return protocol;
    }

    // ******************************************************************
    // Protected methods

    /**
     * Set the protocol used in certificate requests and updates.
     *
     * @param protocol The CMPProtocol used in requesting and updating certificates.
     */
    protected void setProtocol(CMPProtocol protocol)
    {
        this.protocol = protocol;
    }

    /**
     * Create a new AuthorizationCode from the given string code.
     * @param authCode the string authorization code to encapsulate into
     *  an AuthorizationCode object.
     * @return the AuthorizationCode built from the provided authorization code.
     */
    protected AuthorizationCode createAuthorizationCode(String authCode)
    {
        return new  AuthorizationCode(authCode);
    }
    
    /**
     * Create the CA transport for the given personal certificate parameters 
     * implemented by this CA.
     * 
     * @param params The PersonalCertificateParameters containing the transport 
     * parameters to use during the CMP protocol.  This may be specified by 
     * either the transport connector or the transport parameters.
     * @return The CATransport for this CA.
     * @throws CertificateAuthorityException if there is a problem
     * creating the transport.
     */
    protected CATransport createTransport(PersonalCertificateParameters params) 
        throws CertificateAuthorityException
    {
        CATransport connector = null;
        CATransportParameters transParams = null;        
        
        // Create the transport based on the given parameters
        if (params instanceof CMPCertificateParameters) {
            CMPCertificateParameters regParams = 
                (CMPCertificateParameters)params;
            connector = regParams.getTransport();
            transParams = regParams.getTransportParameters();
        }
        else if (params instanceof CMPCertificateUpdateParameters) {
            CMPCertificateUpdateParameters updateParams = 
                (CMPCertificateUpdateParameters)params;
            transParams = updateParams.getTransportParameters();
        }
        else {
            throw new CertificateAuthorityException(strings[5] 
                + params.getClass().getName());
        }

        if (connector == null && transParams == null) {
            throw new CertificateAuthorityException(strings[1]);
        }
        else if (connector == null && transParams != null) {
            // Choose the transport type by the protocol version
            int cmpVersion = protocol.getCMPVersion();        
            if (cmpVersion == 1) {
                connector = CATransportFactory.getInstance(
                        strings[2], transParams);
            }
            else if (cmpVersion == 2) {
                connector = CATransportFactory.getInstance(
                        strings[6], transParams);
            }
            else if (cmpVersion == 0) {
                connector = CATransportFactory.getInstance(
                        strings[4], transParams);
            }
            else {
                throw new CertificateAuthorityException(strings[3] 
                    + cmpVersion);
            }
        }
        
        return connector;
    }

    /**
     * Method given to CMPCertificateAuthorities to return the correct
     * default certificate protocol.  This method must never return null
     * because it will be used as the protocol during certificate requests.
     *
     * @return The default certificate management protocol (non-null).
     */
    protected abstract CertificateMgmtProtocol getDefaultProtocol();

    private static char[] toChars(String str) {
        char[] cbuf = str.toCharArray();
        if (cbuf.length == 1) {
            cbuf[0] ^= 0x11;
        }
        return cbuf;
    }

    private static String decode(char[] cbuf) {
        char[] cptr = cbuf;
        for (int i = 0, cval, len = cbuf.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    cval = 27;
                    break;
                case 1:
                    cval = 9;
                    break;
                case 2:
                    cval = 125;
                    break;
                case 3:
                    cval = 80;
                    break;
                default:
                    cval = 17;
                    break;
            }

            cptr[i] ^= cval;
        }
        return new String(cptr).intern();
    }


    // ******************************************************************
    // Initialize Strings
    static {
        strings = new String[]{
           /* 0 */ decode(toChars("")),
           /* 1 */ decode(toChars("")),
           /* 2 */ decode(toChars("")),
           /* 3 */ decode(toChars("")),
           /* 4 */ decode(toChars("")),
           /* 5 */ decode(toChars("")),
           /* 6 */ decode(toChars("")),
           /* 7 */ decode(toChars("")),
        };
    }
}
