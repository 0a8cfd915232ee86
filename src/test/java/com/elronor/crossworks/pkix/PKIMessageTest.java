package com.elronor.crossworks.pkix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elronor.crossworks.x509.GeneralName;
import com.elronor.crossworks.x509.X500Name;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

// CMP message encoding as the transports send and read it. Protection (PBM, CAST5 MAC, signatures) needs
// AlgorithmIdentifier, whose class initialisation stops on the blank provider names, and names with
// attributes need object ids (blank arc separator): the test uses empty names and no protection.
public class PKIMessageTest
{
	@BeforeClass
	public static void quietLogs()
	{
		Logger.getRootLogger().setLevel(Level.INFO);
	}

	@Test
	public void certResponseRoundTrip() throws Exception
	{
		GeneralName ca = new GeneralName(GeneralName.directoryName, new X500Name());
		PKIHeader header = new PKIHeader(2, ca, new byte[] {1, 2}, new byte[] {3, 4}, ca, new byte[] {5}, new byte[] {6, 7, 8});
		CertRepMessage rep = new CertRepMessage();
		rep.addResponse(new CertResponse(7, new PKIStatusInfo(PKIStatus.rejection), null));

		PKIMessage back = new PKIMessage(new PKIMessage(header, PKIBody.CP, rep).getBytes());
		assertEquals(PKIBody.CP, back.getBodyTag());
		assertArrayEquals(new byte[] {3, 4}, back.getHeader().getSenderNonce());
		assertArrayEquals(new byte[] {5}, back.getHeader().getRecipientNonce());
		assertArrayEquals(new byte[] {6, 7, 8}, back.getHeader().getTransactionID());
		CertResponse[] responses = ((CertRepMessage) back.getBody()).getResponsesAsArray();
		assertEquals(1, responses.length);
		assertEquals(7, responses[0].getCertReqID());
		assertEquals(PKIStatus.rejection, responses[0].getStatusInfo().getStatus());
	}
}
