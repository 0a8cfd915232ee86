package com.elronor.crossworks.pki;

/**
 * Host and port of a CA reached over a socket.
 */
public class HostPort extends CATransportParameters {
	private final String host;
	private final int port;

	public HostPort(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
