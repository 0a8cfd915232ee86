package com.elronor.util;

public class IntegerCounter
{
	private int count;
	
	public IntegerCounter()
	{
		count = 0;
	}
	
	public IntegerCounter(int startCount)
	{
		count = startCount;
	}
	
	/**
	 * Increments this counter by one.
	 */
	public void incrementCounter()
	{
		count++;
	}
	
	/**
	 * Increments this counter by the given <code>int</code>.
	 * @param amount <code>int</code> to add to this counter
	 */
	public void incrementCounter(int amount)
	{
		count += amount;
	}
	
	/**
	 * Decrements this counter by one.
	 */
	public void decrementCounter()
	{
		count--;
	}
	
	/**
	 * Decrements this counter by the given <code>int</code>.
	 * @param amount <code>int</code> to subtract from this counter
	 */
	public void decrementCounter(int amount)
	{
		count -= amount;
	}
	
	/**
	 * Returns the current count of this counter.
	 * @return the count of this counter.
	 */
	public int getCounter()
	{
		return count;
	}
}
