/*
 * A checked exception for failures while obtaining a metadata processor; getProcessor declares it,
 * and every constructor passes its arguments straight to EventSystemException.
 */
package com.elronor.events2.metadata;

import com.elronor.events2.EventSystemException;

public class MetadataProcessorException extends EventSystemException
{
    static final long serialVersionUID = 8703446527239692675L;

    public MetadataProcessorException()
    {
    }

    public MetadataProcessorException(String message)
    {
        super(message);
    }

    public MetadataProcessorException(Throwable cause)
    {
        super(cause);
    }

    public MetadataProcessorException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
