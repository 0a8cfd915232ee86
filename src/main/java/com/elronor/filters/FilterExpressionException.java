package com.elronor.filters;

/**
 * FilterExpressionException is thrown when filter expressions cannot be retrieved.
 */
public class FilterExpressionException extends Exception {

    static final long serialVersionUID = 100585058504327324L;
    
    /**
     * Empty constructor
     */
    public FilterExpressionException() {
        super();
    }

    /**
     * Constructor which takes a detail message of the exception.
     * @param message the detail message to be associated with the exception.
     */
    public FilterExpressionException(String message)  {
        super(message);
    }

    /**
     * Constructor that takes both a detail message and a root exception.
     * @param message the detail message to be associated with the exception.
     * @param rootException the exception that triggered (or caused) this exception to be thrown.
     */
    public FilterExpressionException(String message, Throwable rootException) {
        super(message, rootException); 
    }   

    /**
     * Constructor which takes a instance if a root throwable exception.
     * @param rootException an instance of the root exception or cause.
     */    
    public FilterExpressionException(Throwable rootException) {
        super(rootException);
    }
}
