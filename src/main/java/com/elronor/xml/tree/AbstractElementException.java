package com.elronor.xml.tree;

/**
 * AbstractElementException
 * Exceptions that can be thrown by the AbstractElement class.
 */
public class AbstractElementException extends AbstractNodeException {

 	static final long serialVersionUID = 5176467272198041068L;

	/**
	 * Create a new Exception without values.
	 */
	public AbstractElementException() {
		super("");
	}

	/**
	 * Create a new Exception with a description.
	 *
	 * @param s Description of this Exception.
	 */
	public AbstractElementException(String s) {
		super(s);
	}

	/**
	 * Create a new Exception with a description and an enclosed exception.
	 *
	 * @param s Description of this Exception.
	 * @param e Exception to enclose.
	 */
	public AbstractElementException(String s, Throwable e) {
		super(s, e);
	}

}
