package com.elronor.crossworks.certmgmt;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.certmgmt.passport.PassPortCertificateId;

/**
 * Identifies a certificate held by the certificate provider.
 *
 */
public abstract class CertificateId extends SecurityId {

	static final long serialVersionUID = 1847899869882549872L;
	
	private static String[] scrambledLiterals = {
		CertificateId.decodeString(CertificateId.toXorChars("")),
		CertificateId.decodeString(CertificateId.toXorChars("")),
		CertificateId.decodeString(CertificateId.toXorChars(""))
	};
	
	/**
	 * Instantiates a new CertificateId.
	 */
	protected CertificateId() {
	}

	/**
	 * Creates a new CertificateId instance representing the <code>String</code>
	 * parameter.
	 *
	 * @param id	an ID String.
	 */
	protected CertificateId(String id) {
		super(id);
	}

	/**
	 * Creates a CertificateId for the given ID string, chosen by its prefix.
	 *
	 * @param id	the ID string; null or blank yields <code>null</code>
	 */
	public static CertificateId getInstance(String id) {
		if(StringUtil.isNullEmptyOrBlank(id)) {
			return null;
		}
		if(id.indexOf(scrambledLiterals[2]) == 0) {
			return new PassPortCertificateId(id);
		}
		if(id.indexOf("") == 0) {
			return new ValenceCertificateId(id);
		}
		throw new IllegalArgumentException(scrambledLiterals[1] + id + scrambledLiterals[0]);
	}
	
	// XOR decoding of the masked string literals
	private static char[] toXorChars(String sx) {
	    char[] ca = sx.toCharArray();
	    if (ca.length == 1) {
	    	ca[0] = (char) (ca[0] ^ (char) 0x3d);
	    }
	    return ca;
	  }
	  
	private static String decodeString(char[] ins) {
	    char[] cop = ins;
		for (int t = 0, until = cop.length; t < until; t++) {
	    	cop[t] = (char)(cop[t] ^ (char) (t % 5 == 0 ? 71
                   : t % 5 == 1 ? 37
                   : t % 5 == 2 ? 44
                   : t % 5 == 3 ? 120 : 61));
	    }
	    return new String(cop).intern();
	  }
}
