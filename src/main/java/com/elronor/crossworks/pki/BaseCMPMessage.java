package com.elronor.crossworks.pki;

import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.pkix.CertReqMsg;
import com.elronor.crossworks.pkix.CertRequest;
import com.elronor.crossworks.pkix.CertResponse;
import com.elronor.crossworks.pkix.CertTemplate;
import com.elronor.crossworks.pkix.CertifiedKeyPair;
import com.elronor.crossworks.pkix.Controls;
import com.elronor.crossworks.pkix.EncryptedValue;
import com.elronor.crossworks.pkix.OldCertID;
import com.elronor.crossworks.pkix.PKIArchiveOptions;
import com.elronor.crossworks.pkix.PKIBody;
import com.elronor.crossworks.pkix.PKIHeader;
import com.elronor.crossworks.pkix.PKIMessage;
import com.elronor.crossworks.pkix.PKIPublicationInfo;
import com.elronor.crossworks.pkix.PKIStatus;
import com.elronor.crossworks.pkix.ProofOfPossession;
import com.elronor.crossworks.pkix.ProofOfPossessionBuilder;
import com.elronor.crossworks.pkix.ProtocolEncrKey;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.KeyUsage;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.SecretKey;

/**
 * This class provides some commonly used methods for building CMP messages.
 */
public abstract class BaseCMPMessage implements CMPMessage {
    // ******************************************************************
    // Encoded strings
    private static String[] strings;

    // ******************************************************************
    // Member attributes
    protected CMPProtocol protocol;
    protected KeyPair protocolKeyPair;


    // ******************************************************************
    // Public methods


    /**
     * This constructor accepts the CMPProtocol class, to allow a particular
     * CMPMessage implementation to pull the initialization parameters
     * from the protocol and construct the CMP message.
     *
     * @param protocol The protocol implementation that may be used to
     *                 construct a CMP message.
     */
    public BaseCMPMessage(CMPProtocol protocol) {
        this.protocol = protocol;
    }

    /**
     * This method accepts the CMPProtocol class, to allow a particular
     * CMPMessage implementation to pull the initialization parameters
     * from the protocol and construct the CMP message.
     *
     * @param protocol The protocol implementation that may be used to
     *                 construct a CMP message.
     */
    public void setProtocol(CMPProtocol protocol) {
        this.protocol = protocol;
    }

    /**
     * Build a PKIMessage object using a PKIHeader built from the protocol
     * and the given PKIBody.
     *
     * @param bodyTag The integer tag for the body.
     * @param body    The PKIBody for the message. The body MUST be of
     *                the proper type for the tag, using the provided body
     *                as is without verification.
     * @return The built PKIMessage.
     * @throws CodingException          if there is a problem creating
     *                                  the PKIMessage.
     * @throws GeneralSecurityException if any security checks do not pass.
     */
    public PKIMessage buildPKIMessage(int bodyTag, PKIBody body)
            throws CodingException, GeneralSecurityException {

        // Build the PKIHeader
        PKIHeader header = new PKIHeader(protocol.getCMPVersion(),
                protocol.getSender(),
                protocol.getSenderKID(),
                protocol.getSenderNonce(),
                protocol.getIssuer(),
                null,
                protocol.getTransactionID());

        // Build the PKIMessage
        return new PKIMessage(header, bodyTag, body);
    }

    // ******************************************************************
    // Protected methods

    /**
     * Build a CertReqMsg for an encryption certificate.
     *
     * @return The CertReqMsg for a request for an encryption certificate.
     * @throws GeneralSecurityException if any security checks do not pass.
     */
    protected CertReqMsg buildCertReqMsgForEncryptionCert()
            throws GeneralSecurityException {
        return buildCertReqMsgForEncryptionCert(null);
    }

    /**
     * Build a CertReqMsg for an encryption certificate.
     *
     * @param oldCert An existing certificate, or null.
     * @return The CertReqMsg for a request for an encryption certificate.
     * @throws GeneralSecurityException if the protocol key pair cannot
     *                                  be generated.
     */
    protected CertReqMsg buildCertReqMsgForEncryptionCert(X509Certificate oldCert)
            throws GeneralSecurityException {
        // Create a new protocol private key
        protocolKeyPair = getProtocolKeyPair();

        // Create the Controls for the CertRequest
        Controls controls = new Controls();
        controls.addControl(new PKIPublicationInfo());
        controls.addControl(new ProtocolEncrKey(protocolKeyPair.getPublic()));
        controls.addControl(new PKIArchiveOptions(true));
        if (oldCert != null)
            controls.addControl(new OldCertID(oldCert));

        X509Extensions requestExtensions = new X509Extensions();
        requestExtensions.addExtension(new KeyUsage(KeyUsage.keyEncipherment));

        // Build the CertRequest object (request id 1), with no public key.
        CertRequest certReq = buildCertRequest(1, null,
                requestExtensions, controls);

        // Create the CertReqMsg object with null proof of possession
        return new CertReqMsg(certReq, null);
    }

