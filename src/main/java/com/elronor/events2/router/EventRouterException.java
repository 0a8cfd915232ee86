package com.elronor.events2.router;

import com.elronor.events2.EventSystemException;

/**
 * Exception thrown by event routers
 * <p>
 * More specific implementations can extend this class for implementation
 * specific errors.
 */
public class EventRouterException extends EventSystemException {
	static final long serialVersionUID = -1534169736896837121L;

	/**
	 * Empty Constructor.
	 */
	public EventRouterException() {
		super();
	}

	/**
	 * Constructor with a message.
	 * 
	 * @param s
	 *            message
	 */
	public EventRouterException(String s) {
		super(s);
	}

	/**
	 * Constructor with a cause.
	 * 
	 * @param t
	 *            cause
	 */
	public EventRouterException(Throwable t) {
		super(t);
	}

	/**
	 * Constructor with a message and a cause.
	 * 
	 * @param s
	 *            message
	 * @param t
	 *            cause
	 */
	public EventRouterException(String s, Throwable t) {
		super(s, t);
	}

}
