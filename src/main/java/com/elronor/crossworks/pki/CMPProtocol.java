package com.elronor.crossworks.pki;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.pkix.AuthorizationCode;
import com.elronor.crossworks.pkix.ErrorMsgContent;
import com.elronor.crossworks.pkix.NULLBody;
import com.elronor.crossworks.pkix.OptionalValidity;
import com.elronor.crossworks.pkix.PKIBody;
import com.elronor.crossworks.pkix.PKIHeader;
import com.elronor.crossworks.pkix.PKIMessage;
import com.elronor.crossworks.x509.GeneralName;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.KeyUsage;
import com.elronor.crossworks.x509.extensions.SubjectKeyIdentifier;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Collection;

/**
 * This class implements the Certificate Management Protocol.
 *
 */
public class CMPProtocol implements CertificateMgmtProtocol
{
    /********************************************************************************************/
    /**                                                                      Protected Members **/
    /********************************************************************************************/
    
    protected SecureRandom random ;

    // CMP-related members
    protected CATransport       caTransport ;
    protected String            referenceNumber ;
    protected AuthorizationCode authorizationCode ;
    protected Key               protectionKey ;
    protected X509Certificate   certificateForUpdate ;
    protected X509Certificate   verificationCertificate ;
    protected PrivateKey        signingKey ;

    // CMP PKI Header members
    protected int               cmpVersion = 1 ;
    protected AlgorithmIdentifier protectionAlg ;
    protected GeneralName       recipient ;
    protected GeneralName       sender ;
    protected byte[]            senderKID ;
    protected byte[]            senderNonce ;
    protected byte[]            transactionID ;

    // Request members
    protected int               requestedVersion = 3 ;
    protected AlgorithmIdentifier requestedSigningAlg ;
    protected OptionalValidity   requestedValidity ;
    protected X500Name           requestedSubject ;
    protected X509Extensions requestedExtensions = null ;
    protected PublicKey          requestedPublicKey ;
    
    // Keypair members (lazy loaded)
    protected int               requestedKeyLength = 2048 ;
    protected AlgorithmIdentifier requestedKeyAlg = AlgorithmIdentifier.rsaEncryption ;
    protected KeyPair            requestedKeyPair ;

    // CMP Message objects
    protected com.elronor.crossworks.pki.CMPMessage  msgRegistration ;
    protected com.elronor.crossworks.pki.CMPMessage  msgUpdate ;
    protected com.elronor.crossworks.pki.CMPMessage  msgRevocation ;
    protected com.elronor.crossworks.pki.CMPMessage  msgGeneralInfo ;
        
    /********************************************************************************************/
    /**                                                                          Private Members **/
    /********************************************************************************************/

    private static String[] strings;

    private static final PkiLogger logger = PkiLogger.getLogger(CMPProtocol.class);
    
    /********************************************************************************************/
    /**                                                                        Public Interface **/
    /********************************************************************************************/

    // -- Public Constructors -----------------------------------------------------------------
    
    /**
     * Public constructor
     */
    public CMPProtocol()
    {
        super();

        // Some defaults
        setProtectionAlg(getDefaultMACAlg());
        setSender(new X500Name());
        setIssuer(new X500Name());

        //default message
        msgRegistration = new SingleCertificateRegisterMessage(this);

    }
    
    // -- CertificateMgmtProtocol Implementation ----------------------------------------------
    
    /**
     * This method initialize this protocol to prepare for a register.
     * <p>
     * The necessary parameters must have been set using the setter methods available from this
     * protocol and a CATransport object.
     * <p>
     * @param referenceNumber       The reference number used in the protocol.
     * @param authorizationCode     The authorization code used in the protocol.
     * @throws InvalidKeyException  Thrown if the registration key (out of the authorization code)
     *                              is not able to be generated.
     * @throws CertificateAuthorityException An exception that occurred while initializing/executing
     *                              the protocol.
     * @see CATransport
     * @see #register
     */
    protected void initializeForRegister(String referenceNumber,
                                         AuthorizationCode authorizationCode)
         throws InvalidKeyException, CertificateAuthorityException
    {
        setReferenceNumber(referenceNumber);
        setAuthorizationCode(authorizationCode);
        generateTransactionID();
        setProtectionAlg(getDefaultMACAlg());
        this.senderKID = StringUtil.encode(this.referenceNumber);
        setSender(new X500Name());
        setIssuer(new X500Name());
    }
    
