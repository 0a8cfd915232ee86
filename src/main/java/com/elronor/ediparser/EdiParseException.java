/*
 * Checked exception raised when EDI input cannot be recognised or split into segments.
 */
package com.elronor.ediparser;

public class EdiParseException extends Exception
{
    public EdiParseException(String message)
    {
        super(message);
    }

    public EdiParseException(Throwable cause)
    {
        super(cause);
    }

    public EdiParseException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Fixed so serialized instances stay compatible.
     */
    static final long serialVersionUID = -6415817146312509351L;
}
