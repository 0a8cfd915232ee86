package com.elronor.util.file;

import java.io.IOException;

/**
 * The <code>FileAlrealdyExistsException</code> is a special
 * exception throw when writing to a file that already exists.
 */
public class FileAlreadyExistsException extends IOException {

  static final long serialVersionUID = -3386713626305781574L;
  
/** Default cosntructor. */
  public FileAlreadyExistsException () {
    super ();
  } // constructor

/** Constructor
 * @param s detail message */
  public FileAlreadyExistsException (String s) {
    super (s);
  } // FileAlreadyExistsException()
  
} // class FileAlreadyExistsException
