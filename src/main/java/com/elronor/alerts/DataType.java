package com.elronor.alerts;

import com.elronor.util.UnitOfTime;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Enum-like class for representing all relevant data types.  It includes 
 * a method to convert between different data types and a method to determine
 * the common data type between a pair of objects.
 *
 */
public class DataType {
	private final static Logger logger = Logger.getLogger(DataType.class);
	
	// must be set up before the constants below, whose constructor reads it
	private static String [] encodedStrings = {
								charsToString(stringToChars("")),
								charsToString(stringToChars("")),
								charsToString(stringToChars("")),
								charsToString(stringToChars("")),
								charsToString(stringToChars("")),
								charsToString(stringToChars(""))
			   					};
	
	public final static DataType String =		new DataType(charsToString(stringToChars("")));
	public final static DataType Boolean = new DataType(charsToString(stringToChars("")));
	public final static DataType Integer = new DataType(charsToString(stringToChars("")));
	public final static DataType Long =		 new DataType(charsToString(stringToChars("")));
	public final static DataType Date =		 new DataType(charsToString(stringToChars("")));
	public final static DataType SentinelTime = new DataType(charsToString(stringToChars("")));
	public final static DataType TimeSpan =	 new DataType(charsToString(stringToChars("")));
	public final static DataType Double =	 new DataType(charsToString(stringToChars("")));
	
	private final String name;
	
	private DataType(String name) {
		logger.debug(DataType.encodedStrings[4] + name);
		
		this.name = name;
	}
	
	/** Returns the string representation of this DataType
	 */
	public String toString() {
		return name;
	}
	
	/** Creates a new DataType instance from a String representing an
	 * existing DataType
	 */
	public static DataType fromString(String name) {
		return new DataType(name);
	}
	
	/** Gets the common data type between two objects.
	 * Used to determine how to evaluate a comparison 
	 * between two unknown data type values.
	 */
	public static DataType getCommonType(Object obj1, Object obj2) {
		DataType type1 = getDataType(obj1);
		DataType type2 = getDataType(obj2);
		
		if (type1.equals(type2)) {
			return type1;
		} else if ((type1.equals(DataType.Boolean) || type2.equals(DataType.Boolean)) &&	(convert(obj1, DataType.Boolean) != null) && (convert(obj2, DataType.Boolean) != null)) {
			return DataType.Boolean;
		} else if ((type1.equals(DataType.SentinelTime) || type2.equals(DataType.SentinelTime)) &&	(convert(obj1, DataType.SentinelTime) != null) && (convert(obj2, DataType.SentinelTime) != null)) {
			return DataType.SentinelTime;
		} else if ((type1.equals(DataType.Date) || type2.equals(DataType.Date)) &&	((convert(obj1, DataType.TimeSpan) != null) || (convert(obj2, DataType.TimeSpan) != null))) {
			return DataType.Date;
		} else if ((type1.equals(DataType.Date) || type2.equals(DataType.Date)) &&	(convert(obj1, DataType.Date) != null) && (convert(obj2, DataType.Date) != null)) {
			return DataType.Date;
		} else if ((type1.equals(DataType.TimeSpan) || type2.equals(DataType.TimeSpan)) &&	(convert(obj1, DataType.Long) != null) && (convert(obj2, DataType.Long) != null)) {
			return DataType.TimeSpan;
		} else if ((type1.equals(DataType.Integer) || type2.equals(DataType.Integer)) &&	(convert(obj1, DataType.Integer) != null) && (convert(obj2, DataType.Integer) != null)) {
			return DataType.Integer;
		} else if ((type1.equals(DataType.Long) || type2.equals(DataType.Long)) &&	(convert(obj1, DataType.Long) != null) && (convert(obj2, DataType.Long) != null)) {
			return DataType.Long;
		} else if ((type1.equals(DataType.Double) || type2.equals(DataType.Double)) && (convert(obj1, DataType.Double) != null) && (convert(obj2, DataType.Double) != null)) {
			return DataType.Double;
		} else {
			return DataType.String;
		}
	}	
	
