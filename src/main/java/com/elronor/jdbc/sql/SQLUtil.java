package com.elronor.jdbc.sql;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

/**
 * Utility class for generating SQL fragments.
 */
public class SQLUtil {
	private static String[] strings = new String[] {
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars("")),
		decodeString(seedChars(""))
	};
	
/**
 * Creates a where clause for a string value,
 * or the null clause if the string passed in is null.
 * 
 * @return the string
 * @param field the string to use in the where clause, or null
 */
	public static String where(String field) {
		if (field==null) return strings[1];
		return strings[0]
			+ value(field)
			+ " ";
	}

/**
 * The same as where(field), except also upper cases the field if uppercase is true.  
 * 
 * @return the string to use in the where clause
 * @param field the field to use in the where clause
 * @param uppercase true if you wish to uppercase the compare value.
 */
	public static String where(String field, boolean uppercase) {
		if (uppercase && field!=null) return where(field.toUpperCase());
		return where(field);
	}

/**
 * Creates a where clause for an Integer value, or the null clause if it is null.
 * 
 * @return the string
 * @param field the integer to use in the where clause,
 * -No quotes here.
 */
	public static String where(Integer field) {
		return (field == null) 
			?  strings[1]
			: strings[0]
				+ field 
				+ " ";
	}

/**
 * Creates a where clause for a Long value, or the null clause if it is null.
 * 
 * @return the string to use in the where clause
 * @param field the Long to use in the where clause,
 * -No quotes here.
 */
	public static String where(Long field) {
		return (field == null) 
			? strings[1]
			: strings[0]
				+ field 
				+ " ";
	}

/**
 * Creates a where clause for a BigDecimal value, or the null clause if it is null.
 * 
 * @return the string to use in the where clause
 * @param field
 *            the BigDecimal to use in the where clause
 */
	public static String where(BigDecimal field) {
		return (field == null) 
			? strings[1]
			: strings[0]
				+ field.toString() 
				+ " ";
	}

	public static String where(Date field) {
		String ret = strings[1];
	
		if (field != null) {
			ret = strings[7]
				+ value(field);
		}

		return ret;
	}

/**
 * Creates a where clause for a java.util.Date value, or the null clause if it is null.
 * 
 * @return the string to use in the where clause
 * @param field
 *            the java.util.Date to use in the where clause
 */
	public static String where(java.util.Date field) {
		String ret = strings[1];

		if (field != null) {
			ret = strings[7]
				+ value(field);
		}

		return ret;
	}

/**
 * Creates a where clause for a Timestamp value, or the null clause if it is null.
 * 
 * @return the string to use in the where clause
 * @param field the java.sql.Timestamp to use in the where clause
 */
	public static String where(Timestamp field) {
		String ret = strings[1];

		if (field != null) {
			ret = strings[7]
				+ value(field);
		}

		return ret;
	}

/**
 * Creates a range clause between two strings, ordering them so the smaller
 * comes first. Equal strings produce a plain where clause; null strings are
 * replaced by the escaped-quote string.
 * 
 * @return the string
 * @param start the first string in the where clause
 * @param end the second string in the where clause
 */
	public static String between(String start, String end) {
		String ret = null;

		if (start == null) start = strings[2];
		if (end == null) end = strings[2];

		int order = start.compareTo(end);

		if (order == 0)
			ret = where(start);

		if (order < 0)
			ret = strings[11]
				+ escape(start) 
				+ "" + strings[10]
				+ escape(end) 
				+ strings[4];

		if (order > 0)
			ret = strings[11]
				+ escape(end) 
				+ "" + strings[10]
				+ escape(start) 
				+ strings[4];

		return ret;
	}