    /**
     * This method initialize this protocol to prepare for an update.
     * <p>
     * The necessary parameters must have been set using the setter methods available from this
     * protocol and a CATransport object.
     * <p>
     * @see CATransport
     * @see #update
     */
    protected void initializeForUpdate(X509Certificate certificateForUpdate,
                                              X509Certificate verificationCertificate,
                                              PrivateKey signingKey)
         throws CertificateAuthorityException
    {
        this.certificateForUpdate = certificateForUpdate;
        this.verificationCertificate = verificationCertificate;
        this.signingKey = signingKey;
        generateTransactionID();
        setProtectionAlg(AlgorithmIdentifier.sha1WithRSAEncryption);
        setSender(verificationCertificate);
        setIssuer(verificationCertificate.getIssuer());
    }
    
    /**
     * Returns the default X509 extensions to be submitted to the CA in the CSR.  By default, this
     * method creates a new X509Extensions object and populates it with a KeyUsage extension that
     * is set to digitalSignature and keyEncipherment.
     * <p>
     * @return The default X509Extensions object to be used in CSRs.
     */
    protected X509Extensions getDefaultX509Extensions()
    {
        X509Extensions extensions = new X509Extensions();
        extensions.addExtension(new KeyUsage(
          KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        return extensions;
    }

    /**
     * Returns the default AlgorithmIdentifier for the PBE/MAC protection alg.
     * <p>
     * @return The default AlgorithmIdentifier for the PBE/MAC protection alg.
     */
    protected AlgorithmIdentifier getDefaultMACAlg()
    {
        return AlgorithmIdentifier.passwordBasedMac;
    }
    
    /**
     * Returns the CATransport object.
     * <p>
     * @return The CATransport object.
     */
    protected CATransport getCATransport()
    {
        return this.caTransport;
    }
    
    /**
     * Executes the protocol.
     * 
     * @throws CertificateAuthorityException
     *             An exception that occurred while initializing/executing the
     *             protocol.
     * @return Always null; the response is only logged.
     */
    public Collection requestInfo() throws CertificateAuthorityException
    {
        try 
        {
            // Check values
            checkValues() ;
    
            // Create and send message to server

            PKIMessage message = buildGeneralMessage();

            if ( logger.isDebugEnabled() )
            {
                logger.debug
                (
                    strings[21],
                    message.getBytes()
                );
            }
            this.caTransport.open();
            this.caTransport.sendPKIMessage(message);
    
            // Receive CA's response
            message = this.caTransport.receivePKIMessage();
    
            if ( logger.isDebugEnabled() )
                logger.debug(strings[22], message.getBytes());
    
            return null;
        }
        catch (Exception e)
        {
            throw (CertificateAuthorityException)
                new CertificateAuthorityException(strings[23]).initCause(e);
        }
        finally
        {
            if (this.caTransport != null)
                this.caTransport.close();
        }
    }

    /**
     * Executes the registration protocol.
     * 
     * @throws CertificateAuthorityException
     *             An exception that occurred while initializing/executing the
     *             protocol.
     * @return Collection List of certificates in a collection
     * @see CATransport
     */
    public Collection register() throws CertificateAuthorityException
    {
        try 
        {
            // Check values
            checkValues() ;
    
            // Create and send message to server
            PKIMessage message = buildInitializationRequest();
    
            if ( logger.isDebugEnabled() )
            {
                logger.debug
                (
                    referenceNumber + strings[8],
                    message.getBytes()
                );
            }
            this.caTransport.open();
            this.caTransport.sendPKIMessage(message);
    
            // Receive and handle CA's response.
            PKIMessage response = null ;
            try
            {
                response = this.caTransport.receivePKIMessage();
                if ( logger.isDebugEnabled() )
                {
                    logger.debug
                    (
                        referenceNumber + strings[7],
                        response.getBytes()
                    );
                }
                Collection r = handleResponse(response);
                sendConfirmation(response.getHeader(), this.protectionKey);
    
                return r;
            }
            catch ( Exception e )
            {
                logger.error(strings[10], e);

                if ( response != null )
                {
                    sendFailure(response.getHeader(), this.protectionKey);
                }
    
                throw e ;
            }
        }
        catch (CertificateAuthorityException e)
        {
            throw e ;
        }
        catch (Exception e)
        {
            throw (CertificateAuthorityException)
                new CertificateAuthorityException(strings[9]).initCause(e);
        }
        finally
        {
            if (this.caTransport != null)
                this.caTransport.close();
        }
    }

    /**
     * Executes the update protocol, for the certificate which has been set
     * by initializeForUpdate().
     *
     * @throws CertificateAuthorityException
     *             An exception that occurred while initializing/executing the
     *             protocol.
     * @return CertificateAndPrivateKey representing the certificate and the 
     *         private key corresponding to the issued certificate and private
     *         key 
     * @see CATransport
     * @see #initializeForUpdate
     */
    public CertificateAndPrivateKey update()
        throws CertificateAuthorityException
    {
        try 
        {
            // Check values
            checkUpdateValues() ;
    
            // Create and send message to server
            PKIMessage message = buildKeyUpdateRequest
            (
                this.certificateForUpdate,
                this.verificationCertificate,
                this.signingKey
            );
            if ( logger.isDebugEnabled() )
            {
                logger.debug
                (
                    this.certificateForUpdate.getSubject().getCommonName() + strings[5],
                    message.getBytes()
                );
            }

            this.caTransport.open();
            this.caTransport.sendPKIMessage(message);
    
            // Receive and handle CA's response.
            PKIMessage response = this.caTransport.receivePKIMessage();
            if ( logger.isDebugEnabled() )
            {
                logger.debug
                (
                    this.certificateForUpdate.getSubject().getCommonName() + strings[4],
                    message.getBytes()
                );
            }

            // Only one certificate is being updated, only need one item back
            Collection certs = handleResponse(response);
            return (CertificateAndPrivateKey)certs.iterator().next();
        }
        catch (CertificateAuthorityException e)
        {
            // Avoid reprocessing as a generic Exception
            throw e ;
        }
        catch (Exception e)
        {
            throw (CertificateAuthorityException)
                new CertificateAuthorityException(strings[3]).initCause(e);
        }
        finally
        {
            if (this.caTransport != null)
                this.caTransport.close();
        }
    }

    /**
     * Executes the update protocol, for the certificate which has been set
     * the arguments of this method.
     *
     * @throws CertificateAuthorityException
     *             An exception that occurred while initializing/executing the
     *             protocol.
     * @param certificateForUpdate  The certificate to update.
     * @param verificationCertificate  A Certificate used for protection in the CMP protocol.
     * @param signingKey  The private key associated with the verificationCertificate.
     * @return CertificateAndPrivateKey representing the certificate and the 
     *         private key corresponding to the issued certificate and private
     *         key 
     * @see CATransport
     */
    public CertificateAndPrivateKey update
    (
        X509Certificate certificateForUpdate,
        X509Certificate verificationCertificate,
        PrivateKey signingKey
    ) throws CertificateAuthorityException
    {
        this.initializeForUpdate
        (
            certificateForUpdate,
            verificationCertificate,
            signingKey
        );
        return update();
    }

    public void sendConfirmation(PKIHeader header, Key mac) throws IOException, GeneralSecurityException
    {
        sendReply(header, 19, new NULLBody(), mac);
    }

    public void sendReply(PKIHeader header, int bodyTag, PKIBody body, Key mac) throws IOException, GeneralSecurityException
    {
        PKIHeader body_d = new PKIHeader(getCMPVersion(), this.sender, this.senderKID, header.getRecipientNonce(), getIssuer(),
                                        header.getSenderNonce(), this.transactionID);
        PKIMessage response = new PKIMessage(body_d, bodyTag, body);
        response.protect(this.protectionAlg, mac);

        if( logger.isDebugEnabled() )
        {
           String replyMsg;

           switch( bodyTag )
           {
            case PKIBody.CONF:
                replyMsg = strings[20];
                break;
            case PKIBody.CERT_CONF:
                replyMsg = strings[19];
                break;
            default:
                replyMsg = strings[17] + bodyTag + strings[18];
                break;
           }

           logger.debug
           (
               referenceNumber + replyMsg,
               response.getBytes()
           );
        }

        this.caTransport.sendPKIMessage(response);

    }

    public void sendFailure(PKIHeader header, Key mac) throws IOException, GeneralSecurityException
    {

    }

    // Revocation is not implemented
    public void revoke()
    {

    }


    // __________________________________________________________________________________________
    // Public Getter and Setter methods
    // __________________________________________________________________________________________


    /**
     * Getter method
     * 
     * @return The major CMP version number of this transaction, defaults to 1.
     */
    public int getCMPVersion()                                  { return this.cmpVersion ; }
    
    /**
     * Getter method
     * 
     * @return The GeneralName of the CA for this transaction.
     */
    public GeneralName getIssuer()                              { return this.recipient; }
    

    /**
     * Setter method
     * 
     * @param cmpVersion The major CMP version number of this transaction, defaults to 
     *                   1.
     */
    public void setCMPVersion (int cmpVersion)            { this.cmpVersion = cmpVersion; }

    /**
     * Getter method
     * 
     * @return The reference number for this transaction.
     */
    protected String getReferenceNumber()      { return this.referenceNumber; }
    

    /**
     * Setter method
     * 
     * @param referenceNumber The reference number for this transaction.
     */
    protected void setReferenceNumber(String referenceNumber)    { this.referenceNumber = referenceNumber ; }

    /**
     * Setter method
     * 
     * @param authorizationCode  The Authorization Code to use for this transaction.
     * @throws InvalidKeyException  Thrown when the authorization code cannot be 
     *                              converted to a secret key.
     */
    protected void setAuthorizationCode(AuthorizationCode authorizationCode) throws InvalidKeyException   
    {
        this.authorizationCode = authorizationCode;
        this.protectionKey = authorizationCode.toSecretKey();
    }
    
    /**
     * Getter method
     * 
     * @return X509Certificate The certificate that should be updated.
     */
    protected X509Certificate getCertificateForUpdate()   {return this.certificateForUpdate;}
    
    /**
     * Getter method
     * 
     * @return X509Certificate The certificate used for authentication (as sender keyIdentifier)
     *                         and integrity in a current update transaction.
     */
    protected X509Certificate getVerificationCertificate()   {return this.verificationCertificate;}
    
    /**
     * Getter method
     * 
     * @return PrivateKey The private key that corresponds to the 
     *                    VerificationCertificate used for integrity in a current
     *                    update transaction.
     */
    protected PrivateKey getSigningKey()   {return this.signingKey;}
    
    /**
     * Getter method
     * 
     * @return Key A secret key used for protection in the CMP protocol 
     *             based on the authorization code
     */
    protected Key getProtectionKey()   {return this.protectionKey;}

    /**
     * Setter method
     * 
     * @param dn X500Name to use as CA name
     */
    public void setIssuer(X500Name dn)             { this.recipient = new GeneralName(4, dn); } // 4: directoryName

    /**
     * Setter method
     * 
     * @param recipient The GeneralName to use as CA name.
     */
    public void setIssuer(GeneralName recipient)             { this.recipient = recipient; }

    /**
     * Setter method
     * The certificate subject and SubjectKeyIdentifier
     * 
     * @param certificate Certificate used for authentication and integrity
     */
    public void setSender(X509Certificate certificate)
    {
        SubjectKeyIdentifier skid = certificate.getSubjectKeyIdentifier();
        if ( skid != null )
        {
            this.senderKID = skid.get();
        }
        setSender(certificate.getSubject());
    }

    /**
     * Setter method
     * 
     * @param sender X500Name to use as sender
     */
    public void setSender(X500Name sender) { this.sender = new GeneralName(4, sender);; }

    /**
     * Getter method
     * 
     * @return GeneralName sender
     */
    public GeneralName getSender() { return this.sender; }

    /**
     * Getter method
     * 
     * @return byte[] senderKID 
     */
    public byte[] getSenderKID() { return this.senderKID; }

    /**
     * Getter method
     * 
     * @return byte[] random senderNonce, generated on first use
     */
    public byte[] getSenderNonce() throws CertificateAuthorityException
	{
        if (this.senderNonce == null)
        {
        	this.senderNonce = new byte[16];
        	this.getRandom().nextBytes(this.senderNonce); //get the random senderNonce
        }
		return this.senderNonce;
	}

    /**
     * Getter method
     * @return byte[] The transactionID member
     */
    public byte[] getTransactionID() { return this.transactionID ; }
    
    /**
     * Helper function used to create a random transactionID
     * @return byte[] The transactionID member
     */
    protected byte[] generateTransactionID() throws  CertificateAuthorityException
    {
        this.transactionID = StringUtil.encode(new Integer(getRandom().nextInt()).toString());
        return this.transactionID;
    }

    /**
     * Getter method
     * @return X509Extensions The requestedExtensions member 
     */
    public X509Extensions getRequestedExtensions() { return this.requestedExtensions ; }
    
    /**
     * Setter method
     * @param requestedExtensions The requestedExtensions member to be set.
     */
    public void setRequestedExtensions(X509Extensions requestedExtensions)
    { this.requestedExtensions = requestedExtensions; }

    /**
     * Getter method
     * @return AlgorithmIdentifier The requestedSigningAlg member. 
     */
    public AlgorithmIdentifier getRequestedSigningAlg() { return this.requestedSigningAlg ; }
    
    /**
     * Setter method
     * @param requestedSigningAlg The requestedSigningAlg member to be set.
     */
    public void setRequestedSigningAlg(AlgorithmIdentifier requestedSigningAlg)
    { this.requestedSigningAlg = requestedSigningAlg; }

    /**
     * Getter method
     * @return OptionalValidity The requestedValidity member. 
     */
    public OptionalValidity getRequestedValidity() { return this.requestedValidity ; }
    
    /**
     * Setter method
     * @param requestedValidity The requestedValidity member to be set.
     */
    public void setRequestedValidity(OptionalValidity requestedValidity)
    { this.requestedValidity = requestedValidity; }

    /**
     * Getter method
     * @return X500Name The requestedSubject member. 
     */
    public X500Name getRequestedSubject() { return this.requestedSubject ; }
    
    /**
     * Setter method
     * @param requestedSubject The requestedSubject member to be set.
     */
    public void setRequestedSubject(X500Name requestedSubject)
    { this.requestedSubject = requestedSubject; }

    /**
     * Getter method
     * @return int The requestedKeyLength member. 
     */
    public int getRequestedKeyLength() { return this.requestedKeyLength ; }
    
    /**
     * Setter method
     * @param requestedKeyLength The requestedKeyLength member to be set.
     */
    public void setRequestedKeyLength(int requestedKeyLength)
    { this.requestedKeyLength = requestedKeyLength; }

    /**
     * Getter method
     * @return AlgorithmIdentifier The requestedKeyAlg member. 
     */
    public AlgorithmIdentifier getRequestedKeyAlgorithm() { return this.requestedKeyAlg ; }
    
    /**
     * Setter method
     * @param requestedKeyAlg The requestedKeyAlg member to be set.
     */
    public void setRequestedKeyAlgorithm(AlgorithmIdentifier requestedKeyAlg)
    { this.requestedKeyAlg = requestedKeyAlg; }

    /**
     * Getter method
     * @return KeyPair The requestedKeyPair member. 
     */
    public KeyPair getRequestedKeyPair()
    {
        if (this.requestedKeyPair == null)
        {
            try
            {
                KeyPairGenerator kpg =
                    KeyPairGenerator.getInstance(this.requestedKeyAlg.getTransformationAlgorithm());
                kpg.initialize(this.requestedKeyLength, this.getRandom());
                this.requestedKeyPair = kpg.generateKeyPair();
                this.requestedPublicKey = this.requestedKeyPair.getPublic();
            }
            catch ( Exception e )
            {
                logger.error(strings[13], e);
            }
        }
        return this.requestedKeyPair;
    }
    
    /**
     * Getter method
     * @return PublicKey The requestedPublicKey member. 
     */
    public PublicKey getRequestedPublicKey()
    {
        return getRequestedKeyPair().getPublic() ;
    }

    /**
     * Getter method
     * @return PrivateKey The requestedPrivateKey member. 
     */
    public PrivateKey getRequestedPrivateKey()
    {
        return getRequestedKeyPair().getPrivate() ;
    }

    /**
     * Setter method
     * @param requestedPublicKey The requestedPublicKey member to be set.
     */
    public void setRequestedPublicKey(PublicKey requestedPublicKey)
    { this.requestedPublicKey = requestedPublicKey; }


    /**
     * Getter method
     * @return AlgorithmIdentifier The protectionAlg member. 
     */
    public AlgorithmIdentifier getProtectionAlg() { return this.protectionAlg ; }
    
    /**
     * Setter method
     * @param protectionAlg The protectionAlg member to be set.
     */
    public void setProtectionAlg(AlgorithmIdentifier protectionAlg)
    { this.protectionAlg = protectionAlg; }

    /**
     * Setter method.
     * 
     * @param transport CATransport Transport mechanism for CMP protocol
     */
    public void setCATransport(CATransport transport) { this.caTransport = transport ; }

    /**
     * Setter method to set a custom registration message
     *
     * @param msgRegistration CMPMessage
     */
    public void setRegistrationMessage(com.elronor.crossworks.pki.CMPMessage msgRegistration)
    {
        this.msgRegistration = msgRegistration;
    }

    /**
     * Setter method to set a custom update message
     *
     * @param msgUpdate CMPMessage
     */
    public void setUpdateMessage(com.elronor.crossworks.pki.CMPMessage msgUpdate)
    {
        this.msgUpdate = msgUpdate;
    }

    /**
     * Setter method to set a custom revocation message
     *
     * @param msgRevocation CMPMessage
     */
    public void setRevocationMessage(com.elronor.crossworks.pki.CMPMessage msgRevocation)
    {
        this.msgRevocation = msgRevocation;
    }

    /**
     * Setter method to set a custom general information message
     *
     * @param msgGeneralInfo CMPMessage
     */
    public void setGeneralInfoMessage(com.elronor.crossworks.pki.CMPMessage msgGeneralInfo)
    {
        this.msgGeneralInfo = msgGeneralInfo;
    }

    /**
     * Generic message handler (could process init. response key update response
     * and errors
     * 
     * @param message PKIMessage The opened PKI Message
     * @return Collection the result of the matching response handler
     * @exception GeneralSecurityException Thrown if any of the base 
     *            components through which the protocol is established fail.
     */
    protected Collection handleResponse(PKIMessage message)
    throws GeneralSecurityException
    {
        Collection clist = null;

        if (message.getBodyTag() == PKIBody.IP)
        {
            clist = this.handleInitializationResponse(message);
        }
        else if (message.getBodyTag() == PKIBody.KUP)
        {
            clist = this.handleKeyUpdateResponse(message);
        }
        else if (message.getBodyTag() == PKIBody.ERROR)
        {
            handleErrorMessage(message);
        }
        else
        {
            throw new CertificateAuthorityException(strings[12] + message.getBodyTag());
        }

        return clist;
    }

    /** Checks to determine if the attributes for the transaction have been properly set.
     *
     * @throws CertificateAuthorityException Thrown if certain attributes are not set properly 
     */
    protected void checkValues() throws CertificateAuthorityException
    {
        // Check values
        if (this.referenceNumber == null)
        {
            throw new CertificateAuthorityException(strings[2]);
        }
        if (this.authorizationCode == null)
        {
            throw new CertificateAuthorityException(strings[1]);
        }
    } /* checkValues() */
    
    /**
     * Checks to determine if the attributes for an update transaction have been properly set.
     * 
     * @throws CertificateAuthorityException Thrown if certain attributes are not set properly 
     */
    protected void checkUpdateValues() throws CertificateAuthorityException
    {
        // Check values
        if (this.certificateForUpdate == null)
        {
            throw new CertificateAuthorityException(strings[16]);
        }
        if (this.verificationCertificate == null)
        {
            throw new CertificateAuthorityException(strings[14]);
        }
        if (this.signingKey == null)
        {
            throw new CertificateAuthorityException(strings[15]);
        }
    } /* checkUpdateValues() */
    
    /**
     * Internal method used to create a SecureRandom object used through out the
     * transaction.
     * 
     * @return SecureRandom RNG
     * @exception CertificateAuthorityException 
     */
    protected SecureRandom getRandom() throws CertificateAuthorityException
    {
        if (random == null)
        {
          random = new SecureRandom();
        }
        return random;
    }

    /**
     * Helper function for getting the initialization request PKIMessage which
     * needs to be sent to CA, built by the registration message object.
     * 
     * @return PKIMessage the message to be sent
     * @exception GeneralSecurityException Thrown if any of the base components
     *            through which the protocol is established fail.
    */
    protected PKIMessage buildInitializationRequest() throws GeneralSecurityException
    {
        if(msgRegistration == null)
          throw new CertificateAuthorityException(strings[24]);

        return msgRegistration.buildRequest();
    }

    /**
     * Helper function for getting the PKIMessage which needs to be sent to CA
     * 
     * @param certificateForUpdate The certificate to be updated
     * @param verificationCertificate The certificate used to authenticate and verify
     * @param signingKey A key used to sign the PKIMessage
     * @return PKIMessage the message to be sent
     * @exception GeneralSecurityException Thrown if any of the base components
     *            through which the protocol is established fail.
    */
    protected PKIMessage buildKeyUpdateRequest(X509Certificate certificateForUpdate,
                                               X509Certificate verificationCertificate,
                                              PrivateKey signingKey )
    throws GeneralSecurityException
    {
        if(msgUpdate == null)
          throw new CertificateAuthorityException(strings[11]);

        return msgUpdate.buildRequest();
    }

    /**
     * Helper function for getting the general PKIMessage which needs to be
     * sent to CA to request information
     * 
     * @return PKIMessage the message to be sent
     * @exception GeneralSecurityException Thrown if any of the base components
     *            through which the protocol is established fail.
     */ 
    protected PKIMessage buildGeneralMessage()
	throws GeneralSecurityException
    {
        SEQUENCE itavs = new SEQUENCE();

    	PKIHeader header = new PKIHeader(getCMPVersion(), this.sender, null, getIssuer());
    	return new PKIMessage(header, PKIBody.GENM, () -> itavs);
    }

    /**
     * Helper method for handling the initialization response.
     * 
     * @param message PKIMessage the Initialization response message from CA
     * @return Collection the result of the registration message handler
     * @exception GeneralSecurityException Thrown if any of the base components
     *            through which the protocol is established fail.
     *            If the initialization response could not be successfully handled.
     */
    protected Collection  handleInitializationResponse(PKIMessage message)
        throws GeneralSecurityException
    {
        if(msgRegistration == null)
          throw new CertificateAuthorityException(strings[6]);

        return msgRegistration.handleResponse(message);
    }
    
    /**
     * Helper method for handling the key update response in the passed in
     * message.
     * 
     * @param message PKIMessage message containing the key update response
     *                as the body.
     * @return Collection the result of the update message handler.
     * @exception GeneralSecurityException Thrown if any of the base components
     *            through which the protocol is established fail.
     *            If the key update response could not be successfully handled.
     */
    protected Collection handleKeyUpdateResponse(PKIMessage message)
        throws GeneralSecurityException
    {
        if(msgUpdate == null)
          throw new CertificateAuthorityException(strings[0]);

        return msgUpdate.handleResponse(message);

    }


    protected void handleErrorMessage(PKIMessage message) throws GeneralSecurityException
    {
        ErrorMsgContent body = (ErrorMsgContent)message.getBody();
        throw new CertificateAuthorityException(body.getDescription());
    }
    
   // static initializer to decode the strings
   static {
    strings = new String[] {
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars(""))
  };
    }

    private static char[] 
    decodeToChars(String src) {
      char[] cs = src.toCharArray();
      if (cs.length == 1) cs[0] ^= 17;
      return cs;
    }

    private static String
    decodeToString(char[] x) {
      int esize = x.length;
      for (int ec = 0; ec < esize; ec++) {
        x[ec] ^= (ec % 5 == 0 ? 84 : ec % 5 == 1 ? 42 : ec % 5 == 2 ? 102 : ec % 5 == 3 ? 95 : 17);
      }
      return new String(x).intern();
    }

}
