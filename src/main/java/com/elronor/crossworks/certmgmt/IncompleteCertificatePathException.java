/*
 * An exception for certificate path building that can carry the partial chain of certificates
 * found before building stopped. Only the message-and-path constructor sets the known path, so the
 * other constructors leave it null and getKnownPath then returns null.
 */
package com.elronor.crossworks.certmgmt;

import java.security.cert.CertPathBuilderException;
import java.security.cert.Certificate;
import java.util.List;

public class IncompleteCertificatePathException extends CertPathBuilderException {

	static final long serialVersionUID = -8141580711186145439L;
	
    public IncompleteCertificatePathException() {
        super();
    }

    public IncompleteCertificatePathException(String message) {
        super(message);
    }

    public IncompleteCertificatePathException(String message, Throwable cause) {
        super(message, cause);
    }

    public IncompleteCertificatePathException(Throwable cause) {
        super(cause);
    }

    public IncompleteCertificatePathException(String message, List<? extends Certificate> knownPath) {
        super(message);
        // Keeps the caller's list reference as given rather than a copy.
        this.knownPath = knownPath;
    }

	public List<? extends Certificate> getKnownPath() {
		return knownPath;
	}
	
	List<? extends Certificate> knownPath;
}
