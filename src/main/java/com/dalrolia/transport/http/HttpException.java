/*
 * Exception type for HTTP transport failures; each constructor hands its message and cause
 * straight to TransportException.
 */
package com.dalrolia.transport.http;

import com.dalrolia.transport.TransportException;

public class HttpException extends TransportException {

	static final long serialVersionUID = 7533586339637444185L;

	public HttpException() {}

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
