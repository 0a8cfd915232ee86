package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.CertificateExpiredException;
import com.elronor.crossworks.CertificateNotYetValidException;
import com.elronor.crossworks.CertificateRevokedException;
import com.elronor.crossworks.util.CrossworksStringConstant;
import com.elronor.crossworks.x509.X509Certificate;

import org.apache.log4j.Logger;

/**
 * A String constant representing the current state of a certificate, as determined by
 * validating its certificate path.
 */
public class CertificateState extends CrossworksStringConstant {


	/** Indicates a state in which the certificate has not reached its activation date */
	public static final CertificateState PENDING = new CertificateState(decodeString(decodeChars("")));

	/** Indicates a state in which the certificate is past its activation date but not yet expired.
	*/
	public static final CertificateState OPERATIONAL = new CertificateState(decodeString(decodeChars("")));

	/** Indicates a state in which the certificate is past its expiration date */
	public static final CertificateState EXPIRED = new CertificateState(decodeString(decodeChars("")));

	/** Indicates a state in which the certificate is not valid for some reason (eg:  signature does not verify) */
	public static final CertificateState FAILED = new CertificateState(decodeString(decodeChars("")));

	/** Indicates a state in which the certificate is on the CRL  */
	public static final CertificateState REVOKED = new CertificateState(decodeString(decodeChars("")));

	/** Indicates a state in which the certificates state is not known */
	public static final CertificateState UNKNOWN = new CertificateState(decodeString(decodeChars("")));

	private static final Logger log = Logger.getLogger(decodeString(decodeChars("")));

	static final long serialVersionUID = 2420491891780542549L;

	private static String[] strings = new String[5];
	static {
		strings[0] = decodeString(decodeChars(""));
		strings[1] = decodeString(decodeChars(""));
		strings[2] = decodeString(decodeChars(""));
		strings[3] = decodeString(decodeChars(""));
		strings[4] = decodeString(decodeChars(""));
	}

	protected CertificateState(String string) {
		super(string);
	}

	/**
	 * Convenience method that determines if the CertificateState is currently EXPIRED.
	 * 
	 * @return True if state == EXPIRED
	 */
	public boolean isExpired() {
		return equals(EXPIRED);
	}

	/**
	 * Convenience method that determines if the CertificateState is currently FAILED.
	 * 
	 * @return True if state == FAILED
	 */
	public boolean isFailed() {
		return equals(FAILED);
	}

	/**
	 * Convenience method that determines if the CertificateState is currently OPERATIONAL.
	 * 
	 * @return True if state == OPERATIONAL
	 */
	public boolean isOperational() {
		return equals(OPERATIONAL);
	}

	/**
	 * Convenience method that determines if the CertificateState is currently PENDING.
	 * 
	 * @return True if state == PENDING
	 */
	public boolean isPending() {
		return equals(PENDING);
	}

	/**
	 * Convenience method that determines if the CertificateState is currently REVOKED.
	 * 
	 * @return True if state == REVOKED
	 */
	public boolean isRevoked() {
		return equals(REVOKED);
	}

	/**
	 * Convenience method that determines if the CertificateState is currently UNKNOWN.
	 * 
	 * @return True if state == UNKNOWN
	 */
	public boolean isUnknown() {
		return equals(UNKNOWN);
	}

	/**
	 * Maps the outcome of validating the given certificate's path to a certificate state.
	 * Problems with other certificates of the path yield FAILED.
	 * 
	 * @param cert The certificate to validate
	 * @return The CertificateState of the given certificate
	 */
	public static CertificateState from(X509Certificate cert) {
		try {
			new X509CertificatePathValidator().validate(cert);
			return OPERATIONAL;
		}
		catch (CertificateExpiredException ex) {
			if (ex.getPathIndex() == 0) {
				return EXPIRED;
			}
			log.debug(strings[1] + ex.getPathIndex() + strings[4] + cert);
		}
		catch (CertificateNotYetValidException ex) {
			if (ex.getPathIndex() == 0) {
				return PENDING;
			}
			log.debug(strings[1] + ex.getPathIndex() + strings[3] + cert);
		}
		catch (CertificateRevokedException ex) {
			if (ex.getPathIndex() == 0) {
				return REVOKED;
			}
			log.debug(strings[1] + ex.getPathIndex() + strings[0] + cert);
		}
		catch (Exception ex) {
			log.debug(strings[2] + cert, ex);
		}
		return FAILED;
	}






	private static char[] decodeChars(String s) {

		char c[] = s.toCharArray();

		if (c.length == 1) {

			c[0] = (char)(c[0] ^ ']');

		}

		return c;

	}



	private static String decodeString(char[] c) {

		for (int i = 0, len = c.length; i < len; i++) {

			switch(i % 5) {


			case 0: c[i] = (char)(c[i] ^ ',');

			break;
			case 1: c[i] = (char)(c[i] ^ '4');

			break;
			case 2: c[i] = (char)(c[i] ^ '.');

			break;
			case 3: c[i] = (char)(c[i] ^ 'X');

			break;
			case 4: c[i] = (char)(c[i] ^ ']');

			break;


			}

		}



		return new String(c).intern();
	}
}
