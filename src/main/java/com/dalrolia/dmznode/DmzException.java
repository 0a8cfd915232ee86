/*
 * Checked exception for DMZ node failures, with the four usual constructors passing message and
 * cause to Exception.
 */
package com.dalrolia.dmznode;

public class DmzException extends Exception { 

	static final long serialVersionUID = 8673913540560389370L;


	public DmzException() {
	}

	public DmzException(String message) {
		super(message);
	}

	public DmzException(String message, Throwable cause) {
		super(message, cause);
	}

	public DmzException(Throwable cause) {
		super(cause);
	}

	
}
