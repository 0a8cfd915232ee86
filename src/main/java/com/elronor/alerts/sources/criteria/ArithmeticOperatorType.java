/*
 * Represents an arithmetic operator as a wrapper around its symbol string, with five shared
 * constants and a factory for any symbol. Equality compares symbols, so a fromString instance
 * matches a constant exactly when the symbols agree, which is how ArithmeticOperator picks its
 * branch.
 */
package com.elronor.alerts.sources.criteria;

/**
 * An enumeration of arithmetic types.
 */
public class ArithmeticOperatorType {
	//
	// Class Variables
	//
	public static final ArithmeticOperatorType Add = new ArithmeticOperatorType (decodeString(toScrambledChars("")));
	public static final ArithmeticOperatorType Subtract = new ArithmeticOperatorType (decodeString(toScrambledChars("")));
	public static final ArithmeticOperatorType Multiply = new ArithmeticOperatorType (decodeString(toScrambledChars("")));
	public static final ArithmeticOperatorType Divide = new ArithmeticOperatorType (decodeString(toScrambledChars("")));
	public static final ArithmeticOperatorType Remainder = new ArithmeticOperatorType (decodeString(toScrambledChars("")));

	//
	// Member Variables
	//
	private final String symbol;


	/**
	 * Hidden constructor.
	 */
	private ArithmeticOperatorType (String symbol) 
	{
		this.symbol = symbol;
	}

	/**
	 * Static factory accessor
	 * @param symbol the operator symbol
	 */
	public static ArithmeticOperatorType fromString (String symbol) 
	{
		// Always creates a new instance, so results must be compared with equals rather than ==.
		return new ArithmeticOperatorType (symbol);
	}

	@Override
	public String toString () 
	{
		return symbol;
	}

	@Override
	public boolean equals (Object obj) 
	{
		boolean result = false;

		if (obj == null) 
		{
		} 
		else if (obj instanceof ArithmeticOperatorType) 
		{
			final ArithmeticOperatorType other = (ArithmeticOperatorType)obj;
			// Two instances are equal when their symbol strings are equal; a null symbol on this
			// side throws NullPointerException.
			result = (symbol.equals(other.symbol));
		} 
		else 
		{
			// For a non-null object of another class this falls back to identity comparison, which
			// gives false.
			result = super.equals (obj);
		}

		return result;
	}
	

private static char[] toScrambledChars (String aClearString)
{
	char[] aCryptString = aClearString.toCharArray();
	
	if (aCryptString.length == 1)
	{
		aCryptString[0] ^= (char)0x48;
	}

	return aCryptString;
}

/**
 * XORs each character in place against a repeating five-entry pad and interns the result.
 */
private static String decodeString (char[] aCryptString)
{
	final char[] thePad = {(char)0x1d, (char)0x01, (char)0x12, (char)0x32, (char)0x48};
	final int xorKeyLen = thePad.length;

	char[] aClearString = aCryptString;
	
	for(int i = 0, len = aClearString.length; i < len; i++)
	{
		aClearString[i] = (char)(aClearString[i] ^ thePad[i % xorKeyLen]);
	}

	return new String(aClearString).intern();
}
}
