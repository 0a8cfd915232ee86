package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.pki.CATransport;
import com.elronor.crossworks.pki.CATransportParameters;

import java.util.Objects;

/**
 * Certificate parameters for a CMP certificate request.
 *
 */
public class CMPCertificateParameters implements PersonalCertificateParameters {

	protected String referenceNumber;
	protected String authorizationCode;
	protected CATransport transport;
	protected CATransportParameters transportParameters;
	
	private static String decodedText = unscramble(scrambleSeed(""));

	public CMPCertificateParameters(String referenceNumber, String authorizationCode, CATransport transport) {
		this.referenceNumber  = referenceNumber;
		this.authorizationCode = authorizationCode;
		this.transport = transport;
	}
	
	public CMPCertificateParameters(String referenceNumber, String authorizationCode, CATransportParameters transportParameters) {
		this.referenceNumber  = referenceNumber;
		this.authorizationCode = authorizationCode;
		this.transportParameters = transportParameters;
	}

	/**
	 * Compares another CMPCertificateParameters instance to this one for equality.
	 * Two CMPCertificateParameters instances are considered equal if their
	 * authorizationCode and referenceNumber parts are the same.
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
		CMPCertificateParameters that = (CMPCertificateParameters)rhs;
		if (!this.referenceNumber.equals(that.referenceNumber)) {
			return false;
		}
		if (!this.authorizationCode.equals(that.authorizationCode)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns a hash code from the reference number and authorization code, the parts compared by equals.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(referenceNumber, authorizationCode);
	}

	/**
	 * Returns the authorization code.
	 */
	public String getAuthorizationCode() {
		return authorizationCode;
	}

	/**
	 * Returns the reference number.
	 */
	public String getReferenceNumber() {
		return referenceNumber;
	}

	public CATransport getTransport() {
		return transport;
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
  	      dobulkseq[i] = (char) (dobulkseq[i] ^ (char) (i % 5 == 0 ? 10 : i % 5 == 1 ? 74 : i % 5 == 2 ? 4 : i % 5 == 3 ? 124 : 21));
  	    }
  	    return new String (dobulkseq).intern();
    }
}
