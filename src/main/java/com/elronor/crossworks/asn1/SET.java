package com.elronor.crossworks.asn1;

import java.util.Collection;

/**
 * This class is the SET (ASN.1) collection type.
 */
public class SET extends ASN1Collection {


	/**
	 * Instantiates an empty {@link ASN1Collection}
	 */
	public SET() {
		super();
	}


	/**
	 * Returns the {@link ASN#SET} enumeration.
	 * 
	 * @return the {@link ASN#SET} enumeration
	 */
	@Override
	public ASN getAsnType() {
		return ASN.SET;
	}


	/**
	 * Create a SET instance.
	 * 
	 * @param lock the flag passed on to {@link ASN1Collection}
	 */
	public SET(boolean lock) {
		super(lock);
	}


	/**
	 * Create a SET instance, optionally containing the supplied list of
	 * {@link ASN1Type} objects.
	 * 
	 * @param objectArr
	 *            the array of objects to add.
	 */
	public SET(ASN1Type[] objectArr) throws CodingException {
		super(objectArr);
	}


	/**
	 * Create a SET instance, optionally containing the supplied list of
	 * {@link ASN1Object} objects.
	 * 
	 * @param objectArr
	 *            the array of objects to add.
	 */
	public SET(ASN1Object[] objectArr) throws CodingException {
		super(objectArr);
	}


	/**
	 * Create a SET instance, optionally containing a list of
	 * {@link ASN1Object} instances contained in a Collection.
	 * 
	 * @param objectCollection
	 *            the Collection of objects to add.
	 */
	public SET(Collection objectCollection) throws CodingException {
		super(objectCollection);
	}
}
