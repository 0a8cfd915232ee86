/*
 * Builds the body of a key update request for an SEP authority from the certificate being
 * replaced. buildPKIBody first points the protocol's issuer at the CA transport address, then
 * reads the target certificate's key usage to choose a branch. A signing certificate gets a
 * template that carries the new public key and a proof of possession signed with the new private
 * key. An encryption certificate gets a template without a key, and the new public key travels in
 * the request content instead. Either branch records its choice in updateState and wraps a single
 * template in a KeyUpdateReqContent.
 */
package com.elronor.crossworks.pki;

import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.pkix.CertTemplate;
import com.elronor.crossworks.pkix.FullCertTemplate;
import com.elronor.crossworks.pkix.FullCertTemplates;
import com.elronor.crossworks.pkix.KeyUpdateReqContent;
import com.elronor.crossworks.pkix.PKIArchiveOptionsVersionOne;
import com.elronor.crossworks.pkix.PKIBody;
import com.elronor.crossworks.pkix.PKIPublicationInfo;
import com.elronor.crossworks.pkix.POPOSigningKey;
import com.elronor.crossworks.pkix.POPOSigningKeyInputVersionOne;
import com.elronor.crossworks.pkix.POPOSigningKeyVersionOne;
import com.elronor.crossworks.x509.GeneralName;
import com.elronor.crossworks.x509.PublicKeyInfo;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.KeyUsage;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.security.GeneralSecurityException;
import java.security.KeyPair;

/**
 * SEPUpdateMessage implements the update chain for a certificate authority using the SEP protocol.
 * It extends UpdateMessage, implementing the method that builds the key update request body.
 *
 */

public class SEPUpdateMessage extends UpdateMessage {

   public SEPUpdateMessage(CMPProtocol protocol) {
       super(protocol);
   }


   @Override
   protected PKIBody buildPKIBody() throws java.security.GeneralSecurityException {
       PKIBody body = null;

       // GeneralName choice 7 is iPAddress, filled from the transport address, as the SEP protocol
       // class also does.
       protocol.setIssuer(
           new GeneralName(7, protocol.getCATransport().getAddress())
       );

       X509Certificate targetCert = protocol.getCertificateForUpdate();
       protocol.getSigningKey();

       boolean use[] = targetCert.getKeyUsage();
       if (use == null) // no KeyUsage extension: no usage is set
           use = new boolean[4];

       // Key usage bits: 0 digital signature, 2 key encipherment, 3 data encipherment.
       if (use[0]) {
           // Signature usage is checked first, so a certificate with both digital signature and
           // key encipherment set, for example bits {true, false, true}, takes this branch with
           // updateState 1.
           updateState = 1;
           body = buildUpdateForVerificationCert(targetCert, protocol.getRequestedKeyPair());
       } else {
           // Either encipherment bit leads to the encryption path with state 2. A certificate with
           // neither bit, including one whose only usage is bit 1 or one with no extension at all,
           // is refused, and the certificate text goes into the exception.
           if ( use[2] || use[3] ) {
               updateState = 2;
               body = buildEncryptionCertUpdate(targetCert, protocol.getRequestedKeyPair());
           } else {
              throw new CertificateAuthorityException(certificatePrefix + targetCert);
           }
       }

       return body;
   }


   /**
    * Wraps the single signing template in a KeyUpdateReqContent. It sets no protocol encryption
    * key, because the new public key already sits in the template.
    */
   protected PKIBody buildUpdateForVerificationCert(X509Certificate targetCert, KeyPair newKeys) throws java.security.GeneralSecurityException {
       FullCertTemplate template = buildVerificationCertTemplate(newKeys, targetCert);

       FullCertTemplates templates = new FullCertTemplates();
       templates.addFullCertTemplate(template);

       KeyUpdateReqContent content = new KeyUpdateReqContent();
       content.setFullCertTemplates(templates);

       return content;
   }


   /**
    * The new public key goes into the content's protocol encryption key field rather than the
    * template, so only the public half of newKeys is used here.
    */
   private PKIBody buildEncryptionCertUpdate(X509Certificate targetCert, KeyPair newKeys) throws java.security.GeneralSecurityException {
       FullCertTemplate template = buildEncryptionCertTemplate(targetCert);

       FullCertTemplates templates = new FullCertTemplates();
       templates.addFullCertTemplate(template);

       KeyUpdateReqContent content = new KeyUpdateReqContent();
       content.setProtocolEncryptionKey(new PublicKeyInfo(newKeys.getPublic().getEncoded()));
       content.setFullCertTemplates(templates);

       return (content);
   }


