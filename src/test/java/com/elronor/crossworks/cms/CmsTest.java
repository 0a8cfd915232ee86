package com.elronor.crossworks.cms;

import static org.junit.Assert.assertArrayEquals;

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
}
