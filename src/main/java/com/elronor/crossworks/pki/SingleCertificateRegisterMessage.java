package com.elronor.crossworks.pki;

import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.pkix.CertRepMessage;
import com.elronor.crossworks.pkix.CertReqMessages;
import com.elronor.crossworks.pkix.CertReqMsg;
import com.elronor.crossworks.pkix.CertResponse;
import com.elronor.crossworks.pkix.PKIBody;
import com.elronor.crossworks.pkix.PKIMessage;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.X509CertificatePath;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * SingleCertificateRegisterMessage builds and handles a CMP message for the initial client
 * registration of a single certificate with a certificate authority (CA).
 *
 * It also handles the server's reply message by extracting and returning the
 * certificate path holding the requested certificate.
 *
 */

public class SingleCertificateRegisterMessage extends BaseCMPMessage implements CMPMessage {

   public SingleCertificateRegisterMessage(CMPProtocol protocol) {
       super(protocol);
   }

   /**
    * Build a suitable PKI message for registering the client key pair of the CMP client with
    * the certificate authority.
    *
    * @return A protected PKI message.
    * @exception CodingException
    * @exception GeneralSecurityException
    *
    */

   public PKIMessage buildRequest()
              throws CodingException, GeneralSecurityException {

       CertReqMsg m = buildCertReqMsgForEncryptionAndVerificationCert();
       CertReqMessages rmessages = new CertReqMessages();
       rmessages.addCertReqMsg(m);

       PKIMessage message = buildPKIMessage(PKIBody.IR, rmessages);
       message.protect(protocol.getProtectionAlg(), protocol.getProtectionKey());

       return(message);
   }


   /**
    * Handle the server's response.
    *
    * @param response - Response from the server.
    * @return A collection holding the requested private key with its ordered certificate path.
    * @exception CertificateAuthorityException If anything goes wrong with verifying or decoding
    *            the message.
    *
    */

   public Collection handleResponse(PKIMessage response)
                     throws CertificateAuthorityException {

       X509CertificatePath path;

       try {
           response.verify( protocol.getProtectionKey() );         // Verify protection on message.

           CertRepMessage body = (CertRepMessage) response.getBody();
           CertResponse responses[] = body.getResponsesAsArray();

           if (responses.length != 1) {
               throw new CertificateAuthorityException(messages[0] + responses.length);
           }

           if (responses[0].getCertReqID() != 0) {
               throw new CertificateAuthorityException(messages[2] + responses[0].getCertReqID());
           }

           X509Certificate targetCert = handleEncryptedCertResponse (responses[0]);
           path = new X509CertificatePath (body.getCaPubs());
           path.addCertificate(targetCert);

           Collection bundle = new ArrayList(1);
           bundle.add( new CertificateAndPrivateKey(protocol.getRequestedPrivateKey(), path.getOrderedCertificates()) );

           /*
            * Record the issuer of the last certificate in the path.
            */

           X509Certificate entryCert = path.elementAt(path.size() - 1);
           protocol.setIssuer( entryCert.getIssuer() );

           return bundle;
       } catch (CertificateAuthorityException ex) {
           throw ex;
       } catch (Exception ex) {
           throw (CertificateAuthorityException) new CertificateAuthorityException(messages[1]).initCause(ex);
       }
   }

   private static String [] messages = {
       decode(toChars("")),
       decode(toChars("")),
       decode(toChars("")),
   };

   private static char[] toChars(String s) {
       char c[] = s.toCharArray();

       if (c.length == 1) {
           c[0] = (char) (c[0] ^ 0x75);
       }

       return c;
   }

   private static String decode(char[] chars) {
       int length = chars.length;

       for (int i = 0 ; i < length ; i++) {
           int repeatingKey[] = {14, 96, 102, 5, 117};
           chars[i] = (char) (chars[i] ^ repeatingKey[i % 5]);
       }

       return(new String(chars)).intern();
   }

}
