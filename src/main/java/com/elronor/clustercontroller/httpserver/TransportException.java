package com.elronor.clustercontroller.httpserver;

import com.elronor.events2.event.EventType;

public class TransportException extends Exception {
	/** This class is serializable */
	static final long serialVersionUID = -7943297263509451961L;

	/**
	 * Default basic constructor
	 */
	public TransportException() {
		super();
	}

	/**
	 * Constructor specifying a String
	 */
	public TransportException(String message) {
		super(message);
	}

	/**
	 * Constructor for specifying nested Throwable objects including causes
	 */
	public TransportException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor for specifying nested Throwable objects
	 */
	public TransportException(Throwable cause) {
		super(cause);
	}

	public EventType getSendEventType() {
		return EventType.Messaging_Transport_SendFailure;
	}

	public EventType getReceiveEventType() {
		return EventType.Messaging_Transport_ReceiveFailure;
	}

}
