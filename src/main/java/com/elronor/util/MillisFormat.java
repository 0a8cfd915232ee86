package com.elronor.util;

import java.text.NumberFormat;

/**
 *  Provides a human-readable format for a millisecond duration. The duration
 * is given as an amount of the largest fitting unit, followed by the
 * remainder formatted the same way. The default unit names may be replaced
 * with names appropriate to your application.
 *  The class may also append the millisecond count of the duration to
 * provide a user-readable equivalent.
 *
 */
public class MillisFormat {
	/** One second in milliseconds */
	public static final long SEC_MILLIS = 1000l;
	/** One minute in milliseconds */
	public static final long MIN_MILLIS = 60l * SEC_MILLIS;
	/** One hour in milliseconds */
	public static final long HOUR_MILLIS = 60l * MIN_MILLIS;
	/** One day in milliseconds */
	public static final long DAY_MILLIS = 24l * HOUR_MILLIS;
	/** One year in milliseconds */
	public static final long YEAR_MILLIS = 365l * DAY_MILLIS;

	//
	// The default unit names, from years down to milliseconds.
	private static final String[] unitNames = { "", "", "", "", "", xorDecode(toXorChars("")) };

	private static final NumberFormat integerFormat = NumberFormat
			.getIntegerInstance();

	private String[] units;
	//
	// Clients can customize units.
	/**
	 *  An empty constructor, which uses the default units.
	 */
	public MillisFormat() {
		units = unitNames;
	}

	/**
	 * A public constructor allowing the user to change the unit of measure
	 * constants. The default list of unit names will not be used, but will be
	 * replaced with the units specified. Note: The parameter list must specify
	 * all 6 Strings in the right order (i.e. year, day, hour, minute,
	 * second and millis).
	 * 
	 * @param units
	 *            List of new Unit of time names.
	 * @exception IllegalArgumentException
	 *                thrown if the number of units is not 6.
	 */
	public MillisFormat(String[] units) {
		if (units.length != unitNames.length) {
			throw new IllegalArgumentException(
					strings[0]
							+ unitNames.length);
		}
		this.units = units;
	}

	// Formats a remainder preceded by a space, or returns an empty string for zero.
	private String formatPart(long millis) {
		return (millis == 0) ? "" : (" " + format(millis)); //$NON-NLS-1$
	}

	/**
	 *  Returns the milliseconds as recognized time with number of units.
	 * @param millis
	 *            number of milliseconds.
	 * @return String representing the human-readable duration.
	 */
	public String format(long millis) {
		long absMillis = Math.abs(millis);
		if (absMillis < SEC_MILLIS) {
			return millis + units[5];
		} else if (absMillis < MIN_MILLIS) {
			return millis / SEC_MILLIS + units[4]
					+ formatPart(absMillis % SEC_MILLIS);
		} else if (absMillis < HOUR_MILLIS) {
			return millis / MIN_MILLIS + units[3]
					+ formatPart(absMillis % MIN_MILLIS);
		} else if (absMillis < DAY_MILLIS) {
			return millis / HOUR_MILLIS + units[2]
					+ formatPart(absMillis % HOUR_MILLIS);
		} else if (absMillis < YEAR_MILLIS) {
			return millis / DAY_MILLIS + units[1]
					+ formatPart(absMillis % DAY_MILLIS);
		} else {
			return millis / YEAR_MILLIS + units[0]
					+ formatPart(absMillis % YEAR_MILLIS);
		}
	}

	// Formats the duration given as a unit of time.
	public String format(UnitOfTime t) {
		return format(t.toMilliseconds());
	}

	/**
	 *  Returns the formatted duration together with the millisecond count.
	 * @param millis
	 *            the number of milliseconds.
	 * @return the description of the duration that is easy for humans to read.
	 *     The grouped millisecond count is appended if the duration is at
	 *     least 1 second.
	 */
	public String format2(long millis) {
		if (Math.abs(millis) < SEC_MILLIS) {
			return format(millis);
		}
		return format(millis) + strings[1]
				+ integerFormat.format(millis) + units[5] + "";
	}

	/**
	 *  Same as {@link #format2(long)} for the milliseconds of the given
	 * unit of time.
	 * 
	 * @param t
	 *             the amount of Unit time to convert.
	 *             
	 * @return the description of the duration.
	 */
	public String format2(UnitOfTime t) {
		return format2(t.toMilliseconds());
	}

	private static String[] strings = new String[] {
			xorDecode(toXorChars("")), // 0
			xorDecode(toXorChars("")), // 1
	};

	// Helpers that decode the obfuscated string constants of the class.
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'L';
		}
		return chars;
	}

	private static String xorDecode(char[] xored) {
		for (int i = 0, l = xored.length; i < l; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 47;
					break;
				case 1:
					key = 40;
					break;
				case 2:
					key = 28;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 76;
					break;
			}
			xored[i] ^= key;
		}
		return new String(xored).intern();
	}

}