	/** Determines if two DataType objects are equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DataType) {
			return this.name.equals(((DataType)obj).name);
		}
		
		return super.equals(obj);
	}
	
	/**
	 * Converts the given <code>value</code> to the given <code>resultType</code>.
	 * Returns null if the value cannot be converted.
	 */
	public static Object convert(Object value, DataType resultType) {
		Object result = null;
		
		// null conversion
		if (value == null) {
			result = null;
		} else if (resultType.equals(String)) {
			/*
			 * Convert to String conversion rules
			 */
			
			// UnitOfTime to String uses the number of seconds
			if (value instanceof UnitOfTime) {
				result = java.lang.String.valueOf(
						(long)((UnitOfTime)value).toSeconds());
				
			// default is Object.toString()
			} else {
				result = value.toString();
			}
		} else if (resultType.equals(Boolean)) {
			/*
			 * Convert to Boolean conversion rules
			 */

			// trivial
			if (value instanceof Boolean) {
				result = value;
				
			} else if (value.toString().equalsIgnoreCase(DataType.encodedStrings[1])) {
				result = java.lang.Boolean.TRUE;
			
			} else if (value.toString().equalsIgnoreCase(DataType.encodedStrings[2])) {
				result = java.lang.Boolean.FALSE;
			} else if (value.toString().equals("")) {
				result = java.lang.Boolean.TRUE;
			} else if (value.toString().equals("")) {
				result = java.lang.Boolean.FALSE;
			} else if (value.toString().equals(DataType.encodedStrings[3])) {
				result = java.lang.Boolean.TRUE; 
			} else if (value.toString().equals(DataType.encodedStrings[0])) {
				result = java.lang.Boolean.FALSE;
			} else {
			
			// default is null
				result = null;
			}
		} else if (resultType.equals(Date)) {
			/*
			 * Convert to Date conversion rules
			 */
			
			// trivial
			if (value instanceof Date) {
				result = value;
				
			// from string
			} else {
				try {
					long date = new Long((String)value).longValue();
					
					result = new Date(date);
				} catch (Exception e) {
					result = null;
				}
			}
		} else if (resultType.equals(SentinelTime)) {
			/*
			 * Convert to SentinelTime conversion rules
			 */
			
			// trivial
			if (value instanceof SentinelTime) {
				result = value;
				
			// from string
			} else {
				try {
					long date = new Long((String)value).longValue();
					
					result = new SentinelTime(date);
				} catch (Exception e) {
					result = null;
				}
			}
		} else if (resultType.equals(TimeSpan)) {
			/*
			 * Convert to TimeSpan conversion rules
			 */
			
			// trivial
			if (value instanceof UnitOfTime) {
				result = value;
				
			// long
			} else if (value instanceof Long) {
				result = UnitOfTime.createSeconds(
					((Long)value).longValue());
					
			// double
			} else if (value instanceof Double) {
				result = UnitOfTime.createSeconds(
					Math.round(((Double)value).doubleValue()));
			
			// int
			} else if (value instanceof Integer) {
				result = UnitOfTime.createSeconds(
					((Integer)value).longValue());

			// date
			} else if (value instanceof Date) {
				result = null;
			
			// from string
			} else {
				try {
					result = UnitOfTime.createSeconds(
						java.lang.Long.valueOf(value.toString()).longValue());
				} catch (NumberFormatException e) {
					result = null;
				}
			}
		} else if (resultType.equals(Long)) {
			/*
			 * Convert to Long conversion rules
			 */
			 
			// trivial
			if (value instanceof Long) {
				result = value;
					
			// int
			} else if (value instanceof Integer) {
				result = new Long(((Integer)value).longValue());
				
			// date
			} else if (value instanceof Date) {
				result = new Long(((Date)value).getTime());
				
			// UnitOfTime
			} else if (value instanceof UnitOfTime) {
				result = new Long((long)((UnitOfTime)value).toSeconds());
			
			// double
			} else if (value instanceof Double) {
				result = new Long(Math.round(((Double)value).doubleValue()));
			
			// from string
			} else {
				try {
					result = java.lang.Long.valueOf(value.toString());
				} catch (NumberFormatException e) {
					result = null;
				}
			}
		} else if (resultType.equals(Integer)) {
			/*
			 * Convert to Integer conversion rules
			 */
			 
			// trivial
			if (value instanceof Integer) {
				result = value;
				
			// date
			} else if (value instanceof Date) {
				result = new Integer((int)((Date)value).getTime());
			
			// double
			} else if (value instanceof Double) {
				result = new Integer((int)Math.round(((Double)value).doubleValue()));
				
			// Unit Of Time
			} else if (value instanceof UnitOfTime) {
				result = new Integer((int)((UnitOfTime)value).toSeconds());
				
			// from String
			} else {
				try {
					result = java.lang.Integer.valueOf(value.toString());
				} catch (NumberFormatException e) {
					result = null;
				}
			}
		} else if (resultType.equals(Double)) {
			/*
			 * Convert to Double conversion rules
			 */
			
			// trivial
			if (value instanceof Double) {
				result = value;
				
			// integer
			} else if (value instanceof Integer) {
				result = new Double(((Integer)value).doubleValue());
			
			// long
			} else if (value instanceof Long) {
				result = new Double(((Long)value).doubleValue());

			// date
			} else if (value instanceof Date) {
				result = new Double(((Date)value).getTime());
				
			// UnitOfTime
			} else if (value instanceof UnitOfTime) {
				result = new Double(((UnitOfTime)value).toSeconds());
			
			// from string
			} else {
				try {
					result = java.lang.Double.valueOf(value.toString());
				} catch (NumberFormatException e) {
					result = null;
				}
			}
		} else {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Determines the <code>DataType</code> of <code>value</code>.
	 */
	public static DataType getDataType(Object value) {
		if (value instanceof Boolean) {
			return DataType.Boolean;
		} else if (value instanceof SentinelTime) {
			return DataType.SentinelTime;
		} else if (value instanceof Date) {
			return DataType.Date;
		} else if (value instanceof Integer) {
			return DataType.Integer;
		} else if (value instanceof Long) {
			return DataType.Long;
		} else if (value instanceof Double) {
			return DataType.Double;
		} else if (value instanceof UnitOfTime) {
			return DataType.TimeSpan;
		} else {
			return DataType.String;
		}
	}
	
	/**
	 * Converts <code>value</code> to its string form according to its
	 * data type: time spans as seconds, dates formatted, others via
	 * toString().  Null gives an empty string.
	 */
	public static String toString(Object value) {
		String result = "";
		
		if (value == null) {
			result = "";
		} else {
			DataType type = getDataType(value);
		
			// time span
			if (type.equals(TimeSpan)) {
				result = java.lang.String.valueOf((int)((UnitOfTime)value).toSeconds());
			} else if (type.equals(Date)) {
				result = (new SimpleDateFormat(
						DataType.encodedStrings[5]))
						.format((Date)value);
				
			} else {
				result = value.toString();
			}
		}
		
		return result;
	}
	
	private static char[] stringToChars(String string) {
		char[] chars = string.toCharArray();
		// a string shorter than two characters gets its first character masked
		if (chars.length == 1) {
			chars[0] ^= 0x43;
		}
		return chars;
	}

	private static String charsToString(char[] chars) {
		final int[] key = {67, 16, 23, 58, 67};
		for (int i = 0, n = chars.length; i < n; i++)
			chars[i] ^= key[i % 5];
		return new String(chars).intern();
	}
}
