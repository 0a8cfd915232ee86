package com.elronor.crossworks.dnparser;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;

// Distinguished names: the lexer. The parser then looks the attribute keywords up by name, and those names are
// blank in ObjectID's table, so X500Name.getInstance stops there.
public class DistinguishedNameParserTokenManagerTest
{
	private static String lex(String dn)
	{
		DistinguishedNameParserTokenManager tm = new DistinguishedNameParserTokenManager(new JavaCharStream(new StringReader(dn)));
		StringBuilder sb = new StringBuilder();
		for (Token t = tm.getNextToken(); t.kind != 0; t = tm.getNextToken())
			sb.append(t.kind).append('[').append(t.image).append(']');
		return sb.toString();
	}

	@Test
	public void splitsRfc2253Name()
	{
		assertEquals("8[CN]7[=]26[John Smith]5[,]10[OID.2.5.4.10]7[=]25[\"Acme, Inc\"]6[+]9[2.5.4.11]7[=]24[#040141]5[;]8[O]7[=]26[a\\,b\\ ]",
				lex(" CN = John Smith , OID.2.5.4.10=\"Acme, Inc\" + 2.5.4.11=#040141;O=a\\,b\\  "));
	}

	@Test
	public void keywordWinsOnlyOverEqualLengthValue()
	{
		assertEquals("8[C]7[=]8[US]5[,]8[L]7[=]26[New-York 1]", lex("C=US,L=New-York 1"));
	}
}
