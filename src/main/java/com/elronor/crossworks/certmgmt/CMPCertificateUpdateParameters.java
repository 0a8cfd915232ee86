package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.pki.CATransport;
import com.elronor.crossworks.pki.CATransportParameters;
import com.elronor.crossworks.x509.X509Certificate;

import java.security.PrivateKey;

/**
 * Certificate parameters for a CMP certificate update request.
 *
 */
public class CMPCertificateUpdateParameters implements PersonalCertificateParameters {

	protected X509Certificate certToUpdate;
	protected X509Certificate verificationCert;
	protected PrivateKey signingKey;
	protected CATransport transport;
	protected CATransportParameters transportParameters;
	
	private static String decodedText = unscramble(scrambleSeed(""));

	public CMPCertificateUpdateParameters(X509Certificate certToUpdate, X509Certificate verificationCert,
			PrivateKey signingKey, CATransportParameters transportParameters) {
		this.certToUpdate  = certToUpdate;
		this.verificationCert = verificationCert;
		this.signingKey = signingKey;
		this.transportParameters = transportParameters;
	}

	/**
	 * Compares another CMPCertificateUpdateParameters instance to this one for equality.
	 * Two CMPCertificateUpdateParameters instances are considered equal if their
	 * certificate to update, verification certificate and signing key are the same.
	 *
	 * @param rhs the object with which to compare
	 * @return	if the objects are equal, <code>true</code> is returned. If they
	 *			are not equal, <code>false</code> is returned.
	 */
	@Override
	public boolean equals(Object rhs) {
		if (rhs == null) {
			return false;
		}
		if (rhs == this) {
			return true;
		}
		if (!this.getClass().equals(rhs.getClass())) {
			return false;
		}
		CMPCertificateUpdateParameters that = (CMPCertificateUpdateParameters)rhs;
		if (!this.certToUpdate.equals(that.certToUpdate)) {
			return false;
		}
		if (!this.verificationCert.equals(that.verificationCert)) {
			return false;
		}
		if (!this.signingKey.equals(that.signingKey)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the certificate to be updated.
	 */
	public X509Certificate getCertificateToUpdate() {
		return certToUpdate;
	}

	public X509Certificate getVerificationCertificate() {
		return verificationCert;
	}

	public PrivateKey getSigningKey() {
		return signingKey;
	}

	public CATransportParameters getTransportParameters() {
		return transportParameters;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
        return decodedText;
    }

  	  // XOR decoding of the masked string literal
  	  private static char[] scrambleSeed(String str_) {
  	    char[] cbuff = str_.toCharArray();
  	    if (cbuff.length == 1) {
  	      cbuff[0] = (char) (cbuff[0] ^ (char) 0x15);
  	    }
  	    return cbuff;
  	  }

  	  private static String unscramble(char[] charbuff) {
  	    char[] dobulkseq = charbuff;
  	    for (int i = 0, elseif = dobulkseq.length; i < elseif; i++) {
  	      dobulkseq[i] = (char) (dobulkseq[i] ^ (char) (i % 5 == 0 ? 13 : i % 5 == 1 ? 95 : i % 5 == 2 ? 50 : i % 5 == 3 ? 16 : 21));
  	    }
  	    return new String (dobulkseq).intern();
    }
}
