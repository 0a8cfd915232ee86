package com.elronor.util;

import java.io.Serializable;

/**
 * A period of time, strictly used for readability.
 * 
 * Implementation is at the millisecond level. 
 * 
 * Due to the implementation as a long, overflows can occur as maximum values are reached.
 *
 * NOTE:  Operations will always use, implicitly or explicitly, ** milliseconds **.
 * Use the static param vars to get it to your units.
 */
public class UnitOfTime implements Serializable
{
    
    public static final int MILLISECONDS = 0;
    public static final int SECONDS      = 1;
    public static final int MINUTES      = 2;
    public static final int HOURS        = 3;
    public static final int DAYS         = 4;

    private long milliValue;
    
    static final long serialVersionUID = -5634907319591408685L;

    /**
     * Factory to create with milliseconds
     * @param value 
     * @return
     */
    public static UnitOfTime createMilliseconds(int value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled((long)value, MILLISECONDS);
        return rc;
    }

    /**
     * Factory to create with milliseconds
     * @param value 
     * @return
     */
    public static UnitOfTime createMilliseconds(long value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled(value, MILLISECONDS);
        return rc;
    }
    
    /**
     * Factory to create with milliseconds
     * @param value 
     * @return
     */
    public static UnitOfTime createMilliseconds(float value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled((long)value, MILLISECONDS);
        return rc;
    }

    /**
     * Factory to create with Seconds
     * @param value 
     * @return
     */
    public static UnitOfTime createSeconds(int value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled((long)value, SECONDS);
        return rc;
    }

    /**
     * Factory to create with Seconds
     * @param value 
     * @return
     */
    public static UnitOfTime createSeconds(long value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled(value, SECONDS);
        return rc;
    }
    
    /**
     * Factory to create with Seconds
     * @param value 
     * @return
     */
    public static UnitOfTime createSeconds(float value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled(value, SECONDS);
        return rc;
    }

    /**
     * Factory to create with Minutes
     * @param value 
     * @return
     */
    public static UnitOfTime createMinutes(int value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled(value, MINUTES);
        return rc;
    }

    /**
     * Factory to create with Minutes
     * @param value 
     * @return
     */
    public static UnitOfTime createMinutes(long value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled(value, MINUTES);
        return rc;
    }

    /**
     * Factory to create with Minutes
     * @param value 
     * @return
     */
    public static UnitOfTime createMinutes(float value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled(value, MINUTES);
        return rc;
    }
 
    /**
     * Factory to create with hours
     * @param value 
     * @return
     */
    public static UnitOfTime createHours(int value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled(value, HOURS);
        return rc;
    }

    /**
     * Factory to create with hours
     * @param value 
     * @return
     */
    public static UnitOfTime createHours(long value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled(value, HOURS);
        return rc;
    }

    /**
     * Factory to create with hours
     * @param value 
     * @return
     */
    public static UnitOfTime createHours(float value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled(value, HOURS);
        return rc;
    }
 
    /**
     * Factory to create with days
     * @param value 
     * @return
     */
    public static UnitOfTime createDays(int value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled(value, DAYS);
        return rc;
    }

    /**
     * Factory to create with days
     * @param value 
     * @return
     */
    public static UnitOfTime createDays(long value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled(value, DAYS);
        return rc;
    }

    /**
     * Factory to create with days
     * @param value 
     * @return
     */
    public static UnitOfTime createDays(float value)
    {
        UnitOfTime rc = new UnitOfTime();
        rc.setScaled(value, DAYS);
        return rc;
    }
 
    /**
     * Given an object, return the timespan it represents
     * @param time 
     * @return pulled out integer value
     */
    public static int getTimespan(UnitOfTime time)
    {
    	if (time == null) {
    		return 45;
    	}
    	switch(getUnits(time))
    	{
    	  case MILLISECONDS: return (int)time.toMilliseconds();
    	  case SECONDS:      return (int)time.toSeconds();
    	  case MINUTES:      return (int)time.toMinutes();
    	  case HOURS:        return (int)time.toHours();
    	  case DAYS:         return (int)time.toDays();
    	}
    	return 0; // keep compiler happy
    }

