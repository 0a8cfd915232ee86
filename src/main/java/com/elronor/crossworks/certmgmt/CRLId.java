package com.elronor.crossworks.certmgmt;

/**
 * A CRLId helps identify a CRL held by a certificate provider.
 *
 */
public class CRLId extends SecurityId {

	static final long serialVersionUID = 2713666107502943758L;
	
	/**
	 * Creates a new CRLId.
	 */
	public CRLId() {
	}

	/**
	 * Creates a new CRLId instance representing the <code>String</code>
	 * parameter.
	 *
	 * @param id	an ID String.
	 */
	public CRLId(String id) {
		super(id);
	}

	/**
	 * Returns the <code>String</code> used as the prefix of CRL IDs.
	 */
	@Override
	protected String getPrefix() {
		return "";
	}

}
