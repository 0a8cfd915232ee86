package com.elronor.crossworks.asn1;

/**
 * This class is the UTCTime (ASN.1) time type.
 */
public class UTCTime extends ASN1Time {


	/**
	 * Instantiates an empty {@link ASN1Time}
	 */
	protected UTCTime() {
		super();
	}


	/**
	 * Returns the {@link ASN#UTCTime} enumeration.
	 * 
	 * @return the {@link ASN#UTCTime} enumeration
	 */
	@Override
	public ASN getAsnType() {
		return ASN.UTCTime;
	}


	/**
	 * Create a UTCTime.
	 * 
	 * @param dateStr
	 *            the date string.
	 */
	public UTCTime(String dateStr) {
		super(dateStr);
	}


	/**
	 * Create a UTCTime from another ASN1Object instance.
	 * 
	 * @param obj
	 *            the source object
	 */
	public UTCTime(ASN1Object obj) {
		super(obj);
	}


	/**
	 * Create a UTCTime.
	 * 
	 * @param dateStr
	 *            the date string.
	 * @param fmt
	 *            the format flag passed on to {@link ASN1Time}
	 */
	public UTCTime(String dateStr, boolean fmt) {
		super(dateStr, fmt);
	}
}
