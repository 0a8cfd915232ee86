/*
 * Narrows HttpException to server-side HTTP failures; the four constructors forward message and
 * cause unchanged, so callers can catch either type.
 */
package com.dalrolia.transport.http.server;

import com.dalrolia.transport.http.HttpException;

public class HttpServerException extends HttpException {

	static final long serialVersionUID = 7658902850157028307L;

	public HttpServerException() {}

	public HttpServerException(String msg) {
		super(msg);
	}

	public HttpServerException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public HttpServerException(Throwable cause) {
		super(cause);
	}
}
