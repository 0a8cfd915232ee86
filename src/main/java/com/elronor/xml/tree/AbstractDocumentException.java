package com.elronor.xml.tree;

/**
 * AbstractDocumentException
 * Exceptions that can be thrown by the AbstractDocument class.
 */
public class AbstractDocumentException extends AbstractNodeException {

	static final long serialVersionUID = -8788514430715857817L;

	/**
	 * Create a new Exception without values.
	 */
	public AbstractDocumentException() {
		super("");
	}

	/**
	 * Create a new Exception with a description.
	 *
	 * @param s Description of this Exception.
	 */
	public AbstractDocumentException(String s) {
		super(s);
	}

	/**
	 * Create a new Exception with a description and an enclosed exception.
	 *
	 * @param s Description of this Exception.
	 * @param e Exception to enclose.
	 */
	public AbstractDocumentException(String s, Throwable e) {
		super(s, e);
	}

}