    /**
     * Given an object, return the units that would make for a nice string
     * @param time 
     * @return int enum of units
     */
    public static int getUnits(UnitOfTime time)
    {
    	if (time == null) {
    		return SECONDS;
    	}
		float ONE_DAY_IN_SECS  = 86400F;
		float ONE_HOUR_IN_SECS = 3600F;
		float SIXTY_SECONDS    = 60F;

		float valSeconds = time.toSeconds();
    	if ((valSeconds % ONE_DAY_IN_SECS) == 0.0F)
    	{
    		return DAYS;
    	}
    	else if ((valSeconds % ONE_HOUR_IN_SECS) == 0.0F)
    	{
    		return HOURS;
    	}
    	else if ((valSeconds % SIXTY_SECONDS) == 0.0F)
    	{
    		return MINUTES;
    	}
    	else
    	{
    		return SECONDS;
    	}
    }

	private static String[] strings = { decodeString(decToChars(""))
			,decodeString(decToChars("")) 
			,decodeString(decToChars("")) 
			,decodeString(decToChars(""))
			,decodeString(decToChars(""))
			,decodeString(decToChars("")) 
			,decodeString(decToChars("")) 
			,decodeString(decToChars(""))
			};

    /**
     * Given an object, return the units that would make for a nice string
     * @param time 
     * @return String representation of the timespan
     */
	public static String getUnitsAsString(UnitOfTime time)
    {
    	switch(getUnits(time))
    	{
    	  case MILLISECONDS: return strings[4];
    	  case SECONDS: return strings[7];
    	  case MINUTES: return strings[3];
    	  case HOURS: return strings[6];
    	  case DAYS: return strings[5];
    	}
    	return "Error"; // keep compiler happy
    }

    /**
     * Constructor to create with scale
     * @param value 
     * @param units
     */
    public UnitOfTime(int value, int units)
    {
        setScaled((long)value, units);
    }

    /**
     * Constructor to create with scale.
     * @param value 
     * @param units
     */
    public UnitOfTime(long value, int units)
    {
        setScaled(value, units);
    }
    
    /**
     * Constructor to create with scale.
     * @param value 
     * @param units
     */
    public UnitOfTime(float value, int units)
    {
        setScaled(value, units);
    }

    /**
     * Construction should be done through statics/overloads using Unit of measure.
     */
    private UnitOfTime()
    {
    }
    
    /**
     * Set a scaled value
     * @param value
     * @param unitOfMeasure
     */
    private void setScaled(float value, int unitOfMeasure)
    {
        switch(unitOfMeasure)
        {
          case MILLISECONDS: setMilliseconds((long)value); break;
          case SECONDS: setSeconds(value); break;
          case MINUTES: setMinutes(value); break;
          case HOURS:   setHours(value);   break;
          case DAYS:    setDays(value);    break;
          default: 
             throw new IllegalArgumentException(strings[0]+unitOfMeasure+strings[1]);
        }
    }
    
    /**
     * Return value in millisconds - NOTE: this is the native representation
     * @return long number of Milliseconds
     */
    public long toMilliseconds()
    {
        return milliValue;
    }
 
    /**
     * Return value in seconds
     * @return float number of Seconds
     */
    public float toSeconds()
    {
        return (toMilliseconds()/1000);
    }

    /**
     * Return value in Minutes
     * @return float number of Minutes
     */
    public float toMinutes()
    {
        return (toSeconds()/60);
    }
    
    /**
     * Return value in Hours
     * @return float number of Hours
     */
    public float toHours()
    {
        return (toMinutes()/60);
    }
 
    /**
     * Return value in Days
     * @return float number of  Days
     */
    public float toDays()
    {
        return (toHours()/24);
    }

    /**
     * Returns true if |this| is less than the supplied
     * @param right value to compare
     * @return
     */
    public boolean isLessThan(UnitOfTime right)
    {
        return this.milliValue < right.milliValue;
    }
 
