package com.elronor.util.file;

import java.io.IOException;

/**
 * Thrown when a file can't be written.
 */
public class CannotWriteException
    extends IOException
{
	static final long serialVersionUID = 4480275315391533651L;

	public CannotWriteException()
    {
        super();
    }

    public CannotWriteException(String str)
    {
        super(str);
    }
}
