/*
 * Adapts the CMP client protocol to an SEP certificate authority by overriding how register and
 * update exchanges are initialized, which MAC algorithm protects messages, and how a rejection is
 * reported. Both initialization paths point the issuer at the CA transport's address, so that
 * transport must be set before either of them runs. The rejection text, the exception text and the
 * debug file suffix come from a static string table that is decoded when the class loads.
 */
package com.elronor.crossworks.pki;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.jce.Cast5MACParameterSpec;
import com.elronor.crossworks.pkix.AuthorizationCode;
import com.elronor.crossworks.pkix.ErrorMsgContent;
import com.elronor.crossworks.pkix.PKIBody;
import com.elronor.crossworks.pkix.PKIHeader;
import com.elronor.crossworks.pkix.PKIMessage;
import com.elronor.crossworks.pkix.PKIStatus;
import com.elronor.crossworks.pkix.PKIStatusInfo;
import com.elronor.crossworks.provider.PBMParameterSpec;
import com.elronor.crossworks.x509.GeneralName;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.spec.InvalidParameterSpecException;

/**
 * SEPProtocol adapts CMPProtocol for an SEP certificate authority.
 *
 * It includes only those methods that distinguish it from the base CMPProtocol. These include
 * initialization of the SEP register and update chains, and certificate failure processing.
 *
 */

public class SEPProtocol extends CMPProtocol {
   /**
    * The debug overload of this logger can write the encoded failure message to a file, which
    * sendFailure relies on.
    */
   private static PkiLogger logger = PkiLogger.getLogger(SEPProtocol.class);


   /**
    * The supplied string is kept as the reference number, and its encoding also becomes the sender
    * key identifier. Protection switches to the MAC from getDefaultMACAlg. The sender is an empty
    * X.500 name, so in the header the client is named only by that key identifier.
    */
   @Override
   protected void initializeForRegister(String secret, AuthorizationCode code)
            throws InvalidKeyException, CertificateAuthorityException {

       setReferenceNumber(secret);
       setAuthorizationCode(code);
       setProtectionAlg(getDefaultMACAlg());
       senderKID = StringUtil.encode(referenceNumber);

       setSender( new X500Name() );
       // GeneralName choice 7 is iPAddress in the X.509 GeneralName structure, and here it is
       // filled from the CA transport's address.
       setIssuer( new GeneralName(7, getCATransport().getAddress()) );

   }


   @Override
   protected void initializeForUpdate(X509Certificate targetCert, X509Certificate verificationCert, PrivateKey signingKey)
            throws CertificateAuthorityException {

       // The base setup runs first. The issuer is then replaced with the transport address and the
       // transaction ID is cleared, so these values override anything the base method set.
       super.initializeForUpdate(targetCert, verificationCert, signingKey);

       setIssuer( new GeneralName(7, getCATransport().getAddress()) );

       transactionID = null;
   }


   /**
    * Nests a CAST5 MAC identifier inside password-based MAC parameters and returns the outer
    * identifier. A parameter error becomes an unchecked exception whose text is messages[0] plus
    * the cause, so callers need not declare it.
    */
   @Override
   protected AlgorithmIdentifier getDefaultMACAlg() {
       AlgorithmIdentifier anMacAlg = null;
       PBMParameterSpec pbmSpec = null;

       try {
          Cast5MACParameterSpec cast5MacSpec = new Cast5MACParameterSpec(8, 10);
          anMacAlg = new AlgorithmIdentifier(ObjectID.cast5Mac, cast5MacSpec);

          pbmSpec = new PBMParameterSpec(anMacAlg);
          return( new AlgorithmIdentifier(ObjectID.passwordBasedMac, pbmSpec) );
       } catch (InvalidParameterSpecException ex) {
           String m = messages[0] + ex.toString();
           throw new RuntimeException(m);
       }
   }


  /**
   * Send a rejection message back to the client.
   *
   * @param header - The header of the message to which the failure is being reported.
   * @param key    - The key used to protect the failure message.
   *
   */

   @Override
   public void sendFailure(PKIHeader header, Key key)
               throws IOException, GeneralSecurityException {

       // The reply reuses this protocol's sender, key identifier, issuer and transaction ID, and
       // takes both nonces from the incoming header so the client can tie the rejection to its
       // request.
       PKIHeader rspHeader =  new PKIHeader(super.getCMPVersion(), sender, senderKID, header.getRecipientNonce(), super.getIssuer(),
              header.getSenderNonce(), transactionID);

       // The status is rejection with no status text or failure info, and the error code is -99.
       ErrorMsgContent body = new ErrorMsgContent( new PKIStatusInfo(PKIStatus.rejection, null, null), -99, messages[1]);
       PKIMessage rsp = new PKIMessage(rspHeader, PKIBody.ERROR, body);

       rsp.protect(protectionAlg, key);
       rsp.getBytes();

       // The protected message is written only when debug is enabled, to a file named by the
       // reference number followed by messages[2].
       if (logger.isDebugEnabled()) {
           logger.debug(referenceNumber + messages[2], rsp.getBytes());
       }

       caTransport.sendPKIMessage(rsp);
   }

   /**
    * Decoded once at class load. decodeToChars XORs a one-character literal with a fixed constant,
    * then decodeToString XORs every character with a five-value key cycled by index and interns
    * the result.
    */
   private static String[] messages = {
       decodeToString(decodeToChars("")),
       decodeToString(decodeToChars("")),
       decodeToString(decodeToChars(""))
   };

   private static char[] decodeToChars(String s) {
       char c[] = s.toCharArray();

       if (c.length == 1) {
           c[0] = (char) (c[0] ^ 0x51);
       }

       return c;
   }

   private static String decodeToString(char[] chars) {
       int length = chars.length;

       for (int i = 0 ; i < length ; i++) {
           int repeatingKey[] = {55, 69, 92, 114, 81};
           chars[i] = (char) (chars[i] ^ repeatingKey[i % 5]);
       }

       return(new String(chars)).intern();
   }

}
