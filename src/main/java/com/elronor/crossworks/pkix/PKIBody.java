package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;

/**
 *
 * This interface is a tag for the body of PKIX messages.
 * The following is an outline of the class' 
 * functionality.  
 * <blockquote><pre>
 * PKIBody ::=
      CHOICE {           -- message-specific body elements
          ir       [0] CertReqMessages,        --Initialization Request
          ip       [1] CertRepMessage,         --Initialization Response
          cr       [2] CertReqMessages,        --Certification Request
          cp       [3] CertRepMessage,         --Certification Response
          p10cr    [4] CertificationRequest,   --imported from [PKCS10]
          popdecc  [5] POPODecKeyChallContent, --pop Challenge
          popdecr  [6] POPODecKeyRespContent,  --pop Response
          kur      [7] CertReqMessages,        --Key Update Request
          kup      [8] CertRepMessage,         --Key Update Response
          krr      [9] CertReqMessages,        --Key Recovery Request
          krp      [10] KeyRecRepContent,      --Key Recovery Response
          rr       [11] RevReqContent,         --Revocation Request
          rp       [12] RevRepContent,         --Revocation Response
          ccr      [13] CertReqMessages,       --Cross-Cert. Request
          ccp      [14] CertRepMessage,        --Cross-Cert. Response
          ckuann   [15] CAKeyUpdAnnContent,    --CA Key Update Ann.
          cann     [16] CertAnnContent,        --Certificate Ann.
          rann     [17] RevAnnContent,         --Revocation Ann.
          crlann   [18] CRLAnnContent,         --CRL Announcement
          conf     [19] PKIConfirmContent,     --Confirmation
          nested   [20] PKIMessages,           --Nested Message
          genm     [21] GenMsgContent,         --General Message
          genp     [22] GenRepContent,         --General Response
          error    [23] ErrorMsgContent        --Error Message
    }
 * </pre></blockquote>
 */
public interface PKIBody {

	public static final int IR = 0;
	public static final int IP = 1;
	public static final int CR = 2;
	public static final int CP = 3;
	public static final int P10R = 4;
	public static final int POPDECC = 5;
	public static final int POPDECR = 6;
	public static final int KUR = 7;
	public static final int KUP = 8;
    public static final int CONF = 19;
    public static final int GENM = 21;
    public static final int GENP = 22;
    public static final int ERROR = 23;
    public static final int CERT_CONF = 24;

	
	
	/**
	* Encodes the content.
	* @exception CodingException.
	*/
	public ASN1Object toASN1Object() throws CodingException;

	public String toString();
}
