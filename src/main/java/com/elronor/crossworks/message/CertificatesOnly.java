/*
 * Carries certificates in a SignedData with no signer. It can be built from a certificate chain or
 * decoded from a stream, and when decoded the encapsulated content stream is read to its end and
 * discarded.
 */
package com.elronor.crossworks.message;

import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;

public class CertificatesOnly extends AbstractCertificateMessage {
		
public CertificatesOnly() {
	super();
}

/**
 * The implicit super() has already run initialize(), so the vectors exist; a null chain leaves an
 * empty list.
 */
public CertificatesOnly(X509Certificate[] certChain) {
	setCertificates(certChain);
}

public CertificatesOnly(InputStream in)
	throws CodingException, IOException, CrossworksMessageException {
	
	super(in);
	skipEncapsulatedContent();
}

	/**
	 * Reads at most 1024 bytes per call until read reports no more data. A 2500-byte content could
	 * take reads of 1024, 1024 and 452 bytes before the end is signalled.
	 */
	protected void skipEncapsulatedContent()
		throws IOException {
		
		InputStream eci = signedData.getEncapsulatedContentStream();
		
		if( eci != null ) {
			byte[] buf = new byte[1024];
			while( eci.read(buf) > 0 ) ;
		}
	}

}