/**
 * The same as between(start, end), except the whole clause is upper cased
 * if uppercase is true.
 * 
 * @return the string
 * @param start the first string in the where clause
 * @param end the second string in the where clause
 * @param uppercase should we upper case this comparison.
 */
	public static String between(String start, String end, boolean uppercase) {
		String ret = null;

		if (start == null) start = strings[2];
		if (end == null) end = strings[2];

		int order = start.compareTo(end);

		if (order == 0)
			ret = where(start);

		if (order < 0)
			ret = strings[11]
				+ escape(start) 
				+ "" + strings[10]
				+ escape(end) 
				+ strings[4];

		if (order > 0)
			ret = strings[11]
				+ escape(end) 
				+ "" + strings[10]
				+ escape(start) 
				+ strings[4];

		if (uppercase) {
			assert ret != null;
			return ret.toUpperCase();
		}
		else
			return ret;
	}

	/**
	 * Creates a range clause between two Integers, ordering them so the smaller
	 * comes first. Null values count as zero; equal values produce a plain where clause.
	 * 
	 * @return the string
	 * @param start the first value in the where clause
	 * @param end the second value in the where clause
	 */
	public static String between(Integer start, Integer end) {
		String ret = null;

		if (start == null) start = 0;
		if (end == null) end = 0;

		int order = start.compareTo(end);

		if (order == 0)
			ret = where(start);

		if (order < 0)
			ret = strings[8]
				+ start 
				+ strings[9]
				+ end 
				+ " ";

		if (order > 0)
			ret = strings[8]
				+ end 
				+ strings[9]
				+ start 
				+ " ";

		return ret;
	}

	/**
	 * Creates a range clause between two Longs, ordering them so the smaller
	 * comes first. Null values count as zero; equal values produce a plain where clause.
	 * 
	 * @return the string
	 * @param start the first value in the where clause
	 * @param end the second value in the where clause
	 */
	public static String between(Long start, Long end) {
		String ret = null;

		if (start == null) start = 0L;
		if (end == null) end = 0L;

		int order = start.compareTo(end);

		if (order == 0)
			ret = where(start);

		if (order < 0)
			ret = strings[8]
				+ start 
				+ strings[9]
				+ end 
				+ " ";

		if (order > 0)
			ret = strings[8]
				+ end 
				+ strings[9]
				+ start 
				+ " ";

		return ret;
	}

	public static String between(
		BigDecimal start,
		BigDecimal end) {
		String ret = null;

		if (start == null) start = new BigDecimal(strings[14]);
		if (end == null) end = new BigDecimal(strings[14]);

		int order = start.compareTo(end);

		if (order == 0)
			ret = where(start);

		if (order < 0)
			ret = strings[8]
				+ start 
				+ strings[9]
				+ end 
				+ " ";

		if (order > 0)
			ret = strings[8]
				+ end 
				+ strings[9]
				+ start 
				+ " ";

		return ret;
	}

/**
 * Turns values inside an array into an SQL value list.
 * 
 * @return the string list, or null if the array is null or empty
 * @param strings the string array
 */
	public static String list(String[] strings) {
		StringBuffer ret = new StringBuffer(80);

		if (strings == null || strings.length == 0)
			return null;

		ret.append(value(strings[0]));

		for (int i = 1; i < strings.length; i++) {
			ret.append(SQLUtil.strings[6])
				.append(value(strings[i]));
		};

		return ret.toString();
	}

/**
 * Turns the strings inside a Collection into an IN clause.
 * 
 * @param c the collection of strings to turn into an IN clause
 * @return the string with the IN clause
 */
	public static String in(Collection c) {
		StringBuffer sb = new StringBuffer(100);

		sb.append(SQLUtil.strings[13]);
		Iterator i = c.iterator();
		while (i.hasNext()) {
			sb.append(value((String) i.next()));
			if (i.hasNext())
				sb.append("");
		}

		sb.append(SQLUtil.strings[12]);

		return sb.toString();
	}

	/**
	 * @return the escaped value wrapped for SQL, or the null value if null is passed in
	 * @param value the value to wrap
	 */
	public static String value(String value) {
		String ret = strings[3];

		if (value != null) {
			ret = strings[5]
				+ escape(value) 
				+ strings[4];
		}

		return ret;
	}

