/*
 * Exchanges PKI messages with a CA over one TCP socket. initialize or the constructor sets host
 * and port, and open drops any earlier connection, connects and tunes the socket. sendPKIMessage
 * DER-encodes a message and writes it, and receivePKIMessage decodes whatever bytes the subclass's
 * receive returns. Socket, buffered streams and remote address are shared fields, so open must
 * come before any send or receive unless streams were injected with the setters.
 */
package com.elronor.crossworks.pki;

import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.pkix.PKIMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * SocketTransport Description: Base transport that exchanges messages with a
 * CA over a TCP socket.
 */

abstract class SocketTransport
	implements CATransport
{
	protected String host;

	protected int port;

	/**
	 * 3 * 60 * 1000 = 180000 ms, which open uses as the read timeout and, divided by 1000, as a
	 * 180-second linger.
	 */
	protected static int timeout = 3 * 60 * 1000;

	protected BufferedInputStream input;

	protected BufferedOutputStream output;

	protected String remoteAddress;

	protected Socket socket;

	private static String errorPrefix = xorDecode(toXorChars(""));
	
	protected SocketTransport()
	{
	}

	/**
	 * SocketTransport constructor
	 * 
	 * @param host
	 *            The hostname to connect to
	 * @param port
	 *            The port to connect to
	 */
	protected SocketTransport(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	/**
	 * initialize
	 * 
	 * @param params
	 *            The informational parameters.
	 */
	public void initialize(CATransportParameters params)
	{
		// Only HostPort is accepted; a null params fails instanceof and then throws
		// NullPointerException at getClass.
		if( !(params instanceof HostPort) ) {
			throw new IllegalArgumentException(errorPrefix + params.getClass().getName());
		}
		HostPort hp = (HostPort) params;
		this.host = hp.getHost();
		this.port = hp.getPort();
	}

	public void open()
		throws IOException
	{
		// Closing first means a second open does not leave the earlier socket connected.
		this.close();
		this.connect();
		this.socket.setTcpNoDelay(true);
		this.socket.setSoTimeout(this.timeout);
		// With linger on, close waits up to the timeout for unsent data before giving up.
		this.socket.setSoLinger(true, this.timeout / 1000);

		// Save the remote address
		this.remoteAddress = this.socket.getInetAddress().getHostAddress();
	}

	public void close()
	{
		this.disconnect();
	}

	public void send(byte[] message)
		throws IOException
	{
		// The stream is buffered, so flush is what actually puts the message on the socket.
		this.output.write(message,0,message.length);
		this.output.flush();
	}

	/**
	 * Subclasses decide how many bytes form one message; receivePKIMessage parses the result as
	 * DER.
	 */
	public abstract byte[] receive()
		throws IOException;

	/**
	 * getAddress
	 * 
	 * @return the remote address once connected, otherwise the configured host
	 */
	public String getAddress()
	{
		// Before open this is the configured host name, and after open it is the peer's IP
		// address; close does not reset it.
		if( this.remoteAddress == null ) { return this.host; }
		return this.remoteAddress;
	}

	public void setInputStream(InputStream inputStream)
	{
		// Replaces the socket's stream; a later open overwrites it again through connect.
		this.input = new BufferedInputStream(inputStream);
	}

	public void setOutputStream(OutputStream outputStream)
	{
		this.output = new BufferedOutputStream(outputStream);
	}

	public void sendPKIMessage(PKIMessage message)
		throws IOException, CodingException
	{
		send(message.getBytes());
	}

	public PKIMessage receivePKIMessage()
		throws IOException, CodingException
	{
		return new PKIMessage(receive());
	}

	protected void disconnect()
	{
		// Does nothing before the first open; the socket field is not cleared afterwards.
		if( socket == null ) return;
		try{
			this.socket.close();
			this.input.close();
			this.output.close();
		}catch(IOException e) {
		}
	}

	/**
	 * Opens the streams from the new socket, so send and receive use this connection.
	 */
	protected Socket connect()
		throws UnknownHostException, IOException
	{
		this.socket = new Socket(this.host, this.port);
		this.input = new BufferedInputStream(this.socket.getInputStream());
		this.output = new BufferedOutputStream(this.socket.getOutputStream());
		return socket;
	}
	
	private static char[] toXorChars(String str){
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= '0';
		return chars;
	}

	private static String xorDecode(char[] chars){
		for(int i=0, l=chars.length; i<l; i++){
			switch(i%5){
				case 0:
					chars[i] ^= '@';
					break;
				case 1:
					chars[i] ^= 'T';
					break;
				case 2:
					chars[i] ^= '\u0014';
					break;
				case 3:
					chars[i] ^= '#';
					break;
				default:
					chars[i] ^= '0';
			}
		}
		return new String(chars).intern();
	}
}