   private FullCertTemplate buildEncryptionCertTemplate(X509Certificate targetCert)
               throws CertificateAuthorityException, CodingException {

       // This is a version 0 template carrying only a key encipherment usage extension. No public
       // key or subject is set on it.
       CertTemplate m = new CertTemplate(0);

       X509Extensions extensions = new X509Extensions();
       extensions.addExtension(new KeyUsage(KeyUsage.keyEncipherment));
       m.setExtensions(extensions);

       FullCertTemplate template = new FullCertTemplate();
       // Request ID 2 marks the encryption template, while the signing template uses 1.
       template.setCertRequestID(2);
       template.setCertTemplate(m);

       PKIArchiveOptionsVersionOne archiveOptions = new PKIArchiveOptionsVersionOne();
       // Asks the CA to archive the private key and sets publish status 1, the opposite of the
       // signing template's choices.
       archiveOptions.setArchivePrivateKey(true);
       template.setArchiveOptions(archiveOptions);

       PKIPublicationInfo publicationInfo = new PKIPublicationInfo();
       publicationInfo.setPublishStatus(1);
       template.setPublicationInfo(publicationInfo);

       // The cert ID pairs the old certificate's issuer, tagged 4 as a directoryName, with its
       // serial number, and so names the certificate being replaced.
       SEQUENCE sequence = new SEQUENCE();
       sequence.addComponent(new ContextSpecific(4, targetCert.getIssuer().toASN1Object()));
       sequence.addComponent(new INTEGER(targetCert.getSerialNumber()));
       template.setCertID(sequence);

       return template;
   }


   private FullCertTemplate buildVerificationCertTemplate(KeyPair newKeys, X509Certificate targetCert)
                throws java.security.GeneralSecurityException {

       // The new public key is encoded into the template and is also bound into the proof of
       // possession below.
       PublicKeyInfo keyInfo = new PublicKeyInfo(newKeys.getPublic().getEncoded());

       CertTemplate m = new CertTemplate(0);
       m.setPublicKey(keyInfo);

       X509Extensions extensions = new X509Extensions();
       extensions.addExtension(new KeyUsage(KeyUsage.digitalSignature));
       m.setExtensions(extensions);

       FullCertTemplate template = new FullCertTemplate();
       template.setCertRequestID(1);
       template.setCertTemplate(m);

       // The proof input names the sender by the old certificate's subject as a directoryName (tag
       // 4) together with the new public key. Signing that input with the new private key shows
       // that the requester holds the key.
       GeneralName sender = new GeneralName(4, targetCert.getSubject());
       POPOSigningKeyInputVersionOne pinput = new POPOSigningKeyInputVersionOne(newKeys.getPublic(), sender);
       POPOSigningKey pop  = new POPOSigningKeyVersionOne(pinput);

       pop.sign(newKeys.getPrivate());
       template.setPOPOSigningKey(pop);

       PKIArchiveOptionsVersionOne archiveOptions = new PKIArchiveOptionsVersionOne();
       // Signing keys are not archived, and publish status is 0.
       archiveOptions.setArchivePrivateKey(false);
       template.setArchiveOptions(archiveOptions);

       PKIPublicationInfo publicationInfo = new PKIPublicationInfo();
       publicationInfo.setPublishStatus(0);
       template.setPublicationInfo(publicationInfo);

       SEQUENCE sequence = new SEQUENCE();
       sequence.addComponent(new ContextSpecific(4, targetCert.getIssuer().toASN1Object()));
       sequence.addComponent(new INTEGER(targetCert.getSerialNumber())); template.setCertID(sequence);

       return(template);
   }

   /**
    * Decoded at class load by the same scheme as the SEP protocol class. toChars XORs a
    * one-character literal with a constant, then decode XORs each character with a five-value key
    * cycled by index and interns the result.
    */
   private static String certificatePrefix = decode(toChars(""));

   private static char[] toChars(String s) {
       char c[] = s.toCharArray();

       if (c.length == 1) {
           c[0] = (char) (c[0] ^ 0x72);
       }

       return c;
   }

   private static String decode(char[] chars) {
       int length = chars.length;

       for (int i = 0 ; i < length ; i++) {
           int repeatingKey[] = {118, 43, 112, 6, 114};
           chars[i] = (char) (chars[i] ^ repeatingKey[i % 5]);
       }

       return(new String(chars)).intern();
   }

}
