/*
 * Checks that parsing the name "=x", which has no attribute type before '=', throws ParseException
 * listing a keyword, an OID or a prefixed OID as the expected token.
 */
package com.elronor.crossworks.dnparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.Test;

public class DistinguishedNameParserTest
{
	@Test
	public void nameWithoutAttributeTypeGivesTheExpectedTokens() throws Exception
	{
		try {
			new DistinguishedNameParser(new StringReader("=x")).parse();
			fail();
		} catch (ParseException e) {
			assertArrayEquals(new int[][] {{DistinguishedNameParserConstants.KEYWORD}, {DistinguishedNameParserConstants.OID},
					{DistinguishedNameParserConstants.PREFIXED_OID}}, e.expectedTokenSequences);
		}
	}
}
