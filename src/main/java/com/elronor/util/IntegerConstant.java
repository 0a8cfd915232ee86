package com.elronor.util;

/**
 * This class provides a representation of a default or constant
 * 'Integer' values.  In reality these constants will represent
 * Integer objects, so their names should reflect this.
 */

public class IntegerConstant extends Constant
{

	/**
	 * Serial version UID value.
	 *                
	 */
	static final long serialVersionUID = -407560676186987948L;

	/**
	 * Protected constructor to prevent external instantiation.
	 *
	 * @param value The integer value to be stored.
	 */
	protected IntegerConstant(int value)
	{
		this(new Integer(value));
	}

	/**
	 * Protected constructor to prevent external instantiation.
	 *
	 * @param value The integer value to be stored.
	 */
	protected IntegerConstant(Integer value)
	{
		super(value);
	}

	/**
	 * Strongly typed get method.
	 *
	 * @return Returns our underlying value.
	 */
	public Integer getValue()
	{
		// Remember to cast the result to Integer...
		return (Integer)getBasicValue();
	}

    /**
     * Let the caller get the integer value without having to do their own unboxing.
     *
     * @return an <code>int</code> with a value equivalent to calling <code>getValue()</code>.
     */
    public int getIntValue()
    {
        return getValue();
    }
}
