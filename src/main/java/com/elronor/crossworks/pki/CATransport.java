package com.elronor.crossworks.pki;

import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.pkix.PKIMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection to a CA over which PKI messages are sent and received.
 */
public interface CATransport {
	void initialize(CATransportParameters params);

	void open() throws IOException;

	void close();

	String getAddress();

	void sendPKIMessage(PKIMessage message) throws IOException, CodingException;

	PKIMessage receivePKIMessage() throws IOException, CodingException;

	void setInputStream(InputStream inputStream);

	void setOutputStream(OutputStream outputStream);
}