    /**
     * Build a CertReqMsg for a verification certificate.
     *
     * @return The CertReqMsg for a request for an verification certificate.
     * @throws GeneralSecurityException if any security checks do not pass.
     */
    protected CertReqMsg buildCertReqMsgForVerificationCert()
            throws GeneralSecurityException {
        return buildCertReqMsgForVerificationCert(null, null);
    }

    /**
     * Build a CertReqMsg for a verification certificate.
     *
     * @param oldCert        An existing certificate, or null.
     * @param signingKey     The private key accompanying the certificate.
     * @return The CertReqMsg for a request for an verification certificate.
     * @throws GeneralSecurityException if the proof of possession cannot
     *                                  be built.
     */
    protected CertReqMsg buildCertReqMsgForVerificationCert(X509Certificate oldCert,
                                                            PrivateKey signingKey)
            throws GeneralSecurityException {
        // Create the Controls for the CertRequest
        Controls controls = new Controls();
        controls.addControl(new PKIPublicationInfo(0));
        controls.addControl(new PKIArchiveOptions(false));
        if (oldCert != null)
            controls.addControl(new OldCertID(oldCert));

        // Pair the requested public and private keys.
        KeyPair signingKP = new KeyPair(protocol.getRequestedPublicKey(),
                protocol.getRequestedPrivateKey());

        // Build the CertRequest object (request id 0).
        X509Extensions requestExtensions = new X509Extensions();
        requestExtensions.addExtension(new KeyUsage(KeyUsage.digitalSignature));
        CertRequest certReq = buildCertRequest(0,
                signingKP.getPublic(),
                requestExtensions,
                controls);

        // Create the proof of possession
        ProofOfPossession pop = null;
        if (oldCert != null) {
            pop = new ProofOfPossessionBuilder().
                    buildPOPForSigningKey(protocol.getSender(),
                            signingKP);
        } else {
            pop = new ProofOfPossessionBuilder().
                    buildPOPForSigningKey(signingKP, protocol.getProtectionAlg(),
                            (SecretKey) protocol.getProtectionKey());
        }

        // Create the CertReqMsg object with use of the signing key
        // and generated proof of possesion
        CertReqMsg certReqMsg = new CertReqMsg(certReq, pop);

        return certReqMsg;
    }

    /**
     * Build a CertReqMsg for an encryption and verification certificate.
     *
     * @return The CertReqMsg for the request.
     * @throws GeneralSecurityException if any security checks do not pass.
     */
    protected CertReqMsg buildCertReqMsgForEncryptionAndVerificationCert()
            throws GeneralSecurityException {
        // No Controls for the CertRequest
        Controls controls = null;

        // Build the CertRequest object (request id 0).
        CertTemplate certTemplate = new CertTemplate(null,
                protocol.getRequestedSubject(), protocol.getRequestedValidity(),
                protocol.getRequestedSigningAlg(), protocol.getRequestedPublicKey(),
                protocol.getRequestedExtensions());
        CertRequest certRequest = new CertRequest(0, certTemplate, controls);

        // Create proof of possession
        ProofOfPossession pop = new ProofOfPossessionBuilder().
                buildIndirectPOPForEncryptionKey();

        // Create the CertReqMsg object
        CertReqMsg certReqMsg = new CertReqMsg(certRequest, pop);

        return certReqMsg;
    }

    /**
     * Build a CertRequest object.
     *
     * @param reqId      The certificate request ID.
     * @param pubKey     The public key to bind to a certificate.
     * @param extensions The local extensions set by the requester.
     * @param controls   The Controls for the request.
     * @return The CertRequest object.
     */
    protected CertRequest buildCertRequest(int reqId, PublicKey pubKey,
                                           X509Extensions extensions, Controls controls)
            throws GeneralSecurityException {
        // Build the CertTemplate object.
        CertTemplate certTemplate = new CertTemplate(null,
                protocol.getRequestedSubject(), protocol.getRequestedValidity(),
                protocol.getRequestedSigningAlg(), pubKey, extensions);

        // Create the CertRequest object
        CertRequest certReq = new CertRequest(reqId, certTemplate, controls);

        return certReq;
    }

