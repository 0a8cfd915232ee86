package com.elronor.crossworks.cms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elronor.crossworks.AlgorithmIdentifier;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

// CMS: a ContentInfo carrying Data encodes and reads back (its content type is a blank object id, which encodes
// empty and reads back blank). Signed, enveloped and compressed data each need an AlgorithmIdentifier (digest,
// content cipher, zlib), whose class initialisation stops on blank names.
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

	private interface Step
	{
		void run() throws Exception;
	}

	private static void assertStopsAtAlgorithmIdentifier(Step step) throws Exception
	{
		try {
			step.run();
			fail();
		} catch (LinkageError e) {
			StringWriter w = new StringWriter();
			e.printStackTrace(new PrintWriter(w));
			assertTrue(w.toString().contains("crossworks.AlgorithmIdentifier"));
		}
	}

	@Test
	public void signedEnvelopedCompressedStopAtAlgorithmIdentifier() throws Exception
	{
		assertStopsAtAlgorithmIdentifier(() -> new SignedData().addDigestAlgorithm(AlgorithmIdentifier.sha256));
		assertStopsAtAlgorithmIdentifier(() -> new EnvelopedData(new RecipientInfo[0], new Data(new byte[1]), AlgorithmIdentifier.aes128_CBC));
		assertStopsAtAlgorithmIdentifier(() -> new CompressedData().setEncapsulatedContentStream(null));
	}
}
