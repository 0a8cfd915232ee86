package com.elronor.crossworks.asn1;

// GeneralizedTime ::= [UNIVERSAL 24] IMPLICIT VisibleString

// The format of the GeneralizedTime type is as follows:
//
// 1. The date is represented as eight decimal digits in the form
//
//    	YYYYMMDD
//
//    where YYYY is the year (range 1-9999), MM is the month of
//    the year (range 01-12), and DD is the day of the month
//    (range 01-28, 01-29, 01-30, 01-31 based on month/year).
//
// The time of day is represented as six decimal digits followed,
// optionally, by a decimal fraction of arbitrary precision, in the
//  form:
//
//     hhmmss.ddd
//
// where hh is hours (00-23), mm is minutes (00-59), ss is seconds
//    (00-59), and .ddd is the decimal fraction of a second (arbitrary
//    length fractional part). The minutes and seconds (mmss), as well
//    as the decimal fraction of the seconds (.ddd) are optional. The
//	missing elements of the time must be assumed to be zero.
//	The time must not extend beyond
//    2359.60 and the extended forms 60 and 60.000 must not be used.
//
// The UTC time is represented by adding the upper case letter Z to the
// representation described above: YYYYMMDDhhmmss.d[d..]Z
//
// A time zone, or local time differential factor may be used
// in the form:
//
//    [+-]hhmm
//		or
//    [+-]hh
//
// where the + sign indicates that the local time is ahead of or later
// (east) of UTC and the - sign indicates that the time is behind or
// earlier (west)
//
public class GeneralizedTime extends ASN1Time
{
	protected GeneralizedTime()
	{
	}

	/**
	 * Construct an object that holds a GeneralizedTime value.
	 * @param str A String that contains the time value.
	 */
	public GeneralizedTime(String str)
	{
		super(str);
	}

	/**
	 * Construct an object that holds a GeneralizedTime value.
	 * @param str A String that contains the time value.
	 */
	public GeneralizedTime(String str, boolean isImplicit)
	{
		super(str, isImplicit);
	}

	/**
	 * Construct a time value as an ASN1Object.
	 */
	public GeneralizedTime(ASN1Object timeVal)
	{
		super(timeVal);
	}

	/**
	 * Return the ASN.1 type associated with the object.
	 */
	public ASN getAsnType()
	{
		return ASN.GeneralizedTime;
	}

}
// GeneralizedTime
