package com.elronor.crossworks.protocol.ldap;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Class Handler is a protocol handler for LDAP:// URLs.   Client
 * code should not normally use Handler directly, but rather should
 * construct LDAP:// URLs using new URL("ldap://...");
 *
 * The stub implementation of Handler always returns a null URLConnection.
 *
 */

public class Handler extends URLStreamHandler
{

	protected URLConnection openConnection(URL u) throws IOException
	{
		return null;
	}

	protected int getDefaultPort()
	{
		return 389;
	}

}
