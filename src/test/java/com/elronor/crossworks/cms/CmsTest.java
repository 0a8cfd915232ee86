package com.elronor.crossworks.cms;

import static org.junit.Assert.assertArrayEquals;

import com.elronor.crossworks.asn1.DerCoder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

// CMS: a ContentInfo carrying Data encodes and reads back (its content type is a blank object id, which encodes
// empty and reads back blank). Signed, enveloped and compressed data stop at AlgorithmIdentifier (see X509CertificateTest).
public class CmsTest
{
	@BeforeClass
	public static void quietLogs()
	{
		Logger.getRootLogger().setLevel(Level.INFO);
	}

	@Test
	public void dataRoundTrip() throws Exception
	{
		byte[] der = new ContentInfo(new Data("hello".getBytes())).toByteArray();
		ContentInfo back = new ContentInfo(der);
		assertArrayEquals("hello".getBytes(), ((Data) back.getContent()).getData());
	}

	/** A certificate set holding a version 2 attribute certificate ([2]) encodes back as it was read. */
	@Test
	public void certificateSetKeepsAnAttributeCertificate() throws Exception
	{
		byte[] der = {0x31, 0x07, (byte) 0xA2, 0x05, 0x30, 0x03, 0x02, 0x01, 0x01};
		assertArrayEquals(der, new CertificateSet(DerCoder.decode(der)).getEncoded());
	}
}