/**
     * Creates a sql value from a Boolean, possibly null value.
     * 
     * @param value the boolean
     * @return the SQL value for true, false or null
     */
    public static String value(Boolean value) {
        String booleanString = strings[15];

        if (value == null) {
            booleanString = strings[3];
        } else if (value.booleanValue() == true) {
            booleanString = strings[16];
        }

        return booleanString;
    }

    /**
     * @return a value enclosed in spaces, but not enclosed in quotes, or the null
     * value if you pass in null.
     * @param value the value to add spaces
     */
    public static String value(Integer value) {
        String ret = strings[3];

        if (value != null) {
            ret = " " + value + " ";
        }

        return ret;
    }

    /**
     * @return a value enclosed in spaces, but not enclosed in quotes, or the null
     * value if you pass in null.
     * @param value the BigDecimal to use for in the value
     */
    public static String value(BigDecimal value) {
        String ret = strings[3];

        if (value != null) {
            ret = " " + value.toString() + " ";
        }

        return ret;
    }

    /**
     * @return a value enclosed in spaces, but not enclosed in quotes.
     * @param value the value to add spaces
     */
    public static String value(int value) {
        return " " + value + " ";
    }

    /**
     * @return a value enclosed in spaces, but not enclosed in quotes, or the null
     * value if you pass in null.
     * @param value the Long to place spaces around
     */
    public static String value(Long value) {
        if (value == null) {
            return strings[3];
        } else {
            return " " + value + " ";
        }
    }

    /**
     * @return a value enclosed in spaces, but not enclosed in quotes.
     * @param value the long to place spaces around
     */
    public static String value(long value) {
        return " " + value + " ";
    }

    /**
     * @return a value enclosed in spaces, but not enclosed in quotes.
     * @param value the float to place spaces around
     */
    public static String value(float value) {
        return " " + value + " ";
    }

    /**
     * @return a value enclosed in spaces, but not enclosed in quotes.
     * @param value the double to place spaces around
     */
    public static String value(double value) {
        return " " + value + " ";
    }

    /**
     * @return a value enclosed in spaces, but not enclosed in quotes.
     * @param value the short to place spaces around
     */
    public static String value(short value) {
        return " " + value + " ";
    }



    /**
     * @return the date's string form wrapped for SQL, or the null value if null is passed in
     * @param value the Date to wrap
     */
    public static String value(Date value) {
        String ret = strings[3];

        if (value != null) {
            ret = strings[5]
                + value.toString()
                + strings[4];
        }

        return ret;
    }

    /**
     * Converts the date to a java.sql.Date and wraps it as value(Date) does.
     * 
     * @return the SQL value, or the null value if null is passed in
     * @param value the java.util.Date to wrap
     */
    public static String value(java.util.Date value) {
        String ret = strings[3];

        if (value != null) {
            ret = value(new Date(value.getTime()));
        }

        return ret;
    }

    /**
     * Escapes single quote characters and drops carriage returns and line feeds.
     * 
     * @return an escaped input string, or null if null is passed in
     * @param string the string to escape
     */
    public static String escape(String string) {
        if (string == null)
            return null;

        StringBuffer ret = new StringBuffer();
        char[] chars = string.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            if (chars[i] == '\'') {
                ret.append(strings[2]);
            }
            else if (Character.isWhitespace(chars[i])) {
                if ((chars[i] != '\r') && (chars[i] != '\n'))
                    ret.append(chars[i]);
            }
            else {
                ret.append(chars[i]);
            }
        }
        return ret.toString();
    }

    /**
     * Replaces each character with its lower case form followed by its upper case form.
     * 
     * @return a case insensitive select string
     * @param string the input 
     */
    public static String stricmp(String string) {
        if (string == null)
            return strings[3];

        StringBuffer ret = new StringBuffer();

        char[] chars = string.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            ret
                .append("")
                .append(escape(String.valueOf(Character.toLowerCase(chars[i]))))
                .append(escape(String.valueOf(Character.toUpperCase(chars[i]))))
                .append("");
        }

        return ret.toString();
    }
    
    private static char[] seedChars(String s)
    {
    	char[] chars = s.toCharArray();
    	if(chars.length== 1)
    		chars[0] ^= 0x33;
    	return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars)
    {
        for(int i = 0, l = chars.length; i<l; i++)
            chars[i] ^= (char)(i % 5) == 0 ? 'w' : (i % 5) == 1 ? '\016' : (i % 5) == 2 ? 'J' : (i % 5) == 3 ? '5' : '3';

        return (new String(chars)).intern();
    }

}
