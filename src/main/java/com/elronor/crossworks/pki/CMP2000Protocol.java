package com.elronor.crossworks.pki;

import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.pkix.CertConfirmContent;
import com.elronor.crossworks.pkix.CertStatus;
import com.elronor.crossworks.pkix.PKIBody;
import com.elronor.crossworks.pkix.PKIHeader;
import com.elronor.crossworks.pkix.PKIMessage;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Collection;
import java.util.Iterator;

/**
 * This protocol implements a subset of CMP 2000.  Every certificate
 * received during registration is confirmed to the CA.
 */
public class CMP2000Protocol extends CMPProtocol
{
    // ***********************************************************************
    // ***********************************************************************
    // Encoded strings
    private static String[] strings;


    // ******************************************************************
    // Static attributes
    private static PkiLogger logger;


    // *****************************************************************
    // *****************************************************************
    // Public methods

    /**
     * Creates an instance of a CMP 2000 compliant protocol.
     */
    public CMP2000Protocol()
    {
        super();
        // Protocol version number of CMP 2000
        cmpVersion = 2;
    }

    /**
     * Register a user by obtaining a certificate and encryption key from
     * the CMP 2000 compliant CA.
     *
     * @return a Collection of CertificateAndPrivateKey containing the
     *          newly obtained certificates and encryption keys.
     * @throws CertificateAuthorityException if there is a problem
     *          during registration.
     */
    @Override
    public Collection register()
            throws CertificateAuthorityException
    {
        Collection certs = null;
        try {

            // Make sure no fields are null
            checkValues();

            // Build the initialization request
            PKIMessage initReq = buildInitializationRequest();
            if (logger.isDebugEnabled()) {
                String m = referenceNumber + strings[2];
                logger.debug(m, initReq.getBytes());
            }

            // Open a transport.
            caTransport.open();

            // Send
            caTransport.sendPKIMessage(initReq);

            // Receive, handle the response, and attempt to handle errors
            PKIMessage response = null;
            try {
                response = caTransport.receivePKIMessage();
                if (logger.isDebugEnabled()) {
                    String m = referenceNumber + strings[4];
                    logger.debug(m, response.getBytes());
                }
                certs = handleResponse(response);

                // Send and receive confirmation
                sendCertConfirmation(response.getHeader(),
                        protectionKey, certs);
            }
            catch (Exception ex) {
                logger.error(strings[3], ex);
                if (response != null) {
                    // CA signalled a problem, so deal with the error
                    sendFailure(response.getHeader(), protectionKey);
                }

                // Let the exception propagate to the caller
                throw ex;
            }
        } catch (CertificateAuthorityException ex) {
            throw ex;
        } catch (Exception ex) {
            String m = strings[1];
            throw (CertificateAuthorityException) new CertificateAuthorityException(m).initCause(ex);
        } finally {
            // Close the transport
            if (caTransport != null)
                caTransport.close();
        }

        return certs;
    }

    /**
     * Confirm the certificate with a PKI Confirm and handle the CA's
     * response. This follows a successful response from the CA.
     *
     * @param header    The PKIHeader to echo back to the CA.
     * @param key       The key used to protect this message.
     * @param certs     The returned certificate and key to be confirmed.
     * @throws IOException              if there is a communication problem.
     * @throws GeneralSecurityException if a security policy violation or
     *                                  a cryptographic problem arises.
     */
    public void sendCertConfirmation(PKIHeader header, Key key, Collection certs)
            throws IOException, GeneralSecurityException
    {
        // Send the certConf message (body tag 24)
        sendReply(header, 24, buildCertConfirmation(certs), key);

        // Read the response from the CA
        PKIMessage confResp = caTransport.receivePKIMessage();
        if (logger.isDebugEnabled()) {
            String m = referenceNumber + strings[5];
            logger.debug(m, confResp.getBytes());
        }

        // Handle the PKIConfirm or PKIError as a result
        handleConfResponse(confResp);
    }


    /**
     * Handle the PKIConfirm or PKIError as a result of the CA processing
     * of this protocols PKIConfirm.
     *
     * @param pkiConf The response from the CA, a PKIConfirm or PKIError.
     * @throws GeneralSecurityException if a security policy violation or
     *                                  a cryptographic problem arises.
     */
    protected void handleConfResponse(PKIMessage pkiConf)
            throws GeneralSecurityException
    {
        // Verify the PKIConfirm using the protection key
        if (pkiConf.getBodyTag() == PKIBody.CONF)
            pkiConf.verify(getProtectionKey());

            // Handle PKIError
        else if (pkiConf.getBodyTag() == PKIBody.ERROR)
            handleErrorMessage(pkiConf);

        else {
            String m = strings[0] + pkiConf.getBodyTag();
            throw new CertificateAuthorityException(m);
        }

        // If it is confirmed, do nothing. Return to the caller
    }

    /**
     * Build the PKIBody for the PKIConfirm message.
     *
     * @param certs The returned certificate and key to be confirmed.
     * @return The PKIBody for consumption by an encoding method to create
     *         an conformant PKIConfirm message.
     * @throws GeneralSecurityException if there is a problem due to a
     *                                  security problem.
     */
    protected PKIBody buildCertConfirmation(Collection certs) throws GeneralSecurityException {
        CertConfirmContent certConf = new CertConfirmContent();
        Iterator iter = certs.iterator();
        CertificateAndPrivateKey cert = null;
        int i = 0;

        while (iter.hasNext()) {
            cert = (CertificateAndPrivateKey) iter.next();
            certConf.addCertStatus(new CertStatus(cert.getCertificate(), i));
            i++;
        }

        return certConf;
    }

    private static char[] toChars(String str) {
        char[] cbuf = str.toCharArray();
        if (cbuf.length == 1) {
            cbuf[0] ^= 0x47;
        }
        return cbuf;
    }

    private static String decode(char[] cbuf) {
        char[] cptr = cbuf;
        for (int i = 0, cval, len = cbuf.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    cval = 88;
                    break;
                case 1:
                    cval = 88;
                    break;
                case 2:
                    cval = 6;
                    break;
                case 3:
                    cval = 51;
                    break;
                default:
                    cval = 71;
                    break;
            }

            cptr[i] ^= cval;
        }
        return new String(cptr).intern();
    }

    // ******************************************************************
    // Initialize static data
    static {
        logger = PkiLogger.getLogger(CMP2000Protocol.class);

        strings = new String[]{
           /* 0 */ decode(toChars("")),
           /* 1 */ decode(toChars("")),
           /* 2 */ decode(toChars("")),
           /* 3 */ decode(toChars("")),
           /* 4 */ decode(toChars("")),
           /* 5 */ decode(toChars("")),
        };
    }
}
