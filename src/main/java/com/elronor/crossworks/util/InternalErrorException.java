package com.elronor.crossworks.util;

/**
 * <p>The InternalErrorException class (and its subclasses) are used to signal error conditions in the
 * Crossworks API. Typically, the <i>Exceptions</i> will contain a reference to another <i>Exception</i>
 * that is actually caught during the processing assoicated with the API method. Applications
 * should arrange to catch <i>InternalErrorExceptions</i>, and interrogate them to see if they
 * are descended from one when more specific about the problem.</p>
 *
 */
public class InternalErrorException extends RuntimeException
{
   Exception exception;
   
   static final long serialVersionUID = 1721836824534894576L;
   
   public InternalErrorException()
   {
   }

   public InternalErrorException(Exception e)
   {
      this.exception = e;
   }

   public InternalErrorException(String msg)
   {
     super (msg);
   }

   public InternalErrorException(String msg, Exception e)
   {
     super (msg);
     this.exception = e;
   }

   /**
    * This method returns the actual <i>Exception</i> causing the InternalErrorException.
    * @return java.lang.Exception or one of its subtypes
    */
   public Exception getException()
   {
      return exception;
   }
}
