package com.dalrolia.transport.ioservers;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * A server accepting connections and handing each to an {@link IoServerJob}.
 */
public interface IoServer
{
	void start() throws IOException, GeneralSecurityException;

	void stop() throws IOException;

	String getServerName();
}
