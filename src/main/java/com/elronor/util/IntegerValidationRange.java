package com.elronor.util;

/**
 * This class represents a validation range for integer values
 * with a possible range for an integer value between its upper limit
 * and its lower limit.
 */
final public class IntegerValidationRange
{

	private final int lowerEnd;
	private final int higherEnd;

	private final boolean lowerInclusive;
	private final boolean upperInclusive;

	private String cachedString;

	private int [] possibleValues;

	private static String errorMessage = decrypt(toXorChars(""));


	/**
	 * This constructor creates an inclusive range.
	 */
	public IntegerValidationRange(int lowerEnd, int higherEnd)
	{
		this( lowerEnd, higherEnd, true, true );
	}

	/**
	 * This constructor creates exclusive ranges.
	 */
	public IntegerValidationRange(int lowerEnd, int higherEnd, boolean lowerInclusive, boolean upperInclusive)
	{
		if( (lowerInclusive || upperInclusive) == false && lowerEnd == higherEnd )
		{
			throw new IllegalArgumentException( errorMessage );
		}

		if( lowerEnd < higherEnd )
		{
			this.lowerEnd = lowerEnd;
			this.higherEnd = higherEnd;
		}
		else
		{
			this.lowerEnd = higherEnd;
			this.higherEnd = lowerEnd;
		}

		this.lowerInclusive = lowerInclusive;
		this.upperInclusive = upperInclusive;
	}

	/**
	 * Returns the exact value of the lower end of this range, regardless
	 * of if it is inclusive of exclusive
	 */
	public int getLowerEnd()
	{
		return lowerEnd;
	}

	/**
	 * Returns the exact value of the higher end of this range, regardless
	 * of if it is inclusive of exclusive
	 */
	public int getHigherEnd()
	{
		return higherEnd;
	}

	/**
	 * Returns the minimum possible value from this range
	 */
	public int getMinValue()
	{
		return (lowerInclusive == true) ? lowerEnd : lowerEnd + 1;
	}

	/**
	 * Returns the maximum possible value from this range
	 */
	public int getMaxValue()
	{
		return (upperInclusive == true) ? higherEnd : higherEnd - 1;
	}

	/**
	 * Derives all possible values represented by this range
	 */
	public int[] getPossibleValues()
	{
		if( possibleValues == null )
		{
			possibleValues = new int[getMaxValue() - getMinValue() + 1];
			for( int i = getMinValue();
					i <= getMaxValue();
					i++ )
			{
				int index = i - getMinValue();
				possibleValues[index] = i;
			}
		}

		return possibleValues;
	}

	/**
	 * Determines if the given value is in the range this
	 * object represents.
	 */
	public boolean isInRange( int value )
	{
		if( value >= getMinValue() &&
				value <= getMaxValue() )
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns a new <code>String</code> object representing this
	 * <code>IntegerValidationRange<code>.
	 *
	 * @return A String representation of this object
	 */
	@Override
	public String toString()
	{
		if( cachedString == null )
		{
			StringBuilder stringBuilder = new StringBuilder();

			if( lowerInclusive == true )
			{
				stringBuilder.append( '[' );
			}
			else
			{
				stringBuilder.append( ']' );
			}
			stringBuilder.append( lowerEnd ).append(';').append( higherEnd );
			if( upperInclusive == true )
			{
				stringBuilder.append( ']' );
			}
			else
			{
				stringBuilder.append( '[' );
			}

			cachedString = stringBuilder.toString();
		}

		return cachedString;
	}

  
  private static char [ ] toXorChars(final java.lang.String toEncode)
  {
    char [ ] asChars = toEncode.toCharArray( );
    if(asChars.length == 1 )
    {
      asChars[0] ^= 11;
      return asChars;
    }
    
    return asChars;
  }
  
  private static java.lang.String decrypt(final char thekey[ ])
  {
    int length = thekey.length;
    char buffer[] = thekey;
    for(int index = 0; length >index; ++index)
      buffer[index] ^= 
        (index %  5
         ==
         0)
          ?
          33:((index %  5
               ==
               1)
               ?
               100:((index %  5
                     ==
                     2)
                     ?
                     107:((index %  5
                           ==
                           3)
                           ?
                           103:11)));
    return (new java.lang.String(buffer)).intern();
  }
}
