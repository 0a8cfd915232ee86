package com.elronor.clustercontroller.httpserver;

public class TransportServerException extends TransportException {
	/**
	 * This class is serializable
	 */
	static final long serialVersionUID = 3411686071729467257L;

	/**
	 * Default basic constructor
	 */
	public TransportServerException() {
		super();
	}

	/**
	 * Constructor specifying a String
	 */
	public TransportServerException(String message) {
		super(message);
	}

	/**
	 * Constructor for specifying nested Throwable objects including causes
	 */
	public TransportServerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor for specifying nested Throwable objects
	 */
	public TransportServerException(Throwable cause) {
		super(cause);
	}
}
