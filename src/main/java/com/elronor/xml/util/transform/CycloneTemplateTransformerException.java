/*
 * Checked exception through which CycloneTemplateTransformer reports any failure, keeping the
 * underlying exception as its cause.
 */
package com.elronor.xml.util.transform;

public class CycloneTemplateTransformerException extends Exception {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class shape stays the
     * same.
     */
    static final long serialVersionUID = -850837698788174908L;

    public CycloneTemplateTransformerException() {
    }

    public CycloneTemplateTransformerException(String message) {
        super(message);
    }

    public CycloneTemplateTransformerException(String message, Throwable cause) {
        super(message, cause);
    }

    public CycloneTemplateTransformerException(Throwable cause) {
        super(cause);
    }
}