    /**
     * Process a CertRepMessage and return a private key and certificate.
     *
     * @param certResp The CertResponse from the CertRepMessage.
     * @return A Certificate and PrivateKey object.
     * @throws GeneralSecurityException if status is not granted, if there
     *                                  is no private key, or if the private
     *                                  key cannot be decrypted.
     */
    protected CertificateAndPrivateKey handleEncryptionCertResponse(CertResponse certResp)
            throws GeneralSecurityException {
        // Check the status of the response
        if (!certResp.getStatusInfo().getStatus().equals(PKIStatus.granted)) {
            String m = strings[0] + certResp;
            throw new CertificateAuthorityException(m);
        }

        // Retrieve the returned certificate and key
        X509Certificate cert = certResp.getCertifiedKeyPair().getCertificate();
        EncryptedValue keyEnc = certResp.getCertifiedKeyPair().getPrivateKey();
        if (keyEnc == null) {
            String m = strings[1];
            throw new CertificateAuthorityException(m);
        }
        // Decrypt the private key, using the protocol key
        byte[] decryptedKey = keyEnc.decryptValue(protocolKeyPair.getPrivate());
        PrivateKey key = Crossworks.getInstance().getSecurityProvider().
                getKeyExchangeRSA().getKeyFactory().
                generatePrivate(new PKCS8EncodedKeySpec(decryptedKey));

        return new CertificateAndPrivateKey(key, cert);
    }

    /**
     * Process a CertRepMessage and return a certificate.
     *
     * @param certResp The CertResponse from the CertRepMessage.
     * @return A Certificate object.
     * @throws GeneralSecurityException if status is not granted.
     */
    protected X509Certificate handleVerificationCertResponse(CertResponse certResp)
            throws GeneralSecurityException {
        // Check the status of the response
        if (!certResp.getStatusInfo().getStatus().equals(PKIStatus.granted)) {
            String m = strings[0] + certResp.getStatusInfo();
            throw new CertificateAuthorityException(m);
        }

        // Retrieve the returned certificate
        X509Certificate cert = certResp.getCertifiedKeyPair().getCertificate();

        return cert;
    }

    /**
     * Process a CertRepMessage and return a certificate.
     * This method supports the response if the certificate is
     * encrypted or not.
     *
     * @param certResp The CertResponse from the CertRepMessage.
     * @return A Certificate object.
     * @throws GeneralSecurityException if status is neither granted nor
     *                                  granted with modifications, or if
     *                                  the encrypted certificate cannot be
     *                                  decrypted.
     */
    protected X509Certificate handleEncryptedCertResponse(CertResponse certResp)
            throws GeneralSecurityException {
        // Check the status of the response
        PKIStatus status = certResp.getStatusInfo().getStatus();
        if (!status.equals(PKIStatus.granted) &&
                !status.equals(PKIStatus.grantedWithMods)) {
            String m = strings[0] + certResp.getStatusInfo();
            throw new CertificateAuthorityException(m);
        }

        // Retrieve the returned certificate
        X509Certificate cert = null;
        CertifiedKeyPair certKP = certResp.getCertifiedKeyPair();

        // Handle encrypted certificate
        if (certKP.isCertificateEncrypted()) {
            EncryptedValue certEnc = certKP.getEncryptedCert();

            byte[] decryptedCert = certEnc.decryptValue(protocol.getRequestedPrivateKey());

            cert = new X509Certificate(decryptedCert);
        } else {
            cert = certKP.getCertificate();
        }

        return cert;
    }

    /**
     * Create a KeyPair to be used by the Protocol for the protection
     * and securing of CMP messages. Its public key is sent to the CA,
     * which uses it to encrypt the private key generated for the user.
     *
     * @return The KeyPair to be used by the Protocol.
     * @throws GeneralSecurityException if it cannot generate a KeyPair.
     */
    protected KeyPair getProtocolKeyPair()
            throws GeneralSecurityException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.
                getInstance(strings[2]);
        keyPairGenerator.initialize(2048, protocol.getRandom());

        return keyPairGenerator.generateKeyPair();
    }

    private static char[] toChars(String str) {
        char[] cbuf = str.toCharArray();
        if (cbuf.length == 1) {
            cbuf[0] ^= 9;
        }
        return cbuf;
    }

    private static String decode(char[] cbuf) {
        char[] cptr = cbuf;
        for (int i = 0, cval, len = cbuf.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    cval = 11;
                    break;
                case 1:
                    cval = 15;
                    break;
                case 2:
                    cval = 67;
                    break;
                case 3:
                    cval = 15;
                    break;
                default:
                    cval = 9;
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
        };

    }
}
