/*
 * Exception type for transformation failures, which passes a message and, where given, the
 * underlying cause to WrappedException.
 */
package com.elronor.transform;

import com.elronor.util.WrappedException;

public class CycloneTemplateTransformerException extends WrappedException {
	static final long serialVersionUID = 7128314332706643353L;
	
    public CycloneTemplateTransformerException() {
		super("");
    }

    public CycloneTemplateTransformerException(String msg) {
		super(msg);
    }

    public CycloneTemplateTransformerException(String msg, Throwable t) {
		super(msg, t);
    }
}
