package com.elronor.crossworks.util;

import com.elronor.util.StringConstant;

/**
 * <b><i>Retired.</i></b> String constant.
 */

public class CrossworksStringConstant extends StringConstant
{
  static final long serialVersionUID = -3130338688877297330L;
  
	/**
	 * <b><i>Retired.</i></b> Constructor.
	 *
	 * @param s Actual value.
	 */
	protected CrossworksStringConstant(String s)
	{
		super(s);
	}
	
	/**
	 * <b><i>Retired.</i></b>  Return this instance's string representation. This method
	 * returns directly the value of the constant.
	 *
	 * @return Value of this constant.
	 */
	@Override
	public String toString()
	{
		return this.toString(false);
	}
	
	/**
	 * <b><i>Retired.</i></b>  Return this instance's string representation.
	 *
	 * @param byReference 
	 * <ul>
	 * 	<li><code>true</code> - the string representation of the superclass.
	 * 		Useful for debugging purpose only.</li>
	 *  <li><code>false</code> - the value of this constant is directly returned.
	 * </ul>
	 * @return Value of this constant if <code>byReference</code> is false. Else the
	 * 	string representation of the superclass.
	 */
	public String toString(boolean byReference)
	{
		if (byReference)
			return super.toString();
		else
			return getValue();
	}
}
