/*
 * Holds a point in time as a GregorianCalendar in a fixed zone, together with the ASN.1 time type
 * used to encode it. The Date constructors choose the type by year. The string and ASN1Object
 * paths parse digits field by field in parseTime. toASN1Object formats the calendar back into
 * digits with formatValue and stores them in a new object of the requested type. Milliseconds are
 * zeroed on every path.
 */
package com.elronor.crossworks.asn1;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ChoiceOfTime implements ASN1Type {
	private static final TimeZone utcZone = java.util.TimeZone.getTimeZone(com.elronor.crossworks.asn1.ChoiceOfTime.unmaskToString(com.elronor.crossworks.asn1.ChoiceOfTime.toMaskedChars("")));

	private GregorianCalendar calendar;
	
	private ASN encodingType;

	public ChoiceOfTime(Calendar cal) {
		this(cal.getTime());
	}

	public ChoiceOfTime(Date date) {
		calendar = new GregorianCalendar(utcZone);
		calendar.setTime(date);
		// Years before 2050 use UTCTime and later years use GeneralizedTime, so 2049 gives UTCTime
		// and 2050 gives GeneralizedTime.
		encodingType = (calendar.get(Calendar.YEAR) < 2050) ? ASN.UTCTime : ASN.GeneralizedTime;
		// Zeroing milliseconds keeps values at second precision, matching the formats produced by
		// formatValue.
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public ChoiceOfTime(ASN1Object time) throws CodingException {
		calendar = new GregorianCalendar(utcZone);
		decode(time);
	}

	public ChoiceOfTime(String time, ASN encodingType) {
		calendar = new GregorianCalendar(utcZone);
		this.encodingType = encodingType;
		parseTime(time);
	}

	public void decode(ASN1Object obj) throws CodingException {
		encodingType = obj.getAsnType();
		// The object's value is cast to String, so a non-string value throws ClassCastException.
		parseTime((String)obj.getValue());
	}

	public ASN1Object toASN1Object() throws CodingException {
		return toASN1Object(encodingType);
	}

	public ASN1Object toASN1Object(ASN type) throws CodingException {
		ASN1Object r = type.create();
		r.setValue(formatValue(type));
		return r;
	}

	public ASN getEncodingType() {
		return encodingType;
	}

	public void setEncodingType(ASN encodingType) {
		this.encodingType = encodingType;
	}

	/**
	 * The internal calendar itself is returned, so changes made by a caller alter this object.
	 */
	public Calendar getDate() {
		return calendar;
	}

	private void parseTime(String time) {
		int index = 0;
		// Each state consumes a fixed number of digits while at least two characters remain.
		// Fields that are absent from a short string keep whatever the calendar already held. For
		// example, as UTCTime "491231235959Z" gives 2049, month index 11, day 31 and 23:59:59;
		// index then reaches 12, the length minus one, so the trailing character is never read.
		for (int state = 0; index < time.length() - 1; state++) {
			switch (state) {
				case 0:
					// UTCTime has a two-digit year, GeneralizedTime a four-digit one
					if (encodingType.equals(ASN.UTCTime)) {
						int year = 	Integer.parseInt(time.substring(index, (index+=2)));
						// Two-digit years 50 to 99 map to 19xx and 00 to 49 map to 20xx, mirroring
						// the 2050 cutoff in the Date constructor.
						int century = (year > 49) ? 1900 : 2000;
						calendar.set(Calendar.YEAR, year + century);
						break;
					} else {
						calendar.set(Calendar.YEAR, new Integer(time.substring(index, (index+=4))).intValue());
						break;
					}
				case 1:
					// Calendar months are zero-based, so the parsed month is reduced by one here,
					// and formatValue adds it back.
					calendar.set(Calendar.MONTH, new Integer(time.substring(index, (index+=2))).intValue() - 1);
					break;
				case 2:
					calendar.set(Calendar.DAY_OF_MONTH, new Integer(time.substring(index, (index+=2))).intValue());
					break;
				case 3:
					calendar.set(Calendar.HOUR_OF_DAY, new Integer(time.substring(index, (index+=2))).intValue());
					break;
				case 4:
					calendar.set(Calendar.MINUTE, new Integer(time.substring(index, (index+=2))).intValue());
					break;
				case 5:
					calendar.set(Calendar.SECOND, new Integer(time.substring(index, (index+=2))).intValue());
					break;
				case 6:
					// Once the seconds are set, any longer tail is skipped by jumping the index to
					// the end.
					index = time.length();
					break;
				default:
					break;
			}
		}
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private String padTwoDigits(int digit) {
		// Only the last two characters are kept: 7 becomes "07" and 2049 becomes "49".
		String r = "0" + digit;
		return r.substring(r.length() - 2);
	}

	public String toString() {
		return calendar.getTime().toString();
	}

	private String formatValue(ASN type) {
		StringBuffer b = new StringBuffer();

		if (type.equals(ASN.UTCTime)) {
			// UTCTime keeps only the last two year digits, while other types write the full year.
			b.append(padTwoDigits(calendar.get(Calendar.YEAR)));
		} else {
			b.append(calendar.get(Calendar.YEAR));
		}
		
		// general case for the rest
		b.append(padTwoDigits(calendar.get(Calendar.MONTH) + 1))
		.append(padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)))
		.append(padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)))
		.append(padTwoDigits(calendar.get(Calendar.MINUTE)))
		.append(padTwoDigits(calendar.get(Calendar.SECOND)))
		.append("");
		return b.toString();
	}

	// unmasks the time zone id above
	private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2e;
		}
		return chars;
	}

	private static String unmaskToString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 103;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 90;
					break;
				case 3:
					key = 82;
					break;
				default:
					key = 46;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
