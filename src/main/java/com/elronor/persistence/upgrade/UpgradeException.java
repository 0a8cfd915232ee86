/*
 * Checked exception for failed upgrades. Its four constructors mirror Exception's, so callers can
 * wrap a cause with or without a message.
 */
package com.elronor.persistence.upgrade;

public class UpgradeException extends Exception
{
  static final long serialVersionUID = -6972558126272119316L;
  
  public UpgradeException()
  {
	  
  }
  
  public UpgradeException(String message) {
    super(message);
  }
  
  public UpgradeException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public UpgradeException(Throwable cause)
  {
    super(cause);
  }
}
