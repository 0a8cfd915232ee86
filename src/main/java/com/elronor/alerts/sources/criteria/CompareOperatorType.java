/*
 * Defines the six comparison kinds as fixed shared instances. Each carries the symbol that
 * toString returns and that CompareOperator prints between its operands.
 */
package com.elronor.alerts.sources.criteria;

/**
 * An enumeration of comparison types.
 */
public class CompareOperatorType {
	//
	// Class Variables
	//
	public static final CompareOperatorType Equal = new CompareOperatorType ("=");
	public static final CompareOperatorType NotEqual = new CompareOperatorType ("!=");
	public static final CompareOperatorType LessThan = new CompareOperatorType ("<");
	public static final CompareOperatorType LessThanOrEqual = new CompareOperatorType ("<=");
	public static final CompareOperatorType GreaterThan = new CompareOperatorType (">");
	public static final CompareOperatorType GreaterThanOrEqual = new CompareOperatorType (">=");

	//
	// Member Variables
	//
	private final String symbol;

	/**
	 * Hidden constructor.
	 */
	private CompareOperatorType (String symbol) 
	{
		this.symbol = symbol;
	}

	@Override
	public String toString () 
	{
		return symbol;
	}

	@Override
	public boolean equals (Object obj) 
	{
		// Equality and hashCode rest on the symbol alone. So any instance with a given symbol
		// matches the constant of that symbol that CompareOperator tests with equals.
		return obj instanceof CompareOperatorType && symbol.equals(((CompareOperatorType)obj).symbol);
	}

	@Override
	public int hashCode ()
	{
		return symbol.hashCode();
	}
}