    /**
     * Returns true if |this| is less than or equal to the supplied
     * @param right value to compare
     * @return
     */
    public boolean isLessThanEquals(UnitOfTime right)
    {
    	return this.equals(right) ? true : this.isLessThan(right);
    }

    /**
     * Returns true if |this| is greater than the supplied
     * @param right value to compare
     * @return
     */
    public boolean isGreaterThan(UnitOfTime right)
    {
        return this.milliValue > right.milliValue;
    }

    /**
     * Returns true if |this| is greater than or equal to the supplied
     * @param right value to compare
     * @return
     */
    public boolean isGreaterThanEquals(UnitOfTime right)
    {
    	return this.equals(right) ? true : this.isGreaterThan(right);
    }
 
    /**
     * math +
     * @param right value to add to
     * @return
     */
    public UnitOfTime add(UnitOfTime right)
    {
        return UnitOfTime.createMilliseconds( this.milliValue + right.milliValue );
    }

    /**
     * math -
     * @param right value to subtract from
     * @return
     */
    public UnitOfTime subtract(UnitOfTime right)
    {
        return UnitOfTime.createMilliseconds( this.milliValue - right.milliValue );
    }

    /**
     * math *
     * @param right value to multiple with
     * @return
     */
    public UnitOfTime multiply(UnitOfTime right)
    {
        return UnitOfTime.createMilliseconds( this.milliValue * right.toMilliseconds() );
    }
    
    /**
     * math *
     * @param right value to multiple with
     * @return
     */
    public UnitOfTime multiply(int right)
    {
        return UnitOfTime.createMilliseconds( this.milliValue * right );
    }
    
    /**
     * math /
     * @param right value to divide by
     * @return
     */
    public UnitOfTime divide(int right)
    {
        return UnitOfTime.createMilliseconds( this.milliValue / right );
    }

    /**
     * math /
     * @param right value to divide by
     * @return rounded down to nearest whole value
     */
    public UnitOfTime divide(UnitOfTime right)
    {
        return UnitOfTime.createMilliseconds( this.milliValue / right.toMilliseconds() );
    }
    
    /**
     * Return true if |this| is equal to the supplied
     * @param right value to compare
     * @return
     */
    public boolean equals(UnitOfTime right)
    {
        return this.milliValue == right.milliValue;
    }

    /**
     * Equals comparison
     * @param right UnitOfTime instance to compare to
     * @return true on equality
     */
    @Override
    public boolean equals(Object right)
    {
        if (this == right) return true;
        if (!(right instanceof UnitOfTime)) return false;
        return this.equals((UnitOfTime)right);
    }

    /**
     * The hashcode value is a XOR of the two halves of the data value's bytes
     * @return The hashcode representing the long value of the data member
     */
    @Override
    public int hashCode()
    {
        return (int) (milliValue ^ (milliValue >>> 32));
    }

    /**
     * Set value in Days
     * @param value
     */
    private void setDays(float value)
    {
        this.setHours(value*24);
    }

    /**
     * Set value in Hours
     * @param value
     */
    private void setHours(float value)
    {
        this.setMinutes(value*60);
    }

    /**
     * Set value in Minutes
     * @param value
     */
    private void setMinutes(float value)
    {
        this.setSeconds(value*60);
    }

    /**
     * Set value in Seconds
     * @param value
     */
    private void setSeconds(float value)
    {
        this.setMilliseconds((long)(value*1000));
    }

    /**
     * Set value in Milliseconds
     * @param value
     */
    private void setMilliseconds(long value)
    {
        this.milliValue = value;
    }
   
    @Override
    public String toString()
    {
    	StringBuffer buf = new StringBuffer();
    	buf.append(this.toMilliseconds()).append(strings[2]);
    	
    	return buf.toString();
    }

	private static char[] decToChars(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 17;
		}
		return chars;
	}

	private static String decodeString(char[] chars)
	{
		for(int i = 0, n = chars.length; i < n; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 113;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 61;
					break;
				case 3:
					key = 120;
					break;
				default:
					key = 17;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
};
