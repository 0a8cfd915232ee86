package com.elronor.crossworks.certmgmt;

import java.security.cert.CRL;

/**
 * Extends {@link X509CRLSelector} to provide additional selection criteria 
 * specific to the CrossWorks certificate management framework.
 * See {@link #setId(CRLId)}.
 *
 * @see     CRLId
 */
public class ManagedX509CRLSelector extends X509CRLSelector {
	////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	////////////////////////////////////////////////////////////////////////

	public boolean match(CRL crl) {
		//first, make sure crl is a ManagedX509CRL
		if (!(crl instanceof ManagedX509CRL)) {return false;}
		
		//check fields of ManagedX509CRL
		ManagedX509CRL managedCrl = (ManagedX509CRL)crl;
		if ((id != null) && (!id.equals(managedCrl.getId()))) {return false;}
		
		//check standard CRL fields
		return super.match(crl);
	}	
	
	/**
	 * Returns the id.
	 * @return CRLId
	 */
	public CRLId getId() {
		return id;
	}

	/**
	 * Sets the id.
	 * @param id The id to set
	 */
	public void setId(CRLId id) {
		this.id = id;
	}
	
	/**
	 * Gets the distribution point.
	 * @return String
	 */
	public String getDistributionPoint() {
		return distributionPoint;
	}

	/**
	 * Sets the distribution point.
	 * @param distributionPoint The distribution point to set
	 */
	public void setDistributionPoint(String distributionPoint) {
		this.distributionPoint = distributionPoint;
	}
	
	/**
	 * Returns a human-readable form of the object.
	 * @return String
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(encodedStrings[1]);
		if (id != null) {
			buf.append(encodedStrings[2]).append(id).append("\n");
		}
		if (distributionPoint != null) {
			buf.append(encodedStrings[0]).append(distributionPoint).append("\n");
		}
		buf.append(encodedStrings[3]).append(super.toString()).append("\n");
		buf.append("");
		return buf.toString();
	}
	
	/**
	 * Compares this object to another.
	 * @param obj Object
	 * @return boolean
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;

		}
		
		//check value
		if (!(obj instanceof ManagedX509CRLSelector)) {return false;}
		ManagedX509CRLSelector other = (ManagedX509CRLSelector)obj;
		if (!equalObjects(id, other.id)) {return false;}
		
		return super.equals(obj);
	}
	
	////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	////////////////////////////////////////////////////////////////////////

	/*
	 * Converts the string to chars; a string shorter than two chars gets its first char xor-ed with 0x0f.
	 */
	private static char[] toXorChars(String in) {
		char[] encodedCharArray = in.toCharArray();
		if (encodedCharArray.length == 1) {
			encodedCharArray[0] = (char)(((int)encodedCharArray[0]) ^ 0x0f);
		}
		return encodedCharArray;
	}
	
	/*
	 * Decodes the chars in place with a repeating five-value xor key and returns the interned string.
	 */
	private static String decodeString(char[] encodedCharArray) {
		for (int i=0, last=encodedCharArray.length; i<last; i++) {
			char xor;
			switch (i % 5) {
				case 0  : xor = '^'; break;
				case 1  : xor = 'u'; break;
				case 2  : xor = 'v'; break;
				case 3  : xor = '='; break;
				case 4  :
				default : xor = (char)(0x0f); break;
			}
			encodedCharArray[i] = (char)(((int)encodedCharArray[i]) ^ ((int)xor));
		}
		return new String(encodedCharArray).intern();
	}

	////////////////////////////////////////////////////////////////////////
	// FIELDS
	////////////////////////////////////////////////////////////////////////

	/*
	 * CrossWorks CRL identifier
	 */
	protected CRLId id;

	/*
	 * Distribution point
	 */
	protected String distributionPoint;

	/*
	 * Encoded strings
	 */
	private static String[] encodedStrings = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars(""))
	};
}
