package com.elronor.crossworks.x509;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elronor.crossworks.dnparser.ParseException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

// Distinguished names from RFC 2253 text stop at the first attribute type: a keyword is looked up by name (the
// names are blank in ObjectID's table), an object id is parsed with a blank arc separator. The Base64 reading
// tried next fails too, and the report gives the name, then the parser's reason.
public class X500NameTest
{
	@BeforeClass
	public static void quietLogs()
	{
		Logger.getRootLogger().setLevel(Level.OFF);
	}

	private static void assertStops(String dn, String reason)
	{
		try {
			X500Name.getInstance(dn);
			fail();
		} catch (ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(dn + reason + "\n"));
		}
	}

	@Test
	public void parsingStopsAtTheAttributeType()
	{
		assertStops(" CN = x", "CN");
		assertStops("OID.2.5.4.3=x", "For input string: \"2.5.4.3\"");
	}
}
