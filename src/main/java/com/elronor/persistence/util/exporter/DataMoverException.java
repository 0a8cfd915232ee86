/*
 * A checked exception that DataMover uses to report failed validation, a missing driver class or a
 * failed connection.
 */
package com.elronor.persistence.util.exporter;

public class DataMoverException extends Exception {

	/**
	 * Fixed serialization version for this exception class.
	 */
	static final long serialVersionUID = 5154315212328908131L;
	
	public DataMoverException() {
		super();
	}
	
	public DataMoverException(String message) {
		super(message);
	}
	
	public DataMoverException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public DataMoverException(Throwable cause) {
		super(cause);
	}

}
