package com.elronor.xml;

/**
 * Base class for an XML/MIME document processing error.
 */
public class DocumentException extends Exception
{
    //The serial version ID
    static final long serialVersionUID = 7179952564671049172L;

    /**
     * The details of the exception.
     */
    private String message;
    
    /**
     * The enclosed root exception.
     */
    private Exception exception;
    
    /**
     * Default constructor.
     */
    public DocumentException()
    {
        // Just initialize the superclass.
        super();
    }

    /**
     * Class constructor - accepts a String exception message.
     *
     * @param message Information about the problem.
     */
    public DocumentException(String message)
    {
    	// Initialize the details of the exception.
        this.message = message;
        
        // Set the exception to NULL.
        this.exception = null;
    }
    
    /**
     * Class constructor accepts the underlying root exception.
     * 
     * @param exception The root exception being enclosed.
     */
    public DocumentException(Exception exception)
    {
    	// Set the message to NULL
        this.message = null;
        
        // Initialize the document exception with the root exception.
        this.exception = exception;
    }

    /**
     * Class constructor accepts a String message and the enclosed
     * exception.
     *
     * @param message Information about the problem.
     * @param exception The root exception being enclosed.
     */
    public DocumentException(String message, Exception exception) {
    	// Initialize the details of the exception.
        this.message = message;
        
        // Initialize the enclosed root exception.
        this.exception = exception;
    }

    /**
     * Gets the exception message details.
     * 
     * @return Detailed information about the exception.
     */
    @Override
    public String getMessage()
    {
    	// If there is no message, but there is a root exception,
    	// get the root exception's message.
    	if ((this.message == null) && (this.exception != null))
    	{
    		// Return the children exception's message.
    		return this.exception.getMessage();
    	}
    	
    	// Return the message.
        return this.message;
    }
    
    /**
     * Gets the enclosed exception.
     */
    public Exception getException()
    {
    	// Return the exception.
    	return this.exception;
    }

    /**
     * Prints out the exception details.
     * 
     * @return Exception details.
     */
    @Override
    public String toString()
    {
    	// Just the details.
        return this.getMessage();
    }
}
