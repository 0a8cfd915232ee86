package com.elronor.crossworks.pki;

import com.elronor.crossworks.certmgmt.PersonalCertificateParameters;

/**
 * A CertificateAuthorityFactory creates instances of CertificateAuthority.
 */
public class CertificateAuthorityFactory{

    private static String[] strings = { 
    		decodeString(toXorChars("")),
   			decodeString(toXorChars("")),
   			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
    };

	/**
	 * Factory method for the creation of CertificateAuthority objects.
	 * Creates a CertificateAuthority based on the request type.
	 * 
	 * @param	type		CAType of certificate authority to create
	 * @return	CertificateAuthority
	 */
	public static CertificateAuthority getInstance(String type) {
		if( type.equalsIgnoreCase( strings[4] )){
			return new EntrustCMPCertificateAuthority();
		} else if( type.equalsIgnoreCase( strings[0] )){
			return new EntrustSEPCertificateAuthority();
		} else if( type.equalsIgnoreCase( strings[2]) ){
			return new SingleSelfCertificateAuthority();
		} else if( type.equalsIgnoreCase( strings[1] )){
			return new KeonCertificateAuthority();
		} else {
			throw new IllegalArgumentException(strings[3]+type);
		}
	}
	
	public static CertificateAuthority getInstance(String type,
												   PersonalCertificateParameters pc)
			throws CertificateAuthorityException {
		CertificateAuthority auth = CertificateAuthorityFactory.getInstance(type);
		auth.initialize(pc);
		return auth;
	}

    /**
     * Converts the string to characters for XOR decoding;
     * a single character is XORed with the key here.
     */
    private static char[] toXorChars(final String name) {
		char[] result = name.toCharArray();
		if(result.length == 1){ result[0] ^= ','; }
		return result;
    }
	
    private static String decodeString(final char[] chars) {
	char[] result = chars;
	int i = result.length;
	for(char c, m;i>0;){ 
		c = result[--i];
		switch(i%5){
			case 0: m = '!'; break;
			case 1: m = '\35'; break;
			case 2: m = '\47'; break;
			case 3: m ='\46'; break;
			default: m = ','; break;
		}
		result[i]= (char)(c ^ m);
	}
	return (new String(result)).intern();
    }
}
