package com.elronor.xml.tree;

/**
 * InvalidDocumentException
 * Exceptions that can be thrown by the AbstractDocument class.
 */
public class InvalidDocumentException extends AbstractDocumentException {

	static final long serialVersionUID = -7506075170092102020L;

	/**
	 * Create a new Exception without values.
	 */
	public InvalidDocumentException() {
		super("");
	}

	/**
	 * Create a new Exception with a description.
	 *
	 * @param s Description of this Exception.
	 */
	public InvalidDocumentException(String s) {
     	super(s);
	}

	/**
	 * Create a new Exception with a description and an enclosed exception.
	 *
	 * @param s Description of this Exception.
	 * @param e Exception to enclose.
	 */
	public InvalidDocumentException(String s, Throwable e) {
		super(s, e);
	}
}
