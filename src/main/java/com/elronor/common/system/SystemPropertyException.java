/*
 * Checked exception carrying a message, constructible only from within this package.
 */
package com.elronor.common.system;

public class SystemPropertyException extends Exception 
{
    static final long serialVersionUID = 410976574797180905L;
    SystemPropertyException(String message) 
    {
        super(message);
    }
}
