package com.elronor.crossworks.pki;

import com.elronor.crossworks.pkix.CertReqMessages;
import com.elronor.crossworks.pkix.CertReqMsg;
import com.elronor.crossworks.pkix.PKIBody;
import com.elronor.crossworks.pkix.PKIFreeText;
import com.elronor.crossworks.x509.X509Certificate;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.Vector;

public class CMPUpdateMessage extends UpdateMessage
{
  private static String[] strings;
  
  public CMPUpdateMessage(CMPProtocol parent) {super(parent);}
	
  /**
     * Returns the freetext that will be inserted into the PKIHeader, so the
     * CA knows that this is a request to update a specific certificate.
     * @return     The generated PKIFreeText
     */
    @Override
    protected PKIFreeText getFreeText()
    {
      Vector v = new Vector();
      v.add(strings[0]);
      v.add(strings[1]);
      return new PKIFreeText(1,v);
    }
    
    /**
     * Builds a certifcate request object that can be sent to the CA for 
     * either a signing certificate or an encryption certificate.
     * Generate the PKIBody, based on the current KeyUsage extension of 
     * the certificate for update
     * 
     * @return PKIBody       PKIBody generated based on the update request
     * @throws GeneralSecurityException
     */
    @Override
    protected PKIBody buildPKIBody()
        throws GeneralSecurityException
    {
    
        CertReqMsg reqMsg = null;
        
        //Collect the info from the cert for update
        X509Certificate certificateForUpdate = protocol.getCertificateForUpdate();
        PrivateKey signingKey = protocol.getSigningKey();        
        
        boolean[] kUsg = certificateForUpdate.getKeyUsage();
        if (kUsg == null) // no KeyUsage extension: no usage is set
            kUsg = new boolean[4];
        if (kUsg[0]) // digitalSignature
        {
            this.updateState = 1;
            reqMsg = buildCertReqMsgForVerificationCert(certificateForUpdate, signingKey);
        }
        else if (kUsg[2] ||  // keyEncipherment
                 kUsg[3])    // dataEncipherment
        {
            this.updateState = 2;
            reqMsg = buildCertReqMsgForEncryptionCert(certificateForUpdate);
        }
        else // will not support this type
        {
            throw new CertificateAuthorityException(
                    strings[2] + certificateForUpdate);
        }
        
        //create the certReqMessages and set the certificate
        CertReqMessages certReqMessage = new CertReqMessages();
        certReqMessage.addCertReqMsg(reqMsg);
        
        return certReqMessage;
    }

  private static char[] 
  decodeToChars(String src) {
    char[] cs = src.toCharArray();
    if (cs.length == 1) cs[0] ^= 52;
    return cs;
  }

  private static String
  decodeToString(char[] x) {
    int esize = x.length;
    for (int ec = 0; ec < esize; ec++) {
      x[ec] ^= (ec % 5 == 0 ? 14 : ec % 5 == 1 ? 27 : ec % 5 == 2 ? 100 : ec % 5 == 3 ? 26 : 52);
    }
    return new String(x).intern();
  }

  static {
    strings = new String[] {
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars(""))
    };
  }
}
