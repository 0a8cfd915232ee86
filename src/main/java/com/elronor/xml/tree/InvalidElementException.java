package com.elronor.xml.tree;

/**
 * An <code>InvalidElementException</code> is thrown when an element being validated is found to
 * be invalid.
 */
public class InvalidElementException
    extends AbstractElementException
{
    static final long serialVersionUID = 8913930246965620916L;

  /**
   * Construct a <code>InvalidElementException</code> with no detail message.
   */
  public InvalidElementException()
  {
    super("");
  }

  /**
   * Construct a <code>InvalidElementException</code> with the specified detail message.
   *
   *@param  message  The detail message.
   */
  public InvalidElementException(String message)
  {
    super(message);
  }

  /**
   * Construct a <code>InvalidElementException</code> with the specified detail message and nested
   * exception.
   *
   * @param  message  The detail message
   * @param  cause  The nested exception.
   */
  public InvalidElementException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
